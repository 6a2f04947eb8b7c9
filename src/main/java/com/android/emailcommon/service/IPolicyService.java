/*
 * Defines the binder contract for the account policy service. Stub.asInterface returns the local
 * object or a Proxy, and each Proxy method writes the token and arguments under a TRANSACTION_
 * code counted from FIRST_CALL_TRANSACTION. Stub.onTransact checks the token, reads the arguments
 * in the same order and calls the implementation. Policy objects travel through _Parcel's 0/1
 * marker, and booleans travel as ints 1 or 0. clearAdmin is sent oneway with no reply, while
 * setAccountEnabled, isPolicySupported, isAdminActive and updatePolicy wait for a reply and
 * rethrow any exception it carries.
 */
package com.android.emailcommon.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.android.emailcommon.provider.Policy;

public interface IPolicyService extends IInterface {
    public void applyPolicy(long accountId, Policy policy, String reason);
    public void setAccountEnabled(long accountId, boolean enabled) throws RemoteException;
    public boolean isPolicySupported(Policy policy) throws RemoteException;
    public boolean isAdminActive() throws RemoteException;
    public void clearAdmin() throws RemoteException;
    public void updatePolicy(long accountId, Policy policy, String reason, boolean queue)
            throws RemoteException;

    /**
     * A service extends this to receive policy calls. A caller in the same process gets this
     * object directly from asInterface.
     */
    public static abstract class Stub extends Binder implements IPolicyService {
        public Stub() {
            attachInterface(this, "com.android.emailcommon.service.IPolicyService");
        }

