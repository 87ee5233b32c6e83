/*
 * Binder interface for three calls into the command service: registering a CommandCallbacks
 * receiver, registering a raw binder, and sending a command with its params, package name and
 * version. Stub is the service side: onTransact checks the token, reads each call's arguments in
 * the order Proxy wrote them and calls the subclass. Proxy is the client side: each method fills a
 * Parcel and hands it to call, which transacts synchronously and rethrows any reported exception.
 * asInterface returns the local Stub within one process and a Proxy otherwise.
 */
package com.vivo.unionpay.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Command service of the pay app (hand-written AIDL).
 */
public interface ICommandService extends IInterface {

    void registerCallback(CommandCallbacks callback, String packageName, int version) throws RemoteException;

    void registerBinder(IBinder binder, String packageName) throws RemoteException;

    void sendCommand(int commandId, String params, String packageName, int version) throws RemoteException;

    abstract class Stub extends Binder implements ICommandService {

        private static final String DESCRIPTOR = "com.vivo.unionpay.aidl.ICommandService";
        /**
         * Codes run consecutively from FIRST_CALL_TRANSACTION; both processes must number the
         * three calls the same way.
         */
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_registerBinder = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_sendCommand = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // Registers this object so queryLocalInterface finds it in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static ICommandService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A local hit skips marshalling entirely.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ICommandService) {
                return (ICommandService) local;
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
                case TRANSACTION_registerCallback:
                    data.enforceInterface(DESCRIPTOR);
                    // The received binder is wrapped by CommandCallbacks' asInterface, so the
                    // service calls back through a Proxy; a null binder becomes a null callback.
                    registerCallback(CommandCallbacks.ServiceCallback.asInterface(data.readStrongBinder()), data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerBinder:
                    data.enforceInterface(DESCRIPTOR);
                    // The raw binder is passed on unwrapped.
                    registerBinder(data.readStrongBinder(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_sendCommand:
                    data.enforceInterface(DESCRIPTOR);
                    // The read order int, string, string, int must match the writes in
                    // Proxy.sendCommand.
                    sendCommand(data.readInt(), data.readString(), data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ICommandService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void registerCallback(CommandCallbacks callback, String packageName, int version) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                // A null callback travels as a null binder and arrives at the Stub as null.
                data.writeStrongBinder(callback == null ? null : callback.asBinder());
                data.writeString(packageName);
                data.writeInt(version);
                // From here call owns the parcel and recycles it.
                call(TRANSACTION_registerCallback, data);
            }

            @Override
            public void registerBinder(IBinder binder, String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeStrongBinder(binder);
                data.writeString(packageName);
                call(TRANSACTION_registerBinder, data);
            }

            @Override
            public void sendCommand(int commandId, String params, String packageName, int version) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(commandId);
                data.writeString(params);
                data.writeString(packageName);
                data.writeInt(version);
                call(TRANSACTION_sendCommand, data);
            }

            /**
             * Takes ownership of data: it is recycled together with the reply even when transact
             * throws, so callers must not touch it afterwards.
             */
            private void call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // Flags 0 make the call synchronous: it blocks until the service's onTransact
                    // returns.
                    remote.transact(code, data, reply, 0);
                    // Rethrows any exception the service reported in the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
