/*
 * Receives host callbacks through the CarCallbackStub held in callbackAdapter and routes each one
 * by its action string. Results go to ResultStore and event changes go to CarEventMgr. Card
 * removal, card callbacks and disconnects go to the CallbackListener given at construction. The
 * plugin init result goes to the one-shot ResultCallback stored by setInitResultCallback.
 * HiCarCallbackMgr.connect stores that callback before it registers the stub, so the callback is
 * in place when PluginInitResult arrives. The static handle helpers forward to instance methods on
 * the enclosing handler.
 */
package com.huawei.hicarsdk.capability.n;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hicarsdk.result.ResultCallback;
import com.huawei.hicarsdk.result.ResultStore;
import com.huawei.hicarsdk.state.ServiceState;
import com.huawei.hicarsdk.util.HiCarLog;

import app.callback.CarCallback;
import hicar.client.remote.event.CarEventMgr;

/**
 * Callback回调处理器
 * <p>
 *
 */
public class HiCarCallbackHandler {
    public static final String TAG = "HiCarCallback ";

    public CallbackListener listener;

    public ResultCallback initResultCallback;

    /**
     * Created once during field initialisation, so getCallbackAdapter returns the same stub object
     * on every call.
     */
    public CarCallback.CarCallbackStub callbackAdapter = new CarCallback.CarCallbackStub() {

        /**
         * 注册的回调处理
         *
         * @param action 回调类型
         * @param bundle 回调数据
         */
        @Override
        public void callBack(String action, Bundle bundle) {
            HiCarLog.logInfo(TAG, "callbcak action: " + action);
            // Null or empty actions are logged and ignored; a non-empty action that matches no
            // case passes through the switch with no effect.
            if (TextUtils.isEmpty(action)) {
                HiCarLog.logWarning(TAG, "callBack: action is null.");
                return;
            }
            switch (action) {
                case "HiCarEventResult": {
                    ResultStore.getInstance().handleResultBundle(bundle);
                    break;
                }

                case "HiCarRemoveCard": {
                    // A removal with no bundle is dropped; a bundle without cardId makes getInt
                    // return -1, which is still passed on to the listener.
                    if (bundle != null) {
                        int cardId = bundle.getInt("cardId", -1);
                        handleRemoveCard(HiCarCallbackHandler.this, cardId);
                    }
                    break;
                }

                case "HiCarEventChange": {
                    handleEventChange(HiCarCallbackHandler.this, bundle);
                    break;
                }

                case "HiCarStopped": {
                    // The listener is told about the disconnect before ServiceState is reset.
                    handleDisconnect(HiCarCallbackHandler.this);
                    ServiceState.reset();
                    break;
                }

                case "HiCarCallBack": {
                    handleCallback(HiCarCallbackHandler.this, bundle);
                    break;
                }

                case "PluginInitResult": {
                    handleInitResult(HiCarCallbackHandler.this, bundle);
                    break;
                }
            }
        }

        /**
         * 查询接口，此处不需要实现
         *
         * @param method 方法名
         * @param bundle query参数
         * @return query结果
         */
        @Override
        public Bundle query(String method, Bundle bundle) {
            // Returns a new empty Bundle whatever the method name and arguments are.
            return new Bundle();
        }

        /**
         * 断开连接，此处不处理
         */
        @Override
        public void disconnect() {

        }
    };

    /**
     * 构造函数
     *
     * @param listener 回调监听器
     */
    public HiCarCallbackHandler(CallbackListener listener) {
        // listener may be null; each method that forwards to it checks for null first instead of
        // throwing.
        this.listener = listener;
    }

    /**
     * Static forwarders take the handler as an argument; the stub calls them with
     * HiCarCallbackHandler.this.
     */
    private static void handleDisconnect(HiCarCallbackHandler handler) {
        handler.notifyDisconnect();
    }

    private static void handleRemoveCard(HiCarCallbackHandler handler, int cardId) {
        handler.removeCard(cardId);
    }

    private static void handleCallback(HiCarCallbackHandler handler, Bundle bundle) {
        handler.notifyCallback(bundle);
    }

    private static void handleInitResult(HiCarCallbackHandler handler, Bundle bundle) {
        handler.onInitResult(bundle);
    }

    private static void handleEventChange(HiCarCallbackHandler handler, Bundle bundle) {
        handler.dispatchEvent(bundle);
    }

    /**
     * 回调给hicar连接断开的事件
     */
    private void notifyDisconnect() {
        HiCarLog.logInfo(TAG, "hicar request disconnect!");
        if (listener != null) {
            HiCarLog.logInfo(TAG, "disconnect callback!");
            listener.onDisconnect();
        }
    }

    /**
     * 移除指定ID的卡片
     *
     * @param id 卡片ID
     */
    private void removeCard(int id) {
        if (listener != null) {
            HiCarLog.logInfo(TAG, "remove card id: " + id);
            listener.onRemoveCard(id);
        } else {
            HiCarLog.logWarning(TAG, "listener is null remove card id: " + id);
        }
    }

    /**
     * 分发事件通知给对应的handler
     *
     * @param bundle 事件数据
     */
    private void dispatchEvent(Bundle bundle) {
        // Event Bundles go to the shared CarEventMgr instance rather than to the CallbackListener.
        CarEventMgr.getInstance().onEventChange(bundle);
    }

    /**
     * 通知卡片回调
     *
     * @param bundle 卡片回调数据
     */
    private void notifyCallback(Bundle bundle) {
        if (listener != null) {
            HiCarLog.logInfo(TAG, "hicar callback!");
            listener.onCallback(bundle);
        } else {
            HiCarLog.logWarning(TAG, "callback listener is null");
        }
    }

    /**
     * 接收连接hicar连接初始化结果
     *
     * @param bundle 返回消息
     */
    private void onInitResult(Bundle bundle) {
        HiCarLog.logInfo(TAG, "onInitResultCallback: " + bundle);
        // The callback fires at most once per setInitResultCallback because it is cleared after
        // use, so a repeated PluginInitResult is only logged.
        if (initResultCallback != null) {
            HiCarLog.logInfo(TAG, "onInitResultCallback: ");
            initResultCallback.onResult(bundle);
            initResultCallback = null;
        }
    }

    /**
     * 获取回调适配器
     *
     * @return 回调适配器
     */
    public CarCallback.CarCallbackStub getCallbackAdapter() {
        return callbackAdapter;
    }


    /**
     * 设置卡片初始化结果回调
     *
     * @param callback 回调监听器
     */
    public void setInitResultCallback(ResultCallback callback) {
        HiCarLog.logInfo(TAG, "setInitResultCallback: " + callback);
        // Replaces any pending callback that has not yet fired.
        this.initResultCallback = callback;
    }
}
