package com.branevia.ipbroadcastitc.utils;

import android.text.TextUtils;

public class StringUtil {

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    /**
     * The file-name part of a path, extension included: "/sdcard/audioWave/a_re.mp3" gives
     * "a_re.mp3". A path without "/" is returned whole.
     */
    public static String getfilename(String path) {
        if (isEmpty(path)) {
            return "";
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
