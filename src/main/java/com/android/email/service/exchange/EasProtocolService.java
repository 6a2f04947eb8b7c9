/*
 * Exposes Exchange ActiveSync operations to the email app through a binder and routes each call to
 * a sync thread or a helper. Mailbox syncs, meeting responses and attachment loads go through a
 * per-account manager thread, reached via the account's manager mailbox (type 68).
 * checkForManagerMailbox creates that mailbox, together with an outbox, when an account lacks one.
 * Both bind and validate run that check before sync work starts. Failures and status are reported
 * through the static ProtocolService callback, and listeners passed to setCallback join the shared
 * sCallbackList.
 */
package com.android.email.service.exchange;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.amazon.pim.logging.Logging;
import com.android.email.service.exchange.adapter.CalendarSyncAdapter;
import com.android.email.service.exchange.adapter.ContactsSyncAdapter;
import com.android.email.service.exchange.adapter.EmailFetchUtil;
import com.android.email.service.exchange.adapter.OutOfOfficeHelper;
import com.huawei.exchange.adapter.Search;
import com.android.emailcommon.EmailLogging;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.provider.OutOfOffice;
import com.android.emailcommon.service.AccountServiceProxy;
import com.android.emailcommon.service.IEmailService;
import com.android.emailcommon.service.IEmailServiceCallback;
import com.android.emailcommon.service.SearchParams;
import com.android.emailcommon.service.ServiceBinder;
import com.android.emailcommon.sync.BaseEmailService;
import com.android.emailcommon.sync.ProtocolService;
import com.android.emailcommon.sync.SyncThread;

import java.io.IOException;
import java.util.List;

/**
 * Android service for the EAS protocol. All calls arrive through mBinder, which onBind returns,
 * and mailbox sync threads are produced by getSyncThreadForMailbox.
 */
