package com.android.email.service;

import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;

import com.android.email.EmailApplication;
import com.android.email.mail.Store;
import com.android.email.provider.Utilities;
import com.android.email.service.sync.MessageBodySyncManager;
import com.android.email.utils.LogUtils;
import com.android.emailcommon.mail.FetchProfile;
import com.android.emailcommon.mail.Flag;
import com.android.emailcommon.mail.Folder;
import com.android.emailcommon.mail.Message;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.EmailContent.MessageColumns;
import com.android.emailcommon.provider.Mailbox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The IMAP service: the sync of a mailbox with its server folder. The newest messages come in as
 * envelopes first (flagLoaded 2), and MessageBodySyncManager then loads their bodies through
 * syncMessageBodies.
 */
public class ImapService extends Service {

    private static final String TAG = "ImapService";

    /** How many of the newest messages a mailbox shows, and how many more each load-more adds. */
    private static final int VISIBLE_LIMIT_DEFAULT = 25;

    private static final String[] LOCAL_PROJECTION = {MessageColumns.ID, MessageColumns.SERVER_ID,
            MessageColumns.FLAG_READ, MessageColumns.FLAG_FAVORITE};

    private static final String[] MOVE_PROJECTION = {MessageColumns.ID, MessageColumns.SERVER_ID,
            MessageColumns.MAILBOX_KEY, MessageColumns.FLAG_READ, MessageColumns.FLAG_FAVORITE};

    private static final Set<Long> sInterruptedAccounts = ConcurrentHashMap.newKeySet();

    private EmailServiceStub mBinder;

