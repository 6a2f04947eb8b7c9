package com.android.email.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.android.email.provider.EmailProvider;
import com.android.email.utils.LogUtils;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.provider.OutOfOffice;
import com.android.emailcommon.service.EmailServiceCallback;
import com.android.emailcommon.service.EmailServiceProxy;
import com.android.emailcommon.service.IEmailServiceCallback;
import com.android.emailcommon.service.SearchParams;

/**
 * The Samsung and Amazon builds' front of the mail services: their screens ask it for syncs,
 * checks and loads, and register for the services' progress reports. It hands each request on to
 * the program's own paths: syncs go to the sync manager (the program's sync adapters run
 * ImapService, Pop3Service and Exchange), a check to the account's EmailServiceProxy, an
 * attachment load to the provider's attachment state, as the program's attachment pane does, and
 * a meeting response to the provider as the invitation's buttons do. What none of the program's
 * services offers (out-of-office replies) answers as not done.
 */
public class ServiceController extends Service {

    private static final String TAG = "ServiceController";

    /** The attachment states of the provider's ui attachments (downloading, not saved). */
    private static final int ATTACHMENT_STATE_DOWNLOADING = 2;
    private static final int ATTACHMENT_STATE_NOT_SAVED = 0;

    private static final RemoteCallbackList<IEmailServiceCallback> sCallbackList =
            new RemoteCallbackList<IEmailServiceCallback>();
    private static final EmailServiceCallback sCallback = new EmailServiceCallback(sCallbackList);

