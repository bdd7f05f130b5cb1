/*
 * Defines the binder contract of the host's card service: register a card for a package and get
 * its id, update it with RemoteViews and a layout Bundle, remove it, set and get values by event
 * number, and register a CarCallback that the host calls back. In the stub, onTransact checks the
 * code range and the token once, then switches on the code. In the proxy, start opens a parcel
 * with the token, and call sends it and returns the reply, which the method must read and then
 * recycle.
 */
package app.rpc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.widget.RemoteViews;

import app.callback.CarCallback;

/**
 * Binder interface of the car-projection host's card service, which the SDK binds
 * (HiCarConnector). Written by hand in the form AIDL generates.
 */
public interface CardService extends IInterface {
    int registerCard(String pkgName, Bundle bundle) throws RemoteException;

    void removeCard(int cardId) throws RemoteException;

    void setValue(int event, Bundle params) throws RemoteException;

    void updateCard(int cardId, RemoteViews views, Bundle layout) throws RemoteException;

    void registerCallback(String pkgName, String cls, CarCallback callback) throws RemoteException;

    Bundle getValue(int event) throws RemoteException;

    abstract class CardServiceStub extends Binder implements CardService {
        static final String DESCRIPTOR = "app.rpc.CardService";
        /**
         * The range check in onTransact relies on registerCard being the lowest code and getValue
         * the highest; a new method must extend both ends.
         */
        static final int TRANSACTION_registerCard = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_removeCard = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_setValue = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_updateCard = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getValue = IBinder.FIRST_CALL_TRANSACTION + 5;

        public CardServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static CardService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof CardService) {
                return (CardService) local;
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
            // Codes outside registerCard..getValue, such as Binder's own ping or dump codes, go to
            // the default handling.
            if (code < TRANSACTION_registerCard || code > TRANSACTION_getValue) {
                return super.onTransact(code, data, reply, flags);
            }
            // The token is checked once for all six methods, before any argument is read.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_registerCard:
                    // registerCard writes its own reply, the status and then the id, and returns
                    // before the shared writeNoException below.
                    int cardId = registerCard(data.readString(), data.readBundle(getClass().getClassLoader()));
                    reply.writeNoException();
                    reply.writeInt(cardId);
                    return true;
                case TRANSACTION_removeCard:
                    removeCard(data.readInt());
                    break;
                case TRANSACTION_setValue:
                    setValue(data.readInt(), data.readBundle(getClass().getClassLoader()));
                    break;
                case TRANSACTION_updateCard:
                    // RemoteViews is read with the loader of its framework class, while bundles
                    // use this class's loader for this app's own Parcelables.
                    updateCard(data.readInt(), data.readParcelable(RemoteViews.class.getClassLoader()),
                            data.readBundle(getClass().getClassLoader()));
                    break;
                case TRANSACTION_registerCallback:
                    registerCallback(data.readString(), data.readString(),
                            CarCallback.CarCallbackStub.asInterface(data.readStrongBinder()));
                    break;
                // After the range check only getValue reaches this default case.
                default:
                    Bundle value = getValue(data.readInt());
                    reply.writeNoException();
                    reply.writeBundle(value);
                    return true;
            }
            // The four void methods share this status write; the caller's readException reads it.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements CardService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Takes ownership of data and always recycles it. On success it returns reply for the
             * caller to read and recycle; on failure it recycles reply and rethrows, so neither
             * parcel is left behind.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
                return reply;
            }

            /**
             * Every proxy method starts from this, so the token always comes first, ahead of the
             * arguments the stub reads in order.
             */
            private static Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public int registerCard(String pkgName, Bundle bundle) throws RemoteException {
                Parcel data = start();
                data.writeString(pkgName);
                data.writeBundle(bundle);
                Parcel reply = call(TRANSACTION_registerCard, data);
                // The id is read before the reply is recycled; reading after recycle would use a
                // returned parcel.
                int cardId = reply.readInt();
                reply.recycle();
                return cardId;
            }

            @Override
            public void removeCard(int cardId) throws RemoteException {
                Parcel data = start();
                data.writeInt(cardId);
                // The void methods read nothing, so they recycle the reply at once.
                call(TRANSACTION_removeCard, data).recycle();
            }

            @Override
            public void setValue(int event, Bundle params) throws RemoteException {
                Parcel data = start();
                data.writeInt(event);
                data.writeBundle(params);
                call(TRANSACTION_setValue, data).recycle();
            }

            @Override
            public void updateCard(int cardId, RemoteViews views, Bundle layout) throws RemoteException {
                Parcel data = start();
                data.writeInt(cardId);
                // writeParcelable writes the class name before the object and accepts null; the
                // stub's readParcelable then returns null.
                data.writeParcelable(views, 0);
                data.writeBundle(layout);
                call(TRANSACTION_updateCard, data).recycle();
            }

            @Override
            public void registerCallback(String pkgName, String cls, CarCallback callback) throws RemoteException {
                Parcel data = start();
                data.writeString(pkgName);
                data.writeString(cls);
                // A null callback is sent as a null binder, and the stub passes it on as null.
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                call(TRANSACTION_registerCallback, data).recycle();
            }

            @Override
            public Bundle getValue(int event) throws RemoteException {
                Parcel data = start();
                data.writeInt(event);
                Parcel reply = call(TRANSACTION_getValue, data);
                // The bundle is copied out of the reply before the reply is recycled.
                Bundle value = reply.readBundle(getClass().getClassLoader());
                reply.recycle();
                return value;
            }
        }
    }
}
