/*
 * Event carrying one boolean state, set at construction and read back through getData.
 */
package com.branevia.ipbroadcastitc.event;

/**
 * 拨音事删除的广播
 */

public class BoyinshiEditReStateEvent {
    private boolean state;

    public BoyinshiEditReStateEvent(boolean state) {
        this.state = state;
    }

    public boolean getData() {
        return state;
    }
}
