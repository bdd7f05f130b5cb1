/*
 * Controls and reads the car's windows through the inherited CapabilityService calls, each tagged
 * with CapabilityType.CAR_WINDOW. Adjust, open-all and close-all build a WindowRequest bundle
 * holding a method string, a list of position codes and an opening degree, and post it with an
 * ErrorCallback around the caller's listener. Query and listen send an empty bundle, and their
 * replies pass through parseWindowInfoList, which turns an array of per-window bundles into a
 * WindowInfoList via parseWindowInfo. Every public method returns after a log warning, without
 * calling back, when a required argument is null.
 */
package com.huawei.hicarsdk.capability.window;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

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

import java.util.ArrayList;
import java.util.List;

/**
 * 负责车辆车窗的变化动作。
 */
public class WindowManager2 extends CapabilityService {

    public static final String LOG_TAG = "CarWindowMgr ";

    /**
     * Reply key holding a Parcelable array with one Bundle per window.
     */
    public static final String KEY_WINDOW_INFO = "windowInfo";

    public static final String KEY_SUPPORT_CONTROL = "supportControl";

    public static final String KEY_SUPPORT_PERCENTAGE_OPEN = "supportPercentageOpen";

    public static final String KEY_CURRENT_OPENING_DEGREE = "currentOpeningDegree";

    public static final String KEY_WINDOW_POSITION = "windowPosition";

    public static final String KEY_WINDOW_METHOD = "windowMethod";

    public static final String METHOD_OPENING_ALL = "openingAll";

    public static final String METHOD_CLOSE_ALL = "closeALL";

    public static final String METHOD_ADJUST = "adjust";

    /**
     * Request key for the list of WindowPosition codes to act on; open-all and close-all send it
     * empty.
     */
    public static final String KEY_ADJUST_WINDOW_POSITIONS = "adjustWindowPositions";

    /**
     * Fallback for missing integers in replies, and the degree sent by open-all and close-all.
     */
    public static final int NO_VALUE = -1;

    public static WindowManager2 instance;

    /**
     * 获取单例
     *
     * @return 对象
     */
    public static synchronized WindowManager2 getInstance() {
        // Synchronized on the class so that concurrent first calls share a single instance.
        if (instance == null) {
            instance = new WindowManager2();
        }
        return instance;
    }

    /**
     * 调节车窗开合程度
     *
     * @param ctx          上下文对象
     * @param windowPosition 车窗位置，参考{@link WindowPosition#getCode()}
     * @param degree       要调节到的开合程度
     * @param listener     用于监听结果
     */
    public void adjustWindow(Context ctx, WindowPosition windowPosition, int degree, final Callback<Result> listener) {
        // windowPosition is also required, because its code is read just below.
        if (ctx == null || windowPosition == null || listener == null) {
            HiCarLog.logWarning(LOG_TAG, "operate window failed! params is null");
            return;
        }
        // The request takes a list so that one shape can serve single-window and all-window
        // methods. Here it always holds exactly one code, for example [2] for RIGHT_FRONT_WINDOW.
        List<Integer> windowPositions = new ArrayList<>(1);
        windowPositions.add(windowPosition.getCode());
        // degree is sent unchecked, whatever supportPercentageOpen says for that window.
        post(ctx, new WindowRequest(METHOD_ADJUST, windowPositions, degree), new ErrorCallback(listener), CapabilityType.CAR_WINDOW);
    }

