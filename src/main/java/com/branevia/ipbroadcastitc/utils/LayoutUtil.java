/*
 * Resizes a view along one axis by editing its existing layout params and assigning them back.
 */
package com.branevia.ipbroadcastitc.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * Sets a view's layout width or height in pixels.
 */
public class LayoutUtil {

    public static void SetLayoutWidth(View view, int width) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // getLayoutParams returns null for a view that has none yet, so call this once the view is
        // in a layout.
        params.width = width;
        view.setLayoutParams(params);
    }

    public static void SetLayoutHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        view.setLayoutParams(params);
    }
}
