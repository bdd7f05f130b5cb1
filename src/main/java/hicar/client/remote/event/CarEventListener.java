/*
 * Connects a car event Bundle to a typed listener: subclasses convert the Bundle, and onEvent
 * passes the result on.
 */
package hicar.client.remote.event;

import android.os.Bundle;

import com.huawei.hicarsdk.capability.common.Listener;
import com.huawei.hicarsdk.capability.common.Result;

/**
 * Turns a car event Bundle from the hicar APP into a result and hands it to the listener.
 */
public abstract class CarEventListener<T extends Result> {
    public Listener<T> listener;

    public CarEventListener(Listener<T> listener) {
        this.listener = listener;
    }

    public abstract T conversionCarEvent(Bundle bundle);

    public void onEvent(Bundle bundle) {
        // With no listener the Bundle is not converted at all.
        if (listener != null) {
            listener.onEvent(conversionCarEvent(bundle));
        }
    }
}
