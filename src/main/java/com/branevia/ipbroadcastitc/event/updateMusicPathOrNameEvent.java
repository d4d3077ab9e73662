/*
 * Event carrying a string and a boolean state, both set at construction and returned by getDataStr
 * and getData.
 */
package com.branevia.ipbroadcastitc.event;

/**
 * 实时更新音乐的
 */

public class updateMusicPathOrNameEvent {
    private String dataStr;

    private boolean state;

    public updateMusicPathOrNameEvent(String dataStr, boolean state) {
        this.dataStr = dataStr;
        this.state = state;
    }

    public String getDataStr() {
        return dataStr;
    }

    public boolean getData() {
        return state;
    }
}
