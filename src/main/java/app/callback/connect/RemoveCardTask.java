/*
 * Holds a connector and a card id so that a card removal asked for while disconnected can run
 * later: execute fetches the connector's current CardService and calls removeCard with the stored
 * id.
 */
package app.callback.connect;

import android.os.RemoteException;

import app.rpc.CardService;
import com.huawei.hicarsdk.callback.ConnectionCallback;
import com.huawei.hicarsdk.connector.HiCarConnector;
import com.huawei.hicarsdk.util.HiCarLog;

/**
 * A card removal queued while the connector is not connected; it runs on the next connection.
 */
public class RemoveCardTask extends ConnectionCallback {
    public static final String TAG = "RemoveCardTask ";

    public HiCarConnector connector;

    public int cardId;

    public RemoveCardTask(HiCarConnector connector, int cardId) {
        this.connector = connector;
        this.cardId = cardId;
    }

    @Override
    public void execute() {
        // The service can still be missing when this runs; in that case the removal is dropped
        // with a warning and is not queued again.
        CardService service = HiCarConnector.getService(connector);
        if (service == null) {
            HiCarLog.logWarning(TAG, "service is not connected!");
            return;
        }
        try {
            service.removeCard(cardId);
        } catch (RemoteException e) {
            HiCarLog.logWarning(TAG, "remove card find a remote exception!");
        }
    }

    @Override
    public void remoteServiceNotRunning() {
    }
}
