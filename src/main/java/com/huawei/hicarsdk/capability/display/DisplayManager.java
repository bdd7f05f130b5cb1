/*
 * Gives callers access to the car display capability under CapabilityType.CAR_DISPLAY.
 * getDisplayInfo sends an empty query and turns the reply Bundle into a DisplayInfo through
 * parseDisplayInfo. fullScreen, exitFullScreen, startPermissionActivity and startActivityOnCar
 * post a Bundle from buildBundle, whose displayMethod string selects the action and, for the two
 * activity calls, also carries the Intent. Each public call checks its arguments first; if any is
 * null it only logs a warning and returns, and the callback is never invoked.
 */
package com.huawei.hicarsdk.capability.display;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.hicarsdk.capability.CapabilityType;
import com.huawei.hicarsdk.capability.common.Callback;
import com.huawei.hicarsdk.capability.common.Result;
import com.huawei.hicarsdk.capability.request.BaseRequest;
import com.huawei.hicarsdk.ipc.BundleCallback;
import com.huawei.hicarsdk.ipc.CapabilityService;
import com.huawei.hicarsdk.ipc.ErrorCallback;
import com.huawei.hicarsdk.util.BundleUtils;
import com.huawei.hicarsdk.util.HiCarLog;

/**
 * @ClassName DisplayManager
 **/
public class DisplayManager extends CapabilityService {

    /**
     * 日志标示
     */
    public static final String TAG = "CarDisplayMgr ";

    /**
     * 返回结果中的键：屏幕宽度
     */
    public static final String KEY_WIDTH_PIXELS = "widthPixels";

    /**
     * 返回结果中的键：屏幕高度
     */
    public static final String KEY_HEIGHT_PIXELS = "heightPixels";

    /**
     * 返回结果中的键：像素点密度
     */
    public static final String KEY_DPI = "dpi";

    /**
     * 返回结果中的键：dock位置
     */
    public static final String KEY_DOCK_POSITION = "dockPosition";

    public static final String KEY_DOCK_SIZE_PIXELS = "dockSizePixels";

    public static final String KEY_STATUS_BAR_HEIGHT = "statusBarHeightPixelx";

    public static final int INVALID_VALUE = -1;

    /**
     * Dock size used when the reply carries no positive dpi. Otherwise parseDisplayInfo scales it
     * from the DEFAULT_DPI baseline of 160 to the reported density.
     */
    public static final int DEFAULT_DOCK_SIZE_PIXELS = 128;

    public static final float DEFAULT_DPI = 160.0f;

    public static final float ROUNDING_OFFSET = 0.5f;

    /**
     * Request key whose value is one of the METHOD_ strings below; it tells the display capability
     * which action a post asks for.
     */
    public static final String KEY_DISPLAY_METHOD = "displayMethod";

    public static final String METHOD_FULL_SCREEN = "fullScreen";

    public static final String METHOD_EXIT_FULL = "exitFull";

    public static final String METHOD_START_PERMISSION_ACTIVITY = "startPermissionActivity";

    public static final String METHOD_START_ACTIVITY_ON_CAR = "startActivityOnCar";

    public static final String KEY_ACTIVITY_INTENT = "activityIntent";

    /**
     * 屏幕相关信息服务实例
     */
    public static DisplayManager instance = null;

    /**
     * @return DisplayManager
     * @Description : 获取屏幕句柄
     */
    public synchronized static DisplayManager getInstance() {
        // Created lazily on first use; the method is synchronized so that concurrent first calls
        // end up sharing one instance.
        if (instance == null) {
            instance = new DisplayManager();
        }
        return instance;
    }

    /**
     * 获取车机屏幕相关信息
     *
     * @param context  上下文
     * @param callback 回调
     */
    public void getDisplayInfo(Context context, final Callback<DisplayInfo> callback) {
        // A null context or callback ends the call here with only a log warning, so the caller
        // gets no callback at all.
        if (context == null || callback == null) {
            HiCarLog.logWarning(TAG, "query display info failed! params is null");
            return;
        }
        get(context, new BaseRequest() {
            @Override
            public Bundle createParams() {
                // The display query needs no parameters, so an empty Bundle is sent.
                return new Bundle();
            }
        }, new BundleCallback(callback) {
            @Override
            public Object parse(Bundle params) {
                return parseDisplayInfo(params);
            }
        }, CapabilityType.CAR_DISPLAY);
    }

