/*
 * Process-wide singleton that watches connectivity broadcasts and tells listeners when the
 * connected state flips. register subscribes the shared instance and records the current state.
 * onReceive compares each new reading with that state, so listeners hear only real changes and not
 * repeats of the same state.
 */
package com.obdelia.player.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class NetworkStateReceiver extends BroadcastReceiver {
    private static final String TAG = "Obdelia--NetworkReceiver";

    private static NetworkStateReceiver instance;

    private NetworkStateReceiver() {
    }

    /**
     * Double-checked lazy creation: the lock is taken only while instance is still null.
     */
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

    private boolean connected = false;

    public void register(Context context) {
        if (context == null) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        context.registerReceiver(instance, intentFilter);
        // Because the snapshot is taken at registration, the first broadcast notifies listeners
        // only if the state differs from it.
        this.connected = isNetworkConnected(context);
    }

    /**
     * Unregisters the shared instance. Android throws if that receiver is not currently registered
     * with this context.
     */
    public static void unregister(Context context) {
        if (context == null) {
            return;
        }
        context.unregisterReceiver(instance);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
            boolean isConnected = isNetworkConnected(context);
            Log.d(TAG, "onReceive isConnected:" + isConnected);
            if (isConnected != this.connected) {
                this.connected = isConnected;
                for (Listener listener : listeners) {
                    listener.onConnectionChanged(isConnected);
                }
            }
        }
    }

    private List<Listener> listeners = new ArrayList<Listener>();

    public void addListener(Listener listener) {
        // contains compares with equals, so the same listener is added only once.
        if (listeners == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    public boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // Counts as connected any active network that reports itself available. It does not check
        // that the internet can be reached.
        return ni != null && ni.isAvailable();
    }

    public interface Listener {
        void onConnectionChanged(boolean connected);
    }

}
