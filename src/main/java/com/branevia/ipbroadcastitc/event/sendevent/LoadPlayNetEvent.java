/*
 * Event reporting a play query result: an activity id, a result code and an optional JSON string,
 * all fixed at construction with no setters.
 */
package com.branevia.ipbroadcastitc.event.sendevent;

/**
 * 查询音乐播放的事件
 */

public class LoadPlayNetEvent {
    private int activityId;
    private int resultCode;

    private String jsonStr;

    /**
     * The two-argument form leaves jsonStr null, which getJsonStr then returns, so receivers must
     * check before parsing.
     */
    public LoadPlayNetEvent(int activityId, int resultCode) {
        this.activityId = activityId;
        this.resultCode = resultCode;
    }

    public LoadPlayNetEvent(int activityId, int resultCode, String jsonStr) {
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
