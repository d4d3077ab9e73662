package com.branevia.ipbroadcastitc.event;

/**
 * 阅读跟拨音事列表的播放状态
 */

public class UpdateBoyinshiEvent {

}
