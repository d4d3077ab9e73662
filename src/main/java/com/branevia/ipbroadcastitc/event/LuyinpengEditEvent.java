/*
 * Event carrying one boolean state, set at construction and returned by getData.
 */
package com.branevia.ipbroadcastitc.event;

/**
 * 录音棚的删除广播
 */

public class LuyinpengEditEvent {
    private boolean state;

    public LuyinpengEditEvent(boolean state) {
        this.state = state;
    }

    public boolean getData() {
        return state;
    }
}
