/*
 * Holds a partial wake lock so the CPU stays awake while audio plays with the screen off. Its
 * playbackListener, registered by PlayController's constructor, acquires the lock when a track
 * starts only if the lock-screen preference is 0. It releases the lock on any other start, and on
 * pause and stop.
 */
package com.obdelia.player.control;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import com.obdelia.App;
import com.obdelia.letingsdk.core.SdkPreferences;

public class WakeLockHelper {
    private static final String logTag = "WakeLockHelper";
    private static WakeLockHelper instance;
    private PowerManager.WakeLock wakeLock;

    public static WakeLockHelper getInstance() {
        if (null == instance) {
            synchronized (WakeLockHelper.class) {
                if (null == instance) {
                    instance = new WakeLockHelper();
                }
            }
        }
        return instance;
    }

    private WakeLockHelper() {
    }

    /**
     * Keeps the CPU awake, so playback goes on with the screen off.
     */
    public void acquireWakeLock() {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) App.context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "obdelia:playback");
            // Not reference-counted, so a single release undoes any number of acquires; the isHeld
            // check skips acquiring again on repeated starts.
            wakeLock.setReferenceCounted(false);
        }
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    public void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * Leaves the screen to lock as usual: the lock-screen player shows over it, and the CPU is
     * not held awake.
     */
    public void holdScreenLock() {
        releaseWakeLock();
    }

    PlayController.QueueListener playbackListener = new PlayController.QueueListener() {
        @Override
        public void onTrackStarted(int currentIndex) {
            // The preference defaults to 1 when unset, so by default the lock is released when a
            // track starts.
            if (SdkPreferences.getInstance().getIntWithDefault(SdkPreferences.lockScreenKey, 1) == 0) {
                Log.i(logTag, "isLockScreen: false");
                acquireWakeLock();
            } else {
                Log.i(logTag, "isLockScreen: true");
                holdScreenLock();
            }
        }

        @Override
        public void onProgress(int currentIndex, int progress, int total) {

        }

        @Override
        public void onTrackPaused(int currentIndex) {
            // Pause and stop both fall back to holdScreenLock.
            holdScreenLock();
        }

        @Override
        public void onTrackStopped(int currentIndex) {
            holdScreenLock();
        }

        @Override
        public void onTrackCompleted(int currentIndex) {

        }
    };
}
