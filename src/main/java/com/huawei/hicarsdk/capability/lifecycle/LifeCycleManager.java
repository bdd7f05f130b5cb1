/*
 * Tracks whether HiCar is running by listening for HiCar start and stop broadcasts and passing
 * them to one caller-supplied LifeCycleListener. register stores the listener in a
 * LifeCycleMonitor and registers the shared receiver at most once; the receiver filters the intent
 * and hands it to dispatchIntent, which checks CommonUtils.isScreencasting before calling onAlive
 * or onDead. unregister removes the receiver and drops the monitor, so any later broadcast is
 * logged and skipped. Both methods and the receiver share the registered flag and the monitor
 * field through the single instance returned by getInstance.
 */
package com.huawei.hicarsdk.capability.lifecycle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import hicar.client.remote.security.HiCarAvailability;
import com.huawei.hicarsdk.capability.common.Callback;
import com.huawei.hicarsdk.capability.common.Result;
import com.huawei.hicarsdk.ipc.CapabilityService;
import com.huawei.hicarsdk.util.CommonUtils;
import com.huawei.hicarsdk.util.HiCarLog;

/**
 * 生命周期管理类
 *
 */
public class LifeCycleManager extends CapabilityService {
    public static final String TAG = "CarServiceLifeCycleMgr ";

    /**
     * Lazily created by getInstance, so every caller shares one receiver, one registered flag and
     * one monitor.
     */
    public static LifeCycleManager sInstance;

    /**
     * Tracks whether receiver is currently registered, so register adds it only once and
     * unregister removes it only when it is registered.
     */
    public boolean registered = false;
    /**
     * Only the most recent register call's listener is kept; a later register replaces it, and
     * unregister sets it back to null.
     */
    public LifeCycleMonitor monitor;
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                HiCarLog.logWarning(TAG, "hicar life cycle broadcast intent is null");
                return;
            }
            // A broadcast is ignored when HiCarAvailability reports that HiCar is not available on
            // the device.
            if (!HiCarAvailability.isAvailable(context)) {
                HiCarLog.logWarning(TAG, "hicar life cycle broadcast hicar is not exist");
                return;
            }
            HiCarLog.logInfo(TAG, "intent action:" + intent.getAction());
            dispatchIntent(context, intent);
        }
    };

    /**
     * 获取LifeCycleManager实例
     *
     * @return LifeCycleManager实例
     */
    public static synchronized LifeCycleManager getInstance() {
        // The method is synchronized, so concurrent first calls cannot create two instances.
        if (sInstance == null) {
            sInstance = new LifeCycleManager();
        }
        return sInstance;
    }

    private void dispatchIntent(Context context, final Intent intent) {
        // A start action fires onAlive only while screen casting is active, and a stop action
        // fires onDead only while it is not, so a broadcast that disagrees with the current
        // casting state is logged and dropped.
        if ((TextUtils.equals(intent.getAction(), "com.huawei.hicar.ACTION_HICAR_STARTED")
            || TextUtils.equals(intent.getAction(), "com.huawei.hicar.ACTION_HICAR_DRIVING_MODE_STARTED"))
            && monitor != null) {
            if (CommonUtils.isScreencasting(context)) {
                monitor.onAlive();
            } else {
                HiCarLog.logWarning(TAG, "HiCar is not alive");
            }
        } else if ((TextUtils.equals(intent.getAction(), "com.huawei.hicar.ACTION_HICAR_STOPPED")
            || TextUtils.equals(intent.getAction(), "com.huawei.hicar.ACTION_HICAR_DRIVING_MODE_STOPPED"))
            && monitor != null) {
            if (!CommonUtils.isScreencasting(context)) {
                monitor.onDead();
            } else {
                HiCarLog.logInfo(TAG, "HiCar is alive");
            }
        } else {
            // This branch is also reached for a start or stop action when monitor is null, that
            // is, before register or after unregister.
            HiCarLog.logInfo(TAG, "unrelated actions, skip");
        }
    }

    /**
     * 注销监听车机是否拉起
     *
     * @param context [必传]应用上下文
     * @param callback [必传]取消订阅回调函数
     */
    public void unregister(Context context, Callback<Result> callback) {
        HiCarLog.logInfo(TAG, "unregister listen hicar lifecycle");
        // On a null argument nothing is unregistered, and the callback is not invoked.
        if (context == null || callback == null) {
            HiCarLog.logWarning(TAG, "cancel listen hicar life cycle failed! params is null");
            return;
        }
        // Calling unregisterReceiver on a receiver that is not registered throws
        // IllegalArgumentException on Android, so the flag guards repeated unregister calls.
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
        monitor = null;
    }

    /**
     * 注册监听车机是否拉起。
     *
     * @param context [必传]应用上下文
     * @param listener [必传]车机拉起函数
     * @param callback [必传]订阅回调函数
     */
    public void register(Context context, LifeCycleListener listener, Callback<Result> callback) {
        HiCarLog.logInfo(TAG, "register listen hicar lifecycle");
        // A null argument leaves the existing registration and monitor untouched.
        if (context == null || listener == null || callback == null) {
            HiCarLog.logWarning(TAG, "monitor hicar life cycle changed failed! params is null");
            return;
        }
        // The monitor is replaced before the receiver check, so a second register call switches to
        // the new listener without adding a second receiver.
        monitor = new LifeCycleMonitor(context, listener, callback);
        if (!registered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.huawei.hicar.ACTION_HICAR_STARTED");
            filter.addAction("com.huawei.hicar.ACTION_HICAR_STOPPED");
            filter.addAction("com.huawei.hicar.ACTION_HICAR_DRIVING_MODE_STARTED");
            filter.addAction("com.huawei.hicar.ACTION_HICAR_DRIVING_MODE_STOPPED");
            // Only broadcasts from senders holding the HICAR_PERMISSION permission reach the
            // receiver.
            context.registerReceiver(receiver, filter, "com.huawei.hicar.HICAR_PERMISSION", null);
            registered = true;
        }
        // Reports the current state at once when casting is already active, since the start
        // broadcast may have been sent before this registration.
        if (CommonUtils.isScreencasting(context)) {
            monitor.onAlive();
        }
    }

    /**
     * Holds the context, listener and callback given to one register call; dispatchIntent and
     * register notify the listener through it.
     */
    private class LifeCycleMonitor {
        public Context context;
        public Callback<Result> callback;
        public LifeCycleListener listener;

        public LifeCycleMonitor(Context context, LifeCycleListener listener, Callback<Result> callback) {
            this.listener = listener;
            this.context = context;
            this.callback = callback;
        }

        public void onAlive() {
            if (listener == null) {
                HiCarLog.logWarning(TAG, "hicar life cycle monitor is null");
                return;
            }
            listener.onAlive();
        }

        public void onDead() {
            if (listener == null) {
                HiCarLog.logWarning(TAG, "hicar life cycle monitor is null");
                return;
            }
            listener.onDead();
        }
    }
}
