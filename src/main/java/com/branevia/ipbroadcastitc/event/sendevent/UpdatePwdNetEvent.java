/*
 * Holds the result code of a password-change request and, through the second constructor, a JSON
 * string; with the one-argument constructor getJsonStr returns null.
 */
package com.branevia.ipbroadcastitc.event.sendevent;

/**
 * 修改密码
 */
public class UpdatePwdNetEvent {

    private int resultCode;
    private String jsonStr;

    public UpdatePwdNetEvent(int resultCode) {
        this.resultCode = resultCode;
    }

    public UpdatePwdNetEvent(int resultCode, String jsonStr) {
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