public class EasProtocolService extends ProtocolService {
    /**
     * The binder through which the email app calls into the EAS protocol service.
     */
    private final IEmailService.Stub mBinder = new BaseEmailService() {
        // The validation bundle is returned unchanged. When it carries validate_result_account_id,
        // updateFolderList first makes sure that account has its manager mailbox and outbox.
        public Bundle validate(Account acct, boolean userData) throws RemoteException {
            final ValidationService service =
                new ValidationService(EasProtocolService.this, acct.mHostAuthRecv);
            Bundle data = service.validateAccount(acct, true);
            if (data.containsKey("validate_result_account_id")) {
                updateFolderList(data.getLong("validate_result_account_id"));
            }
            return data;
        }

        // Runs autodiscovery with this service as context and returns its bundle as is.
        public Bundle autoDiscover(final String username, final String password)
                throws RemoteException {
            return (new AutodiscoverService(EasProtocolService.this)).tryAutodiscover(
                    username, password);
        }

        // Picks one of four paths. If the mailbox has flag bit 0x10000 set, status 1 is reported
        // at once and nothing is synced. A managed mailbox is queued on the account's manager
        // thread. The outbox gets an EasOutboxSyncThread, and any other mailbox gets its own
        // EasSyncThread. An unknown mailbox id returns silently.
        public void startSync(long mailboxId, int reason) throws RemoteException {
            Mailbox m = Mailbox.restoreMailboxWithId(EasProtocolService.this, mailboxId);
            if (m == null) {
                return;
            }
            if ((m.mFlags & 0x10000) != 0) {
                ProtocolService.callback().syncMailboxStatus(mailboxId, 1, null,
                        false);
            } else if (m.isManaged()) {
                // Managed mailboxes are synced by the account's manager thread
                SyncThread svc = getManagerServiceForAccount(m.mAccountKey);
                // Without a manager mailbox for the account there is no manager thread, and the
                // request is dropped without any callback.
                if (svc == null) {
                    return;
                }
                ((EasSyncThread)svc).addSyncRequest(m, reason);
                svc.reset(-1);
                Logging.log(EasProtocolService.this.TAG, "Adding ",
                        EmailLogging.mailboxName(EasProtocolService.this, m),
                        " to syncMailboxes in manager.");
            } else if (m.mType == Mailbox.TYPE_OUTBOX) {
                startSyncThread(new EasOutboxSyncThread(EasProtocolService.this, m, reason));
            } else {
                startSyncThread(new EasSyncThread(EasProtocolService.this, m, reason));
            }
        }

        // Does not stop a thread bound to this mailbox itself. It resets the manager thread of the
        // owning account with code 4 through resetManagerSync. An unknown mailbox id does nothing.
        public void stopSync(long mailboxId) throws RemoteException {
            final Mailbox mailbox = Mailbox.restoreMailboxWithId(EasProtocolService.this,
                                                                 mailboxId);
            if (mailbox != null) {
                resetManagerSync(mailbox.mAccountKey);
            }
        }

        /**
         * Load an attachment on a separate thread.
         *
         * @param attachmentId id for the attachment
         * @param background whether we should use "background" priority by default
         */
        public void loadAttachment(long attachmentId, boolean background) throws RemoteException {
            // A missing attachment is reported with message id -1 and status 17, and nothing is
            // started.
            EmailContent.Attachment att = EmailContent.Attachment.restoreAttachmentWithId(
                    EasProtocolService.this, attachmentId);
            if (att == null) {
                ProtocolService.callback().loadAttachmentStatus(-1L, attachmentId,
                        17, 0, background);
                return;
            }
            // The manager thread is used only for its mailbox. From that mailbox,
            // EasAttachmentSyncThread loads the account that the download runs under.
            SyncThread svc = getManagerServiceForAccount(att.mAccountKey);
            EasAttachmentSyncThread req = new EasAttachmentSyncThread(
                    EasProtocolService.this, svc.mMailbox, new AttachmentRequest(att, background));
            // The download runs on its own thread, so this binder call returns before the transfer
            // finishes.
            req.start();
        }

        // Both out-of-office calls delegate to OutOfOfficeHelper with this service as context and
        // return its result directly.
        public boolean getOutOfOfficeState(long accountId) throws RemoteException {
            return OutOfOfficeHelper.getOutOfOfficeState(EasProtocolService.this, accountId);
        }

        public boolean setOutOfOfficeState(long accountId, OutOfOffice oooInfo)
                throws RemoteException {
            return OutOfOfficeHelper.setOutOfOfficeState(EasProtocolService.this,
                                                         accountId, oooInfo);
        }

        // Does not contact the server. It only ensures the account has a manager mailbox and an
        // outbox.
        public void updateFolderList(long accountId) throws RemoteException {
            checkForManagerMailbox(accountId);
        }

        // Needs both the message and its mailbox; if either is missing, nothing happens. The
        // request carries the mailbox and message server ids and the message's packed meeting
        // info. It is built with sendEmail false, so execute composes no reply mail. It is queued
        // on the account's manager thread, which is then reset with code 3.
        public void sendMeetingResponse(long messageId, int response) throws RemoteException {
            EmailContent.Message msg = EmailContent.Message.restoreMessageWithId(
                    EasProtocolService.this, messageId);
            if (msg != null) {
                Mailbox mailbox = Mailbox.restoreMailboxWithId(EasProtocolService.this,
                        msg.mMailboxKey);
                if (mailbox != null) {
                    SyncThread svc = getManagerServiceForAccount(msg.mAccountKey);
                    svc.addRequest(new EmailMeetingResponseRequest(messageId, mailbox.mServerId,
                                msg.mServerId, msg.mMeetingInfo, response, false));
                    svc.reset(3);
                }
            }
        }

        public void setCallback(IEmailServiceCallback cb) throws RemoteException {
            // The callback is added to the static sCallbackList, which is shared across the class
            // rather than held per instance.
            EasProtocolService.sCallbackList.register(cb);
        }

        @Override
        public void deleteAccountPIMData(long accountId) throws RemoteException {
            // The account's manager thread is reset with code 4 before the contacts and calendar
            // data are wiped.
            resetManagerSync(accountId);
            EasProtocolService.deleteAccountPIMData(EasProtocolService.this, accountId);
        }

        // Delegates to Search and returns its count unchanged.
        public int searchMessages(long accountId, SearchParams params, long destMailboxId) {
            return Search.searchMessages(EasProtocolService.this, accountId, params,
                    destMailboxId);
        }

        public void loadFullMessage(long messageId) throws RemoteException {
            // Only an IOException from the fetch is caught. It is reported to the callback with
            // the values 32 and 100.
            try {
                EmailFetchUtil.fetchFullMessageRequest(EasProtocolService.this, messageId);
            } catch (IOException e) {
                ProtocolService.callback().loadFullMessageStatus(messageId, 32, 100);
            }
        }

        public void bind() throws RemoteException {
            // The mailbox check comes before binding, so the manager mailboxes of every EAS
            // account are in place when the binding is made.
            checkForManagerMailboxes();// Make sure the necessary mailboxes exist
            new ServiceBinder(EasProtocolService.this, true).bindToEmailApp();
        }
    };

    /**
     * Uses getManagedThreadForMailbox, not the create-on-demand lookup, so no thread is started
     * just to be reset. A missing manager mailbox or a missing thread makes this a no-op.
     */
    private void resetManagerSync(long accountId) {
        // Type 68 is the account's manager mailbox
        Mailbox m = Mailbox.restoreMailboxOfType(this, accountId, 68);
        if (m != null) {
            SyncThread svc = getManagedThreadForMailbox(m);
            if (svc != null) {
                svc.reset(4);
            }
        }
    }

