/*
 * Sends notification events to HiCar through EventMgr, always under the event id
 * NotificationKeys.NOTIFICATION_ID. notifyNotification sends the Bundle built by
 * CarNotification.toBundle, and cancelNotification sends a Bundle holding only the cancel flag and
 * the id. The two requests differ in CANCEL_KEY, which is false from toBundle and true from
 * cancel. A null context, or null data for notify, is logged and the method returns without
 * sending.
 */
package com.huawei.hicarsdk.notification;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hicarsdk.exception.HiCarException;
import com.huawei.hicarsdk.ipc.EventMgr;
import com.huawei.hicarsdk.util.HiCarLog;

/**
 * notification 管理接口，提供发送通知至HiCar以及清除Hicar通知的操作
 *
 */
public class CarNotificationManager {
    public static final String TAG = "CarNotificationManager ";

    public static CarNotificationManager instance;

    public CarNotificationManager() {
    }

    /**
     * 获取单例
     *
     * @return CarNotificationManager 管理类
     */
    synchronized public static CarNotificationManager getInstance() {
        if (instance == null) {
            instance = new CarNotificationManager();
        }

        return instance;
    }

    /**
     * 清除指定ID的通知
     *
     * @param context 上下文
     * @param id      通知ID
     * @throws HiCarException 此SDK接口抛出的异常
     */
    public void cancelNotification(Context context, int id) throws HiCarException {
        HiCarLog.logInfo(TAG, "cancel CarNotification");
        if (context == null) {
            HiCarLog.logWarning(TAG, "cancel, context is null");
            return;
        }
        Bundle notificationBundle = new Bundle();
        notificationBundle.putBoolean(NotificationKeys.CANCEL_KEY, true);
        notificationBundle.putInt(NotificationKeys.ID_KEY, id);
        EventMgr.sendEvent(context, NotificationKeys.NOTIFICATION_ID, notificationBundle, null);
    }

    /**
     * 创建指定内容的通知至HiCar显示
     *
     * @param context 上下文
     * @param data    通知的内容
     * @throws HiCarException 此SDK接口抛出的异常
     */
    public void notifyNotification(Context context, CarNotification data) throws HiCarException {
        HiCarLog.logInfo(TAG, "notify CarNotification");
        if (context == null || data == null) {
            HiCarLog.logWarning(TAG, "notify, param is null");
            return;
        }
        // toBundle writes into the extras of data itself, so notifying twice with the same object
        // sends the same accumulated Bundle.
        EventMgr.sendEvent(context, NotificationKeys.NOTIFICATION_ID, data.toBundle(), null);
    }
}
