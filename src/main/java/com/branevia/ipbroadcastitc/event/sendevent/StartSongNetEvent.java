package com.branevia.ipbroadcastitc.event.sendevent;

/**
 * 文件选择请求的广播
 */

public class StartSongNetEvent {
    private int activityId;
    private int isLoginSuccess;

    private String jsonStr;

    /**
     * Here jsonStr stays null. getLoginJson returns jsonStr and getCommonInfo returns
     * isLoginSuccess, so the getter names differ from the field names.
     */
    public StartSongNetEvent(int activityId, int isLoginSuccess) {
        this.activityId = activityId;
        this.isLoginSuccess = isLoginSuccess;
    }

    public StartSongNetEvent(int activityId, int isLoginSuccess, String jsonStr) {
        this.activityId = activityId;
        this.isLoginSuccess = isLoginSuccess;
        this.jsonStr = jsonStr;
    }

    public int getActivityId() {
        return activityId;
    }

    public String getLoginJson() {
        return jsonStr;
    }

    public int getCommonInfo() {
        return isLoginSuccess;
    }
}
