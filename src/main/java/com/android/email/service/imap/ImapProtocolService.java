/*
 * Exposes the IMAP account service to the email app through a binder whose calls look up Mailbox,
 * Account, Message and Attachment rows in the email provider and then hand the work to per-mailbox
 * sync threads managed by the inherited ProtocolService machinery. Control flows from a binder
 * call through resetOrCreateManagedThreadForMailbox to getSyncThreadForMailbox, which builds an
 * SMTP thread for an outbox and an IMAP thread for any other mailbox. Progress is reported through
 * callback(), whose listeners sit in the static sCallbackList shared with every other
 * ProtocolService subclass in the process. checkForInbox prepares a freshly created inbox row and
 * marks its account once that is done.
 */
package com.android.email.service.imap;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.amazon.pim.logging.Logging;
import com.android.email.smtp.SmtpSyncThread;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.service.AccountServiceProxy;
import com.android.emailcommon.service.IEmailService;
import com.android.emailcommon.service.IEmailServiceCallback;
import com.android.emailcommon.service.SearchParams;
import com.android.emailcommon.service.ServiceBinder;
import com.android.emailcommon.sync.BaseEmailService;
import com.android.emailcommon.sync.ProtocolService;
import com.android.emailcommon.sync.SyncThread;

import java.io.IOException;

public class ImapProtocolService extends ProtocolService {

