/*
 * Defines the binder contract between the email app and its sync services. A caller turns an
 * IBinder into an IEmailService through Stub.asInterface, which returns the local object in the
 * same process or wraps the binder in a Proxy that flattens each call into a Parcel under a fixed
 * code. On the service side, Stub.onTransact checks the interface token, reads the arguments in
 * the order the Proxy wrote them, calls the subclass and writes results back for two-way calls.
 * The _Parcel helpers put a 0/1 marker before each Parcelable so null can cross, and the default
 * methods carry no code, so they run only in the calling process.
 */
package com.android.emailcommon.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IEmailService extends IInterface {
    /**
     * The Proxy sends these numbers and onTransact switches on them, so the same value must name
     * the same method on both sides. Changing or reusing one sends a call to a different method.
     * They run from 1 to 13, inside the range onTransact checks for the interface token.
     */
    static final int START_SYNC = 1;
    static final int DELETE_ACCOUNT = 2;
    static final int STOP_SYNC = 3;
    static final int FETCH_FOLDER_LIST = 4;
    static final int CANCEL_SYNC = 5;
    static final int AUTO_DISCOVER = 6;
    static final int SEARCH_MESSAGES = 7;
    static final int SET_ACCOUNT_STATE = 8;
    static final int GET_CAPABILITIES = 9;
    static final int SET_LOGGING = 10;
    static final int DELETE_CERTIFICATE = 11;
    static final int GET_VERSION = 12;
    static final int COUNT_MESSAGE = 13;

    /**
     * This is sent oneway with a callback binder, so the caller does not wait and gets no result.
     * The service reports progress through cb, which arrives on its side rebuilt by
     * IEmailServiceCallback.Stub.asInterface.
     */
    void startSync(IEmailServiceCallback cb, long accountId, long mailboxId,
            boolean backgroundSync) throws RemoteException;
    /**
     * This is a two-way call: the caller blocks until the service's count comes back in the reply.
     */
    int countMessages(long accountId, long mailboxId, long specialMailboxId)
            throws RemoteException;

    void deleteAccount(long accountId) throws RemoteException;
    void stopSync(long mailboxId) throws RemoteException;
    /**
     * extras is both input and output. The Proxy refreshes the caller's Bundle in place from the
     * reply, so results are read from the same object that was passed in, and the int return is
     * separate from it.
     */
    int fetchFolderList(long accountId, Bundle extras) throws RemoteException;
    void cancelSync(long mailboxId) throws RemoteException;
    /**
     * The reply's presence marker lets this return null, so callers must handle a missing Bundle.
     */
    Bundle autoDiscover(HostAuthCompat auth)
            throws RemoteException;
    int searchMessages(long accountId, SearchParams params, long destMailboxId)
            throws RemoteException;
    /**
     * This is sent oneway: it returns before the service runs, and nothing the service throws
     * reaches the caller.
     */
    void setAccountState(long accountId, int accountState) throws RemoteException;

    Bundle getCapabilities(String protocol, String hostAuthCom)
            throws RemoteException;

    /**
     * This is oneway like setAccountState, so the caller learns nothing of how the flags were
     * applied.
     */
    void setLogging(int flags) throws RemoteException;

    void deleteCertificate(String hostName) throws RemoteException;

    int getVersion() throws RemoteException;

    /*
     * The Samsung build's requests of its Exchange service (EasAdapter and the certificate pages
     * reach them through ExchangeUtils.getExchangeService). They are no transactions of this
     * binder: a service that takes none of them leaves them undone, and the Exchange front that
     * ExchangeUtils gives hands each on to the program's own paths.
     */
    default void setCallback(IEmailServiceCallback cb) throws RemoteException {
    }

    /**
     * This overload is told apart from the four-argument startSync only by its parameter list. On
     * a Proxy it, like every default method in this interface, does nothing and returns at once,
     * because the Proxy does not override it.
     */
    default void startSync(long mailboxId, boolean userRequest) throws RemoteException {
    }

    default void startSyncForMessageId(long mailboxId, long[] messageIds, boolean userRequest)
            throws RemoteException {
    }

    default void readyToSend() throws RemoteException {
    }

    /** The WPS build's command intent to its Exchange service (NullClient.sendCommand); as the requests above. */
    default void onStartCommand(android.content.Intent intent) throws RemoteException {
    }

    default void updateFolderList(long accountId) throws RemoteException {
    }

    default void hostChanged(long accountId) throws RemoteException {
    }

    default void loadAttachment(long attachmentId, boolean background) throws RemoteException {
    }

    default void cancelLoadAttachmentEAS(long attachmentId) throws RemoteException {
    }

    default void refreshMessageBody(long messageId, boolean withMimeData, boolean saveBody)
            throws RemoteException {
    }

    default void loadMore(long messageId) throws RemoteException {
    }

    default void loadMoreCancel() throws RemoteException {
    }

    default void deleteAccountPIMData(long accountId) throws RemoteException {
    }

    default void sendRecoveryPassword(long accountId, String password) throws RemoteException {
    }

    default void moveConversationAlways(long messageId, long mailboxId, byte[] conversationId,
            int moveToInbox) throws RemoteException {
    }

    default void emptyTrash(long accountId) throws RemoteException {
    }

    default void folderCreate(long accountId, String name, long parentMailboxId)
            throws RemoteException {
    }

    default void folderDelete(long mailboxId) throws RemoteException {
    }

    default void foldersDelete(long[] mailboxIds) throws RemoteException {
    }

    default void folderRename(long mailboxId, String name) throws RemoteException {
    }

    default void folderMove(long mailboxId, String parentServerId) throws RemoteException {
    }

    default void sendMeetingResponse(long messageId, int response) throws RemoteException {
    }

    default void sendMeetingEditedResponse(long oldMessageId, long newMessageId, int response)
            throws RemoteException {
    }

    /** Reads (data null) or sets the account's out-of-office reply. */
    default void OoOffice(long accountId, OoODataList data) throws RemoteException {
    }

    default void changeSmsSettings(long accountId) throws RemoteException {
    }

    default void refreshIRMTemplates(long accountId) throws RemoteException {
    }

    default void searchMessage(long accountId, long[] mailboxIds, long searchMailboxId,
            String text, String greaterThanDate, String lessThanDate, String deepTraversal,
            String conversationId) throws RemoteException {
    }

    default void sslCertValidationFinished(String userName, String url, int result)
            throws RemoteException {
    }

    default void cancelAutoDiscover(String userName) throws RemoteException {
    }

    /** Asks the server for the accounts' Exchange policies again; a service that sends no provisioning has none to ask. */
    default void refreshExchangePolicy() throws RemoteException {
    }

    /*
     * The WPS build's requests of its services (the Microsoft 365 service's binder takes them).
     * They are no transactions of this binder either: a service that takes none leaves them undone.
     */
    default Bundle autoDiscover(String userName, String password) throws RemoteException {
        return null;
    }

    /**
     * Unlike the two-argument default loadAttachment, this one takes a callback for the service to
     * report on. Neither has a transaction code.
     */
    default void loadAttachment(IEmailServiceCallback cb, long attachmentId, boolean background)
            throws RemoteException {
    }

    default void sendMail(long accountId) throws RemoteException {
    }

    default void deleteAccountPIMData(String emailAddress) throws RemoteException {
    }

    default void pushModify(long accountId) throws RemoteException {
    }

    /**
     * This default returns null, the same value a caller sees when the service overrides nothing.
     */
    default Bundle validate(com.android.emailcommon.provider.HostAuth hostAuth) throws RemoteException {
        return null;
    }

    /**
     * This returns null unless overridden. The extras Bundle is not written back, unlike
     * fetchFolderList's.
     */
    default Bundle sync(long accountId, Bundle syncExtras) throws RemoteException {
        return null;
    }

    /**
     * This is the third startSync overload, told apart by the int count. All three need different
     * argument types, so a call resolves to exactly one of them.
     */
    default void startSync(long mailboxId, boolean userRequest, int deltaMessageCount)
            throws RemoteException {
    }

    default void manualSync(long accountId, long mailboxId, Bundle syncExtras) throws RemoteException {
    }

    /**
     * This is the base a service extends to receive calls. Because it is its own binder, a caller
     * in the same process gets this object back from asInterface and calls it directly, with no
     * parceling.
     */
    public static abstract class Stub extends Binder implements IEmailService {
        public Stub() {
            // This registers the descriptor with this object, so queryLocalInterface on it returns
            // this instead of null.
            attachInterface(this, "com.android.emailcommon.service.IEmailService");
        }

        /**
         * A null binder gives null. A binder living in this process gives the implementing object
         * itself. Any other binder gets a new Proxy that parcels each call.
         */
        public static IEmailService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj
                    .queryLocalInterface("com.android.emailcommon.service.IEmailService");
            // The instanceof check keeps a local object registered under the same descriptor but
            // of another type from being cast.
            if (((iin != null) && (iin instanceof IEmailService))) {
                return ((IEmailService) iin);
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
            // Codes 1 through 16777215 are the range for user calls and must carry the token the
            // Proxy writes first. enforceInterface rejects a parcel whose token names another
            // interface. Codes outside the range, such as INTERFACE_TRANSACTION, pass unchecked.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("com.android.emailcommon.service.IEmailService");
            }
            switch (code) {
                case IBinder.INTERFACE_TRANSACTION:
                    // This answers a descriptor query with the same string the Proxy writes as its
                    // token.
                    reply.writeString("com.android.emailcommon.service.IEmailService");
                    return true;

                // Java evaluates arguments left to right, so the inline reads take the callback
                // binder, the account, the mailbox and the flag in the order the Proxy wrote them.
                // Any nonzero int becomes true.
                case START_SYNC:
                    this.startSync(IEmailServiceCallback.Stub.asInterface(data.readStrongBinder()),
                            data.readLong(), data.readLong(), 0 != data.readInt());
                    // Nothing goes into reply, because the Proxy sends this code oneway with no
                    // reply parcel. The same holds for SET_ACCOUNT_STATE and SET_LOGGING.
                    return true;
                case COUNT_MESSAGE: {
                    int count = countMessages(data.readLong(), data.readLong(), data.readLong());
                    // The no-exception header must come before the count, because the Proxy calls
                    // readException before readInt.
                    reply.writeNoException();
                    reply.writeInt(count);
                    return true;
                }

                case DELETE_ACCOUNT:
                    this.deleteAccount(data.readLong());
                    // Writing the header lets the Proxy's readException return normally. Because
                    // the call is two-way, the caller stays blocked until deleteAccount returns
                    // here.
                    reply.writeNoException();
                    return true;

                case STOP_SYNC:
                    this.stopSync(data.readLong());
                    reply.writeNoException();
                    return true;

                case FETCH_FOLDER_LIST: {
                    long _arg0 = data.readLong();
                    // The caller may send null, which arrives here as null. The Bundle is read
                    // only after the account id, matching the Proxy's write order.
                    Bundle _arg1 = _Parcel.readParcelable(data, Bundle.CREATOR);
                    int _result = fetchFolderList(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    // After the count, writes extras back, possibly modified, so the Proxy can
                    // refresh the caller's Bundle.
                    _Parcel.writeParcelable(reply, _arg1, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }

                case CANCEL_SYNC:
                    this.cancelSync(data.readLong());
                    reply.writeNoException();
                    return true;

                case AUTO_DISCOVER: {
                    // A null HostAuthCompat arrives as null, and a null result is written as the
                    // single marker 0.
                    Bundle _result = autoDiscover(_Parcel.readParcelable(data, HostAuthCompat.CREATOR));
                    reply.writeNoException();
                    _Parcel.writeParcelable(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }

                case SEARCH_MESSAGES: {
                    // The reads follow the write order: the account id, then the marked
                    // SearchParams, then the destination mailbox. Swapping any of them would
                    // misread the rest.
                    int count = searchMessages(data.readLong(), _Parcel.readParcelable(data,
                            SearchParams.CREATOR), data.readLong());
                    reply.writeNoException();
                    reply.writeInt(count);
                    return true;
                }

                case SET_ACCOUNT_STATE:
                    // The account state is read as a plain int and applied without a reply,
                    // because the call is oneway.
                    setAccountState(data.readLong(), data.readInt());
                    return true;

                case GET_CAPABILITIES: {
                    // Both strings are read in the order written. A null string written by the
                    // Proxy comes back as null.
                    Bundle bundle = getCapabilities(data.readString(), data.readString());
                    reply.writeNoException();
                    // A null Bundle from getCapabilities is sent as the marker 0, and the Proxy
                    // returns null for it.
                    _Parcel.writeParcelable(reply, bundle, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }

                case SET_LOGGING: {
                    // The flags int is passed straight to setLogging. Nothing goes back to the
                    // oneway caller.
                    setLogging(data.readInt());
                    return true;
                }

                case DELETE_CERTIFICATE: {
                    // The host string is passed as written. Only the no-exception header goes
                    // back, so the caller just waits for completion.
                    deleteCertificate(data.readString());
                    reply.writeNoException();
                    return true;
                }

                case GET_VERSION: {
                    int version = getVersion();
                    reply.writeNoException();
                    // The version follows the header, in the order the Proxy reads it.
                    reply.writeInt(version);
                    return true;
                }
            }

            // Unknown codes, and every default method since none has a code, fall to Binder's own
            // handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * This is the client side of a remote service. Each method obtains pooled parcels, writes
         * the token and then its arguments, transacts on mRemote, and recycles the parcels in
         * finally, so they go back to the pool even when transact throws.
         */
        private static class Proxy implements IEmailService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void startSync(IEmailServiceCallback cb, long accountId, long mailboxId,
                    boolean backgroundSync) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
                    // A null callback is written as a null binder, which the Stub's asInterface
                    // turns back into null.
                    _data.writeStrongInterface(cb);
                    _data.writeLong(accountId);
                    _data.writeLong(mailboxId);
                    _data.writeInt(backgroundSync ? 1 : 0);
                    // FLAG_ONEWAY with a null reply makes transact return at once. The service's
                    // outcome and exceptions never come back here.
                    mRemote.transact(START_SYNC, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
            @Override
            public int countMessages(long accountId, long mailboxId, long specialMailboxFlag)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
                    _data.writeLong(accountId);
                    _data.writeLong(mailboxId);
                    _data.writeLong(specialMailboxFlag);
                    mRemote.transact(Stub.COUNT_MESSAGE, _data, _reply, 0);
                    // readException rethrows an exception the service wrote into the reply.
                    // Otherwise it consumes the header, so the next read is the count.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override
            public void deleteAccount(long accountId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
                    _data.writeLong(accountId);
                    mRemote.transact(DELETE_ACCOUNT, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stopSync(long mailboxId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
                    _data.writeLong(mailboxId);
                    mRemote.transact(STOP_SYNC, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int fetchFolderList(long accountId, Bundle _result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _tmp;
                try {
                    _data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
                    _data.writeLong(accountId);
                    // The caller's Bundle goes out with the 0/1 marker so the Stub can rebuild it,
                    // or null.
                    _Parcel.writeParcelable(_data, _result, 0);
                    mRemote.transact(FETCH_FOLDER_LIST, _data, _reply, 0);
                    _reply.readException();
                    _tmp = _reply.readInt();
                    // The returned marker decides whether the service sent the Bundle back. When
                    // it is 1, the fields are read into the caller's own object rather than into a
                    // new Bundle.
                    if (0 != _reply.readInt()) {
                        _result.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _tmp;
            }

            @Override
            public void cancelSync(long accountId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
                    _data.writeLong(accountId);
                    mRemote.transact(CANCEL_SYNC, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle autoDiscover(HostAuthCompat auth)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result = null;
                try {
                    _data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
                    _Parcel.writeParcelable(_data, auth, 0);
                    mRemote.transact(AUTO_DISCOVER, _data, _reply, 0);
                    _reply.readException();
                    // The result is rebuilt through its marker and is null when the service
                    // returned null.
                    _result = _Parcel.readParcelable(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int searchMessages(long accountId, SearchParams searchParams, long destMailboxId)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
                    _data.writeLong(accountId);
                    // The SearchParams goes between the two longs, the same position the Stub
                    // reads it from.
                    _Parcel.writeParcelable(_data, searchParams, 0);
                    _data.writeLong(destMailboxId);
                    mRemote.transact(SEARCH_MESSAGES, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setAccountState(long accountId, int accountState) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
                    _data.writeLong(accountId);
                    _data.writeInt(accountState);
                    // As with startSync, this returns without waiting and no reply parcel is
                    // obtained.
                    mRemote.transact(SET_ACCOUNT_STATE, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public Bundle getCapabilities(String protocol, String hostAuthString)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result = null;
                try {
                    _data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
                    _data.writeString(protocol);
                    _data.writeString(hostAuthString);
                    mRemote.transact(GET_CAPABILITIES, _data, _reply, 0);
                    _reply.readException();
                    // This reads the marked Bundle the Stub wrote with
                    // PARCELABLE_WRITE_RETURN_VALUE, which may be null.
                    _result = _Parcel.readParcelable(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setLogging(int flags) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
                    _data.writeInt(flags);
                    // Oneway again: the logging flags are handed off and the method returns at
                    // once.
                    mRemote.transact(SET_LOGGING, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void deleteCertificate(String hostAddress) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
                    _data.writeString(hostAddress);
                    mRemote.transact(DELETE_CERTIFICATE, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
                    mRemote.transact(GET_VERSION, _data, _reply, 0);
                    _reply.readException();
                    // Returning inside try is safe here: readInt finishes before finally recycles
                    // the reply.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Each Parcelable is wrapped in a presence marker so null crosses the binder. A write puts 1
     * and then the object, or just 0. A read takes the marker and calls the creator only when it
     * is nonzero. Both ends must use this format for the same argument, or the marker would be
     * read as part of the object.
     */
    static class _Parcel {
        private static <T extends Parcelable> T readParcelable(Parcel parcel,
                Parcelable.Creator<T> c) {
            return readNullableParcelable(parcel, c);
        }

        private static <T extends Parcelable> T readNullableParcelable(Parcel parcel,
                Parcelable.Creator<T> c) {
            if (0 != parcel.readInt()) {
                return c.createFromParcel(parcel);
            }
            return null;
        }

        private static <T extends Parcelable> void writeParcelable(Parcel parcel, T parcelable,
                int flags) {
            writeNullableParcelable(parcel, parcelable, flags);
        }

        private static <T extends Parcelable> void writeNullableParcelable(Parcel parcel,
                T parcelable, int flags) {
            if (null != parcelable) {
                parcel.writeInt(1);
                parcelable.writeToParcel(parcel, flags);
            } else {
                parcel.writeInt(0);
            }
        }
    }

    /**
     * This is a do-nothing implementation: void calls return at once and value calls give 0 or
     * null. asBinder is null, so it has no binder to send to another process.
     */
    public static class Default implements com.android.emailcommon.service.IEmailService {
        @Override
        public void startSync(IEmailServiceCallback cb, long accountId, long mailboxId,
                boolean backgroundSync) {
        }

        @Override
        public void deleteAccount(long accountId) {
        }

        @Override
        public void stopSync(long mailboxId) {
        }

        @Override
        public int fetchFolderList(long accountId, Bundle bundle) {
            return 0;
        }

        @Override
        public void cancelSync(long mailboxId) {
        }

        @Override
        public Bundle autoDiscover(HostAuthCompat hostAuthCompat) {
            return null;
        }

        @Override
        public int searchMessages(long accountId, SearchParams params, long destMailboxId) {
            return 0;
        }

        @Override
        public int countMessages(long accountId, long mailboxId, long specialMailboxFlag) {
            return 0;
        }

        @Override
        public void setAccountState(long accountId, int accountState) {
        }

        @Override
        public Bundle getCapabilities(String protocol, String hostAuthString) {
            return null;
        }

        @Override
        public void setLogging(int flags) {
        }

        @Override
        public void deleteCertificate(String hostAddress) {
        }

        @Override
        public int getVersion() {
            return 0;
        }

        @Override public IBinder asBinder() {
            return null;
        }
    }

}
