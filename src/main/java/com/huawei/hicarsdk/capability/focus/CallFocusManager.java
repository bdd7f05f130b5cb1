/*
 * Lets a calling app read and follow the car's call focus under CapabilityType.CAR_FOCUS.
 * getCallFocus sends an empty query. listenCallFocus and unlistenCallFocus each send a
 * CallFocusRequest carrying focus type 1 and the idle status. Replies and change events are both
 * turned into CallFocusStatus by parseCallFocus. Only focus type 1 is decoded; other types produce
 * a success result with no call state. A null argument ends each call after a logged warning.
 */
package com.huawei.hicarsdk.capability.focus;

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
 * @ClassName CallFocusManager
 **/
public class CallFocusManager extends CapabilityService {
    /**
     * 日志标示
     */
    public static final String TAG = "CarFocusMgr ";

    /**
     * 返回结果中的键：焦点类型
     */
    public static final String KEY_FOCUS_TYPE = "focusType";

    /**
     * 返回结果中的键：电话状态
     */
    public static final String KEY_FOCUS_STATUS = "focusStatus";

    /**
     * The only focus type this manager sends or decodes; replies of any other type are not read
     * further.
     */
    public static final int FOCUS_TYPE_CALL = 1;

    public static final int INVALID_VALUE = -1;

    /**
     * 通话焦点服务实例
     */
    public static CallFocusManager instance = null;

    /**
     * @return 返回通话服务实例对象
     * @Description: 获取通话焦点服务实例对象
     */
    public synchronized static CallFocusManager getInstance() {
        // Created lazily, once, under the class lock.
        if (instance == null) {
            instance = new CallFocusManager();
        }
        return instance;
    }

    /**
     * @param context 上下文
     * @param callback 回调
     * @return void
     * @Description: 通过该接口， 通话APP可获取当前车机通话状态
     */
    public void getCallFocus(Context context, final Callback<CallFocusStatus> callback) {
        if (context == null || callback == null) {
            HiCarLog.logWarning(TAG, "get call focus failed!");
            return;
        }
        get(context, new BaseRequest() {
            @Override
            public Bundle createParams() {
                return new Bundle();
            }
        }, new BundleCallback(callback) {
            @Override
            public Object parse(Bundle params) {
                return parseCallFocus(params);
            }
        }, CapabilityType.CAR_FOCUS);
    }

    /**
     * @param context 上下文
     * @param callback 回调
     * @param listener 监听接口
     * @return void
     * @Description : 通过该接口， 通话APP可监听当前车机的通话状态变化
     */
    public void listenCallFocus(Context context, final Callback<Result> callback,
                                final Listener<CallFocusStatus> listener) {
        if (context == null || callback == null || listener == null) {
            HiCarLog.logWarning(TAG, "listen call focus failed!");
            return;
        }
        // A new request is built for each call; it sends focusType 1 with focusStatus 0
        // (CALL_STATE_IDLE).
        listen(context, new CallFocusRequest(FOCUS_TYPE_CALL, CallState.CALL_STATE_IDLE),
                new ErrorCallback(callback), new CarEventListener(listener) {
                    @Override
                    public Result conversionCarEvent(Bundle params) {
                        return parseCallFocus(params);
                    }
                }, CapabilityType.CAR_FOCUS);
    }

    /**
     * @param context 上下文
     * @param callback 回调
     * @return void
     * @Description: 通过该接口， 通话APP可取消监听当前车机的通话状态变化
     */
    public void unlistenCallFocus(Context context, final Callback<Result> callback) {
        if (context == null || callback == null) {
            HiCarLog.logWarning(TAG, "cancel listen call focus failed!");
            return;
        }
        // Builds a request with the same focusType 1 and focusStatus 0 that listenCallFocus sends.
        unlisten(context, new CallFocusRequest(FOCUS_TYPE_CALL, CallState.CALL_STATE_IDLE),
                new ErrorCallback(callback), CapabilityType.CAR_FOCUS);
    }

    private CallFocusStatus parseCallFocus(Bundle params) {
        // The fallback is 501 rather than -1. A bundle without an errorCode becomes a failed
        // CallFocusStatus with code 501, and with an empty description unless errorDes is present.
        int ret = BundleUtils.getInt(params, "errorCode", 501);
        if (ret != 0) {
            String errorDes = BundleUtils.getString(params, "errorDes", "");
            return new CallFocusStatus(ret, errorDes);
        }

        CallFocusStatus result = new CallFocusStatus(0, "");
        int focusType = BundleUtils.getInt(params, KEY_FOCUS_TYPE, INVALID_VALUE);
        // Any type but 1, including a missing type read as -1, returns success with callState left
        // null. So callState can be null even when the error code is 0.
        if (focusType != FOCUS_TYPE_CALL) {
            return result;
        }

        // A missing or unknown focusStatus, such as -1, becomes CALL_STATE_IDLE through
        // CallState.fromValue, so it cannot be told apart from a real idle report.
        result.setCallState(CallState.fromValue(BundleUtils.getInt(params, KEY_FOCUS_STATUS, INVALID_VALUE)));
        return result;
    }

    /**
     * Request used for listen and unlisten. It stores the CallState as its int value, so
     * createParams can write both fields as ints under the same keys that parseCallFocus reads.
     */
    private class CallFocusRequest extends BaseRequest {

        public int focusType;

        public int focusStatus;

        public CallFocusRequest(int focusType, CallState state) {
            this.focusType = focusType;
            this.focusStatus = state.getValue();
        }

        @Override
        public Bundle createParams() {
            Bundle bundle = new Bundle();
            bundle.putInt(KEY_FOCUS_TYPE, focusType);
            bundle.putInt(KEY_FOCUS_STATUS, focusStatus);
            return bundle;
        }

    }
}
