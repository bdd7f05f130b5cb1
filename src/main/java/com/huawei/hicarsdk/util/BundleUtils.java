package com.huawei.hicarsdk.util;

import android.os.Bundle;
import android.os.Parcelable;

/**
 * 安全获取Bundle数据类型
 *
 */
public class BundleUtils {
    public static final String TAG = "BundleUtils ";

    public static final int INVALID_INT = -1;

    /**
     * Shared instance returned by getBundle on bad input; callers must never write into it, or
     * every caller would see the change.
     */
    public static final Bundle EMPTY_BUNDLE = new Bundle();

    public BundleUtils() {
    }

    /**
     * 安全获取数据
     *
     * @param bundle : 数据容器
     * @param key    : 获取ID
     * @return Int : 获取数据类型
     */
    public static int getInt(Bundle bundle, String key) {
        // A missing or unreadable key yields -1, which cannot be told apart from a stored -1.
        return getInt(bundle, key, INVALID_INT);
    }

    /**
     * 安全获取数据
     *
     * @param bundle : 数据容器
     * @param key    : 获取ID
     * @param def    : 默认参数
     * @return Int : 获取数据类型
     */
    public static int getInt(Bundle bundle, String key, int def) {
        if (bundle == null || key == null) { // NOPMD
            HiCarLog.logWarning(TAG, "getInt intent is null");
            return def;
        } else { // NOPMD
            int ret;
            try {
                ret = bundle.getInt(key, def);
            } catch (RuntimeException ignore) {             // NOPMD
                HiCarLog.logError(TAG, "getInt RuntimeException");
                ret = def;
            }

            return ret;
        }
    }

    /**
     * 安全获取数据
     *
     * @param bundle : 数据容器
     * @param key    : 获取ID
     * @param def    : 默认参数
     * @return long : 获取数据类型
     */
    public static long getLong(Bundle bundle, String key, long def) {
        if (bundle == null || key == null) { // NOPMD
            HiCarLog.logWarning(TAG, "getLong intent is null");
            return def;
        } else { // NOPMD
            long ret;
            try {
                ret = bundle.getLong(key, def);
            } catch (RuntimeException ignore) {           // NOPMD
                HiCarLog.logError(TAG, "getLong RuntimeException");
                ret = def;
            }

            return ret;
        }
    }

    /**
     * 安全获取数据
     *
     * @param bundle : 数据容器
     * @param key    : 获取ID
     * @param def    : 默认参数
     * @return String : 获取数据类型
     */
    public static String getString(Bundle bundle, String key, String def) {
        if (bundle == null || key == null) { // NOPMD
            HiCarLog.logWarning(TAG, "getString bundle is null");
            return def;
        }

        String ret;

        try {
            // Also returns def when the key is absent or maps to null.
            ret = bundle.getString(key, def);
        } catch (RuntimeException ignore) {             // NOPMD
            HiCarLog.logError(TAG, "getString RuntimeException");
            ret = def;
        }

        return ret;
    }

    /**
     * 判断Bundle是否为空
     *
     * @param bundle : 数据容器
     * @return boolean : 是否为空
     */
    public static boolean isBundleEmpty(Bundle bundle) {
        return bundle == null || bundle.isEmpty();
    }

    /**
     * 安全获取数据
     *
     * @param bundle : 数据容器
     * @param key    : 获取ID
     * @param def    : 默认参数
     * @return boolean : 获取数据类型
     */
    public static boolean getBoolean(Bundle bundle, String key, boolean def) {
        if (bundle == null || key == null) { // NOPMD
            HiCarLog.logWarning(TAG, "getBoolean bundle is null");
            return def;
        }

        boolean ret;

        try {
            ret = bundle.getBoolean(key, def);
        } catch (RuntimeException ignore) {             // NOPMD
            HiCarLog.logError(TAG, "getBoolean RuntimeException");
            ret = def;
        }

        return ret;
    }

    /**
     * 安全获取数据
     *
     * @param bundle : 数据容器
     * @param key    : 获取ID
     * @return Parcelable[] : 获取Parcelable[]
     */
    public static Parcelable[] getParcelableArray(Bundle bundle, String key) {
        if (bundle == null || key == null) { // NOPMD
            HiCarLog.logWarning(TAG, "getParcelableArray intent is null");
        } else { // NOPMD
            try {
                // Still returns null when the key is absent; only null input or an exception gives
                // the empty array.
                return bundle.getParcelableArray(key);
            } catch (RuntimeException ignore) {
                HiCarLog.logError(TAG, "getParcelableArray RuntimeException");
            }
        }

        return new Parcelable[0];
    }

    /**
     * 安全获取数据
     *
     * @param bundle : 数据容器
     * @param key    : 获取ID
     * @return String : 获取字符串
     */
    public static String getStringOrEmpty(Bundle bundle, String key) {
        return getString(bundle, key, "");
    }

    /**
     * 安全获取数据
     *
     * @param bundle : 数据容器
     * @param key    : 获取ID
     * @return Bundle : 获取Bundle
     */
    public static Bundle getBundle(Bundle bundle, String key) {
        if (bundle == null || key == null) { // NOPMD
            HiCarLog.logWarning(TAG, "getBundle bundle is null");
        } else { // NOPMD
            try {
                // Likewise returns null for an absent key; EMPTY_BUNDLE comes back only on null
                // input or an exception.
                return bundle.getBundle(key);
            } catch (RuntimeException ignore) {          // NOPMD
                HiCarLog.logError(TAG, "getString RuntimeException");
            }
        }

        return EMPTY_BUNDLE;
    }
}
