/*
 * Queries and subscribes to the car's media playback state through CapabilityService, always
 * addressing CapabilityType.CAR_MEDIA_SERVICE. Each method first rejects null arguments by logging
 * and returning without invoking any callback. Each then sends a BaseRequest whose createParams
 * returns an empty Bundle, so the request carries only the fields BaseRequest.buildRequest adds.
 * Reply and event bundles are turned into MediaStatus objects: BundleCallback.parse does this for
 * get, and CarEventListener.conversionCarEvent does it for each event after listen.
 * unlistenMediaStatus cancels the subscription with the same empty request.
 */
package com.huawei.hicarsdk.capability.media;

import android.content.Context;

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
 * 媒体服务能力管理类
 *
 */
public class MediaManager extends CapabilityService {
    public static final String TAG = "MediaMgr ";
    /**
     * Created lazily by the synchronized getInstance and shared by every caller.
     */
    public static MediaManager sInstance;

    /**
     * 获取MediaManager实例
     *
     * @return MediaManager实例
     */
    public static synchronized MediaManager getInstance() {
        if (sInstance == null) {
            sInstance = new MediaManager();
        }
        return sInstance;
    }

    /**
     * 查询媒体播放状态。
     *
     * @param context [必传]应用上下文
     * @param callback [必传]回调函数
     */
    public void queryMediaStatus(final Context context, final Callback<MediaStatus> callback) {
        if (context == null || callback == null) {
            HiCarLog.logWarning(TAG, "query media status failed!");
            return;
        }
        HiCarLog.logInfo(TAG, "query media status");
        get(context, new BaseRequest() {
            @Override
            public android.os.Bundle createParams() {
                // Media queries need no parameters, so the parameter bundle is empty.
                return new android.os.Bundle();
            }
        }, new BundleCallback(callback) {
            @Override
            public Object parse(android.os.Bundle bundle) {
                // The reply bundle becomes a MediaStatus, whose error code and status come from
                // the bundle keys, with defaults when a key is missing.
                return toMediaStatus(bundle);
            }

            private MediaStatus toMediaStatus(android.os.Bundle bundle) {
                return new MediaStatus(bundle);
            }
        }, CapabilityType.CAR_MEDIA_SERVICE);
    }

    /**
     * 注册监听车机侧媒体播放状态变化。
     *
     * @param context [必传]应用上下文
     * @param callback [必传]订阅回调函数
     * @param listener [必传]车机媒体播放状态监听函数
     */
    public void listenMediaStatus(final Context context, final Callback<Result> callback,
        final Listener<MediaStatus> listener) {
        if (context == null || callback == null || listener == null) {
            HiCarLog.logWarning(TAG, "listen media status failed!");
            return;
        }
        HiCarLog.logInfo(TAG, "listener media status.");
        // The subscription outcome goes to callback through ErrorCallback, while later media
        // events go to listener through CarEventListener.
        listen(context, new BaseRequest() {
            @Override
            public android.os.Bundle createParams() {
                return new android.os.Bundle();
            }
        }, new ErrorCallback(callback), new CarEventListener(listener) {
            @Override
            public Result conversionCarEvent(android.os.Bundle bundle) {
                // A MediaStatus is returned as a Result, which MediaStatus extends, and the
                // listener receives it as a MediaStatus event.
                return toMediaStatus(bundle);
            }

            private MediaStatus toMediaStatus(android.os.Bundle bundle) {
                return new MediaStatus(bundle);
            }
        }, CapabilityType.CAR_MEDIA_SERVICE);
    }

    /**
     * 取消车机侧媒体播放信息监听。
     *
     * @param context [必传]应用上下文
     * @param callback [必传]取消订阅回调函数
     */
    public void unlistenMediaStatus(Context context, Callback<Result> callback) {
        // With a null argument the subscription is left active and callback is never called.
        if (context == null || callback == null) {
            HiCarLog.logWarning(TAG, "unListen hicar media status failed params is null");
            return;
        }
        HiCarLog.logInfo(TAG, "Listener hicar media status");
        unlisten(context, new BaseRequest() {
            @Override
            public android.os.Bundle createParams() {
                return new android.os.Bundle();
            }
        }, new ErrorCallback(callback), CapabilityType.CAR_MEDIA_SERVICE);
    }
}
