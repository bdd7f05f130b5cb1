package com.huawei.hicarsdk.capability.voice;

import android.content.Context;
import android.os.Bundle;

import hicar.client.remote.event.CarEventListener;
import com.huawei.hicarsdk.capability.CapabilityType;
import com.huawei.hicarsdk.capability.common.Callback;
import com.huawei.hicarsdk.capability.common.Listener;
import com.huawei.hicarsdk.capability.common.Result;
import com.huawei.hicarsdk.capability.request.BaseRequest;
import com.huawei.hicarsdk.ipc.BundleCallback;
import com.huawei.hicarsdk.ipc.CapabilityService;
import com.huawei.hicarsdk.ipc.ErrorCallback;
import com.huawei.hicarsdk.util.HiCarLog;

/**
 * Singleton entry point for the car voice capability; every call goes to
 * CapabilityType.CAR_VOICE_SERVICE through the CapabilityService methods post, get, listen and
 * unlisten.
 */
public class CarVoiceManager extends CapabilityService {
    public static final String LOG_TAG = "CarVoiceMgr ";

    public static CarVoiceManager instance;

    /**
     * Lazily creates the shared instance; synchronized so concurrent first calls cannot create two
     * instances.
     */
    public static synchronized CarVoiceManager getInstance() {
        if (instance == null) {
            instance = new CarVoiceManager();
        }
        return instance;
    }

    /**
     * send car voice task to hicar
     *
     * @param context            the context where the interface is invoked
     * @param carVoiceRequest the car voice request
     * @param callback           the callback
     */
    public void sendVoiceTask(final Context context, final CarVoiceRequest carVoiceRequest, final Callback<Result> callback) {
        // A null argument ends the call after a warning log, and the callback is never invoked, so
        // the caller gets no result at all.
        if (context == null || carVoiceRequest == null || callback == null) {
            HiCarLog.logWarning(LOG_TAG, "send voice task failed params is null");
            return;
        }
        HiCarLog.logInfo(LOG_TAG, "send voice task to hicar");
        post(context, carVoiceRequest, new ErrorCallback(callback), CapabilityType.CAR_VOICE_SERVICE);
    }


    /**
     * stop listen car voice status
     *
     * @param context the context where the interface is invoked
     * @param callback       the callback
     */
    public void stopListening(final Context context, final Callback<Result> callback) {
        if (context == null || callback == null) {
            HiCarLog.logWarning(LOG_TAG, "cancel listen car voice status failed! params is null");
            return;
        }
        HiCarLog.logInfo(LOG_TAG, "unListen car voice status");
        // Unlisten still needs a request object, but it carries no parameters, so an empty Bundle
        // is sent.
        unlisten(context, new BaseRequest() {
            @Override
            public Bundle createParams() {
                return new Bundle();
            }
        }, new ErrorCallback(callback), CapabilityType.CAR_VOICE_SERVICE);
    }

    /**
     * start listen car voice status from hicar
     *
     * @param context    the context where the interface is invoked
     * @param callback            listen error callback
     * @param carVoiceListener the listener
     */
    public void startListening(final Context context, final Callback<Result> callback, final Listener<CarVoiceStatus> carVoiceListener) {
        if (context == null || callback == null || carVoiceListener == null) {
            HiCarLog.logWarning(LOG_TAG, "listen car voice status failed! params is null");
            return;
        }
        HiCarLog.logInfo(LOG_TAG, "listen car voice status to hicar");

        BaseRequest baseRequest = new BaseRequest() {
            @Override
            public Bundle createParams() {
                return new Bundle();
            }
        };
        // Each event Bundle is turned into a CarVoiceStatus before it reaches the listener;
        // failures of the listen call itself go to callback, not to the listener.
        listen(context, baseRequest, new ErrorCallback(callback), new CarEventListener<CarVoiceStatus>(carVoiceListener) {
            @Override
            public CarVoiceStatus conversionCarEvent(Bundle params) {
                return parseStatus(params);
            }
            public CarVoiceStatus parseStatus(Bundle bundle) {
                return new CarVoiceStatus(bundle);
            }
        }, CapabilityType.CAR_VOICE_SERVICE);
    }

    /**
     * query car voice status from hicar
     *
     * @param context  the context where the interface is invoked
     * @param callback the callback
     */
    public void queryStatus(final Context context, final Callback<CarVoiceStatus> callback) {
        if (context == null || callback == null) {
            HiCarLog.logWarning(LOG_TAG, "cancel listen car voice status failed! params is null");
            return;
        }
        HiCarLog.logInfo(LOG_TAG, "query car voice status");
        BaseRequest baseRequest = new BaseRequest() {
            @Override
            public Bundle createParams() {
                return new Bundle();
            }
        };
        get(context, baseRequest, new BundleCallback<CarVoiceStatus>(callback) {
            @Override
            public CarVoiceStatus parse(Bundle params) {
                // The reply Bundle becomes a CarVoiceStatus, which carries the error code and
                // description as well as state and result.
                return parseStatus(params);
            }
            public CarVoiceStatus parseStatus(Bundle bundle) {
                return new CarVoiceStatus(bundle);
            }
        }, CapabilityType.CAR_VOICE_SERVICE);
    }
}
