/*
 * Builds air-conditioning commands and parses air-conditioning state for the CAR_AIR_CONDITIONING
 * capability, handing the work to the post, get, listen and unlisten calls inherited from
 * CapabilityService. The turnOn, turnOff and adjustTemperature calls wrap their arguments in an
 * AirControlRequest, whose createParams flattens them into a Bundle. Queries, listens and
 * unlistens send an empty Bundle. Query replies and listen events both pass through handleResult
 * into parseResult, which builds an AirInfoResult with one AirInfo per nested Bundle. getInstance
 * hands out one shared instance, and each request method logs and returns at once when a required
 * argument is null, without calling the callback.
 */
package com.huawei.hicarsdk.capability.climate;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import hicar.client.remote.event.CarEventListener;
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

import java.util.ArrayList;
import java.util.List;

public class AirConditioningManager extends CapabilityService {
    public static final String LOG_TAG = "AirConditioningMgr ";
    /**
     * Filler for request fields that a command does not use, and the fallback when a reply lacks
     * an int key.
     */
    public static final int DEFAULT_INT = -1;
    public static final float DEFAULT_FLOAT = -1.0f;

    public static final String KEY_AIR_INFO_LIST = "airInfoList";

    public static final String KEY_MAX_TEMPERATURE = "maxTemperature";

    public static final String KEY_MIN_TEMPERATURE = "minTemperature";

    /**
     * Used both ways: it carries the target temperature in adjust requests and the current reading
     * in replies.
     */
    public static final String KEY_CURRENT_TEMPERATURE = "currentTemperature";

    public static final String KEY_IS_WORKING = "isWorking";

    public static final String KEY_SUPPORT_CONTROL = "supportControl";

    public static final String KEY_POSITION = "position";

    public static final String KEY_TEMPERATURE_TYPE = "temperatureType";

    /**
     * Holds one of METHOD_ON, METHOD_OFF or METHOD_ADJUST.
     */
    public static final String KEY_AIR_METHOD = "airMethod";
    public static final String METHOD_ON = "On";
    public static final String METHOD_OFF = "Off";
    public static final String METHOD_ADJUST = "adjust";

    public static AirConditioningManager instance;

    /**
     * Synchronized on the class, so two threads calling this for the first time at once still
     * create only one instance.
     */
    public static synchronized AirConditioningManager getInstance() {
        if (instance == null) {
            instance = new AirConditioningManager();
        }
        return instance;
    }

    /**
     * adjust temperature of aircondition from hicar
     *
     * @param context       the context of caller
     * @param temperature   the temperature need to be set
     * @param position      position of aircondition
     * @param temperatureType the temperature unit
     * @param callback the callback of the aircondition controller
     */
    public void adjustTemperature(Context context, float temperature, AirPosition position,
                                  TemperatureType temperatureType, Callback<Result> callback) {
        // When any argument is null, the caller gets only a log line and no callback.
        if (context == null || callback == null || position == null || temperatureType == null) {
            HiCarLog.logWarning(LOG_TAG, "adjust temperature failed! params is null");
            return;
        }
        // Position and unit go out as their int codes; for example FRONT_AIR becomes 4 and
        // F_THERMOMETER becomes 1.
        AirControlRequest request = new AirControlRequest(METHOD_ADJUST, temperature,
                position.getValue(), temperatureType.getValue());
        post(context, request, new ErrorCallback(callback), CapabilityType.CAR_AIR_CONDITIONING);
    }

    /**
     * turn on air from hicar
     *
     * @param context     the context of caller
     * @param position    position of aircondition
     * @param callback the callback of the aircondition controller
     */
    public void turnOn(Context context, AirPosition position, Callback<Result> callback) {
        if (context == null || position == null || callback == null) {
            HiCarLog.logWarning(LOG_TAG, "turnOn failed! params is null");
            return;
        }
        // On and Off need only the position, so the temperature slot gets -1.0f and the unit slot
        // gets -1.
        AirControlRequest request = new AirControlRequest(METHOD_ON, DEFAULT_FLOAT, position.getValue(), DEFAULT_INT);
        post(context, request, new ErrorCallback(callback), CapabilityType.CAR_AIR_CONDITIONING);
    }

    /**
     * Query the air conditioning status.
     *
     * @param context  the context of caller
     * @param callback The return value callback:
     *                 the parsing result returned by the interface
     */
    public void queryAirConditioning(Context context, Callback<AirInfoResult> callback) {
        if (context == null || callback == null) {
            HiCarLog.logWarning(LOG_TAG, "query air conditioning params is null");
            return;
        }
        // The request body is empty, so only the capability type says what is read.
        BaseRequest baseRequest = new BaseRequest() {
            @Override
            public Bundle createParams() {
                return new Bundle();
            }
        };
        get(context, baseRequest, new BundleCallback<AirInfoResult>(callback) {
            @Override
            public AirInfoResult parse(Bundle params) {
                return parseResult(params);
            }

            public AirInfoResult parseResult(Bundle params) {
                // The outer instance must be named here because this anonymous class declares its
                // own parseResult, which hides the outer private one.
                return handleResult(AirConditioningManager.this, params);
            }
        }, CapabilityType.CAR_AIR_CONDITIONING);
    }

    /**
     * Static bridge that lets the anonymous callbacks reach the private parseResult despite their
     * own method of the same name.
     */
    public static AirInfoResult handleResult(AirConditioningManager airConditioningManager, Bundle params) {
        return airConditioningManager.parseResult(params);
    }

