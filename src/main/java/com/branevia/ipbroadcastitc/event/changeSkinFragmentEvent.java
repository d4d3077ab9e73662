/*
 * Event carrying one int type code, set at construction and returned by getType.
 */
package com.branevia.ipbroadcastitc.event;

/**
 * 切换皮肤之后。更新相关item的显示跟文字的颜色
 */

public class changeSkinFragmentEvent {
    private int type;

    public changeSkinFragmentEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
