/*
 * Exposes the POP3 account service to the email app through a binder, starting managed sync
 * threads only for inbox and outbox mailboxes and building an SMTP thread for the outbox and a
 * POP3 thread for the inbox. updateFolderList creates the account's default mailboxes once, using
 * a flag bit on the inbox as a one-shot marker, and then notifies the UI. The static helpers let
 * sync code decide whether pending message updates or deletes still need sending for a mailbox;
 * they depend on the account's delete policy and clear or purge the upsync tables as a side
 * effect.
 */
package com.android.email.service.pop3;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.email.smtp.SmtpSyncThread;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.service.AccountServiceProxy;
import com.android.emailcommon.service.IEmailService;
import com.android.emailcommon.service.IEmailServiceCallback;
import com.android.emailcommon.service.ServiceBinder;
import com.android.emailcommon.sync.BaseEmailService;
import com.android.emailcommon.sync.ProtocolService;
import com.android.emailcommon.sync.SyncThread;

public class Pop3ProtocolService extends ProtocolService {

    // Mailbox types created for every account
    private static final int[] DEFAULT_MAILBOXES = new int[] {
        3,
        4,
        5,
        6
    };

    /*
     * IMPORTANT RULES FOR CLASSES EXTENDING BaseEmailService!
     *
     * See documentation in BaseEmailService.
     */
    private final IEmailService.Stub mBinder = new BaseEmailService() {

        // Validation runs on a throwaway Pop3SyncThread that is not tied to any mailbox.
        @Override
        public Bundle validate(final Account acct, final boolean canSubmit)
                throws RemoteException {
            Pop3SyncThread pop3SyncThread = new Pop3SyncThread(Pop3ProtocolService.this);
            return pop3SyncThread.validateAccount(Pop3ProtocolService.this, acct, canSubmit);
        }

        @Override
        public void startSync(long mailboxId, int reason) throws RemoteException {
            // A missing mailbox or any type other than inbox or outbox gets status 0 reported at
            // once and no thread is started.
            Mailbox mailbox = Mailbox.restoreMailboxWithId(Pop3ProtocolService.this, mailboxId);
            // Only the inbox and outbox are synced
            if (mailbox != null && (mailbox.mType == Mailbox.TYPE_INBOX ||
                    mailbox.mType == Mailbox.TYPE_OUTBOX)) {
                resetOrCreateManagedThreadForMailbox(mailbox, reason);
            } else {
                callback().syncMailboxStatus(mailboxId, 0,
                        null, false);
            }
        }

        // Left empty, so a running POP3 or SMTP thread is not stopped through this call.
        @Override
        public void stopSync(long mailboxId) throws RemoteException {
        }

        @Override
        public void updateFolderList(long acctId) throws RemoteException {
            Mailbox mailbox = Mailbox.restoreMailboxOfType(Pop3ProtocolService.this, acctId, Mailbox.TYPE_INBOX);
            // The bit is cleared before the default mailboxes are created, so only the first call
            // for an account creates them; flags 0x10018, for example, become 0x18. This is the
            // same value, 65536, that the IMAP inbox check compares against.
            if ((mailbox.mFlags & 0x10000 ) != 0) {
                ContentValues cv = new ContentValues();
                cv.put("flags", mailbox.mFlags & ~0x10000);
                mailbox.update(Pop3ProtocolService.this, cv);
                // Create the default mailboxes where needed
                for (int type : DEFAULT_MAILBOXES) {
                    // Runs once for each of the four types in DEFAULT_MAILBOXES, all for the same
                    // account.
                    Mailbox.findOrCreateMailboxOfType(Pop3ProtocolService.this, acctId, type);
                }
            }
            // Update the UI so that we reflect any changes
            AccountServiceProxy proxy = new AccountServiceProxy(Pop3ProtocolService.this);
            // The UI is notified on every call, whether or not any mailboxes were just created; a
            // RemoteException here propagates to the caller.
            proxy.notifyNewMailbox(mailbox.mId);
        }

        @Override
        public void setCallback(IEmailServiceCallback cb) throws RemoteException {
            sCallbackList.register(cb);
        }

        @Override
        public void loadFullMessage(long messageId) throws RemoteException {
            // This is used when a fully-loaded message is needed (for example, attachment EML msg)
            // First we mark the message as "selected", since we need it to be loaded
            ContentValues cv = new ContentValues();
            // Marked before the resync so the new thread sees the message as needing a full load.
            cv.put("flagLoaded", 2);
            Uri uri = ContentUris.withAppendedId(EmailContent.Message.CONTENT_URI, messageId);
            getContentResolver().update(uri, cv, null, null);
            // Then we resync the message's mailbox
            EmailContent.Message msg =
                    EmailContent.Message.restoreMessageWithId(Pop3ProtocolService.this, messageId);
            if (msg != null) {
                long mailboxId;
                // Unlike IMAP, there is no search-result mailbox, so the message's own mailbox is
                // always resynced.
                mailboxId = msg.mMailboxKey;

                Mailbox mailbox =
                        Mailbox.restoreMailboxWithId(Pop3ProtocolService.this, mailboxId);
                if (mailbox != null) {
                    resetOrCreateManagedThreadForMailbox(mailbox,
                            10, null);
                    // The status is reported as soon as the thread has been started or reset, not
                    // when loading finishes.
                    callback().loadFullMessageStatus(messageId, 1, 0);
                }
            }
        }

        @Override
        public void bind() throws RemoteException {
            ServiceBinder binder = new ServiceBinder(Pop3ProtocolService.this, true);
            binder.bindToEmailApp();
        }
    };

