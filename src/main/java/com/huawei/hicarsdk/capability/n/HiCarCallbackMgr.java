/*
 * Connects a plugin to the HiCar background service and registers a handler's callback stub with
 * it. connect checks its arguments and whether screencasting is active, then records the package
 * and action and stores the init callback on the handler. It then uses runWhenConnected, which
 * registers at once or queues the registration until the connector is connected. Failures reach
 * resultCallback as a Bundle with errorCode 500 for bad arguments or 999 when HiCar is not
 * running; the screencasting failure also throws HiCarException.
 */
package com.huawei.hicarsdk.capability.n;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hicarsdk.callback.ConnectionCallback;
import com.huawei.hicarsdk.connector.HiCarConnector;
import com.huawei.hicarsdk.exception.HiCarException;
import com.huawei.hicarsdk.result.ResultCallback;
import com.huawei.hicarsdk.util.CommonUtils;
import com.huawei.hicarsdk.util.HiCarLog;

/**
 * HiCar后台服务连接保持管理
 * <p>
 *
 */
public class HiCarCallbackMgr {
    /**
     * Log info
     */
    public static final String TAG = "HiCarCallbackMgr ";

    public static HiCarCallbackMgr instance;

    public static HiCarConnector connector;

    public String pluginPackage = "";

    public String pluginAction = "";

    /**
     * 获取HiCar后台服务连接保持管理单实例类
     *
     * @return HiCar后台服务连接保持管理单实例类
     */
    public static synchronized HiCarCallbackMgr getInstance() {
        if (instance == null) {
            instance = new HiCarCallbackMgr();
        }
        return instance;
    }

    /**
     * The static connector is created from the first context passed and reused afterwards. When it
     * is not connected the callback is queued with enqueueTask; otherwise execute runs at once on
     * the calling thread.
     */
    public static void runWhenConnected(Context context, final ConnectionCallback callback) {
        if (connector == null) {
            connector = HiCarConnector.getInstance(context);
        }
        if (!connector.isConnected()) {
            connector.enqueueTask(callback);
        } else {
            callback.execute();
        }
    }

    /**
     * 获取与后台服务连接管理类
     *
     * @return 与后台服务连接管理类
     */
    public static HiCarConnector getConnector() {
        // Returns null until runWhenConnected has run at least once.
        return connector;
    }

    /**
     * 与HiCar连接
     *
     * @param context       android上下文
     * @param pluginPackage 包名
     * @param pluginAction  动作名
     * @param handler       回调管理类
     * @param resultCallback 初始化结果回调
     * @throws HiCarException 返回Hicar异常
     */
    public void connect(final Context context, String pluginPackage, String pluginAction,
        final HiCarCallbackHandler handler, final ResultCallback resultCallback) throws HiCarException {
        // With no resultCallback there is no way to report a failure, so the method returns after
        // only a log entry.
        if (resultCallback == null) {
            HiCarLog.logWarning(TAG, "EventCallBack is null!");
            return;
        }
        // The remoteServiceNotRunning path below reuses this same Bundle to report 999.
        final Bundle bundle = new Bundle();
        if (TextUtils.isEmpty(pluginPackage) || TextUtils.isEmpty(pluginAction) || handler == null || context == null) {
            HiCarLog.logWarning(TAG, "init hicar connector failed! params is null");
            bundle.putInt("errorCode", 500);
            resultCallback.onResult(bundle);
            return;
        }
        if (!CommonUtils.isScreencasting(context)) {
            HiCarLog.logWarning(TAG, "hicar not running");
            bundle.putInt("errorCode", 999);
            resultCallback.onResult(bundle);
            // The caller receives errorCode 999 through the callback first, and the exception is
            // then thrown, so it sees this failure both ways.
            throw new HiCarException();
        }
        this.pluginPackage = pluginPackage;
        this.pluginAction = pluginAction;
        // Stored before registration so that the handler can forward PluginInitResult even if it
        // arrives right after registerCallback.
        handler.setInitResultCallback(resultCallback);
        HiCarCallbackMgr.runWhenConnected(context, new ConnectionCallback() {
            @Override
            public void execute() {
                // Uses the static connector, which runWhenConnected has already set by the time
                // this runs.
                connector.registerCallback(pluginPackage, pluginAction, handler.getCallbackAdapter());
            }

            @Override
            public void remoteServiceNotRunning() {
                bundle.putInt("errorCode", 999);
                resultCallback.onResult(bundle);
            }
        });
    }

    /**
     * 取得包名
     *
     * @return 包名
     */
    public String getPluginPackage() {
        return pluginPackage;
    }

    /**
     * 取得动作名
     *
     * @return 动作名
     */
    public String getPluginAction() {
        return pluginAction;
    }
}
