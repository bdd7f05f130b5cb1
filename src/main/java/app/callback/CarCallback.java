/*
 * Defines the binder contract for a callback object that the host calls: callBack delivers an
 * action with a Bundle, query sends a method name and Bundle and gets a Bundle back, and
 * disconnect carries no arguments. The receiving process subclasses CarCallbackStub, whose
 * onTransact unpacks each incoming parcel and dispatches to the abstract methods. asInterface
 * gives a caller either that local object or a Proxy, which packs the same fields in the same
 * order and sends them. The parcel carries no field names, so transaction codes and argument order
 * must match on both sides.
 */
package app.callback;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface through which the car-projection host calls back a plugin that registered
 * with CardService.registerCallback. Written by hand in the form AIDL generates.
 */
public interface CarCallback extends IInterface {
    void callBack(String action, Bundle data) throws RemoteException;

    Bundle query(String method, Bundle data) throws RemoteException;

    void disconnect() throws RemoteException;

    abstract class CarCallbackStub extends Binder implements CarCallback {
        /**
         * Proxy writes this string as the interface token and onTransact checks it with
         * enforceInterface, so both ends must use the same descriptor.
         */
        static final String DESCRIPTOR = "app.callback.CarCallback";
        /**
         * The codes run consecutively from FIRST_CALL_TRANSACTION, and the range check in
         * onTransact relies on disconnect being the highest of the three.
         */
        static final int TRANSACTION_callBack = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_query = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_disconnect = IBinder.FIRST_CALL_TRANSACTION + 2;

        public CarCallbackStub() {
            // Registering the descriptor lets queryLocalInterface find this object, so callers in
            // the same process get it directly with no parceling.
            attachInterface(this, DESCRIPTOR);
        }

        public static CarCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the same process this returns the stub itself; across processes it returns null,
            // and a Proxy wraps the remote binder.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof CarCallback) {
                return (CarCallback) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside callBack..disconnect, such as the binder's own ping or dump codes,
            // fall through to Binder's default handling.
            if (code < TRANSACTION_callBack || code > TRANSACTION_disconnect) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            if (code == TRANSACTION_callBack) {
                // Reads must follow the proxy's write order, string then bundle; the class loader
                // lets the bundle unparcel values of this app's own Parcelable classes.
                callBack(data.readString(), data.readBundle(getClass().getClassLoader()));
                reply.writeNoException();
            } else if (code == TRANSACTION_query) {
                Bundle result = query(data.readString(), data.readBundle(getClass().getClassLoader()));
                reply.writeNoException();
                reply.writeBundle(result);
            } else {
                disconnect();
                reply.writeNoException();
            }
            return true;
        }

        private static class Proxy implements CarCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * All three proxy methods go through here. hasArgs false writes nothing after the
             * token, as for disconnect. Only query's reply carries a bundle; the others return
             * null. Both parcels are recycled in finally even when transact throws.
             */
            private Bundle call(int code, String text, Bundle bundle, boolean hasArgs) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (hasArgs) {
                        data.writeString(text);
                        data.writeBundle(bundle);
                    }
                    remote.transact(code, data, reply, 0);
                    // readException rethrows any exception the remote side wrote, before any
                    // result is read.
                    reply.readException();
                    return code == TRANSACTION_query ? reply.readBundle(getClass().getClassLoader()) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void callBack(String action, Bundle data) throws RemoteException {
                call(TRANSACTION_callBack, action, data, true);
            }

            @Override
            public Bundle query(String method, Bundle data) throws RemoteException {
                return call(TRANSACTION_query, method, data, true);
            }

            @Override
            public void disconnect() throws RemoteException {
                call(TRANSACTION_disconnect, null, null, false);
            }
        }
    }
}
