package com.android.email;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;

import com.android.email.adapter.ProtocolAdapter;
import com.android.email.adapter.SncAdapter;
import com.android.email.mail.Sender;
import com.android.email.mail.Store;
import com.android.email.mail.StoreSynchronizer;
import com.android.email.mail.store.SncImapStore;
import com.android.email.mail.store.SyncNConnStore;
import com.android.email.provider.AttachmentProvider;
import com.android.email.provider.EmailProvider;
import com.android.email.service.MailService;
import com.android.email.syncnconnect.utils.DatabaseUtils;
import com.android.email.util.EmailFeature;
import com.android.emailcommon.internet.MimeBodyPart;
import com.android.emailcommon.internet.MimeMultipart;
import com.android.emailcommon.internet.MimeUtility;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.mail.AuthenticationFailedException;
import com.android.emailcommon.mail.FetchProfile;
import com.android.emailcommon.mail.Flag;
import com.android.emailcommon.mail.Folder;
import com.android.emailcommon.mail.Message;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.mail.Part;
import com.android.emailcommon.mail.Snippet;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent.Attachment;
import com.android.emailcommon.utility.BodyUtilites;
import com.android.emailcommon.utility.ConversionUtilities;
import com.android.emailcommon.utility.EmailLog;
import com.android.emailcommon.utility.SyncScheduleData;
import com.android.emailcommon.utility.SyncScheduler;
import com.android.emailcommon.utility.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Controller for S&C related messaging
 */
public class SncMessagingController extends MessagingController implements Runnable {

    /**
     * Singleton created lazily by getInstance; once it exists, later getInstance calls ignore the
     * context and controller they are given.
     */
    private static SncMessagingController sInstance = null;
    /**
     * Message-row operations that copyOneMessageToProvider adds when batchUpdate is true;
     * downloadLargeMessages clears this list before a batch and applies it first, before the body
     * and attachment operations.
     */
    ArrayList<ContentProviderOperation> opsEnvelope = new ArrayList<ContentProviderOperation>();
    /**
     * Body insert and update operations collected in batched mode; they are applied after
     * opsEnvelope, so the message rows they reference are written first.
     */
    ArrayList<ContentProviderOperation> opsBody = new ArrayList<ContentProviderOperation>();
    /**
     * Cleared together with the other two operation lists at the start of a batched download and
     * applied last, after envelope and body operations.
     */
    ArrayList<ContentProviderOperation> opsAttachememnt = new ArrayList<ContentProviderOperation>();

    /**
     * Bodies whose content must also be written to files; they are queued during a batched copy
     * and written by saveMessageBodiesToFile only after the body rows have been applied.
     */
    private ArrayList<EmailContent.Body> fileSaveBody = new ArrayList<EmailContent.Body>();

    // <Mailbox,ImapIdleFolder > hash of folders in idle status
    private ConcurrentHashMap<Long, ImapIdleFolder> mIdleFolderHash = new ConcurrentHashMap<Long, ImapIdleFolder>();
    // Indicates whether the reset timer is running or not!
    private AtomicInteger mResetTimerStatus = new AtomicInteger(0);
    /**
     * Counts the timer-driven resetIdling runs; active IDLE connections are only restarted when
     * this count is a multiple of 6, which with the five-minute timer is once every thirty
     * minutes.
     */
    private AtomicInteger mResetTimerCount = new AtomicInteger(0);

    /**
     * Handler bound to the looper of the thread that creates the singleton; used to delay
     * IDLE-triggered qresyncs by 30 seconds and the reset timer by five minutes.
     */
    private Handler mHandler = new Handler();