    /**
     * 开启车窗透传窗口信息
     *
     * @param ctx      上下文对象
     * @param listener 用于监听请求执行后的执行结果
     * @param callback 用于监听车窗信息的变化
     */
    public void listenWindowInfo(Context ctx, final Callback<Result> listener, final Listener<WindowInfoList> callback) {
        if (ctx == null || listener == null || callback == null) {
            HiCarLog.logWarning(LOG_TAG, "listen window info change failed! params is null");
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
                // Events are decoded like query replies, so a nonzero errorCode yields an error
                // WindowInfoList carrying no entries.
                return parseWindowInfoList(bundle);
            }
        }, CapabilityType.CAR_WINDOW);
    }

    /**
     * 取消监听车窗透传窗口信息
     *
     * @param ctx      上下文对象
     * @param listener 用于监听该操作的结果
     */
    public void cancelListenWindowInfo(Context ctx, final Callback<Result> listener) {
        if (ctx == null || listener == null) {
            HiCarLog.logWarning(LOG_TAG, "cancel listen window info change failed! params is null");
            return;
        }
        // Uses the same capability type as listenWindowInfo, which pairs this cancel with that
        // listen.
        unlisten(ctx, new BaseRequest() {
            @Override
            public Bundle createParams() {
                return new Bundle();
            }
        }, new ErrorCallback(listener), CapabilityType.CAR_WINDOW);
    }

    /**
     * 一键打开所有车窗
     *
     * @param ctx      上下文对象
     * @param listener 监听操作执行结果
     */
    public void openAllWindows(Context ctx, final Callback<Result> listener) {
        if (ctx == null || listener == null) {
            HiCarLog.logWarning(LOG_TAG, "open all window failed! params is null");
            return;
        }
        // Passing null for positions leaves WindowRequest's list empty, so the bundle holds an
        // empty adjustWindowPositions list and -1 for the degree.
        post(ctx, new WindowRequest(METHOD_OPENING_ALL, null, NO_VALUE), new ErrorCallback(listener), CapabilityType.CAR_WINDOW);
    }

    /**
     * 一键关闭所有车窗
     *
     * @param ctx      上下文对象
     * @param listener 监听操作执行结果
     */
    public void closeAllWindows(Context ctx, final Callback<Result> listener) {
        if (ctx == null || listener == null) {
            HiCarLog.logWarning(LOG_TAG, "close all window failed! params is null");
            return;
        }
        // Same request shape as openAllWindows, differing only in the method string.
        post(ctx, new WindowRequest(METHOD_CLOSE_ALL, null, NO_VALUE), new ErrorCallback(listener), CapabilityType.CAR_WINDOW);
    }

    /**
     * 查询目前最新的车窗信息
     *
     * @param ctx      上下文对象
     * @param listener 监听操作执行结果
     */
    public void queryWindowInfo(Context ctx, final Callback<WindowInfoList> listener) {
        if (ctx == null || listener == null) {
            HiCarLog.logWarning(LOG_TAG, "query window info failed! params is null");
            return;
        }
        get(ctx, new BaseRequest() {
            @Override
            public Bundle createParams() {
                return new Bundle();
            }
        }, new BundleCallback(listener) {
            @Override
            public Object parse(Bundle bundle) {
                // The decoded WindowInfoList is the value the caller's listener is built to
                // receive.
                return parseWindowInfoList(bundle);
            }
        }, CapabilityType.CAR_WINDOW);
    }

    private WindowInfo parseWindowInfo(Bundle bundle) {
        final boolean supportControl = BundleUtils.getBoolean(bundle, KEY_SUPPORT_CONTROL, false);
        final boolean supportPercentageOpen = BundleUtils.getBoolean(bundle, KEY_SUPPORT_PERCENTAGE_OPEN, false);
        // Missing fields fall back to false for both flags and to -1 for the degree.
        final int currentOpeningDegree = BundleUtils.getInt(bundle, KEY_CURRENT_OPENING_DEGREE, NO_VALUE);
        // A missing or unrecognized position code becomes NOT_KNOW_WINDOW through fromCode, so the
        // position is never null.
        final WindowPosition windowPosition = WindowPosition.fromCode(BundleUtils.getInt(bundle, KEY_WINDOW_POSITION, NO_VALUE));
        return new WindowInfo(windowPosition, supportControl, supportPercentageOpen, currentOpeningDegree);
    }

    private WindowInfoList parseWindowInfoList(Bundle bundle) {
        WindowInfoList windowInfoList;
        List<WindowInfo> windowInfos;
        // 501 is the fallback handed to BundleUtils. Being nonzero, it sends such a reply down the
        // error path with its errorDes text.
        final int errCode = BundleUtils.getInt(bundle, "errorCode", 501);
        if (errCode != 0) {
            return new WindowInfoList(errCode, BundleUtils.getString(bundle, "errorDes", ""));
        }
        final Parcelable[] parcelables = BundleUtils.getParcelableArray(bundle, KEY_WINDOW_INFO);
        // A successful reply with no window array is still a success, giving code 0 and an empty
        // list.
        if (parcelables == null || parcelables.length == 0) {
            return new WindowInfoList(0, "");
        }
        windowInfos = new ArrayList<>(parcelables.length);
        for (Parcelable parcelable : parcelables) {
            // Elements that are not Bundles are skipped, so the result can hold fewer entries than
            // the array. For example, 3 elements with one non-Bundle give 2 WindowInfo entries.
            if (parcelable instanceof Bundle) {
                windowInfos.add(parseWindowInfo((Bundle) parcelable));
            }
        }
        windowInfoList = new WindowInfoList(0, "");
        windowInfoList.addWindowInfos(windowInfos);
        return windowInfoList;
    }

    /**
     * Request used by adjust, open-all and close-all; createParams turns the stored method,
     * positions and degree into the outgoing bundle.
     */
    private class WindowRequest extends BaseRequest {
        public static final int INITIAL_CAPACITY = 4;

        public String method;

        /**
         * An ArrayList is required because Bundle.putIntegerArrayList accepts only that type, and
         * it starts empty so the key is always present.
         */
        public ArrayList<Integer> windowPositions = new ArrayList<>(INITIAL_CAPACITY);

        public int openingDegree;

        public WindowRequest(String method, List<Integer> windowPositions, int openingDegree) {
            this.method = method;
            // The caller's list is copied rather than kept, so a null or empty argument simply
            // leaves this list empty.
            if (windowPositions != null && windowPositions.size() != 0) {
                this.windowPositions.addAll(windowPositions);
            }
            this.openingDegree = openingDegree;
        }

        @Override
        public Bundle createParams() {
            Bundle bundle = new Bundle();
            bundle.putString(KEY_WINDOW_METHOD, method);
            // For example, adjusting the left front window to 50 sends windowMethod=adjust,
            // adjustWindowPositions=[1] and currentOpeningDegree=50.
            bundle.putIntegerArrayList(KEY_ADJUST_WINDOW_POSITIONS, windowPositions);
            bundle.putInt(KEY_CURRENT_OPENING_DEGREE, openingDegree);
            return bundle;
        }
    }
}
