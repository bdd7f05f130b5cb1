package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the umeng common SDK set-up (analytics and push). Nothing is sent anywhere; the
 * calls are only logged.
 */
public class UMConfigure {
    private static final String TAG = "UMConfigure";
    public static final int DEVICE_TYPE_PHONE = 1;

    private static boolean logEnabled;

    /**
     * This stub ignores appKey, whereas umeng needs it to identify the app.
     */
    public static void preInit(Context context, String appKey, String channel) {
        log("preInit channel " + channel);
    }

    public static void init(Context context, int deviceType, String pushSecret) {
        log("init device type " + deviceType);
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void submitPolicyGrantResult(Context context, boolean granted) {
        log("policy granted " + granted);
    }

    private static void log(String msg) {
        if (logEnabled) {
            Log.i(TAG, msg);
        }
    }
}
