/*
 * Event carrying one boolean flag, set at construction and returned by getIsSkin.
 */
package com.branevia.ipbroadcastitc.event;

/**
 * 实时更新皮肤的事件
 */

public class UpdateSkinEvent {
    private boolean isSkin;

    public UpdateSkinEvent(boolean isSkin) {
        this.isSkin = isSkin;
    }

    public boolean getIsSkin() {
        return isSkin;
    }
}
