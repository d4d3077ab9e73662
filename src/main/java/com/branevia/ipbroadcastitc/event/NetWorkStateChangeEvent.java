/*
 * Event carrying whether the network is connected; the constructor replaces the false default, and
 * getConnect returns it.
 */
package com.branevia.ipbroadcastitc.event;

/**
 * 网络状态广播事件，用来获取当前网络是否连接
 */

public class NetWorkStateChangeEvent {
    boolean isConnect = false;

    public NetWorkStateChangeEvent(boolean isConnect) {
        this.isConnect = isConnect;
    }

    public boolean getConnect() {
        return isConnect;
    }
}
