/*
 * Static gateway for sending events to the HiCar app and reading event values. Both entry points
 * refuse to proceed when HiCar is not screencasting. They hand their work to runWhenReady, which
 * runs it at once on a connected HiCarConnector or queues it until the connection is up. sendEvent
 * also registers a result callback in ResultStore under a fresh id, which
 * AbstractCarOperationService later uses to route the reply.
 */
package com.huawei.hicarsdk.ipc;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hicarsdk.callback.ConnectionCallback;
import com.huawei.hicarsdk.capability.n.HiCarCallbackMgr;
import com.huawei.hicarsdk.connector.HiCarConnector;
import com.huawei.hicarsdk.exception.HiCarException;
import com.huawei.hicarsdk.result.ResultCallback;
import com.huawei.hicarsdk.result.ResultStore;
import com.huawei.hicarsdk.util.CommonUtils;
import com.huawei.hicarsdk.util.HiCarLog;

import java.util.UUID;

/**
 * Description: [Description] 事件管理类，负责向hicar发送事件及获取事件值
 */
public class EventMgr {
    /**
     * 类名常量，用于打印日志
     */
    public static final String TAG = "EventMgr ";

    /**
     * hicar连接对象
     */
    public static HiCarConnector eventHandler;

    public static HiCarConnector getEventHandler() {
        return eventHandler;
    }

    /**
     * Description: [Description] 设置事件值
     * @param context  的上下文对象
     * @param event    事件
     * @param params   参数
     * @param callback 回调函数
     * @throws HiCarException 异常信息
     */
    public static void sendEvent(Context context, final int event, final Bundle params,
                                 ResultCallback callback) throws HiCarException {
        // A null context returns silently: there is no exception, and the callback is never
        // called.
        if (context == null) {
            return;
        }
        // This throw comes before params are checked, so a null params still throws when HiCar is
        // not screencasting.
        if (!CommonUtils.isScreencasting(context)) {
            HiCarLog.logWarning(TAG, "hicar not running");
            throw new HiCarException();
        }
        if (params == null) {
            HiCarLog.logWarning(TAG, "params is null");
            return;
        }
        HiCarLog.logInfo(TAG, "send event to hicar,event: " + event);

        // The id is registered with ResultStore before the event is sent or queued, so the
        // callback is already stored when the send happens.
        if (callback != null) {
            String resultId = UUID.randomUUID().toString();
            params.putString("serializedId", resultId);
            String action = HiCarCallbackMgr.getInstance().getPluginAction();
            // pkgName is the plugin action when HiCarCallbackMgr has one, otherwise this app's
            // package name.
            params.putString("pkgName", TextUtils.isEmpty(action) ? context.getPackageName() : action);
            params.putString("tag", HiCarCallbackMgr.getInstance().getPluginPackage());

            ResultStore.getInstance().registerCallback(resultId, callback);
        }

        runWhenReady(context, new ConnectionCallback() {
            @Override
            public void execute() {
                eventHandler.sendEvent(event, params);
            }

            @Override
            public void remoteServiceNotRunning() {}
        });
    }

    /**
     * Description: [Description] 获取事件值
     * @param context  的上下文对象
     * @param event    int
     * @param callback ResultCallback
     * @throws HiCarException 异常信息
     */
    public static void getEventValue(Context context, final int event, final ResultCallback callback)
            throws HiCarException {
        if (context == null || callback == null) {
            HiCarLog.logWarning(TAG, "get event value params is empty!");
            return;
        }
        if (!CommonUtils.isScreencasting(context)) {
            HiCarLog.logWarning(TAG, "hicar not running");
            throw new HiCarException();
        }

        runWhenReady(context, new ConnectionCallback() {
            @Override
            public void execute() {
                // The value is read synchronously inside the task and passed to the callback as it
                // is.
                final Bundle value = eventHandler.getEvent(event);
                callback.onResult(value);
            }

            @Override
            public void remoteServiceNotRunning() {}
        });
    }

    /**
     * Description: [Description]创建一个HiCarConnector对象，已连接时直接执行回调，否则加入等待队列
     * @param context  的上下文对象
     * @param callback 回调函数
     */
    public static void runWhenReady(Context context, ConnectionCallback callback) {
        // The connector is created once from the first context seen and reused afterwards,
        // whatever context later callers pass.
        if (eventHandler == null) {
            eventHandler = HiCarConnector.getInstance(context);
        }
        if (!eventHandler.isConnected()) {
            eventHandler.enqueueTask(callback);
        } else {
            callback.execute();
        }
    }
}
