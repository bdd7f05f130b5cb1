/*
 * Manages a single bound connection to a remote card service and routes card operations through
 * it. Callers hand work to enqueueTask: when already connected, the task runs at once on the
 * caller's thread. Otherwise the task is queued in pendingTasks under LOCK and a bind is started.
 * The binding callbacks settle the queue: onServiceConnected runs every queued task while
 * screencasting is active, and otherwise reports the service as not running and unbinds;
 * onNullBinding also reports and unbinds. Direct calls such as registerCard or updateCard need the
 * service already bound, and otherwise return early with a log or a default value.
 */
package com.huawei.hicarsdk.connector;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.RemoteViews;

import app.callback.CarCallback;
import app.callback.connect.RemoveCardTask;
import hicar.client.remote.security.HiCarAvailability;
import app.rpc.CardService;
import com.huawei.hicarsdk.callback.ConnectionCallback;
import com.huawei.hicarsdk.util.CommonUtils;
import com.huawei.hicarsdk.util.HiCarLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Sends requests to the hicar APP
 */
public class HiCarConnector implements ServiceConnection {
    private static final String TAG = "HiCarConnector ";
    /**
     * Guards pendingTasks, which caller threads fill and the binding callbacks drain.
     */
    public static final Object LOCK = new Object();
    /**
     * getEvent returns this one shared instance on failure, so a caller that modifies it changes
     * what later failures return.
     */
    public static final Bundle emptyBundle = new Bundle();

    public static HiCarConnector instance;

    public List<ConnectionCallback> pendingTasks = new ArrayList<>(1);

    public Context context;

    public CardService service;

    /**
     * Set to true only in onServiceConnected while screencasting is active. The service field can
     * be non-null while this is still false.
     */
    public AtomicBoolean connected = new AtomicBoolean(false);

    public HiCarConnector(Context context) {
        this.context = context;
    }

    /**
     * Lazily created under the class lock; the context of the first caller is kept and later
     * contexts are ignored.
     */
    public synchronized static HiCarConnector getInstance(Context context) {
        if (instance == null) {
            instance = new HiCarConnector(context);
        }
        return instance;
    }

    /**
     * Run the task now if connected, otherwise queue it and bind to the hicar APP
     *
     * @param task The task will be run or queued
     */
    public void enqueueTask(ConnectionCallback task) {
        if (task == null) {
            HiCarLog.logWarning(TAG, "request task is null");
            return;
        }
        // Rejects the task when the remote side is unavailable, so nothing is queued that no
        // binding could ever drain.
        if (!HiCarAvailability.isAvailable(context)) {
            HiCarLog.logWarning(TAG, "is not have hicar");
            return;
        }
        if (isConnected()) {
            HiCarLog.logInfo(TAG, " is connected");
            task.execute();
            return;
        }
        synchronized (LOCK) {
            pendingTasks.add(task);
        }
        if (!HiCarAvailability.isAvailable(context)) {
            HiCarLog.logWarning(TAG, "is not have hicar");
            return;
        }
        Intent i = new Intent();
        i.setAction("com.huawei.hicar.ACTION_CONNECT");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.setPackage("com.huawei.hicar");
        try {
            // Bind failures are only logged; the task stays in pendingTasks until a later binding
            // callback runs or fails it.
            context.bindService(i, this, Context.BIND_AUTO_CREATE);
        } catch (IllegalArgumentException e) {
            HiCarLog.logError(TAG, "IllegalArgumentException bindService exception");
        } catch (SecurityException e) {
            HiCarLog.logError(TAG, "SecurityException bindService exception");
        }

        HiCarLog.logInfo(TAG, "bindRemoteCardService: ");
    }

    public static CardService getService(HiCarConnector connector) {
        return connector.service;
    }

    /**
     * Register a card to hicar APP
     *
     * @param pkgName The name of your application
     * @param bundle The bundle will be send to hicar APP
     * @return card id
     */
    public int registerCard(String pkgName, Bundle bundle) {
        if (service == null) {
            HiCarLog.logInfo(TAG, "registerCard: service is not connected!");
            return -1;
        }
        // -1 is returned both when not bound and when the remote call throws.
        int cardId = -1;
        try {
            cardId = service.registerCard(pkgName, bundle);
        } catch (RemoteException e) {
            HiCarLog.logWarning(TAG, "register card find a remote exception!");
        }
        HiCarLog.logInfo(TAG, "registerCard: package = " + pkgName + ", cardId = " + cardId);
        return cardId;
    }

    /**
     * unbindService
     */
    public void unbind() {
        // unbindService throws IllegalArgumentException when nothing is bound; catching it means
        // repeated calls, as from onBindingDied, only log.
        try {
            context.unbindService(this);
        } catch (IllegalArgumentException e) {
            HiCarLog.logWarning(TAG, "find a IllegalArgumentException");
        }

        connected.set(false);
        service = null;
        HiCarLog.logInfo(TAG, "unbindRemoteCardService: ");
    }

