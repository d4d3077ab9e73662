/*
 * Event wrapping a single SongPlayStatusModel, not a list, set at construction and returned as the
 * same reference by getEventData.
 */
package com.branevia.ipbroadcastitc.event;

import com.branevia.ipbroadcastitc.beans.SongPlayStatusModel;

/**
 * 节目播放状态的回调
 */

public class SongPalyStatusEvent {


    private SongPlayStatusModel songPlayStatusList;

    public SongPalyStatusEvent(SongPlayStatusModel songPlayStatusList) {
        this.songPlayStatusList = songPlayStatusList;
    }

    public SongPlayStatusModel getEventData() {
        return songPlayStatusList;
    }
}
