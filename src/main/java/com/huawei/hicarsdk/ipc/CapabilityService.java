/*
 * Base class for capability managers that send requests to the HiCar app. The four request methods
 * post, get, listen and unlisten follow the same steps. Null arguments are logged and dropped
 * without a callback, and HiCar must be installed with non-empty supportCapability metadata. The
 * request Bundle is then built, tagged under HiCarRequestMethod and sent through EventMgr together
 * with the callback. Failures before sending reach the callback as the shared unsupportedBundle or
 * hicarNotRunningBundle. listen and unlisten also add or remove a CarEventListener in CarEventMgr
 * under the capability's code.
 */
package com.huawei.hicarsdk.ipc;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hicarsdk.capability.CapabilityType;
import com.huawei.hicarsdk.capability.request.BaseRequest;
import com.huawei.hicarsdk.exception.HiCarException;
import com.huawei.hicarsdk.util.HiCarLog;

import hicar.client.remote.event.CarEventListener;
import hicar.client.remote.event.CarEventMgr;

/**
 * Description: [Description] 能力请求基类，封装与hicar之间的请求交互
 */
public abstract class CapabilityService {
    /**
     * 类名常量，用于打印日志
     */
    public static final String TAG = "CapabilityService ";

    /**
     * hicar应用包名
     */
    public static final String HICAR_PACKAGE = "com.huawei.hicar";

    /**
     * metadata数据中取值的key
     */
    public static final String CAPABILITY_META_KEY = "com.huawei.hicar.supportCapability";

    /**
     * 请求类型标记
     */
    public static final String REQUEST_METHOD_KEY = "HiCarRequestMethod";

    /**
     * 执行请求标记
     */
    public static final String METHOD_POST = "post";

    /**
     * 监听请求标记
     */
    public static final String METHOD_LISTEN= "listen";

    /**
     * 取消监听请求标记
     */
    public static final String METHOD_UNLISTEN= "unlisten";

    /**
     * 状态查询请求标记
     */
    public static final String METHOD_GET = "get";

    /**
     * 一个封装了车未连接错误码的包对象
     */
    public static final Bundle hicarNotRunningBundle = new Bundle();

    /**
     * 车机不支持该能力封装数据包对象
     */
    public static final Bundle unsupportedBundle = new Bundle();

    static {
        // Filled once at class load. These two instances are shared by all callers and passed
        // straight to callbacks, so ErrorCallback reads errorCode 999 or 401 from them.
        hicarNotRunningBundle.putInt("errorCode", 999);
        unsupportedBundle.putInt("errorCode", 401);
    }

