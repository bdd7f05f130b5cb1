/*
 * Matches results that arrive later to callbacks by a string id. A caller registers a
 * ResultCallback under an id. handleResultBundle then reads the serializedId entry of an incoming
 * Bundle and passes the whole Bundle to the callback stored under that id. Delivery removes the
 * callback, so each fires at most once, and results for unknown ids are ignored. The map is static
 * and guarded by LOCK.
 */
package com.huawei.hicarsdk.result;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hicarsdk.util.BundleUtils;
import com.huawei.hicarsdk.util.HiCarLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 结果信息存储
 */
public class ResultStore {
    public static final String TAG = "ResultStore ";

    public static final Object LOCK = new Object();

    public static final int MAX_CAPACITY = 10;

    /**
     * MAX_CAPACITY only sets the HashMap's initial size, so entries can grow past it. Registering
     * the same id again replaces the earlier callback.
     */
    public static Map<String, ResultCallback> callbacks =
            new HashMap<String, ResultCallback>(MAX_CAPACITY);

    public static ResultStore instance;

    public ResultStore() {

    }

    /**
     * 获取结果存储器实例
     */
    public static synchronized ResultStore getInstance() {
        if (instance == null) {
            instance = new ResultStore();
        }
        return instance;
    }

    /**
     * 清除所有
     */
    public static void clearAll() {
        synchronized (LOCK) {
            callbacks.clear();
        }
    }

    /**
     * 分送结果
     */
    public void deliverResult(String serializedId, Bundle result) {
        if (TextUtils.isEmpty(serializedId)) {
            HiCarLog.logWarning(TAG, "result id is empty!");
            return;
        }

        ResultCallback callback;
        synchronized (LOCK) {
            callback = callbacks.remove(serializedId);
        }
        if (callback != null) {
            // onResult runs after LOCK is released, so a slow callback does not hold up other
            // threads registering or delivering results.
            callback.onResult(result);
        }
    }

    /**
     * 注册结果callback
     */
    public void registerCallback(String serializedId, ResultCallback callback) {
        if (TextUtils.isEmpty(serializedId)) {
            return;
        }

        if (callback != null) {
            synchronized (LOCK) {
                callbacks.put(serializedId, callback);
            }
        }
    }

    /**
     * 处理返回结果Bundle
     */
    public void handleResultBundle(Bundle resultBundle) {
        // 获取返回Bundle Id
        String serializedId = BundleUtils
                .getString(resultBundle, "serializedId", "");

        // 不存在直接打印
        if (TextUtils.isEmpty(serializedId)) {
            HiCarLog.logWarning(TAG, "cant find result id");
            return;
        }

        // 存在分送callback
        HiCarLog.logInfo(TAG, "call back: " + serializedId);
        deliverResult(serializedId, resultBundle);
    }
}