    /**
     * Check the existence of the sync manager mailbox; if there is none, create one and an
     * outbox
     */
    private void checkForManagerMailbox(long accountId) {
        // The count of type-68 rows for the account decides creation. Any count above zero leaves
        // things as they are, so repeated calls add no duplicates.
        int count = EmailContent.count(this, Mailbox.CONTENT_URI, "accountKey=? AND type=68",
                new String[] {Long.toString(accountId)});
        if (count == 0) {
            Account acct = Account.restoreAccountWithId(this, accountId);
            Mailbox m = new Mailbox();
            m.mDisplayName = "__eas";
            // Appending System.nanoTime() makes the server id differ from one creation to the
            // next, while every display name stays "__eas".
            m.mServerId = "__eas" + System.nanoTime();
            m.mAccountKey = acct.mId;
            m.mType = 68;
            m.setPush();
            m.mFlagVisible = false;
            // The mailbox is saved before the outbox lookup and the notification below, which
            // reads m.mId.
            m.save(this);
            // An existing outbox is found and reused; one is created only if none exists.
            Mailbox.findOrCreateMailboxOfType(this, accountId, Mailbox.TYPE_OUTBOX);
            Logging.log(TAG, "Creating manager mailbox/outbox for ",  acct.mDisplayName);
            // A RemoteException from the account service is caught and ignored, so the created
            // mailboxes remain in either case.
            try {
                // Notify the account service of the new mailbox
                new AccountServiceProxy(this).notifyNewMailbox(m.mId);
            } catch (RemoteException e) {}
        }
    }

    /**
     * Returns null when the account has no manager mailbox. Otherwise it returns whatever
     * getOrCreateManagedThreadForMailbox gives for that mailbox.
     */
    private SyncThread getManagerServiceForAccount(long accountId) {
        Mailbox m = Mailbox.restoreMailboxOfType(this, accountId, 68);
        return m == null ? null : getOrCreateManagedThreadForMailbox(m);
    }

    /**
     * Static so that it can run with any Context. The contacts mailbox, if present, is wiped
     * through a ContactsSyncAdapter. Then every mailbox of type 70, plus the calendar mailbox, is
     * wiped through a CalendarSyncAdapter. Each adapter gets a new EasSyncThread with reason 0
     * that is not started here and only carries the context and mailbox.
     */
    static public void deleteAccountPIMData(Context context, long accountId) {
        // Delete contacts data for EAS
        Mailbox mailbox =
            Mailbox.restoreMailboxOfType(context, accountId, Mailbox.TYPE_CONTACTS);
        if (mailbox != null) {
            EasSyncThread svc = new EasSyncThread(context, mailbox, 0);
            ContactsSyncAdapter adapter = new ContactsSyncAdapter(svc);
            adapter.wipe();
        }
        // Delete calendar data for EAS
        List<Mailbox> calendars =
            Mailbox.getMailboxesOfType(context, accountId, 70);
        // The calendar-type mailbox is appended to the type-70 list, so one loop wipes both kinds.
        mailbox = Mailbox.restoreMailboxOfType(context, accountId, Mailbox.TYPE_CALENDAR);
        if (mailbox != null) {
            calendars.add(mailbox);
        }

        for (Mailbox m: calendars) {
            EasSyncThread svc = new EasSyncThread(context, m, 0);
            CalendarSyncAdapter adapter = new CalendarSyncAdapter(svc);
            adapter.wipe();
        }
    }

    /**
     * The lock ensures that two runs of this method never check and create manager mailboxes at
     * the same time.
     */
    private synchronized void checkForManagerMailboxes() {
        // Check for manager mailboxes for all EAS
        new Account.ForEachAccount(this) {
            public void execute(long accountId) {
                Account acct = Account.restoreAccountWithId(EasProtocolService.this, accountId);
                // Accounts that can no longer be loaded, or whose service type is not "eas", are
                // skipped.
                if (acct != null && "eas".equals(acct.mServiceType)) {
                    checkForManagerMailbox(accountId);
                }
            }
        }.run();
    }

    /**
     * Carries out one attachment request off the binder thread. The account is loaded in the
     * constructor, on the caller's thread, from the mailbox's account key. run then lowers the
     * priority, builds an EasSyncThread for that account and executes the request on it.
     */
    private static class EasAttachmentSyncThread extends Thread {
        private final AttachmentRequest mRequest;
        private final Context mContext;
        private final Account mAccount;

        EasAttachmentSyncThread(final Context context, final Mailbox mailbox,
            final AttachmentRequest req) {
            mRequest = req;
            mContext = context;
            mAccount = Account.restoreAccountWithId(context, mailbox.mAccountKey);
        }

        @Override
        public void run() {
            try {
                android.os.Process.setThreadPriority(
                        android.os.Process.THREAD_PRIORITY_BACKGROUND);
                setName("AttachmentSyncThread");
                Logging.log("AttachmentSyncThread", "Executing AttachmentRequest");
                final EasSyncThread svc = EasSyncThread.setupServiceForAccount(mContext, mAccount);
                // If no service can be set up, the request is not executed. An IOException is
                // caught and ignored; neither case sends a status from here.
                if (svc != null) {
                    mRequest.execute(svc);
                }
            } catch (final IOException e) {}
        }
    }

    /**
     * Every mailbox passed in, outbox included, gets a plain EasSyncThread with the given reason.
     */
    @Override
    protected SyncThread getSyncThreadForMailbox(final Mailbox mailbox, final int syncReason) {
            return new EasSyncThread(this, mailbox, syncReason);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The same binder is returned for every intent.
        return mBinder;
    }

    @Override
    protected String getProtocolServiceName() {
        // Protocol name given to the base class.
        return "Eas";
    }
}
