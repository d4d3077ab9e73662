package com.branevia.ipbroadcastitc.utils;

import com.branevia.ipbroadcastitc.fragment.child.LuyinpengFragment;

public class CaoZuoMp3Utils {

    /**
     * The recordings folder, ending with a separator; the same folder LuyinpengFragment builds.
     */
    public static String getAppPath() {
        return LuyinpengFragment.getAppPath();
    }
}
