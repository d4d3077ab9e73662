/*
 * Event carrying an int login result, returned by getCommonInfo, and an optional JSON string.
 */
package com.branevia.ipbroadcastitc.event.sendevent;

public class LoginNetEvent {
    private int isLoginSuccess;

    private String loginJson;

    /**
     * Leaves loginJson null, so getLoginJson returns null for events built this way.
     */
    public LoginNetEvent(int isLoginSuccess) {
        this.isLoginSuccess = isLoginSuccess;
    }

    public LoginNetEvent(int isLoginSuccess, String loginJson) {
        this.isLoginSuccess = isLoginSuccess;
        this.loginJson = loginJson;
    }

    public String getLoginJson() {
        return loginJson;
    }

    public int getCommonInfo() {
        return isLoginSuccess;
    }
}
