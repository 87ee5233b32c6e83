/*
 * Binder interface with the single call onCommand(int, String). ServiceCallback is the receiving
 * side: it unpacks a transaction and calls the subclass's onCommand. Its Proxy is the sending
 * side: it packs the two arguments into a Parcel. asInterface returns the local object within one
 * process and a Proxy across processes. Both sides must agree on the descriptor, the transaction
 * code and the argument order.
 */
package com.vivo.unionpay.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback the pay app uses to send server commands to the client (hand-written AIDL).
 */
public interface CommandCallbacks extends IInterface {

    void onCommand(int commandId, String commandValue) throws RemoteException;

    abstract class ServiceCallback extends Binder implements CommandCallbacks {

        /**
         * Written as the interface token by Proxy and checked by enforceInterface; both processes
         * must use the same string.
         */
        private static final String DESCRIPTOR = "com.vivo.unionpay.aidl.CommandCallbacks";
        /**
         * The only transaction code; changing it breaks calls from the other process.
         */
        static final int TRANSACTION_onCommand = IBinder.FIRST_CALL_TRANSACTION;

        public ServiceCallback() {
            // Registers this object so queryLocalInterface finds it in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static CommandCallbacks asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A local hit means no marshalling is needed, so calls go straight to the object.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof CommandCallbacks) {
                return (CommandCallbacks) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onCommand) {
                // Throws SecurityException when the token differs from DESCRIPTOR.
                data.enforceInterface(DESCRIPTOR);
                // Reads the int first, then the string, matching the Proxy's write order.
                onCommand(data.readInt(), data.readString());
                // Marks success so the caller's readException returns normally.
                reply.writeNoException();
                return true;
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements CommandCallbacks {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onCommand(int commandId, String commandValue) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(commandId);
                    data.writeString(commandValue);
                    // Flags 0 make the call synchronous: it blocks until the other side's
                    // onTransact returns.
                    remote.transact(TRANSACTION_onCommand, data, reply, 0);
                    // Rethrows on this side any exception the remote side wrote into the reply.
                    reply.readException();
                } finally {
                    // Both parcels return to the pool even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
