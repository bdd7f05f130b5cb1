/*
 * Singleton that reads and watches the head unit's theme through the HiCar capability calls it
 * inherits from CapabilityService. queryTheme sends a one-off get, listenTheme sends a listen
 * request and registers a listener for theme changes, and cancelListenTheme sends an unlisten. All
 * three use the CAR_THEME code and the same empty-parameter request. Every reply Bundle goes
 * through parseResult to become a ThemeResult, including the base class's error bundles.
 */
package com.huawei.hicarsdk.capability.theme;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hicarsdk.capability.CapabilityType;
import com.huawei.hicarsdk.capability.common.Callback;
import com.huawei.hicarsdk.capability.common.Listener;
import com.huawei.hicarsdk.capability.common.Result;
import com.huawei.hicarsdk.capability.request.BaseRequest;
import com.huawei.hicarsdk.ipc.BundleCallback;
import com.huawei.hicarsdk.ipc.CapabilityService;
import com.huawei.hicarsdk.ipc.ErrorCallback;
import com.huawei.hicarsdk.util.BundleUtils;
import com.huawei.hicarsdk.util.HiCarLog;

import hicar.client.remote.event.CarEventListener;

/**
 * Description: [Description] 主题接口定义
 */
public class ThemeMgr extends CapabilityService {
    /**
     * 类名常量，用于打印日志
     */
    public static final String TAG = "CarThemeMgr ";

    /**
     * 返回数据中key值
     */
    public static final String THEME_CONFIG = "themeConfig";

    /**
     * ThemeMgr实例对象
     */
    public static ThemeMgr instance;

    /**
     * 指定一个bundleFactory
     */
    public BaseRequest bundleFactory = new BaseRequest() {
        // Returns a new empty Bundle on each call, so theme requests add no parameters of their
        // own.
        @Override
        public Bundle createParams() {
            return new Bundle();
        }
    };

    /**
     * Description: [Description] 获取应用实例对象
     * @return ThemeMgr
     */
    public static synchronized ThemeMgr getInstance() {
        // Creation is lazy and runs under the class lock, so two threads cannot build separate
        // instances.
        if (instance == null) {
            instance = new ThemeMgr();
        }
        return instance;
    }

    /**
     * Description: [Description] 内部解析主题结果方法
     * @param result Bundle
     * @return ThemeResult
     */
    private ThemeResult parseResult(Bundle result) {
        // A missing errorCode reads as -1 and counts as an error. For example, the base class's
        // unsupportedBundle gives ThemeResult(401, "") with no theme type.
        int error = BundleUtils.getInt(result, "errorCode", -1);
        if (error != 0) {
            String errorDes = BundleUtils.getString(result, "errorDes", "");
            return new ThemeResult(error, errorDes);
        }
        // A missing themeConfig reads as -1, which fromValue maps to DARK; a value of 0 gives
        // WHITE.
        int themeType = BundleUtils.getInt(result, THEME_CONFIG, -1);
        return new ThemeResult(ThemeType.fromValue(themeType));
    }

    /**
     * Description: [Description] 查询主题数据
     * @param context  的上下文对象
     * @param callback 回调函数
     */
    public void queryTheme(Context context, Callback<ThemeResult> callback) {
        // Null arguments are only logged, and the callback is never invoked.
        if (context == null || callback == null) {
            HiCarLog.logWarning(TAG, "query theme failed!");
            return;
        }
        get(context, bundleFactory, new BundleCallback<ThemeResult>(callback) {
            @Override
            public ThemeResult parse(Bundle result) {
                return parseResult(result);
            }
        }, CapabilityType.CAR_THEME);
    }

    /**
     * Description: [Description] 监听当前车机的主题数据
     * @param context  Context
     * @param result   Callback
     * @param listener Listener
     */
    public void listenTheme(Context context, Callback<Result> result, Listener<ThemeResult> listener) {
        if (context == null || result == null || listener == null) {
            HiCarLog.logWarning(TAG, "listen theme failed!");
            return;
        }
        // The ErrorCallback receives the reply to the listen request itself. The CarEventListener
        // is registered with CarEventMgr under CAR_THEME once the send succeeds, and it converts
        // later event Bundles with parseResult.
        listen(context, bundleFactory, new ErrorCallback(result), new CarEventListener(listener) {
            @Override
            public Result conversionCarEvent(Bundle result) {
                return parseResult(result);
            }
        }, CapabilityType.CAR_THEME);
    }

    /**
     * Description: [Description] 取消车机监听
     * @param context  的上下文对象
     * @param callback 回调函数
     */
    public void cancelListenTheme(Context context, Callback<Result> callback) {
        if (context == null || callback == null) {
            HiCarLog.logWarning(TAG, "cancel listen theme failed!");
            return;
        }
        unlisten(context, bundleFactory, new ErrorCallback(callback), CapabilityType.CAR_THEME);
    }
}
