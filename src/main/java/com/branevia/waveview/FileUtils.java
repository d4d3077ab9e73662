package com.branevia.waveview;

import com.branevia.ipbroadcastitc.fragment.child.LuyinpengFragment;

/**
 * Where the recordings are kept.
 */
public class FileUtils {

    /**
     * The recordings folder, ending with a separator; the folder itself may not exist yet.
     */
    public static String getAppPath() {
        return LuyinpengFragment.getAppPath();
    }
}
