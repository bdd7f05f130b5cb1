package com.huawei.hicarsdk.callback;

/**
 * 连接回调
 *
 */
public abstract class ConnectionCallback {
    /**
     * 连接成功
     *
     */
    public abstract void execute();

    /**
     * 远程服务未运行
     *
     */
    public abstract void remoteServiceNotRunning();
}
