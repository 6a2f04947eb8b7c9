package com.android.emailcommon.service;

import android.content.Context;
import android.os.RemoteException;

import com.android.email.service.EmailServiceStub;
import com.android.email.utils.LogUtils;

/**
 * The caller's side of a mail service. The POP3 and IMAP services run in this process, so their
 * proxy calls the service's stub directly; a service of another package (Exchange), named by its
 * intent action, is not installed with this program, and its calls are only logged.
 */
public class EmailServiceProxy {

    private static final String TAG = "EmailServiceProxy";

    private final EmailServiceStub mService;
    private final String mAction;

    public EmailServiceProxy(Context context, EmailServiceStub service) {
        mService = service;
        mAction = null;
    }

    public EmailServiceProxy(Context context, String action, IEmailServiceCallback callback) {
        mService = null;
        mAction = action;
    }

    /** Reads the server's folders into the account's mailboxes. */
    public void updateFolderList(long accountId) throws RemoteException {
        if (mService == null) {
            LogUtils.info(TAG, "No service %s for updateFolderList of #%d", mAction, accountId);
            return;
        }
        mService.updateFolderList(accountId);
    }

    /** Sends the account's outbox. */
    public void sendMail(long accountId) throws RemoteException {
        if (mService == null) {
            LogUtils.info(TAG, "No service %s for sendMail of #%d", mAction, accountId);
            return;
        }
        mService.sendMail(accountId);
    }

    /** Deletes the contacts and calendar the account synced; POP3 and IMAP sync none. */
    public void deleteAccountPIMData(long accountId) throws RemoteException {
        LogUtils.info(TAG, "No contacts or calendar of #%d to delete (%s)", accountId, this);
    }

    @Override
    public String toString() {
        return "EmailServiceProxy[" + (mService != null ? "local" : mAction) + "]";
    }
}
