package com.branevia.ipbroadcastitc.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a toast; callers on other threads post to the main thread themselves. duration is a
 * Toast duration (Toast.LENGTH_SHORT = 0, Toast.LENGTH_LONG = 1).
 */
public class ToastUtil {

    public static void show(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId, int duration) {
        show(context, context.getString(resId), duration);
    }

    public static void show(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
