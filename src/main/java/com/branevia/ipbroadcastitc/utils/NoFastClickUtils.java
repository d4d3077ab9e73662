/*
 * Reports whether this call comes within 2000 ms of the previous one, e.g. calls at 0 and 1500 ms
 * return false then true; every call, fast or not, resets the reference time.
 */
package com.branevia.ipbroadcastitc.utils;

public class NoFastClickUtils {
    private static long lastClickTime = 0L;

    public static boolean isFastClick() {
        long currentClickTime = System.currentTimeMillis();
        int spaceTime = 2000;
        boolean isFastClick = currentClickTime - lastClickTime <= spaceTime ? true : false;
        lastClickTime = currentClickTime;
        return isFastClick;
    }
}