    @Override
    public void onCreate() {
        super.onCreate();
        mBinder = new EmailServiceStub();
        mBinder.init(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /** Stops the body loads running for the account, at their next message. */
    public static void interruptSync(long accountId) {
        sInterruptedAccounts.add(accountId);
    }

    /**
     * Syncs the mailbox with its server folder: the account's changes made here go to the server
     * first, then messages gone from the server are deleted, the read and favorite flags of the
     * others follow the server, and the newest messages that are not here yet come in as
     * envelopes, their bodies queued for MessageBodySyncManager. loadMore widens the window of
     * newest messages. Returns how many messages came in.
     */
    public static int synchronizeMailboxSynchronous(Context context, Account account,
            Mailbox mailbox, boolean loadMore, boolean uiRefresh) throws MessagingException {
        Store store = Store.getInstance(account, context);
        Folder remoteFolder = store.getFolder(mailbox.mServerId);
        try {
            processPendingDeletes(context, account, store);
            processPendingMoves(context, account, store);
            remoteFolder.open(Folder.OpenMode.READ_WRITE);
            int remoteCount = remoteFolder.getMessageCount();
            Message[] remoteMessages = remoteCount > 0
                    ? remoteFolder.getMessages(1, remoteCount, null) : new Message[0];

            HashMap<String, long[]> localMessages = new HashMap<String, long[]>();
            try (Cursor cursor = context.getContentResolver().query(
                    EmailContent.Message.CONTENT_URI, LOCAL_PROJECTION,
                    MessageColumns.MAILBOX_KEY + "=?", new String[] {Long.toString(mailbox.mId)},
                    null)) {
                while (cursor != null && cursor.moveToNext()) {
                    localMessages.put(cursor.getString(1), new long[] {cursor.getLong(0),
                            cursor.getLong(2), cursor.getLong(3)});
                }
            }

            HashSet<String> remoteUids = new HashSet<String>();
            for (Message message : remoteMessages) {
                remoteUids.add(message.getUid());
            }
            for (String uid : localMessages.keySet()) {
                if (!remoteUids.contains(uid)) {
                    EmailContent.delete(context, EmailContent.Message.CONTENT_URI,
                            localMessages.get(uid)[0]);
                }
            }

            int visibleLimit = Math.max(mailbox.mVisibleLimit, VISIBLE_LIMIT_DEFAULT);
            if (loadMore) {
                visibleLimit += VISIBLE_LIMIT_DEFAULT;
            }
            int first = Math.max(0, remoteMessages.length - visibleLimit);
            ArrayList<Message> window = new ArrayList<Message>();
            ArrayList<Message> newMessages = new ArrayList<Message>();
            for (int i = first; i < remoteMessages.length; i++) {
                window.add(remoteMessages[i]);
                if (!localMessages.containsKey(remoteMessages[i].getUid())) {
                    newMessages.add(remoteMessages[i]);
                }
            }

            FetchProfile fp = new FetchProfile();
            fp.add(FetchProfile.Item.FLAGS);
            fp.add(FetchProfile.Item.ENVELOPE);
            remoteFolder.fetch(window.toArray(new Message[0]), fp, null);
            for (Message message : window) {
                long[] local = localMessages.get(message.getUid());
                if (local == null) {
                    continue;
                }
                boolean read = message.isSet(Flag.SEEN);
                boolean favorite = message.isSet(Flag.FLAGGED);
                if (read != (local[1] == 1) || favorite != (local[2] == 1)) {
                    ContentValues values = new ContentValues();
                    values.put(MessageColumns.FLAG_READ, read);
                    values.put(MessageColumns.FLAG_FAVORITE, favorite);
                    EmailContent.Message row = new EmailContent.Message();
                    row.mId = local[0];
                    row.update(context, values);
                }
            }

            ArrayList<Long> newIds = new ArrayList<Long>();
            for (Message message : newMessages) {
                Utilities.copyMessage(context, message, account, mailbox,
                        EmailContent.Message.FLAG_LOADED_PARTIAL, false);
                long id = findMessageId(context, mailbox, message.getUid());
                if (id != -1) {
                    newIds.add(id);
                }
            }

            ContentValues values = new ContentValues();
            values.put(Mailbox.SYNC_TIME, System.currentTimeMillis());
            values.put(Mailbox.TOTAL_COUNT, remoteCount);
            values.put(Mailbox.VISIBLE_LIMIT, visibleLimit);
            mailbox.update(context, values);

            if (!newIds.isEmpty()) {
                MessageBodySyncManager.Companion.getInstance().addSyncMessages(account.mId,
                        mailbox.mId, newIds);
            }
            return newIds.size();
        } finally {
            remoteFolder.close(false);
            store.closeConnections();
        }
    }

    /**
     * Moves on the server the account's messages that were moved here since its last sync, and
     * sets their read (\Seen) and star (\Flagged) as they were set here, before a mailbox syncs
     * (else the source would fetch them again and the target drop them, and the server's flags
     * would undo the changes). A changed message stands in Message_Updates as it was, in its
     * source mailbox: a moved one is copied to the folder of its mailbox now, takes the UID it has
     * there and leaves the source folder; a flag that differs from the kept one is stored on it.
     */
    private static void processPendingMoves(Context context, Account account, Store store)
            throws MessagingException {
        try (Cursor updates = context.getContentResolver().query(
                EmailContent.Message.UPDATED_CONTENT_URI, MOVE_PROJECTION,
                MessageColumns.ACCOUNT_KEY + "=?", new String[] {Long.toString(account.mId)},
                null)) {
            while (updates != null && updates.moveToNext()) {
                long id = updates.getLong(0);
                String uid = updates.getString(1);
                EmailContent.Message message =
                        EmailContent.Message.restoreMessageWithId(context, id);
                Mailbox source = Mailbox.restoreMailboxWithId(context, updates.getLong(2));
                Mailbox target = message == null ? null
                        : Mailbox.restoreMailboxWithId(context, message.mMailboxKey);
                String targetUid = uid;
                if (uid != null && source != null && target != null && source.mId != target.mId) {
                    targetUid = null;
                    Folder from = store.getFolder(source.mServerId);
                    try {
                        from.open(Folder.OpenMode.READ_WRITE);
                        Message remote = from.getMessage(uid);
                        if (remote != null) {
                            from.copyMessages(new Message[] {remote},
                                    store.getFolder(target.mServerId));
                            from.setFlags(new Message[] {from.createMessage(uid)},
                                    new Flag[] {Flag.DELETED}, true);
                            from.expunge();
                            ContentValues values = new ContentValues();
                            values.put(MessageColumns.SERVER_ID, remote.getUid());
                            message.update(context, values);
                            targetUid = remote.getUid();
                        }
                    } finally {
                        from.close(false);
                    }
                }
                boolean read = updates.getInt(3) == 1;
                boolean favorite = updates.getInt(4) == 1;
                if (targetUid != null && target != null
                        && (read != message.mFlagRead || favorite != message.mFlagFavorite)) {
                    Folder folder = store.getFolder(target.mServerId);
                    try {
                        folder.open(Folder.OpenMode.READ_WRITE);
                        Message[] remote = {folder.createMessage(targetUid)};
                        if (read != message.mFlagRead) {
                            folder.setFlags(remote, new Flag[] {Flag.SEEN}, message.mFlagRead);
                        }
                        if (favorite != message.mFlagFavorite) {
                            folder.setFlags(remote, new Flag[] {Flag.FLAGGED},
                                    message.mFlagFavorite);
                        }
                    } finally {
                        folder.close(false);
                    }
                }
                EmailContent.delete(context, EmailContent.Message.UPDATED_CONTENT_URI, id);
            }
        }
    }

    /**
     * Sends the account's pending deletes, moves and read and star changes to its server now, as a
     * sync does first.
     */
    public static void processPendingActions(Context context, Account account)
            throws MessagingException {
        Store store = Store.getInstance(account, context);
        processPendingDeletes(context, account, store);
        processPendingMoves(context, account, store);
    }

    /**
     * Deletes on the server the account's messages that were deleted here since its last sync. A
     * deleted message stands in Message_Deletes as it was; one that was moved first is still in
     * the folder it was moved from (its row in Message_Updates). It is deleted for good: a delete
     * that keeps it in the account's trash is a move there.
     */
    private static void processPendingDeletes(Context context, Account account, Store store)
            throws MessagingException {
        try (Cursor deletes = context.getContentResolver().query(
                EmailContent.Message.DELETED_CONTENT_URI, MOVE_PROJECTION,
                MessageColumns.ACCOUNT_KEY + "=?", new String[] {Long.toString(account.mId)},
                null)) {
            while (deletes != null && deletes.moveToNext()) {
                long id = deletes.getLong(0);
                String uid = deletes.getString(1);
                long mailboxKey = deletes.getLong(2);
                try (Cursor moved = context.getContentResolver().query(ContentUris.withAppendedId(
                        EmailContent.Message.UPDATED_CONTENT_URI, id), MOVE_PROJECTION, null,
                        null, null)) {
                    if (moved != null && moved.moveToFirst()) {
                        uid = moved.getString(1);
                        mailboxKey = moved.getLong(2);
                    }
                }
                Mailbox source = Mailbox.restoreMailboxWithId(context, mailboxKey);
                if (uid != null && source != null) {
                    Folder from = store.getFolder(source.mServerId);
                    try {
                        from.open(Folder.OpenMode.READ_WRITE);
                        Message remote = from.getMessage(uid);
                        if (remote != null) {
                            from.setFlags(new Message[] {from.createMessage(uid)},
                                    new Flag[] {Flag.DELETED}, true);
                            from.expunge();
                        }
                    } finally {
                        from.close(false);
                    }
                }
                EmailContent.delete(context, EmailContent.Message.UPDATED_CONTENT_URI, id);
                EmailContent.delete(context, EmailContent.Message.DELETED_CONTENT_URI, id);
            }
        }
    }

    private static long findMessageId(Context context, Mailbox mailbox, String uid) {
        try (Cursor cursor = context.getContentResolver().query(EmailContent.Message.CONTENT_URI,
                EmailContent.ID_PROJECTION, MessageColumns.MAILBOX_KEY + "=? AND "
                        + MessageColumns.SERVER_ID + "=?",
                new String[] {Long.toString(mailbox.mId), uid}, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }

    /**
     * Loads the whole bodies of the mailbox's messages of those ids. Each message done leaves the
     * list, so a failure part way leaves the rest for the next try; an interrupt of the account
     * stops the load.
     */
    public static void syncMessageBodies(long accountId, long mailboxId, ArrayList<Long> messageIds)
            throws MessagingException {
        sInterruptedAccounts.remove(accountId);
        Context context = EmailApplication.getApplication();
        Account account = Account.restoreAccountWithId(context, accountId);
        Mailbox mailbox = Mailbox.restoreMailboxWithId(context, mailboxId);
        if (account == null || mailbox == null) {
            messageIds.clear();
            return;
        }
        Store store = Store.getInstance(account, context);
        Folder remoteFolder = store.getFolder(mailbox.mServerId);
        try {
            remoteFolder.open(Folder.OpenMode.READ_ONLY);
            FetchProfile fp = new FetchProfile();
            fp.add(FetchProfile.Item.BODY);
            for (Long messageId : new ArrayList<Long>(messageIds)) {
                if (sInterruptedAccounts.remove(accountId)) {
                    LogUtils.debug(TAG, "Body sync of account #%d interrupted", accountId);
                    return;
                }
                EmailContent.Message local =
                        EmailContent.Message.restoreMessageWithId(context, messageId);
                Message remote = local == null || local.mServerId == null
                        ? null : remoteFolder.getMessage(local.mServerId);
                if (remote != null) {
                    remoteFolder.fetch(new Message[] {remote}, fp, null);
                    // The body comes without flags: the message keeps those it has here now. One
                    // deleted here while its body loaded is not stored again.
                    local = EmailContent.Message.restoreMessageWithId(context, messageId);
                    if (local != null) {
                        remote.setFlag(Flag.SEEN, local.mFlagRead);
                        remote.setFlag(Flag.FLAGGED, local.mFlagFavorite);
                        Utilities.copyMessage(context, remote, account, mailbox,
                                EmailContent.Message.FLAG_LOADED_COMPLETE, false);
                    }
                }
                messageIds.remove(messageId);
            }
        } finally {
            remoteFolder.close(false);
            store.closeConnections();
        }
    }

    /**
     * Loads the whole bodies of these messages of the open remote folder into the mailbox (the
     * WPS body loader's form; its load type is 4, the whole message, as syncMessageBodies loads).
     */
    public static void loadUnsyncedMessages(Context context, Account account, Folder remoteFolder,
            ArrayList<Message> messages, Mailbox mailbox, int loadType) throws MessagingException {
        FetchProfile fp = new FetchProfile();
        fp.add(FetchProfile.Item.BODY);
        for (Message remote : messages) {
            remoteFolder.fetch(new Message[] {remote}, fp, null);
            Utilities.copyMessage(context, remote, account, mailbox,
                    EmailContent.Message.FLAG_LOADED_COMPLETE, false);
        }
    }
}
