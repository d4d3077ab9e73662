/*
 * Event reporting a call request result: an activity id, a result code and an optional JSON
 * string, all fixed at construction with no setters.
 */
package com.branevia.ipbroadcastitc.event.sendevent;

/**
 * 呼叫事广播，可以用来广播，单呼，模拟量远程遥控，模拟量动作
 */

public class RequestBroadcastNetEvent {

    private int activityId;
    private int resultCode;

    private String jsonStr;

    /**
     * The two-argument form leaves jsonStr null, which getJsonStr then returns, so receivers must
     * check before parsing it.
     */
    public RequestBroadcastNetEvent(int activityId, int resultCode) {
        this.activityId = activityId;
        this.resultCode = resultCode;
    }

    public RequestBroadcastNetEvent(int activityId, int resultCode, String jsonStr) {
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
