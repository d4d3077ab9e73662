/*
 * Event carrying one boolean loadData flag, set at construction and returned by getLoadData.
 */
package com.branevia.ipbroadcastitc.event;

/**
 * 更新终端状态的广播事件
 */

public class UpdateZhongduanEvent {
    private boolean loadData;

    public UpdateZhongduanEvent(boolean loadData) {
        this.loadData = loadData;
    }

    public boolean getLoadData() {
        return loadData;
    }
}
