/*
 * A hand-written Binder interface through which an account service reports verify results, account
 * info and account changes back to a client. Stub is the receiving side: it unpacks each
 * transaction in onTransact and calls the matching method. Proxy is the sending side: it writes
 * the interface token and arguments into a Parcel and transacts it on the remote binder. Both
 * sides must agree on DESCRIPTOR, the transaction codes and the argument order.
 */
package com.account.sdk.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AccountEventCallback extends IInterface {

    void onVerifyResult(int stat, String msg, String fromContext) throws RemoteException;

    void onAccountInfoResult(String name, String openId, String token, boolean isAuthToken) throws RemoteException;

    void onAccountsChange(int stat, String msg, String fromContext) throws RemoteException;

    abstract class Stub extends Binder implements AccountEventCallback {
        /**
         * Written first by every Proxy call and checked by enforceInterface, so a parcel meant for
         * another interface is rejected.
         */
        private static final String DESCRIPTOR = "com.account.sdk.aidl.AccountEventCallback";
        /**
         * The codes follow the method order. For example, onAccountsChange is
         * FIRST_CALL_TRANSACTION + 2. Reordering them breaks compatibility with any peer built
         * from the old order.
         */
        static final int TRANSACTION_onVerifyResult = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onAccountInfoResult = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onAccountsChange = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // Lets queryLocalInterface return this object when the binder is used inside the same
            // process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null in gives null out. An in-process binder is returned as is, with no parceling. Any
         * other binder is wrapped in a Proxy.
         */
        public static AccountEventCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof AccountEventCallback) {
                return (AccountEventCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each case reads the arguments in exactly the order the Proxy wrote them. The boolean
            // travels as an int, and any non-zero value means true. Codes not listed fall through
            // to Binder's default handling.
            switch (code) {
                case TRANSACTION_onVerifyResult:
                    data.enforceInterface(DESCRIPTOR);
                    onVerifyResult(data.readInt(), data.readString(), data.readString());
                    // An empty exception header, so the caller's readException returns normally.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onAccountInfoResult:
                    data.enforceInterface(DESCRIPTOR);
                    onAccountInfoResult(data.readString(), data.readString(), data.readString(), data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onAccountsChange:
                    data.enforceInterface(DESCRIPTOR);
                    onAccountsChange(data.readInt(), data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements AccountEventCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Flag 0 makes a blocking call that waits for the reply. readException rethrows an
             * exception the other side reported. Both parcels, including the caller's data, are
             * recycled in finally, so no caller may touch data after this returns.
             */
            private void call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onVerifyResult(int stat, String msg, String fromContext) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(stat);
                data.writeString(msg);
                data.writeString(fromContext);
                call(TRANSACTION_onVerifyResult, data);
            }

            @Override
            public void onAccountInfoResult(String name, String openId, String token, boolean isAuthToken) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(name);
                data.writeString(openId);
                data.writeString(token);
                // Encoded as 1 or 0 to match the receiver's readInt() != 0.
                data.writeInt(isAuthToken ? 1 : 0);
                call(TRANSACTION_onAccountInfoResult, data);
            }

            @Override
            public void onAccountsChange(int stat, String msg, String fromContext) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(stat);
                data.writeString(msg);
                data.writeString(fromContext);
                call(TRANSACTION_onAccountsChange, data);
            }
        }
    }
}
