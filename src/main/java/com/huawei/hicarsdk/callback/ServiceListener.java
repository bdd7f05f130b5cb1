package com.huawei.hicarsdk.callback;

/**
 * Hicar连接状态回调
 *
 */
public interface ServiceListener {
    /**
     * hicar服务已连接
     */
    void onConnected();

    /**
     * 发生错误
     *
     * @param err 错误类型
     */
    void onError(int err);
}