    private static volatile ServiceController sInstance;
    private static volatile Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        sInstance = this;
    }

    @Override
    public void onDestroy() {
        if (sInstance == this) {
            sInstance = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * A mailbox with changes waiting (UpsyncAlarmReceiver's extra): its account's pending changes go
     * to the server, in the background (an IMAP account's through ImapService; a POP3 account
     * sends its deletes with its next sync).
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final Mailbox mailbox = intent == null ? null
                : intent.getParcelableExtra(UpsyncAlarmReceiver.UPSYNC_MAILBOX);
        if (mailbox != null) {
            final Context context = getApplicationContext();
            new Thread("upsync " + mailbox.mId) {
                @Override
                public void run() {
                    Account account = Account.restoreAccountWithId(context, mailbox.mAccountKey);
                    if (account != null && com.android.emailcommon.provider.HostAuth.SCHEME_IMAP
                            .equals(account.getProtocol(context))) {
                        try {
                            ImapService.processPendingActions(context, account);
                        } catch (MessagingException e) {
                            LogUtils.error(TAG, "Changes of mailbox #%d not sent: %s", mailbox.mId,
                                    e.getMessage());
                        }
                    }
                }
            }.start();
        }
        return START_NOT_STICKY;
    }

    /** The running controller, or one that works on the context of the last request. */
    public static synchronized ServiceController getInstance() {
        if (sInstance == null) {
            sInstance = new ServiceController();
        }
        return sInstance;
    }

    private static void remember(Context context) {
        if (context != null) {
            sContext = context.getApplicationContext();
        }
    }

    /** The callback that hands a service's report on to every registered callback. */
    public static EmailServiceCallback callback() {
        return sCallback;
    }

    public static void addCallback(EmailServiceCallback cb) {
        sCallbackList.register(cb);
    }

    public static void removeCallback(EmailServiceCallback cb) {
        sCallbackList.unregister(cb);
    }

    private static android.accounts.Account amAccount(Context context, Account account) {
        EmailServiceUtils.EmailServiceInfo info =
                EmailServiceUtils.getServiceInfo(context, account.getProtocol(context));
        return info == null ? null
                : new android.accounts.Account(account.mEmailAddress, info.accountType);
    }

    /** Asks the sync manager for a sync of the account, or of one of its mailboxes. */
    private static void requestSync(Context context, Account account, Bundle extras) {
        android.accounts.Account amAccount = amAccount(context, account);
        if (amAccount != null) {
            ContentResolver.requestSync(amAccount, EmailContent.AUTHORITY, extras);
        }
    }

    /**
     * Wakes the syncs up for the reason given: each account's sync is asked for, so that what
     * waits to go to the servers goes, and what came there comes in.
     */
    public static void kick(String reason) {
        Context context = sContext;
        if (context == null) {
            LogUtils.info(TAG, "kick (%s) before any request: nothing to sync", reason);
            return;
        }
        LogUtils.info(TAG, "kick: %s", reason);
        try (Cursor c = context.getContentResolver().query(Account.CONTENT_URI,
                EmailContent.ID_PROJECTION, null, null, null)) {
            while (c != null && c.moveToNext()) {
                Account account = Account.restoreAccountWithId(context, c.getLong(0));
                if (account != null) {
                    requestSync(context, account, new Bundle());
                }
            }
        }
    }

    /** A manual sync of the mailbox, with the caller's sync flags. */
    public static void startSync(Context context, long mailboxId, int flags) {
        remember(context);
        Mailbox mailbox = Mailbox.restoreMailboxWithId(context, mailboxId);
        Account account = mailbox == null ? null
                : Account.restoreAccountWithId(context, mailbox.mAccountKey);
        if (account == null) {
            return;
        }
        Bundle extras = Mailbox.createSyncBundle(mailboxId);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        extras.putInt("sync_flags", flags);
        requestSync(context, account, extras);
    }

    /** Stops the syncs that run or wait for the account. */
    public void stopAccountSyncs(long accountId) {
        Context context = sContext;
        Account account = context == null ? null : Account.restoreAccountWithId(context, accountId);
        android.accounts.Account amAccount = account == null ? null : amAccount(context, account);
        if (amAccount != null) {
            ContentResolver.cancelSync(amAccount, EmailContent.AUTHORITY);
        }
    }

    /**
     * Checks the account's settings on its servers through its service; the Bundle holds the
     * result code. Without a service for the account there is nothing to check with.
     */
    public static Bundle validate(Context context, Account account, boolean autoSetup)
            throws RemoteException {
        remember(context);
        EmailServiceProxy proxy = EmailServiceUtils.getServiceForProtocol(
                account.getProtocol(context));
        Bundle result = proxy == null ? null : proxy.validate(account);
        if (result == null) {
            throw new IllegalStateException("No service checks " + account.getProtocol(context));
        }
        return result;
    }

    /**
     * The account's server settings changed: its folders are read again with the new settings.
     */
    public static void hostChanged(Context context, long accountId) throws RemoteException {
        remember(context);
        EmailServiceProxy proxy = EmailServiceUtils.getServiceForAccount(context, accountId);
        if (proxy != null) {
            proxy.updateFolderList(accountId);
        }
    }

    /** Queues the attachment's download, as the attachment pane does. */
    public static void loadAttachment(Context context, long attachmentId, long accountId,
            boolean background) {
        remember(context);
        ContentValues values = new ContentValues(4);
        values.put("state", ATTACHMENT_STATE_DOWNLOADING);
        values.put("destination", 0);
        values.put("rendition", 1);
        values.put("delayDownload", background);
        context.getContentResolver().update(EmailProvider.uiUri("uiattachment", attachmentId),
                values, null, null);
    }

    /** The user asked for the attachment: it loads in the foreground. */
    public static void requestLoadAttachment(Context context, long attachmentId) {
        EmailContent.Attachment attachment =
                EmailContent.Attachment.restoreAttachmentWithId(context, attachmentId);
        loadAttachment(context, attachmentId, attachment == null ? -1 : attachment.mAccountKey,
                false);
    }

    /** Takes the attachment out of the download queue. */
    public void cancelLoadAttachment(long attachmentId) {
        Context context = sContext;
        if (context == null) {
            return;
        }
        ContentValues values = new ContentValues(2);
        values.put("state", ATTACHMENT_STATE_NOT_SAVED);
        values.put("downloadedSize", 0);
        context.getContentResolver().update(EmailProvider.uiUri("uiattachment", attachmentId),
                values, null, null);
    }

    /**
     * Loads the whole of a message whose body came in part: its mailbox is synced again, which
     * fetches the bodies the sync left out; the report says when the load is asked for.
     */
    public static void loadFullMessage(Context context, long messageId) {
        remember(context);
        EmailContent.Message message = EmailContent.Message.restoreMessageWithId(context, messageId);
        if (message == null) {
            return;
        }
        startSync(context, message.mMailboxKey, 0);
        try {
            sCallback.loadFullMessageStatus(messageId, 1, 0);
        } catch (RemoteException e) {
            // The reports are best-effort.
        }
    }

    /**
     * A search on the account's server. The program's mail services search on the device only
     * (the provider's search), so the server finds nothing here: no results are added.
     */
    public static int searchMessages(Context context, long accountId, SearchParams searchParams)
            throws MessagingException {
        remember(context);
        LogUtils.info(TAG, "No service searches the server of #%d", accountId);
        return 0;
    }

    /** Answers the message's meeting request through the provider, as the invitation's buttons do. */
    public static void sendMeetingResponse(Context context, long messageId, int response) {
        remember(context);
        ContentValues values = new ContentValues(1);
        values.put("respond", response);
        context.getContentResolver().update(EmailProvider.uiUri("uimessage", messageId), values,
                null, null);
    }

    /** Out-of-office replies are set on an Exchange server; no service of the program reads them. */
    public static boolean getOutOfOfficeState(Context context, long accountId) {
        remember(context);
        LogUtils.info(TAG, "No service reads the out-of-office state of #%d", accountId);
        return false;
    }

    /** As getOutOfOfficeState: nothing sets it, so the answer is that it was not set. */
    public static boolean setOutOfOfficeState(Context context, long accountId, OutOfOffice info) {
        remember(context);
        LogUtils.info(TAG, "No service sets the out-of-office state of #%d", accountId);
        return false;
    }
}
