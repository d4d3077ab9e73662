/*
 * Event carrying one int state, set at construction and returned by getData.
 */
package com.branevia.ipbroadcastitc.event;

/**
 * 页面切换状态监听
 */

public class PageScrollEvent {
    private int state;

    public PageScrollEvent(int state) {
        this.state = state;
    }


    public int getData() {
        return state;
    }
}
