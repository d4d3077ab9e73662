/*
 * Event reporting a result code together with an optional JSON string, both fixed at construction.
 */
package com.branevia.ipbroadcastitc.event.sendevent;

/**
 * 停止播放的事件
 */

public class StopPlayerNetEvent {
    private int resultCode;

    private String jsonStr;

    /**
     * Leaves jsonStr null, so getJsonStr returns null for events built this way.
     */
    public StopPlayerNetEvent(int resultCode) {
        this.resultCode = resultCode;
    }

    public StopPlayerNetEvent(int resultCode, String jsonStr) {
        this.resultCode = resultCode;
        this.jsonStr = jsonStr;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getJsonStr() {
        return jsonStr;
    }
}
