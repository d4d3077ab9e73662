// Plain stand-in for the Umeng push service's PushAgent (the push service can't be had here): no
// device is ever registered, so the register callback is never called.
package com.umeng.message;

import android.content.Context;

public class PushAgent {

    private static PushAgent instance;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void register(IUmengRegisterCallback callback) {
    }

    public void onAppStart() {
    }

    public void setDebugMode(boolean debugMode) {
    }
}
