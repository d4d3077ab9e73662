/*
 * Event pairing an int value with an Intent, both fixed at construction and exposed by getData and
 * getIntent.
 */
package com.branevia.ipbroadcastitc.event;

import android.content.Intent;

/**
 * 权限申请的
 */

public class CaptureEvent {
    private int data;
    private Intent intent;

    public CaptureEvent(int data, Intent intent) {
        this.data = data;
        this.intent = intent;
    }

    public int getData() {
        return data;
    }

    public Intent getIntent() {
        return intent;
    }
}
