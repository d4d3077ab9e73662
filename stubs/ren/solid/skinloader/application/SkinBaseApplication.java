// Stand-in for the skin loader library's application base: a small replacement written for this app.
package ren.solid.skinloader.application;

import android.app.Application;

import ren.solid.skinloader.load.SkinManager;

/**
 * Sets up the skin manager and restores the skin chosen in an earlier run, so the app's
 * isExternalSkin()/getSkinPath() checks see it from the first screen on.
 */
public class SkinBaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SkinManager.getInstance().init(this);
        SkinManager.getInstance().load();
    }
}
