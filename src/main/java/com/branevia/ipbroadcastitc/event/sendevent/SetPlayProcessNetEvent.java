/*
 * Event carrying a result code and an int progress value, both fixed at construction.
 */
package com.branevia.ipbroadcastitc.event.sendevent;

/**
 * 设置播放进度响应的广播
 */

public class SetPlayProcessNetEvent {


    private int resultCode;

    private int progress;


    /**
     * Leaves progress at its default 0, so getProgress cannot distinguish this case from a real
     * progress of zero.
     */
    public SetPlayProcessNetEvent(int resultCode) {
        this.resultCode = resultCode;
    }

    public SetPlayProcessNetEvent(int resultCode, int progress) {
        this.resultCode = resultCode;
        this.progress = progress;
    }

    public int getResultCode() {
        return resultCode;
    }

    public int getProgress() {
        return progress;
    }
}
