/*
 * Defines the binder contract of the car operation service: callBack passes an action and a Bundle
 * in, and keepConnect returns a boolean. The service implements CarOperateMgrStub, whose
 * onTransact checks the token and dispatches by code. Callers obtain a Proxy through asInterface;
 * it writes the same fields in the same order and reads the reply. The boolean travels as an int,
 * because the stub and the proxy agree on 1 and 0.
 */
package app.callback;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the app's car operation service (AbstractCarOperationService), which the
 * car-projection host binds and calls. Written by hand in the form AIDL generates.
 */
public interface CarOperateMgr extends IInterface {
    void callBack(String action, Bundle data) throws RemoteException;

    boolean keepConnect() throws RemoteException;

    abstract class CarOperateMgrStub extends Binder implements CarOperateMgr {
        /**
         * The proxy writes this string as the interface token and the stub checks it, so both ends
         * must use the same descriptor.
         */
        static final String DESCRIPTOR = "app.callback.CarOperateMgr";
        static final int TRANSACTION_callBack = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_keepConnect = IBinder.FIRST_CALL_TRANSACTION + 1;

        public CarOperateMgrStub() {
            // Attaching the descriptor lets asInterface return this object unchanged to callers in
            // the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static CarOperateMgr asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // A local object is used directly; otherwise a Proxy forwards every call across the
            // binder.
            if (local instanceof CarOperateMgr) {
                return (CarOperateMgr) local;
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
            if (code == TRANSACTION_callBack) {
                // Each branch checks the token before it reads any argument; enforceInterface
                // throws SecurityException when the caller wrote a different descriptor.
                data.enforceInterface(DESCRIPTOR);
                callBack(data.readString(), data.readBundle(getClass().getClassLoader()));
                reply.writeNoException();
                return true;
            }
            if (code == TRANSACTION_keepConnect) {
                data.enforceInterface(DESCRIPTOR);
                boolean keep = keepConnect();
                reply.writeNoException();
                // true is sent as 1 and false as 0; the proxy reads any non-zero value as true.
                reply.writeInt(keep ? 1 : 0);
                return true;
            }
            // Any other code, including ones from an interface with more methods, goes to Binder's
            // default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements CarOperateMgr {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void callBack(String action, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(action);
                    data.writeBundle(bundle);
                    // Flags 0 makes the call synchronous: it blocks until the remote callBack
                    // returns, and readException then rethrows any exception it reported.
                    remote.transact(TRANSACTION_callBack, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean keepConnect() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_keepConnect, data, reply, 0);
                    reply.readException();
                    // Matches the stub's writeInt, which puts 1 for true.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