    /**
     * Description: [Description] 判断车机app是否安装并声明了支持的能力
     * @param context 上下文对象
     * @return boolean值
     */
    private boolean isHiCarSupported(Context context) {
        ApplicationInfo application;
        try {
            PackageManager pm = context.getPackageManager();
            if (pm == null) {
                HiCarLog.logWarning(TAG, "get packageManager error");
                return false;
            }
            // GET_META_DATA is needed for application.metaData to be populated;
            // NameNotFoundException means HiCar is not installed.
            application = pm.getApplicationInfo(HICAR_PACKAGE, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            HiCarLog.logError(TAG, "get application info error");
            return false;
        }
        HiCarLog.logInfo(TAG, "isHiCarSupport: application = " + application);
        // A null metaData means HiCar declares no metadata at all, which counts as unsupported.
        if (application == null || application.metaData == null) {
            HiCarLog.logWarning(TAG, "get application info error");
            return false;
        }

        // Only the presence of a non-empty value is checked, not its contents, so a single
        // declaration serves every capability type.
        String value = application.metaData.getString(CAPABILITY_META_KEY);
        if (TextUtils.isEmpty(value)) {
            HiCarLog.logWarning(TAG, "no such meta data");
            return false;
        }
        return true;
    }

    /**
     * Description: [Description] 监听
     * @param context    Context
     * @param params     BaseRequest
     * @param callback   BundleCallback
     * @param carListener carListener
     * @param type       CapabilityType
     */
    public void listen(Context context, BaseRequest params, BundleCallback callback,
                       CarEventListener carListener, CapabilityType type) {
        // A null argument is only logged, and no callback runs.
        if (context == null || params == null || type == null || callback == null) {
            HiCarLog.logWarning(TAG, "listen params is empty");
            return;
        }
        // An unsupported HiCar is reported synchronously through the callback, before any request
        // is built.
        if (!isHiCarSupported(context)) {
            callback.onResult(unsupportedBundle);
            return;
        }
        Bundle bundle = params.buildRequest(context);
        // The method tag is put after buildRequest, so it replaces any HiCarRequestMethod value
        // the request already held.
        bundle.putString(REQUEST_METHOD_KEY, METHOD_LISTEN);
        try {
            EventMgr.sendEvent(context, type.getCode(), bundle, callback);
            // The listener is registered only when sendEvent returned without throwing. When HiCar
            // is not screencasting, the callback gets the 999 bundle and nothing is registered.
            CarEventMgr.getInstance().register(type.getCode(), carListener);
        } catch (HiCarException e) {
            callback.onResult(hicarNotRunningBundle);
        }
    }

    /**
     * Description: [Description] 执行操作接口
     * @param context 的上下文对象
     * @param params  请求封装对象
     * @param callback  检测回调函数
     * @param type   能力类型
     */
    public void post(Context context, BaseRequest params, BundleCallback callback, CapabilityType type) {
        if (context == null || params == null || type == null || callback == null) {
            HiCarLog.logWarning(TAG, "request params is empty");
            return;
        }
        if (!isHiCarSupported(context)) {
            callback.onResult(unsupportedBundle);
            return;
        }

        try {
            Bundle bundle = params.buildRequest(context);
            bundle.putString(REQUEST_METHOD_KEY, METHOD_POST);
            // post differs from get only in the method tag it sends.
            EventMgr.sendEvent(context, type.getCode(), bundle, callback);
        } catch (HiCarException e) {
            HiCarLog.logError(TAG, "HiCar not running");
            callback.onResult(hicarNotRunningBundle);
        }
    }

    /**
     * Description: [Description] 执行查询接口
     * @param context 的上下文对象
     * @param params  请求封装对象
     * @param callback  检测回调函数
     * @param type   能力类型
     */
    public void get(Context context, BaseRequest params, BundleCallback callback, CapabilityType type) {
        if (context == null || params == null || type == null || callback == null) {
            HiCarLog.logWarning(TAG, "query params is empty");
            return;
        }
        if (!isHiCarSupported(context)) {
            callback.onResult(unsupportedBundle);
            return;
        }

        try {
            Bundle bundle = params.buildRequest(context);
            bundle.putString(REQUEST_METHOD_KEY, METHOD_GET);
            // The reply arrives asynchronously through the callback, which EventMgr.sendEvent
            // registers with ResultStore.
            EventMgr.sendEvent(context, type.getCode(), bundle, callback);
        } catch (HiCarException e) {
            HiCarLog.logWarning(TAG, "HiCar not running");
            callback.onResult(hicarNotRunningBundle);
        }
    }

    /**
     * Description: [Description]取消车机监听
     * @param context 上下文对象
     * @param params  请求封装对象
     * @param result  回调函数
     * @param type   能力类型
     */
    public void unlisten(Context context, BaseRequest params, BundleCallback result, CapabilityType type) {
        if (context == null || params == null || type == null || result == null) {
            HiCarLog.logWarning(TAG, "cancel listen params is empty");
            return;
        }
        if (!isHiCarSupported(context)) {
            result.onResult(unsupportedBundle);
            return;
        }
        Bundle bundle = params.buildRequest(context);
        bundle.putString(REQUEST_METHOD_KEY, METHOD_UNLISTEN);
        try {
            EventMgr.sendEvent(context, type.getCode(), bundle, result);
            // The local listener is removed only after the send, and removal is skipped if
            // sendEvent throws.
            CarEventMgr.getInstance().unregister(type.getCode());
        } catch (HiCarException e) {
            result.onResult(hicarNotRunningBundle);
        }
    }
}
