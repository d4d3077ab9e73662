package com.branevia.ipbroadcastitc.event;

/**
 * 拨音事 进行删除
 */

public class UpdateboyinDelEvent {
}
