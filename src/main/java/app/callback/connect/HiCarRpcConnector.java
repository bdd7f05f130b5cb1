/*
 * Keeps one process-wide connection to the host's rpc service. bind starts binding with an intent
 * action aimed at the host package; the framework then calls onServiceConnected, which wraps the
 * binder as an RpcService and tells the listener. requestToHiCar forwards requests only while
 * service is set, and unbind and onServiceDisconnected clear it. Every failure along the way
 * reaches the listener as onDisconnected with ErrorCode.UNKNOWN_ERROR.
 */
package app.callback.connect;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import app.callback.RpcCallback;
import app.rpc.RpcService;
import com.huawei.hicarsdk.capability.common.ErrorCode;
import com.huawei.hicarsdk.capability.rpc.RpcCapability;
import com.huawei.hicarsdk.constant.HiCarConstants;
import com.huawei.hicarsdk.util.HiCarLog;

import hicar.client.remote.security.HiCarAvailability;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Connection to the hicar APP's rpc service, used by RpcCapability
 */
public class HiCarRpcConnector implements ServiceConnection {
    public static final String TAG = "HiCarRpcConnector ";

    public static final String ACTION_RPC_CONNECT = "com.huawei.hicar.ACTION_RPC_CONNECT";

    public static HiCarRpcConnector instance;

    /**
     * Set true on connect and false on disconnect or unbind; requestToHiCar checks service itself
     * rather than this flag.
     */
    public AtomicBoolean connected = new AtomicBoolean(false);

    public Context context;

    public RpcService service;

    public RpcCapability.ConnectionListener listener;

    /**
     * synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized HiCarRpcConnector getInstance() {
        if (instance == null) {
            instance = new HiCarRpcConnector();
        }
        return instance;
    }

    /**
     * Bind to the rpc service; the listener hears onConnected(0) once bound, and
     * onDisconnected(999) when the hicar APP is missing or the connection is lost.
     */
    public void bind(Context context, RpcCapability.ConnectionListener listener) {
        // The listener is stored before the availability check, so even the early failure reaches
        // the new listener.
        this.listener = listener;
        if (context == null || !HiCarAvailability.isAvailable(context)) {
            HiCarLog.logWarning(TAG, "is not have hicar");
            notifyDisconnected();
            return;
        }
        this.context = context;
        Intent intent = new Intent(ACTION_RPC_CONNECT);
        // setPackage makes the intent explicit; Android refuses to bind a service from an implicit
        // intent.
        intent.setPackage(HiCarConstants.HICAR_PACKAGE);
        try {
            // A false return means no binding was made, so onServiceConnected will not follow and
            // the listener is told at once.
            if (!context.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
                notifyDisconnected();
            }
        } catch (IllegalArgumentException | SecurityException e) {
            HiCarLog.logError(TAG, "bindService exception");
            notifyDisconnected();
        }
    }

    public void unbind() {
        if (context != null) {
            try {
                // unbindService throws IllegalArgumentException when this connection is not bound,
                // for example after a failed bind or a second unbind; the exception is logged and
                // ignored.
                context.unbindService(this);
            } catch (IllegalArgumentException e) {
                HiCarLog.logWarning(TAG, "find a IllegalArgumentException");
            }
        }
        connected.set(false);
        service = null;
    }

    /**
     * Send a request to the hicar APP; the answer comes to callback.
     */
    public void requestToHiCar(String pkgName, Bundle request, RpcCallback callback) {
        // Reading the field once means a concurrent unbind that nulls service between the check
        // and the call cannot cause a NullPointerException.
        RpcService rpc = service;
        if (rpc == null) {
            HiCarLog.logWarning(TAG, "requestToHiCar: service is not connected!");
            return;
        }
        try {
            // The answer does not come back in this call; the host delivers it later to callback.
            // After a RemoteException, callback hears nothing for this request.
            rpc.requestToHiCar(pkgName, request, callback);
        } catch (RemoteException e) {
            HiCarLog.logError(TAG, "requestToHiCar find a remote exception!");
        }
    }

    private void notifyDisconnected() {
        if (listener != null) {
            listener.onDisconnected(ErrorCode.UNKNOWN_ERROR);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = RpcService.RpcServiceStub.asInterface(binder);
        connected.set(true);
        if (listener != null) {
            listener.onConnected(ErrorCode.SUCCESS);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        connected.set(false);
        service = null;
        // The binding itself stays in place, so the framework may reconnect later, and
        // onServiceConnected then reports onConnected again.
        notifyDisconnected();
    }
}
