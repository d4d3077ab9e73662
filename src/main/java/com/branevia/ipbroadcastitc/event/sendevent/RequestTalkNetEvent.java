/*
 * Event reporting a result code together with an optional JSON string, both fixed at construction.
 */
package com.branevia.ipbroadcastitc.event.sendevent;

/**
 * 对讲请求的广播
 */

public class RequestTalkNetEvent {
    private int resultCode;

    private String jsonStr;

    /**
     * Leaves jsonStr null, so getJsonStr returns null for events built this way.
     */
    public RequestTalkNetEvent(int resultCode) {
        this.resultCode = resultCode;
    }

    public RequestTalkNetEvent(int resultCode, String jsonStr) {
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
