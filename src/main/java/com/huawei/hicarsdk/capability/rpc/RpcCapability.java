/*
 * Passes app-defined data to HiCar over an RPC channel held by the HiCarRpcConnector singleton.
 * init records the package name and binds the connector, isConnected reads its connected flag, and
 * destroy unbinds it. reportCapability works only after the connection is up: it wraps the data
 * and capability type in a request bundle and hands it to requestToHiCar with a stub that forwards
 * the reply to the caller. mPkgName, set by init, is sent with every report.
 */
package com.huawei.hicarsdk.capability.rpc;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.callback.RpcCallback;
import app.callback.connect.HiCarRpcConnector;
import com.huawei.hicarsdk.capability.common.Callback;
import com.huawei.hicarsdk.ipc.CapabilityService;
import com.huawei.hicarsdk.util.HiCarLog;

/**
 * 透传上报rpc能力类
 *
 */
public class RpcCapability extends CapabilityService {
    public static final String TAG = "RpcCapability ";

    /**
     * rpc数据写入bundle中使用
     */
    public static final String KEY_RPC_PARAMS = "rpcCapabilityParams";

    /**
     * capabilityType写入bundle中使用
     */
    public static final String KEY_CAPABILITY_TYPE = "capabilityType";

    /**
     * Created lazily by the synchronized getInstance, so mPkgName set in init is seen by later
     * reportCapability calls.
     */
    public static RpcCapability sInstance;

    /**
     * 使用rpc通道传输数据的三方应用包名，在init时传入
     */
    public String mPkgName = "";

    /**
     * rpc服务连接状态的监听器
     */
    public interface ConnectionListener {
        void onConnected(int status);

        void onDisconnected(int status);
    }

    /**
     * 获取Rpc透传功能实例
     *
     * @return Rpc透传功能实例
     */
    public static synchronized RpcCapability getInstance() {
        if (sInstance == null) {
            sInstance = new RpcCapability();
        }
        return sInstance;
    }

    /**
     * 初始化绑定rpcService服务
     *
     * @param context 上下文
     * @param pkgName 使用rpc通道传输数据的三方包名，由调用者初始化传入
     * @param listener rpc服务连接状态的监听器，用于向调用者通告连接状态
     */
    public void init(Context context, String pkgName, ConnectionListener listener) {
        HiCarLog.logInfo(TAG, "init, pkgName: " + pkgName);
        // An empty or null package name keeps the previous value, which starts as an empty string.
        if (!TextUtils.isEmpty(pkgName)) {
            mPkgName = pkgName;
        }
        // The listener goes to the connector, which reports connection and disconnection through
        // it.
        HiCarRpcConnector.getInstance().bind(context, listener);
    }

    /**
     * 释放绑定服务进程
     */
    public void destroy() {
        HiCarLog.logInfo(TAG, "destroy");
        HiCarRpcConnector.getInstance().unbind();
    }

    /**
     * 获取rpc服务是否连接
     *
     * @return 是否连接
     */
    public boolean isConnected() {
        // Reads the connector's connected flag directly, the same flag reportCapability checks
        // before sending.
        return HiCarRpcConnector.getInstance().connected.get();
    }

    /**
     * 上报数据接口
     *
     * @param capabilityType 上报数据类型
     * @param data rpc数据载体
     * @param callback 上报数据结果回调
     */
    public void reportCapability(int capabilityType, Bundle data, @NonNull Callback<Bundle> callback) {
        // When not connected, the method returns without calling callback, so the caller receives
        // no result at all.
        if (!HiCarRpcConnector.getInstance().connected.get()) {
            HiCarLog.logWarning(TAG, "reportRpcCapability, the HiCar mobile connector has not connect");
            return;
        }
        if (callback == null) {
            HiCarLog.logWarning(TAG, "reportRpcCapability callback is null");
            return;
        }

        // The request is sent under the package name from the last init call that supplied a
        // non-empty name.
        HiCarLog.logInfo(TAG, "reportRpcCapability, mPkgName: " + mPkgName);
        // 构建请求bundle
        HiCarRpcConnector.getInstance().requestToHiCar(mPkgName, buildRequestBundle(capabilityType, data),
                new RpcCallback.RpcCallbackStub() {
            @Override
            public void onResult(int resultCode, Bundle result) {
                if (callback == null) {
                    HiCarLog.logWarning(TAG, "reportRpcCapability requestToHiCar, callback is null");
                    return;
                }
                // Only the result bundle is forwarded; resultCode is not passed to the caller.
                callback.onResult(result);
            }
        });
    }

    /**
     * Nests data under KEY_RPC_PARAMS and always sets KEY_CAPABILITY_TYPE; for example, type 3
     * with null data gives a bundle holding only capabilityType=3.
     */
    private Bundle buildRequestBundle(int capabilityType, Bundle data) {
        Bundle request = new Bundle();
        if (data != null) {
            request.putParcelable(KEY_RPC_PARAMS, data);
        }
        request.putInt(KEY_CAPABILITY_TYPE, capabilityType);
        return request;
    }
}
