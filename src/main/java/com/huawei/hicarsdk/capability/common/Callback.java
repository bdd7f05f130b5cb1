package com.huawei.hicarsdk.capability.common;

/**
 * 请求消息回调
 *
 */
public interface Callback<T> {
    /**
     * be called when get data.
     *
     * @param event data
     */
    void onResult(T event);
}
