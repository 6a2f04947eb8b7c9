package com.android.email;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Process;
import android.os.RemoteException;

import com.android.email.legacypush.DefaultPushImpl;
import com.android.email.mail.Store;
import com.android.email.provider.Utilities;
import com.android.email.service.EmailServiceStub;
import com.android.email.service.ImapService;
import com.android.email.service.Pop3Service;
import com.android.email.service.ServiceController;
import com.android.emailcommon.mail.Folder;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.EmailContent.MessageColumns;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The command queue of the IMAP and POP3 ("legacy") accounts of the Samsung build: each operation
 * is queued as a command and run in turn on the controller's own thread, its progress told to the
 * listeners (the command's own listener among them while it runs). The work itself is the
 * program's: the store's folder list, the ImapService/Pop3Service mailbox syncs, the service
 * stub's sending of the outbox and the attachment download service.
 */
public class MessagingController implements Runnable {
    private static final String TAG = "MessagingController";

    private static MessagingController sInstance;

    protected final Context mContext;
    protected final Controller mController;
    /** The listeners told of the running command's progress. */
    protected final GroupMessagingListener mListeners = new GroupMessagingListener();
    protected final LinkedBlockingQueue<Command> mCommands = new LinkedBlockingQueue<Command>();
    /** Whether a sync sends the local changes to the server first (the program's syncs do). */
    protected boolean mRemoteSync = true;
    private volatile Command mRunningCommand;

    protected MessagingController(Context context, Controller controller, String threadName) {
        mContext = context;
        mController = controller;
        new Thread(this, threadName).start();
    }

    /** There is one instance per process; later calls ignore the context and controller they pass. */
    public static synchronized MessagingController getInstance(Context context,
            Controller controller) {
        if (sInstance == null) {
            sInstance = new MessagingController(context, controller, "tMsgContr");
        }
        return sInstance;
    }

    /** A queued operation. */
    static class Command {
        Runnable runnable;
        MessagingListener listener;
        String description;
        CommandInfo info;

        @Override
        public String toString() {
            return description + (info == null ? "" : " " + info);
        }
    }

    /** The account and mailbox a command works on, by which newer commands replace queued ones. */
    public static class CommandInfo {
        public final long mAccountId;
        public final long mFolderId;

        public CommandInfo(long accountId, long folderId) {
            mAccountId = accountId;
            mFolderId = folderId;
        }

        @Override
        public String toString() {
            return "[" + mAccountId + "/" + mFolderId + "]";
        }
    }

    /** A message row as a sync compares it with the server's message of the same UID. */
    public static class LocalMessageInfo {
        public static final String[] PROJECTION = {EmailContent.RECORD_ID, MessageColumns.SERVER_ID,
                MessageColumns.ACCOUNT_KEY, MessageColumns.FLAG_READ, MessageColumns.FLAG_FAVORITE,
                MessageColumns.FLAGS, MessageColumns.FLAG_LOADED};

        public final long mId;
        public final String mServerId;
        public final long mAccountKey;
        public final boolean mFlagRead;
        public final boolean mFlagFavorite;
        /** Whether the message was answered (its replied-to flag). */
        public final boolean mFlagReply;
        public final int mFlagLoaded;

        public LocalMessageInfo(Cursor c) {
            mId = c.getLong(0);
            mServerId = c.getString(1);
            mAccountKey = c.getLong(2);
            mFlagRead = c.getInt(3) != 0;
            mFlagFavorite = c.getInt(4) != 0;
            mFlagReply = (c.getInt(5) & EmailContent.Message.FLAG_REPLIED_TO) != 0;
            mFlagLoaded = c.getInt(6);
        }
    }

    /** A mailbox row as a folder list compares it with the server's folders. */
    public static class LocalMailboxInfo {
        public static final String[] PROJECTION = {EmailContent.RECORD_ID, Mailbox.DISPLAY_NAME,
                Mailbox.TYPE};

        public final long mId;
        public final String mDisplayName;
        public final int mType;

        public LocalMailboxInfo(Cursor c) {
            mId = c.getLong(0);
            mDisplayName = c.getString(1);
            mType = c.getInt(2);
        }
    }

    /** Runs the queued commands in turn, for as long as the process lives. */
    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        while (true) {
            Command command;
            try {
                command = mCommands.take();
            } catch (InterruptedException e) {
                return;
            }
            mRunningCommand = command;
            if (command.listener != null) {
                mListeners.addListener(command.listener);
            }
            try {
                command.runnable.run();
            } catch (RuntimeException e) {
                Log.e(TAG, "Command " + command + " failed", e);
            } finally {
                if (command.listener != null) {
                    mListeners.removeListener(command.listener);
                }
                mRunningCommand = null;
            }
        }
    }

    /** Queues a command; {@code description} names it in the logs and the status dump. */
    void put(String description, MessagingListener listener, Runnable runnable) {
        Command command = new Command();
        command.description = description;
        command.listener = listener;
        command.runnable = runnable;
        mCommands.add(command);
    }

    void put(String description, Runnable runnable) {
        put(description, null, runnable);
    }

    /** The running and queued commands, for a dump. */
    public String dumpStatus() {
        return TAG + ": running " + mRunningCommand + ", queued " + mCommands;
    }

    /** Updates the account's mailboxes from its server's folders. */
    public void listFolders(final long accountId, final MessagingListener listener) {
        put("listFolders", listener, new Runnable() {
            @Override
            public void run() {
                mListeners.listFoldersStarted(accountId);
                try {
                    Account account = Account.restoreAccountWithId(mContext, accountId);
                    if (account == null) {
                        throw new MessagingException("No account " + accountId);
                    }
                    Store.getInstance(account, mContext).updateFolders();
                    mListeners.listFoldersFinished(accountId);
                } catch (MessagingException e) {
                    mListeners.listFoldersFailed(accountId, String.valueOf(e.getMessage()));
                }
            }
        });
    }

    /** Searches the folder on its server: the program's stores have no server search. */
    public void searchOnServerSync(final Account account, final Mailbox folder,
            final String searchText, final MessagingListener listener) {
        put("searchOnServerSync", listener, new Runnable() {
            @Override
            public void run() {
                mListeners.searchMailboxStatus(account.mId, folder.mId,
                        new MessagingException("Search on the server is not supported"), 0,
                        searchText, 0);
            }
        });
    }

    /**
     * The Samsung adapter's form: the search of the account's mailbox by text and dates (the
     * results to go to the search mailbox), answered as the search above.
     */
    public void searchOnServerSync(long accountId, long mailboxId, long searchMailboxId,
            String searchText, String greaterThanDate, String lessThanDate,
            MessagingListener listener) {
        Account account = Account.restoreAccountWithId(mContext, accountId);
        Mailbox folder = Mailbox.restoreMailboxWithId(mContext, mailboxId);
        if (account != null && folder != null) {
            searchOnServerSync(account, folder, searchText, listener);
        }
    }

    /** Syncs the mailbox with its server folder, through the account's protocol's service. */
    public void synchronizeMailbox(final Account account, final Mailbox folder,
            final MessagingListener listener) {
        put("synchronizeMailbox", listener, new Runnable() {
            @Override
            public void run() {
                mListeners.synchronizeMailboxStarted(account.mId, folder.mId);
                try {
                    synchronizeMailboxSynchronous(account, folder);
                    mListeners.syncMailboxStatus(folder.mId, null, 100);
                } catch (MessagingException e) {
                    mListeners.syncMailboxStatus(folder.mId, e, 0);
                }
            }
        });
    }

    private void synchronizeMailboxSynchronous(Account account, Mailbox folder)
            throws MessagingException {
        if (HostAuth.SCHEME_POP3.equals(account.getProtocol(mContext))) {
            Pop3Service.synchronizeMailboxSynchronous(mContext, account, folder, 0);
        } else {
            ImapService.synchronizeMailboxSynchronous(mContext, account, folder, false, false);
        }
    }

    /** Sends the account's pending deletes and moves to its server. */
    protected void processPendingActionsSynchronous(Account account) throws MessagingException {
        sendPendingActions(account);
    }

    private void sendPendingActions(Account account) throws MessagingException {
        if (HostAuth.SCHEME_IMAP.equals(account.getProtocol(mContext))) {
            ImapService.processPendingActions(mContext, account);
        }
    }

    /** Syncs the account's inbox; the tag names the check to its listeners. */
    public void checkMail(final long accountId, final long tag, final MessagingListener listener) {
        put("checkMail", listener, new Runnable() {
            @Override
            public void run() {
                mListeners.checkMailStarted(mContext, accountId, tag);
                Account account = Account.restoreAccountWithId(mContext, accountId);
                Mailbox inbox = account == null ? null
                        : Mailbox.restoreMailboxOfType(mContext, accountId, Mailbox.TYPE_INBOX);
                MessagingException result = null;
                if (inbox == null) {
                    result = new MessagingException("No inbox of account " + accountId);
                } else {
                    try {
                        synchronizeMailboxSynchronous(account, inbox);
                    } catch (MessagingException e) {
                        result = e;
                    }
                }
                mListeners.checkMailFinished(mContext, accountId,
                        inbox == null ? Mailbox.NO_MAILBOX : inbox.mId, tag, result);
            }
        });
    }

    /** Loads the rest of a partly loaded message's body. */
    public void loadMore(final long messageId) {
        put("loadMore", null, new Runnable() {
            @Override
            public void run() {
                EmailContent.Message message =
                        EmailContent.Message.restoreMessageWithId(mContext, messageId);
                if (message == null) {
                    return;
                }
                ArrayList<Long> ids = new ArrayList<Long>();
                ids.add(messageId);
                try {
                    ImapService.syncMessageBodies(message.mAccountKey, message.mMailboxKey, ids);
                } catch (MessagingException e) {
                    Log.w(TAG, "Body of message " + messageId + " not loaded: " + e.getMessage());
                }
            }
        });
    }

    /** Asks the attachment download service for the attachment; it loads it in turn. */
    public void loadAttachment(long accountId, long messageId, long mailboxId, long attachmentId,
            MessagingListener listener, boolean background) {
        loadAttachment(accountId, messageId, mailboxId, attachmentId, listener, false, false,
                background);
    }

    public void loadAttachment(final long accountId, final long messageId, final long mailboxId,
            final long attachmentId, final MessagingListener listener, final boolean prune,
            final boolean reconnect, final boolean background) {
        put("loadAttachment", listener, new Runnable() {
            @Override
            public void run() {
                EmailContent.Attachment attachment =
                        EmailContent.Attachment.restoreAttachmentWithId(mContext, attachmentId);
                if (attachment == null) {
                    mListeners.loadAttachmentFailed(accountId, messageId, attachmentId,
                            new MessagingException("No attachment " + attachmentId), background);
                    return;
                }
                mListeners.loadAttachmentStarted(accountId, messageId, attachmentId,
                        attachment.mContentId != null);
                ServiceController.loadAttachment(mContext, attachmentId, accountId, background);
            }
        });
    }

    /**
     * Asks for the attachment's load in the foreground; answers whether it is loaded already (the
     * download service loads it in turn).
     */
    public boolean loadAttachmentSyncronous(long accountId, long messageId, long mailboxId,
            long attachmentId) {
        EmailContent.Attachment attachment =
                EmailContent.Attachment.restoreAttachmentWithId(mContext, attachmentId);
        if (attachment == null) {
            return false;
        }
        if (attachment.mContentUri == null) {
            ServiceController.loadAttachment(mContext, attachmentId, accountId, false);
        }
        return attachment.mContentUri != null;
    }

    /** Sends the account's outbox (a sent message goes to its Sent mailbox). */
    public void sendPendingMessages(final Account account, final long sentFolderId,
            final MessagingListener listener) {
        put("sendPendingMessages", listener, new Runnable() {
            @Override
            public void run() {
                sendPendingMessagesSynchronous(account, sentFolderId);
            }
        });
    }

    /** Sends the account's outbox, where these messages wait. */
    public void sendPendingMessages(final Account account, final long[] messageIds,
            final long sentFolderId, final MessagingListener listener) {
        put("sendPendingMessages", listener, new Runnable() {
            @Override
            public void run() {
                sendPendingMessagesSynchronous(account, messageIds, sentFolderId);
            }
        });
    }

    public void sendPendingMessagesSynchronous(Account account, long sentFolderId) {
        mListeners.sendPendingMessagesStarted(account.mId, -1L);
        EmailServiceStub stub = new EmailServiceStub();
        stub.init(mContext);
        try {
            stub.sendMail(account.mId);
            mListeners.sendPendingMessagesCompleted(account.mId);
        } catch (RemoteException e) {
            mListeners.sendPendingMessagesFailed(account.mId, -1L, new MessagingException(e.toString()));
        }
    }

    public void sendPendingMessagesSynchronous(Account account, long[] messageIds, long sentFolderId) {
        sendPendingMessagesSynchronous(account, sentFolderId);
    }

    /**
     * Asks the server for a URLAUTH of a message (to forward it without loading it here): the
     * program's sender sends the whole message, so there is none to ask for.
     */
    public void generateUrlAuth(Account account, long messageId, String uid,
            EmailContent.Message srcMessage) {
    }

    /** Sends the account's pending deletes and moves to its server, in turn. */
    public void processPendingActions(final long accountId) {
        put("processPendingActions", new Runnable() {
            @Override
            public void run() {
                processPendingActionsOf(accountId);
            }
        });
    }

    private void processPendingActionsOf(long accountId) {
        Account account = Account.restoreAccountWithId(mContext, accountId);
        if (account == null) {
            return;
        }
        try {
            processPendingActionsSynchronous(account);
        } catch (MessagingException e) {
            Log.w(TAG, "Pending actions of account " + accountId + " not sent: " + e.getMessage());
        }
    }

    /**
     * Sends the pending moves of the account's messages (the moves stand in Message_Updates; the
     * uids and mailboxes the caller names are those rows').
     */
    public void processPendingMoveActions(HashMap<String, Long> serverIds, long accountId,
            long targetMailboxId, long originalMailboxId) {
        processPendingActions(accountId);
    }

    /**
     * Sends the pending actions of messages moved from one account to another: the old
     * account's server loses them, then the new account's gets what it has pending.
     */
    public void processPendingAccountMoveActions(ArrayList<Long> messageIds, final long oldAccountId,
            long oldMailboxId, final long newAccountId, long newMailboxId, long oldTrashMailboxId,
            int newServiceProviderType, int oldServiceProviderType) {
        processPendingActions(oldAccountId);
        processPendingActions(newAccountId);
    }

    /** Sends the account's pending deletes now, on the caller's thread. */
    public void processPendingDeletesForeverSynchronous(Context context, Account account,
            long sourceAccountId, ContentResolver resolver, long messageId, int targetServiceProviderType,
            int sourceServiceProviderType, long targetAccountId, long targetMailboxId) {
        try {
            processPendingActionsSynchronous(account);
        } catch (MessagingException e) {
            Log.w(TAG, "Deletes of account " + account.mId + " not sent: " + e.getMessage());
        }
    }

    /** Sends the account's local changes, its drafts' among them, to its server. */
    public void uploadDraftsMessages(Account account, MessagingListener listener) {
        processPendingActions(account.mId);
    }

    /** Forgets what the engine keeps of the account: its store by uri, with its connections. */
    public void deleteUserAccount(long accountId) {
        Account account = Account.restoreAccountWithId(mContext, accountId);
        if (account != null) {
            Store.removeInstance(account.getStoreUri(mContext));
        }
    }

    /** Loads the whole message for its reading screen (the rest of a partly loaded body). */
    public void loadMessageForView(long messageId, MessagingListener listener) {
        loadMore(messageId);
    }

    /** Loads the message's body from the server again. */
    public void refreshMessageBody(long messageId, boolean refreshMessageBody, boolean isSaveBody,
            MessagingListener listener) {
        loadMore(messageId);
    }

    /**
     * Copies a message of the server into its local row: envelope, flags, body and attachments,
     * as the program's syncs copy them (the load status is the row's).
     */
    public void copyOneMessageToProvider(com.android.emailcommon.mail.Message message,
            EmailContent.Message localMessage, Mailbox folder, int loadStatus, Context context,
            Account account, MessagingListener listener, boolean forceSave) {
        localMessage.mMailboxKey = folder.mId;
        localMessage.mAccountKey = account.mId;
        Utilities.copyMessageContent(context, message, localMessage, loadStatus,
                account.getProtocol(context));
    }

    /** Creates a folder on the server, under the parent mailbox when one is given, and lists the folders again. */
    public void createFolder(final Mailbox parent, final String name, final long accountId,
            final MessagingListener listener) {
        put("createFolder", listener, new Runnable() {
            @Override
            public void run() {
                changeFolders(accountId, new FolderChange() {
                    @Override
                    public void change(Store store) throws MessagingException {
                        String path = parent == null ? name
                                : parent.mServerId + (parent.mDelimiter != 0 ? parent.mDelimiter : '/') + name;
                        store.getFolder(path).create(Folder.FolderType.HOLDS_MESSAGES);
                    }
                });
            }
        });
    }

    /** Renames the mailbox's folder on the server and lists the folders again. */
    public void renameFolder(final Mailbox mailbox, final String newName, final MessagingListener listener) {
        put("renameFolder", listener, new Runnable() {
            @Override
            public void run() {
                changeFolders(mailbox.mAccountKey, new FolderChange() {
                    @Override
                    public void change(Store store) throws MessagingException {
                        int last = mailbox.mDelimiter == 0 ? -1 : mailbox.mServerId.lastIndexOf(mailbox.mDelimiter);
                        String newPath = mailbox.mServerId.substring(0, last + 1) + newName;
                        if (store.getFolder(mailbox.mServerId).rename(newPath)) {
                            android.content.ContentValues values = new android.content.ContentValues();
                            values.put(Mailbox.SERVER_ID, newPath);
                            values.put(Mailbox.HIERARCHICAL_NAME, newPath);
                            values.put(Mailbox.DISPLAY_NAME, newName);
                            mailbox.update(mContext, values);
                        }
                    }
                });
            }
        });
    }

    /** Deletes the mailboxes' folders on the server, and the mailboxes whose folders went. */
    public void deleteFolder(final long accountId, final ArrayList<Long> mailboxIds,
            final MessagingListener listener) {
        put("deleteFolder", listener, new Runnable() {
            @Override
            public void run() {
                changeFolders(accountId, new FolderChange() {
                    @Override
                    public void change(Store store) throws MessagingException {
                        for (long mailboxId : mailboxIds) {
                            Mailbox mailbox = Mailbox.restoreMailboxWithId(mContext, mailboxId);
                            if (mailbox != null && store.getFolder(mailbox.mServerId).delete(true)) {
                                mContext.getContentResolver().delete(EmailContent.Message.CONTENT_URI,
                                        MessageColumns.MAILBOX_KEY + "=?", new String[] {Long.toString(mailboxId)});
                                EmailContent.delete(mContext, Mailbox.CONTENT_URI, mailboxId);
                            }
                        }
                    }
                });
            }
        });
    }

    /** A change of the account's folders on its server. */
    private interface FolderChange {
        void change(Store store) throws MessagingException;
    }

    /** Makes the change, then reads the account's folder list again; the listeners hear the list's outcome. */
    private void changeFolders(long accountId, FolderChange change) {
        mListeners.listFoldersStarted(accountId);
        try {
            Account account = Account.restoreAccountWithId(mContext, accountId);
            if (account == null) {
                throw new MessagingException("No account " + accountId);
            }
            Store store = Store.getInstance(account, mContext);
            change.change(store);
            store.updateFolders();
            mListeners.listFoldersFinished(accountId);
        } catch (MessagingException e) {
            mListeners.listFoldersFailed(accountId, String.valueOf(e.getMessage()));
        }
    }

    /** Starts the push of the account's inbox (the legacy push: DefaultPushImpl, which has none). */
    public void startPush(long accountId, MessagingListener listener) {
        DefaultPushImpl.getInstance().startPush(accountId,
                Mailbox.restoreMailboxOfType(mContext, accountId, Mailbox.TYPE_INBOX));
    }

    public void resetPush(int legacyPushType) {
        DefaultPushImpl.getInstance().resetPush();
    }

    public void stopPush(Mailbox mailbox) {
        DefaultPushImpl.getInstance().stopPush(mailbox);
    }

    /** The push state of the mailbox, as the legacy push reports it. */
    public int getMailboxPushState(long mailboxId) {
        return DefaultPushImpl.getInstance().getMailboxPushState(mailboxId);
    }

    /*
     * The Samsung engine's helpers (SncMessagingController builds on them).
     */
    /** Writes a row: inserted when new, else updated with all its values. */
    protected static void saveOrUpdate(EmailContent content, Context context) {
        if (content.isSaved()) {
            content.update(context, content.toContentValues());
        } else {
            content.save(context);
        }
    }

    /** The mailbox was synced now: its sync time is set and written. */
    protected void updatesynctime(Mailbox mailbox) {
        mailbox.mSyncTime = System.currentTimeMillis();
        if (mailbox.isSaved()) {
            android.content.ContentValues values = new android.content.ContentValues(1);
            values.put(Mailbox.SYNC_TIME, mailbox.mSyncTime);
            mailbox.update(mContext, values);
        }
    }

    /** Marks the message as answered (its replied flag), or not. */
    protected void setMessageReply(long messageId, boolean replied) {
        EmailContent.Message message = EmailContent.Message.restoreMessageWithId(mContext, messageId);
        if (message == null) {
            return;
        }
        int flags = replied ? message.mFlags | EmailContent.Message.FLAG_REPLIED_TO
                : message.mFlags & ~EmailContent.Message.FLAG_REPLIED_TO;
        android.content.ContentValues values = new android.content.ContentValues(1);
        values.put(MessageColumns.FLAGS, flags);
        message.update(mContext, values);
    }

    /** The account's pending deletes (and moves) go to its server, as the program's IMAP sync sends them. */
    protected void processPendingMultiDeletesSynchronous(Account account, ContentResolver resolver,
            String[] accountIdArgs) throws MessagingException {
        sendPendingActions(account);
    }

    /** Flag changes go with the program's IMAP sync of the mailbox: none wait here. */
    protected void processPendingUpdatesSynchronous(Account account, ContentResolver resolver,
            String[] accountIdArgs) {
    }

    /** The program's IMAP sync uploads no drafts or sent copies: none wait here. */
    protected void processPendingUploadsSynchronous(Account account, ContentResolver resolver,
            String[] accountIdArgs) {
    }

    /**
     * The program keeps an attachment's file until its message goes (EmailProvider deletes it
     * then), so none is pruned before a load.
     */
    protected void pruneCachedAttachments(long accountId) {
    }

    /** The Samsung builds' mail history of a contact has no place in this program: nothing is kept. */
    protected void updateHistoryForEmail(Mailbox mailbox, com.android.emailcommon.mail.Message message,
            EmailContent.Message localMessage, EmailContent.Body body, String address) {
    }

    protected void updateHistoryForEmailSend(EmailContent.Message message, EmailContent.Body body,
            String address) {
    }
}
