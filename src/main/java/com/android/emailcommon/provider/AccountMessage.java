/*
 * Defines a Binder interface with four calls: getAccountMessage returns a Bundle for an array of
 * type strings, getDefaultAccount returns a String, and two calls return booleans.
 * Stub.asInterface turns an IBinder into an AccountMessage. In the same process it returns the
 * service object itself; otherwise it returns a Proxy that writes the interface token and
 * arguments to a Parcel, calls transact with a fixed code and reads the reply. On the service
 * side, Stub.onTransact checks the token, dispatches by code to the implementation and writes the
 * result back. A process-wide default implementation can stand in when a transaction is not
 * handled.
 */
package com.android.emailcommon.provider;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface AccountMessage extends IInterface {
    boolean doAccountMove() throws RemoteException;

    Bundle getAccountMessage(String[] types) throws RemoteException;

    String getDefaultAccount() throws RemoteException;

    boolean reGetPublicKey() throws RemoteException;

    public static abstract class Stub extends Binder implements AccountMessage {
        /**
         * Written as the interface token by every proxy call, checked by onTransact and used as
         * the key for queryLocalInterface, so all three uses must see the same string.
         */
        private static final String DESCRIPTOR = "com.android.emailcommon.provider.AccountMessage";
        /**
         * Proxy and onTransact use these values as literals, so each constant must stay equal to
         * the number written at those places.
         */
        static final int TRANSACTION_doAccountMove = 4;
        static final int TRANSACTION_getAccountMessage = 1;
        static final int TRANSACTION_getDefaultAccount = 2;
        static final int TRANSACTION_reGetPublicKey = 3;

        private static class Proxy implements AccountMessage {
            /**
             * Shared by every Proxy; it is set once through Stub.setDefaultImpl and consulted only
             * when transact returns false.
             */
            public static AccountMessage sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public Bundle getAccountMessage(String[] type) throws RemoteException {
                Bundle _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeStringArray(type);
                    // transact returns false when the remote side did not handle the code. In that
                    // case, if a default implementation is set, the call goes to it instead of
                    // reading the reply; with no default set, the reply is read anyway.
                    if (this.mRemote.transact(1, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        // readException rethrows an exception the service wrote to the reply.
                        // Otherwise the next int is a null flag: 0 gives a null Bundle, and any
                        // nonzero value means a Bundle follows.
                        _reply.readException();
                        if (_reply.readInt() != 0) {
                            _result = Bundle.CREATOR.createFromParcel(_reply);
                        } else {
                            _result = null;
                        }
                        return _result;
                    }
                    return Stub.getDefaultImpl().getAccountMessage(type);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String getDefaultAccount() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(2, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readString();
                    }
                    String defaultAccount = Stub.getDefaultImpl().getDefaultAccount();
                    return defaultAccount;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean reGetPublicKey() throws RemoteException {
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(3, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // Booleans travel as ints; any nonzero value reads as true.
                        if (_reply.readInt() != 0) {
                            _result = true;
                        }
                        return _result;
                    }
                    boolean reGetPublicKey = Stub.getDefaultImpl().reGetPublicKey();
                    return reGetPublicKey;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean doAccountMove() throws RemoteException {
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(4, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        if (_reply.readInt() != 0) {
                            _result = true;
                        }
                        return _result;
                    }
                    boolean doAccountMove = Stub.getDefaultImpl().doAccountMove();
                    return doAccountMove;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. When the binder lives in this process and carries an
         * AccountMessage, that object is returned directly and no parceling takes place; otherwise
         * calls go through a new Proxy.
         */
        public static AccountMessage asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof AccountMessage)) {
                return new Proxy(obj);
            }
            return (AccountMessage) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    // createStringArray reads back what Proxy wrote with writeStringArray,
                    // including a null array.
                    Bundle _result = getAccountMessage(data.createStringArray());
                    reply.writeNoException();
                    // The int flag written before the Bundle lets the proxy tell a null result
                    // from an empty Bundle.
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    String _result2 = getDefaultAccount();
                    reply.writeNoException();
                    reply.writeString(_result2);
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result3 = reGetPublicKey();
                    reply.writeNoException();
                    reply.writeInt(_result3 ? 1 : 0);
                    return true;
                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result4 = doAccountMove();
                    reply.writeNoException();
                    reply.writeInt(_result4 ? 1 : 0);
                    return true;
                // Answers with the descriptor string without checking the token; every other
                // unknown code goes to Binder's own handling.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Only the first non-null implementation is accepted. Later calls and a null argument both
         * return false and leave the stored implementation unchanged.
         */
        public static boolean setDefaultImpl(AccountMessage impl) {
            if (Proxy.sDefaultImpl != null || impl == null) {
                return false;
            }
            Proxy.sDefaultImpl = impl;
            return true;
        }

        public static AccountMessage getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * Returns false or null from each call and has no binder behind it.
     */
    class Default implements AccountMessage {
        @Override
        public boolean doAccountMove() throws RemoteException {
            return false;
        }

        @Override
        public Bundle getAccountMessage(String[] type) throws RemoteException {
            return null;
        }

        @Override
        public String getDefaultAccount() throws RemoteException {
            return null;
        }

        @Override
        public boolean reGetPublicKey() throws RemoteException {
            return false;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
