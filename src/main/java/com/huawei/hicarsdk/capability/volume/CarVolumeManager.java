/*
 * Sends volume commands and queries for the car through the inherited CapabilityService calls,
 * each tagged with CapabilityType.CAR_VOLUME. Mute, unmute and adjust build a VolumeRequest whose
 * bundle carries a method string and a volume, and pass it to post with an ErrorCallback wrapping
 * the caller's listener. Query, listen and cancel-listen send an empty bundle instead. Query
 * replies and change events from listen both go through parseVolumeInfo, so the two paths share
 * one decoding rule. Callers get the shared object from getInstance, and every public method
 * checks its arguments first, returning after only a log warning if any is null.
 */
package com.huawei.hicarsdk.capability.volume;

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
 * 负责车辆静音,调音,或者监听车辆声音的变化
 */
public class CarVolumeManager extends CapabilityService {

    public static final String LOG_TAG = "CarVolumeMgr ";

    /**
     * Shared object handed out by getInstance; it stays null until the first call creates it.
     */
    public static CarVolumeManager instance;

    /**
     * Key used in both directions: requests put the target volume under it and replies report the
     * current volume under it.
     */
    public static final String KEY_CURRENT_VOLUME = "currentVolume";

    public static final String KEY_SILENT_STATE = "silentState";

    public static final String KEY_SUPPORT_ADJUST = "supportAdjust";

    public static final String KEY_MAX_VOLUME = "maxVolume";

    public static final String KEY_MIN_VOLUME = "minVolume";

    /**
     * Fallback for integer fields missing from a reply, and the volume sent by mute and unmute,
     * which carry no level.
     */
    public static final int NO_VALUE = -1;

    public static final String KEY_VOLUME_METHOD = "volumeMethod";

    public static final String METHOD_MUTE = "mute";

    public static final String METHOD_UNMUTE = "unmute";

    public static final String METHOD_ADJUST = "adjust";

    /**
     * 获取单例
     *
     * @return 对象
     */
    public static synchronized CarVolumeManager getInstance() {
        // The method is synchronized on the class, so two threads making the first call cannot
        // each create their own instance.
        if (instance == null) {
            instance = new CarVolumeManager();
        }
        return instance;
    }

    /**
     * 调整车辆音量
     *
     * @param ctx      上下文对象
     * @param volume   要修改成的音量数值
     * @param listener 用于监听结果
     */
    public void adjustVolume(Context ctx, int volume, final Callback<Result> listener) {
        // A null argument ends the call after a warning, and the listener is never invoked, so the
        // caller gets no error result in this case.
        if (ctx == null || listener == null) {
            HiCarLog.logWarning(LOG_TAG, "set volume failed! params is null");
            return;
        }
        // The volume is sent as given, with no check against the minVolume and maxVolume the car
        // reports.
        post(ctx, new VolumeRequest(METHOD_ADJUST, volume), new ErrorCallback(listener), CapabilityType.CAR_VOLUME);
    }

    /**
     * 查询车辆当前的音量
     *
     * @param ctx      上下文对象
     * @param listener 用于监听结果
     */
    public void queryVolume(Context ctx, final Callback<VolumeInfo> listener) {
        if (ctx == null || listener == null) {
            HiCarLog.logWarning(LOG_TAG, "query volume failed! params is null");
            return;
        }
        get(ctx, new BaseRequest() {
            @Override
            public Bundle createParams() {
                // The query needs no parameters, so an empty bundle is sent.
                return new Bundle();
            }
        }, new BundleCallback(listener) {
            @Override
            public Object parse(Bundle bundle) {
                // The reply bundle is decoded here, and the resulting VolumeInfo is the value the
                // caller's listener is built to receive.
                return parseVolumeInfo(bundle);
            }
        }, CapabilityType.CAR_VOLUME);
    }

    /**
     * 开启车辆音量变化监听
     *
     * @param ctx      上下文对象
     * @param listener 用于监听结果
     * @param callback 用于返回具体的音量变化数据
     */
    public void listenVolume(Context ctx, final Callback<Result> listener, final Listener<VolumeInfo> callback) {
        // All three arguments are required, because listener gets the outcome of the request and
        // callback gets the later change data.
        if (ctx == null || listener == null || callback == null) {
            HiCarLog.logWarning(LOG_TAG, "listen car volume failed! params is null");
            return;
        }
        listen(ctx, new BaseRequest() {
            @Override
            public Bundle createParams() {
                return new Bundle();
            }
        }, new ErrorCallback(listener), new CarEventListener(callback) {
            @Override
            public Result conversionCarEvent(Bundle bundle) {
                // Change events are decoded the same way as query replies, so an event with a
                // nonzero errorCode becomes an error VolumeInfo rather than a volume reading.
                return parseVolumeInfo(bundle);
            }
        }, CapabilityType.CAR_VOLUME);

    }

