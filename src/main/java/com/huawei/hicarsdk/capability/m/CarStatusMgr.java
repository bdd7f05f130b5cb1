/*
 * Offers the car-status capability as a one-shot query, a subscription and an unsubscription,
 * using the inherited CapabilityService get, listen and unlisten with CapabilityType.CAR_STATUS
 * and an empty parameter Bundle. Replies and change events come back as Bundles, and
 * parseCarStatus turns each one into a CarStatus. One shared instance is created lazily by
 * getInstance. Each public method first checks its arguments for null; on failure it logs a
 * warning and returns without sending anything or calling back.
 */
package com.huawei.hicarsdk.capability.m;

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
 * 车端状态管理类
 *
 */
public class CarStatusMgr extends CapabilityService {

    public static final String TAG11 = "CarStatusMgr ";

    /**
     * Bundle keys read by parseCarStatus; each holds the integer code of a StatusLevel or CarType
     * constant.
     */
    public static final String OIL_STATUS_KEY = "oilStatus";

    public static final String BATTERY_STATUS_KEY = "batteryStatus";

    public static final String TP_STATUS_KEY = "tpStatus";

    public static final String CAR_TYPE_KEY = "carType";

    /**
     * Passed as the default when a status key is read; it matches no enum code, so fromValue maps
     * it to INIT_STATUS or UNKNOWN.
     */
    public static final int INVALID_VALUE = -1;

    public static CarStatusMgr instance;

    /**
     * 解析车端状态信息
     *
     * @param bundle 关键字信息
     * @return 车端状态信息
     */
    private CarStatus parseCarStatus(Bundle bundle) {
        // 501 is the value passed as the default for errorCode; any value other than 0 takes the
        // error path and yields a CarStatus carrying only the code and description.
        int errorCode = BundleUtils.getInt(bundle, "errorCode", 501);
        if (errorCode != 0) {
            String errorDes = BundleUtils.getString(bundle, "errorDes", "");
            return new CarStatus(errorCode, errorDes);
        }
        // Each field is decoded on its own: oilStatus 1, batteryStatus 2, tpStatus read as -1 and
        // carType 2 give NORMAL_STATUS, LOW_STATUS, INIT_STATUS and ELECTRIC_CAR.
        int oilStatus = BundleUtils.getInt(bundle, OIL_STATUS_KEY, INVALID_VALUE);
        int batteryStatus = BundleUtils.getInt(bundle, BATTERY_STATUS_KEY, INVALID_VALUE);
        int tpStatus = BundleUtils.getInt(bundle, TP_STATUS_KEY, INVALID_VALUE);
        int carType = BundleUtils.getInt(bundle, CAR_TYPE_KEY, INVALID_VALUE);
        return new CarStatus(CarStatus.StatusLevel.fromValue(oilStatus), CarStatus.StatusLevel.fromValue(batteryStatus),
            CarStatus.StatusLevel.fromValue(tpStatus), CarStatus.CarType.fromValue(carType));
    }

    /**
     * 获得获取车端状态管理类对象
     *
     * @return 车端状态管理类对象
     */
    public static synchronized CarStatusMgr getInstance() {
        // The check-then-create runs under the class lock of this synchronized method, so
        // concurrent first callers end up sharing one instance.
        if (instance == null) {
            instance = new CarStatusMgr();
        }
        return instance;
    }

    /**
     * 查询车端当前的状态
     *
     * @param context  android context
     * @param callback 结果回调
     */
    public void queryCarStatus(Context context, Callback<CarStatus> callback) {
        // On null arguments the callback is never invoked, so the caller gets no failure notice.
        if (context == null || callback == null) {
            HiCarLog.logWarning(TAG11, "query car status failed! params is null");
            return;
        }
        // The request carries no parameters; the capability type alone selects the car-status
        // query.
        BaseRequest carStatusRequest = new BaseRequest() {
            @Override
            public Bundle createParams() {
                return new Bundle();
            }
        };
        get(context, carStatusRequest, new BundleCallback(callback) {
            @Override
            public CarStatus parse(Bundle bundle) {
                // Error replies are decoded as well and reach the callback as a CarStatus with a
                // non-zero code.
                return parseCarStatus(bundle);
            }
        }, CapabilityType.CAR_STATUS);
    }

    /**
     * 监听车端状态变化
     *
     * @param listener 回调结果监听器
     */
    public void listenCarStatus(Context context, Callback<Result> callback, Listener<CarStatus> listener) {
        // All three arguments are required; if any is null, nothing is subscribed.
        if (context == null || callback == null || listener == null) {
            HiCarLog.logWarning(TAG11, "listen car status failed! params is null");
            return;
        }
        BaseRequest carStatusRequest = new BaseRequest() {
            @Override
            public Bundle createParams() {
                return new Bundle();
            }
        };
        // ErrorCallback receives the outcome of the subscription request, while the
        // CarEventListener wrapping listener converts each event Bundle with parseCarStatus.
        listen(context, carStatusRequest, new ErrorCallback(callback), new CarEventListener(listener) {
            @Override
            public CarStatus conversionCarEvent(Bundle bundle) {
                return parseCarStatus(bundle);
            }
        }, CapabilityType.CAR_STATUS);
    }

    /**
     * 取消监听车端状态变化
     *
     * @param callback 是否取消监听成功的判断
     */
    public void cancelListenCarStatus(Context context, Callback<Result> callback) {
        if (context == null || callback == null) {
            HiCarLog.logWarning(TAG11, "cancel listen car status failed! params is null");
            return;
        }
        BaseRequest baseRequest = new BaseRequest() {
            @Override
            public Bundle createParams() {
                return new Bundle();
            }
        };
        // Unsubscribes with the same capability type and empty parameters used by listenCarStatus;
        // the outcome goes to callback through ErrorCallback.
        unlisten(context, baseRequest, new ErrorCallback(callback), CapabilityType.CAR_STATUS);
    }
}
