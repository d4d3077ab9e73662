package com.branevia.ipbroadcastitc.event;

/**
 * 判断是否是从任务处添加设备的
 */

public class IsFormTaskDeviceEvent {
}
