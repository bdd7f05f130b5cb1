/*
 * Passes HiCar's started and stopped broadcasts to one LifeCycleListener. A caller gets the shared
 * instance from getInstance, calls register with a listener, context and handler, and later calls
 * unregister. The broadcast receiver is registered once per isRegister cycle. Each register call
 * swaps in the new listener under LOCK, so a second call replaces the listener without adding a
 * receiver. onReceive holds LOCK while it calls the listener, so an unregister that clears the
 * listener waits until a running callback returns.
 */
package com.huawei.hicarsdk.eventmonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.huawei.hicarsdk.util.HiCarLog;

/**
 * 生命周期管理类
 *
 */
public class LifeCycleManager {
    public static final Object LOCK = new Object();

    public static final String TAG = "LifeCycleManager ";

    public static LifeCycleManager instance = null;

    public LifeCycleListener listener;

    public boolean isRegister = false;

    public BroadcastReceiver mlistener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            synchronized (LOCK) {
                // The listener is null before register and after unregister, so a broadcast that
                // arrives then is dropped with a warning.
                if (intent == null || listener == null) {
                    HiCarLog.logWarning(TAG, "intent is null or listener is null");
                    return;
                }
                String action = intent.getAction();
                // Only the two actions added to the filter in register reach the listener; any
                // other action is logged and ignored.
                if ("com.huawei.hicar.ACTION_HICAR_STARTED".equals(action)) {
                    listener.onHicarStarted(intent);
                } else if ("com.huawei.hicar.ACTION_HICAR_STOPPED".equals(action)) {
                    listener.onHicarStopped(intent);
                } else {
                    HiCarLog.logInfo(TAG, "do nothing");
                }
            }
        }
    };

    synchronized public static LifeCycleManager getInstance() {
        if (instance == null) {
            instance = new LifeCycleManager();
        }

        return instance;
    }

    public static Object getLock() {
        return LOCK;
    }

    public void unregister(Context context) {
        if (context != null && isRegister) {
            // The receiver is unregistered only when this object registered it, because Android
            // throws IllegalArgumentException when unregistering a receiver that is not
            // registered.
            context.unregisterReceiver(mlistener);
            isRegister = false;
        }

        // The listener is cleared whether or not the receiver was unregistered, so no later
        // broadcast reaches it.
        synchronized (LOCK) {
            listener = null;
        }

        HiCarLog.logInfo(TAG, "unregisterLifeCycleListener register status is " + isRegister);
    }

    public void register(LifeCycleListener listenerTemp, Context context, Handler handler) {
        if (listenerTemp != null && context != null) {
            // This guard keeps a single receiver registration; a repeat call only replaces the
            // listener below.
            if (!isRegister) {
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.huawei.hicar.ACTION_HICAR_STARTED");
                filter.addAction("com.huawei.hicar.ACTION_HICAR_STOPPED");
                // Only senders that hold the named permission can deliver these broadcasts, and
                // onReceive runs on the given handler's thread, or on the main thread when handler
                // is null.
                context.registerReceiver(
                        mlistener, filter, "com.huawei.hicar.HICAR_PERMISSION", handler);
                isRegister = true;
            }

            synchronized (LOCK) {
                listener = listenerTemp;
            }
        }

        HiCarLog.logInfo(TAG, "registerLifeCycleListener register status is " + isRegister);
    }


    /**
     * 生命周期监听
     */
    public interface LifeCycleListener {
        public void onHicarStarted(Intent intent);

        public void onHicarStopped(Intent intent);
    }
}
