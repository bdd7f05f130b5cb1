/*
 * Stands in for the car-projection host app (package com.huawei.hicar), a host program that cannot
 * be had here. It does plainly what the host does for the projection SDK (com.huawei.hicarsdk):
 * it is the service the SDK binds (action com.huawei.hicar.ACTION_CONNECT, and
 * com.huawei.hicar.ACTION_RPC_CONNECT for rpc), keeps the cards and car notifications apps post,
 * answers capability requests (get, listen, unlisten, post) from what the car reports, pushes
 * changes to listeners, and drives the app's car operation service (started/stopped, media
 * events; an app that answers a media start with 100, not ready, gets its permission activity
 * opened for the user's agreement). Its running status is the global setting hicar_running_status.
 */
package com.huawei.hicar.stub;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.widget.RemoteViews;

import app.callback.CarCallback;
import app.callback.CarOperateMgr;
import app.callback.RpcCallback;
import app.rpc.CardService;
import app.rpc.RpcService;

import com.huawei.hicarsdk.capability.CapabilityType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CarHostService extends Service {
    private static final String TAG = "CarHostService";
    public static final String HOST_PACKAGE = "com.huawei.hicar";
    public static final String ACTION_RPC_CONNECT = "com.huawei.hicar.ACTION_RPC_CONNECT";
    public static final String HOST_PERMISSION = "com.huawei.hicar.HICAR_PERMISSION";
    public static final String RUNNING_STATUS = "hicar_running_status";
    public static final int EVENT_NOTIFICATION = 100002;
    public static final int EVENT_MEDIA_RESULT = 300000;
    public static final int EVENT_PERMISSION_RESULT = 301000;

    /** What the car reports per capability code (CapabilityType); a code with no entry is a capability the car lacks. */
    public final Map<Integer, Bundle> car = new HashMap<>();
    /** Cards by id: what the app registered, plus "pkgName" and the last "layout". */
    public final Map<Integer, Bundle> cards = new LinkedHashMap<>();
    /** Car notifications shown, by notification id. */
    public final Map<Integer, Bundle> notifications = new LinkedHashMap<>();
    /** The last value apps set per other event code (300000 media result, 301000 permission result ...). */
    public final Map<Integer, Bundle> values = new HashMap<>();
    /** Capability posts received, in order (commands, voice tasks, display requests ...). */
    public final List<Bundle> posts = new ArrayList<>();
    /** Rpc reports by capabilityType. */
    public final Map<Integer, Bundle> reports = new HashMap<>();
    /** Per app package, the activity asking the user's agreement, opened when the app answers a media start with 100 (not ready). */
    public final Map<String, ComponentName> permissionActivities = new HashMap<>();
    /** The app package of each media event sent, by request id, until its answer comes. */
    private final Map<String, String> mediaRequests = new HashMap<>();
    private final Map<Integer, Set<String>> listening = new HashMap<>();
    private final Map<String, CarOperateMgr> apps = new HashMap<>();
    private final Map<String, CarCallback> plugins = new HashMap<>();
    private int nextCardId = 1;

    private final CardService.CardServiceStub cardBinder = new CardService.CardServiceStub() {
        @Override
        public int registerCard(String pkgName, Bundle bundle) {
            Bundle card = bundle == null ? new Bundle() : new Bundle(bundle);
            card.putString("pkgName", pkgName);
            int cardId = nextCardId++;
            cards.put(cardId, card);
            return cardId;
        }

        @Override
        public void removeCard(int cardId) {
            cards.remove(cardId);
        }

        @Override
        public void setValue(int event, Bundle params) {
            receive(event, params);
        }

        @Override
        public void updateCard(int cardId, RemoteViews views, Bundle layout) {
            Bundle card = cards.get(cardId);
            if (card != null) {
                card.putBundle("layout", layout);
            }
        }

        @Override
        public void registerCallback(String pkgName, String cls, CarCallback callback) {
            plugins.put(cls, callback);
            Bundle result = new Bundle();
            result.putInt("errorCode", 0);
            send(cls, "PluginInitResult", result);
        }

        @Override
        public Bundle getValue(int event) {
            Bundle value = values.containsKey(event) ? values.get(event) : car.get(event);
            return value == null ? new Bundle() : new Bundle(value);
        }
    };

    private final RpcService.RpcServiceStub rpcBinder = new RpcService.RpcServiceStub() {
        @Override
        public void requestToHiCar(String pkgName, Bundle request, RpcCallback callback) throws RemoteException {
            Parcelable params = request.getParcelable("rpcCapabilityParams");
            reports.put(request.getInt("capabilityType"), params instanceof Bundle ? (Bundle) params : new Bundle());
            Bundle result = new Bundle();
            result.putInt("errorCode", 0);
            if (callback != null) {
                callback.onResult(0, result);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return intent != null && ACTION_RPC_CONNECT.equals(intent.getAction()) ? rpcBinder : cardBinder;
    }

    /** Binds an app's car operation service (its AbstractCarOperationService), as the host does when projection starts. */
    public void bindApp(final ComponentName component) {
        bindService(new Intent().setComponent(component), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                apps.put(component.getPackageName(), CarOperateMgr.CarOperateMgrStub.asInterface(binder));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                apps.remove(component.getPackageName());
            }
        }, BIND_AUTO_CREATE);
    }

    public void setRunningStatus(int status) {
        Settings.Global.putInt(getContentResolver(), RUNNING_STATUS, status);
    }

    /** Projection starts: status 1, the started broadcast, HiCarStarted to the bound apps. */
    public void start() {
        setRunningStatus(1);
        sendBroadcast(new Intent("com.huawei.hicar.ACTION_HICAR_STARTED"), HOST_PERMISSION);
        tellAll("HiCarStarted");
    }

    /** Projection stops: status 0, the stopped broadcast, HiCarStopped to the bound apps and plugins. */
    public void stop() {
        setRunningStatus(0);
        sendBroadcast(new Intent("com.huawei.hicar.ACTION_HICAR_STOPPED"), HOST_PERMISSION);
        tellAll("HiCarStopped");
        listening.clear();
    }

    /** The car's value for a capability changes; listeners get a HiCarEventChange. */
    public void setCarState(int code, Bundle state) {
        car.put(code, state);
        notifyListeners(code);
    }

    /**
     * Asks an app to start, restart or destroy its media (CallMediaStart, CallMediaRestart,
     * CallMediaDestroy). The app's answer lands in values under 300000 with this request id.
     */
    public String sendMediaEvent(String pkgName, String mediaAction) {
        String requestId = UUID.randomUUID().toString();
        Bundle data = new Bundle();
        data.putString("MediaAction", mediaAction);
        data.putString("requestId", requestId);
        mediaRequests.put(requestId, pkgName);
        send(pkgName, "HiCarMediaEvent", data);
        return requestId;
    }

    /** Asks an app whether it wants to stay connected; false when it refuses or is not bound. */
    public boolean keepConnect(String pkgName) {
        CarOperateMgr app = apps.get(pkgName);
        try {
            return app != null && app.keepConnect();
        } catch (RemoteException e) {
            return false;
        }
    }

    private void receive(int event, Bundle params) {
        if (params == null) {
            return;
        }
        if (params.containsKey("HiCarRequestMethod")) {
            answerCapability(event, params);
            return;
        }
        if (event == EVENT_NOTIFICATION) {
            if (params.getBoolean("cancel")) {
                notifications.remove(params.getInt("id"));
            } else {
                notifications.put(params.getInt("id"), params);
            }
            return;
        }
        values.put(event, params);
        if (params.containsKey("serializedId")) {
            Bundle answer = new Bundle();
            answer.putInt("errorCode", 0);
            reply(params, answer);
        }
        if (event == EVENT_MEDIA_RESULT) {
            ComponentName permission = permissionActivities.get(mediaRequests.remove(params.getString("requestId")));
            if (params.getInt("result") == 100 && permission != null) {
                startActivity(new Intent().setComponent(permission).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
        // The app was not ready for media until the user agreed; once it reports so, start it again.
        if (event == EVENT_PERMISSION_RESULT && params.getInt("errorCode", -1) == 0 && params.containsKey("pkgName")) {
            sendMediaEvent(params.getString("pkgName"), "CallMediaStart");
        }
    }

    private void answerCapability(int code, Bundle request) {
        String method = request.getString("HiCarRequestMethod", "");
        String target = request.getString("pkgName");
        Bundle state = car.get(code);
        Bundle answer = new Bundle();
        if (state == null) {
            answer.putInt("errorCode", 501);
            reply(request, answer);
            return;
        }
        if ("listen".equals(method)) {
            listenersOf(code).add(target);
        } else if ("unlisten".equals(method)) {
            listenersOf(code).remove(target);
        } else {
            if ("post".equals(method)) {
                posts.add(request);
                apply(code, request, state);
            }
            answer.putAll(state);
        }
        answer.putInt("errorCode", 0);
        reply(request, answer);
        if ("post".equals(method)) {
            notifyListeners(code);
        }
    }

    /** What a post changes on the car. */
    private void apply(int code, Bundle request, Bundle state) {
        if (code == CapabilityType.CAR_VOLUME.getCode()) {
            String method = request.getString("volumeMethod", "");
            if ("adjust".equals(method)) {
                state.putInt("currentVolume", request.getInt("currentVolume"));
            } else if ("mute".equals(method) || "unmute".equals(method)) {
                state.putBoolean("silentState", "mute".equals(method));
            }
        }
        Parcelable intent = request.getParcelable("activityIntent");
        if (intent instanceof Intent) {
            startActivity(new Intent((Intent) intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    private Set<String> listenersOf(int code) {
        Set<String> targets = listening.get(code);
        if (targets == null) {
            targets = new HashSet<>();
            listening.put(code, targets);
        }
        return targets;
    }

    private void notifyListeners(int code) {
        Bundle change = new Bundle(car.get(code));
        change.putInt("errorCode", 0);
        Bundle event = new Bundle();
        event.putInt("eventType", code);
        event.putBundle("eventChangeData", change);
        for (String target : new ArrayList<>(listenersOf(code))) {
            send(target, "HiCarEventChange", event);
        }
    }

    private void reply(Bundle request, Bundle answer) {
        answer.putString("serializedId", request.getString("serializedId"));
        send(request.getString("pkgName"), "HiCarEventResult", answer);
    }

    private void tellAll(String action) {
        for (String target : new ArrayList<>(apps.keySet())) {
            send(target, action, new Bundle());
        }
        for (String target : new ArrayList<>(plugins.keySet())) {
            send(target, action, new Bundle());
        }
    }

    private void send(String target, String action, Bundle data) {
        try {
            CarCallback plugin = plugins.get(target);
            if (plugin != null) {
                plugin.callBack(action, data);
            } else if (apps.get(target) != null) {
                apps.get(target).callBack(action, data);
            } else {
                Log.w(TAG, "no app bound for " + target);
            }
        } catch (RemoteException e) {
            Log.w(TAG, "call to " + target + " failed", e);
        }
    }
}
