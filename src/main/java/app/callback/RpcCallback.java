/*
 * Defines the binder contract for delivering an rpc result: one onResult call that carries an int
 * result code and a Bundle. The party that calls RpcService.requestToHiCar subclasses
 * RpcCallbackStub and passes its binder along. The host answers through a Proxy obtained with
 * asInterface. The int must be written before the bundle on both sides.
 */
package app.callback;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface through which the car-projection host answers an rpc request
 * (RpcService.requestToHiCar). Written by hand in the form AIDL generates.
 */
public interface RpcCallback extends IInterface {
    void onResult(int resultCode, Bundle result) throws RemoteException;

    abstract class RpcCallbackStub extends Binder implements RpcCallback {
        /**
         * This string is both the token the proxy writes and the one the stub enforces.
         */
        static final String DESCRIPTOR = "app.callback.RpcCallback";
        static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION;

        public RpcCallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static RpcCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A callback made in the same process is returned as is; a remote one is wrapped in a
            // Proxy.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof RpcCallback) {
                return (RpcCallback) local;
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
            if (code == TRANSACTION_onResult) {
                data.enforceInterface(DESCRIPTOR);
                // The int is read before the bundle, in the order the proxy wrote them.
                onResult(data.readInt(), data.readBundle(getClass().getClassLoader()));
                reply.writeNoException();
                return true;
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements RpcCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onResult(int resultCode, Bundle result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(resultCode);
                    data.writeBundle(result);
                    // Flags 0 makes this a blocking call until the receiver's onResult returns;
                    // readException then rethrows any exception it reported.
                    remote.transact(TRANSACTION_onResult, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
