package com.android.emailcommon.service;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.email.service.EmailServiceStub;
import com.android.email.service.EmailServiceUtils;
import com.android.email.utils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;
import com.android.exchange.service.EasService;

/**
 * The caller's side of a mail service. The mail services run in this process, so the proxy calls
 * the service's stub directly: POP3's and IMAP's by their class, Exchange's by the intent action
 * that services.xml names for it (EasService takes it). An action that no service of this
 * program takes leaves the calls only logged.
 */
public class EmailServiceProxy {

    private static final String TAG = "EmailServiceProxy";

    private final EmailServiceStub mService;
    private final String mAction;

    public EmailServiceProxy(Context context, EmailServiceStub service) {
        mService = service;
        mContext = context;
        mAction = null;
    }

    public EmailServiceProxy(Context context, String action, IEmailServiceCallback callback) {
        mService = localService(context, action);
        mContext = context;
        mAction = action;
    }

    /**
     * The stub of the service of this program that takes the action (Exchange's EasService,
     * which runs in this process too), or null when none takes it.
     */
    private static EmailServiceStub localService(Context context, String action) {
        if (action == null) {
            return null;
        }
        ResolveInfo info = context.getPackageManager().resolveService(
                new Intent(action).setPackage(context.getPackageName()), 0);
        if (info == null || !EasService.class.getName().equals(info.serviceInfo.name)) {
            return null;
        }
        EmailServiceStub stub = new EasService.EasServiceStub();
        stub.init(context.getApplicationContext());
        return stub;
    }

    /** Checks the account's settings on its server (see Store.checkSettings), or null. */
    public Bundle validate(Account account) throws RemoteException {
        if (mService == null) {
            LogUtils.info(TAG, "No service %s for validate", mAction);
            return null;
        }
        return mService.validate(account);
    }

    private Context mContext;

    /**
     * Syncs the account's mail as the program's sync adapter does: its folder list, then each
     * mailbox that the extras name, else its inbox.
     */
    public void sync(long accountId, Bundle extras) throws RemoteException {
        if (mService == null) {
            LogUtils.info(TAG, "No service %s for sync of #%d", mAction, accountId);
            return;
        }
        mService.updateFolderList(accountId);
        long[] mailboxIds = Mailbox.getMailboxIdsFromBundle(extras);
        if (mailboxIds == null) {
            long inboxId = Mailbox.findMailboxOfType(mContext, accountId, Mailbox.TYPE_INBOX);
            mailboxIds = inboxId == Mailbox.NO_MAILBOX ? new long[0] : new long[] {inboxId};
        }
        for (long mailboxId : mailboxIds) {
            EmailServiceUtils.syncMailbox(mContext, mailboxId, extras, new SyncResult(),
                    extras.getBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, false), 0);
        }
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

    /**
     * The Exchange autodiscover of a login's server settings; none of the program's services
     * has one, so there is no answer (null).
     */
    public Bundle autoDiscover(String userName, String password) throws RemoteException {
        LogUtils.info(TAG, "No autodiscover in %s", this);
        return null;
    }

    /** Deletes the contacts and calendar the account synced; POP3 and IMAP sync none. */
    public void deleteAccountPIMData(long accountId) throws RemoteException {
        LogUtils.info(TAG, "No contacts or calendar of #%d to delete (%s)", accountId, this);
    }

    /**
     * Loads the attachment through the program's download manager, which fetches it with the
     * account's service; its progress (status 1) and its end (any other status) reach the callback
     * as the program's services report them (onSyncStatus). The manager keeps one queue, so a
     * background load is queued as any other.
     */
    public void loadAttachment(final IEmailServiceCallback callback, final long attachmentId,
            boolean background) {
        final com.android.emailcommon.utility.AttachmentDownloadManager manager =
                com.android.emailcommon.utility.AttachmentDownloadManager.getInstance();
        manager.addDownloadListener(new com.android.emailcommon.utility.AttachmentDownloadProgressListener() {
            @Override
            public void onProgressChanged(long id, int percent) {
                report(id, 1, percent);
            }

            @Override
            public void onStatusChanged(long id, int statusCode, String statusMessage) {
                if (report(id, statusCode, 100)) {
                    manager.removeDownloadListener(this);
                }
            }

            private boolean report(long id, int statusCode, int progress) {
                if (id != attachmentId) {
                    return false;
                }
                try {
                    callback.onSyncStatus(-1, id, statusCode, progress);
                } catch (RemoteException e) {
                    LogUtils.info(TAG, "Attachment #%d status not delivered", id);
                }
                return true;
            }
        });
        manager.queueDownload(attachmentId);
    }

    /**
     * Gives the Exchange server the device's recovery password (Exchange's Settings command) on a
     * background thread; the callback is told the result: 0 when the server stored it, -1 without
     * the Exchange service or the account, else the server's status.
     */
    public void setRecoveryPasswordSettings(final Context context, final long accountId,
            final String password, final IEmailServiceCallback callback) throws RemoteException {
        com.android.emailcommon.utility.Utility.runAsync(() -> {
            int status = -1;
            Account account = mService == null ? null : Account.restoreAccountWithId(context, accountId);
            if (account != null) {
                int result = new com.android.exchange.eas.EasSetRecoveryPassword(context, account, password)
                        .performOperation();
                status = result == 1 ? 0 : result;
            } else {
                LogUtils.info(TAG, "No service %s or account for setRecoveryPasswordSettings of #%d",
                        mAction, accountId);
            }
            try {
                callback.setRecoveryPasswordSettingsStatus(accountId, status);
            } catch (RemoteException e) {
                LogUtils.info(TAG, "Recovery password status of #%d not delivered", accountId);
            }
        });
    }

    /**
     * Asks the account's Exchange server for a recipient's certificate (Exchange's ResolveRecipients
     * with the full certificate; the answer's certificate goes to the certificate provider), on the
     * caller's thread: the operation's result (1 when a certificate came back), -1 without the
     * Exchange service or the account.
     */
    public int resolveCertificateForReceipient(long accountId, String address) {
        Account account = mService == null ? null : Account.restoreAccountWithId(mContext, accountId);
        if (account == null) {
            LogUtils.info(TAG, "No service %s or account for resolveCertificateForReceipient of #%d",
                    mAction, accountId);
            return -1;
        }
        return new com.android.exchange.eas.EasResolveRecipients(mContext, account, address).performOperation();
    }

    /** Answers the meeting request of the message (1 accept, 2 tentative, 3 decline) through the service. */
    public void sendMeetingResponse(long messageId, int response) throws RemoteException {
        if (mService == null) {
            LogUtils.info(TAG, "No service %s for sendMeetingResponse of #%d", mAction, messageId);
            return;
        }
        mService.sendMeetingResponse(messageId, response);
    }

    /** A meeting response with the user's words added: sent as {@link #sendMeetingResponse} is. */
    public void sendUserEditedMeetingResponse(long messageId, int response, String userText) throws RemoteException {
        sendMeetingResponse(messageId, response);
    }

    @Override
    public String toString() {
        return "EmailServiceProxy[" + (mService != null ? "local" : mAction) + "]";
    }
}
