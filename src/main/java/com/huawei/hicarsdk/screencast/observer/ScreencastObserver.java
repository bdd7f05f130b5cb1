package com.huawei.hicarsdk.screencast.observer;

import android.os.Bundle;

/**
 * 屏显服务回调
 *
 */
public interface ScreencastObserver {
    /**
     * Screencast service callback: an incoming message Bundle and a connection check.
     */
    public void onMessage(Bundle message);

    public boolean isConnected();
}
