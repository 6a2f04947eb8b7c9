package com.android.emailcommon.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;

/**
 * A folder of an account: the Mailbox table.
 */
public class Mailbox extends EmailContent implements android.os.Parcelable {

    public static final String TABLE_NAME = "Mailbox";
    public static final Uri CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI + "/mailbox");

    public static final int TYPE_INBOX = 0;
    public static final int TYPE_MAIL = 1;
    public static final int TYPE_PARENT = 2;
    public static final int TYPE_DRAFTS = 3;
    public static final int TYPE_OUTBOX = 4;
    public static final int TYPE_SENT = 5;
    public static final int TYPE_TRASH = 6;
    public static final int TYPE_JUNK = 7;
    public static final int TYPE_SEARCH = 8;
    public static final int TYPE_STARRED = 9;
    public static final int TYPE_UNREAD = 10;
    public static final int TYPE_VIP = 11;
    /**
     * The Samsung builds' scheduled outbox (drafts sent at their time, ReservedEmailController), which those builds
     * number 9, the program's starred type: here it has a number of its own. The program makes no such mailbox.
     */
    public static final int TYPE_SCHEDULED_OUTBOX = 12;
    /** The Exchange folders that sync to the device's calendar, contacts and tasks. */
    public static final int TYPE_CALENDAR = 65;
    public static final int TYPE_CONTACTS = 66;
    public static final int TYPE_TASKS = 67;

    private static final String TASKS_AUTHORITY = "com.android.providers.calendar.tasks";

    /** What findMailboxOfType answers when there is none. */
    public static final long NO_MAILBOX = -1;

    public static final String DISPLAY_NAME = "displayName";
    public static final String SERVER_ID = "serverId";
    public static final String PARENT_SERVER_ID = "parentServerId";
    public static final String PARENT_KEY = "parentKey";
    public static final String ACCOUNT_KEY = "accountKey";
    public static final String TYPE = "type";
    public static final String DELIMITER = "delimiter";
    public static final String SYNC_KEY = "syncKey";
    public static final String SYNC_LOOKBACK = "syncLookback";
    public static final String SYNC_INTERVAL = "syncInterval";
    public static final String SYNC_TIME = "syncTime";
    public static final String FLAG_VISIBLE = "flagVisible";
    public static final String FLAGS = "flags";
    /** The flag of a mailbox that holds mail (one that only holds folders has it clear). */
    public static final int FLAG_HOLDS_MAIL = 8;

    /** Whether a mailbox of these flags holds mail. */
    public static boolean holdsMail(int flags) {
        return (flags & FLAG_HOLDS_MAIL) != 0;
    }
    public static final String VISIBLE_LIMIT = "visibleLimit";
    public static final String UI_SYNC_STATUS = "uiSyncStatus";
    public static final String UI_LAST_SYNC_RESULT = "uiLastSyncResult";
    public static final String TOTAL_COUNT = "totalCount";
    public static final String HIERARCHICAL_NAME = "hierarchicalName";
    public static final String LAST_FULL_SYNC_TIME = "lastFullSyncTime";
    public static final String MESSAGE_COUNT = "messageCount";
    /** The Graph sync's link to the mailbox's next page of messages ("" when there is none). */
    public static final String GRAPH_LOAD_MORE_TOKEN = "graphLoadMoreToken";

    public static final String[] CONTENT_PROJECTION = {RECORD_ID, DISPLAY_NAME, SERVER_ID,
            PARENT_SERVER_ID, PARENT_KEY, ACCOUNT_KEY, TYPE, DELIMITER, SYNC_KEY, SYNC_LOOKBACK,
            SYNC_INTERVAL, SYNC_TIME, FLAG_VISIBLE, FLAGS, VISIBLE_LIMIT, UI_SYNC_STATUS,
            UI_LAST_SYNC_RESULT, TOTAL_COUNT, HIERARCHICAL_NAME, LAST_FULL_SYNC_TIME, MESSAGE_COUNT,
            GRAPH_LOAD_MORE_TOKEN};

    public String mDisplayName;
    public String mServerId;
    public String mParentServerId;
    public long mParentKey = -1;
    public long mAccountKey;
    public int mType;
    public int mDelimiter = '/';
    public String mSyncKey;
    public int mSyncLookback;
    public int mSyncInterval;
    public long mSyncTime;
    public boolean mFlagVisible = true;
    public int mFlags;
    public int mVisibleLimit;
    public int mUiSyncStatus;
    public int mUiLastSyncResult;
    public int mTotalCount;
    public String mHierarchicalName;
    public long mLastFullSyncTime;
    public int mMessageCount;
    /** The calendar that CalendarUtils.createCalendar made for this mailbox (not stored). */
    public String mCalendarId;
    /** The Graph sync's link to the next page of this mailbox (its column GRAPH_LOAD_MORE_TOKEN; null or "", none). */
    public transient String graphLoadMoreToken;

    public Mailbox() {
        mBaseUri = CONTENT_URI;
    }

    /** A mailbox handed in a parcel (an intent's extra): its id and its row's values. */
    public static final Creator<Mailbox> CREATOR = new Creator<Mailbox>() {
        @Override
        public Mailbox createFromParcel(android.os.Parcel in) {
            long id = in.readLong();
            ContentValues values = ContentValues.CREATOR.createFromParcel(in);
            android.database.MatrixCursor row = new android.database.MatrixCursor(CONTENT_PROJECTION, 1);
            Object[] columns = new Object[CONTENT_PROJECTION.length];
            columns[0] = id;
            for (int i = 1; i < columns.length; i++) {
                columns[i] = values.get(CONTENT_PROJECTION[i]);
            }
            row.addRow(columns);
            row.moveToFirst();
            Mailbox mailbox = new Mailbox();
            mailbox.restore(row);
            row.close();
            return mailbox;
        }

        @Override
        public Mailbox[] newArray(int size) {
            return new Mailbox[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeLong(mId);
        toContentValues().writeToParcel(dest, flags);
    }

    /** The mailboxes whose messages have changes waiting to go to the server (rows of Message_Updates). */
    public static java.util.ArrayList<Long> getMailboxesWithUpdates(Context context) {
        java.util.ArrayList<Long> mailboxIds = new java.util.ArrayList<Long>();
        try (Cursor cursor = context.getContentResolver().query(EmailContent.Message.UPDATED_CONTENT_URI,
                new String[] {EmailContent.MessageColumns.MAILBOX_KEY}, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                long mailboxId = cursor.getLong(0);
                if (!mailboxIds.contains(mailboxId)) {
                    mailboxIds.add(mailboxId);
                }
            }
        }
        return mailboxIds;
    }

    /** A new mailbox of the account, of that server name (also its name) and type. */
    public Mailbox(long accountId, String name, int type) {
        this();
        mAccountKey = accountId;
        mServerId = name;
        mDisplayName = name;
        mType = type;
    }

    public static Mailbox restoreMailboxWithId(Context context, long id) {
        return restoreContentWithId(context, Mailbox.class, CONTENT_URI, CONTENT_PROJECTION, id);
    }

    /** The account's mailbox of this type, or null. */
    /** Whether messages of a mailbox of the type can be moved to another (a server folder of mail). */
    public static boolean canHaveMessagesMoved(int type) {
        return type == TYPE_INBOX || type == TYPE_MAIL || type == TYPE_SENT || type == TYPE_TRASH
                || type == TYPE_JUNK;
    }

    /** Whether messages of a mailbox of the type can be archived (taken out of the inbox or a label). */
    public static boolean isArchivable(int type) {
        return type == TYPE_INBOX || type == TYPE_MAIL;
    }

    /** The mailbox's server id (its folder's path), or null when there is no such mailbox. */
    public static String getServerId(Context context, long mailboxId) {
        Mailbox mailbox = restoreMailboxWithId(context, mailboxId);
        return mailbox == null ? null : mailbox.mServerId;
    }

    /** The mailbox's name, or null when there is no such mailbox. */
    public static String getDisplayName(Context context, long mailboxId) {
        Mailbox mailbox = restoreMailboxWithId(context, mailboxId);
        return mailbox == null ? null : mailbox.mDisplayName;
    }

    public static Mailbox restoreMailboxOfType(Context context, long accountId, int type) {
        List<Mailbox> boxes = restoreContentsWhere(context, Mailbox.class, CONTENT_URI,
                CONTENT_PROJECTION, ACCOUNT_KEY + "=? AND " + TYPE + "=?",
                new String[] {Long.toString(accountId), Integer.toString(type)});
        return boxes.isEmpty() ? null : boxes.get(0);
    }

    /** The account's mailboxes of this type (a list the caller may add to). */
    public static java.util.ArrayList<Mailbox> getMailboxesOfType(Context context, long accountId, int type) {
        return new java.util.ArrayList<>(restoreContentsWhere(context, Mailbox.class, CONTENT_URI,
                CONTENT_PROJECTION, ACCOUNT_KEY + "=? AND " + TYPE + "=?",
                new String[] {Long.toString(accountId), Integer.toString(type)}));
    }

    /** The mailbox is pushed: the Samsung engine's account thread keeps it in sync. */
    public void setPush() {
        mSyncInterval = Account.CHECK_INTERVAL_PUSH;
    }

    /** Whether the Samsung engine's account thread syncs the mailbox (it is pushed). */
    public boolean isManaged() {
        return mSyncInterval == Account.CHECK_INTERVAL_PUSH;
    }

    /** Whether the Meizu screens keep the mailbox at the top of their lists: the program orders none so. */
    public static boolean isTopped(Context context, long mailboxId) {
        return false;
    }

    /** The id of the account's mailbox of this type, or NO_MAILBOX. */
    public static long findMailboxOfType(Context context, long accountId, int type) {
        Mailbox mailbox = restoreMailboxOfType(context, accountId, type);
        return mailbox == null ? NO_MAILBOX : mailbox.mId;
    }

    /** The mailboxes of this type, over all accounts. */
    public static java.util.ArrayList<Mailbox> getMailboxsOfType(Context context, int type) {
        return new java.util.ArrayList<>(restoreContentsWhere(context, Mailbox.class, CONTENT_URI,
                CONTENT_PROJECTION, TYPE + "=?", new String[] {Integer.toString(type)}));
    }

    /** Selects the messages that lie in a mailbox of the type given as the last argument. */
    private static final String MESSAGES_IN_MAILBOXES_OF_TYPE = EmailContent.MessageColumns.MAILBOX_KEY
            + " IN (SELECT " + RECORD_ID + " FROM " + TABLE_NAME + " WHERE " + TYPE + "=?)";

    /** The unread messages of the mailboxes of this type, over all accounts. */
    public static int getUnreadCountByType(Context context, int type) {
        return EmailContent.count(context, EmailContent.Message.CONTENT_URI,
                EmailContent.MessageColumns.FLAG_READ + "=0 AND " + MESSAGES_IN_MAILBOXES_OF_TYPE,
                new String[] {Integer.toString(type)});
    }

    /** The messages of the mailboxes of this type, over all accounts. */
    /** Whether the id names a filter folder: the program has none. */
    public static boolean isFilterFolder(long mailboxId) {
        return false;
    }

    /**
     * The saved mail's count: the .eml files that the Samsung reading screen saves into the external storage's
     * "Saved Email" folder (SavedEmail lists them); 0 when the folder is absent.
     */
    public static int getSavedEmailNum() {
        java.io.File[] saved = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Saved Email")
                .listFiles((dir, name) -> name.toLowerCase().endsWith(".eml"));
        return saved == null ? 0 : saved.length;
    }

    /** The unread messages of the account's mailboxes of this type. */
    public static int getUnreadCountByAccountAndMailboxType(Context context, long accountId, int type) {
        return EmailContent.count(context, EmailContent.Message.CONTENT_URI,
                EmailContent.MessageColumns.FLAG_READ + "=0 AND " + EmailContent.MessageColumns.ACCOUNT_KEY
                        + "=? AND " + MESSAGES_IN_MAILBOXES_OF_TYPE,
                new String[] {Long.toString(accountId), Integer.toString(type)});
    }

    /** The messages of the mailboxes of this type, over all accounts. */
    public static int getMessageCountByType(Context context, int type) {
        return EmailContent.count(context, EmailContent.Message.CONTENT_URI,
                MESSAGES_IN_MAILBOXES_OF_TYPE, new String[] {Integer.toString(type)});
    }

    /** The unread messages of the mailbox with this id. */
    public static int getMessageUnreadCountByMailboxId(Context context, long mailboxId) {
        return EmailContent.Message.getUnreadCount(context, mailboxId);
    }

    /** Whether a message in a mailbox of the type can be replied to or forwarded (it was sent or received). */
    public static boolean isMailboxTypeReplyAndForwardable(int type) {
        return type != TYPE_DRAFTS && type != TYPE_OUTBOX && type != TYPE_SCHEDULED_OUTBOX;
    }

    /** Whether messages can be moved out of the mailbox with this id (it exists and is of such a type). */
    public static boolean canMoveFrom(Context context, long mailboxId) {
        int type = getMailboxType(context, mailboxId);
        return type != -1 && canHaveMessagesMoved(type);
    }

    /** The type of the mailbox with this id, or -1 when there is none. */
    public static int getMailboxType(Context context, long mailboxId) {
        Mailbox mailbox = restoreMailboxWithId(context, mailboxId);
        return mailbox == null ? -1 : mailbox.mType;
    }

    /** Filter rules sort the mail that arrives in the inbox. */
    public boolean shouldApplyFilterRules() {
        return mType == TYPE_INBOX;
    }

    /** The content authority that syncs a mailbox of this type. */
    public static String getAuthority(int type) {
        switch (type) {
            case TYPE_CALENDAR:
                return android.provider.CalendarContract.AUTHORITY;
            case TYPE_CONTACTS:
                return android.provider.ContactsContract.AUTHORITY;
            case TYPE_TASKS:
                return TASKS_AUTHORITY;
            default:
                return EmailContent.AUTHORITY;
        }
    }

    /** The name of a mailbox type, for logs. */
    public static String getMailboxTypeString(int type) {
        switch (type) {
            case TYPE_INBOX: return "inbox";
            case TYPE_MAIL: return "mail";
            case TYPE_PARENT: return "parent";
            case TYPE_DRAFTS: return "drafts";
            case TYPE_OUTBOX: return "outbox";
            case TYPE_SENT: return "sent";
            case TYPE_TRASH: return "trash";
            case TYPE_JUNK: return "junk";
            case TYPE_SEARCH: return "search";
            case TYPE_STARRED: return "starred";
            case TYPE_UNREAD: return "unread";
            case TYPE_VIP: return "vip";
            case TYPE_CALENDAR: return "calendar";
            case TYPE_CONTACTS: return "contacts";
            case TYPE_TASKS: return "tasks";
            default: return "type " + type;
        }
    }

    public String getMailboxTypeString() {
        return getMailboxTypeString(mType);
    }

    private static final String SYNC_EXTRA_MAILBOX_COUNT = "mailbox_count";
    private static final String SYNC_EXTRA_MAILBOX_ID = "mailbox_id_";

    /** The extras of a sync request that syncs this one mailbox. */
    public static Bundle createSyncBundle(long mailboxId) {
        Bundle extras = new Bundle();
        extras.putInt(SYNC_EXTRA_MAILBOX_COUNT, 1);
        extras.putLong(SYNC_EXTRA_MAILBOX_ID + 0, mailboxId);
        return extras;
    }

    /** The mailbox ids that sync request extras name, or null when they name none. */
    public static long[] getMailboxIdsFromBundle(Bundle extras) {
        int count = extras == null ? 0 : extras.getInt(SYNC_EXTRA_MAILBOX_COUNT, 0);
        if (count <= 0) {
            return null;
        }
        long[] mailboxIds = new long[count];
        for (int i = 0; i < count; i++) {
            mailboxIds[i] = extras.getLong(SYNC_EXTRA_MAILBOX_ID + i, NO_MAILBOX);
        }
        return mailboxIds;
    }

    /** Whether sync request extras ask for the push only (no mailbox sync). */
    public static boolean isPushOnlyExtras(Bundle extras) {
        return extras != null && extras.getBoolean("__push_only__", false);
    }

    /** Whether sync request extras ask for the account's folder list only. */
    public static boolean isAccountOnlyExtras(Bundle extras) {
        return extras != null && extras.getBoolean("__account_only__", false);
    }

    /** The ids of the account's mailboxes that sync (their sync interval is set), as a cursor. */
    public static Cursor getMailboxIdsForSync(android.content.ContentResolver resolver, long accountId) {
        return resolver.query(CONTENT_URI, ID_PROJECTION, ACCOUNT_KEY + "=? AND " + SYNC_INTERVAL + "!=0",
                new String[] {Long.toString(accountId)}, null);
    }

    /** The ids of the account's syncing mailboxes of one type, as a cursor. */
    public static Cursor getMailboxIdsForSyncByType(android.content.ContentResolver resolver, long accountId,
            int type) {
        return resolver.query(CONTENT_URI, ID_PROJECTION, ACCOUNT_KEY + "=? AND " + TYPE + "=? AND "
                + SYNC_INTERVAL + "!=0", new String[] {Long.toString(accountId), Integer.toString(type)}, null);
    }

    /** Whether the server holds the mailbox (a local one keeps its total count at -1). */
    public boolean isSyncable() {
        return mTotalCount >= 0;
    }

    /** The account's mailboxes that sync (their sync interval set), its outbox left out. */
    public static Mailbox[] getMailboxesForSyncWithoutOutbox(android.content.ContentResolver resolver, long accountId) {
        java.util.ArrayList<Mailbox> boxes = new java.util.ArrayList<Mailbox>();
        Cursor c = resolver.query(CONTENT_URI, CONTENT_PROJECTION, ACCOUNT_KEY + "=? AND " + SYNC_INTERVAL
                + "!=0 AND " + TYPE + "!=?", new String[] {Long.toString(accountId), Integer.toString(TYPE_OUTBOX)}, null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    boxes.add(getContent(c, Mailbox.class));
                }
            } finally {
                c.close();
            }
        }
        return boxes.toArray(new Mailbox[0]);
    }

    /** A new local mailbox of a system type, named by the caller. */
    public static Mailbox newSystemMailbox(Context context, long accountId, int type, String name) {
        Mailbox mailbox = new Mailbox();
        mailbox.mAccountKey = accountId;
        mailbox.mType = type;
        mailbox.mDisplayName = name;
        mailbox.mServerId = name;
        mailbox.mFlagVisible = true;
        return mailbox;
    }

    /** The mailbox types every account has (inbox, drafts, outbox, sent, trash). */
    public static final int[] REQUIRED_FOLDER_TYPES = {TYPE_INBOX, TYPE_DRAFTS, TYPE_OUTBOX, TYPE_SENT, TYPE_TRASH};

    /** Whether a mailbox of the type syncs by itself when it is made: the inbox, calendar and contacts. */
    public static boolean getDefaultSyncStateForType(int type) {
        return type == TYPE_INBOX || type == TYPE_CALENDAR || type == TYPE_CONTACTS;
    }

    /** A new junk box of the account, saved: "Junk E-mail" on Exchange, else "Junk" (its server name too). */
    public static Mailbox newSystemJunkbox(Context context, long accountId, boolean isEas) {
        Mailbox mailbox = newSystemMailbox(context, accountId, TYPE_JUNK, isEas ? "Junk E-mail" : "Junk");
        mailbox.save(context);
        return mailbox;
    }

    @Override
    public void restore(Cursor cursor) {
        mBaseUri = CONTENT_URI;
        mId = cursor.getLong(0);
        mDisplayName = cursor.getString(1);
        mServerId = cursor.getString(2);
        mParentServerId = cursor.getString(3);
        mParentKey = cursor.getLong(4);
        mAccountKey = cursor.getLong(5);
        mType = cursor.getInt(6);
        mDelimiter = cursor.getInt(7);
        mSyncKey = cursor.getString(8);
        mSyncLookback = cursor.getInt(9);
        mSyncInterval = cursor.getInt(10);
        mSyncTime = cursor.getLong(11);
        mFlagVisible = cursor.getInt(12) == 1;
        mFlags = cursor.getInt(13);
        mVisibleLimit = cursor.getInt(14);
        mUiSyncStatus = cursor.getInt(15);
        mUiLastSyncResult = cursor.getInt(16);
        mTotalCount = cursor.getInt(17);
        mHierarchicalName = cursor.getString(18);
        mLastFullSyncTime = cursor.getLong(19);
        mMessageCount = cursor.getInt(20);
        graphLoadMoreToken = cursor.getString(21);
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(DISPLAY_NAME, mDisplayName);
        values.put(SERVER_ID, mServerId);
        values.put(PARENT_SERVER_ID, mParentServerId);
        values.put(PARENT_KEY, mParentKey);
        values.put(ACCOUNT_KEY, mAccountKey);
        values.put(TYPE, mType);
        values.put(DELIMITER, mDelimiter);
        values.put(SYNC_KEY, mSyncKey);
        values.put(SYNC_LOOKBACK, mSyncLookback);
        values.put(SYNC_INTERVAL, mSyncInterval);
        values.put(SYNC_TIME, mSyncTime);
        values.put(FLAG_VISIBLE, mFlagVisible ? 1 : 0);
        values.put(FLAGS, mFlags);
        values.put(VISIBLE_LIMIT, mVisibleLimit);
        values.put(UI_SYNC_STATUS, mUiSyncStatus);
        values.put(UI_LAST_SYNC_RESULT, mUiLastSyncResult);
        values.put(TOTAL_COUNT, mTotalCount);
        values.put(HIERARCHICAL_NAME, mHierarchicalName);
        values.put(LAST_FULL_SYNC_TIME, mLastFullSyncTime);
        values.put(GRAPH_LOAD_MORE_TOKEN, graphLoadMoreToken);
        return values;
    }

    /** The Amazon build's local mailbox of the messages opened from attachments and files. */
    public static final int TYPE_ATTACHMENT = 257;

    /** The id of the account's mailbox with this server path, or NO_MAILBOX. */
    public static long getMailboxIdForPath(Context context, long accountId, String path) {
        Mailbox mailbox = restoreMailboxForPath(context, accountId, path);
        return mailbox == null ? NO_MAILBOX : mailbox.mId;
    }

    /** The id of the account's mailbox of this type; a local one is made when it has none. */
    public static long findOrCreateMailboxOfType(Context context, long accountId, int type) {
        long id = findMailboxOfType(context, accountId, type);
        if (id == NO_MAILBOX) {
            Mailbox mailbox = newSystemMailbox(context, accountId, type, getMailboxTypeString(type));
            mailbox.save(context);
            id = mailbox.mId;
        }
        return id;
    }

    /** The mailbox that holds the message, or null. */
    public static Mailbox getMailboxForMessageId(Context context, long messageId) {
        EmailContent.Message message = EmailContent.Message.restoreMessageWithId(context, messageId);
        return message == null ? null : restoreMailboxWithId(context, message.mMailboxKey);
    }

    /** The mailbox of the messages opened from attachments and files (of no account), made when there is none. */
    public static Mailbox getAttachmentMailbox(Context context) {
        List<Mailbox> boxes = restoreContentsWhere(context, Mailbox.class, CONTENT_URI,
                CONTENT_PROJECTION, TYPE + "=?", new String[] {Integer.toString(TYPE_ATTACHMENT)});
        if (!boxes.isEmpty()) {
            return boxes.get(0);
        }
        Mailbox mailbox = newSystemMailbox(context, 0, TYPE_ATTACHMENT, "__attachment_mailbox__");
        mailbox.mFlagVisible = false;
        mailbox.save(context);
        return mailbox;
    }

    /** A new local mailbox of a system type (newSystemMailbox without a context). */
    public static Mailbox newSystemMailbox(long accountId, int type, String name) {
        return newSystemMailbox(null, accountId, type, name);
    }

    /** The account's mailbox with this server id, or null. */
    public static Mailbox restoreMailboxForPath(Context context, long accountId, String serverId) {
        List<Mailbox> boxes = restoreContentsWhere(context, Mailbox.class, CONTENT_URI,
                CONTENT_PROJECTION, ACCOUNT_KEY + "=? AND " + SERVER_ID + "=?",
                new String[] {Long.toString(accountId), serverId});
        return boxes.isEmpty() ? null : boxes.get(0);
    }

    /** How many messages the mailbox holds. */
    public static int getMessageCountByMailboxId(Context context, long mailboxId) {
        return EmailContent.count(context, EmailContent.Message.CONTENT_URI,
                EmailContent.MessageColumns.MAILBOX_KEY + "=?", new String[] {Long.toString(mailboxId)});
    }

    /** The account's mailbox of a Sync&Connect tag (its id is the mailbox's sync key), or null. */
    public static Mailbox restoreMailboxWithTagId(Context context, long accountId, String tagId) {
        List<Mailbox> boxes = restoreContentsWhere(context, Mailbox.class, CONTENT_URI,
                CONTENT_PROJECTION, ACCOUNT_KEY + "=? AND " + SYNC_KEY + "=?",
                new String[] {Long.toString(accountId), tagId});
        return boxes.isEmpty() ? null : boxes.get(0);
    }

    /** The inbox of the Sync&Connect unified account (Account.restoreUnifiedAccount), or null. */
    public static Mailbox restoreUnifiedMailbox(Context context) {
        return restoreUnifiedMailboxOfType(context, TYPE_INBOX);
    }

    /** The trash of the Sync&Connect unified account, or null. */
    public static Mailbox restoreUnifiedTrashMailbox(Context context) {
        return restoreUnifiedMailboxOfType(context, TYPE_TRASH);
    }

    private static Mailbox restoreUnifiedMailboxOfType(Context context, int type) {
        Account unified = Account.restoreUnifiedAccount(context);
        return unified == null ? null : restoreMailboxOfType(context, unified.mId, type);
    }

    /** The account's mailbox of that server path; a new one of ordinary mail, not saved yet, when it has none. */
    public static Mailbox getMailboxForPath(Context context, long accountId, String path) {
        Mailbox mailbox = restoreMailboxForPath(context, accountId, path);
        if (mailbox == null) {
            mailbox = new Mailbox();
            mailbox.mAccountKey = accountId;
            mailbox.mServerId = path;
            mailbox.mDisplayName = path;
            mailbox.mType = TYPE_MAIL;
        }
        return mailbox;
    }

    /** The mailbox's sync lookback, or the account's when the mailbox has none of its own. */
    public static int getSyncLookback(Mailbox mailbox, Account account) {
        return mailbox.mSyncLookback != 0 ? mailbox.mSyncLookback : account.mSyncLookback;
    }

    /** Sets the mailbox's own sync lookback and writes it to its row. */
    public static void setSyncLookback(Context context, Mailbox mailbox, Account account, int lookback) {
        mailbox.mSyncLookback = lookback;
        if (mailbox.isSaved()) {
            ContentValues values = new ContentValues();
            values.put(SYNC_LOOKBACK, lookback);
            mailbox.update(context, values);
        }
    }

    /** The mailbox's sync interval, or the account's when the mailbox has none of its own. */
    public static int getSyncInterval(Context context, Mailbox mailbox, Account account) {
        return mailbox.mSyncInterval != 0 ? mailbox.mSyncInterval : account.mSyncInterval;
    }

    /** Sets the mailbox's own sync interval; with save, it is written to its row too. */
    public static void setSyncInterval(Context context, Mailbox mailbox, Account account,
            int interval, boolean save) {
        mailbox.mSyncInterval = interval;
        if (save && mailbox.isSaved()) {
            ContentValues values = new ContentValues();
            values.put(SYNC_INTERVAL, interval);
            mailbox.update(context, values);
        }
    }

    /** Whether the mailbox is kept in sync by push (its sync interval says so). */
    public boolean isPush(Context context, Account account) {
        return getSyncInterval(context, this, account) == 2;
    }

    /** A new local mail folder of the account, named by the user (as newSystemMailbox builds one). */
    public static Mailbox newLocalMailbox(long accountId, String name) {
        return newSystemMailbox(null, accountId, TYPE_MAIL, name);
    }

    /** Whether messages may be moved out of this mailbox: not from drafts, outbox, search or a combined view. */
    public boolean canMoveMessagesFrom() {
        switch (mType) {
            case TYPE_DRAFTS:
            case TYPE_OUTBOX:
            case TYPE_SEARCH:
            case TYPE_STARRED:
            case TYPE_UNREAD:
            case TYPE_VIP:
                return false;
            default:
                return true;
        }
    }

    /** The account's mailbox of the type, or the given id when it has none. */
    public static long findMailboxOfTypeOrDefault(Context context, long accountId, int type, long defaultId) {
        long id = findMailboxOfType(context, accountId, type);
        return id == NO_MAILBOX ? defaultId : id;
    }

    /** The mailbox's place among the account's mailboxes ordered by type (then id); -1 when it is not one of them. */
    public static int getMailboxIndex(Context context, long accountId, long mailboxId) {
        try (android.database.Cursor cursor = context.getContentResolver().query(CONTENT_URI,
                new String[]{EmailContent.RECORD_ID}, ACCOUNT_KEY + "=?",
                new String[]{String.valueOf(accountId)}, TYPE + "," + EmailContent.RECORD_ID)) {
            while (cursor != null && cursor.moveToNext()) {
                if (cursor.getLong(0) == mailboxId) {
                    return cursor.getPosition();
                }
            }
        }
        return -1;
    }

    /** Whether a folder's sync key is the initial one (EmailContent.isInitialSyncKey). */
    public static boolean isInitialSyncKey(String syncKey) {
        return EmailContent.isInitialSyncKey(syncKey);
    }

    /** The mailboxes that the selection picks. */
    public static Mailbox[] restoreMailboxWhere(Context context, String selection) {
        return restoreContentsWhere(context, Mailbox.class, CONTENT_URI, CONTENT_PROJECTION, selection, null)
                .toArray(new Mailbox[0]);
    }

    /** The account's mailboxes of this type (an account may have several contact or calendar folders). */
    public static Mailbox[] restoreAllMailboxsOfType(Context context, long accountId, int type) {
        return restoreContentsWhere(context, Mailbox.class, CONTENT_URI, CONTENT_PROJECTION,
                ACCOUNT_KEY + "=? AND " + TYPE + "=?",
                new String[] {Long.toString(accountId), Integer.toString(type)}).toArray(new Mailbox[0]);
    }

    /** Sets the mailbox's sync state that the folder list shows, and writes it to its row when asked. */
    public static void updateUISyncStatus(Context context, Mailbox mailbox, int status, boolean save) {
        mailbox.mUiSyncStatus = status;
        if (save && mailbox.isSaved()) {
            ContentValues values = new ContentValues(1);
            values.put(UI_SYNC_STATUS, status);
            mailbox.update(context, values);
        }
    }

    /** The Huawei task sync keeps its task list's id here (kept in memory; no column). */
    public transient String mSyncStatus;

    /*
     * The Samsung builds' mailbox state, held in memory by mailbox id (the program's Mailbox
     * table has no columns for it): the legacy initial-sync status (0 until set; 1 done, 2
     * waiting for the gateway's word) and the CONDSTORE HIGHESTMODSEQ of the last sync.
     */
    private static final java.util.Map<Long, Integer> sSyncStatus =
            new java.util.concurrent.ConcurrentHashMap<>();
    private static final java.util.Map<Long, String> sModSeq =
            new java.util.concurrent.ConcurrentHashMap<>();

    /** The check-mail request's tag owed a report once this mailbox's sync ends (0: none). */
    public transient long tag;

    public static void setSyncStatus(Context context, long mailboxId, int status) {
        sSyncStatus.put(mailboxId, status);
    }

    public static int getSyncStatus(Context context, long mailboxId) {
        Integer status = sSyncStatus.get(mailboxId);
        return status == null ? 0 : status;
    }

    public int getLegacySyncStatus(Context context) {
        return getSyncStatus(context, mId);
    }

    public static void updateModSeq(Context context, long mailboxId, String modSeq) {
        if (modSeq == null) {
            sModSeq.remove(mailboxId);
        } else {
            sModSeq.put(mailboxId, modSeq);
        }
    }

    /**
     * Whether the mailbox's messages can be fetched again from the server: never the outbox, and
     * the drafts only on an Exchange account.
     */
    public static boolean isRefreshable(Context context, long mailboxId, boolean isEas) {
        if (mailboxId < 0) {
            return false;
        }
        int type = getMailboxType(context, mailboxId);
        return type >= 0 && type != TYPE_OUTBOX && (type != TYPE_DRAFTS || isEas);
    }

    /** The outbox's messages are tried again: the marks a failed send left on them go. */
    public void resetOutboxParams(Context context) {
        resetAllOutboxParams(context, EmailContent.MessageColumns.MAILBOX_KEY + "=?",
                new String[] {Long.toString(mId)});
    }

    /**
     * The messages the selection picks are tried again: a failed send marks a message's server id
     * below 0 (-1 an attachment not added, -2 a failed forward, -3 the retries spent).
     */
    public static void resetAllOutboxParams(Context context, String selection, String[] selectionArgs) {
        ContentValues values = new ContentValues(1);
        values.put(EmailContent.MessageColumns.SERVER_ID, 0);
        context.getContentResolver().update(EmailContent.Message.CONTENT_URI, values,
                "(" + selection + ") AND " + EmailContent.MessageColumns.SERVER_ID + "<0",
                selectionArgs);
    }

    /** A copy of the mailbox's row (through its parcel), with its id; the Samsung sync works on one. */
    @Override
    public Mailbox clone() {
        android.os.Parcel parcel = android.os.Parcel.obtain();
        try {
            writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /** The account's mailboxes (the Samsung name of the look-up). */
    public static Mailbox[] restoreMailboxesWithAccoutId(Context context, long accountId) {
        return restoreContentsWhere(context, Mailbox.class, CONTENT_URI, CONTENT_PROJECTION,
                ACCOUNT_KEY + "=?", new String[] {Long.toString(accountId)}).toArray(new Mailbox[0]);
    }

    /** The mailbox as the Samsung debug dump prints it. */
    public String dump() {
        return " Mailbox: id=" + mId + " name=" + mDisplayName + " serverId=" + mServerId
                + " type=" + mType + " syncKey=" + mSyncKey + " syncInterval=" + mSyncInterval
                + " syncTime=" + mSyncTime + " visibleLimit=" + mVisibleLimit;
    }
}
