/*
 * Base for the app's bound service, through which the HiCar app calls back into this process.
 * onBind hands out one CarOperateMgrStub whose callBack first admits the caller by uid. It then
 * routes each action string either to the subclass's handler methods or to ResultStore and
 * CarEventMgr. A caller is admitted only if its uid maps to the HiCar package and, the first time
 * that uid is seen, a digest check passes; admitted uids are kept in a static set shared by all
 * instances. Media events are answered by sending a reply event back through EventMgr.
 */
package com.huawei.hicarsdk.controller;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.huawei.hicarsdk.state.ServiceState;
import com.huawei.hicarsdk.ipc.EventMgr;
import com.huawei.hicarsdk.exception.HiCarException;
import com.huawei.hicarsdk.result.BundleHandler;
import com.huawei.hicarsdk.result.ResultStore;
import com.huawei.hicarsdk.screencast.listener.ScreencastListener;
import com.huawei.hicarsdk.screencast.observer.ScreencastObserver;
import com.huawei.hicarsdk.util.BundleUtils;
import com.huawei.hicarsdk.util.HiCarLog;

import app.callback.CarOperateMgr;
import hicar.client.remote.event.CarEventMgr;
import hicar.client.remote.security.HiCarAvailability;

import java.util.HashSet;
import java.util.Set;

/**
 * Description: [Description] 用于实现车机返回数据
 */
public abstract class AbstractCarOperationService extends Service implements BundleHandler, ScreencastListener, ScreencastObserver {
    /**
     * 类名常量，用于打印日志
     */
    public static final String TAG = "AbstractCarOperationService ";
    /**
     * hicar应用包名
     */
    public static final String HICAR_PACKAGE = "com.huawei.hicar";

    /**
     * 已校验通过的调用方uid集合
     */
    public static final Set<Integer> allowedUids = new HashSet<>(1);

    /**
     * 创建一个CarOperateMgrStub实例
     */
    public CarOperateMgr.CarOperateMgrStub serviceBinder
            = new CarOperateMgr.CarOperateMgrStub() {
        @Override
        public void callBack(String action, Bundle result) {
            // Read before anything else so the uid is that of the process making this binder call.
            int callingUid = Binder.getCallingUid();
            if (TextUtils.isEmpty(action)) {
                HiCarLog.logWarning(TAG, "action is empty!");
                return;
            }
            if (!isCallerAllowed(callingUid)) {
                return;
            }
            // Recording the uid lets later calls skip the digest check in isCallerAllowed.
            if (!allowedUids.contains(callingUid)) {
                allowedUids.add(callingUid);
            }
            HiCarLog.logInfo(TAG, "callback action: " + action);
            switch (action) {
                // The subclass sees the stop first; ServiceState and CarEventMgr are reset only
                // afterwards.
                case "HiCarStopped":
                    onStopped(result);
                    ServiceState.reset();
                    CarEventMgr.getInstance().clear();
                    break;
                case "HiCarStarted":
                    onStarted(result);
                    break;
                case "HiCarRemoveCard":
                    // A null bundle is ignored, and a bundle without cardId reports -1.
                    if (result != null) {
                        int cardId = result.getInt("cardId", -1);
                        onStateChanged(cardId);
                    }
                    break;
                case "HiCarCallBack":
                    onMessage(result);
                    break;
                // Replies to requests sent with a callback through EventMgr.sendEvent, matched by
                // the serializedId that method attached.
                case "HiCarEventResult":
                    dispatchSerializedResult(result);
                    break;
                // Passed to CarEventMgr, where CapabilityService.listen registers its listeners.
                case "HiCarEventChange":
                    handleEventChange(result);
                    break;
                case "HiCarMediaEvent":
                    // Without a bundle there is no requestId to echo, so no reply is sent.
                    if (result != null) {
                        Bundle bundle = handleMediaEvent(result);
                        sendMediaResult(result, bundle);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public boolean keepConnect() {
            int callingUid = Binder.getCallingUid();
            // Uses the same admission and uid caching as callBack; rejected callers get false
            // instead of the subclass's isConnected().
            if (!isCallerAllowed(callingUid)) {
                return false;
            }
            if (!allowedUids.contains(callingUid)) {
                allowedUids.add(callingUid);
            }
            return isConnected();
        }
    };

    /**
     * Description: [Description] 将媒体事件处理结果发送给车机
     *
     * @param result 车机返回数据
     * @param data   数据包对象
     */
    private void sendMediaResult(Bundle result, Bundle data) {
        // Echoes the request's requestId into the reply, or an empty string if it is absent. The
        // null callback means EventMgr registers no result entry and adds no serializedId.
        data.putString("requestId", BundleUtils.getString(result, "requestId", ""));
        try {
            EventMgr.sendEvent(getApplicationContext(), 300000, data, null);
        } catch (HiCarException ignored) {
            // If HiCar is not screencasting, the reply is dropped and only logged.
            HiCarLog.logWarning(TAG, "onMediaResult, remoteServicNotRunning!");
        }
    }

    /**
     * Description: [Description] 处理媒体数据请求逻辑
     *
     * @param result 数据包对象
     * @return data
     */
    private Bundle handleMediaEvent(Bundle result) {
        // A missing or unknown MediaAction yields an empty Bundle, which is still sent back
        // carrying only the requestId.
        String method = BundleUtils.getString(result, "MediaAction", "");
        Bundle data;
        switch (method) {
            case "CallMediaStart":
                data = prepare(result);
                break;
            case "CallMediaRestart":
                data = finish(result);
                break;
            case "CallMediaDestroy":
                data = convert(result);
                break;
            default:
                data = new Bundle();
                break;
        }
        return data;
    }

    /**
     * Description: [Description] 传递回调结果至结果存储类
     *
     * @param result 结果包对象
     */
    private void dispatchSerializedResult(Bundle result) {
        // serializedId is the UUID that EventMgr.sendEvent put into the outgoing request. Replies
        // without one cannot be matched and are dropped.
        String serializedId = BundleUtils.getString(result, "serializedId", "");
        if (TextUtils.isEmpty(serializedId)) {
            HiCarLog.logWarning(TAG, "cant find result id");
            return;
        }
        HiCarLog.logInfo(TAG, "call back: " + serializedId);
        ResultStore.getInstance().deliverResult(serializedId, result);
    }

    /**
     * Description: [Description] 处理事件变化触发回调
     *
     * @param result 包对象
     */
    private void handleEventChange(Bundle result) {
        CarEventMgr.getInstance().onEventChange(result);
    }


    /**
     * Description: [Description]获取允许调用的id合集
     *
     * @return allowedUids
     */
    public static Set getAllowedUids() {
        return allowedUids;
    }

    /**
     * Description: [Description]判断调用者是否允许调用
     *
     * @param uid 传递的权限id参数
     * @return 是否允许调用
     */
    private boolean isCallerAllowed(int uid) {
        PackageManager pkgMgr = getApplicationContext().getPackageManager();
        if (pkgMgr == null) {
            return false;
        }
        // getNameForUid may return null for an unknown uid; TextUtils.equals then yields false
        // instead of throwing.
        String name = pkgMgr.getNameForUid(uid);
        boolean permit = TextUtils.equals(HICAR_PACKAGE, name);
        if (!permit) {
            return false;
        }
        // The digest check runs only for uids not already in allowedUids, so it happens once per
        // uid per process.
        if (!allowedUids.contains(uid) && !HiCarAvailability.checkDigest(getApplicationContext())) {
            HiCarLog.logWarning(TAG, "caller check digest failed!");
            return false;
        }
        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return serviceBinder;
    }
}
