/*
 * Defines the binder contract of the host's rpc service: one requestToHiCar call that carries a
 * package name, a request Bundle and an RpcCallback binder. HiCarRpcConnector wraps the bound
 * binder with asInterface and calls through the Proxy. The host implements RpcServiceStub, and its
 * onTransact turns the callback binder back into an RpcCallback. The reply carries only the
 * exception status, because results come later through the callback.
 */
package app.rpc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.callback.RpcCallback;

/**
 * Binder interface of the car-projection host's rpc service, which HiCarRpcConnector binds.
 * Written by hand in the form AIDL generates.
 */
public interface RpcService extends IInterface {
    void requestToHiCar(String pkgName, Bundle request, RpcCallback callback) throws RemoteException;

    abstract class RpcServiceStub extends Binder implements RpcService {
        static final String DESCRIPTOR = "app.rpc.RpcService";
        /**
         * This is the only code; any other value goes to Binder's default handling in onTransact.
         */
        static final int TRANSACTION_requestToHiCar = IBinder.FIRST_CALL_TRANSACTION;

        public RpcServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static RpcService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the same process the stub itself is returned; otherwise the remote binder is
            // wrapped in a Proxy.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof RpcService) {
                return (RpcService) local;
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
            if (code == TRANSACTION_requestToHiCar) {
                data.enforceInterface(DESCRIPTOR);
                // Arguments are read in the proxy's write order: string, bundle, then the callback
                // binder. A null binder gives a null callback.
                requestToHiCar(data.readString(), data.readBundle(getClass().getClassLoader()),
                        RpcCallback.RpcCallbackStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements RpcService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void requestToHiCar(String pkgName, Bundle request, RpcCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkgName);
                    data.writeBundle(request);
                    // The callback's binder itself is passed, so the receiver can call onResult on
                    // it after this method has returned.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // The call blocks until the receiver's requestToHiCar returns; readException
                    // then rethrows any exception it reported.
                    remote.transact(TRANSACTION_requestToHiCar, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
