/*
 * Exposes the car's driving or parking state under CapabilityType.DRIVING_MODEL through the
 * inherited get, listen and unlisten calls. getDrivingModel makes a one-off query,
 * listenDrivingModel registers a listener for change events, and unlistenDrivingModel cancels it.
 * All three send the same empty defaultProvider request. Both the query reply and each change
 * event go through parseDrivingModel, so both yield a DrivingModelInfo in the same way. A null
 * argument stops each call after a logged warning, with no callback.
 */
package com.huawei.hicarsdk.capability.driving;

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
 * @ClassName DrivingModelManager
 */
public class DrivingModelManager extends CapabilityService {
    /**
     * 日志标示
     */
    public static final String TAG = "DrivingModelMgr ";

    /**
     * 返回结果中的键：用户驾驶模式
     */
    public static final String KEY_DRIVING_MODEL = "drivingModel";

    /**
     * 驾驶模式相关信息服务实例
     */
    public static DrivingModelManager instance = null;

    /**
     * server端不需参数信息，定义一个空的默认参数
     */
    public BaseRequest defaultProvider = new BaseRequest() {
        @Override
        public Bundle createParams() {
            // Each createParams call returns a fresh empty Bundle, so the one shared request
            // object carries no state between calls.
            return new Bundle();
        }
    };

    /**
     * @return 驾驶模式管理器实例
     * @Description :  获取驾驶模式管理器的句柄
     */
    public synchronized static DrivingModelManager getInstance() {
        // Created lazily; synchronized so that concurrent first calls share one instance.
        if (instance == null) {
            instance = new DrivingModelManager();
        }
        return instance;
    }

    /**
     * 获取车机当前驾驶模式
     *
     * @param context  上下文
     * @param callback 回调
     */
    public void getDrivingModel(Context context, final Callback<DrivingModelInfo> callback) {
        // Returns right after the warning, so with a null context or callback no reply is ever
        // delivered.
        if (context == null || callback == null) {
            HiCarLog.logWarning(TAG, "get driving model,params is empty");
            return;
        }
        get(context, defaultProvider, new BundleCallback(callback) {
            @Override
            public Object parse(Bundle params) {
                return parseDrivingModel(params);
            }
        }, CapabilityType.DRIVING_MODEL);
    }

    /**
     * 监听车机驾驶模式改变
     *
     * @param context  上下文
     * @param callback 回调
     * @param listener 监听接口
     */
    public void listenDrivingModel(Context context, final Callback<Result> callback,
                                   final Listener<DrivingModelInfo> listener) {
        if (context == null || callback == null || listener == null) {
            HiCarLog.logWarning(TAG, "listener driving model change,params is empty");
            return;
        }
        // The callback is wrapped in an ErrorCallback and the listener in a CarEventListener,
        // whose conversionCarEvent turns each event Bundle into a DrivingModelInfo.
        listen(context, defaultProvider, new ErrorCallback(callback), new CarEventListener(listener) {
            @Override
            public Result conversionCarEvent(Bundle eventInfo) {
                return parseDrivingModel(eventInfo);
            }
        }, CapabilityType.DRIVING_MODEL);
    }

    /**
     * 取消监听车机驾驶模式改变
     *
     * @param context  上下文
     * @param callback 回调
     */
    public void unlistenDrivingModel(Context context, final Callback<Result> callback) {
        if (context == null || callback == null) {
            HiCarLog.logWarning(TAG, "cancel listener driving model change,params is empty");
            return;
        }
        // Sends the same empty request as listenDrivingModel. No listener is passed, so cancelling
        // does not depend on which listener was registered.
        unlisten(context, defaultProvider, new ErrorCallback(callback), CapabilityType.DRIVING_MODEL);
    }

    /**
     * 构造返回用户驾驶模式相关信息
     *
     * @param params 带用户驾驶模式的参数
     * @return 用户驾驶模式相关信息
     */
    private DrivingModelInfo parseDrivingModel(Bundle params) {
        // The fallback is -1, so a reply or event without an errorCode is treated as a failure and
        // logged.
        int errorCode = BundleUtils.getInt(params, "errorCode", -1);
        if (errorCode != 0) {
            HiCarLog.logWarning(TAG, "request failed! error code: " + errorCode);
            String errorDes = BundleUtils.getString(params, "errorDes", "");
            // Error results carry no driving model, so getDrivingModel on them returns null.
            return new DrivingModelInfo(errorCode, errorDes);
        }
        DrivingModelInfo drivingModelInfo = new DrivingModelInfo(0, "");
        // A missing drivingModel key falls back to -1, which fromValue maps to UNKNOWN; 0 gives
        // DRIVING and 1 gives PARKING.
        drivingModelInfo.setDrivingModel(DrivingModelInfo.DrivingModel
                .fromValue(BundleUtils.getInt(params, KEY_DRIVING_MODEL, -1)));
        return drivingModelInfo;
    }
}