    /**
     * Shared by the four post actions. The method name always goes under KEY_DISPLAY_METHOD, and
     * the Intent is added under KEY_ACTIVITY_INTENT only when it is non-null, so fullScreen and
     * exitFullScreen send the method name alone.
     */
    private Bundle buildBundle(String method, Intent intent) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_DISPLAY_METHOD, method);
        if (intent != null) {
            bundle.putParcelable(KEY_ACTIVITY_INTENT, intent);
        }
        return bundle;
    }

    /**
     * 启动指定的activity，带启动原系统重新授权相关弹框功能
     *
     * @param context  上下文
     * @param callback 回调
     * @param intent 待启动activity的Intent
     */
    public void startPermissionActivity(final Context context, final Callback<Result> callback, final Intent intent) {
        if (context == null || callback == null || intent == null) {
            HiCarLog.logWarning(TAG, "start permission activity failed! params is null");
            return;
        }
        post(context, new BaseRequest() {
            @Override
            public Bundle createParams() {
                // Differs from startActivityOnCar only in the method name sent; the target Intent
                // travels in the same KEY_ACTIVITY_INTENT slot.
                return buildBundle(METHOD_START_PERMISSION_ACTIVITY, intent);
            }
        }, new ErrorCallback(callback), CapabilityType.CAR_DISPLAY);
    }

    /**
     * 投屏模版全屏
     * 
     * @param context 上下文
     * @param callback 回调
     */
    public void fullScreen(Context context, Callback<Result> callback) {
        if (context == null || callback == null) {
            HiCarLog.logWarning(TAG, "full screen failed! params is null");
            return;
        }
        post(context, new BaseRequest() {
            @Override
            public Bundle createParams() {
                return buildBundle(METHOD_FULL_SCREEN, null);
            }
        }, new ErrorCallback(callback), CapabilityType.CAR_DISPLAY);
    }

    /**
     * 启动指定的activity，不带启动原系统重新授权相关弹框功能
     * 
     * @param context 上下文
     * @param callback 回调
     * @param intent 待启动activity的Intent
     */
    public void startActivityOnCar(final Context context, final Callback<Result> callback, final Intent intent) {
        if (context == null || callback == null || intent == null) {
            HiCarLog.logWarning(TAG, "start activity on car failed! params is null");
            return;
        }
        post(context, new BaseRequest() {
            @Override
            public Bundle createParams() {
                return buildBundle(METHOD_START_ACTIVITY_ON_CAR, intent);
            }
        }, new ErrorCallback(callback), CapabilityType.CAR_DISPLAY);
    }

    /**
     * 从全屏返回
     * 
     * @param context 上下文
     * @param callback 回调
     */
    public void exitFullScreen(Context context, Callback<Result> callback) {
        if (context == null || callback == null) {
            HiCarLog.logWarning(TAG, "exit full screen failed! params is null");
            return;
        }
        post(context, new BaseRequest() {
            @Override
            public Bundle createParams() {
                return buildBundle(METHOD_EXIT_FULL, null);
            }
        }, new ErrorCallback(callback), CapabilityType.CAR_DISPLAY);
    }

    private DisplayInfo parseDisplayInfo(Bundle params) {
        // The fallback is -1, so a reply that lacks an errorCode is treated as failed; only an
        // explicit 0 leads on to reading the display fields.
        int errorCode = BundleUtils.getInt(params, "errorCode", INVALID_VALUE);
        if (errorCode != 0) {
            String errorDes = BundleUtils.getString(params, "errorDes", "");
            // An error reply produces a DisplayInfo holding only the error code and description.
            // Width, height, dpi, dockSize and statusBarHeight stay 0, and dockPosition stays
            // LEFT.
            return new DisplayInfo(errorCode, errorDes);
        }

        int widthPixels = BundleUtils.getInt(params, KEY_WIDTH_PIXELS, INVALID_VALUE);
        int heightPixels = BundleUtils.getInt(params, KEY_HEIGHT_PIXELS, INVALID_VALUE);
        int dpi = BundleUtils.getInt(params, KEY_DPI, INVALID_VALUE);
        // A missing or unknown dock value, such as -1, is later mapped to LEFT by
        // DockPosition.fromValue.
        int dockDirection = BundleUtils.getInt(params, KEY_DOCK_POSITION, INVALID_VALUE);
        int dockSizePixels = DEFAULT_DOCK_SIZE_PIXELS;
        if (dpi > 0) {
            // Scales the 128-pixel default to the reported density and rounds to the nearest
            // pixel. For dpi 240: 240*128 = 30720, divided by 160.0 gives 192.0, plus 0.5 gives
            // 192.5, which the cast makes 192. For dpi 213 the quotient is 170.4, which becomes
            // 170. The product is computed as an int before the float division.
            dockSizePixels = (int) (dpi * DEFAULT_DOCK_SIZE_PIXELS / DEFAULT_DPI + ROUNDING_OFFSET);
        }
        // A dockSizePixels value sent by the car takes precedence, and the computed size is only
        // the fallback. With no positive dpi, that fallback stays 128.
        dockSizePixels = BundleUtils.getInt(params, KEY_DOCK_SIZE_PIXELS, dockSizePixels);
        // Unlike the other fields, a missing status bar height becomes 0 rather than -1.
        int statusBarHeightPixels = BundleUtils.getInt(params, KEY_STATUS_BAR_HEIGHT, 0);
        return new DisplayInfo(widthPixels, heightPixels, dpi,
                DisplayInfo.DockPosition.fromValue(dockDirection), dockSizePixels, statusBarHeightPixels);
    }
}
