/*
 * Event reporting a result code together with an optional JSON string, both fixed at construction.
 */
package com.branevia.ipbroadcastitc.event.sendevent;

/**
 * 地图跟总区的请求类
 */

public class LoadAllZoneNetEvent {

    private int resultCode;

    private String jsonStr;

    /**
     * Leaves jsonStr null, so getJsonStr returns null for events built this way.
     */
    public LoadAllZoneNetEvent(int resultCode) {
        this.resultCode = resultCode;
    }

    public LoadAllZoneNetEvent(int resultCode, String jsonStr) {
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
