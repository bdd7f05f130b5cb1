package com.huawei.hicarsdk.a;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hicarsdk.callback.CardListener;
import com.huawei.hicarsdk.callback.ConnectionCallback;
import com.huawei.hicarsdk.capability.n.HiCarCallbackMgr;
import com.huawei.hicarsdk.connector.HiCarConnector;
import com.huawei.hicarsdk.exception.HiCarException;
import com.huawei.hicarsdk.util.CommonUtils;
import com.huawei.hicarsdk.util.HiCarLog;

/**
 * 描述：卡片管理器，创建、删除和更新卡片<br>
 */
public class d_2 {
    public static final String a = "CardMgr ";

    public static HiCarConnector b;

    /**
     * 连接断开
     */
    public static void a() {
        // The link is released only if it exists and b.isConnected() reports it active.
        HiCarLog.logInfo(a, "disconnect!");
        if (b != null) {
            if (b.isConnected()) {
                b.unbind();
            }
        }
    }

    /**
     * 删除卡片
     *
     * @param context 上下文
     * @param cardId  要删除的cardId
     * @throws HiCarException 异常情况
     */
    public static void a(final Context context, final int cardId) throws HiCarException {
        HiCarLog.logInfo(a, "remove a card! cardId:" + cardId);
        // A null context is ignored silently, with no exception and no listener call.
        if (context == null) {
            return;
        }
        // The exception is thrown before any connection attempt if neither check passes.
        if (!a(context)) {
            throw new HiCarException();
        }
        a(context, new ConnectionCallback() {
            @Override
            public void execute() {
                // If the service is not running, the removal is dropped with no callback.
                d_2.b.removeCard(cardId);
            }

            @Override
            public void remoteServiceNotRunning() {

            }
        });
    }

    /**
     * 更新卡片
     *
     * @param context 上下文
     * @param cardId  卡片id
     * @param builder 卡片builder
     * @throws HiCarException 异常情况
     */
    public static void a(final Context context, final int cardId,
            final c_2 builder) throws HiCarException {
        HiCarLog.logInfo(a, "update a card! cardId:" + cardId);
        if (context == null) {
            return;
        }
        if (!a(context)) {
            throw new HiCarException();
        }
        a(context, new ConnectionCallback() {
            @Override
            public void execute() {
                // Reads builder.toBundle() when execute runs, which may come after a connection
                // completes, not at call time.
                d_2.b.updateCard(cardId, null, builder.toBundle());
            }

            @Override
            public void remoteServiceNotRunning() {

            }
        });
    }

    /**
     * 分发创建卡片请求
     *
     * @param context  上下文
     * @param builder  卡片builder
     * @param listener 监听器
     * @throws HiCarException 异常情况
     */
    public static void a(final Context context, final c_2 builder,
            final CardListener listener) throws HiCarException {
        if (context == null) {
            return;
        }

        if (!a(context)) {
            throw new HiCarException();
        }

        HiCarLog.logInfo(a, "create a card!");
        a(context, new ConnectionCallback() {
            @Override
            public void execute() {
                HiCarLog.logInfo(d_2.a, "createCard PendingRequest execute");
                // 配置card参数
                Bundle bundle = new Bundle();
                // Builder values are read when the callback executes, not when it is queued.
                bundle.putInt("cardType", builder.getWidth());
                bundle.putInt("priority", builder.getHeight());

                // 设置卡片标签
                String tag = HiCarCallbackMgr.getInstance().getPluginPackage();
                bundle.putString("tag", tag);

                // 注册卡片，未指定时使用本应用包名
                String action = HiCarCallbackMgr.getInstance().getPluginAction();
                // An empty or null configured action falls back to this app's package name.
                if (TextUtils.isEmpty(action)) {
                    action = context.getPackageName();
                }
                // Registration must come first because the content update needs the returned
                // cardId.
                int cardId = d_2.b.registerCard(action, bundle);

                // 更新卡片内容
                d_2.b.updateCard(cardId, null, builder.toBundle());

                // 上报创建结果
                if (listener != null) {
                    listener.onCardCreated(cardId);
                }
            }

            @Override
            public void remoteServiceNotRunning() {
                // Only path that tells the caller creation failed; a null listener gets nothing.
                if (listener != null) {
                    listener.remoteServiceNotRunning();
                }
            }
        });
    }

    /**
     * 建立车机连接，分发请求
     *
     * @param context  上下文
     * @param callback 回调
     */
    public static void a(final Context context, final ConnectionCallback callback) {
        // Created on first use and kept in a static field, then reused for all later requests.
        if (b == null) {
            b = HiCarConnector.getInstance(context);
        }

        // When not connected, the callback is handed to b to run later. When connected, it runs at
        // once on the caller's thread.
        if (!b.isConnected()) {
            b.enqueueTask(callback);
        } else {
            callback.execute();
        }
    }

    /**
     * 判断是否已经连接
     *
     * @param context 上下文
     * @return true - 已经连接, false - 未连接
     */
    public static boolean a(Context context) {
        // A live link answers without consulting CommonUtils.isScreencasting.
        if (b != null && b.isConnected()) {
            return true;
        }
        return CommonUtils.isScreencasting(context);
    }

    public static HiCarConnector b() {
        return b;
    }
}
