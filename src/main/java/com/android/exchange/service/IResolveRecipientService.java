package com.android.exchange.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder interface of {@link ResolveRecipientService}: a client (a calendar) asks for the
 * availability of a meeting's recipients between two times, for the organizer's Exchange account;
 * the answer goes to the ResultReceiver it bound with. Only the service side is here.
 */
public interface IResolveRecipientService extends IInterface {
    void getRecipientStatus(String organizerAddress, String[] recipient, String startTime,
            String endTime) throws RemoteException;

    /** The service side: unparcels each call into {@link #getRecipientStatus}. */
    abstract class Stub extends Binder implements IResolveRecipientService {
        private static final String DESCRIPTOR = "com.android.exchange.service.IResolveRecipientService";
        static final int TRANSACTION_getRecipientStatus = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            if (code == TRANSACTION_getRecipientStatus) {
                data.enforceInterface(DESCRIPTOR);
                getRecipientStatus(data.readString(), data.createStringArray(), data.readString(),
                        data.readString());
                reply.writeNoException();
                return true;
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
