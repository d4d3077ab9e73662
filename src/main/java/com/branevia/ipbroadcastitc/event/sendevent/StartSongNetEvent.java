/*
 * Event reporting a file selection result: an activity id, a result code and an optional JSON
 * string, exposed through three getters.
 */
package com.branevia.ipbroadcastitc.event.sendevent;

/**
 * 文件选择请求的广播
 */

public class StartSongNetEvent {
    private int activityId;
    private int resultCode;

    private String jsonStr;

    /**
     * Here jsonStr stays null.
     */
    public StartSongNetEvent(int activityId, int resultCode) {
        this.activityId = activityId;
        this.resultCode = resultCode;
    }

    /**
     * Full form; with no setters present, all three values stay as given for the event's lifetime,
     * so receivers read exactly what the sender built.
     */
    public StartSongNetEvent(int activityId, int resultCode, String jsonStr) {
        this.activityId = activityId;
        this.resultCode = resultCode;
        this.jsonStr = jsonStr;
    }

    public int getActivityId() {
        return activityId;
    }

    public String getJsonStr() {
        return jsonStr;
    }

    public int getResultCode() {
        return resultCode;
    }
}
