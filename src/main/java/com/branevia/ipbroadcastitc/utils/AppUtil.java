package com.branevia.ipbroadcastitc.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppUtil {

    /**
     * The app's name and version for the About page, for example "IP Broadcast V1.0".
     */
    public static String getAppInfo(Context context) {
        PackageManager pm = context.getPackageManager();
        String name = context.getApplicationInfo().loadLabel(pm).toString();
        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            return name + " V" + info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return name;
    }
}
