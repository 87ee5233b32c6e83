/*
 * A hand-written Binder interface for the remote account service. Through it a client hands over a
 * bind Intent and registers an AccountEventCallback under a package name and signKey.
 * RemoteAccountStub unpacks incoming transactions and calls the implementation. Its Proxy parcels
 * each call for a remote binder. The registered callback crosses as a strong binder, so the
 * service can call the client back through AccountEventCallback.
 */
package com.account.sdk.aidl;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RemoteAccountService extends IInterface {

    void setBindIntent(Intent intent) throws RemoteException;

    void registerCallback(String packageName, String signKey, AccountEventCallback callback) throws RemoteException;

    abstract class RemoteAccountStub extends Binder implements RemoteAccountService {
        private static final String DESCRIPTOR = "com.account.sdk.aidl.RemoteAccountService";
        /**
         * Numbered in method order; both sides must use the same values.
         */
        static final int TRANSACTION_setBindIntent = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 1;

        public RemoteAccountStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null gives null. A local binder is returned directly; anything else gets a Proxy.
         */
        public static RemoteAccountService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof RemoteAccountService) {
                return (RemoteAccountService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_setBindIntent:
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int tells whether an Intent follows: 1 means an Intent was
                    // parceled, 0 means null.
                    setBindIntent(data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerCallback:
                    data.enforceInterface(DESCRIPTOR);
                    // The callback binder comes back as a local Stub in the same process, a Proxy
                    // across processes, or null if none was sent.
                    registerCallback(data.readString(), data.readString(), AccountEventCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements RemoteAccountService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void setBindIntent(Intent intent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the presence flag that onTransact reads before it decides whether to
                    // unparcel an Intent.
                    if (intent != null) {
                        data.writeInt(1);
                        intent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_setBindIntent, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels are recycled even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerCallback(String packageName, String signKey, AccountEventCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeString(signKey);
                    // A null callback travels as a null binder and arrives as a null callback.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_registerCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