    /*
     * IMPORTANT RULES FOR CLASSES EXTENDING BaseEmailService!
     *
     * See documentation in BaseEmailService.
     */
    private final IEmailService.Stub mBinder = new BaseEmailService() {

        // Runs validation on a throwaway ImapSyncThread built from the service alone, so no
        // managed mailbox thread is created or reset; the Bundle comes straight from
        // validateAccount.
        @Override
        public Bundle validate(final Account acct, final boolean canSubmit)
                throws RemoteException {
            ImapSyncThread imapSyncThread = new ImapSyncThread(ImapProtocolService.this);
            return imapSyncThread.validateAccount(ImapProtocolService.this, acct, canSubmit);
        }

        // Returns silently if either the mailbox or its account is gone. For a non-push mailbox,
        // every other non-push mailbox of the same account that is syncing is stopped first, then
        // the requested one is started or reset with the caller's reason.
        @Override
        public void startSync(long mailboxId, int reason) throws RemoteException {
            Mailbox m = Mailbox.restoreMailboxWithId(ImapProtocolService.this, mailboxId);
            if (m != null) {
                final Mailbox mailbox = m;
                final Account acct =
                        Account.restoreAccountWithId(ImapProtocolService.this, mailbox.mAccountKey);
                if (acct == null) {
                    return;
                }
                // Make sure only one mailbox per account syncs "manually"
                if (!mailbox.isPush(ImapProtocolService.this, acct)) {
                    // The lock from getSynchronizer is held for the whole stop pass, so two
                    // startSync calls cannot interleave their scans of the same account's syncing
                    // mailboxes.
                    synchronized (getSynchronizer()) {
                        new ForEachSyncingMailboxInAccount(mailbox.mAccountKey) {
                            @Override
                            public void execute(long id) {
                                Mailbox m =
                                        Mailbox.restoreMailboxWithId(ImapProtocolService.this, id);
                                // The requested mailbox and push mailboxes are skipped, so push
                                // syncs keep running alongside the one manual sync.
                                if (id != mailboxId && m != null
                                        && !m.isPush(ImapProtocolService.this, acct)) {
                                    // A RemoteException from stopping one mailbox is swallowed so
                                    // the loop goes on to the remaining mailboxes.
                                    try {
                                        stopSync(id);
                                    } catch (RemoteException e) {
                                    }
                                }
                            }
                        }.run();
                    }
                }
                resetOrCreateManagedThreadForMailbox(mailbox, reason);
            }

        }

        @Override
        public void stopSync(long mailboxId) throws RemoteException {
            // An unknown mailbox id is ignored; otherwise its managed thread is reset with state
            // 5.
            Mailbox mailbox = Mailbox.restoreMailboxWithId(ImapProtocolService.this, mailboxId);
            if (mailbox != null)
                resetManagedThreadForMailbox(mailbox, 5);
        }

        @Override
        public void loadAttachment(long attachmentId, boolean background) throws RemoteException {
            // Resolves attachment, then message, then mailbox; the first two failures report a
            // status code with mailbox id -1 so the caller gets an answer.
            final EmailContent.Attachment attachment =
                    EmailContent.Attachment.restoreAttachmentWithId(ImapProtocolService.this, attachmentId);
            if (attachment == null) {
                // If the attachment doesn't exist, say we're done
                callback().loadAttachmentStatus(-1, attachmentId,
                        17, 0, background);
                return;
            }
            EmailContent.Message msg =
                    EmailContent.Message.restoreMessageWithId(ImapProtocolService.this, attachment.mMessageKey);
            if (msg == null) {
                // Without the message we can't find the account, so we say we're done
                callback().loadAttachmentStatus(-1, attachmentId,
                        16, 0, background);
                return;
            }

            // For attachment messages, load from the source message instead
            if ((msg.mFlags & 2) == 2) {
                // If the source message cannot be found, the method returns without any callback.
                msg = EmailContent.Message.restoreSourceMessage(ImapProtocolService.this, msg.mId);
                if (msg == null) {
                    return;
                }
            }

            long mailboxId;
            // For a search result, mProtocolSearchInfo holds the id of the mailbox to fetch from
            // as a decimal string, e.g. "42" selects mailbox 42; a non-numeric value makes
            // Long.valueOf throw NumberFormatException.
            if (msg.mProtocolSearchInfo == null) {
                mailboxId = msg.mMailboxKey;
            } else {
                mailboxId = Long.valueOf(msg.mProtocolSearchInfo);
            }
            Mailbox mailbox =
                    Mailbox.restoreMailboxWithId(ImapProtocolService.this, mailboxId);
            if (mailbox != null) {
                // The state is 8 for a background load and 11 otherwise; the AttachmentRequest
                // carries the attachment and that flag to the thread.
                resetOrCreateManagedThreadForMailbox(mailbox,
                        background ? 8 : 11,
                                new AttachmentRequest(attachment, background));
            }
        }

        @Override
        public void updateFolderList(long acctId) throws RemoteException {
            checkForInbox(acctId);
        }

        @Override
        public void setCallback(IEmailServiceCallback cb) throws RemoteException {
            ProtocolService.sCallbackList.register(cb);
        }

        // Left empty: no account data is removed here.
        @Override
        public void deleteAccountPIMData(long acctId) throws RemoteException {
        }

        @Override
        public int searchMessages(long accountId, SearchParams searchParams, long messageId) {
            Mailbox mailbox =
                Mailbox.restoreMailboxWithId(ImapProtocolService.this, searchParams.mMailboxId);
            if (mailbox == null) {
                return 0;
            }
            // getSyncThreadForMailbox builds a fresh thread that is not managed, and the search
            // runs synchronously on the binder caller's thread.
            ImapSyncThread imapSyncThread =
                    (ImapSyncThread)getSyncThreadForMailbox(mailbox, 9);
            boolean error = false;
            try {
                // Status goes to 1 before the search; the finally block then sets 32 if an
                // IOException occurred and 0 otherwise, so the status is cleared on both paths. A
                // missing mailbox or an IOException makes the method return 0.
                syncMailboxStatus(messageId, 1, false);
                return imapSyncThread.searchMailbox(ImapProtocolService. this, accountId,
                        searchParams, messageId);
            } catch (IOException e) {
                error = true;
                return 0;
            } finally {
                syncMailboxStatus(messageId, (error ? 32 : 0),
                        false);
            }
        }

        @Override
        public void loadFullMessage(long messageId) throws RemoteException {
            // This is used when a fully-loaded message is needed (for example, attachment EML msg)
            // First we mark the message as "selected", since we need it to be loaded
            ContentValues cv = new ContentValues();
            // The flag must be written before the mailbox is resynced so the new thread sees the
            // message as needing a full load.
            cv.put("flagLoaded", 2);
            Uri uri = ContentUris.withAppendedId(EmailContent.Message.CONTENT_URI, messageId);
            getContentResolver().update(uri, cv, null, null);
            // Then we resync the message's mailbox
            EmailContent.Message msg =
                    EmailContent.Message.restoreMessageWithId(ImapProtocolService.this, messageId);
            if (msg != null) {
                // If we have a mailbox search, we need to pull the message from that
                // mailbox
                long mailboxId;
                if (msg.mProtocolSearchInfo == null) {
                    mailboxId = msg.mMailboxKey;
                } else {
                    mailboxId = Long.valueOf(msg.mProtocolSearchInfo);
                }
                Mailbox mailbox =
                        Mailbox.restoreMailboxWithId(ImapProtocolService.this, mailboxId);
                if (mailbox != null) {
                    resetOrCreateManagedThreadForMailbox(mailbox,
                            10, null);
                    // The status is reported as soon as the thread has been started or reset, not
                    // when loading has finished.
                    callback().loadFullMessageStatus(messageId, 1, 0);
                }
            }
        }

        @Override
        public void bind() throws RemoteException {
            ServiceBinder binder = new ServiceBinder(ImapProtocolService.this, true);
            binder.bindToEmailApp();
        }
    };

