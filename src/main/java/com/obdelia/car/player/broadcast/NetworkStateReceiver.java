/*
 * Tracks whether the device has a network, counting one as present when the active NetworkInfo is
 * non-null and available. A lazily created singleton receives CONNECTIVITY_ACTION broadcasts once
 * register has been called. register also seeds the last known state. onReceive compares each new
 * reading with that state and notifies the listeners and the LiveData only when it differs.
 */
package com.obdelia.car.player.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

public class NetworkStateReceiver extends BroadcastReceiver {
    private static final String TAG = "Obdelia--NetworkReceiver";

    private static NetworkStateReceiver instance;

    /**
     * Last reported state; it starts false and register overwrites it with the current reading.
     */
    private boolean connected = false;

    private MutableLiveData<Boolean> connectionLiveData = new MutableLiveData<>();

    private List<OnNetworkStateChangeListener> listeners = new ArrayList<>();

    private NetworkStateReceiver() {
    }

    public static NetworkStateReceiver getInstance() {
        if (instance == null) {
            synchronized (NetworkStateReceiver.class) {
                if (instance == null) {
                    instance = new NetworkStateReceiver();
                }
            }
        }
        return instance;
    }

    public void register(Context context) {
        if (context != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(instance, intentFilter);
            // Seeding here means a first broadcast that only restates the current state triggers
            // no callback.
            connected = isNetworkConnected(context);
        }
    }

    public static void unregister(Context context) {
        if (context != null) {
            context.unregisterReceiver(instance);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            boolean isConnected = isNetworkConnected(context);
            Log.d(TAG, "onReceive isConnected:" + isConnected);
            //网络状态改变的监听，不重复回调，只有与上次的网络状态不同才回调给注册的监听器
            if (isConnected != connected) {
                // Example: registered while online, so connected is true. An offline broadcast
                // sets it false, calls each listener with false, then posts false to the LiveData.
                // A second offline broadcast does nothing.
                connected = isConnected;
                for (OnNetworkStateChangeListener onNetworkStateChangeListener : listeners) {
                    onNetworkStateChangeListener.onNetworkStateChanged(isConnected);
                }
                connectionLiveData.setValue(connected);
            }
        }
    }

    public void addListener(OnNetworkStateChangeListener listener) {
        // A listener already in the list is not added again, so each one is called once per
        // change.
        if (listeners != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 检查网络是否可用
     */
    public boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network counts as disconnected.
        return networkInfo != null && networkInfo.isAvailable();
    }

    /**
     * The LiveData holds no value until the first change, so observers see nothing before that.
     */
    public LiveData<Boolean> getConnectionState() {
        return connectionLiveData;
    }

    public interface OnNetworkStateChangeListener {
        void onNetworkStateChanged(boolean isConnected);
    }
}
