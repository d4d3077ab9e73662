/*
 * Carries the result of a music play-list update: a result code, plus either an activity id or a
 * JSON string depending on the constructor used. Fields not passed keep 0 or null.
 */
package com.branevia.ipbroadcastitc.event.sendevent;

/**
 * 更新音乐播放表
 */
public class UpdateMusicSheetsNetEvent {

    private int resultCode;

    private int activityId;

    private String jsonStr;

    public UpdateMusicSheetsNetEvent(int resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * Argument order differs from the other two constructors: activityId comes first and
     * resultCode second, so swapping them compiles but stores the wrong values.
     */
    public UpdateMusicSheetsNetEvent(int activityId, int resultCode) {
        this.activityId = activityId;
        this.resultCode = resultCode;
    }

    public UpdateMusicSheetsNetEvent(int resultCode, String jsonStr) {
        this.resultCode = resultCode;
        this.jsonStr = jsonStr;
    }

    public int getActivityId() {
        return activityId;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getJsonStr() {
        return jsonStr;
    }
}
