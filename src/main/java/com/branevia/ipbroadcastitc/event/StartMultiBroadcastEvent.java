/*
 * Event carrying one string, set at construction and read back through getStr.
 */
package com.branevia.ipbroadcastitc.event;

/**
 * 开始组播
 */

public class StartMultiBroadcastEvent {
    private String data;

    public StartMultiBroadcastEvent(String data) {
        this.data = data;
    }

    public String getStr() {
        return data;
    }

}
