package com.huawei.hicarsdk.capability.common;

/**
 * 事件监听
 *
 */
public interface Listener<T> {
    /**
     * be called when available.
     */
    void onAvailable();

    /**
     * be called when event.
     */
    void onEvent(T event);
}
