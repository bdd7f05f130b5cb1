package com.huawei.hicarsdk.util;

import android.util.Log;

/**
 * Record log
 *
 */
public class HiCarLog {
    /**
     * Prepended to every tag, so tag "ResultStore " logs as "HiCarKit:ResultStore ".
     */
    public static final String TAG_PREFIX = "HiCarKit:";

    /**
     * 打印INFO级别日志
     *
     * @param tag : 日志标签
     * @param msg : 日志信息
     */
    public static void logInfo(String tag, String msg) {
        Log.i(TAG_PREFIX + tag, msg);
    }

    /**
     * 打印WARNING级别日志
     *
     * @param tag : 日志标签
     * @param msg : 日志信息
     */
    public static void logWarning(String tag, String msg) {
        Log.w(TAG_PREFIX + tag, msg);
    }

    /**
     * 打印ERROR级别日志
     *
     * @param tag : 日志标签
     * @param msg : 日志信息
     */
    public static void logError(String tag, String msg) {
        Log.e(TAG_PREFIX + tag, msg);
    }
}
