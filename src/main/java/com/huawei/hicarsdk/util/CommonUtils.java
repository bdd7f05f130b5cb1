/*
 * Checks whether HiCar is running and opens the connector link to it. The status comes from two
 * sources: the Settings.Global value hicar_running_status, and a content provider at
 * RUNNING_STATUS_URI that falls back to that setting when it yields no cursor. connectToHiCar
 * checks the setting and returns at once if the connector is already connected. Otherwise it
 * enqueues a ConnectionCallback on HiCarConnector and blocks for up to WAIT_TIMEOUT_MS waiting for
 * the answer. fetchRunningStatus also asks the connector to unbind whenever the status is not 1.
 */
package com.huawei.hicarsdk.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;

import com.huawei.hicarsdk.callback.ConnectionCallback;
import com.huawei.hicarsdk.connector.HiCarConnector;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 公共工具类
 *
 */
public class CommonUtils {
    public static final String TAG = "CommonUtils ";

    public static final long WAIT_TIMEOUT_MS = 500;

    public static final String RUNNING_STATUS_URI =
            "content://com.huawei.hicar.mobile.provider.RunningStatusProvider/hicar_running_status";

    public CommonUtils() {
    }

    /**
     * 连接HiCar
     *
     * @param context 上下文
     * @return 连接是否成功
     */
    public static boolean connectToHiCar(Context context) {
        if (context == null) {
            return false;
        }
        // -1 is the default when the setting is absent, so a missing setting counts as not
        // running, like any value other than 1.
        int hicarSyncStatus = Settings.Global.getInt(context.getContentResolver(),
                "hicar_running_status", -1);
        // 若hicar未开启直接返回
        if (hicarSyncStatus != 1) {
            HiCarLog.logInfo(TAG, "HiCar not running!");
            return false;
        }

        // 已连上直接返回
        if (HiCarConnector.getInstance(context).isConnected()) {
            HiCarLog.logInfo(TAG, "hicar connector is connected!");
            return true;
        }

        // The queue carries the status from whichever thread runs the callback back to this
        // waiting caller, and each callback method adds one value.
        final LinkedBlockingQueue<Integer> queue = new LinkedBlockingQueue<>();
        // 未连上，连接hicar
        HiCarConnector.getInstance(context).enqueueTask(new ConnectionCallback() {
            @Override
            public void execute() {
                queue.add(CommonUtils.fetchRunningStatus(context));
            }

            @Override
            public void remoteServiceNotRunning() {
                // -1 makes the check below return false, the same as any status other than 1.
                queue.add(-1);
            }
        });
        try {
            // If neither callback adds a value within 500 ms, poll returns null and the method
            // returns false; a value added later stays unread in this local queue. An interrupt
            // during the wait also returns false.
            Integer integer = queue.poll(WAIT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            return integer != null && integer == 1;
        } catch (InterruptedException e) {
            HiCarLog.logError(TAG, "connect hicar time out failed!");
            return false;
        }
    }

    /**
     * 获取HiCar的运行状态，未运行时断开服务连接
     *
     * @param context 上下文
     * @return HiCar运行状态
     */
    public static Integer fetchRunningStatus(Context context) {
        int hicarRunningStatus = Settings.Global.getInt(context.getContentResolver(),
                "hicar_running_status", -1);
        // Any value other than 1, including the -1 default, triggers unbind before the value is
        // returned.
        if (hicarRunningStatus != 1) {
            HiCarLog.logWarning(TAG, "checkHiCarScreencastState HiCar not running");
            // 已停止则断开服务连接
            HiCarConnector.getInstance(context).unbind();
        }
        return hicarRunningStatus;
    }

    /**
     * 判断是否处于投屏状态
     *
     * @param context 上下文
     * @return 是否处于投屏状态
     */
    public static boolean isScreencasting(Context context) {
        if (context == null) {
            return false;
        }
        int hicarRunningStatus = queryRunningStatus(context);
        // Status 1 or 3 counts as screencasting; -1 from an empty query or a missing setting does
        // not.
        return hicarRunningStatus == 1 || hicarRunningStatus == 3;
    }

    /**
     * 从Provider中查询HiCar运行状态
     *
     * @param context 上下文
     * @return HiCar运行状态
     */
    public static int queryRunningStatus(Context context) {
        Uri uri = Uri.parse(RUNNING_STATUS_URI);
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
        } catch (SecurityException e) {
            // After a SecurityException the cursor stays null, which leads to the Settings
            // fallback below.
            HiCarLog.logError(TAG, "getRunningStatus, security exception, no permission");
        }
        int hicarRunningStatus = -1;
        if (cursor == null) {
            HiCarLog.logInfo(TAG, "getRunningStatus, cursor is null");
            // The Settings value is returned directly here, so the result may come from either
            // source.
            return Settings.Global.getInt(context.getContentResolver(), "hicar_running_status", -1);
        }

        // With several rows the last row's value wins; with none the method returns -1.
        while (cursor.moveToNext()) {
            // 获取hicar运行状态
            hicarRunningStatus = cursor.getInt(cursor.getColumnIndex("hicar_running_status"));
        }
        cursor.close();
        return hicarRunningStatus;
    }

    /**
     * 获取HiCar服务状态
     *
     * @param context context
     * @return Integer
     */
    public static Integer getRunningStatus(Context context) {
        // Behaves exactly like fetchRunningStatus, including the unbind when the status is not 1.
        return fetchRunningStatus(context);
    }
}
