package com.android.emailcommon.sync;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.amazon.pim.logging.Logging;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.OutOfOffice;
import com.android.emailcommon.service.IEmailService;
import com.android.emailcommon.service.IEmailServiceCallback;
import com.android.emailcommon.service.SearchParams;

/**
 * Base class for EmailServices
 */
public class BaseEmailService extends IEmailService.Stub implements IEmailService {

    /**
     * Every method here is a default for subclasses to override: void calls do nothing, and the
     * rest return null, 0 or false.
     */
    @Override
    public IBinder asBinder() {
        return null;
    }

    @Override
    public Bundle validate(Account account, boolean createOnSuccess) throws RemoteException {
        return null;
    }

    @Override
    public Bundle autoDiscover(String userName, String password) throws RemoteException {
        return null;
    }

    @Override
    public void startSync(long mailboxId, int reason) throws RemoteException {
    }

    @Override
    public void stopSync(long mailboxId) throws RemoteException {
    }

    @Override
    public void loadAttachment(long attachmentId, boolean background) throws RemoteException {
    }

    @Override
    public void loadFullMessage(long messageId) throws RemoteException {
    }

    @Override
    public void updateFolderList(long accountId) throws RemoteException {
    }

    @Override
    public void setCallback(IEmailServiceCallback cb) throws RemoteException {
    }

    @Override
    public void setDebugFlags(int flags) throws RemoteException {
        // Debug flags are the one setting this base class applies, passing them straight to the
        // shared logging flags.
        Logging.setDebugFlags(flags);
    }

    @Override
    public void hostChanged(long accountId) throws RemoteException {
    }

    @Override
    public void sendMeetingResponse(long messageId, int response) throws RemoteException {
    }

    @Override
    public void deleteAccountPIMData(long accountId) throws RemoteException {
    }

    @Override
    public int getApiLevel() throws RemoteException {
        // Fixed API level reported to every caller unless a subclass overrides it.
        return 3;
    }

    @Override
    public int searchMessages(long accountId, SearchParams params, long destMailboxId)
            throws RemoteException {
        // Returns 0 and writes nothing to destMailboxId unless a subclass implements search.
        return 0;
    }

    @Override
    public void bind() throws RemoteException {
    }

    @Override
    public boolean setOutOfOfficeState(long accountId, OutOfOffice info) throws RemoteException {
        return false;
    }

    @Override
    public boolean getOutOfOfficeState(long accountId) throws RemoteException {
        return false;
    }
}
