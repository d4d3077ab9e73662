package com.branevia.ipbroadcastitc.event;

/**
 * 网络连接失败的广播事件
 */

public class ConnectFailEvent {
}
