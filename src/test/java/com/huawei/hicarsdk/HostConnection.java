/*
 * Connects the SDK under test to a host service inside Robolectric. It first clears the SDK's
 * static singletons and registries, then installs a host package whose signature digest is trusted
 * and makes binder calls appear to come from that package's uid. Next it creates the host service,
 * answers both of the host's bind intents with that service's binders, and hands the app's own
 * operation service back to the host, so each side can bind the other. connect() must run before a
 * test touches the SDK. idle() drains the main looper so queued binding callbacks run, and of()
 * and into() build a test's inputs and capture its events.
 */
package com.huawei.hicarsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;

import app.callback.connect.HiCarRpcConnector;
import com.huawei.hicar.stub.CarHostService;
import com.huawei.hicarsdk.a.d_2;
import com.huawei.hicarsdk.callback.ConnectionCallback;
import com.huawei.hicarsdk.capability.common.Listener;
import com.huawei.hicarsdk.capability.lifecycle.LifeCycleManager;
import com.huawei.hicarsdk.capability.n.HiCarCallbackMgr;
import com.huawei.hicarsdk.connector.HiCarConnector;
import com.huawei.hicarsdk.controller.AbstractCarOperationService;
import com.obdelia.hicar.HiCarMediaOperationMgr;
import com.obdelia.hicar.PermissionActivity;
import com.huawei.hicarsdk.ipc.EventMgr;
import com.huawei.hicarsdk.result.ResultStore;

import hicar.client.remote.event.CarEventMgr;
import hicar.client.remote.security.HiCarAvailability;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.util.List;

/** Installs the host stand-in as the host app, binds it both ways and connects the SDK to it. */
public final class HostConnection {
    /**
     * The package manager maps this uid to the host package, and ShadowBinder reports it as the
     * calling uid, so code that looks up the caller's uid finds the host package name.
     */
    static final int HOST_UID = 10077;

    /**
     * Calling this again resets all the statics first, so each test starts with no connector,
     * event handler, stored results or allowed uids left over from an earlier test.
     */
    public static CarHostService connect() {
        Application app = RuntimeEnvironment.getApplication();
        // These statics outlive a single test, so they are nulled here and the SDK rebuilds them
        // against this test's application.
        HiCarConnector.instance = null;
        EventMgr.eventHandler = null;
        HiCarCallbackMgr.connector = null;
        HiCarCallbackMgr.instance = null;
        LifeCycleManager.sInstance = null;
        d_2.b = null;
        HiCarRpcConnector.instance = null;
        CarEventMgr.getInstance().clear();
        ResultStore.clearAll();
        AbstractCarOperationService.allowedUids.clear();

        PackageInfo host = new PackageInfo();
        host.packageName = CarHostService.HOST_PACKAGE;
        host.applicationInfo = new ApplicationInfo();
        host.applicationInfo.packageName = CarHostService.HOST_PACKAGE;
        host.applicationInfo.metaData = new Bundle();
        host.applicationInfo.metaData.putString("com.huawei.hicar.supportCapability", "all");
        // Whatever these bytes are, the trusted-digest step below adds the digest of this same
        // signature, so the two always agree.
        host.signatures = new Signature[] {new Signature("0a0b0c")};
        shadowOf(app.getPackageManager()).installPackage(host);
        shadowOf(app.getPackageManager()).setNameForUid(HOST_UID, CarHostService.HOST_PACKAGE);
        HiCarAvailability.trustedDigests.add(HiCarAvailability.digest(host.signatures[0]));
        // From here on, every binder call looks to the SDK as if it came from HOST_UID.
        ShadowBinder.setCallingUid(HOST_UID);

        CarHostService service = Robolectric.buildService(CarHostService.class).create().get();
        ComponentName hostName = new ComponentName(CarHostService.HOST_PACKAGE, CarHostService.class.getName());
        Intent connect = new Intent("com.huawei.hicar.ACTION_CONNECT").addCategory(Intent.CATEGORY_DEFAULT)
                .setPackage(CarHostService.HOST_PACKAGE);
        Intent rpc = new Intent(CarHostService.ACTION_RPC_CONNECT).setPackage(CarHostService.HOST_PACKAGE);
        // Each intent gets the binder that onBind returns for that particular intent, so the one
        // service can hand out a different binder per action.
        for (Intent intent : new Intent[] {connect, rpc}) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, hostName, service.onBind(intent));
        }
        // The explicit-component intent routes the host's later bind to the app's
        // HiCarMediaOperationMgr to that service's own binder.
        ComponentName ops = new ComponentName(app, HiCarMediaOperationMgr.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(ops), ops,
                Robolectric.buildService(HiCarMediaOperationMgr.class).create().get().onBind(null));
        service.bindApp(ops);
        service.permissionActivities.put(app.getPackageName(), new ComponentName(app, PermissionActivity.class));
        // Runs the host's bind to the app before start() is called.
        idle();
        service.start();
        // The callback does nothing, because the test only needs the side effect that the
        // connection is made.
        EventMgr.runWhenReady(app, new ConnectionCallback() {
            @Override
            public void execute() {
            }

            @Override
            public void remoteServiceNotRunning() {
            }
        });
        // Drains the connection work queued by runWhenReady, so the SDK is connected by the time
        // the service is returned.
        idle();
        return service;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A Bundle of key, value pairs. */
    static Bundle of(Object... pairs) {
        // Pairs alternate key and value, e.g. of("a", 1, "b", "x") gives int a = 1 and string b =
        // "x". An odd count fails on pairs[i + 1], and any value that is not Integer, Boolean or
        // Parcelable[] is cast to String, so a Long throws ClassCastException.
        Bundle bundle = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            String key = (String) pairs[i];
            Object value = pairs[i + 1];
            if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Parcelable[]) {
                bundle.putParcelableArray(key, (Parcelable[]) value);
            } else {
                bundle.putString(key, (String) value);
            }
        }
        return bundle;
    }

    /**
     * The returned listener appends every event to heard, in arrival order, and ignores
     * onAvailable.
     */
    static <T> Listener<T> into(final List<Object> heard) {
        return new Listener<T>() {
            @Override
            public void onAvailable() {
            }

            @Override
            public void onEvent(T event) {
                heard.add(event);
            }
        };
    }
}