    /**
     * Only the first matching row is used. The mailbox's flags are overwritten with 24, so it no
     * longer matches flags=65536 and a later call for the same account finds nothing to do.
     */
    private void checkForInbox(long accountId) {
        ContentResolver resolver = getContentResolver();
        // Look for an inbox of this account that still needs to be initialized
        Cursor mailboxes = resolver.query(Mailbox.CONTENT_URI,
                Mailbox.ID_PROJECTION,
                "accountKey=? AND flags=65536",
                new String[] {
                        Long.toString(accountId)
                }, null);
        if (mailboxes != null) {
            try {
                if (mailboxes.moveToFirst()) {
                    long inbox = mailboxes.getLong(0);
                    ContentValues cv = new ContentValues();
                    String serverId;
                    int syncInterval = 2;
                    int flags = 24;
                    serverId = "inbox";
                    cv.put("syncInterval", syncInterval);
                    cv.put("serverId", serverId);
                    cv.put("flags", flags);
                    resolver.update(ContentUris.withAppendedId(
                            Mailbox.CONTENT_URI, inbox), cv, null, null);
                    // A failed UI notification is ignored so the account flags below are still
                    // updated.
                    try {
                        // Notify UI.
                        new AccountServiceProxy(ImapProtocolService.this).notifyNewMailbox(inbox);
                    } catch (RemoteException e) {
                        // Ignore
                    }
                    Logging.log(TAG, "Initializing inbox for ", accountId);
                    // Update the account's flags now that the inbox exists
                    cv.clear();
                    Account acct = Account.restoreAccountWithId(ImapProtocolService.this, accountId);
                    if (acct != null) {
                        // ORs 0x800 into the existing flags, keeping any bits already set.
                        cv.put("flags", acct.mFlags | 0x800);
                        resolver.update(ContentUris.withAppendedId(
                                Account.CONTENT_URI, acct.mId), cv, null, null);
                    }
                }
            } finally {
                // The cursor is closed in finally, even if an update or restore throws.
                mailboxes.close();
            }
        }
    }

    /**
     * Each call constructs a new thread; the type check is the only thing deciding between SMTP
     * and IMAP.
     */
    @Override
    protected SyncThread getSyncThreadForMailbox(Mailbox mailbox, int state) {
        // Outbox mailboxes are sent through SMTP
        if (mailbox.mType == Mailbox.TYPE_OUTBOX) {
            return new SmtpSyncThread(this, mailbox, state);
         } else {
            return new ImapSyncThread(this, mailbox, state);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The same stub instance is returned for every bind.
        return mBinder;
    }

    @Override
    protected String getProtocolServiceName() {
        return "Imap";
    }
}
