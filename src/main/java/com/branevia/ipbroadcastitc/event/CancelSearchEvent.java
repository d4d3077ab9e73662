package com.branevia.ipbroadcastitc.event;

/**
 * 点击取消按钮的事件
 */

public class CancelSearchEvent {
}
