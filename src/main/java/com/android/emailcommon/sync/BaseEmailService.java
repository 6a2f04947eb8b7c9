/*
 * Supplies a do-nothing default for every IEmailService call, so a protocol service can extend
 * this Binder stub and override only the calls it handles. Because the object is both the stub and
 * the interface, local code and remote clients reach the same methods on it.
 */
package com.android.emailcommon.sync;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.amazon.pim.logging.Logging;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.OutOfOffice;
import com.android.emailcommon.service.HostAuthCompat;
import com.android.emailcommon.service.IEmailService;
import com.android.emailcommon.service.IEmailServiceCallback;
import com.android.emailcommon.service.SearchParams;

/**
 * Base class for EmailServices
 */
public class BaseEmailService extends IEmailService.Stub implements IEmailService {

    /**
     * Apart from asBinder, which returns this binder, every method here is a default for
     * subclasses to override: void calls do nothing, and the rest return null, 0 or false.
     */
    @Override
    public IBinder asBinder() {
        // The stub is its own binder, so there is no separate IBinder object to return.
        return this;
    }

    public Bundle validate(Account account, boolean createOnSuccess) throws RemoteException {
        // Until a subclass overrides this, callers get only a null bundle and must cope with that.
        return null;
    }

    public Bundle autoDiscover(String userName, String password) throws RemoteException {
        return null;
    }

    public void startSync(long mailboxId, int reason) throws RemoteException {
    }

    @Override
    public void stopSync(long mailboxId) throws RemoteException {
    }

    public void loadAttachment(long attachmentId, boolean background) throws RemoteException {
    }

    public void loadFullMessage(long messageId) throws RemoteException {
    }

    public void updateFolderList(long accountId) throws RemoteException {
    }

    public void setCallback(IEmailServiceCallback cb) throws RemoteException {
    }

    public void setDebugFlags(int flags) throws RemoteException {
        // This is the one default with an effect: the flags go to the process-wide Logging
        // settings, whereas setLogging below drops its flags.
        Logging.setDebugFlags(flags);
    }

    public void hostChanged(long accountId) throws RemoteException {
    }

    public void sendMeetingResponse(long messageId, int response) throws RemoteException {
    }

    public void deleteAccountPIMData(long accountId) throws RemoteException {
    }

    public int getApiLevel() throws RemoteException {
        // A fixed level of 3 is reported unless overridden, separate from getVersion, which
        // reports 0.
        return 3;
    }

    @Override
    public int searchMessages(long accountId, SearchParams params, long destMailboxId)
            throws RemoteException {
        // A result of zero means a search against this default finds nothing.
        return 0;
    }

    public void bind() throws RemoteException {
    }

    public boolean setOutOfOfficeState(long accountId, OutOfOffice info) throws RemoteException {
        // False reports that the out-of-office change was not applied, and getOutOfOfficeState
        // below also answers false.
        return false;
    }

    public boolean getOutOfOfficeState(long accountId) throws RemoteException {
        return false;
    }

    // The program's own calls of the interface: none of them does anything here.
    @Override
    public void startSync(IEmailServiceCallback cb, long accountId, long mailboxId,
            boolean backgroundSync) throws RemoteException {
    }

    @Override
    public int countMessages(long accountId, long mailboxId, long specialMailboxId)
            throws RemoteException {
        return 0;
    }

    @Override
    public void deleteAccount(long accountId) throws RemoteException {
    }

    @Override
    public int fetchFolderList(long accountId, Bundle extras) throws RemoteException {
        return 0;
    }

    @Override
    public void cancelSync(long mailboxId) throws RemoteException {
    }

    /**
     * This HostAuthCompat overload is a different method from the two-string autoDiscover above,
     * so overriding one leaves the other returning null.
     */
    @Override
    public Bundle autoDiscover(HostAuthCompat auth) throws RemoteException {
        return null;
    }

    @Override
    public void setAccountState(long accountId, int accountState) throws RemoteException {
    }

    @Override
    public Bundle getCapabilities(String protocol, String hostAuthCom) throws RemoteException {
        return null;
    }

    /**
     * Unlike setDebugFlags, this default discards the flags without touching Logging.
     */
    @Override
    public void setLogging(int flags) throws RemoteException {
    }

    @Override
    public void deleteCertificate(String hostName) throws RemoteException {
    }

    @Override
    public int getVersion() throws RemoteException {
        return 0;
    }
}
