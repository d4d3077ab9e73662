package com.branevia.ipbroadcastitc.interfaces;

/**
 * Callers here repost the result to the main thread before touching views.
 */
public interface IGetData {
    /**
     * 结果回调
     *
     * @param str 请求结果
     */
    void result(String str);
}
