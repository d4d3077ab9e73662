/*
 * Event reporting a result code together with an optional JSON string, both fixed at construction.
 */
package com.branevia.ipbroadcastitc.event.sendevent;

/**
 * 设置音量的广播
 */

public class SetEndpointVolumeNetEvent {

    private int resultCode;

    private String jsonStr;

    /**
     * Leaves jsonStr null, so getJsonStr returns null and a receiver that parses it needs a null
     * check.
     */
    public SetEndpointVolumeNetEvent(int resultCode) {
        this.resultCode = resultCode;
    }

    public SetEndpointVolumeNetEvent(int resultCode, String jsonStr) {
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
