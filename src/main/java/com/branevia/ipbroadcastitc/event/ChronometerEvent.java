/*
 * Event carrying one timer string, set at construction and returned unparsed by
 * getChronometerTime.
 */
package com.branevia.ipbroadcastitc.event;

/**
 * 计时器的事件
 */

public class ChronometerEvent {
    private String chronometerTime;

    public ChronometerEvent(String chronometerTime) {
        this.chronometerTime = chronometerTime;
    }

    public String getChronometerTime() {
        return chronometerTime;
    }
}
