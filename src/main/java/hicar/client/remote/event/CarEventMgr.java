/*
 * Routes car events from the remote side to listeners stored by capability code. Lookups and
 * changes of the map are guarded by the manager's lock.
 */
package hicar.client.remote.event;

import android.os.Bundle;

import com.huawei.hicarsdk.constant.HiCarConstants;
import com.huawei.hicarsdk.util.BundleUtils;
import com.huawei.hicarsdk.util.HiCarLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Car event listeners keyed by capability code; a HiCarEventChange from the hicar APP goes to
 * the listener registered under its eventType.
 */
public class CarEventMgr {
    public static final String TAG = "CarEventMgr ";

    public static CarEventMgr instance;

    public final Map<Integer, CarEventListener> listeners = new HashMap<>();

    public static synchronized CarEventMgr getInstance() {
        if (instance == null) {
            instance = new CarEventMgr();
        }
        return instance;
    }

    /**
     * A second registration under the same code replaces the first; a null listener is ignored.
     */
    public synchronized void register(int code, CarEventListener listener) {
        if (listener != null) {
            listeners.put(code, listener);
        }
    }

    public synchronized void unregister(int code) {
        listeners.remove(code);
    }

    public synchronized void clear() {
        listeners.clear();
    }

    public void onEventChange(Bundle event) {
        // A bundle without the event type key gets HiCarConstants.DEFAULT_INVALID_VALUE, which
        // only finds a listener if one was registered under that value.
        int code = BundleUtils.getInt(event, HiCarConstants.EVENT_TYPE_KEY, HiCarConstants.DEFAULT_INVALID_VALUE);
        CarEventListener listener;
        // Only the lookup holds the lock, so a listener may register or unregister from inside its
        // own callback.
        synchronized (this) {
            listener = listeners.get(code);
        }
        if (listener == null) {
            HiCarLog.logWarning(TAG, "no listener for event: " + code);
            return;
        }
        // The listener receives just the nested change data bundle, not the whole event.
        listener.onEvent(BundleUtils.getBundle(event, HiCarConstants.EVENT_CHANGE_DATA_KEY));
    }
}
