/*
 * Carries the outcome of a stop-playback request: the activity id it concerns, a result code and
 * an optional JSON string. Values are set only through the constructors and read through getters;
 * there are no setters.
 */
package com.branevia.ipbroadcastitc.event.sendevent;

/**
 * 停止播放
 */
public class StopSongNetEvent {

    private int activityId;

    private int resultCode;

    private String jsonStr;

    /**
     * With this constructor jsonStr stays null, so callers of getJsonStr must allow for it.
     */
    public StopSongNetEvent(int activityId, int resultCode) {
        this.activityId = activityId;
        this.resultCode = resultCode;
    }

    public StopSongNetEvent(int activityId, int resultCode, String jsonStr) {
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
