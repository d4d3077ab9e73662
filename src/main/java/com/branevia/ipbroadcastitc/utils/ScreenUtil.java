/*
 * Converts dp to pixels and reads the screen's pixel size from the context's display metrics.
 */
package com.branevia.ipbroadcastitc.utils;

import android.content.Context;

public class ScreenUtil {

    /**
     * dp to pixels, rounded: 10 dp at density 3.0 gives 30 px.
     */
    public static int dipToPx(Context context, int dip) {
        // Adding 0.5 before the int cast rounds positive values: 3 dp at density 1.5 is 4.5,
        // giving 5 px.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
