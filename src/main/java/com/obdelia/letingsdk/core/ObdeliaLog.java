/*
 * Writes info-level messages to the Android log, under either a caller-given tag or the shared
 * TAG.
 */
package com.obdelia.letingsdk.core;

import android.util.Log;

/**
 * 日志打印类
 */
public class ObdeliaLog {
    public static String TAG = "obdelia";

    public static void logWithTag(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logInfo(String msg) {
        Log.i(TAG, msg);
    }
}