    /**
     * Remove card
     *
     * @param cardId card id
     */
    public void removeCard(int cardId) {
        // While not connected, a RemoveCardTask is queued and runs when a later connection drains
        // the queue. The method still goes on to call the service directly if one is assigned.
        if (!isConnected()) {
            ConnectionCallback task = new RemoveCardTask(this, cardId);
            synchronized (LOCK) {
                pendingTasks.add(task);
            }
        }
        if (service == null) {
            HiCarLog.logInfo(TAG, "removeCard: service is not connected!");
            return;
        }
        try {
            service.removeCard(cardId);
        } catch (RemoteException e) {
            HiCarLog.logWarning(TAG, "remove card find a remote exception!");
        }
        HiCarLog.logInfo(TAG, "removeCard: cardId = " + cardId);
    }

    /**
     * Send an event to the hicar APP
     *
     * @param event the key set in hicar APP
     * @param params the params set in hicar APP
     */
    public void sendEvent(int event, Bundle params) {
        if (params == null) {
            HiCarLog.logWarning(TAG, "params is null");
            return;
        }
        // Requires both a bound service and a connected flag; a service bound while screencasting
        // is off does not count.
        if (service == null || !isConnected()) {
            HiCarLog.logWarning(TAG, "HiCarConnector not running");
            return;
        }
        try {
            service.setValue(event, params);
        } catch (RemoteException e) {
            HiCarLog.logError(TAG, "sendEvent setValue find a remote exception! ");
        }
    }

    /**
     * update card
     *
     * @param cardId  card id
     * @param extra The card layout views
     * @param extra2 The layout parameters will be sent to hicar APP
     */
    public void updateCard(int cardId, RemoteViews extra, Bundle extra2) {
        if (service == null) {
            HiCarLog.logInfo(TAG, "updateCard: service is not connected!");
            return;
        }
        try {
            service.updateCard(cardId, extra, extra2);
        } catch (RemoteException e) {
            HiCarLog.logWarning(TAG, "updateCard find a remote exception!");
        }
        HiCarLog.logInfo(TAG, "updateCard: cardId = " + cardId);
    }

    /**
     * register callback
     *
     * @param pkgName The name of your application
     * @param cls The class name passed to hicar APP
     * @param callback The CarCallback will handle events
     */
    public void registerCallback(String pkgName, String cls, CarCallback callback) {
        if (service == null) {
            HiCarLog.logInfo(TAG, "registerCard: service is not connected!");
            return;
        }
        try {
            service.registerCallback(pkgName, cls, callback);
        } catch (RemoteException e) {
            HiCarLog.logError(TAG, "register callback find a remote exception!");
        }
        HiCarLog.logInfo(TAG, "registerCallback: package = " + pkgName);
    }

    /**
     * Get an event value from the hicar APP
     *
     * @param event the key set in hicar APP
     * @return The bundle value set in hicar APP
     */
    public Bundle getEvent(int event) {
        if (service == null || !isConnected()) {
            HiCarLog.logWarning(TAG, "HiCarConnector not running");
            return emptyBundle;
        }

        // On a remote failure the shared empty bundle is returned instead of null.
        try {
            return service.getValue(event);
        } catch (RemoteException e) {
            HiCarLog.logError(TAG, "getEvent getValue find a remote exception! ");
        }
        return emptyBundle;
    }

    public boolean isConnected() {
        return connected.get();
    }

    @Override
    public void onBindingDied(ComponentName component) {
        HiCarLog.logInfo(TAG, "onBindingDied: component = " + component);
        // Clears state before unbind, which clears it again and logs if the service is already
        // unbound.
        connected.set(false);
        service = null;
        unbind();
    }

    @Override
    public void onNullBinding(ComponentName component) {
        HiCarLog.logInfo(TAG, "onNullBinding: component = " + component);
        // A null binder leaves nothing to call, so every queued task is told the service is not
        // running and the queue is emptied.
        synchronized (LOCK) {
            for (ConnectionCallback task : pendingTasks) {
                task.remoteServiceNotRunning();
            }
            pendingTasks.clear();
        }
        unbind();
    }

    @Override
    public void onServiceConnected(ComponentName component, IBinder binder) {
        HiCarLog.logInfo(TAG, "onServiceConnected: component = " + component);
        // The service is assigned before the screencast check; in the non-screencasting branch,
        // unbind sets it back to null.
        service = CardService.CardServiceStub.asInterface(binder);
        if (!CommonUtils.isScreencasting(context)) {
            synchronized (LOCK) {
                for (ConnectionCallback task : pendingTasks) {
                    task.remoteServiceNotRunning();
                }
                pendingTasks.clear();
            }
            unbind();
        } else {
            // execute tasks if HiCar running
            connected.set(true);
            synchronized (LOCK) {
                for (ConnectionCallback task : pendingTasks) {
                    task.execute();
                }
                pendingTasks.clear();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName component) {
        HiCarLog.logInfo(TAG, "onServiceDisconnected: component = " + component);
        // Drops the stub and the flag so later calls fail fast, then unbinds; the next enqueueTask
        // binds again.
        service = null;
        connected.set(false);
        unbind();
    }
}