    /**
     * 执行车辆静音
     *
     * @param ctx      上下文对象
     * @param listener 用于监听结果
     */
    public void mute(Context ctx, final Callback<Result> listener) {
        if (ctx == null || listener == null) {
            HiCarLog.logWarning(LOG_TAG, "mute failed! params is null");
            return;
        }
        // Mute carries no level, so NO_VALUE (-1) fills the volume field of the request bundle.
        post(ctx, new VolumeRequest(METHOD_MUTE, NO_VALUE), new ErrorCallback(listener), CapabilityType.CAR_VOLUME);
    }

    /**
     * 取消车辆静音
     *
     * @param ctx      上下文对象
     * @param listener 用于监听结果
     */
    public void unmute(Context ctx, final Callback<Result> listener) {
        if (ctx == null || listener == null) {
            HiCarLog.logWarning(LOG_TAG, "cancel mute failed! params is null");
            return;
        }
        post(ctx, new VolumeRequest(METHOD_UNMUTE, NO_VALUE), new ErrorCallback(listener), CapabilityType.CAR_VOLUME);
    }

    /**
     * 取消车辆音量变化监听
     *
     * @param ctx      上下文对象
     * @param listener 用于监听取消结果
     */
    public void cancelListenVolume(Context ctx, final Callback<Result> listener) {
        if (ctx == null || listener == null) {
            HiCarLog.logWarning(LOG_TAG, "cancel listen failed! params is null");
            return;
        }
        // Uses the same capability type as listenVolume and also sends an empty bundle, which is
        // what ties this cancel to that listen.
        unlisten(ctx, new BaseRequest() {
            @Override
            public Bundle createParams() {
                return new Bundle();
            }
        }, new ErrorCallback(listener), CapabilityType.CAR_VOLUME);
    }

    private VolumeInfo parseVolumeInfo(Bundle bundle) {
        // 501 is the fallback given to BundleUtils, and since it is nonzero, a reply whose
        // errorCode reads as that fallback takes the error path together with its errorDes text.
        final int errCode = BundleUtils.getInt(bundle, "errorCode", 501);
        if (errCode != 0) {
            return new VolumeInfo(errCode, BundleUtils.getString(bundle, "errorDes", ""));
        }
        // On success, each missing field falls back to -1 for the three numbers and to false for
        // the two flags. For example, a reply holding only currentVolume=8 gives volume 8, min and
        // max -1, not silent and not adjustable.
        final int currentVolume = BundleUtils.getInt(bundle, KEY_CURRENT_VOLUME, NO_VALUE);
        final boolean silentState = BundleUtils.getBoolean(bundle, KEY_SILENT_STATE, false);
        final boolean supportAdjust = BundleUtils.getBoolean(bundle, KEY_SUPPORT_ADJUST, false);
        final int maxVolume = BundleUtils.getInt(bundle, KEY_MAX_VOLUME, NO_VALUE);
        final int minVolume = BundleUtils.getInt(bundle, KEY_MIN_VOLUME, NO_VALUE);
        return new VolumeInfo(currentVolume, silentState, supportAdjust, maxVolume, minVolume);
    }

    /**
     * Request used by adjust, mute and unmute; it stores the method and volume so that
     * createParams can turn them into the outgoing bundle.
     */
    private class VolumeRequest extends BaseRequest {
        public String method;

        public int volume;

        public VolumeRequest(String method, int volume) {
            this.method = method;
            this.volume = volume;
        }

        @Override
        public Bundle createParams() {
            Bundle bundle = new Bundle();
            // For example, adjustVolume(ctx, 12, l) sends currentVolume=12 and
            // volumeMethod=adjust, while mute sends currentVolume=-1 and volumeMethod=mute.
            bundle.putInt(KEY_CURRENT_VOLUME, volume);
            bundle.putString(KEY_VOLUME_METHOD, method);
            return bundle;
        }
    }
}