    /**
     * Protected so that instances come only from getInstance; the thread name is handed to the
     * base controller.
     */
    protected SncMessagingController(Context _context, Controller _controller,
            String threadName) {
        super(_context, _controller, threadName);
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized SncMessagingController getInstance(
            Context _context, Controller _controller) {
        if (sInstance == null) {
            sInstance = new SncMessagingController(_context, _controller,
                    "tSncMsgContr");
        }
        return sInstance;
    }

    /**
     * Put a new request onto the queue
     * @param description for logging & status reporting
     */
    final void put(String description, MessagingListener listener,
            Runnable runnable, MessagingController.CommandInfo info) {
        // An IllegalStateException from the queue is rethrown below wrapped in an Error, so
        // callers are not expected to recover from a queue that refuses a command.
        try {
            // The sendPendingMessages description goes to the base put without its CommandInfo, so
            // it never reaches the de-duplication below.
            if ("sendPendingMessages".equalsIgnoreCase(description)) {
                super.put(description, listener, runnable);
            } else {
                // The command keeps its CommandInfo so that later put calls can match it by
                // description and account id.
                Command command = new Command();
                command.runnable = runnable;
                command.description = description;
                command.listener = listener;
                command.info = info;

                // Drop older queued commands of the same kind for the same account
                if (info != null &&
                        (description.equalsIgnoreCase("synchronizeMailbox") ||
                         description.equalsIgnoreCase("qreSyncMailbox") ||
                         description.equalsIgnoreCase("resetQresyncMailbox") ||
                         description.equalsIgnoreCase("listFolders") ||
                         description.equalsIgnoreCase("searchOnServerSync") ||
                         description.equalsIgnoreCase("processPendingActions") ||
                         description.equalsIgnoreCase("sendPendingMessages") ||
                         description.equalsIgnoreCase("checkMail"))) {
                    // Each queued command with the same description (ignoring case) and the same
                    // account id is removed, so only the newest request survives. Only the account
                    // is compared: queuing synchronizeMailbox for mailbox 5 and then for mailbox 7
                    // of account 3 drops the mailbox 5 request.
                    for (Command c : mCommands) {
                        if (c.info != null &&
                                c.description.equalsIgnoreCase(description) &&
                                c.info.mAccountId == info.mAccountId) {
                            mCommands.remove(c);
                            EmailLog.d("DEBUG@LEGACY ", " [REMOVE] " + c + " [size - " + mCommands.size() + "]");
                        }
                    }
                }

                // Appended last, so the new command runs after every command that is still queued.
                mCommands.add(command);
                EmailLog.d("DEBUG@LEGACY ", " [ADD] " + command + " [size - " + mCommands.size() + "]");
            }
        } catch (IllegalStateException ie) {
            throw new Error(ie);
        }
    }

    /**
     * Queues a folder-list sync that makes the account's local Mailbox rows match the server's
     * personal namespaces by display name: local folders missing on the server are deleted with
     * their files, and new server folders are inserted. A missing account returns at once without
     * any started or failed callback.
     */
    @Override
    public void listFolders(final long accountId,
            final MessagingListener listener) {
        final Account account = Account.restoreAccountWithId(mContext,
                accountId);
        if (account == null) {
            return;
        }

        // Started is reported before the command is queued; finished or failed comes later from
        // the Runnable, on the queue thread.
        mListeners.listFoldersStarted(accountId);
        put("listFolders", listener, new Runnable() {
            public void run() {
                Cursor localFolderCursor = null;
                try {
                    // Step 1: Get remote folders
                    Store store = SncImapStore.getInstance(
                            account.getStoreUri(mContext), mContext, null);
                    // The store is obtained from SncImapStore and cast, because
                    // getPersonalNamespaces is only available on that type.
                    Folder[] remoteFolderArray = ((SncImapStore) store)
                            .getPersonalNamespaces();

                    HashSet<String> remoteFolderNames = new HashSet<String>();
                    // A null folder array leaves the remote set empty, and then every local folder
                    // that is not one of the protected types below counts as gone from the server.
                    if (remoteFolderArray != null) {
                        for (Folder fol : remoteFolderArray) {
                            remoteFolderNames.add(fol.getName());
                        }
                    }

                    // Step 2: Get local folders
                    HashMap<String, LocalMailboxInfo> localFolders = new HashMap<String, LocalMailboxInfo>();
                    HashSet<String> localFolderNames = new HashSet<String>();
                    // All mailboxes of the account are indexed by display name; when two rows
                    // share a name, the later row replaces the earlier one in localFolders.
                    localFolderCursor = mContext.getContentResolver().query(
                            Mailbox.CONTENT_URI,
                            LocalMailboxInfo.PROJECTION,
                            "accountKey=?",
                            new String[] { String.valueOf(account.mId) }, null);
                    // Each row becomes a LocalMailboxInfo holding the id, display name and type
                    // used by the drop loop below.
                    while (localFolderCursor.moveToNext()) {
                        LocalMailboxInfo localFolder = new LocalMailboxInfo(
                                localFolderCursor);
                        localFolders.put(localFolder.mDisplayName, localFolder);
                        localFolderNames.add(localFolder.mDisplayName);
                    }

                    // Step 3: Mirror the differences between the remote and local lists
                    if (!remoteFolderNames.equals(localFolderNames)) {

                        // Find and delete locals that are no longer here.
                        HashSet<String> localsToDrop = new HashSet<String>(
                                localFolderNames);
                        // Local names minus remote names. Example: local {Inbox, Work, Old} and
                        // remote {Inbox, Work, New} give {Old} to drop here and {New} to add
                        // further down.
                        localsToDrop.removeAll(remoteFolderNames);
                        for (String dropString : localsToDrop) {
                            LocalMailboxInfo dropInfo = localFolders
                                    .get(dropString);
                            // The name came from localFolderNames, which holds the same keys as
                            // localFolders, so this lookup is not expected to miss.
                            if (dropInfo == null) {
                                continue;
                            }
                            // Special mailbox types are never deleted
                            if (dropInfo.mType == Mailbox.TYPE_INBOX
                                    || dropInfo.mType == Mailbox.TYPE_DRAFTS
                                    || dropInfo.mType == Mailbox.TYPE_OUTBOX
                                    || dropInfo.mType == Mailbox.TYPE_SENT
                                    || dropInfo.mType == Mailbox.TYPE_TRASH
                                    || dropInfo.mType == 9) {
                                // Inbox, drafts, outbox, sent, trash and type 9 mailboxes are kept
                                // even when the server no longer lists them.
                                continue;
                            }

                            // Clean up attachments
                            AttachmentProvider.deleteAllMailboxAttachmentFiles(
                                    mContext, accountId, dropInfo.mId);

                            // Clean up body files
                            BodyUtilites.deleteAllMailboxBodyFiles(mContext,
                                    accountId, dropInfo.mId);

                            // Delete database rows
                            Uri uri = ContentUris.withAppendedId(
                                    Mailbox.CONTENT_URI, dropInfo.mId);
                            // Attachment and body files are removed before the mailbox row, while
                            // the mailbox id is still known to both cleanup helpers.
                            mContext.getContentResolver().delete(uri, null,
                                    null);
                        }

                        // Find and create new remote folders
                        remoteFolderNames.removeAll(localFolderNames);
                        // remoteFolderNames was reduced to names with no local row just above;
                        // that removal must come after the drop set is built, because the drop
                        // step reads the full remote set.
                        for (String addString : remoteFolderNames) {
                            Mailbox createBox = new Mailbox();
                            createBox.mDisplayName = addString;
                            createBox.mAccountKey = account.mId;
                            // for now, use remote names as localized names
                            createBox.mType = LegacyConversions
                                    .inferMailboxTypeFromName(mContext,
                                            addString, account.mId);
                            createBox.mFlagVisible = true;
                            // New folders start with a visible limit of 25, the same step by which
                            // synchronizeMailboxSynchronous later raises the limit.
                            createBox.mVisibleLimit = 25;
                            // Saving a new Mailbox inserts its row; the type comes from
                            // LegacyConversions.inferMailboxTypeFromName.
                            createBox.save(mContext);
                        }
                    }
                    // Also reached when both name sets are equal and nothing changed.
                    mListeners.listFoldersFinished(accountId);
                } catch (Exception e) {
                    EmailLog.e("EVENT@LEGACY",
                            "listFolders [accId - " + accountId
                                    + "] Got exception - " + e);
                    // Any exception, including a failed query or a store error, is reported as a
                    // failure with an empty message.
                    mListeners.listFoldersFailed(accountId, "");
                } finally {
                    // The cursor is closed whether the command finished or failed.
                    if (localFolderCursor != null) {
                        localFolderCursor.close();
                    }
                }
            }
        }, new CommandInfo(accountId, 0L));
    }

    /**
     * Search is not done for the outbox or type 9 mailboxes; for other mailboxes an in-progress
     * status (code 27, 0%) is reported at once and the search is queued.
     */
    @Override
    public void searchOnServerSync(final Account account, final Mailbox folder, final String emailsearchinfo,
            final MessagingListener listener) {

        if (folder.mType == Mailbox.TYPE_OUTBOX || folder.mType == 9) {
            return;
        }

        // The MessagingException is used only to carry a status code to the listeners; it is never
        // thrown.
        final MessagingException result = new MessagingException(27,
                "Search on server in progress");

        mListeners.searchMailboxStatus(account.mId, folder.mId,
                result, 0, emailsearchinfo, 0);

        // Queued under "searchOnServerSync", so an older queued search for the same account is
        // dropped even if it was for another mailbox.
        put("searchOnServerSync", listener, new Runnable() {
            public void run() {
                synchronizeMailboxSearchOnServer(account, folder, emailsearchinfo);
            }
        }, new CommandInfo(account.mId, folder.mId));
    }

    /**
     * Synchronize a specific folder based on the search string provided.
     */
    private void synchronizeMailboxSearchOnServer(final Account account, final Mailbox folder, String emailsearchinfo) {

        // Pending local actions run first, so deletes and flag changes reach the server before
        // results are read back. Only a MessagingException is caught, and it goes to the listeners
        // with progress 0.
        Log.v("SncMessagingController", "synchronizeMailboxSearchOnServer");
        mListeners.synchronizeMailboxStarted(account.mId, folder.mId);

        try {
            // Step 1: Process pending actions
            processPendingActionsSynchronous(account);

            // Step 2: Perform actual message synchronization
            Store remoteStore = Store.getInstance(account.getStoreUri(mContext), mContext, null);
            // When the store provides its own synchronizer, that synchronizer runs a plain message
            // sync and the search string is not passed to it; otherwise syncSearchOnServer does
            // the search.
            StoreSynchronizer customSync = remoteStore.getMessageSynchronizer();
            if (customSync == null) {
                syncSearchOnServer(account, folder, emailsearchinfo);
            } else {
                customSync.SynchronizeMessagesSynchronous(account, folder, mListeners, mContext);
            }

            // Completion is reported with code 26 at 100%.
            mListeners.searchMailboxStatus(account.mId, folder.mId,
                    new MessagingException(26, " Search on server completed Sussessfully"), 100, emailsearchinfo, 0);
        } catch (MessagingException me) {

            EmailLog.e("EVENT@LEGACY", "synchronizeMailboxSearchOnServer [accId - "
                    + account.mId + "][mbId - "
                    + folder.mId + "] Got exception - " + me);

            mListeners.searchMailboxStatus(account.mId, folder.mId, me, 0, emailsearchinfo, 0);
        }
    }

    /**
     * Fetches server capabilities only while the account has no protocol version and writes them
     * to the account row. A null result leaves the field null, so the next sync tries again.
     */
    private void updateAccountCapability(Account account) {
        if (account != null && account.mProtocolVersion == null) {
            try {
                Store remoteStore = Store.getInstance(account.getStoreUri(mContext), mContext, null);
                account.mProtocolVersion = remoteStore.getCapabilities();
                if (account.mProtocolVersion != null) {
                    ContentValues cv = new ContentValues();
                    cv.put("protocolVersion", account.mProtocolVersion);
                    Uri uri = ContentUris.withAppendedId(Account.CONTENT_URI, account.mId);
                    mContext.getContentResolver().update(uri, cv, null, null);
                }
            } catch (MessagingException e) {
                // A failed capability fetch is only printed, so it is retried after the next sync.
                e.printStackTrace();
            }
        }
    }

    /**
     * Queues a mailbox sync. The outbox and type 9 mailboxes are never synced; they get status
     * code 61 instead.
     */
    @Override
    public void synchronizeMailbox(final Account account,
            final Mailbox folder,
            final MessagingListener listener) {
        if (folder.mType != Mailbox.TYPE_OUTBOX && folder.mType != 9) {
            // The IDLE fetch counter is raised before queuing, so EXISTS or FETCH events that
            // arrive while the sync waits in the queue are suppressed instead of scheduling more
            // syncs.
            setFetchFlag(folder.mId, 1);
            // Status code 27 at 0% tells listeners the sync is pending.
            mListeners.syncMailboxStatus(folder.mId, new MessagingException(27), 0);

            put("synchronizeMailbox", listener, new Runnable() {
                public void run() {

                    // The counter is lowered when the command starts, so IDLE events during the
                    // sync itself can schedule another sync.
                    setFetchFlag(folder.mId, 0);
                    synchronizeMailboxSynchronous(account, folder);
                    // A non-zero tag on the Mailbox object carries a check-mail caller's tag;
                    // checkMailFinished is sent once and the tag is then cleared on the object.
                    if (folder.tag > 0L) {
                        EmailLog.d("SncMessagingController", "Invoking teh service callback hack for accId - " + account.mId + " folder - " + folder.mId);
                        mListeners.checkMailFinished(mContext,
                                account.mId,
                                folder.mId,
                                folder.tag, null);
                        folder.tag = 0L;
                    }
                    // Capabilities are fetched once per account; for accounts where
                    // Controller.isSnc is true, the unified account's record is updated instead of
                    // this account's.
                    if (account.mProtocolVersion == null) {
                        if (Controller.isSnc(account.mId)) {
                            Account unifiedAcc = Account.restoreUnifiedAccount(mContext);
                            updateAccountCapability(unifiedAcc);
                        } else {
                            updateAccountCapability(account);
                        }
                    }
                }
            }, new CommandInfo(account.mId, folder.mId));
        } else {
            mListeners.syncMailboxStatus(folder.mId, new MessagingException(61), 0);
        }
    }

    /**
     * Queued through the base put without a CommandInfo, so repeated requests are never
     * de-duplicated; connection errors are only printed.
     */
    public void closePooledConnection(final Account account) {
        EmailLog.e("EVENT@LEGACY", "closePooledConnection | accId - " + account.mId);
        put("closePooledConnection", new Runnable() {
            public void run() {
                try {
                    Store remoteStore = Store.getInstance(account.getStoreUri(mContext), mContext, null);
                    remoteStore.closeConnections();
                } catch (MessagingException me) {
                    me.printStackTrace();
                }
            }
        });
    }

    /**
     * Restarts QRESYNC for a mailbox from scratch: lookback and the part of the sync key after the
     * colon are zeroed, the inbox and sent mailboxes of every Snc account get sync status 3, and
     * qreSyncMailboxSynchronous runs in the same command. A null account queues nothing and leaves
     * the fetch counter unchanged.
     */
    public void resetQresyncMailbox(final Account account,
            final Mailbox folder, final MessagingListener listener) {

        if (account == null) {
            return;
        }

        EmailLog.d("SncMessagingController", "resetQresyncMailbox - accId - " + account.mId + " mbId - " + folder.mId);
        // this is to disable IDLE while doing a reset thing :)
        setFetchFlag(folder.mId, 1);

        put("resetQresyncMailbox", listener, new Runnable() {
            public void run() {
                // Lowers the counter raised before queuing, so IDLE may trigger syncs again once
                // the reset is under way.
                setFetchFlag(folder.mId, 0);
                ContentValues cv = new ContentValues();
                // The in-memory folder is changed as well as its row, because
                // qreSyncMailboxSynchronous below reads this same object.
                folder.mSyncLookback = 0;
                cv.put("syncLookback", 0);
                if (folder.mSyncKey != null) {
                    // The part before the first colon is kept and the rest becomes 0: "1234:5678"
                    // becomes "1234:0". A key without a colon keeps all of its text and gains
                    // ":0", so "42" becomes "42:0".
                    String[] modseq = folder.mSyncKey.split(":");
                    if (modseq != null && modseq[0] != null) {
                        folder.mSyncKey = modseq[0] + ":0";
                        cv.put("syncKey", modseq[0] + ":0");
                    }
                }

                Uri uri = ContentUris.withAppendedId(Mailbox.CONTENT_URI, folder.mId);
                // Persists the zeroed lookback and the new sync key for this mailbox.
                mContext.getContentResolver().update(uri, cv, null, null);

                // Reset the sync status for the Inbox & Sent Items of all the accounts
                List<Account> sncAccountList = DatabaseUtils.getAllSncAccounts(mContext);

                // Every Snc account's inbox and sent mailbox are set to status 3; a mailbox that
                // does not exist (-1) is skipped.
                if (sncAccountList != null && sncAccountList.isEmpty() == false) {
                    for (Account a : sncAccountList) {
                        long inboxId = Mailbox.findMailboxOfType(mContext, a.mId, Mailbox.TYPE_INBOX);
                        if (inboxId != -1L) {
                            Mailbox.setSyncStatus(mContext, inboxId, 3);
                        }
                        long sentFolderId = Mailbox.findMailboxOfType(mContext, a.mId, Mailbox.TYPE_SENT);
                        if (sentFolderId != -1L) {
                            Mailbox.setSyncStatus(mContext, sentFolderId, 3);
                        }
                    }
                }

                // QRESYNC runs in this command rather than being queued again, so it sees the
                // values written above.
                qreSyncMailboxSynchronous(account, folder);
            }
        }, new CommandInfo(account.mId, folder.mId));
    }

    /**
     * Called when QRESYNC reports -1 for both counts. The unified inbox gets the current time in
     * seconds as its syncLookback and a sync key whose part after the colon is 0; if there is no
     * unified inbox, only an error is logged.
     */
    private void disableQresyncMode() {
        Mailbox unifiedInbox = Mailbox.restoreUnifiedMailbox(mContext);
        if (unifiedInbox == null) {
            EmailLog.e("SncMessagingController", "disableQresyncMode: unified inbox is not found");
        } else {
            // Milliseconds are divided by 1000 so the stored lookback is in seconds.
            long currentTime = System.currentTimeMillis() / 1000L;
            ContentValues cv = new ContentValues();
            cv.put("syncLookback", currentTime);
            // An empty or null sync key is left as it is, and only the lookback is written.
            if (!TextUtils.isEmpty(unifiedInbox.mSyncKey)) {
                String[] modseq = unifiedInbox.mSyncKey.split(":");
                unifiedInbox.mSyncKey = modseq[0] + ":0";
                cv.put("syncKey", modseq[0] + ":0");
            }

            EmailLog.e("SncMessagingController", "disableQresyncMode: time=" + currentTime);
            // Reset the time for Qresync
            Uri uri = ContentUris.withAppendedId(Mailbox.CONTENT_URI, unifiedInbox.mId);
            mContext.getContentResolver().update(uri, cv, null, null);
        }
    }

    /**
     * Queues a QRESYNC of a mailbox, with the same fetch-counter, tag and capability handling as
     * synchronizeMailbox. The outbox and type 9 mailboxes get status code 61 instead.
     */
    public void qreSyncMailbox(final Account account,
            final Mailbox folder,
            final MessagingListener listener) {

        if (folder.mType != Mailbox.TYPE_OUTBOX && folder.mType != 9) {
            setFetchFlag(folder.mId, 1);
            mListeners.syncMailboxStatus(folder.mId, new MessagingException(27), 0);

            put("qreSyncMailbox", listener, new Runnable() {
                public void run() {

                    // A folder of type 258 is used directly; any other folder is checked against
                    // the unified mailbox restored from the provider.
                    Mailbox unifiedInbox = folder;
                    if (folder.mType != 258) {
                        unifiedInbox = Mailbox.restoreUnifiedMailbox(mContext);
                    }

                    if (unifiedInbox != null) {
                        // When both parts of the pair are true, a reset of the unified inbox is
                        // queued. The reset runs as a later command, while this QRESYNC continues
                        // now with the current sync key.
                        Pair<Boolean, Boolean> isAccAddedRecently = EmailUtility.isAccountAddedRecently(unifiedInbox);
                        if (isAccAddedRecently.first == true) {
                            if (isAccAddedRecently.second == true) {
                                // Reset the sync status, lookback and sync key so that the whole mailbox is re-synced.
                                resetQresyncMailbox(Account.restoreUnifiedAccount(mContext), unifiedInbox, listener);
                            }
                        }
                    }

                    // Lowers the counter raised when the command was queued.
                    setFetchFlag(folder.mId, 0);
                    // Runs QRESYNC in this command; any re-run it requests is queued as a new
                    // command.
                    qreSyncMailboxSynchronous(account, folder);
                    if (folder.tag > 0L) {
                        EmailLog.d("SncMessagingController", "Invoking the service callback hack for accId - " + account.mId + " folder - " + folder.mId);
                        mListeners.checkMailFinished(mContext,
                                account.mId,
                                folder.mId,
                                folder.tag, null);
                        folder.tag = 0L;
                    }

                    // update account capability if is not updated
                    if (account.mProtocolVersion == null) {
                        if (Controller.isSnc(account.mId)) {
                            Account unifiedAcc = Account.restoreUnifiedAccount(mContext);
                            updateAccountCapability(unifiedAcc);
                        } else {
                            updateAccountCapability(account);
                        }
                    }
                }
            }, new CommandInfo(account.mId, folder.mId));
        } else {
            mListeners.syncMailboxStatus(folder.mId, new MessagingException(61), 0);
        }
    }

    /**
     * Runs pending actions and then a QRESYNC of the mailbox, using the remote folder's own
     * synchronizer when it has one and the generic sync otherwise. Results go to the listeners;
     * MessagingException is caught and reported with progress 0.
     */
    public void qreSyncMailboxSynchronous(Account account, Mailbox folder) {

        EmailLog.d("SncMessagingController", "QReSyncMailboxSynchronous Starts " + account.mDisplayName + " " + folder.mDisplayName + " " + folder.mId
                + " " + account.getStoreUri(mContext));
        // Status code 27 at 0% is reported at the start, including when the caller already
        // reported it before queuing.
        mListeners.syncMailboxStatus(folder.mId,
                new MessagingException(27), 0);
        try {
            // Step 1: Process pending actions
            processPendingActionsSynchronous(account);

            // Step 2: Create a store for the mailbox to be synchronized
            Store remoteStore = Store.getInstance(account.getStoreUri(mContext), mContext, null);
            // The server-side folder name comes from EmailProvider.getRemoteFolder, not from the
            // display name.
            Folder remoteFolder = remoteStore.getFolder(EmailProvider.getRemoteFolder(mContext, folder));

            StoreSynchronizer customSync = null;
            // A null remote folder is only logged; customSync stays null and the generic sync is
            // used.
            if (remoteFolder != null) {
                customSync = remoteFolder.getMailBoxSynchronizer();
            } else {
                Log.e("SncMessagingController", "Failed to get the folder for the remoteStore for"
                        + account.getStoreUri(mContext) + " acctId " + account.mId);
            }

            StoreSynchronizer.SyncResults results;
            if (customSync != null) {
                // mRemoteSync is passed along so that the synchronizer can skip writing when
                // remote sync is off.
                results = customSync.qresyncMailBox(account, folder, mRemoteSync);
            } else {
                results = synchronizeMailboxGeneric(account, folder);
            }

            if (results != null) {
                ServiceLogger.logSncSync(account, folder, results);
                EmailLog.d("SncMessagingController",
                        "qreSyncMailboxSynchronous | [" + account.mId + "/" + folder.mId + "/" + folder.mDisplayName + "] results Total/New/Fetched/isReSync - " + results.mTotalMessages + "/" + results.mNewMessages + "/" + results.mMessageFetched + "/" + results.mReSync);

                // When both counts are -1, QRESYNC is switched off for the unified inbox and
                // status code 44 is reported, without updating the sync time.
                if (results.mTotalMessages == -1 && results.mNewMessages == -1) {
                    disableQresyncMode();
                    mListeners.syncMailboxStatus(folder.mId, new MessagingException(44), 0);
                } else {
                    // A result that asks for more work queues another qreSyncMailbox for the same
                    // folder (raising its fetch counter again); the status for this run is still
                    // reported below.
                    if (results.mReSync == true) {
                        EmailLog.d("SncMessagingController", "$$ Run the qresync again since not fully done");
                        qreSyncMailbox(account, folder, null);
                    }
                    updatesynctime(folder);
                    // Progress 200 is reported when the results ask for the account list to be
                    // refreshed, otherwise 100.
                    mListeners.syncMailboxStatus(folder.mId, null, results.mUpdateAccountList == true ? 200 : 100);
                }
            } else {
                // A null result is reported with status code 44.
                mListeners.syncMailboxStatus(folder.mId, new MessagingException(44), 0);
            }
        } catch (MessagingException me) {
            EmailLog.e("EVENT@LEGACY", "qreSyncMailboxSynchronous [accId - "
                    + account.mId + "][mbId - "
                    + folder.mId + "] Got exception - " + me);
            mListeners.syncMailboxStatus(folder.mId, me, 0);
        }
    }

    /**
     * Runs pending actions, syncs one mailbox, and then decides whether initial sync is complete.
     * If not, the visible limit grows by 25 and a new synchronizeMailbox command is queued, so a
     * large folder is loaded in rounds of 25 messages.
     */
    private void synchronizeMailboxSynchronous(final Account account,
            final Mailbox folder) {

        Log.v("SncMessagingController", "synchronizeMailboxSynchronous Starts for account " + account.mDisplayName + "/" + account.mId + " Folder: " + folder.mDisplayName + "/" + folder.mId);
        // The started status is sent again here, since queued callers report it only when queuing.
        mListeners.syncMailboxStatus(folder.mId,
                new MessagingException(27), 0);

        try {
            // Step 1: Process pending actions
            processPendingActionsSynchronous(account);

            // Step 2: Create a store for the mailbox to be synchronized
            StoreSynchronizer customSync = null;
            Store remoteStore = Store.getInstance(account.getStoreUri(mContext), mContext, null);
            Folder remoteFolder;
            // Snc accounts use the mapped remote folder name; all other accounts use the mailbox
            // display name as the folder name.
            if (EmailContent.isSNCAccount(mContext, account.mId)) {
                remoteFolder = remoteStore.getFolder(EmailProvider.getRemoteFolder(mContext, folder));
            } else {
                remoteFolder = remoteStore.getFolder(folder.mDisplayName);
            }

            if (remoteFolder != null) {
                // A store folder may provide its own synchronizer; a null folder or null
                // synchronizer means the generic sync below.
                customSync = remoteFolder.getMailBoxSynchronizer();
            }

            // Sync status is read before syncing so it can be compared with the value after
            // syncing; a change during the sync means another writer touched it, and then
            // completion is not decided here.
            int folderSyncStatus = folder.getLegacySyncStatus(mContext);
            // Step 3: Perform actual message synchronization
            StoreSynchronizer.SyncResults results;
            if (customSync == null) {
                // Only the generic path updates the account's new-message count and posts a
                // notification here; a custom synchronizer handles this itself or not at all.
                results = synchronizeMailboxGeneric(account, folder);

                if (results != null && results.mNewMessages > 0) {
                    ContentValues cv = new ContentValues();
                    // The new count is added to the in-memory account value: 3 stored plus 2 new
                    // writes 5.
                    cv.put("newMessageCount", results.mNewMessages + account.mNewMessageCount);
                    Uri uri = ContentUris.withAppendedId(Account.CONTENT_URI, account.mId);
                    mContext.getContentResolver().update(uri, cv, null, null);

                    MailService.actionNotifyNewMessages(Email.getEmailContext(), account.mId, -1L);
                }
            } else {
                results = customSync.SynchronizeMailBox(account, folder, mRemoteSync);
            }

            if (results != null) {
                ServiceLogger.logSncSync(account, folder, results);

                // Read again after the sync to see whether anything changed the status while it
                // ran.
                int currSyncStatus = Mailbox.getSyncStatus(mContext, folder.mId);

                EmailLog.d("SncMessagingController",
                        "synchronizeMailboxSynchronous | [" + account.mId + "/" + folder.mId + "/" + folder.mDisplayName + "/" + folderSyncStatus + "/" + currSyncStatus + "]  results Total/New/Fetched/visibleLimit - " + results.mTotalMessages + "/" + results.mNewMessages + "/" + results.mMessageFetched + "/" + folder.mVisibleLimit);
                // The sync time and 100% progress are written before the re-run decision, so
                // listeners see each round as finished.
                updatesynctime(folder);
                mListeners.syncMailboxStatus(folder.mId, null, 100);

                // if sync is completed no need to re-start initial_sync.
                if (currSyncStatus == 1) {
                    // Status 1 is the value this method writes when all messages are fetched, so
                    // no further round is started.
                    EmailLog.d("SncMessagingController",
                            "sync is already in the success state. current visibleLimit - " + folder.mVisibleLimit);
                } else {
                    // Completion is only decided when the status did not change during the sync;
                    // otherwise the code falls through and starts another round.
                    if (folderSyncStatus == currSyncStatus) {
                        // Too few messages reported: wait for the gateway SMS instead of marking success
                        if (folderSyncStatus == 2 && results.mTotalMessages < 100) {
                            // With status 2 and fewer than 100 messages reported, this round's
                            // results are left as they are and no further round is queued.
                            EmailLog.e("SncMessagingController", "Sync results ignored. Waiting for SMS from Gateway");
                            return;
                        }
                        // Example: total 40 and fetched 40 marks success; total 140 and fetched
                        // 125 falls through and queues a round with the limit raised by 25.
                        if (results.mMessageFetched >= results.mTotalMessages) {
                            EmailLog.d("SncMessagingController",
                                    "[" + account.mId + "/" + folder.mId + "]Setting initial_sync success since all r fetched");
                            // The in-memory folder is updated too, so later code in this command
                            // sees the new status.
                            folder.mSyncStatus = String.valueOf(1);
                            Mailbox.setSyncStatus(mContext, folder.mId, 1);
                            return;
                        }
                    }

                    // Reached when the status changed during the sync or when fewer messages were
                    // fetched than the server reported.
                    EmailLog.d("SncMessagingController",
                            "### rerun the synchronizeMailbox for acct " +
                            account.mDisplayName + " folder " +
                            folder.mDisplayName + " id " +
                            folder.mId + " Messages Fetched " +
                            results.mMessageFetched + " TotalMessage " +
                            results.mTotalMessages);

                    // Increase the visible limit and sync again
                    ContentValues cv = new ContentValues();
                    // The limit grows by 25 per round and is persisted, so the queued round reads
                    // it from the database: 25, then 50, then 75.
                    folder.mVisibleLimit += 25;
                    cv.put("visibleLimit", folder.mVisibleLimit);
                    Uri uri = ContentUris.withAppendedId(Mailbox.CONTENT_URI, folder.mId);
                    mContext.getContentResolver().update(uri, cv, null, null);

                    // Fresh copies are read so the next round starts from stored values; if the
                    // account or mailbox has been deleted meanwhile, the rounds stop.
                    Account accountFromDB = Account.restoreAccountWithId(mContext, account.mId);
                    Mailbox mailboxFromDB = Mailbox.restoreMailboxWithId(mContext, folder.mId);

                    if (accountFromDB != null && mailboxFromDB != null) {
                        // Queues a new command instead of recursing, so the stack does not grow
                        // with each round and other queued commands can run in between.
                        synchronizeMailbox(accountFromDB, mailboxFromDB, null);
                    } else {
                        EmailLog.e("SncMessagingController", "re-sync failed for [" + account.mId + "/" + folder.mId + "] since invalid args");
                    }
                }
            } else {
                // A null result is reported with status code 44.
                mListeners.syncMailboxStatus(folder.mId, new MessagingException(44), 0);
            }
        } catch (MessagingException me) {
            EmailLog.e("EVENT@LEGACY", "synchronizeMailboxSynchronous [accId - "
                    + account.mId + "][mbId - "
                    + folder.mId + "] Got exception - " + me);
            mListeners.syncMailboxStatus(folder.mId, me, 0);
        }
    }

    /**
     * Processes the list of messages based on the search string provided.
     * It serves the search on server functionality by re-using the synchronization logic.
     * @param acct account to sync
     * @param folder the mailbox to sync
     * @throws MessagingException
     */
    private StoreSynchronizer.SyncResults syncSearchOnServer(Account acct, Mailbox folder, String emailsearchinfo) throws MessagingException {

        // Drafts, outbox, sent and type 9 mailboxes are not searched; for them the result is only
        // the local message count. For other folders the matching messages are fetched and stored
        // like a normal sync, except that nothing is deleted or flag-synced.
        Log.v("SncMessagingController", "syncSearchOnServer");
        final ContentResolver resolver = mContext.getContentResolver();

        StoreSynchronizer.SyncResults ret;

        if (folder.mType != Mailbox.TYPE_DRAFTS && folder.mType != Mailbox.TYPE_OUTBOX && folder.mType != Mailbox.TYPE_SENT && folder.mType != 9) {
            // 1.  Get the message list from the local store and create an index of the UIDs
            Log.v("SncMessagingController", "1.Initializing the (DB)local store data");
            Cursor localUidCursor = null;

            HashMap<String, LocalMessageInfo> localMessageMap = new HashMap<String, LocalMessageInfo>();
            try {
                // Local messages of this account and mailbox are indexed by server id, so each
                // search hit can be classed as new, partly loaded or loaded.
                localUidCursor = resolver.query(
                        EmailContent.Message.CONTENT_URI,
                        LocalMessageInfo.PROJECTION,
                        "accountKey=? AND mailboxKey=?",
                        new String[] { String.valueOf(acct.mId), String.valueOf(folder.mId) }, null);
                while (localUidCursor.moveToNext()) {
                    LocalMessageInfo info = new LocalMessageInfo(localUidCursor);
                    // When two rows share a server id, the later row replaces the earlier one in
                    // the map.
                    localMessageMap.put(info.mServerId, info);
                }
            } finally {
                if (localUidCursor != null) {
                    localUidCursor.close();
                }
            }

            // 2. Open the remote folder and create the remote folder if necessary
            Store remoteStore = Store.getInstance(acct.getStoreUri(mContext), mContext, null);
            Folder remoteFolder = remoteStore.getFolder(EmailProvider.getRemoteFolder(mContext, folder));

            // Because && binds tighter than ||, ordinary folders skip the existence check. Drafts
            // and sent were excluded above, so only trash has to exist on the server or be created
            // before the search.
            if (folder.mType != Mailbox.TYPE_TRASH && folder.mType != Mailbox.TYPE_SENT && folder.mType != Mailbox.TYPE_DRAFTS || remoteFolder.exists()
                    || remoteFolder.create(Folder.FolderType.HOLDS_MESSAGES)) {
                // Opening read-write loads the folder's message count for getMessageCount below.
                remoteFolder.open(Folder.OpenMode.READ_WRITE, null);

                // 3. Get remote messages.
                int remoteMessageCount = remoteFolder.getMessageCount();

                // A limit of 0 or less falls back to the store's default; if the store has no
                // info, the value stays as it was.
                int visibleLimit = folder.mVisibleLimit;
                Log.v("SncMessagingController", "remoteMessageCount " + remoteMessageCount + "visibleLimit " + visibleLimit);
                if (visibleLimit <= 0) {
                    Store.StoreInfo info = Store.StoreInfo.getStoreInfo(
                            acct.getStoreUri(mContext), mContext);
                    if (info != null) {
                        visibleLimit = info.mVisibleLimitDefault;
                    }
                }

                ArrayList<Message> unsyncedMessages = new ArrayList<Message>();
                HashMap<String, Message> remoteUidMap = new HashMap<String, Message>();
                int newMessageCount = 0;

                if (remoteMessageCount > 0) {
                    Log.v("SncMessagingController", "2.Performing the Search on the based on the input String");
                    // Sequence number of the first of the last visibleLimit messages, counting
                    // from 1: count 120 with limit 25 gives 96; count 10 gives max(0, -15) + 1 =
                    // 1. Only the non-Snc search uses it.
                    int remoteStart = Math.max(0, remoteMessageCount - visibleLimit) + 1;

                    EmailLog.d("SncMessagingController", "[remoteStart/remoteMessageCount/visibleLimit=" +
                            remoteStart + "/" + remoteMessageCount + "/" + visibleLimit + "]");

                    Message[] messageArray;
                    if (EmailContent.isSNCAccount(mContext, acct.mId)) {
                        // Obtain the lookback and convert it to a date
                        int syncConfigured = SncAdapter.parseSyncLookback(acct.mSyncLookback);
                        if (acct.mSyncLookback == 6) {
                            syncConfigured = 1;
                        }

                        String sentbefore = SyncNConnStore.convertSyncIntervalToDate(syncConfigured);
                        String where = acct.getEmailAddress();
                        String from = folder.mDisplayName;

                        // Arguments in order: the search string, the date from the lookback, the
                        // mailbox display name as "from" and the account address as "where".
                        messageArray = remoteFolder.getMessages(emailsearchinfo, sentbefore, from, where, null);
                    } else {
                        // Other accounts search from sequence number remoteStart onward.
                        messageArray = remoteFolder.getMessages(remoteStart, emailsearchinfo, null);
                    }

                    // A null result leaves every count at 0 and the unsynced list empty.
                    if (messageArray != null) {
                        for (Message message : messageArray) {
                            remoteUidMap.put(message.getUid(), message);
                        }

                        // 4.  Select the messages whose bodies are not downloaded yet
                        for (Message message : messageArray) {
                            // A hit counts as new when it has no local row, and needs fetching
                            // when it is new, unloaded, or has flagLoaded value 4.
                            LocalMessageInfo localMessage = localMessageMap.get(message.getUid());
                            if (localMessage == null) {
                                newMessageCount++;
                            }
                            if (localMessage == null || localMessage.mFlagLoaded == EmailContent.Message.FLAG_LOADED_UNLOADED || localMessage.mFlagLoaded == 4) {
                                unsyncedMessages.add(message);
                            }
                        }
                    }
                }

                final ArrayList<Message> newMessages = new ArrayList<Message>();

                if (unsyncedMessages.size() > 0) {
                    Log.v("SncMessagingController", "3.Based on whether data is already present in the local store or not update/add the record in db.At this stage just update the flags unsyncedMessages: " + unsyncedMessages.size());
                    FetchProfile fp = new FetchProfile();
                    fp.add(FetchProfile.Item.FLAGS);
                    fp.add(FetchProfile.Item.ENVELOPE);

                    // Store the updated message locally
                    final HashMap<String, LocalMessageInfo> localMapCopy = new HashMap<String, LocalMessageInfo>(localMessageMap);

                    // Envelope and flags are fetched first; the callback stores each message at
                    // once with saveOrUpdate instead of batching, so local rows exist before
                    // bodies are copied below.
                    remoteFolder.fetch(unsyncedMessages.toArray(new Message[0]), fp,
                            new Folder.MessageRetrievalListener() {
                        @Override
                        public void messageRetrieved(Message message) {
                            // While remote sync is off, retrieved envelopes are not stored.
                            if (!mRemoteSync) {
                                EmailLog.d("SncMessagingController", "Remote Sync is not enabled: mRemoteSync -" + mRemoteSync);
                                return;
                            }
                            try {
                                LocalMessageInfo localMessageInfo = localMapCopy.get(message.getUid());
                                EmailContent.Message localMessage;
                                if (localMessageInfo == null) {
                                    localMessage = new EmailContent.Message();
                                } else {
                                    // An existing row is reloaded in full; if it was deleted
                                    // meanwhile, restore returns null and the message is skipped.
                                    localMessage = EmailContent.Message.restoreMessageWithId(mContext, localMessageInfo.mId);
                                }

                                if (localMessage != null) {
                                    try {
                                        LegacyConversions.updateMessageFields(mContext,
                                                localMessage, message, acct.mId, folder.mId, folder.mType);
                                        saveOrUpdate(localMessage, mContext);
                                        // Messages not marked seen on the server are collected in
                                        // newMessages.
                                        if (!message.isSet(Flag.SEEN)) {
                                            newMessages.add(message);
                                        }
                                    } catch (MessagingException me) {
                                        EmailLog.e("SncMessagingController", "Error while copying downloaded message." + me);
                                    }
                                }
                            } catch (Exception e) {
                                // An exception on one message is logged and the fetch goes on with
                                // the next message.
                                EmailLog.e("EVENT@LEGACY", "syncSearchOnServer [accId - " + acct.mId + "][mbId - " + folder.mId + "] Got exception - " + e);
                            }
                        }

                        // The attachment progress, interrupt, session-recovery and size callbacks
                        // have no use during an envelope fetch and do nothing.
                        @Override
                        public void loadAttachmentProgress(int progress, Folder.MessageRetrievalListener.DOWNLOAD_STATUS downloadstatus) { }

                        @Override
                        public void loadAttachmentInterrupt(InputStream in, Folder.MessageRetrievalListener.DOWNLOAD_STATUS downloadstatus) { }

                        @Override
                        public long checkSessionRecovery(OutputStream outputStream) { return 0L; }

                        @Override
                        public void updateEncodedAttachmentSize(int encodedsize) { }
                    });
                }

                // 5.  Filter the messages based on the large/small size. Large messages are fetched partially
                Log.v("SncMessagingController", "5.Filter the messages based on the large/small size.Larege messsages are fetched partially");
                ArrayList<Message> largeMessages = new ArrayList<Message>();
                ArrayList<Message> smallMessages = new ArrayList<Message>();
                for (Message message : unsyncedMessages) {
                    // 61440 bytes is 60 KiB; larger messages get a structure fetch instead of a
                    // full body fetch.
                    if (message.getSize() > 61440) {
                        largeMessages.add(message);
                    } else {
                        smallMessages.add(message);
                    }
                }

                // 6.  Download small messages
                FetchProfile fp = new FetchProfile();
                // Small messages are fetched whole and copied one by one without batching, with
                // loadStatus 1.
                fp.add(FetchProfile.Item.BODY);
                remoteFolder.fetch(smallMessages.toArray(new Message[smallMessages.size()]), fp,
                        new Folder.MessageRetrievalListener() {
                    @Override
                    public void messageRetrieved(Message message) {
                        // The copy looks up the row stored by the envelope pass; a message whose
                        // row is missing is skipped there.
                        copyOneMessageToProvider(message, acct, folder, 1, true, false);
                    }

                    @Override
                    public void loadAttachmentProgress(int progress, Folder.MessageRetrievalListener.DOWNLOAD_STATUS downloadstatus) { }

                    @Override
                    public void loadAttachmentInterrupt(InputStream in,
                            Folder.MessageRetrievalListener.DOWNLOAD_STATUS downloadStatus) { }

                    @Override
                    public long checkSessionRecovery(OutputStream os) {
                        return 0L;
                    }

                    @Override
                    public void updateEncodedAttachmentSize(int encodedsize) { }
                });

                // 7.  Download (large) messages by getting bodystructure first
                fp.clear();
                // The structure fetch fills in each message's body structure without downloading
                // the content.
                fp.add(FetchProfile.Item.STRUCTURE);
                remoteFolder.fetch(largeMessages.toArray(new Message[largeMessages.size()]), fp, null);
                for (Message message : largeMessages) {
                    // Without a structure only a partial body (BODY_SANE) is fetched, and the
                    // message is stored with loadStatus 2 so it can be loaded in full later.
                    if (message.getBody() == null) {
                        /*
                         * The provider was unable to get the structure of the message, so
                         * we'll download a reasonable portion of the message and mark it as
                         * incomplete so the entire thing can be downloaded later.
                         */
                        fp.clear();
                        fp.add(FetchProfile.Item.BODY_SANE);
                        remoteFolder.fetch(new Message[] { message }, fp, null);
                        copyOneMessageToProvider(message, acct, folder, 2, false, false);
                    } else {
                        ArrayList<Part> viewables = new ArrayList<Part>();
                        ArrayList<Part> attachments = new ArrayList<Part>();
                        // Every viewable part is fetched on its own; attachment parts are not
                        // downloaded here.
                        MimeUtility.collectParts(message, viewables, attachments);
                        for (Part part : viewables) {
                            fp.clear();
                            fp.add(part);
                            remoteFolder.fetch(new Message[] { message }, fp, null);
                        }
                        // Store the completely downloaded message locally
                        copyOneMessageToProvider(message, acct, folder, 1, true, false);
                    }
                }

                // 8.  Close the remote folder.
                remoteFolder.close(false);

                // The total is the folder's full message count, not the number of search hits.
                ret = new StoreSynchronizer.SyncResults(remoteMessageCount, newMessageCount);
            } else {
                // Reached only when trash did not exist on the server and could not be created.
                ret = new StoreSynchronizer.SyncResults(0, 0);
            }
        } else {
            // Excluded folders report their local message count and no new messages.
            int msgCount = EmailContent.count(mContext,
                    folder.getUri(),
                    null,
                    null);
            ret = new StoreSynchronizer.SyncResults(msgCount, 0);
        }

        return ret;
    }

    /**
     * Applies one list of provider operations under the given authority and then writes any queued
     * body files. An empty list skips the apply but still writes the files; a failed apply is
     * logged with the tag and the file writing is skipped.
     */
    void applyBatch(String auth,
            ArrayList<ContentProviderOperation> opsMessage,
            String tag) {
        try {
            if (!opsMessage.isEmpty()) {
                mContext.getContentResolver().applyBatch(auth, opsMessage);
            }
            saveMessageBodiesToFile();
        } catch (RemoteException e) {
            EmailLog.dumpException("EVENT@LEGACY", e, tag + " RemoteException while doing applyBatch operation");
        } catch (OperationApplicationException e) {
            EmailLog.dumpException("EVENT@LEGACY", e, tag + " OperationApplicationException while doing applyBatch operation");
        }
    }

    /**
     * Generic synchronizer - used for POP3 and IMAP.
     *
     * @param account the account to sync
     * @param folder the mailbox to sync
     * @throws MessagingException
     */
    private StoreSynchronizer.SyncResults synchronizeMailboxGeneric(final Account account, final Mailbox folder)
            throws MessagingException {
        // Start time of the whole sync; the elapsed time is passed back in the results.
        long processSucess = System.currentTimeMillis();

        EmailLog.d("SncMessagingController", "synchronizeMailboxGeneric Starts");
        final ContentResolver resolver = mContext.getContentResolver();

        StoreSynchronizer.SyncResults ret;

        // Drafts, outbox and type 9 mailboxes are never synced from the server; their result is
        // the local count.
        if (folder.mType != Mailbox.TYPE_DRAFTS && folder.mType != Mailbox.TYPE_OUTBOX && folder.mType != 9) {
            // 1. Get the message list from the local store and create an index of the uids
            EmailLog.d("SncMessagingController",
                    "1.  Get the message list from the local store and create an index of the uids");

            Cursor localUidCursor = null;
            HashMap<String, LocalMessageInfo> localMessageMap =
                    new HashMap<String, LocalMessageInfo>();
            try {
                // Local messages of this mailbox are indexed by server id; the map drives
                // new-message detection, the flag refresh and the deletion set.
                localUidCursor = resolver.query(EmailContent.Message.CONTENT_URI, LocalMessageInfo.PROJECTION,
                        "accountKey=? AND mailboxKey=?", new String[] {
                                String.valueOf(account.mId), String.valueOf(folder.mId)
                        }, null);
                while (localUidCursor.moveToNext()) {
                    LocalMessageInfo info = new LocalMessageInfo(localUidCursor);
                    localMessageMap.put(info.mServerId, info);
                }
            } finally {
                if (localUidCursor != null) {
                    localUidCursor.close();
                }
            }

            // Fetch the LocalUnread count of the mailbox
            int localUnreadCount = EmailContent.count(mContext,
                    EmailContent.Message.CONTENT_URI, "accountKey=? AND mailboxKey=? AND flagRead=0",
                    new String[] { String.valueOf(account.mId), String.valueOf(folder.mId) });

            EmailLog.v("SncMessagingController", "LocalUnreadCount is " + localUnreadCount);

            // 2. Open the remote folder and create the remote folder if necessary
            EmailLog.d("SncMessagingController",
                    "2. Open the remote folder and create the remote folder if necessary");

            Store remoteStore = Store.getInstance(account.getStoreUri(mContext), mContext, null);
            // The remote name comes from EmailProvider.getRemoteFolder.
            Folder remoteFolder = remoteStore.getFolder(EmailProvider.getRemoteFolder(mContext, folder));

            /*
             * If the folder is a "special" folder we need to see if it exists on
             * the remote server. If it does not exist we'll try to create it. If
             * we can't create it we'll abort.
             */
            if (folder.mType != Mailbox.TYPE_TRASH && folder.mType != Mailbox.TYPE_SENT && folder.mType != Mailbox.TYPE_DRAFTS || remoteFolder.exists()
                    || remoteFolder.create(Folder.FolderType.HOLDS_MESSAGES)) {

                // 3. Open the remote folder. This pre-loads certain metadata like message count
                EmailLog.d("SncMessagingController",
                        "3. Open the remote folder. This pre-loads certain metadata like message count");

                // Opening loads the message count used for the sequence-number ranges below.
                remoteFolder.open(Folder.OpenMode.READ_WRITE, null);
                int remoteMessageCount = remoteFolder.getMessageCount();
                EmailLog.d("SncMessagingController",
                        "Remote Message Count: " + remoteMessageCount);

                // 6. Determine the limit # of messages to download
                EmailLog.d("SncMessagingController",
                        "6. Determine the limit of messages to download");
                // A limit of 0 or less falls back to the store default when store info exists.
                int visibleLimit = folder.mVisibleLimit;
                if (visibleLimit <= 0) {
                    Store.StoreInfo info = Store.StoreInfo.getStoreInfo(
                            account.getStoreUri(mContext), mContext);
                    if (info != null) {
                        visibleLimit = info.mVisibleLimitDefault;
                    }
                }

                EmailLog.d("SncMessagingController",
                        "6. RemoteMessaegCount/visibleLimit - " + remoteMessageCount + "/" + visibleLimit + " mSyncLookback - " + account.mSyncLookback);

                // 7. Create a list of messages to download
                EmailLog.d("SncMessagingController",
                        "7. Create a list of messages to download");
                Message[] remoteMessages = new Message[0];
                final ArrayList<Message> unsyncedMessages = new ArrayList<Message>();
                HashMap<String, Message> remoteUidMap = new HashMap<String, Message>();
                int newMessageCount = 0;
                int remoteMessageCountSince = 0;
                ArrayList<String> remoteMessageUidList = null;

                // An empty server folder skips listing and fetching; remoteMessages stays empty
                // and remoteMessageUidList stays null.
                if (remoteMessageCount > 0) {
                    try {
                        // The lookback becomes a date, and the UIDs sent since then are listed;
                        // the visible limit is capped at that count. Example: limit 25 with 10
                        // messages since the date gives limit 10.
                        String sentSince = Utility.convertSyncIntervalToDate(
                                SncAdapter.parseSyncLookback(account.mSyncLookback));
                        remoteMessageUidList = remoteFolder.getMessageUidListByInterval(sentSince, null);
                        remoteMessageCountSince = remoteMessageUidList.size();
                        if (visibleLimit > remoteMessageCountSince) {
                            visibleLimit = remoteMessageCountSince;
                        }

                        EmailLog.d("SncMessagingController",
                                "No. of messages since " + sentSince + " - " + remoteMessageCountSince + " and visibleLimit - " + visibleLimit);

                        // With no messages in the lookback window, the method returns at once with
                        // (count since the date, 0, 0), skipping the flag refresh and deletions.
                        if (visibleLimit == 0) {
                            EmailLog.e("SncMessagingController",
                                    "No messages to download");
                            return new StoreSynchronizer.SyncResults(remoteMessageCountSince, newMessageCount, visibleLimit);
                        }
                    } catch (MessagingException listException) {
                        EmailLog.e("SncMessagingController", "Fail." +
                                " Get messages based on date is not supported for acc - " + account.mId);
                    }

                    // The last visibleLimit messages by sequence number: count 500 with limit 10
                    // gives 491 to 500.
                    int remoteStart = Math.max(0, remoteMessageCount - visibleLimit) + 1;
                    int remoteEnd = remoteMessageCount;

                    EmailLog.d("SncMessagingController",
                            "[remoteStart/remoteEnd=" + remoteStart + "/" + remoteEnd + "]");
                    remoteMessages = remoteFolder.getMessages(remoteStart, remoteEnd, null);

                    for (Message message : remoteMessages) {
                        remoteUidMap.put(message.getUid(), message);
                    }

                    // Select the messages whose bodies are not downloaded yet
                    for (Message message : remoteMessages) {
                        // A message is new when its UID has no local row, and needs downloading
                        // when it is new, unloaded, or has flagLoaded value 4.
                        LocalMessageInfo localMessage = localMessageMap.get(message.getUid());
                        if (localMessage == null) {
                            newMessageCount++;
                        }
                        if (localMessage == null
                                || localMessage.mFlagLoaded == EmailContent.Message.FLAG_LOADED_UNLOADED
                                || localMessage.mFlagLoaded == 4) {
                            unsyncedMessages.add(message);
                        }
                    }
                }

                EmailLog.d("SncMessagingController",
                        "8. Download basic info about the new/unloaded messages (if any) - " + unsyncedMessages.size());
                final ArrayList<Message> newMessages = new ArrayList<Message>();
                // Envelope writes are collected here and applied in one batch after the fetch,
                // rather than written per message.
                final ArrayList<ContentProviderOperation> opsMessage = new ArrayList<ContentProviderOperation>();
                if (unsyncedMessages.size() > 0) {

                    FetchProfile fp = new FetchProfile();
                    fp.add(FetchProfile.Item.FLAGS);
                    fp.add(FetchProfile.Item.ENVELOPE);

                    // Only keep the copy of data which is really required for updateMessageFields
                    final HashMap<String, LocalMessageInfo> localMapCopy
                            = new HashMap<String, LocalMessageInfo>(localMessageMap);

                    long fetchStart = System.currentTimeMillis();
                    // The callback turns each retrieved envelope into an update for an existing
                    // row or insert operations for a new row.
                    remoteFolder.fetch(unsyncedMessages.toArray(new Message[0]), fp,
                            new Folder.MessageRetrievalListener() {
                                @Override
                                public void messageRetrieved(Message message) {
                                    // While remote sync is off, retrieved envelopes are dropped.
                                    if (mRemoteSync == false) {
                                        EmailLog.d("SncMessagingController", "Remote Sync is not enabled: mRemoteSync -" + mRemoteSync);
                                        return;
                                    }

                                    try {
                                        LocalMessageInfo localMessageInfo = localMapCopy.get(message.getUid());
                                        EmailContent.Message localMessage;
                                        if (localMessageInfo == null) {
                                            localMessage = new EmailContent.Message();
                                        } else {
                                            // An existing row is reloaded in full so
                                            // updateMessageFields works on current values; a row
                                            // deleted meanwhile restores as null and is skipped.
                                            localMessage = EmailContent.Message.restoreMessageWithId(mContext,
                                                    localMessageInfo.mId);
                                        }

                                        if (localMessage != null) {
                                            try {
                                                LegacyConversions.updateMessageFields(mContext,
                                                        localMessage, message, account.mId,
                                                        folder.mId, folder.mType);

                                                // Only inserted messages not marked seen go into
                                                // newMessages, so the new count in the results
                                                // (newMessages.size()) can be lower than
                                                // newMessageCount above, which counts every UID
                                                // missing locally.
                                                if (localMessage.isSaved()) {
                                                    opsMessage.add(ContentProviderOperation
                                                            .newUpdate(localMessage.getUri())
                                                            .withValues(localMessage.toContentValues())
                                                            .build());
                                                } else {
                                                    localMessage.addSaveOps(opsMessage);
                                                    if (!message.isSet(Flag.SEEN)) {
                                                        newMessages.add(message);
                                                    }
                                                }
                                                EmailLog.d("SncMessagingController",
                                                        "Added to an array for the batch update: - localMessage.isSaved:" + localMessage.isSaved());
                                            } catch (MessagingException me) {
                                                EmailLog.dumpException("SncMessagingController", me, "syncMailboxGeneric | " + "Error while copying downloaded message.");
                                            }
                                        }
                                    } catch (Exception me) {
                                        // Any exception on one message is logged and the fetch
                                        // continues with the next one.
                                        EmailLog.dumpException("SncMessagingController", me, "syncMailboxGeneric | " + "Error while storing downloaded message.");
                                    }
                                }

                                @Override
                                public void loadAttachmentProgress(int progress,
                                        Folder.MessageRetrievalListener.DOWNLOAD_STATUS downloadStatus) {
                                }

                                @Override
                                public void loadAttachmentInterrupt(InputStream inputStream,
                                        Folder.MessageRetrievalListener.DOWNLOAD_STATUS downloadstatus) {
                                }

                                @Override
                                public long checkSessionRecovery(OutputStream outputStream) {
                                    return 0L;
                                }

                                @Override
                                public void updateEncodedAttachmentSize(int encodedsize) {
                                }
                            });

                    if (opsMessage.isEmpty() == false) {
                        EmailLog.d("SncMessagingController",
                                "applyBatch for the fetch Message to the DB");
                        // Applied before the body downloads below, because
                        // copyOneMessageToProvider looks up these rows by server id and skips
                        // messages it cannot find; applyBatch also writes any queued body files.
                        applyBatch("com.android.email.provider", opsMessage, "synchronizeMailboxGeneric");
                    }

                    long fetchEnd = System.currentTimeMillis();
                    EmailLog.d("SncMessagingController", " synchronizeMailboxGeneric fetchStart Time: " + fetchStart + " End: " + fetchEnd + " Diff: " + (fetchEnd - fetchStart));
                }

                FetchProfile fp = new FetchProfile();
                fp.add(FetchProfile.Item.FLAGS);

                // At most this many messages get their flags refreshed per sync.
                final int fetchSize = 100;
                Message[] visibleMessages;
                // Only the flags of the last fetchSize messages are refreshed
                final ArrayList<Message> visibleMessagesList = new ArrayList<Message>();
                // The refresh covers only the last 100 fetched messages when both the list and the
                // limit exceed 100: 250 messages give indexes 150 to 249. Otherwise every fetched
                // message is refreshed.
                if (remoteMessages.length > fetchSize && visibleLimit > fetchSize) {
                    int arrayStartIndex = remoteMessages.length - fetchSize;
                    int arrayEndIndex = remoteMessages.length;
                    for (int i = arrayStartIndex; i < arrayEndIndex; i++) {
                        visibleMessagesList.add(remoteMessages[i]);
                    }
                    visibleMessages = visibleMessagesList.toArray(new Message[fetchSize]);
                } else {
                    visibleMessages = remoteMessages;
                }

                EmailLog.d("SncMessagingController",
                        "9. Refresh the flags for any messages in the local store that we didn't just download - " + visibleMessages.length);

                // Fetching FLAGS updates the flag state on the same Message objects that are
                // compared below.
                remoteFolder.fetch(visibleMessages, fp, null);

                boolean remoteSupportsSeen = false;
                boolean remoteSupportsFlagged = false;
                boolean remoteSupportsAnswered = false;

                // Only permanent flags are compared, since flags the server does not keep
                // permanently cannot be trusted to match the local state.
                for (Flag flag : remoteFolder.getPermanentFlags()) {
                    if (flag == Flag.SEEN) {
                        remoteSupportsSeen = true;
                    }
                    if (flag == Flag.FLAGGED) {
                        remoteSupportsFlagged = true;
                    }
                    if (flag == Flag.ANSWERED) {
                        remoteSupportsAnswered = true;
                    }
                }

                final ArrayList<ContentProviderOperation> opsFlags = new ArrayList<ContentProviderOperation>();

                // Only sync flags when the remote server supports at least one of
                // the permanent flags.
                if ((remoteSupportsSeen || remoteSupportsFlagged || remoteSupportsAnswered) && mRemoteSync) {
                    // Only messages that had a local row before this sync are compared; messages
                    // just inserted are skipped because localMessageMap is not updated.
                    for (Message remoteMessage : visibleMessages) {
                        LocalMessageInfo localMessageInfo = localMessageMap.get(remoteMessage.getUid());
                        if (localMessageInfo == null) {
                            continue;
                        }
                        boolean localSeen = localMessageInfo.mFlagRead;
                        boolean remoteSeen = remoteMessage.isSet(Flag.SEEN);
                        // A flag counts as changed only if the server lists it as permanent; once
                        // any flag has changed, all three remote values are written for that
                        // message.
                        boolean newSeen = (remoteSupportsSeen && (remoteSeen != localSeen));

                        boolean localFlagged = localMessageInfo.mFlagFavorite;
                        boolean remoteFlagged = remoteMessage.isSet(Flag.FLAGGED);
                        boolean newFlagged = (remoteSupportsFlagged && (localFlagged != remoteFlagged));

                        boolean localAnswered = localMessageInfo.mFlagReply;
                        boolean remoteAnswered = remoteMessage.isSet(Flag.ANSWERED);
                        boolean newAnswered = (remoteSupportsAnswered && (localAnswered != remoteAnswered));

                        if (newSeen || newFlagged || newAnswered) {
                            Uri uri = ContentUris.withAppendedId(
                                    EmailContent.Message.CONTENT_URI, localMessageInfo.mId);
                            ContentValues updateValues = new ContentValues();
                            updateValues.put("flagRead", remoteSeen);
                            updateValues.put("flagFavorite", remoteFlagged);
                            updateValues.put("flagReply", remoteAnswered);
                            opsFlags.add(ContentProviderOperation
                                    .newUpdate(uri).withValues(updateValues).build());
                        }
                    }

                    try {
                        // Applied directly instead of through applyBatch, so no body files are
                        // written at this step.
                        if (!opsFlags.isEmpty()) {
                            EmailLog.d("SncMessagingController",
                                    "applyBatch for the Flags to the DB");
                            mContext.getContentResolver()
                                    .applyBatch("com.android.email.provider", opsFlags);
                        }
                    } catch (RemoteException e) {
                        EmailLog.dumpException("EVENT@LEGACY", e, "[accId/mbId - " + account.mId + "/" + folder.mId + "] RemoteException while doing applyBatch operation");
                    } catch (OperationApplicationException e) {
                        EmailLog.dumpException("EVENT@LEGACY", e, "[accId/mbId - " + account.mId + "/" + folder.mId + "] OperationApplicationException while doing applyBatch operation");
                    }
                }

                // Find out all the messages to be deleted
                final HashSet<String> localUidsToDelete = new HashSet<String>(localMessageMap.keySet());

                // Every local UID starts in the delete set. Without a date-based list, UIDs found
                // among the last 1000 server messages are removed from it: with 3000 on the server
                // that window is sequence 2001 to 3000, and local messages outside it stay in the
                // delete set.
                if (remoteMessageUidList == null) {
                    final HashMap<String, Message> remoteStoreUidMap = new HashMap<String, Message>();
                    final int limitMessageCount = 1000;

                    int remoteStoreStart = Math.max(0, remoteMessageCount - limitMessageCount) + 1;
                    int remoteStoreEnd = remoteMessageCount;

                    EmailLog.d("SncMessagingController",
                            "[remoteStoreStart/remoteStoreEnd=" + remoteStoreStart + "/" + remoteStoreEnd + "]");

                    // With an empty server folder nothing is removed from the set, so every local
                    // message of this mailbox becomes a deletion candidate.
                    if (remoteMessageCount > 0) {
                        Message[] remoteStoreMessages = remoteFolder.getMessages(remoteStoreStart, remoteStoreEnd, null);
                        for (Message message : remoteStoreMessages) {
                            remoteStoreUidMap.put(message.getUid(), message);
                        }

                        localUidsToDelete.removeAll(remoteStoreUidMap.keySet());
                        EmailLog.e("SncMessagingController",
                                "Emails to be deleted - " + localUidsToDelete);
                    }
                } else {
                    // Got the list, use it based on the set diff
                    final HashSet<String> remoteMessageUidsSet = new HashSet<String>(
                            remoteMessageUidList);
                    // With the date-based list, any local UID not sent within the lookback window
                    // stays in the delete set, including older messages still on the server.
                    localUidsToDelete.removeAll(remoteMessageUidsSet);
                }

                EmailLog.d("SncMessagingController",
                        "11. Remove any messages that are in the local store but no longer on the remote store. - " + localUidsToDelete.size());

                // Deletions happen only while remote sync is on.
                if (mRemoteSync) {
                    final ArrayList<ContentProviderOperation> opsDeleteMessage = new ArrayList<ContentProviderOperation>();
                    final ArrayList<ContentProviderOperation> opsSyncDeleteMessage = new ArrayList<ContentProviderOperation>();
                    final ArrayList<ContentProviderOperation> opsDeletedDeleteMessage = new ArrayList<ContentProviderOperation>();

                    // Remove the messages that are in the DB but not in the remote store.
                    try {
                        long deleteStart = System.currentTimeMillis();
                        for (String uidToDelete : localUidsToDelete) {
                            // UIDs with the "LocalAccountMoved-" prefix are never deleted here.
                            if (uidToDelete.startsWith("LocalAccountMoved-")) {
                                EmailLog.d("SncMessagingController",
                                        "Account Moved Message - uidToDelete " + uidToDelete);
                            } else {
                                LocalMessageInfo infoToDelete = localMessageMap.get(uidToDelete);
                                // Attachment and body files are deleted before the rows, while the
                                // message id still identifies them.
                                AttachmentProvider.deleteAllAttachmentFiles(mContext, account.mId,
                                        infoToDelete.mId);
                                BodyUtilites.deleteAllMessageBodyFiles(mContext, account.mId,
                                        infoToDelete.mId);
                                // Each removed message gets a delete for its row in the message
                                // table, the updated table and the deleted table; the three lists
                                // are applied as separate batches in that order.
                                opsDeleteMessage.add(ContentProviderOperation.newDelete(
                                        ContentUris.withAppendedId(EmailContent.Message.CONTENT_URI, infoToDelete.mId))
                                        .build());
                                opsSyncDeleteMessage
                                        .add(ContentProviderOperation.newDelete(ContentUris
                                                .withAppendedId(EmailContent.Message.UPDATED_CONTENT_URI,
                                                        infoToDelete.mId)).build());

                                opsDeletedDeleteMessage.add(ContentProviderOperation
                                        .newDelete(ContentUris.withAppendedId(
                                                EmailContent.Message.DELETED_CONTENT_URI, infoToDelete.mId))
                                        .build());
                            }
                        }
                        try {
                            // A failed batch is logged and skips the batches after it; the error
                            // is not passed on.
                            if (!opsDeleteMessage.isEmpty()) {
                                EmailLog.d("SncMessagingController",
                                        "applyBatch for the delete message to DB");
                                mContext.getContentResolver().applyBatch("com.android.email.provider",
                                        opsDeleteMessage);
                            }

                            if (!opsSyncDeleteMessage.isEmpty()) {
                                EmailLog.d("SncMessagingController",
                                        "applyBatch for the syncDelete message to DB");
                                mContext.getContentResolver().applyBatch("com.android.email.provider",
                                        opsSyncDeleteMessage);
                            }

                            if (!opsDeletedDeleteMessage.isEmpty()) {
                                EmailLog.d("SncMessagingController",
                                        "applyBatch for the Deleted Items delete message to DB");
                                mContext.getContentResolver().applyBatch("com.android.email.provider",
                                        opsDeletedDeleteMessage);
                            }
                        } catch (RemoteException e) {
                            EmailLog.dumpException("EVENT@LEGACY", e, "[accId/mbId - " + account.mId + "/" + folder.mId + "] RemoteException while doing applyBatch operation");
                        } catch (OperationApplicationException e) {
                            EmailLog.dumpException("SncMessagingController", e, "[accId/mbId - " + account.mId + "/" + folder.mId + "] OperationApplicationException while doing applyBatch operation");
                        }
                        long deleteEnd = System.currentTimeMillis();
                        EmailLog.d("SncMessagingController", " synchronizeMailboxGeneric deleteStart Time: " + deleteStart + " End: " + deleteEnd + " Diff: " + (deleteEnd - deleteStart));
                    } catch (Exception deleteExe) {
                        // Any other failure during deletion, such as a runtime error from the file
                        // cleanup, ends the sync with MessagingException 49.
                        EmailLog.dumpException("EVENT@LEGACY", deleteExe, "[accId/mbId - " + account.mId + "/" + folder.mId + "] Exception happeing in synchronizeMailboxGeneric!!");
                        throw new MessagingException(49);
                    }
                }

                // 12. Divide the unsynced messages into small & large (by size)
                EmailLog.d("SncMessagingController",
                        "12. Divide the unsynced messages into small & large (by size)");

                final ArrayList<Message> largeMessages = new ArrayList<Message>();
                final ArrayList<Message> smallMessages = new ArrayList<Message>();
                for (Message message : unsyncedMessages) {
                    // The size threshold comes from the account instead of the fixed 60 KiB used
                    // by the search sync.
                    if (message.getSize() > account.getLargeMsgCriSize(mContext)) {
                        largeMessages.add(message);
                    } else {
                        smallMessages.add(message);
                    }
                }

                EmailLog.d("SncMessagingController",
                        "13. Download small messages - " + smallMessages.size());

                // Small messages also go through downloadLargeMessages, with loadMore true so
                // their text part may be fetched up to 1 MiB, and with batched writes.
                downloadLargeMessages(account, folder, smallMessages, remoteFolder, true, true);

                // Large messages use the account's retrieval size for the text part, and longer
                // parts are stored as partially loaded.
                downloadLargeMessages(account, folder, largeMessages, remoteFolder, false, true);

                EmailLog.d("SncMessagingController",
                        "15. Clean up and report results");
                // Closed without expunging.
                remoteFolder.close(false);

                EmailLog.d("SncMessagingController", " synchronizeMailboxGeneric Ends ");
                long processSucessEnd = System.currentTimeMillis();
                EmailLog.d("SncMessagingController", " synchronizeMailboxGeneric processSucess Time: " + processSucess + " End: " + processSucessEnd + " Diff: " + (processSucessEnd - processSucess));

                // The total is the count within the lookback window when there is one, otherwise
                // the folder's full count; the new count is newMessages.size().
                if (remoteMessageCountSince > 0) {
                    ret = new StoreSynchronizer.SyncResults(remoteMessageCountSince, newMessages.size(), visibleLimit, (processSucessEnd - processSucess));
                } else {
                    ret = new StoreSynchronizer.SyncResults(remoteMessageCount, newMessages.size(), visibleLimit, (processSucessEnd - processSucess));
                }
            } else {
                // did not open folder
                EmailLog.e("SncMessagingController",
                        "Creating remote folder failed :[" + folder.mDisplayName + "/" + folder.mType + "]");
                // The special folder did not exist on the server and could not be created, so
                // nothing was synced.
                ret = new StoreSynchronizer.SyncResults(0, 0);
            }
        } else { // DRAFTS/OUTBOX
            EmailLog.e("SncMessagingController",
                    "DRAFTS/OUTBOX Cannot be Synced");
            // Drafts, outbox and type 9 report their local message count.
            int totalMessages = EmailContent.count(mContext,
                    folder.getUri(), null, null);
            ret = new StoreSynchronizer.SyncResults(totalMessages, 0);
        }

        return ret;
    }

    /**
     * Downloads the text of the given messages after a structure fetch and copies each into the
     * provider, batching the writes when batchUpdate is true. loadMore selects a full body or a 1
     * MiB cap; otherwise the account's retrieval size applies and longer text is stored as
     * partially loaded (flag 2). An empty list does nothing at all, not even clearing the shared
     * lists.
     */
    private void downloadLargeMessages(Account account, Mailbox folder, ArrayList<Message> largeMessages,
            Folder remoteFolder, boolean loadMore, boolean batchUpdate) throws MessagingException {
        final FetchProfile fp = new FetchProfile();
        EmailLog.d("SncMessagingController",
                "14. Download large messages - " + largeMessages.size() + " loadMore/batch - " + loadMore + "/" + batchUpdate);

        if (!largeMessages.isEmpty()) {

            // Load full message structure into memory
            fp.clear();
            fp.add(FetchProfile.Item.STRUCTURE);

            long largeMessageStart = System.currentTimeMillis();

            // The shared lists are cleared at the start of each batch so that leftovers from an
            // earlier failed batch are not applied again; non-batched calls leave them as they
            // are.
            if (batchUpdate) {
                opsAttachememnt.clear();
                opsEnvelope.clear();
                opsBody.clear();
                fileSaveBody.clear();
            }

            // One structure fetch for every message fills in body structures without content.
            remoteFolder.fetch(
                    largeMessages.toArray(new Message[largeMessages.size()]), fp, null);
            final String msgFormatToFetch;
            // Message format 0 prefers HTML text and any other value prefers plain text; the other
            // format is the fallback.
            if (account.getMessageFormat() == 0) {
                msgFormatToFetch = "text/html";
            } else {
                msgFormatToFetch = "text/plain";
            }

            // Load more fetches up to 1 MB, otherwise the account's retrieval size
            final int fetchSize = loadMore == true ? 1048576 : account.getEmailRetrieveSize();
            // 1048576 bytes is 1 MiB, the cap for load-more; other calls use the account's
            // retrieval size.
            EmailLog.d("SncMessagingController", "Size/Format of the email to be fetched: " + "fetchSize - " + fetchSize + "/ Format - " + msgFormatToFetch + " acc.getEmailRetrieveSize - " + account.getEmailRetrieveSize());

            for (Message message : largeMessages) {
                // No structure: the body is fetched without part selection, in full for load-more
                // or partial (BODY_SANE) otherwise.
                if (message.getBody() == null) {
                    /*
                     * The provider was unable to get the structure of the
                     * message, so we'll download a reasonable portion of
                     * the message and mark it as incomplete so the entire
                     * thing can be downloaded later.
                     */
                    EmailLog.d("SncMessagingController", "No Body structure found for messageUid - " + message.getUid());

                    // For POP3 load-more, drop the existing attachments of the message first
                    if (loadMore && ProtocolAdapter.isPopAccount(account.mId)) {
                        // For POP load-more, the local message's attachment files and rows are
                        // deleted first so the full re-download does not duplicate them; loadMore
                        // stores that local id on the remote message with setMessageId_original.
                        AttachmentProvider.deleteAllAttachmentFiles(mContext, account.mId,
                                message.getMessageId_original());
                        Uri uri = ContentUris.withAppendedId(Attachment.MESSAGE_ID_URI,
                                message.getMessageId_original());
                        if (uri != null) {
                            mContext.getContentResolver().delete(uri, null, null);
                        }
                    }

                    fp.clear();
                    // Load-more fetches the whole body and stores it with flag 1; otherwise a
                    // partial body is stored with flag 2.
                    fp.add(loadMore == true ? FetchProfile.Item.BODY : FetchProfile.Item.BODY_SANE);
                    remoteFolder.fetch(new Message[] { message }, fp, null);
                    // updateHistory is false on this path.
                    copyOneMessageToProvider(message, account, folder,
                            loadMore == true ? 1 : 2, false, batchUpdate);

                } else {
                    /*
                     * We have a structure to deal with, from which we can
                     * pull down the parts we want to download.
                     */
                    final ArrayList<Part> viewables = new ArrayList<Part>();
                    final ArrayList<Part> attachments = new ArrayList<Part>();

                    MimeUtility.collectParts(message, viewables, attachments);

                    // Starts as fully loaded; set to 2 below only when the chosen part is longer
                    // than fetchSize.
                    int flagLoaded = 1;

                    fp.clear();
                    // The preferred format is tried first, then the other one; when neither exists
                    // the parts are logged, nothing is fetched, and the message is still copied
                    // with flag 1.
                    Part part = MimeUtility.getPart(viewables, msgFormatToFetch);
                    if (part == null) {
                        // Try the alternate format
                        final String altFormatToFetch
                                = (account.getMessageFormat() == 0)
                                        ? "text/plain" : "text/html";
                        part = MimeUtility.getPart(viewables, altFormatToFetch);
                        if (part == null) {
                            EmailLog.dumpException("SncMessagingController", null, viewables.toString());
                        }
                    }
                    if (part != null) {
                        fp.add(part);
                        final int origPartSize = part.getSize();
                        // The part's size is set to fetchSize for this fetch and BODY_SANE is
                        // added; the message is then marked partial. Example: a 300 KiB part with
                        // a 50 KiB retrieval size is fetched at 50 KiB and stored with flag 2.
                        if (origPartSize > fetchSize) {
                            EmailLog.e("SncMessagingController", "Added sane flag for this part");
                            fp.add(FetchProfile.Item.BODY_SANE);
                            part.setSize(fetchSize);
                            flagLoaded = 2;
                        }
                        EmailLog.e("SncMessagingController", "ctype - " + part.getContentType() +
                                " cdisp - " + part.getDisposition() + " mType - " + part.getMimeType());
                        remoteFolder.fetch(new Message[] { message }, fp, null);
                        // The original size is restored after the fetch so later code sees the
                        // part's real size.
                        part.setSize(origPartSize);
                    }
                    // Store the updated message locally
                    copyOneMessageToProvider(message, account, folder, flagLoaded, true, batchUpdate);
                }
            }

            // Envelope operations are applied before body operations, and body operations before
            // attachment operations, so rows exist before anything refers to them; a failure skips
            // the later batches and the file writing.
            if (batchUpdate) {

                try {
                    if (opsEnvelope.isEmpty() == false) {
                        EmailLog.d("SncMessagingController",
                                "applyBatch for the large message envelope to DB ");
                        mContext.getContentResolver().applyBatch("com.android.email.provider", opsEnvelope);
                    }

                    if (opsBody.isEmpty() == false) {
                        EmailLog.d("SncMessagingController",
                                "applyBatch for the large message body to DB ");
                        mContext.getContentResolver().applyBatch("com.android.email.provider",
                                opsBody);
                    }

                    if (opsAttachememnt.isEmpty() == false) {
                        EmailLog.d("SncMessagingController",
                                "applyBatch for the large message attachements to DB ");
                        mContext.getContentResolver()
                                .applyBatch("com.android.email.provider", opsAttachememnt);
                    }
                    // Body files are written only after the body rows were applied.
                    saveMessageBodiesToFile();
                } catch (RemoteException e) {
                    EmailLog.dumpException("EVENT@LEGACY", e, "RemoteException while doing applyBatch operation");
                } catch (OperationApplicationException e) {
                    EmailLog.dumpException("EVENT@LEGACY", e, "OperationApplicationException while doing applyBatch operation");
                }
            }

            long largeMessageEnd = System.currentTimeMillis();
            EmailLog.d("SncMessagingController", " synchronizeMailboxGeneric LargeMessagebodyStart Time: " + largeMessageStart + " End: " + largeMessageEnd + " Diff: " + (largeMessageEnd - largeMessageStart));
        }
    }

    /**
     * Copy one downloaded message (which may have partially-loaded sections)
     * into provider
     *
     * @param message The remote message we've just downloaded
     * @param account The account we're pulling data into
     * @param folder The folder we're putting it into
     */
    private void copyOneMessageToProvider(final Message message, final Account account,
            final Mailbox folder,
            int loadStatus, final boolean updateHistory, final boolean batchUpdate) {

        // Copies the full content of a message already stored from its envelope into its local
        // row, body and attachments, setting flagLoaded to loadStatus (1 full, 2 partial). While
        // remote sync is off nothing is written. updateHistory is accepted but not read; history
        // is updated whenever the body is new.
        if (mRemoteSync == false) {
            EmailLog.e("SncMessagingController", "RemoteSync is not enabled: mRemoteSync - " + mRemoteSync);
            return;
        }

        EmailContent.Message localMessage = null;

        Cursor c = null;
        try {
            // The row must already exist from the envelope pass; it is found by account, mailbox
            // and server UID, and a message with no row is skipped.
            c = mContext.getContentResolver().query(EmailContent.Message.CONTENT_URI,
                    EmailContent.Message.CONTENT_PROJECTION,
                    "accountKey=? AND mailboxKey=? AND syncServerId=?",
                    new String[] {
                            String.valueOf(account.mId), String.valueOf(folder.mId), String.valueOf(message.getUid())
                    },
                    null);
            if (c.moveToNext()) {
                localMessage = EmailContent.getContent(c, EmailContent.Message.class);
            }
        } catch (RuntimeException re) {
            EmailLog.dumpException("SncMessagingController", re, "copyOneMessageToProvider | " + "Error while copying downloaded message.");
            return;
        } finally {
            if (c != null) {
                c.close();
            }
        }

        try {
            if (localMessage == null) {
                EmailLog.e("SncMessagingController",
                        "Could not retrieve message from db, UUID = " + message.getUid());
                return;
            }

            // An existing body is updated in place; otherwise a new body is built and inserted
            // below.
            EmailContent.Body body = EmailContent.Body.restoreBodyWithMessageId(mContext, localMessage.mId);
            if (body == null) {
                body = new EmailContent.Body();
            }

            try {
                // Copy the fields that are available into the message object
                LegacyConversions.updateMessageFields(mContext, localMessage, message, account.mId, folder.mId, folder.mType);

                // Now process body parts & attachments
                final ArrayList<Part> viewables = new ArrayList<Part>();
                final ArrayList<Part> attachments = new ArrayList<Part>();

                MimeUtility.collectParts(message, viewables, attachments);

                // updateBodyFields fills the body from the viewable parts and is given the
                // overflow text string.
                ConversionUtilities.updateBodyFields(mContext.getString(R.string.messageview_body_overflow_message),
                        body, localMessage, viewables);

                if (EmailFeature.isPGPEnabled()) {
                    if (localMessage.mSigned) {
                        long sizeClr = 0L;
                        // The size counts only when the message has a body and its content type
                        // contains application/pgp-signature.
                        if ((message.getBody() != null) && (message.getContentType().contains("application/pgp-signature"))) {
                            sizeClr = message.getSize();
                        }

                        // A fully loaded signed message with that content type keeps the whole
                        // message as its single attachment and clears its attachment flag.
                        if ((1 == loadStatus) && (sizeClr > 0L)) {
                            // Fully loaded signed message: keep the message itself as the only attachment
                            attachments.clear();
                            attachments.add(message);
                            localMessage.mFlagAttachment = false;
                        } else if (message.getBody() != null) {
                            // Otherwise the body stream is opened and closed, and the message is
                            // stored with an empty body and no attachments.
                            InputStream msgBodyStream = message.getBody().getInputStream();
                            if (msgBodyStream != null) {
                                msgBodyStream.close();
                            }

                            // Start over with an empty body and no attachments
                            body = new EmailContent.Body();
                            attachments.clear();

                            // Keep a non-empty snippet so the message is not shown as empty
                            if ((localMessage.mSnippet == null) || (localMessage.mSnippet.length() <= 1)) {
                                // Two spaces give the message a snippet even though its body is
                                // empty.
                                localMessage.mSnippet = "  ";
                            }
                        }
                    } else if (localMessage.mEncrypted) {
                        // Encrypted messages get a placeholder body and snippet; a fully loaded
                        // one also has its attachment flag cleared.
                        if (1 == loadStatus) {
                            localMessage.mFlagAttachment = false;
                        }
                        body.mTextContent = mContext.getString(R.string.pgp_encrypted_msg_body);
                        body.mHtmlContent = "<html><body>" + body.mTextContent + "</body></html>";
                        localMessage.mSnippet = Snippet.fromPlainText(mContext.getString(R.string.message_view_encrypted_msg));
                    }
                }
                EmailLog.e("SncMessagingController",
                        "message isSaved : " + localMessage.isSaved() + " body isSaved : " + body.isSaved() + " message loaded flag : " + loadStatus);

                // History is updated only when the body is new, so reloading the same message does
                // not add it twice.
                if (!body.isSaved()) {
                    updateHistoryForEmail(folder, message, localMessage, body, account.mEmailAddress);
                }

                // The body is linked to the message row found above; that row always has an id
                // because it came from the query.
                body.mMessageKey = localMessage.mId;
                // Without batching, the message and body are saved at once and body files are
                // written straight away.
                if (batchUpdate == false) {
                    saveOrUpdate(localMessage, mContext);
                    saveOrUpdate(body, mContext);

                    if (body.mFileSaveFlags > 0) {
                        body.saveBodyToFilesIfNecessary(mContext);
                    }
                } else {
                    // With batching, the writes go to the shared lists that downloadLargeMessages
                    // applies after the loop.
                    if (localMessage.isSaved()) {
                        opsEnvelope.add(ContentProviderOperation
                                .newUpdate(localMessage.getUri())
                                .withValues(localMessage.toContentValues())
                                .build());
                    } else {
                        localMessage.addSaveOps(opsEnvelope);
                    }

                    if (body.isSaved()) {
                        opsBody.add(ContentProviderOperation.newUpdate(body.getUri())
                                .withValues(body.toContentValues())
                                .build());
                    } else {
                        opsBody.add(ContentProviderOperation.newInsert(EmailContent.Body.CONTENT_URI)
                                .withValues(body.toContentValues())
                                .build());
                    }

                    // Body files are written after the batch is applied
                    if (body.mFileSaveFlags > 0) {
                        // Files are written after the batch is applied, because the body row may
                        // not exist yet at this point.
                        fileSaveBody.add(body);
                    }
                }
                // Attachments are written through LegacyConversions.updateAttachments in both
                // modes, not through opsAttachememnt.
                LegacyConversions.updateAttachments(mContext, localMessage, attachments, account);

                // The load status is set last; in batched mode this update is added after the
                // message's other operations, so its values win when the batch is applied.
                localMessage.mFlagLoaded = loadStatus;

                ContentValues cv = new ContentValues();
                cv.put("flagAttachment", localMessage.mFlagAttachment);
                cv.put("flagLoaded", localMessage.mFlagLoaded);

                Uri uri = ContentUris.withAppendedId(EmailContent.Message.CONTENT_URI, localMessage.mId);
                if (!batchUpdate) {
                    mContext.getContentResolver().update(uri, cv, null, null);
                } else {
                    opsEnvelope.add(ContentProviderOperation
                            .newUpdate(uri)
                            .withValues(cv)
                            .build());
                }
            } catch (MessagingException me) {
                // MessagingException is logged and the message is left as the earlier writes made
                // it; later messages still run.
                EmailLog.e("EVENT@LEGACY", "copyOneMessageToProvider [accId - "
                        + account.mId + "][mbId - "
                        + folder.mId + "] Got exception - " + me);
                EmailLog.dumpException("SncMessagingController", me, "copyOneMessageToProvider | " + "Error while copying downloaded message");
            }
        } catch (RuntimeException re) {
            EmailLog.dumpException("SncMessagingController", re, "copyOneMessageToProvider | " + "Error while copying downloaded message.");
        } catch (IOException e) {
            // IOException can come from closing the body stream of a signed message.
            EmailLog.dumpException("SncMessagingController", e, "copyOneMessageToProvider | " + "Error while copying  downloaded message.");
        }
    }

    /**
     * Pushes local changes to the server in three passes: deletes, then flag and field updates,
     * then uploads. A MessagingException from any pass stops the later passes and reaches the sync
     * method that called this, which reports it.
     */
    @Override
    protected void processPendingActionsSynchronous(Account account)
            throws MessagingException {

        ContentResolver resolver = mContext.getContentResolver();
        // The same account selection is used by all three passes.
        String[] accountIdArgs = new String[] { Long.toString(account.mId) };

        Log.d("SncMessagingController", "PERFORMANCE DELETE START");
        // Deletes first
        processPendingMultiDeletesSynchronous(account, resolver, accountIdArgs);
        Log.d("SncMessagingController", "PERFORMANCE DELETE END");
        // Updates second
        processPendingUpdatesSynchronous(account, resolver, accountIdArgs);
        // Uploads third
        processPendingUploadsSynchronous(account, resolver, accountIdArgs);
    }

    /**
     * Downloads one attachment on the caller's thread and returns true when the attachment ends up
     * with a content URI. Missing rows or any MessagingException or IOException give false.
     */
    @Override
    public boolean loadAttachmentSyncronous(long accountId, long messageId, long mailboxId, long attachmentId) {
        boolean status = false;
        try {
            Account account = Account.restoreAccountWithId(mContext, accountId);
            Mailbox mailbox = Mailbox.restoreMailboxWithId(mContext, mailboxId);
            EmailContent.Message message = EmailContent.Message.restoreMessageWithId(mContext, messageId);
            Attachment attachment = EmailContent.Attachment.restoreAttachmentWithId(mContext, attachmentId);
            if (account != null && mailbox != null && message != null && attachment != null) {
                Store remoteStore = Store.getInstance(account.getStoreUri(mContext), mContext, null);
                Folder remoteFolder = remoteStore.getFolder(EmailProvider.getRemoteFolder(mContext, mailbox));
                remoteFolder.open(Folder.OpenMode.READ_WRITE, null);
                // Generate a shell message in which to retrieve the attachment,
                // and a shell BodyPart for the attachment. Then glue them together.
                Message storeMessage = remoteFolder.createMessage(message.mServerId);
                MimeBodyPart storePart = new MimeBodyPart();
                // The store-data header carries the attachment's location, and the Content-Type
                // includes the file name.
                storePart.setSize((int) attachment.mSize);
                storePart.setHeader("X-Android-Attachment-StoreData", attachment.mLocation);
                storePart.setHeader("Content-Type",
                        String.format("%s;\n name=\"%s\"", attachment.mMimeType, attachment.mFileName));
                EmailLog.i("SncMessagingController", "Downloading Attachment: " + attachment.toString());
                String encoding = "base64";
                // Base64 is the default transfer encoding when the attachment has none recorded.
                if (attachment.mEncoding != null && attachment.mEncoding.length() > 0) {
                    encoding = attachment.mEncoding;
                }
                storePart.setHeader("Content-Transfer-Encoding", encoding);

                MimeMultipart multipart = new MimeMultipart();
                multipart.setSubType("mixed");
                multipart.addBodyPart(storePart);

                storeMessage.setHeader("Content-Type", "multipart/mixed");
                storeMessage.setBody(multipart);

                FetchProfile fp = new FetchProfile();
                fp.add(storePart);

                // Progress is reported through the controller's bridge listener for this message
                // and attachment.
                remoteFolder.fetch(new Message[] { storeMessage }, fp,
                        mController.new MessageRetrievalListenerBridge(messageId,
                                attachmentId));

                // A missing body is only logged; saveAttachmentBody still runs, and the result
                // depends on whether a content URI was set.
                if (storePart.getBody() == null) {
                    EmailLog.i("SncMessagingController", "Attachment not loaded");
                }
                LegacyConversions.saveAttachmentBody(mContext, storePart,
                        attachment, accountId);
                EmailLog.i("SncMessagingController", "Updated Attachment: " + attachment.toString());
                status = attachment.mContentUri != null;
            }
        } catch (MessagingException me) {
            EmailLog.e("EVENT@LEGACY", "loadAttachmentSyncronous [accId/mbId/msgId/attId - "
                    + accountId + "/" + mailboxId + "/" + messageId + "/" + attachmentId + "] Got exception - " + me);
        } catch (IOException ioe) {
            EmailLog.e("EVENT@LEGACY", "loadAttachmentSyncronous [accId/mbId/msgId/attId - "
                    + accountId + "/" + mailboxId + "/" + messageId + "/" + attachmentId + "] Got exception - " + ioe);
        }
        return status;
    }

    /**
     * Queues a full download of a partially loaded message and then queues sending of pending
     * messages. Messages that are missing or already complete are skipped.
     */
    @Override
    public void loadMore(final long messageId) {
        Log.i("SncMessagingController", "load More");
        put("loadMore", new Runnable() {
            public void run() {
                try {
                    EmailContent.Message message = EmailContent.Message.restoreMessageWithId(mContext, messageId);
                    // Messages already fully loaded are skipped.
                    if ((message != null) && (message.mFlagLoaded != EmailContent.Message.FLAG_LOADED_COMPLETE)) {
                        Account account = Account.restoreAccountWithId(mContext, message.mAccountKey);
                        Mailbox mailbox = Mailbox.restoreMailboxWithId(mContext, message.mMailboxKey);
                        if (account == null || mailbox == null) {
                            return;
                        }
                        Store remoteStore = Store.getInstance(account.getStoreUri(mContext), mContext, null);
                        Folder remoteFolder = remoteStore.getFolder(EmailProvider.getRemoteFolder(mContext, mailbox));
                        remoteFolder.open(Folder.OpenMode.READ_WRITE, null);

                        // If the message is not found, the folder is opened again and the lookup
                        // is tried once more.
                        Message remoteMessage = remoteFolder.getMessage(message.mServerId);
                        if (remoteMessage == null) {
                            // open again to refresh the session message count
                            remoteFolder.open(Folder.OpenMode.READ_WRITE, null);
                            remoteMessage = remoteFolder.getMessage(message.mServerId);
                        }
                        ArrayList<Message> largeMessages = new ArrayList<Message>();
                        if (remoteMessage != null) {
                            // The local id is stored on the remote message so
                            // downloadLargeMessages can clear old POP attachments before the full
                            // download.
                            remoteMessage.setMessageId_original(messageId);
                            largeMessages.add(remoteMessage);
                            // Not batched, so the body is saved while this command runs.
                            downloadLargeMessages(account, mailbox, largeMessages,
                                    remoteFolder, true, false);
                        }
                        // Sending Loaded message
                        long sentFolderId = Utility.findOrCreateMailboxOfType(mContext, account.mId,
                                5, mContext.getString(R.string.mailbox_name_server_sent));
                        // Sending is queued for the sent mailbox of type 5, which is created when
                        // missing.
                        sendPendingMessages(account, sentFolderId, null);
                    }
                } catch (MessagingException me) {
                    // MessagingException is logged only when debug logging is on; RuntimeException
                    // is caught and ignored.
                    if (Email.LOGD) {
                        Log.v("Email", "", me);
                    }
                } catch (RuntimeException re) {
                }
            }
        });
    }

    /**
     * Queues an attachment download with cancel handling and progress reporting. The started
     * callback is sent before queuing when the attachment row exists; its last argument is whether
     * the attachment has a content id.
     */
    @Override
    public void loadAttachment(final long accountId, final long messageId,
            final long mailboxId, final long attachmentId,
            final MessagingListener listener, final boolean background) {
        EmailLog.i("SncMessagingController", "Into loadAttachment() with attachmentId : " + attachmentId);
        Attachment temp_attachment = EmailContent.Attachment.restoreAttachmentWithId(mContext, attachmentId);
        if (temp_attachment != null)
            mListeners.loadAttachmentStarted(accountId, messageId, attachmentId, temp_attachment.mContentId != null);
        put("loadAttachment", listener, new Runnable() {
            public void run() {
                try {
                    Attachment attachment = EmailContent.Attachment.restoreAttachmentWithId(mContext, attachmentId);
                    // The attachment is read again inside the command, because it may have been
                    // deleted while the command was queued.
                    if (attachment == null) {
                        mListeners
                                .loadAttachmentFailed(accountId, messageId, attachmentId,
                                        new MessagingException(30, "The attachment is null"),
                                        background);
                        return;
                    }
                    // An attachment whose file already exists is reported finished without any
                    // network access.
                    if (Utility.attachmentExists(mContext, attachment)) {
                        mListeners.loadAttachmentFinished(accountId, messageId, attachmentId, attachment.mContentId != null);
                        return;
                    }

                    // Attachments flagged for Wi-Fi only download need a Wi-Fi connection
                    if ((attachment.mFlags & 0x4000) != 0) {
                        // Attachments with flag bit 0x4000 are only downloaded over Wi-Fi;
                        // otherwise the download fails with code 118.
                        if (!DataConnectionUtil.getInstance(mContext).IsWifiConnected()) {
                            Log.e("SncMessagingController", "WIFI not connected hence failing attachment download");
                            mListeners.loadAttachmentFailed(accountId, messageId, attachmentId, new MessagingException(118), background);
                            return;
                        }
                    }

                    Account account = Account.restoreAccountWithId(mContext, accountId);
                    Mailbox mailbox = Mailbox.restoreMailboxWithId(mContext, mailboxId);
                    EmailContent.Message message = EmailContent.Message.restoreMessageWithId(mContext, messageId);

                    // Any missing row fails the download with code 30.
                    if (account == null || mailbox == null || message == null
                            || attachment == null) {
                        mListeners.loadAttachmentFailed(accountId, messageId,
                                attachmentId, new MessagingException(
                                        30, "Account, mailbox, message or attachment are null"),
                                background);
                        return;
                    }
                    Store remoteStore = Store.getInstance(account.getStoreUri(mContext), mContext, null);

                    Folder remoteFolder = remoteStore.getFolder(EmailProvider.getRemoteFolder(
                            mContext, mailbox));
                    Log.v("SncMessagingController", "Folder Name :: " + remoteFolder.getName());
                    remoteFolder.open(Folder.OpenMode.READ_WRITE, null);
                    // Generate a shell message in which to retrieve the attachment,
                    // and a shell BodyPart for the attachment. Then glue them together.
                    Message storeMessage = remoteFolder.createMessage(message.mServerId);
                    MimeBodyPart storePart = new MimeBodyPart();
                    // The shell part is built the same way as in loadAttachmentSyncronous: size,
                    // store-data location, content type with file name, and transfer encoding.
                    storePart.setSize((int) attachment.mSize);
                    storePart.setHeader(
                            "X-Android-Attachment-StoreData",
                            attachment.mLocation);
                    storePart.setHeader("Content-Type", String
                            .format("%s;\n name=\"%s\"",
                                    attachment.mMimeType,
                                    attachment.mFileName));
                    EmailLog.i("SncMessagingController", "Attachment: " + attachment.toString());
                    String encoding = "base64";
                    if (attachment.mEncoding != null
                            && attachment.mEncoding.length() > 0) {
                        encoding = attachment.mEncoding;
                    }
                    storePart.setHeader(
                            "Content-Transfer-Encoding",
                            encoding);

                    MimeMultipart multipart = new MimeMultipart();
                    multipart.setSubType("mixed");
                    multipart.addBodyPart(storePart);

                    storeMessage.setHeader("Content-Type",
                            "multipart/mixed");
                    storeMessage.setBody(multipart);

                    FetchProfile fp = new FetchProfile();
                    fp.add(storePart);
                    // The listener is kept so that 100% progress can be reported after the body is
                    // saved.
                    Folder.MessageRetrievalListener retListener =
                            mController.new MessageRetrievalListenerBridge(
                                    messageId,
                                    attachmentId);
                    remoteFolder.fetch(new Message[] { storeMessage }, fp,
                            retListener);

                    if (storePart.getBody() == null) {
                        // With the older progress handling, a missing body is an error; with the
                        // newer one it is an error only when the controller reports the download
                        // was stopped.
                        if (!EmailFeature.IsUseNewDownloadProgress()) {
                            throw new MessagingException(
                                    30, "Attachment not loaded.");
                        } else if (mController != null && mController.IsAttachdownstop()) {
                            // The stop flag is cleared unless every download was stopped, so the
                            // next attachment download can run.
                            if (mController.IsAttachdownAllStop() == false)
                                mController.SetAttachdownstop(false);
                            mListeners.loadAttachmentFailed(accountId, messageId,
                                    attachmentId, new MessagingException("ATTACHMENT_DOWNLOAD_CANCEL"), background);
                            return;
                        }
                    }

                    LegacyConversions.saveAttachmentBody(mContext, storePart,
                            attachment, accountId);
                    // 100% with DECODEBODY is reported only after the attachment is saved.
                    retListener.loadAttachmentProgress(100, Folder.MessageRetrievalListener.DOWNLOAD_STATUS.DECODEBODY);
                    mListeners.loadAttachmentFinished(accountId, messageId,
                            attachmentId, attachment.mContentId != null);

                } catch (MessagingException me) {
                    Log.e("SncMessagingController", "loatAttachment: exception detected : " + me);
                    mListeners.loadAttachmentFailed(accountId, messageId, attachmentId, me, background);
                } catch (IOException ioe) {
                    Log.e("Email", "Error while storing attachment." + ioe);
                    // IOException is turned into a MessagingException type with decodeIOException.
                    mListeners.loadAttachmentFailed(accountId, messageId, attachmentId,
                            new MessagingException(MessagingException.decodeIOException(ioe), ioe.getMessage()),
                            background);
                }
            }
        });
    }

    /**
     * Start background downloading of an attachment
     *
     * @param attachmentId
     * @param messageId
     * @param mailboxId
     * @param accountId
     * @param listener
     */
    @Override
    public void loadAttachment(
            final long accountId, final long messageId, final long mailboxId,
            final long attachmentId, final MessagingListener listener, final boolean prune, final boolean reconnect, final boolean background) {
        EmailLog.i("SncMessagingController", "Into loadAttachment() with attachmentId : " + attachmentId + ", isBackground : " + background);
        // Read once before queuing and captured by the command, so changes made while it waits are
        // not seen.
        final Attachment attachment = EmailContent.Attachment.restoreAttachmentWithId(mContext, attachmentId);
        if (attachment != null)
            mListeners.loadAttachmentStarted(accountId, messageId, attachmentId, attachment.mContentId != null);
        put("loadAttachment", listener, new Runnable() {
            public void run() {
                try {
                    // Cached attachments are pruned before the download when prune is set.
                    if (prune) {
                        // Prune before load so we have space
                        pruneCachedAttachments(accountId);
                    }
                    Account account = Account.restoreAccountWithId(mContext, accountId);
                    Mailbox mailbox = Mailbox.restoreMailboxWithId(mContext, mailboxId);
                    EmailContent.Message message = EmailContent.Message.restoreMessageWithId(mContext, messageId);
                    if (account == null || mailbox == null || message == null || attachment == null) {
                        mListeners.loadAttachmentFailed(accountId, messageId,
                                attachmentId, new MessagingException(
                                        30, "Account, mailbox, message or attachment are null"),
                                background);
                        return;
                    }
                    Store remoteStore = Store.getInstance(account.getStoreUri(mContext), mContext, null);

                    Folder remoteFolder = remoteStore.getFolder(EmailProvider.getRemoteFolder(mContext, mailbox));
                    remoteFolder.open(Folder.OpenMode.READ_WRITE, null);
                    // Generate a shell message in which to retrieve the attachment,
                    // and a shell BodyPart for the attachment. Then glue them together.
                    Message storeMessage = remoteFolder.createMessage(message.mServerId);
                    MimeBodyPart storePart = new MimeBodyPart();
                    storePart.setSize((int) attachment.mSize);
                    storePart.setHeader("X-Android-Attachment-StoreData", attachment.mLocation);
                    storePart.setHeader("Content-Type", String.format("%s;\n name=\"%s\"", attachment.mMimeType, attachment.mFileName));
                    EmailLog.i("SncMessagingController", "Attachment: " + attachment.toString());
                    String encoding = "base64";
                    if (attachment.mEncoding != null && attachment.mEncoding.length() > 0) {
                        encoding = attachment.mEncoding;
                    }
                    storePart.setHeader("Content-Transfer-Encoding", encoding);

                    MimeMultipart multipart = new MimeMultipart();
                    multipart.setSubType("mixed");
                    multipart.addBodyPart(storePart);

                    storeMessage.setHeader("Content-Type", "multipart/mixed");
                    storeMessage.setBody(multipart);

                    FetchProfile fp = new FetchProfile();
                    fp.add(storePart);
                    // No progress listener here; a missing body becomes error 30.
                    remoteFolder.fetch(new Message[] { storeMessage }, fp, null);

                    if (storePart.getBody() == null) {
                        throw new MessagingException(30, "Attachment not loaded.");
                    }
                    LegacyConversions.saveAttachmentBody(mContext, storePart,
                            attachment, accountId);
                    mListeners.loadAttachmentFinished(accountId, messageId,
                            attachmentId, attachment.mContentId != null);
                } catch (MessagingException me) {
                    mListeners.loadAttachmentFailed(accountId, messageId,
                            attachmentId, me, background);
                } catch (IOException ioe) {
                    Log.e("Email", "Error while storing attachment." + ioe.toString());
                    mListeners.loadAttachmentFailed(accountId, messageId,
                            attachmentId, new MessagingException(MessagingException.decodeIOException(ioe)),
                            background);
                }
            }
        });
    }

    /**
     * Queues an outbox send. A null account is only logged, with no listener callback.
     */
    @Override
    public void sendPendingMessages(final Account account, final long sentFolderId, final MessagingListener listener) {
        if (account == null) {
            EmailLog.e("SncMessagingController",
                    "Invalid params. Null account & sentFolderId - " + sentFolderId);
        } else {
            // The "sendPendingMessages" description makes put hand this to the base queue without
            // its CommandInfo.
            put("sendPendingMessages", listener, new Runnable() {
                public void run() {
                    sendPendingMessagesSynchronous(account, sentFolderId);
                }
            }, new CommandInfo(account.mId, sentFolderId));
        }
    }

    /**
     * Queues a send of only the listed outbox messages; a null account is only logged.
     */
    @Override
    public void sendPendingMessages(final Account account, final long[] messageIds, final long sentFolderId, final MessagingListener listener) {
        if (account == null) {
            EmailLog.e("SncMessagingController",
                    "Invalid params. Null account & sentFolderId - " + sentFolderId);
        } else {
            // This description is not in the de-duplication list, so every request stays queued.
            put("sendPendingMessagesSynchronous", listener, new Runnable() {
                public void run() {
                    sendPendingMessagesSynchronous(account, messageIds, sentFolderId);
                }
            }, new CommandInfo(account.mId, sentFolderId));
        }
    }

    /**
     * Fetch the urlauth for local message
     * @param srcMessageId local id of the source message
     * @return urlauth if there is any, or null otherwise
     */
    private String getUrlAuth(long srcMessageId) {
        // Reads the urlauth stored for a message: column 1 of ID_CONVERSATION_COLUMN_PROJECTION,
        // the conversationId column that generateUrlAuth writes. Returns null when the cursor is
        // null, the row is missing, or the column is null.
        EmailLog.v("SncMessagingController", "Fetching the urlAuth for msg " + srcMessageId);
        Cursor c = mContext.getContentResolver().query(
                EmailContent.Message.CONTENT_URI,
                EmailContent.Message.ID_CONVERSATION_COLUMN_PROJECTION,
                "_id =?",
                new String[] { Long.toString(srcMessageId) },
                null);

        String urlAuth = null;
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    EmailLog.v("SncMessagingController",
                            "curson id: " + c.getInt(0) + c.getString(1));
                    urlAuth = c.getString(1);
                }
            } finally {
                // Errors while closing the cursor are ignored.
                try {
                    c.close();
                } catch (Exception e) {
                }
            }
        }

        EmailLog.v("SncMessagingController", "url auth " + urlAuth + " for msg " + srcMessageId);
        return urlAuth;
    }

    /**
     * Attempt to send any messages that are sitting in the Outbox.
     */
    @Override
    public void sendPendingMessagesSynchronous(final Account account, long sentFolderId) {

        // Without a SIM card nothing is sent and the whole account gets failure code 92.
        if (!EmailUtility.isSIMCardAvailable(mContext)) {
            EmailLog.e("EVENT@LEGACY", "sendPendingMessagesSynchronous | SIM Card Absent");
            mListeners.sendPendingMessagesFailed(account.mId, -1L,
                    new MessagingException(92));
            return;
        }

        long startTime = System.currentTimeMillis();
        // One more than the account's retry setting: with mAutoRetryTimes 2 the limit is 3, so
        // counts 0 to 3 are attempted and a message with count 4 is marked -3 and skipped.
        int maxAutoRetryCount = account.mAutoRetryTimes + 1;

        Log.d("SncMessagingController", "PERFORMANCE-SENDMESSAGE-START: " + startTime);
        long outboxId = Mailbox.findMailboxOfType(mContext, account.mId, Mailbox.TYPE_OUTBOX);
        // Without an outbox there is nothing to send, and no listener is called.
        if (outboxId == -1L) {
            return;
        }

        // A sent folder id of 0 or less means the account's sent mailbox is looked up.
        if (sentFolderId <= 0L) {
            sentFolderId = Mailbox.findMailboxOfType(mContext, account.mId, Mailbox.TYPE_SENT);
        }

        final ContentResolver resolver = mContext.getContentResolver();
        // Columns used below: 0 message id, 1 original message id, 2 syncServerId, 3 subject (for
        // notifications), 4 retry count.
        Cursor c = resolver.query(
                EmailContent.Message.CONTENT_URI,
                EmailContent.Message.ID_SUBJECT_COLUMN_PROJECTION,
                "mailboxKey=?",
                new String[] { Long.toString(outboxId) }, null);

        try {
            // An empty outbox returns without started or completed callbacks.
            if (c.getCount() <= 0) {
                return;
            }
            mListeners.sendPendingMessagesStarted(account.mId, -1L);
            Sender sender = Sender.getInstance(mContext, account.getSenderUri(mContext));
            // The upload limit is scaled by 4/3 in integer arithmetic, multiplying before
            // dividing: 3,000,000 becomes 4,000,000.
            sender.setMaxAttachmentUploadSize(Controller.getInstance().getMaxAttachmentUploadSize(account.mId) * 4 / 3);
            sender.setEnableUpdateServerLimit(false);
            Store remoteStore = Store.getInstance(account.getStoreUri(mContext), mContext, null);

            // Decides whether a sent message is moved locally to the sent folder or deleted from
            // the device.
            boolean requireMoveMessageToSentFolder = remoteStore.requireCopyMessageToSentFolder();
            ContentValues moveToSentValues = null;

            if (requireMoveMessageToSentFolder) {
                moveToSentValues = new ContentValues();
                // The move sets the sent mailbox and clears the server id.
                moveToSentValues.put("mailboxKey", sentFolderId);
                moveToSentValues.put("syncServerId", "");
            }

            String logPrefix = null;
            while (c.moveToNext()) {
                long messageId = -1L;
                long originalId = -1L;
                EmailContent.Message message = null;
                EmailContent.Body body = null;
                // Copied per message so the PGP check below can turn off the move for one message.
                boolean moveToSentfolder = requireMoveMessageToSentFolder;
                try {
                    messageId = c.getLong(0);
                    originalId = c.getLong(1);
                    long sync_server_id = c.getLong(2);
                    int retry_to_send_times = c.getInt(4);

                    logPrefix = "accId=" + account.mId + " msgId=" + messageId + " status=";

                    mListeners.sendPendingMessagesStarted(account.mId, messageId);

                    // Negative server ids are written by earlier failures (-1, -2) and by the
                    // retry limit (-3), so such messages are skipped until something resets them.
                    if (sync_server_id < 0L) {
                        ServiceLogger.logOutbox(logPrefix + "skipped reason=invalidSyncServerId syncServerId=" + sync_server_id);
                        continue;
                    }

                    // Load the entire message
                    message = EmailContent.Message.restoreMessageWithId(mContext, messageId);
                    if (message == null) {
                        ServiceLogger.logOutbox(logPrefix + "skipped reason=msgNotFound msgId=" + messageId);
                        continue;
                    }
                    String mSubject = message.mSubject;
                    // The retry count goes up before each attempt; past the limit the message is
                    // marked -3 instead and skipped below.
                    ContentValues cv1 = new ContentValues();
                    // SyncServerId -3 marks a message that reached the retry limit
                    if (maxAutoRetryCount > 0 && retry_to_send_times > maxAutoRetryCount) {
                        cv1.put("syncServerId", -3);
                    } else {
                        cv1.put("retrySendTimes", retry_to_send_times + 1);
                    }
                    resolver.update(ContentUris.withAppendedId(EmailContent.Message.CONTENT_URI, messageId),
                            cv1, null, null);

                    if (maxAutoRetryCount > 0 &&
                            retry_to_send_times > maxAutoRetryCount) {
                        ServiceLogger.logOutbox(logPrefix + "skipped reason=reachedMaxRetryCount currentRetryCount=" + retry_to_send_times + " maxRetryCount=" + maxAutoRetryCount);
                        continue;
                    }

                    boolean isForward = false;
                    Log.v("SncMessagingController", "Message TYPE :: " + (message.mFlags & EmailContent.Message.FLAG_TYPE_FORWARD));
                    // The forward flag and the edited bit decide below whether the server-side
                    // forward path is used.
                    if ((message.mFlags & EmailContent.Message.FLAG_TYPE_FORWARD) == EmailContent.Message.FLAG_TYPE_FORWARD) {
                        isForward = true;
                    }

                    boolean isMsgEdited = false;
                    // 0x400 and 1024 are the same bit; a forward whose text was edited is sent in
                    // full instead of forwarded on the server.
                    if ((message.mFlags & 0x400) == 1024) {
                        isMsgEdited = true;
                    }
                    Log.v("SncMessagingController", "IsMessage Edited :: " + isMsgEdited);

                    boolean isSmartForward = false;
                    // Server-side forward needs the preference, a server id on the outgoing
                    // message, the forward flag and no edits.
                    if (Preferences.ENABLE_SNC_SMART_FORWARD && message != null && !TextUtils.isEmpty(message.mServerId) && isForward && !isMsgEdited) {
                        isSmartForward = true;
                    }

                    body = EmailContent.Body.restoreBodyWithMessageId(mContext, messageId);
                    EmailContent.Message srcMessage = null;
                    // A normal send of a reply or forward whose source attachments are not yet
                    // downloaded is skipped until they are.
                    if (body != null && body.mSourceKey > 0L) {
                        srcMessage = EmailContent.Message.restoreMessageWithId(mContext, body.mSourceKey);
                        if (srcMessage != null && !isSmartForward && com.android.emailcommon.utility.AttachmentUtilities.hasUnloadedAttachments(mContext, messageId)) {
                            ServiceLogger.logOutbox(logPrefix + "skipped reason=unloadedAttachments");
                            continue;
                        }
                    }

                    // Without a stored urlauth, generation is queued and the message is skipped;
                    // generateUrlAuth starts another send once it has one.
                    if (isSmartForward) {
                        Log.v("SncMessagingController", "Starting the Forward without Download Flow");
                        List<String> urlAuthList = new ArrayList<String>();
                        if (srcMessage != null) {
                            String urlAuth = getUrlAuth(srcMessage.mId);
                            if (urlAuth == null) {
                                generateUrlAuth(account, message.mId, message.mServerId, srcMessage);
                                ServiceLogger.logOutbox(logPrefix + "skipped reason=invalidUrlAuth");
                                continue;
                            }
                            urlAuthList.add(urlAuth);
                            // A forward that fails is treated as error 48, which marks the message
                            // -2 below.
                            if (!forwardMessage(remoteStore, account, messageId, message.mServerId, srcMessage.mId, urlAuthList)) {
                                throw new MessagingException(48);
                            }
                        }
                    } else {
                        // Normal send through the account's sender by message id.
                        sender.sendMessage(messageId);
                    }
                } catch (MessagingException me) {
                    try {
                        if (me instanceof MessagingException) {
                            // Attach failures mark the message -1 and change the exception type to
                            // 17; error 48 marks it -2 and, when the feature is on, stores the
                            // error text in the threadName column.
                            if (me.getMessage() != null && me.getMessage().contains("Unable to attach")) {
                                Uri syncedUri = ContentUris.withAppendedId(
                                        EmailContent.Message.SYNCED_CONTENT_URI,
                                        messageId);
                                ContentValues setSendFailedValues = new ContentValues();
                                setSendFailedValues.put("syncServerId", -1);
                                resolver.update(syncedUri, setSendFailedValues, null, null);
                                me.setExceptionType(17);
                            } else if (me.getExceptionType() == 48) {
                                Uri syncedUri = ContentUris.withAppendedId(
                                        EmailContent.Message.SYNCED_CONTENT_URI,
                                        messageId);
                                ContentValues setSendFailedValues = new ContentValues();
                                setSendFailedValues.put("syncServerId", -2);
                                if (EmailFeature.showOutboxErrorReasonPhrase()) {
                                    setSendFailedValues.put("threadName", me.getMessage());
                                }
                                resolver.update(syncedUri, setSendFailedValues, null, null);
                            }
                        }
                        // Authentication failures also post a notification.
                        if (me instanceof AuthenticationFailedException) {
                            NotificationHelper.postNotification(mContext, "S&C SMTP authentication failed", false, true);
                        }
                        mListeners.sendPendingMessagesFailed(account.mId, messageId, me);
                        Log.d("Email", "sendPendingMessagesSynchronous failed  messageID=" + messageId + " me=" + me);
                        // The notification shows the subject from cursor column 3.
                        Controller.showSendingNotification_fail(messageId, account.mId, c.getString(3));
                        // Skips the success steps below for the failed message and goes on with
                        // the next one.
                        continue;
                    } catch (Exception en) {
                        // An exception during failure handling is only printed.
                        en.printStackTrace();
                    }
                }

                long endTime = System.currentTimeMillis();
                Log.d("SncMessagingController", "PERFORMANCE-SENDMESSAGE-END: Start=" + startTime + " End=" + endTime + " Diff=" + (endTime - startTime));

                // Update the history for sent
                if (message != null && body != null) {
                    // Sent history is updated only when both message and body were loaded.
                    updateHistoryForEmailSend(message, body, account.mEmailAddress);
                }

                Uri syncedUri = ContentUris.withAppendedId(
                        EmailContent.Message.SYNCED_CONTENT_URI,
                        messageId);

                // PGP encrypted or signed messages are not moved to the SENT folder
                if (requireMoveMessageToSentFolder &&
                        message != null && EmailFeature.isPGPEnabled() &&
                        ((message.mEncrypted) || (message.mSigned)) && (message.mPGP)) {
                    EmailLog.v("SncMessagingController", "msgId: " + message.mId + " message not moved to SENT folder since PGP");
                    // PGP-encrypted or signed messages are deleted after sending instead of moved,
                    // even when the store asks for a sent copy.
                    moveToSentfolder = false;
                }

                // Forwards lose their attachment files before the move; the row moves to the sent
                // folder through the synced URI.
                if (moveToSentfolder) {
                    // Delete any attachment files if the message is a forward.
                    if (message != null) {
                        if ((message.mFlags & EmailContent.Message.FLAG_TYPE_FORWARD) != 0) {
                            AttachmentProvider.deleteAllAttachmentFiles(mContext, account.mId, messageId);
                        }
                    }
                    resolver.update(syncedUri, moveToSentValues, null, null);
                } else {
                    // Remove this from sent items entirely.
                    // Remember to delete any attached files too.
                    AttachmentProvider.deleteAllAttachmentFiles(mContext, account.mId, messageId);
                    BodyUtilites.deleteAllMessageBodyFiles(mContext, account.mId, messageId);
                    final Uri uri = ContentUris.withAppendedId(EmailContent.Message.CONTENT_URI, messageId);
                    // When not moving, the row, its files and its synced placeholder are all
                    // removed.
                    resolver.delete(uri, null, null);
                    // Remove the synced placeholder.
                    resolver.delete(syncedUri, null, null);
                }
                Controller.showSendingNotification_finish(messageId, account.mId, c.getString(3));

                if (message != null) {
                    Address[] toArray = Address.unpack(message.mTo);
                    Address[] ccArray = Address.unpack(message.mCc);
                    Address[] bccArray = Address.unpack(message.mBcc);
                    // All To, Cc and Bcc addresses plus one make up the count passed to the
                    // pipelining check that is logged.
                    final int totalRecipients = toArray.length + ccArray.length + bccArray.length + 1;
                    ServiceLogger.logOutbox(logPrefix + "success moveToSentFolder=" + moveToSentfolder +
                            " smtpPipeline=" + EmailFeature.isSMTPPipeliningEnabled(totalRecipients) +
                            " sendTime=" + (endTime - startTime));
                }

                // The original message of a reply or forward gets its reply flag set.
                if (originalId != -1L) {
                    setMessageReply(originalId, true);
                }
            }

            // report completion/failure
            mListeners.sendPendingMessagesCompleted(account.mId);
        } catch (MessagingException me) {
            // A failure to set up the sender or store is reported for the whole account with
            // message id -1.
            mListeners.sendPendingMessagesFailed(account.mId, -1L, me);
        } finally {
            // The cursor is closed on every path, including the early return for an empty outbox.
            c.close();
        }
    }

    /**
     * Send-message request submitted by message-compose interface
     * @param messageIds List of new message IDs to send
     * @param sentFolderId Folder to move the message to
     */
    @Override
    public void sendPendingMessagesSynchronous(final Account account, final long[] messageIds, long sentFolderId) {

        // Same flow as the outbox-wide send, but only outbox rows whose id is in messageIds are
        // processed.
        if (!EmailUtility.isSIMCardAvailable(mContext)) {
            EmailLog.e("EVENT@LEGACY", "sendPendingMessagesSynchronous | SIM Card Absent");
            mListeners.sendPendingMessagesFailed(account.mId, -1L, new MessagingException(92));
            return;
        }

        long startTime = System.currentTimeMillis();
        int maxAutoRetryCount = account.mAutoRetryTimes + 1;

        Log.d("SncMessagingController", "PERFORMANCE-SENDMESSAGE-START: " + startTime);
        long outboxId = Mailbox.findMailboxOfType(mContext, account.mId, Mailbox.TYPE_OUTBOX);
        // Without an outbox there is nothing to send, and no listener is called.
        if (outboxId == -1L) {
            return;
        }

        if (sentFolderId <= 0L) {
            sentFolderId = Mailbox.findMailboxOfType(mContext, account.mId, Mailbox.TYPE_SENT);
        }

        final ContentResolver resolver = mContext.getContentResolver();
        Cursor c = resolver.query(
                EmailContent.Message.CONTENT_URI,
                EmailContent.Message.ID_SUBJECT_COLUMN_PROJECTION,
                "mailboxKey=?",
                new String[] { Long.toString(outboxId) }, null);

        try {
            // An empty outbox returns without callbacks.
            if (c.getCount() <= 0) {
                return;
            }
            mListeners.sendPendingMessagesStarted(account.mId, -1L);
            Sender sender = Sender.getInstance(mContext, account.getSenderUri(mContext));
            sender.setMaxAttachmentUploadSize(Controller.getInstance().getMaxAttachmentUploadSize(account.mId) * 4 / 3);
            sender.setEnableUpdateServerLimit(false);
            Store remoteStore = Store.getInstance(account.getStoreUri(mContext), mContext, null);

            boolean requireMoveMessageToSentFolder = remoteStore.requireCopyMessageToSentFolder();
            ContentValues moveToSentValues = null;

            if (requireMoveMessageToSentFolder) {
                moveToSentValues = new ContentValues();
                moveToSentValues.put("mailboxKey", sentFolderId);
                moveToSentValues.put("syncServerId", "");
            }

            String logPrefix = null;
            while (c.moveToNext()) {
                long messageId = -1L;
                long originalId = -1L;
                EmailContent.Message message = null;
                EmailContent.Body body = null;
                boolean moveToSentfolder = requireMoveMessageToSentFolder;
                try {
                    messageId = c.getLong(0);
                    boolean validEntry = false;
                    // Linear scan for each outbox row; ids not in the outbox are ignored. An empty
                    // array sends nothing, but started and completed are still reported.
                    for (int index = 0; index < messageIds.length; ++index) {
                        if (messageId == messageIds[index]) {
                            validEntry = true;
                            break;
                        }
                    }

                    if (validEntry == false) {
                        continue;
                    }
                    originalId = c.getLong(1);
                    long sync_server_id = c.getLong(2);
                    int retry_to_send_times = c.getInt(4);

                    logPrefix = "accId=" + account.mId + " msgId=" + messageId + " status=";

                    mListeners.sendPendingMessagesStarted(account.mId, messageId);

                    // Negative server ids mark earlier failures or the retry limit, so those
                    // messages are skipped.
                    if (sync_server_id < 0L) {
                        ServiceLogger.logOutbox(logPrefix + "skipped reason=invalidSyncServerId syncServerId=" + sync_server_id);
                        continue;
                    }

                    // Load the entire message
                    message = EmailContent.Message.restoreMessageWithId(mContext, messageId);
                    if (message == null) {
                        ServiceLogger.logOutbox(logPrefix + "skipped reason=msgNotFound msgId=" + messageId);
                        continue;
                    }
                    String mSubject = message.mSubject;
                    ContentValues cv1 = new ContentValues();
                    // SyncServerId -3 marks a message that reached the retry limit
                    if (maxAutoRetryCount > 0 && retry_to_send_times > maxAutoRetryCount) {
                        cv1.put("syncServerId", -3);
                    } else {
                        cv1.put("retrySendTimes", retry_to_send_times + 1);
                    }
                    resolver.update(ContentUris.withAppendedId(EmailContent.Message.CONTENT_URI, messageId),
                            cv1, null, null);

                    if (maxAutoRetryCount > 0 &&
                            retry_to_send_times > maxAutoRetryCount) {
                        ServiceLogger.logOutbox(logPrefix + "skipped reason=reachedMaxRetryCount currentRetryCount=" + retry_to_send_times + " maxRetryCount=" + maxAutoRetryCount);
                        continue;
                    }

                    boolean isForward = false;
                    Log.v("SncMessagingController", "Message TYPE :: " + (message.mFlags & EmailContent.Message.FLAG_TYPE_FORWARD));
                    if ((message.mFlags & EmailContent.Message.FLAG_TYPE_FORWARD) == EmailContent.Message.FLAG_TYPE_FORWARD) {
                        isForward = true;
                    }

                    boolean isMsgEdited = false;
                    if ((message.mFlags & 0x400) == 1024) {
                        isMsgEdited = true;
                    }
                    Log.v("SncMessagingController", "IsMessage Edited :: " + isMsgEdited);

                    boolean isSmartForward = false;
                    // Same server-side forward conditions as in the outbox-wide send.
                    if (Preferences.ENABLE_SNC_SMART_FORWARD && message != null && !TextUtils.isEmpty(message.mServerId) && isForward && !isMsgEdited) {
                        isSmartForward = true;
                    }

                    body = EmailContent.Body.restoreBodyWithMessageId(mContext, messageId);
                    EmailContent.Message srcMessage = null;
                    if (body != null && body.mSourceKey > 0L) {
                        srcMessage = EmailContent.Message.restoreMessageWithId(mContext, body.mSourceKey);
                        // Normal sends wait while source attachments are unloaded.
                        if (srcMessage != null && !isSmartForward && com.android.emailcommon.utility.AttachmentUtilities.hasUnloadedAttachments(mContext, messageId)) {
                            ServiceLogger.logOutbox(logPrefix + "skipped reason=unloadedAttachments");
                            continue;
                        }
                    }

                    if (isSmartForward) {
                        Log.v("SncMessagingController", "Starting the Forward without Download Flow");
                        List<String> urlAuthList = new ArrayList<String>();
                        if (srcMessage != null) {
                            String urlAuth = getUrlAuth(srcMessage.mId);
                            // A missing urlauth queues generation and skips the message for now.
                            if (urlAuth == null) {
                                generateUrlAuth(account, message.mId, message.mServerId, srcMessage);
                                ServiceLogger.logOutbox(logPrefix + "skipped reason=invalidUrlAuth");
                                continue;
                            }
                            urlAuthList.add(urlAuth);
                            if (!forwardMessage(remoteStore, account, messageId, message.mServerId, srcMessage.mId, urlAuthList)) {
                                throw new MessagingException(48);
                            }
                        }
                    } else {
                        sender.sendMessage(messageId);
                    }
                } catch (MessagingException me) {
                    try {
                        if (me instanceof MessagingException) {
                            // Attach failures mark -1 and type 17; error 48 marks -2 and may store
                            // the error text.
                            if (me.getMessage() != null && me.getMessage().contains("Unable to attach")) {
                                Uri syncedUri = ContentUris.withAppendedId(
                                        EmailContent.Message.SYNCED_CONTENT_URI,
                                        messageId);
                                ContentValues setSendFailedValues = new ContentValues();
                                setSendFailedValues.put("syncServerId", -1);
                                resolver.update(syncedUri, setSendFailedValues, null, null);
                                me.setExceptionType(17);
                            } else if (me.getExceptionType() == 48) {
                                Uri syncedUri = ContentUris.withAppendedId(
                                        EmailContent.Message.SYNCED_CONTENT_URI,
                                        messageId);
                                ContentValues setSendFailedValues = new ContentValues();
                                setSendFailedValues.put("syncServerId", -2);
                                if (EmailFeature.showOutboxErrorReasonPhrase()) {
                                    setSendFailedValues.put("threadName", me.getMessage());
                                }
                                resolver.update(syncedUri, setSendFailedValues, null, null);
                            }
                        }
                        if (me instanceof AuthenticationFailedException) {
                            NotificationHelper.postNotification(mContext, "S&C SMTP authentication failed", false, true);
                        }
                        mListeners.sendPendingMessagesFailed(account.mId, messageId, me);
                        Log.d("Email", "sendPendingMessagesSynchronous failed  messageID=" + messageId + " me=" + me);
                        Controller.showSendingNotification_fail(messageId, account.mId, c.getString(3));
                        // Skips the success steps for this message.
                        continue;
                    } catch (Exception en) {
                        en.printStackTrace();
                    }
                }

                long endTime = System.currentTimeMillis();
                Log.d("SncMessagingController", "PERFORMANCE-SENDMESSAGE-END: Start=" + startTime + " End=" + endTime + " Diff=" + (endTime - startTime));

                // Update the history for sent
                if (message != null && body != null) {
                    updateHistoryForEmailSend(message, body, account.mEmailAddress);
                }

                Uri syncedUri = ContentUris.withAppendedId(
                        EmailContent.Message.SYNCED_CONTENT_URI,
                        messageId);

                // PGP encrypted or signed messages are not moved to the SENT folder
                if (requireMoveMessageToSentFolder &&
                        message != null && EmailFeature.isPGPEnabled() &&
                        ((message.mEncrypted) || (message.mSigned)) && (message.mPGP)) {
                    EmailLog.v("SncMessagingController", "msgId: " + message.mId + " message not moved to SENT folder since PGP");
                    moveToSentfolder = false;
                }

                if (moveToSentfolder) {
                    // Delete any attachment files if the message is a forward.
                    if (message != null) {
                        if ((message.mFlags & EmailContent.Message.FLAG_TYPE_FORWARD) != 0) {
                            AttachmentProvider.deleteAllAttachmentFiles(mContext, account.mId, messageId);
                        }
                    }
                    resolver.update(syncedUri, moveToSentValues, null, null);
                } else {
                    // Remove this from sent items entirely.
                    // Remember to delete any attached files too.
                    AttachmentProvider.deleteAllAttachmentFiles(mContext, account.mId, messageId);
                    BodyUtilites.deleteAllMessageBodyFiles(mContext, account.mId, messageId);
                    final Uri uri = ContentUris.withAppendedId(EmailContent.Message.CONTENT_URI, messageId);
                    // The message row and its synced placeholder are removed when the message is
                    // not moved.
                    resolver.delete(uri, null, null);
                    // Remove the synced placeholder.
                    resolver.delete(syncedUri, null, null);
                }
                Controller.showSendingNotification_finish(messageId, account.mId, c.getString(3));

                if (message != null) {
                    Address[] toArray = Address.unpack(message.mTo);
                    Address[] ccArray = Address.unpack(message.mCc);
                    Address[] bccArray = Address.unpack(message.mBcc);
                    final int totalRecipients = toArray.length + ccArray.length + bccArray.length + 1;
                    ServiceLogger.logOutbox(logPrefix + "success moveToSentFolder=" + moveToSentfolder +
                            " smtpPipeline=" + EmailFeature.isSMTPPipeliningEnabled(totalRecipients) +
                            " sendTime=" + (endTime - startTime));
                }

                // The original of a reply or forward is flagged as replied.
                if (originalId != -1L) {
                    setMessageReply(originalId, true);
                }
            }

            // report completion/failure
            mListeners.sendPendingMessagesCompleted(account.mId);
        } catch (MessagingException me) {
            mListeners.sendPendingMessagesFailed(account.mId, -1L, me);
        } finally {
            // The cursor is closed on every path.
            c.close();
        }
    }

    /**
     * Queues urlauth generation for a forward. A stored urlauth is reused; otherwise one is
     * fetched from the server and stored in the source message's conversationId column. Sending is
     * then started again through the protocol adapter; with no urlauth, failure 48 is reported for
     * the outgoing message.
     */
    @Override
    public void generateUrlAuth(final Account account, final long messageId, final String uid, final EmailContent.Message srcMessage) {
        put("generateUrlAuth", new Runnable() {
            public void run() {
                try {
                    String urlAuth = getUrlAuth(srcMessage.mId);

                    List<String> urlAuthList = null;
                    if (urlAuth == null) {
                        // there is no auth string for this message, lets fetch from server and store in db
                        urlAuthList = generateUrlAuthSynchronous(account, messageId, uid, srcMessage.mId);
                        if (urlAuthList != null && urlAuthList.size() > 0) {
                            ContentValues cv = new ContentValues();
                            // Only the first urlauth of the list is stored.
                            cv.put("conversationId", urlAuthList.get(0));
                            mContext.getContentResolver().update(
                                    ContentUris.withAppendedId(EmailContent.Message.CONTENT_URI, srcMessage.mId),
                                    cv, null, null);
                            EmailLog.v("SncMessagingController", "updating urlauth " + urlAuthList.get(0) + " for msg " + srcMessage.mId);
                        }
                    } else {
                        urlAuthList = new ArrayList<String>();
                        urlAuthList.add(urlAuth);
                    }

                    if (urlAuthList != null && urlAuthList.size() > 0) {
                        // The urlauth is available now, so send the pending forward again
                        ProtocolAdapter.getProtocolAdapter(account.mId).sendPendingMessages(account.mId);
                    } else {
                        throw new MessagingException(48);
                    }
                } catch (MessagingException me) {
                    try {
                        mListeners.sendPendingMessagesFailed(account.mId, messageId, me);
                        Log.d("Email", "sendPendingMessagesSynchronous failed  messageID=" + messageId + " me=" + me);
                        // The failure notification uses the source message's subject.
                        Controller.showSendingNotification_fail(messageId, account.mId, srcMessage.mSubject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Asks the server for urlauth strings for one message. The folder is "UnifiedInbox" unless the
     * source message lives in the mailbox whose name matches the localized server trash name, in
     * which case it is "Trash". Returns null when the folder is missing, cannot be opened
     * read-write, or the UID is empty or not found.
     */
    private List<String> generateUrlAuthSynchronous(final Account account, final long messageId, final String uid, long srcMessageId) throws MessagingException {
        EmailLog.v("SncMessagingController", "Into generateUrlAuth");

        String mailbox_name = "UnifiedInbox";
        Mailbox mailbox = Mailbox.getMailboxForMessageId(mContext, srcMessageId);
        if (mailbox != null) {
            if (mailbox.mDisplayName.equalsIgnoreCase(Email.getEmailContext().getString(R.string.mailbox_name_server_trash))) {
                mailbox_name = "Trash";
            }
        }

        Store remoteStore = Store.getInstance(account.getStoreUri(mContext), mContext, null);
        Folder remoteFolder = remoteStore.getFolder(mailbox_name);

        Message remoteMessage = null;

        List<String> urlAuthList = null;

        if (!remoteFolder.exists()) {
            EmailLog.v("SncMessagingController",
                    "Remote Folder does not exists.");
            return urlAuthList;
        }

        remoteFolder.open(Folder.OpenMode.READ_WRITE, null);
        // A folder that did not open read-write is closed, and no urlauth is returned.
        if (remoteFolder.getMode() != Folder.OpenMode.READ_WRITE) {
            remoteFolder.close(false);
            return urlAuthList;
        }

        EmailLog.v("SncMessagingController", "UID :: " + uid);
        // Without a UID no message lookup is made and null is returned.
        if (uid != null && uid.length() > 0) remoteMessage = remoteFolder.getMessage(uid);

        if (remoteMessage == null) {
            EmailLog.v("SncMessagingController", "Remote Message is NULL");
            return urlAuthList;
        }

        // The server builds the urlauth strings for this UID in the chosen folder.
        urlAuthList = remoteFolder.generateURLAuth(uid, mailbox_name);

        if (urlAuthList != null) {
            EmailLog.v("SncMessagingController", "URL LIST COUNT :: " + urlAuthList.size());
        }

        remoteFolder.close(false);

        return urlAuthList;
    }

    /**
     * Forwards a message on the server using urlauth strings, generating them now when none are
     * given. Returns false only when generation gives null; sender errors are thrown as
     * MessagingException.
     */
    private boolean forwardMessage(Store remoteStore, Account account, long messageId, String uid, long srcMessageId, List<String> urlAuthList) throws MessagingException {
        EmailLog.v("SncMessagingController", "Into forwardMessage");

        if (urlAuthList == null || urlAuthList.size() <= 0) {
            // The urlauth may not be fetched yet, so fetch it now
            urlAuthList = generateUrlAuthSynchronous(account, messageId, uid, srcMessageId);
        }

        if (urlAuthList != null) {
            Sender sender = Sender.getInstance(mContext, account.getSenderUri(mContext));
            // Same 4/3 upload-limit scaling as the normal send path.
            sender.setMaxAttachmentUploadSize(Controller.getInstance().
                    getMaxAttachmentUploadSize(account.mId) * 4 / 3);
            sender.setEnableUpdateServerLimit(false);
            sender.forwardMessage(messageId, urlAuthList);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Starts a full mail check for an account. A folder listing is queued first and then a command
     * that queues sending of the outbox and syncs the inbox in place. The finished callback always
     * carries the caller's tag, with inbox id -1 when the account is missing.
     */
    @Override
    public void checkMail(final long accountId, final long tag,
            final MessagingListener listener) {

        mListeners.checkMailStarted(mContext, accountId, tag);

        // Queued ahead of the check command, so the folder list is refreshed before the inbox
        // sync.
        listFolders(accountId, listener);

        final long inboxId = Mailbox.findMailboxOfType(mContext,
                accountId, Mailbox.TYPE_INBOX);
        // Raises the inbox fetch counter while queued; with no inbox (-1) this only logs.
        setFetchFlag(inboxId, 1);

        // Put into the queue-- this will cause the actual sync.
        put("checkMail", listener, new Runnable() {
            public void run() {
                // Lowers the counter using the inbox id found before queuing.
                setFetchFlag(inboxId, 0);
                // This local hides the outer inboxId; it is looked up again and reported in
                // checkMailFinished.
                long inboxId = -1L;
                Account account = Account.restoreAccountWithId(mContext, accountId);
                if (account != null) {
                    // 1. Send pending OUTBOX messages
                    {
                        long sentboxId = Mailbox.findMailboxOfType(mContext, accountId, Mailbox.TYPE_SENT);
                        if (sentboxId != -1L) {
                            // Sending is queued, so it runs after this command finishes.
                            sendPendingMessages(account, sentboxId, null);
                        }
                    }

                    // 2. quick sync first Inbox
                    inboxId = Mailbox.findMailboxOfType(mContext, accountId, Mailbox.TYPE_INBOX);
                    if (inboxId != -1L) {
                        Mailbox inbox = Mailbox.restoreMailboxWithId(mContext, inboxId);
                        if (inbox != null) {
                            // The inbox sync runs inside this command, so checkMailFinished is
                            // sent only after it completes.
                            synchronizeMailboxSynchronous(account, inbox);
                        }
                    }
                }
                mListeners.checkMailFinished(mContext, accountId, inboxId, tag, null);
            }
        }, new CommandInfo(accountId, inboxId));
    }

    // Called when IDLE reports a change; schedules a delayed qresync of the folder
    public void onIdleExists(final Account account, final Mailbox folder) {
        // Called from the IDLE callback after it raised the fetch counter. The QRESYNC command is
        // queued 30 seconds later and lowers the counter when it runs, so every event in that
        // window and while queued leads to one sync.
        EmailLog.d("SncMessagingController", "IDLE onIdleExists [Delayed by 30000 ]| accId - " + account.mId + " mbId - " + folder.mId);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                put("onIdleExists", null, new Runnable() {
                    public void run() {
                        setFetchFlag(folder.mId, 0);
                        qreSyncMailboxSynchronous(account, folder);
                    }
                }, new CommandInfo(account.mId, folder.mId));
            }
        }, 30000L);
    }

    /**
     * Returns -3 while the folder's IDLE is active or resetting, and -1 when it is in any other
     * state or not idled at all.
     */
    public int getMailboxSyncState(long mailboxId) {

        ImapIdleFolder f = mIdleFolderHash.get(mailboxId);
        return f != null ? f.pushStatus() : -1;
    }

    /**
     * Push is on only when the schedule for the current peak or off-peak period is -2. While
     * roaming, a roaming schedule of 0 turns push off whatever the period.
     */
    private boolean isPushScheduledNow(Account account) {

        SyncScheduleData syncSchedule = account.getSyncScheduleData();

        EmailLog.i("SncMessagingController", "isPushScheduledNow | syncSchedule - " + syncSchedule);
        // Only the peak flag of the pair is used; the next alarm time is ignored.
        boolean isPeak = SyncScheduler.getIsPeakAndNextAlarm(syncSchedule).first;
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

        boolean isRoaming = telephonyManager.isNetworkRoaming();

        if (isRoaming) {
            int r = syncSchedule.getRoamingSchedule();
            if (r == 0) {
                EmailLog.d("SncMessagingController", "isPushScheduledNow [accId - " + account.mId + "] Fail. Roaming -  this time - " + isPeak);
                return false;
            }
        }

        // -2 is the push schedule
        boolean ret = false;
        // Value -2 is the push setting, as the comment above states; any other schedule value
        // means no IDLE.
        if ((isPeak && (syncSchedule.getPeakSchedule() == -2)) ||
                (!isPeak && (syncSchedule.getOffPeakSchedule() == -2))) {
            ret = true;
        }

        EmailLog.d("SncMessagingController", "isPushScheduledNow [accId - " + account.mId + "] this time - " + isPeak + " isPush - " + ret);
        return ret;
    }

    /**
     * Starts IDLE on a mailbox, replacing any existing watcher for it. The new watcher is stored
     * before it is started, so a watcher that fails to start stays in the map with a failed status
     * and is retried by resetIdling.
     */
    public synchronized void startIdling(final Account account, final Mailbox folder, boolean donotIfMobileAvailable) {

        EmailLog.d("SncMessagingController", "IDLE startIdling Starts");

        ImapIdleFolder f = mIdleFolderHash.get(folder.mId);
        if (f != null) {
            EmailLog.e("SncMessagingController", "IDLE Folder is already being idled [accId/mbId -" + account.mId + "/" + folder.mId + ". Hence stopping it!");
            // The old watcher is stopped so that two IDLE threads never run for the same mailbox.
            stopIdling(account, folder);
        }

        f = new ImapIdleFolder(account, folder);
        mIdleFolderHash.put(folder.mId, f);
        boolean startPush = true;

        // Snc accounts outside their push schedule keep the watcher in the map but do not start
        // it.
        if (ProtocolAdapter.isSncAccount(f.mAccount.mId) && !isPushScheduledNow(f.mAccount)) {
            f.mFailureString = "Off-Peak Time";
            startPush = false;
        }

        // When the flag is set, it replaces the schedule result: IDLE starts only when mobile data
        // is unavailable. Off-peak with no mobile data still starts.
        if (donotIfMobileAvailable) {
            if (EmailConnectivityManager.isMobileAvailable() == false) {
                startPush = true;
            } else {
                startPush = false;
            }
        }

        // A failed start leaves status 3, which the next timer run restarts.
        if (startPush &&
                -1 == f.start()) {
            EmailLog.e("SncMessagingController", "IDLE IDLE failed to start for folder " + folder.mId + "And will be retried while reset-ting!");
        }

        // Make sure the reset timer is running
        resetIdling(false);

        // The thread id is null when the watcher was not started.
        EmailLog.d("SncMessagingController", "IDLE IDLE started for folder " + folder.mId + " successfully by thread " + f.mIdleThreadId);
    }

    public synchronized void startIdling(final Account account, final Mailbox folder) {
        startIdling(account, folder, false);
    }

    /**
     * Timer body and start-up hook. With resetIdle true it walks every watcher: Snc folders
     * outside push time or with mobile data available are paused, paused folders that may run
     * again are resumed with a QRESYNC catch-up, failed or reset folders are restarted, and active
     * ones are restarted every sixth run. In every call it makes sure one five-minute timer is
     * pending while any watcher exists.
     */
    public synchronized void resetIdling(boolean resetIdle) {

        EmailLog.d("SncMessagingController", "IDLE resetIdling - " + resetIdle);
        // Get whether the device is setup in Mobile only or Mobile+Wifi state
        boolean isWifiOnly = EmailConnectivityManager.isWifiOnly();
        boolean isMobileAvailable = EmailConnectivityManager.isMobileAvailable();
        EmailLog.d("SncMessagingController", "IDLE isWifiOnly - " + isWifiOnly + " isMobileAvailable - " + isMobileAvailable);

        if (resetIdle) {
            // Counts timer runs; the every-sixth-run restart below uses this count.
            mResetTimerCount.incrementAndGet();
            ArrayList<ImapIdleFolder> inactiveIdleFolders = new ArrayList<ImapIdleFolder>();

            // Folders to restart are collected and started after the loop, because startIdling
            // changes the map.
            for (Long key : mIdleFolderHash.keySet()) {

                ImapIdleFolder f = mIdleFolderHash.get(key);

                if (f == null) {
                    continue;
                }

                if (ProtocolAdapter.isSncAccount(f.mAccount.mId)) {
                    boolean isPush = isPushScheduledNow(f.mAccount);
                    EmailLog.i("SncMessagingController", "IDLE [" + f.mAccount.mId + "/" + f.mMailbox.mId + "] isPush - " + isPush);

                    // Snc folders are paused when push is not scheduled now or when mobile data is
                    // available.
                    if (!isPush ||          // currently off-peak time
                            isMobileAvailable) { // Mobile data is available
                        f.mFailureString = "Off-Peak Time/Not-wifi-only";

                        // reset(true) ends the current IDLE without asking the thread to idle
                        // again, and mPaused stops the thread's loop; an already paused folder is
                        // left alone.
                        if (f.mPaused.get() != 1) {
                            f.reset(true);
                            f.mPaused.set(1);
                            f.dumpStatus("Pausing IDLE since off-peak or roaming or not-wifi-only");
                        } else {
                            EmailLog.e("SncMessagingController", "IDLE Already paused");
                        }

                        // to reduce server load, close the pooled connection, if any
                        EmailLog.d("SncMessagingController", "closing the pooled connection, if any, to reduce Server's load :)");
                        // A pooled-connection close is queued for the account on every run while
                        // paused.
                        closePooledConnection(f.mAccount);
                        continue;
                    }
                }

                // A paused folder that may run again is unpaused, caught up with a queued QRESYNC,
                // and restarted after the loop.
                if (f.mPaused.get() == 1) {

                    f.mFailureString = "Peak-Time";
                    f.dumpStatus("Resuming IDLE since Peak time");
                    f.mPaused.set(0);
                    qreSyncMailbox(f.mAccount, f.mMailbox, null);

                    inactiveIdleFolders.add(f);
                    continue;
                }

                // Failed (3) or reset (4) folders are restarted below
                if (f.status() == 3 || f.status() == 4) {
                    // Failed (3) or reset (4) watchers are restarted after the loop.
                    inactiveIdleFolders.add(f);
                } else {
                    // Reset active connections only on every sixth timer run
                    if (mResetTimerCount.get() % 6 == 0) {
                        // Every sixth run (about thirty minutes) an active IDLE is reset to idle
                        // again, and the account's pooled connections are closed.
                        f.reset();
                        closePooledConnection(f.mAccount);
                    } else {
                        EmailLog.e("SncMessagingController", "IDLE Not restarted since restart time is not reached");
                    }
                }
            }

            // Restarts after the walk; each startIdling call stops and replaces the old watcher.
            if (inactiveIdleFolders.isEmpty() == false) {
                for (ImapIdleFolder f : inactiveIdleFolders) {
                    startIdling(f.mAccount, f.mMailbox);
                }
                inactiveIdleFolders.clear();
            }
        }

        if (mIdleFolderHash.isEmpty()) {
            // With no watchers the timer flag is cleared, so the next startIdling call arms the
            // timer again.
            mResetTimerStatus.set(0);
            EmailLog.e("SncMessagingController", "IDLE No need to reset since no idle connections!");
        } else {
            // getAndSet makes this an atomic test-and-set, so only one timer is ever pending.
            if (1 == mResetTimerStatus.getAndSet(1)) {
                EmailLog.d("SncMessagingController", "IDLE Reset timer is already running!");
            } else {
                // After five minutes a queued command clears the flag and runs resetIdling(true),
                // which arms the next timer.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        put("resetIdling", new Runnable() {
                            public void run() {
                                mResetTimerStatus.set(0);
                                resetIdling(true);
                            }
                        });
                    }
                }, 300000L);
            }
        }
    }

    /**
     * Removes the watcher first, so the timer no longer sees it, and then stops it; an unknown
     * mailbox gets status 61.
     */
    public void stopIdling(Account account, Mailbox folder) {

        EmailLog.d("SncMessagingController", "IDLE stopIdling | FolderHash - " + mIdleFolderHash + " mbId - " + folder.mId);

        ImapIdleFolder f = mIdleFolderHash.remove(folder.mId);
        if (f != null) {
            f.stop();
        } else {
            EmailLog.e("SncMessagingController", "IDLE stopIdling | No match found for mbId - " + folder.mId);
            mListeners.folderPushStatus(folder, new MessagingException(61), 0);
        }
    }

    /**
     * The per-folder counter goes up for 1 and down for anything else, so two queued syncs count 2
     * and IDLE events stay suppressed until both have started. A mailbox without a watcher is only
     * logged.
     */
    public void setFetchFlag(long mailboxId, int isFetching) {
        EmailLog.d("SncMessagingController", "IDLE resetFetchFlag | FolderHash - " + mIdleFolderHash + " mbId - " + mailboxId);

        ImapIdleFolder f = mIdleFolderHash.get(mailboxId);
        if (f != null) {
            f.setFetchFlag(isFetching);
        } else {
            EmailLog.e("SncMessagingController", "IDLE resetFetchFlag | No match found for mbId - " + mailboxId);
        }
    }

    public void dumpIdleStatus() {
        EmailLog.e("SncMessagingController", " ***** IDLE STATISTICS START  *****");
        // The timer values are fixed text in the log line, not read from the fields.
        EmailLog.e("SncMessagingController", "IDLE ResetTimer - 300000 RestartTimer - 1800000 DelayedFetchTimer - 30000 DelayedQresyncTimer - 30000");

        EmailLog.e("SncMessagingController", "IDLE Is Reset Timer Running? [" + mResetTimerCount.get() + "] " + (1 == mResetTimerStatus.get()));
        for (Long key : mIdleFolderHash.keySet()) {
            ImapIdleFolder f = mIdleFolderHash.get(key);
            if (f != null) {
                f.dumpStatus("");
            }
        }

        EmailLog.e("SncMessagingController", " ***** IDLE STATISTICS  END   *****\n");
        EmailLog.e("SncMessagingController", "");
    }

    /**
     * Logs base and IDLE statistics; the returned string is always null.
     */
    @Override
    public String dumpStatus() {
        EmailLog.e("SncMessagingController", " ***** SNC COMMAND STATISTICS START ***** ");
        super.dumpStatus();
        dumpIdleStatus();
        EmailLog.e("SncMessagingController", " ***** SNC COMMAND STATISTICS END ***** ");

        return null;
    }

    /**
     * The list is cloned and cleared before the asynchronous write, so bodies queued by a later
     * batch are neither lost nor written twice.
     */
    private void saveMessageBodiesToFile() {
        if (!fileSaveBody.isEmpty()) {
            @SuppressWarnings("unchecked")
            final ArrayList<EmailContent.Body> bodiesToSave = (ArrayList<EmailContent.Body>) fileSaveBody.clone();
            fileSaveBody.clear();

            // Files are written off the calling thread, after the rows they belong to were
            // applied.
            Utility.runAsync(new Runnable() {
                @Override
                public void run() {
                    for (EmailContent.Body body : bodiesToSave) {
                        body.saveBodyToFilesIfNecessary(mContext);
                    }
                }
            });
        }
    }

    /**
     * One IDLE watcher per mailbox: start opens the folder on its own thread and keeps idling
     * until it is stopped, paused or out of retries. Status is 0 inactive, 1 active, 2 stopped, 3
     * failed, 4 reset, and dumpStatus uses it as an index into IDLE_STATUS_STRING.
     */
    public class ImapIdleFolder {
        /**
         * Set only once start has opened the remote folder; null before that.
         */
        Thread mIdleThreadId;
        /**
         * The folder this watcher idles on; reset, stop and close do nothing but log while it is
         * null.
         */
        Folder mRemoteFolder;

        // Status values: 0 inactive, 1 active, 2 stopped, 3 failed, 4 reset
        private final String[] IDLE_STATUS_STRING = {
                "IDLE_STATUS_INACTIVE", "IDLE_STATUS_ACTIVE  ",
                "IDLE_STATUS_STOPPED ", "IDLE_STATUS_FAILED  ",
                "IDLE_STATUS_RESET   ", "NIL" };
        /**
         * Written by the IDLE thread and by controller calls from other threads, hence atomic.
         */
        AtomicInteger mStatus = new AtomicInteger(0);
        /**
         * 1 means paused by resetIdling; the IDLE loop exits while it is set.
         */
        AtomicInteger mPaused = new AtomicInteger(0);
        String mFailureString = "na";
        /**
         * Attempt count across all runs, and read timeouts ignored so far.
         */
        int mRetryCount = 0, mConnTimeout = 0;
        int mResetCount = 0;
        long mTotalUpTime = 0L, mCurrUpTime = 0L;

        /**
         * Number of syncs queued or pending for this mailbox; IDLE events are ignored while it is
         * above 0.
         */
        AtomicInteger mFetchFlag = new AtomicInteger(0);
        private IdleMessageUpdateCallback mIdleCallback = new IdleMessageUpdateCallback();
        private IdleStatistics mStats = new IdleStatistics();
        Account mAccount;
        Mailbox mMailbox;

        public ImapIdleFolder(Account account, Mailbox folder) {
            mAccount = account;
            mMailbox = folder;
        }

        /**
         * Returns -1 and sets status 3 when the remote folder cannot be found or the store fails;
         * otherwise it starts a new IDLE thread and returns 0. Each call makes a new thread.
         */
        public int start() {

            try {
                EmailLog.d("IDLE ", "Open the remote folder and create the remote folder if necessary");

                Store remoteStore = Store.getInstance(mAccount.getStoreUri(mContext), mContext, null);
                // The extra true argument gives a folder object for IDLE use, kept in
                // mRemoteFolder for reset, stop and close.
                mRemoteFolder = remoteStore.getFolder(EmailProvider.getRemoteFolder(mContext, mMailbox), true);

                if (mRemoteFolder == null || mRemoteFolder.exists() == false) {
                    logIdle("Remote folder does not exist");
                    mFailureString = "Remote folder does not exist";
                    mStatus.set(3);
                    mListeners.folderPushStatus(mMailbox, new MessagingException(61),
                            100);
                    return -1;
                }
            } catch (MessagingException mex) {
                mex.printStackTrace();
                mStatus.set(3);
                mFailureString = mex.getMessage();
                mListeners.folderPushStatus(mMailbox, mex,
                        100);
                return -1;
            }

            mIdleThreadId = new Thread("tImapIdle_" +
                    mAccount.mId + "_" + mMailbox.mId + "_" + mMailbox.mDisplayName) {
                @Override
                public void run() {
                    // Up to three attempts; the loop also ends when the watcher is stopped or
                    // paused.
                    int retryCount = 3;
                    while (mStatus.get() != 2 &&
                            mPaused.get() != 1 &&
                            retryCount-- > 0) {
                        try {

                            // Status 26 is sent to listeners on each attempt unless the previous
                            // one failed.
                            if (mStatus.get() != 3) {
                                mListeners.folderPushStatus(mMailbox, new MessagingException(26),
                                        100);
                            }

                            EmailLog.d("IDLE ", "Open the remote folder. This pre-loads certain metadata like message count");
                            // The folder was checked in start, but it is checked again on each
                            // attempt and ends the thread with status 44 when it has gone.
                            if (mRemoteFolder == null ||
                                    mRemoteFolder.exists() == false) {
                                EmailLog.e("IDLE ", "mRemoteFolder is null");
                                mListeners.folderPushStatus(mMailbox, new MessagingException(44),
                                        100);
                                return;
                            }

                            mRemoteFolder.open(Folder.OpenMode.READ_WRITE, null);

                            // Idle until a tagged final response; idle again if a reset was requested
                            do {
                                // Active during each IDLE; when startIdling returns while status
                                // is 4 (set by reset), the folder idles again on the same
                                // connection.
                                mStatus.set(1);
                                mRemoteFolder.startIdling(mIdleCallback);
                                logIdle("Got tagged final response!");
                                mResetCount++;

                                // Reset the retry count.
                                retryCount = 0;
                            } while (mStatus.get() == 4);

                            // After a normal end retryCount is 0, so the while condition fails and
                            // the thread exits instead of retrying.
                            mFailureString = "Got Final tagged response";

                        } catch (MessagingException mex) {
                            mex.printStackTrace();

                            // Type 24 ends the loop at once with no retries.
                            if (mex.getExceptionType() == 24) {
                                logIdle("IDLE not supported :(");
                                mFailureString = "IDlE not supported!";
                                break;
                            } else if (mex.getExceptionType() == 85) {
                                // Read timeouts (type 85) give back the attempt they used, so they
                                // never use up the three retries.
                                logIdle("Ignoring connection readtimeout exception alone");
                                mConnTimeout++;
                                retryCount++;
                            }

                            mFailureString = mex.getMessage();

                            logIdle("Start failed - MsgEx got " + mex.getMessage() + " RetryCount - " + mRetryCount);
                        } catch (Exception ex) {
                            logIdle("StartIdling failed - Ex got " + ex.getMessage() + " RetryCount - " + mRetryCount);
                            ex.printStackTrace();
                            mFailureString = ex.getMessage();
                        } finally {
                            // Runs after every attempt, including a normal end: anything but a
                            // stop leaves status 3, which resetIdling treats as needing a restart.
                            mRetryCount++;
                            if (mStatus.get() != 2) {
                                mStatus.set(3);
                            }
                        }
                    }

                    // Clean up and report results
                    dumpStatus("Thread Exited");
                    // The folder is closed with force when the thread ends.
                    close(true);

                    // Listeners get 44 when the thread ended without a stop, and 26 after a stop.
                    if (mStatus.get() != 2) {
                        mListeners.folderPushStatus(mMailbox, new MessagingException(44), 100);
                    } else {
                        mListeners.folderPushStatus(mMailbox, new MessagingException(26), 100);
                    }
                }
            };

            mIdleThreadId.start();

            return 0;
        }

        /**
         * Stopped watchers are left alone. Failed or reset watchers get a new thread unless
         * pausing. Active or inactive ones get status 4 (unless pausing) and their IDLE is ended,
         * so the thread idles again, or with pause stays out of IDLE.
         */
        public void reset(boolean pause) {

            if (mStatus.get() == 2) {
                dumpStatus("Reset skipped\n");
            } else if (mStatus.get() == 3 ||
                    mStatus.get() == 4) {
                dumpStatus("Restarting idle since failed or still in reset state\n");

                if (!pause) {
                    start();
                }
            } else {
                if (!pause) {
                    mStatus.set(4);
                }

                if (mRemoteFolder == null) {
                    dumpStatus("reset | Fail. mRemoteFolder itself is null");
                    return;
                }
                try {
                    mRemoteFolder.stopIdling();
                    logIdle("Reset initiated.");
                } catch (Exception ex) {
                    logIdle("Resetting IDLE failed");
                    ex.printStackTrace();
                }
            }
        }

        /**
         * A plain reset asks the thread to idle again.
         */
        public void reset() {
            reset(false);
        }

        /**
         * getAndSet makes stop take effect even if the thread changes status at the same time; the
         * loop ends once it sees status 2.
         */
        public void stop() {
            int currStatus = mStatus.getAndSet(2);

            if (2 == currStatus ||
                    3 == currStatus) {
                dumpStatus("already Stopped or Failed :(\n");
            } else if (4 == currStatus) {

                // In reset state the connection is force-closed instead of ending IDLE.
                dumpStatus("Fail :( Already in reset state. Hence, closing the connection\n");
                close(true);

            } else {
                if (mRemoteFolder == null) {
                    dumpStatus("stop | Fail. mRemoteFolder itself is null");
                    return;
                }
                try {
                    mRemoteFolder.stopIdling();
                    logIdle("Stop initiated.");
                } catch (Exception ex) {
                    logIdle("Stopping IDLE failed");
                    ex.printStackTrace();
                }
            }
        }

        /**
         * Closes without expunging, passing forceClose through; errors are only printed.
         */
        public void close(boolean forceClose) {
            if (mRemoteFolder == null) {
                dumpStatus("close | Fail. mRemoteFolder itself is null");
                return;
            }
            try {
                mRemoteFolder.close(false, forceClose);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Active and resetting both count as pushing (-3); every other status gives -1.
         */
        public int pushStatus() {
            int status = mStatus.get();

            return (status == 1 ||
                    status == 4) ? -3 : -1;
        }

        public int status() {
            return mStatus.get();
        }

        /**
         * Logs the counter's value after the change.
         */
        public void setFetchFlag(int isFetching) {
            logIdle("Fetch Flag Reset to " +
                    (1 == isFetching ? mFetchFlag.incrementAndGet()
                            : mFetchFlag.decrementAndGet()));
        }

        public void logIdle(String msg) {
            EmailLog.d("IDLE ", "[ + " + mAccount.mId + "/" + mMailbox.mId + "/" + mMailbox.mDisplayName + "] " + msg);
        }

        /**
         * Logs status, fetch counter, pause state, retry, timeout and reset counts, event counts
         * and thread identity on one line.
         */
        public void dumpStatus(String msg) {
            int status = mStatus.get();
            logIdle(msg +
                    "[ " + IDLE_STATUS_STRING[status] + "/" +
                    mFetchFlag.get() + "]" +
                    " [isPaused - " + (mPaused.get() == 1) +
                    " [Ret/Timeout/Res - " + mRetryCount + "/" + mConnTimeout + "/" + mResetCount + "]" +
                    " [Inv/Sup - " + mStats.mInvoked + "/" + mStats.mSuppressed + "]" +
                    " [TName/Id - " +
                    (mIdleThreadId != null ? mIdleThreadId.getName() : "na") + "/" +
                    (mIdleThreadId != null ? (Object) Long.valueOf(mIdleThreadId.getId()) : "na") + "]");

            // The last failure reason is logged whenever the watcher is not active.
            if (status != 1 && mFailureString != null) {
                logIdle("Failure Reason : " + mFailureString);
            }
        }

        /**
         * Events that scheduled a sync, expunges seen, and events suppressed while a sync was
         * pending.
         */
        private class IdleStatistics {
            int mInvoked;
            int mInvokedExpunge;
            int mSuppressed;
        }

        /**
         * Turns IDLE notifications into delayed QRESYNCs, with at most one pending at a time per
         * folder.
         */
        private class IdleMessageUpdateCallback implements Folder.IdleMessageUpdateListener {

            @Override
            public void messageReceived() {
                logIdle("Got EXISTS");
                // Only when no sync is pending is the counter raised and a sync scheduled;
                // onIdleExists lowers the counter when its command runs.
                if (mFetchFlag.get() == 0) {
                    mStats.mInvoked++;
                    mFetchFlag.incrementAndGet();
                    onIdleExists(mAccount, mMailbox);
                } else {
                    mStats.mSuppressed++;
                    logIdle("EXISTS is ignored since fetch is alr pending");
                }
            }

            @Override
            public void messageDeleted(int seqNumber) {
                // An expunge is counted and then handled like a new message.
                logIdle("Got EXPUNGE, followed by EXISTS");
                mStats.mInvokedExpunge++;
                messageReceived();
            }

            @Override
            public void messageFlagChanged(Message message) {
                logIdle("Got FETCH");
                // A flag change schedules a sync under the same single-pending rule.
                if (mFetchFlag.get() == 0) {
                    mStats.mInvoked++;
                    mFetchFlag.incrementAndGet();
                    onIdleExists(mAccount, mMailbox);
                } else {
                    mStats.mSuppressed++;
                    logIdle("FETCH is ignored since fetch is alr pending");
                }
            }
        }
    }
}
