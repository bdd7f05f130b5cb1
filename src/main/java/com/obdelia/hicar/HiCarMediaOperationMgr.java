/*
 * Answers HiCar's media lifecycle calls by delegating to the HiCarMediaHelper singleton and
 * replying with a bundle whose RESULT_KEY holds an integer status. prepare and finish check
 * isHiCarEnabled first and report RESULT_NOT_READY when it is false, without trying to start or
 * restart. convert calls destroy whether or not HiCar is enabled. The remaining callbacks only
 * log, and isConnected always reports true.
 */
package com.obdelia.hicar;

import static com.obdelia.hicar.CategoryIcons.RESULT_ERROR;
import static com.obdelia.hicar.CategoryIcons.RESULT_KEY;
import static com.obdelia.hicar.CategoryIcons.RESULT_NOT_READY;
import static com.obdelia.hicar.CategoryIcons.RESULT_OK;

import android.os.Bundle;
import android.util.Log;

import com.huawei.hicarsdk.controller.AbstractCarOperationService;

/**
 * 处理HiCar IPC过来的媒体操作
 */
public class HiCarMediaOperationMgr extends AbstractCarOperationService {

    private static final String TAG = "HiCarMediaOperationMgr";

    /**
     * HiCar请求启动媒体时回调
     */
    @Override
    public Bundle prepare(Bundle bundle) {
        Log.i(TAG, "callMediaStart: " + bundle);
        // There are three outcomes: not enabled gives 100, enabled with startMediaService true
        // gives 0, and enabled with startMediaService false gives 999. startMediaService is called
        // only after the enabled check passes.
        int result = HiCarMediaHelper.getInstance().isHiCarEnabled() ? (HiCarMediaHelper.getInstance().startMediaService() ? RESULT_OK: RESULT_ERROR) : RESULT_NOT_READY;
        Bundle bundleBack = new Bundle();
        bundleBack.putInt(RESULT_KEY, result);
        return bundleBack;
    }

    /**
     * HiCar请求销毁媒体时回调
     */
    @Override
    public Bundle convert(Bundle bundle) {
        Log.i(TAG, "callMediaDestroy: " + bundle);
        // There is no enabled check here, so the destroy request reaches the helper even when
        // HiCar is not enabled, and the reply is only OK or ERROR.
        int result = HiCarMediaHelper.getInstance().destroy() ? RESULT_OK : RESULT_ERROR;
        Bundle bundleBack = new Bundle();
        bundleBack.putInt(RESULT_KEY, result);
        return bundleBack;
    }

    /**
     * HiCar请求重启媒体时回调
     */
    @Override
    public Bundle finish(Bundle bundle) {
        Log.i(TAG, "callMediaRestart: " + bundle);
        // Same three-way result as prepare, with restart in place of startMediaService.
        int result = HiCarMediaHelper.getInstance().isHiCarEnabled() ? (HiCarMediaHelper.getInstance().restart() ? RESULT_OK: RESULT_ERROR) : RESULT_NOT_READY;

        Bundle bundleBack = new Bundle();
        bundleBack.putInt(RESULT_KEY, result);
        return bundleBack;
    }

    /**
     * HiCar启动时回调
     */
    @Override
    public void onStarted(Bundle bundle) {
        Log.i(TAG, "hiCarStarted: " + bundle);
    }

    /**
     * HiCar停止时回调
     */
    @Override
    public void onStopped(Bundle bundle) {
        Log.i(TAG, "hiCarStopped: " + bundle);
    }

    /**
     * 移除媒体卡片时回调
     */
    @Override
    public void onStateChanged(int cardId) {
        Log.i(TAG, "removeCard: " + cardId);
    }

    /**
     * HiCar回调应用时回调
     */
    @Override
    public void onMessage(Bundle bundle) {
        Log.i(TAG, "callBackApp: " + bundle);

    }

    /**
     * 是否保持连接，始终返回true
     */
    @Override
    public boolean isConnected() {
        Log.i(TAG, "isKeepConnect");
        return true;
    }

}
