package com.obdelia.player.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver that forwards ACTION_TIME_TICK, which the system sends every minute, to one
 * settable listener; LockScreenView registers it in code and clears the listener on release.
 */
public class TimeTickReceiver extends BroadcastReceiver {

    private TimeTickListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() == Intent.ACTION_TIME_TICK) {
            if (listener != null) {
                listener.onTick();
            }
        }
    }

    public void setListener(TimeTickListener l) {
        listener = l;
    }

    public interface TimeTickListener {
        void onTick();
    }
}
