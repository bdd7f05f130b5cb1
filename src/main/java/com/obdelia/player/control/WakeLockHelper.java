package com.obdelia.player.control;

import android.os.PowerManager;
import android.util.Log;

import com.obdelia.letingsdk.core.SdkPreferences;

/**
 * Lazy singleton holding the wake lock state for playback.
 */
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

    public void acquireWakeLock() {
    }

    public void releaseWakeLock() {
    }

    public void holdScreenLock() {
    }

    private PlayController.QueueListener playbackListener = new PlayController.QueueListener() {
        @Override
        public void onTrackStarted(int currentIndex) {
            // lockScreenKey defaults to 1 when unset; only 0 takes the acquireWakeLock path.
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
            // Pause and resume both fall back to holdScreenLock.
            holdScreenLock();
        }

        @Override
        public void onTrackResumed(int currentIndex) {
            holdScreenLock();
        }

        @Override
        public void onTrackCompleted(int currentIndex) {

        }
    };
}
