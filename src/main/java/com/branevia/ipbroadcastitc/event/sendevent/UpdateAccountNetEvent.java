/*
 * Holds the result code of an account-rename request and, through the second constructor, a JSON
 * string; with the one-argument constructor getJsonStr returns null.
 */
package com.branevia.ipbroadcastitc.event.sendevent;

/**
 * 修改用户名
 */
public class UpdateAccountNetEvent {

    private int resultCode;

    private String jsonStr;

    public UpdateAccountNetEvent(int resultCode) {
        this.resultCode = resultCode;
    }

    public UpdateAccountNetEvent(int resultCode, String jsonStr) {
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