    /**
     * listen air info changed from hicar
     *
     * @param context    the context of caller
     * @param callback            callback
     * @param listener listener of the air info
     */
    public void listenAirInfo(Context context, Callback<Result> callback, Listener<AirInfoResult> listener) {
        if (context == null || callback == null || listener == null) {
            HiCarLog.logWarning(LOG_TAG, "listen air info changed failed! params is null");
            return;
        }
        BaseRequest baseRequest = new BaseRequest() {
            @Override
            public Bundle createParams() {
                return new Bundle();
            }
        };
        // Events are converted exactly like query replies, so the listener gets AirInfoResult
        // objects of the same shape.
        listen(context, baseRequest, new ErrorCallback(callback), new CarEventListener<AirInfoResult>(
                listener) {
            @Override
            public AirInfoResult conversionCarEvent(Bundle params) {
                return parseResult(params);
            }

            public AirInfoResult parseResult(Bundle params) {
                return handleResult(AirConditioningManager.this, params);
            }
        }, CapabilityType.CAR_AIR_CONDITIONING);
    }

    /**
     * A missing errorCode falls back to 501, which is nonzero and yields an error result with
     * errorDes or "" and an empty list. Code 0 with no airInfoList gives a success result whose
     * list is empty, not null.
     */
    private AirInfoResult parseResult(Bundle bundle) {
        int errorCode = BundleUtils.getInt(bundle, "errorCode", 501);
        if (errorCode != 0) {
            return new AirInfoResult(errorCode, BundleUtils.getString(bundle, "errorDes", ""));
        }
        AirInfoResult airInfoResult = new AirInfoResult(0, "");
        Parcelable[] airInfoArray = BundleUtils.getParcelableArray(bundle, KEY_AIR_INFO_LIST);
        if (airInfoArray == null || airInfoArray.length == 0) {
            return airInfoResult;
        }
        // Sized to the array, although skipped entries can leave the list shorter.
        List<AirInfo> airInfos = new ArrayList<>(airInfoArray.length);
        for (Parcelable parcelable : airInfoArray) {
            // Array entries that are not Bundles are dropped silently.
            if (!(parcelable instanceof Bundle)) {
                continue;
            }
            airInfos.add(parseAirInfo((Bundle) parcelable));
        }
        airInfoResult.addAirInfos(airInfos);
        return airInfoResult;
    }

    /**
     * A missing temperature key gives -1 and a missing flag gives false. A missing position of -1
     * maps to UNKNOWN_POSITION_AIR through fromValue, and a missing unit maps to C_THERMOMETER.
     */
    private AirInfo parseAirInfo(Bundle bundle) {
        int maxTemperature = BundleUtils.getInt(bundle, KEY_MAX_TEMPERATURE, DEFAULT_INT);
        int minTemperature = BundleUtils.getInt(bundle, KEY_MIN_TEMPERATURE, DEFAULT_INT);
        int currentTemperature = BundleUtils.getInt(bundle, KEY_CURRENT_TEMPERATURE, DEFAULT_INT);
        boolean supportControl = BundleUtils.getBoolean(bundle, KEY_SUPPORT_CONTROL, false);
        boolean isWorking = BundleUtils.getBoolean(bundle, KEY_IS_WORKING, false);
        AirPosition position = AirPosition.fromValue(BundleUtils.getInt(bundle, KEY_POSITION, DEFAULT_INT));
        TemperatureType temperatureType = TemperatureType.fromValue(BundleUtils.getInt(bundle, KEY_TEMPERATURE_TYPE, DEFAULT_INT));
        AirInfo airInfo = new AirInfo(position, temperatureType, maxTemperature, minTemperature, currentTemperature);
        // These two flags are not constructor parameters, so they are set after construction.
        airInfo.setSupportControl(supportControl);
        airInfo.setWorking(isWorking);
        return airInfo;
    }

    /**
     * turn off air from hicar
     *
     * @param context     the context of caller
     * @param position    position of aircondition
     * @param callback the callback
     */
    public void turnOff(Context context, AirPosition position, Callback<Result> callback) {
        if (context == null || position == null || callback == null) {
            HiCarLog.logWarning(LOG_TAG, "turnOn failed! params is null");
            return;
        }
        AirControlRequest request = new AirControlRequest(METHOD_OFF, DEFAULT_FLOAT, position.getValue(), DEFAULT_INT);
        post(context, request, new ErrorCallback(callback), CapabilityType.CAR_AIR_CONDITIONING);
    }

    /**
     * stop listen air info changed from hicar
     *
     * @param context the context of caller
     * @param callback       the callback
     */
    public void stopAirListening(Context context, Callback<Result> callback) {
        if (context == null || callback == null) {
            HiCarLog.logWarning(LOG_TAG, "cancel listen failed! params is null");
            return;
        }
        BaseRequest baseRequest = new BaseRequest() {
            @Override
            public Bundle createParams() {
                return new Bundle();
            }
        };
        // Sent with the same capability type that listenAirInfo uses.
        unlisten(context, baseRequest, new ErrorCallback(callback), CapabilityType.CAR_AIR_CONDITIONING);
    }

    /**
     * Holds one control command; the manager's constants supply the defaults for fields the
     * command leaves unset.
     */
    private static class AirControlRequest extends BaseRequest {
        public String method;

        public float temperature;

        public int position;

        public int temperatureType;


        public AirControlRequest(String method, float temperature, int position, int temperatureType) {
            this.method = method;
            this.temperature = temperature;
            this.position = position;
            this.temperatureType = temperatureType;
        }

        @Override
        public Bundle createParams() {
            Bundle bundle = new Bundle();
            bundle.putString(KEY_AIR_METHOD, method);
            bundle.putFloat(KEY_CURRENT_TEMPERATURE, temperature);
            bundle.putInt(KEY_POSITION, position);
            bundle.putInt(KEY_TEMPERATURE_TYPE, temperatureType);
            return bundle;
        }
    }
}
