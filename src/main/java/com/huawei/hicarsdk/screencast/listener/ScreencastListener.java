package com.huawei.hicarsdk.screencast.listener;

import android.os.Bundle;

/**
 * 手机上hicar屏显服务状态监听
 *
 */
public interface ScreencastListener {
    /**
     * 启动投屏成功
     *
     * @param bundle none
     */
    public void onStarted(Bundle bundle);

    /**
     * 投屏停止
     *
     * @param bundle none
     */
    public void onStopped(Bundle bundle);

    /**
     * 投屏状态变化
     *
     * @param state none
     */
    public void onStateChanged(int state);
}
