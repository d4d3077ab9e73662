package com.branevia.ipbroadcastitc.event;

/**
 * 实时更新本地播放列表下标的事件
 */

public class ActiveUpdateSubEvent {
}
