/*
 * Event carrying a list of SongSheetsModel entries, stored at construction and returned as the
 * same reference by getEventData.
 */
package com.branevia.ipbroadcastitc.event;

import com.branevia.ipbroadcastitc.beans.SongSheetsModel;

import java.util.List;

public class BoyinSongEvent {
    private List<SongSheetsModel> songSheets;

    public BoyinSongEvent(List<SongSheetsModel> songSheets) {
        this.songSheets = songSheets;
    }

    /**
     * 获取bean
     */
    public List<SongSheetsModel> getEventData() {
        return songSheets;
    }
}
