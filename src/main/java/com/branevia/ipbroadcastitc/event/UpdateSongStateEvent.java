/*
 * Event wrapping a list of SongPlayStatusModel entries; getSongPlayStatusList returns the very
 * list handed to the constructor, so later changes to it are visible to receivers.
 */
package com.branevia.ipbroadcastitc.event;

import com.branevia.ipbroadcastitc.beans.SongPlayStatusModel;

import java.util.List;

/**
 * 音乐状态更新回调的
 */

public class UpdateSongStateEvent {

    private List<SongPlayStatusModel> songPlayStatusList;

    public UpdateSongStateEvent(List<SongPlayStatusModel> songPlayStatusList) {
        this.songPlayStatusList = songPlayStatusList;
    }

    public List<SongPlayStatusModel> getSongPlayStatusList() {
        return songPlayStatusList;
    }
}