        /**
         * A null binder gives null, a binder in this process gives the object itself, and any
         * other binder gets a new Proxy.
         */
        public static IPolicyService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj
                    .queryLocalInterface("com.android.emailcommon.service.IPolicyService");
            if (((iin != null) && (iin instanceof IPolicyService))) {
                return ((IPolicyService) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Codes in the user-call range must start with this interface's token. Otherwise the
            // parcel is rejected before its arguments are read.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("com.android.emailcommon.service.IPolicyService");
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.android.emailcommon.service.IPolicyService");
                    return true;
                }
                case TRANSACTION_isPolicySupported: {
                    // A Policy sent as null arrives as null. The answer goes back as 1 for true
                    // and 0 for false, after the no-exception header.
                    boolean result = this.isPolicySupported(
                            _Parcel.readParcelable(data,com.android.emailcommon.provider.Policy.CREATOR));
                    reply.writeNoException();
                    reply.writeInt((result) ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setAccountEnabled: {
                    // Any nonzero int read here enables the account.
                    this.setAccountEnabled(data.readLong(),
                            ((0 != data.readInt())));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_applyPolicy: {
                    // The reads take the account id, the marked Policy and the reason string, in
                    // that order.
                    this.applyPolicy(data.readLong(), _Parcel.readParcelable(data,
                            com.android.emailcommon.provider.Policy.CREATOR), data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updatePolicy: {
                    // The four arguments are read in the order the Proxy writes them, with the
                    // trailing int turned into the boolean.
                    this.updatePolicy(data.readLong(), _Parcel.readParcelable(data,
                            com.android.emailcommon.provider.Policy.CREATOR), data.readString(),
                            (0 != data.readInt()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_clearAdmin: {
                    // Nothing is written to reply, because the Proxy sends clearAdmin oneway with
                    // no reply parcel.
                    this.clearAdmin();
                    return true;
                }
                case TRANSACTION_isAdminActive: {
                    boolean result = this.isAdminActive();
                    reply.writeNoException();
                    reply.writeInt((result) ? 1 : 0);
                    return true;
                }
            }
            // Unmatched codes go to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Each method obtains pooled parcels, writes the token first and recycles the parcels in
         * finally, so they return to the pool even when transact throws.
         */
        private static class Proxy implements IPolicyService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void applyPolicy(long accountId, Policy policy, String reason) {
            }

            @Override
            public void setAccountEnabled(long accountId, boolean enable)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.android.emailcommon.service.IPolicyService");
                    _data.writeLong(accountId);
                    // The boolean goes as 1 or 0, which the Stub reads back by testing for
                    // nonzero.
                    _data.writeInt(((enable) ? 1 : 0));
                    mRemote.transact(IPolicyService.Stub.TRANSACTION_setAccountEnabled, _data,
                            _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isPolicySupported(Policy policy) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken("com.android.emailcommon.service.IPolicyService");
                    _Parcel.writeParcelable(data, policy, 0);
                    mRemote.transact(IPolicyService.Stub.TRANSACTION_isPolicySupported, data,
                            reply, 0);
                    reply.readException();
                    // Any nonzero int in the reply counts as supported, and a 0 means not.
                    result = (reply.readInt() != 0);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public boolean isAdminActive() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken("com.android.emailcommon.service.IPolicyService");
                    mRemote.transact(IPolicyService.Stub.TRANSACTION_isAdminActive, data, reply, 0);
                    reply.readException();
                    result = (reply.readInt() != 0);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void clearAdmin() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.emailcommon.service.IPolicyService");
                    // Oneway: this returns before the service clears anything, and any failure
                    // there is not reported back.
                    mRemote.transact(IPolicyService.Stub.TRANSACTION_clearAdmin, data, null,
                            Binder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void updatePolicy(long accountId, Policy policy, String accountName,
                    boolean notify) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.emailcommon.service.IPolicyService");
                    data.writeLong(accountId);
                    // The Policy goes with its presence marker, between the account id and the
                    // string, the same order the Stub reads.
                    _Parcel.writeParcelable(data, policy, 0);
                    data.writeString(accountName);
                    // The flag is written last, as 1 or 0, after the string.
                    data.writeInt(notify ? 1 : 0);
                    mRemote.transact(IPolicyService.Stub.TRANSACTION_updatePolicy, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * These codes start at FIRST_CALL_TRANSACTION and rise by one. Proxy and Stub must agree
         * on each, or a call lands in a different method.
         */
        static final int TRANSACTION_isPolicySupported = (FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_setAccountEnabled = (FIRST_CALL_TRANSACTION + 1);

        static final int TRANSACTION_applyPolicy = (FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_updatePolicy = (FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_clearAdmin = (FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_isAdminActive = (FIRST_CALL_TRANSACTION + 5);
    }

    /**
     * This is the same marker format as IEmailService's helper, in a separate copy private to this
     * interface. Writing 1 is followed by the Policy's fields, and writing 0 stands for null.
     */
    static class _Parcel {
        private static <T extends Parcelable> T readParcelable(Parcel parcel, Parcelable.Creator<T> c) {
            return readNullableParcelable(parcel, c);
        }

        private static <T extends Parcelable> T readNullableParcelable(Parcel parcel, Parcelable.Creator<T> c) {
            if (0 != parcel.readInt()) {
                return c.createFromParcel(parcel);
            }
            return null;
        }

        private static <T extends Parcelable> void writeParcelable(Parcel parcel, T parcelable, int flags) {
            writeNullableParcelable(parcel, parcelable, flags);
        }

        private static <T extends Parcelable> void writeNullableParcelable(Parcel parcel, T parcelable, int flags) {
            if (null != parcelable) {
                parcel.writeInt(1);
                parcelable.writeToParcel(parcel, flags);
            } else {
                parcel.writeInt(0);
            }
        }

    }

    /**
     * This is a do-nothing policy service: the checks answer false, the other calls return at
     * once, and asBinder is null.
     */
    public static class Default implements com.android.emailcommon.service.IPolicyService {
        @Override
        public void applyPolicy(long accountId, Policy policy, String reason) {
        }

        @Override
        public void setAccountEnabled(long accountId, boolean enabled) {
        }

        @Override
        public boolean isPolicySupported(Policy policy) {
            return false;
        }

        @Override
        public boolean isAdminActive() {
            return false;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void clearAdmin() {
        }

        @Override
        public void updatePolicy(long accountId, Policy policy, String reason, boolean queue) {
        }
    }

}
