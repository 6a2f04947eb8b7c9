/*
 * Defines the oneway callback through which a sync service reports progress to the email app.
 * IEmailService.Stub rebuilds the callback with Stub.asInterface from the binder sent with
 * startSync. Each onSyncStatus call on a Proxy is then flattened into a parcel and sent without
 * waiting. On the listening side, Stub.onTransact checks the token, reads the two longs and two
 * ints in the order written, and calls the listener's onSyncStatus. Only onSyncStatus has a
 * transaction code, so the default report methods run in the calling process.
 */
package com.android.emailcommon.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IEmailServiceCallback extends IInterface {
    public void onSyncStatus(long accountId, long mailboxId, int progress, int statusCode)
            throws RemoteException;

    /**
     * The WPS build's report of an attachment load (with the saved file's uri). The program's
     * services report an attachment's status and progress through onSyncStatus (message,
     * attachment, status, progress), where this hands it on.
     */
    default void loadAttachmentStatus(long messageId, long attachmentId, int statusCode, int progress,
            String contentUri) throws RemoteException {
        // The values are passed by position: messageId and attachmentId take the first two slots,
        // and statusCode goes before progress. contentUri is not passed on.
        onSyncStatus(messageId, attachmentId, statusCode, progress);
    }

    /**
     * A listener extends this and implements onSyncStatus. In the same process, asInterface hands
     * the listener back directly instead of a Proxy.
     */
    public static abstract class Stub extends Binder implements IEmailServiceCallback {
        public Stub() {
            attachInterface(this, "com.android.emailcommon.service.IEmailServiceCallback");
        }

        public static IEmailServiceCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj
                    .queryLocalInterface("com.android.emailcommon.service.IEmailServiceCallback");
            if (((iin != null) && (iin instanceof IEmailServiceCallback))) {
                return ((IEmailServiceCallback) iin);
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
            // Only codes in the user-call range must carry the token the Proxy writes first. A
            // mismatched token is rejected before any argument is read.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("com.android.emailcommon.service.IEmailServiceCallback");
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.android.emailcommon.service.IEmailServiceCallback");
                    return true;
                }
                // The reads follow the Proxy's write order, relying on left-to-right argument
                // evaluation. Nothing is written to reply, because the Proxy sends oneway without
                // one.
                case TRANSACTION_onSyncStatus: {
                    this.onSyncStatus(data.readLong(), data.readLong(),
                            data.readInt(), data.readInt());
                    return true;
                }
            }
            // Codes other than the descriptor query and onSyncStatus go to Binder's handling, so
            // the default report methods are never reached from another process.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IEmailServiceCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onSyncStatus(long accountId, long mailboxId, int progress, int statusCode)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.emailcommon.service.IEmailServiceCallback");
                    data.writeLong(accountId);
                    data.writeLong(mailboxId);
                    data.writeInt(progress);
                    data.writeInt(statusCode);
                    // Oneway means the reporting service never blocks on a slow listener, and
                    // nothing the listener throws comes back.
                    mRemote.transact(Stub.TRANSACTION_onSyncStatus, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }

        /**
         * This is the only call code, 1, and it must match on both sides of the binder.
         */
        static final int TRANSACTION_onSyncStatus = (FIRST_CALL_TRANSACTION + 0);

    }

    /**
     * This listener ignores every report and has no binder.
     */
    public static class Default implements com.android.emailcommon.service.IEmailServiceCallback {
        @Override
        public void onSyncStatus(long accountId, long mailboxId, int progress, int statusCode) {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /*
     * The Huawei build's service reports (its out-of-office and recovery-password screens listen
     * to them); a listener overrides those it wants, the others do nothing.
     */
    default void syncMailboxListStatus(long accountId, int statusCode, int progress)
            throws RemoteException {
    }

    default void syncMailboxStatus(long mailboxId, int statusCode, int progress)
            throws RemoteException {
    }

    /**
     * This four-argument overload does nothing by default, unlike the five-argument one, which
     * forwards to onSyncStatus.
     */
    default void loadAttachmentStatus(long messageId, long attachmentId, int statusCode,
            int progress) throws RemoteException {
    }

    default void sendMessageStatus(long messageId, String subject, int statusCode, int progress)
            throws RemoteException {
    }

    default void loadMessageBodyStatus(long messageId, int statusCode, int progress)
            throws RemoteException {
    }

    default void getOutOfOfficeSettingsStatus(long accountId, int statusCode)
            throws RemoteException {
    }

    default void setOutOfOfficeSettingsStatus(long accountId, int statusCode)
            throws RemoteException {
    }

    default void setRecoveryPasswordSettingsStatus(long accountId, int statusCode)
            throws RemoteException {
    }

    default void downloadRemainDataStatus(long accountId, long messageId, int statusCode,
            int progress) throws RemoteException {
    }

    default void downloadSMIMEDataStatus(long accountId, long messageId, int statusCode,
            int progress) throws RemoteException {
    }
}