    @Override
    protected SyncThread getSyncThreadForMailbox(Mailbox mailbox, int state) {
        // Outbox mailboxes are sent through SMTP
        if (mailbox.mType == Mailbox.TYPE_OUTBOX) {
            return new SmtpSyncThread(this, mailbox, state);
        } else {
            return new Pop3SyncThread(this, mailbox, state);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    protected String getProtocolServiceName() {
        return "Pop3";
    }

    /**
     * Returns false when the account is missing. When the delete policy is anything but 2, both
     * pending tables are emptied for the whole account and false is returned; otherwise records
     * that cannot be sent are purged using the account, mailbox and trash ids. The result is true
     * when the mailbox still has any updated or deleted rows, e.g. 2 updated plus 0 deleted gives
     * 2, which means true.
     */
    public static boolean hasDeletionsToSend(Context context, Mailbox mailbox) {
        ContentResolver resolver = context.getContentResolver();
        long mailboxId = mailbox.mId;
        Account acct = Account.restoreAccountWithId(context, mailbox.mAccountKey);
        if (acct != null) {
            int deletePolicy = acct.getDeletePolicy();
            if (deletePolicy != 2) {
                // Delete any pending updates/deletes for the account
                clearTableForAccount(context, EmailContent.Message.UPDATED_CONTENT_URI, acct.mId);
                clearTableForAccount(context, EmailContent.Message.DELETED_CONTENT_URI, acct.mId);
                return false;
            }

            // Purge upsync records that can't be sent, using the account's trash mailbox
            long trashMailboxId = Mailbox.findMailboxOfType(context, mailbox.mAccountKey,
                    Mailbox.TYPE_TRASH);
            // The selection is empty; the three ids travel only as selection arguments, in the
            // order account, mailbox, trash.
            resolver.delete(EmailContent.Message.POP_UPSYNC_PURGE_URI, "",
                    new String[] {Long.toString(mailbox.mAccountKey), Long.toString(mailboxId),
                            Long.toString(trashMailboxId)});

            int count = getCountForMailbox(context, EmailContent.Message.UPDATED_CONTENT_URI, mailboxId);
            count += getCountForMailbox(context, EmailContent.Message.DELETED_CONTENT_URI, mailboxId);
            return (count != 0);
        }
        return false;
    }

    /**
     * Deletes every row in the given table whose accountKey matches, across all of that account's
     * mailboxes.
     */
    public static void clearTableForAccount(Context context, Uri uri, long account) {
        ContentResolver resolver = context.getContentResolver();
        resolver.delete(uri, "accountKey=?",
                new String[] {Long.toString(account)});
    }

    private static int getCountForMailbox(Context context, Uri uri, long mailbox) {
        // Counts rows in the given table that belong to this one mailbox.
        return EmailContent.count(context, uri, "mailboxKey=?",
                        new String[] {Long.toString(mailbox)});
    }

}
