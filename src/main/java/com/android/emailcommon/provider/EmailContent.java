package com.android.emailcommon.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Base64;

import androidx.databinding.BaseObservable;

import com.android.emailcommon.mail.PackedString;
import com.android.emailcommon.utility.Utility;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * A row of one of EmailProvider's tables. Each subclass names its table's columns, reads a row
 * (restore) and writes its values (toContentValues); saving and reading go through the provider.
 */
public abstract class EmailContent extends BaseObservable {

    public static final String AUTHORITY = "com.android.email.provider";
    /** The system's default notification sound, the ringtone of an account that has none of its own. */
    public static final String DEFAULTRINGTONEURI = "content://settings/system/notification_sound";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    /** The conversations of a mailbox: this uri, then the mailbox. */
    public static final Uri CONVERSATION_URI = Uri.parse(CONTENT_URI + "/uimessages");
    /** The folders of an account: this uri, then the account (or the combined view's id). */
    public static final Uri ALL_ACCOUNT_FOLDER_LIST_URI = Uri.parse(CONTENT_URI + "/uifolders");
    /** The messages of a conversation: this uri, then the conversation, with its account, folder and subject. */
    public static final Uri MESSAGE_LIST_URI = Uri.parse(CONTENT_URI + "/uimessagelist");
    /** The conversations a search found: this uri, then the account. */
    public static final Uri SEARCH_CONVERSATIONS_URI = Uri.parse(CONTENT_URI + "/uisearch");
    /** How many conversations a search found: this uri, then the account. */
    public static final Uri SEARCH_COUNT_URI = Uri.parse(CONTENT_URI + "/uisearchcount");
    public static final String NOTIFIER_AUTHORITY = "com.android.email.notifier";
    public static final Uri CONTENT_NOTIFIER_URI = Uri.parse("content://" + NOTIFIER_AUTHORITY);

    public static final String RECORD_ID = "_id";
    public static final String[] ID_PROJECTION = {RECORD_ID};
    public static final int ID_PROJECTION_COLUMN = 0;
    public static final String[] COUNT_COLUMNS = {"count(*)"};

    /** Query parameter that caps the number of rows a query returns. */
    public static final String PARAMETER_LIMIT = "limit";

    public Uri mBaseUri;
    public long mId = -1;

    public abstract ContentValues toContentValues();

    public abstract void restore(Cursor cursor);

    public boolean isSaved() {
        return mId != -1;
    }

    public long getId() {
        return mId;
    }

    public Uri getUri() {
        return ContentUris.withAppendedId(mBaseUri, mId);
    }

    /** Inserts the row and keeps its new id. */
    public Uri save(Context context) {
        if (isSaved()) {
            throw new UnsupportedOperationException();
        }
        Uri uri = context.getContentResolver().insert(mBaseUri, toContentValues());
        mId = Long.parseLong(uri.getLastPathSegment());
        return uri;
    }

    public int update(Context context, ContentValues values) {
        if (!isSaved()) {
            throw new UnsupportedOperationException();
        }
        return context.getContentResolver().update(getUri(), values, null, null);
    }

    public static int update(Context context, Uri baseUri, long id, ContentValues values) { return context.getContentResolver().update(ContentUris.withAppendedId(baseUri, id), values, null, null); }

    /** The row's values as JSON, the form the other builds' backups keep an account and its servers in. */
    public org.json.JSONObject getJSONObject() throws org.json.JSONException {
        ContentValues values = toContentValues();
        org.json.JSONObject json = new org.json.JSONObject();
        for (String key : values.keySet()) {
            Object value = values.get(key);
            json.put(key, value instanceof Boolean ? ((Boolean) value ? 1 : 0) : value);
        }
        return json;
    }

    /** Takes the values of a row of the projection from getJSONObject's JSON; the content stays unsaved. */
    protected void restoreFromJSON(String[] projection, org.json.JSONObject json) {
        android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection, 1);
        Object[] row = new Object[projection.length];
        for (int i = 1; i < projection.length; i++) {
            Object value = json.opt(projection[i]);
            row[i] = value == org.json.JSONObject.NULL ? null : value;
        }
        cursor.addRow(row);
        cursor.moveToFirst();
        restore(cursor);
        cursor.close();
        mId = -1;
    }

    public static <T extends EmailContent> T getContent(Cursor cursor, Class<T> klass) {
        try {
            T content = klass.newInstance();
            content.mId = cursor.getLong(0);
            content.restore(cursor);
            return content;
        } catch (IllegalAccessException | InstantiationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T extends EmailContent> T restoreContentWithId(Context context, Class<T> klass,
            Uri contentUri, String[] projection, long id) {
        try (Cursor cursor = context.getContentResolver().query(
                ContentUris.withAppendedId(contentUri, id), projection, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? getContent(cursor, klass) : null;
        }
    }

    /** All rows of the uri that match, read as klass. */
    /** The ids of the rows of the uri that the selection finds. */
    public static long[] getIdListWhere(Context context, Uri uri, String selection) {
        List<Long> ids = new ArrayList<Long>();
        try (Cursor cursor = context.getContentResolver().query(uri, ID_PROJECTION, selection, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        }
        long[] result = new long[ids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ids.get(i);
        }
        return result;
    }

    public static <T extends EmailContent> List<T> restoreContentsWhere(Context context,
            Class<T> klass, Uri contentUri, String[] projection, String selection,
            String[] selectionArgs) {
        List<T> contents = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(contentUri, projection, selection,
                selectionArgs, null)) {
            while (cursor != null && cursor.moveToNext()) {
                contents.add(getContent(cursor, klass));
            }
        }
        return contents;
    }

    public static int count(Context context, Uri uri, String selection, String[] selectionArgs) {
        try (Cursor cursor = context.getContentResolver().query(uri, COUNT_COLUMNS, selection,
                selectionArgs, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    public static int count(Context context, Uri uri) {
        return count(context, uri, null, null);
    }

    public static int delete(Context context, Uri uri, long id) {
        return context.getContentResolver().delete(ContentUris.withAppendedId(uri, id), null, null);
    }

    public static Uri uriWithLimit(Uri uri, int limit) {
        return uri.buildUpon().appendQueryParameter(PARAMETER_LIMIT, Integer.toString(limit)).build();
    }

    /** The columns of the Message table. */
    /**
     * The RSA keys that protect the passwords of a backup: the table rsakey (value, type "public"
     * or "private"), and the pair a backup made in this run travels with.
     */
    public static final class Key {
        public static final String TABLE_NAME = "rsakey";
        public static final Uri CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI + "/rsakey");
        public static final String VALUE = "value";
        public static final String TYPE = "type";
        public static final String[] CONTENT_PROJECTION = {RECORD_ID, VALUE, TYPE};

        /** Base64 of the keys' encodings (X.509 public, PKCS#8 private), once generated. */
        public static String mPublicKey;
        public static String mPrivateKey;

        private Key() {
        }

        /** Makes a new 1024-bit RSA key pair. */
        public static synchronized void generateKeys() {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(1024);
                KeyPair pair = generator.generateKeyPair();
                mPublicKey = Base64.encodeToString(pair.getPublic().getEncoded(),
                        Base64.NO_WRAP);
                mPrivateKey = Base64.encodeToString(pair.getPrivate().getEncoded(),
                        Base64.NO_WRAP);
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Reads the stored pair (the rsakey rows, by type) into memory; when none is stored, or the provider keeps no
         * such table, a new pair is made in memory.
         */
        public static synchronized void getKeyValueFromDB() {
            try (Cursor cursor = com.android.email.EmailApplication.getContext().getContentResolver()
                    .query(CONTENT_URI, CONTENT_PROJECTION, null, null, null)) {
                while (cursor != null && cursor.moveToNext()) {
                    if ("public".equals(cursor.getString(2))) {
                        mPublicKey = cursor.getString(1);
                    } else if ("private".equals(cursor.getString(2))) {
                        mPrivateKey = cursor.getString(1);
                    }
                }
            } catch (IllegalArgumentException e) {
                // no provider table for the keys: they live in memory only
            }
            if (mPublicKey == null || mPrivateKey == null) {
                generateKeys();
            }
        }
    }

    public interface MessageColumns {
        String ID = "_id";
        String DISPLAY_NAME = "displayName";
        String TIMESTAMP = "timeStamp";
        String SUBJECT = "subject";
        String FLAG_READ = "flagRead";
        String FLAG_LOADED = "flagLoaded";
        String FLAG_FAVORITE = "flagFavorite";
        String FLAG_ATTACHMENT = "flagAttachment";
        String FLAGS = "flags";
        String SERVER_ID = "syncServerId";
        String SERVER_TIMESTAMP = "syncServerTimeStamp";
        String MESSAGE_ID = "messageId";
        String MAILBOX_KEY = "mailboxKey";
        String ACCOUNT_KEY = "accountKey";
        String FROM_LIST = "fromList";
        String TO_LIST = "toList";
        String CC_LIST = "ccList";
        String BCC_LIST = "bccList";
        String REPLY_TO_LIST = "replyToList";
        String MEETING_INFO = "meetingInfo";
        String SNIPPET = "snippet";
        String PROTOCOL_SEARCH_INFO = "protocolSearchInfo";
        String THREAD_TOPIC = "threadTopic";
        String SYNC_DATA = "syncData";
        String FLAG_SEEN = "flagSeen";
        String MAIN_MAILBOX_KEY = "mainMailboxKey";
        String PRIORITY = "priority";
        String LABELS = "labels";
        /** The message's subject group: the number of its account and subject without prefixes. */
        String SUBJECT_IDENTIFIES = "subjectIdentifies";
        /** The WPS bank bills' state of the message (bits: 1|2 judged, 16 switch off, 32 a bill, 128|256 sorted). */
        String BILL_FLAGS = "billFlags";
        /** The parsed bills of the message, a JSON array. */
        String BILL_PARSE_RESULT = "billParseResult";
        /** When the message's bill is to be reminded of (its alarm), 0 for none. */
        String BILL_REMIND_TIME = "billRemindTime";
    }

    /** The defaults of the Meizu screens' preferences: the senders' white list is empty until one is kept. */
    public static final class PreferenceData {
        public static final java.util.Set<String> EMPTY_SET = java.util.Collections.emptySet();
        public static final java.util.Set<String> DEFAULT_WHITE_LIST = EMPTY_SET;

        private PreferenceData() {
        }
    }

    /** The messages of one subject group (a conversation) in the Message table. */
    public static final class Conversation {
        private Conversation() {
        }

        /** The number of subject groups (conversations) with unread mail in the VIP mailboxes. */
        public static final Uri CONTENT_VIP_VIEW_UNREAD_COUNT_URI =
                Uri.parse(EmailContent.CONTENT_URI + "/messageGroupCount/vipUnread");

        /** The conversations (subject groups) of a mailbox: this uri, then the mailbox's id (a combined one too). */
        public static final Uri CONTENT_VIEW_URI = Uri.parse(EmailContent.CONTENT_URI + "/conversationView");
        /** The conversations of a mailbox with mail from a sender: this uri, the mailbox, the sender's address. */
        public static final Uri CONTENT_SENDER_EMAIL_VIEW_URI =
                Uri.parse(EmailContent.CONTENT_URI + "/conversationView/sender");
        /** The same over all the inboxes: this uri, then the sender's address. */
        public static final Uri CONTENT_SENDER_EMAIL_COMBINED_VIEW_URI =
                Uri.parse(EmailContent.CONTENT_URI + "/conversationView/senderCombined");
        /** The same over the VIP mailboxes: this uri, then the sender's address. */
        public static final Uri CONTENT_SENDER_EMAIL_VIP_VIEW_URI =
                Uri.parse(EmailContent.CONTENT_URI + "/conversationView/senderVip");

        /**
         * A conversation row, its newest message's where a group's messages differ: 0 its id, 1 account, 2 mailbox,
         * 3 the newest message's id, 4 its time, 5 subject, 6 the senders' names, 7 snippet, 9 flags, 10 whether all
         * are read, 11 any starred, 12 any with attachments, 13 priority, 14 the number of messages, 16 the group's
         * key, 19 the newest sender's address, 21 the senders' packed addresses (Sender.QUERY_ADDRESS_DELIMETER
         * between them), 22 their read marks and 23 their times (comma-separated); the others none.
         */
        public static final String[] VIEW_PROJECTION = {MessageColumns.ID, MessageColumns.ACCOUNT_KEY,
                MessageColumns.MAILBOX_KEY, MessageColumns.ID + " AS messageKey",
                "max(" + MessageColumns.TIMESTAMP + ") AS " + MessageColumns.TIMESTAMP, MessageColumns.SUBJECT,
                "group_concat(" + MessageColumns.DISPLAY_NAME + ", ',') AS senders", MessageColumns.SNIPPET,
                "NULL AS column8", MessageColumns.FLAGS,
                "(count(*) = sum(" + MessageColumns.FLAG_READ + ")) AS " + MessageColumns.FLAG_READ,
                "(sum(" + MessageColumns.FLAG_FAVORITE + ") > 0) AS " + MessageColumns.FLAG_FAVORITE,
                "(sum(" + MessageColumns.FLAG_ATTACHMENT + ") > 0) AS " + MessageColumns.FLAG_ATTACHMENT,
                MessageColumns.PRIORITY, "count(*) AS conversationCount", "NULL AS column15",
                "ifnull(" + MessageColumns.SUBJECT_IDENTIFIES + ", 'm' || " + MessageColumns.ID
                        + ") AS conversationHash", "NULL AS column17", "NULL AS column18",
                Message.SENDER_EMAIL + " AS senderEmail", "NULL AS column20",
                "group_concat(" + MessageColumns.FROM_LIST + ", '\u200B') AS senderList",
                "group_concat(" + MessageColumns.FLAG_READ + ", ',') AS senderReadList",
                "group_concat(" + MessageColumns.TIMESTAMP + ", ',') AS senderTimestampList"};

        /** The conversations of the mailbox, or, for a search (searchedMailboxId not -1), of the searched one. */
        public static Uri getUri(long mailboxId, long searchedMailboxId) {
            return CONTENT_VIEW_URI.buildUpon()
                    .appendPath(Long.toString(searchedMailboxId != -1 ? searchedMailboxId : mailboxId)).build();
        }

        /**
         * The messages whose text holds the query (the category's columns, as Message.buildMessageListSearchSelection
         * has them); no query selects all ("1"). The query's arguments are added to selectionArgs.
         */
        public static String buildConversationSearchSelection(Context context, Message.SearchCategory category,
                String query, ArrayList<String> selectionArgs) {
            return Message.buildTextSearchSelection(category, query, selectionArgs);
        }

        /**
         * The selection of a group's messages: the group (first argument), and, when only the
         * current mailbox counts, that mailbox (second argument).
         */
        public static String getConversationMessagesSelection(Context context, long mailboxKey,
                boolean currentMailboxOnly) {
            return MessageColumns.SUBJECT_IDENTIFIES + "=?"
                    + (currentMailboxOnly ? " AND " + MessageColumns.MAILBOX_KEY + "=?" : "");
        }

        /** The selection of a group's messages (the group is the one argument), in whichever mailbox they are. */
        public static String getConversationMessagesSelection(Context context, long mailboxKey) {
            return getConversationMessagesSelection(context, mailboxKey, false);
        }
    }

    /** A message: the Message table, with its body and attachments held until it is saved. */
    /** Whether a folder's sync key is the initial one: none yet, or "0" (nothing synced). */
    /** Whether the account is a Sync&Connect one (Controller.isSnc). */
    public static boolean isSNCAccount(Context context, long accountId) {
        return com.android.email.Controller.isSnc(accountId);
    }

    public static boolean isInitialSyncKey(String syncKey) {
        return syncKey == null || syncKey.isEmpty() || "0".equals(syncKey);
    }

    public static final class Message extends EmailContent {
        /** The subject alone (a message row's subject read on its own). */
        public static final String[] SUBJECT_PROJECTION = {MessageColumns.SUBJECT};

        /** The number of messages in the account's inbox. */
        public static int getInboxMessageCount(Context context, long accountId) {
            return count(context, CONTENT_URI, MessageColumns.MAILBOX_KEY + "=?", new String[] {
                    Long.toString(Mailbox.findMailboxOfType(context, accountId, Mailbox.TYPE_INBOX))});
        }

        /**
         * Deletes the mailbox's messages that lie beyond the sync lookback (a SyncWindow value);
         * the rows go here only, the server keeps its copies (deleteLocalOnly: the program's
         * provider has no synced delete).
         */
        public static void trimBySyncLookback(Context context, long accountId, long mailboxId,
                int syncLookback, boolean deleteLocalOnly) {
            long cutoff = System.currentTimeMillis()
                    - com.android.emailcommon.service.SyncWindow.toDays(syncLookback) * 86400000L;
            context.getContentResolver().delete(CONTENT_URI, MessageColumns.ACCOUNT_KEY + "=? AND "
                    + MessageColumns.MAILBOX_KEY + "=? AND " + MessageColumns.TIMESTAMP + "<?",
                    new String[] {Long.toString(accountId), Long.toString(mailboxId),
                            Long.toString(cutoff)});
        }

        public static final String TABLE_NAME = "Message";
        public static final String UPDATED_TABLE_NAME = "Message_Updates";
        public static final String DELETED_TABLE_NAME = "Message_Deletes";

        public static final Uri CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI + "/message");

        /** The first entry (address, then its name) of a message's packed senders' list. */
        private static final String FIRST_SENDER = "(CASE WHEN instr(" + MessageColumns.FROM_LIST + ", char(1)) > 0 "
                + "THEN substr(" + MessageColumns.FROM_LIST + ", 1, instr(" + MessageColumns.FROM_LIST
                + ", char(1)) - 1) ELSE " + MessageColumns.FROM_LIST + " END)";
        /** The sender's address of a message: the address of the first entry of its packed senders' list. */
        public static final String SENDER_EMAIL = "(CASE WHEN instr(" + FIRST_SENDER + ", char(2)) > 0 THEN substr("
                + FIRST_SENDER + ", 1, instr(" + FIRST_SENDER + ", char(2)) - 1) ELSE " + FIRST_SENDER + " END)";

        /**
         * The Amazon list's message row: 0 id, 1 mailbox, 2 account, 3 sender's name, 4 subject, 5 time, 6 read,
         * 7 starred, 8 attachments, 9 flags, 10 snippet, 11 priority, 12 search info, 13 thread topic, 17 the
         * sender's address (senderEmail, which a selection may name); 14 to 16 none.
         */
        public static final String[] MESSAGE_PROJECTION = {MessageColumns.ID, MessageColumns.MAILBOX_KEY,
                MessageColumns.ACCOUNT_KEY, MessageColumns.DISPLAY_NAME, MessageColumns.SUBJECT,
                MessageColumns.TIMESTAMP, MessageColumns.FLAG_READ, MessageColumns.FLAG_FAVORITE,
                MessageColumns.FLAG_ATTACHMENT, MessageColumns.FLAGS, MessageColumns.SNIPPET, MessageColumns.PRIORITY,
                MessageColumns.PROTOCOL_SEARCH_INFO, MessageColumns.THREAD_TOPIC, "NULL AS column14",
                "NULL AS column15", "NULL AS column16", SENDER_EMAIL + " AS senderEmail"};

        /** The messages of a list: the message rows (the mailbox, or a search's, is in the list's selection). */
        public static Uri getUri(long mailboxId, long searchedMailboxId) {
            return CONTENT_URI;
        }
        /** The name the Huawei build's Exchange and compose helpers read the message table's uri under. */
        public static final Uri MESSAGE_CONTENT_URI = CONTENT_URI;
        public static final Uri SYNCED_CONTENT_URI =
                Uri.parse(EmailContent.CONTENT_URI + "/syncedMessage");
        public static final Uri UPDATED_CONTENT_URI =
                Uri.parse(EmailContent.CONTENT_URI + "/updatedMessage");
        public static final Uri DELETED_CONTENT_URI =
                Uri.parse(EmailContent.CONTENT_URI + "/deletedMessage");
        /**
         * A delete here purges a POP3 mailbox's update records that POP3 cannot send (all but moves to the trash);
         * its arguments are the account, the mailbox and the trash mailbox.
         */
        /**
         * The messages with the Amazon build's signature columns (conversationHash, signature, senderEmail,
         * quotedTextIndex), which the program's messages do not have: they read as null (view MessageSignature).
         */
        public static final Uri CONTENT_SIGNATURE_URI = Uri.parse(EmailContent.CONTENT_URI + "/messageSignature");
        public static final Uri POP_UPSYNC_PURGE_URI =
                Uri.parse(EmailContent.CONTENT_URI + "/popUpsyncPurge");
        public static final Uri NOTIFIER_URI = Uri.parse(CONTENT_NOTIFIER_URI + "/message");

        public static final String[] CONTENT_PROJECTION = {MessageColumns.ID,
                MessageColumns.DISPLAY_NAME, MessageColumns.TIMESTAMP, MessageColumns.SUBJECT,
                MessageColumns.FLAG_READ, MessageColumns.FLAG_LOADED, MessageColumns.FLAG_FAVORITE,
                MessageColumns.FLAG_ATTACHMENT, MessageColumns.FLAGS, MessageColumns.SERVER_ID,
                MessageColumns.SERVER_TIMESTAMP, MessageColumns.MESSAGE_ID,
                MessageColumns.MAILBOX_KEY, MessageColumns.ACCOUNT_KEY, MessageColumns.FROM_LIST,
                MessageColumns.TO_LIST, MessageColumns.CC_LIST, MessageColumns.BCC_LIST,
                MessageColumns.REPLY_TO_LIST, MessageColumns.MEETING_INFO, MessageColumns.SNIPPET,
                MessageColumns.PROTOCOL_SEARCH_INFO, MessageColumns.THREAD_TOPIC,
                MessageColumns.SYNC_DATA, MessageColumns.FLAG_SEEN,
                MessageColumns.MAIN_MAILBOX_KEY, MessageColumns.PRIORITY, MessageColumns.LABELS};

        public static final String[] ID_COLUMN_PROJECTION = ID_PROJECTION;
        /** The bank bills' filter columns of a message, in the order their reader takes them. */
        public static final String[] BILL_PROJECTION = {MessageColumns.ID, MessageColumns.SERVER_ID,
                MessageColumns.FROM_LIST, MessageColumns.SUBJECT, MessageColumns.ACCOUNT_KEY,
                MessageColumns.TIMESTAMP, MessageColumns.BILL_FLAGS};
        /** The message's columns with its bill columns after them (restore reads those by name). */
        public static final String[] BILL_CONTENT_PROJECTION = java.util.stream.Stream.concat(
                java.util.Arrays.stream(CONTENT_PROJECTION), java.util.stream.Stream.of(MessageColumns.BILL_FLAGS,
                        MessageColumns.BILL_PARSE_RESULT, MessageColumns.BILL_REMIND_TIME)).toArray(String[]::new);
        /** Notified when a message's bill columns change (the bill lists observe it). */
        public static final Uri NOTIFIRE_BILL_URI = Uri.parse(CONTENT_URI + "/bill");
        public static final String[] ID_MAILBOX_PROJECTION = {MessageColumns.ID,
                MessageColumns.MAILBOX_KEY};
        /** The WPS build's list columns: the row's id first, its server id at 11. */
        public static final String[] LIST_PROJECTION = {MessageColumns.ID,
                MessageColumns.DISPLAY_NAME, MessageColumns.TIMESTAMP, MessageColumns.SUBJECT,
                MessageColumns.FLAG_READ, MessageColumns.FLAG_LOADED, MessageColumns.FLAG_FAVORITE,
                MessageColumns.FLAG_ATTACHMENT, MessageColumns.FLAGS, MessageColumns.MAILBOX_KEY,
                MessageColumns.ACCOUNT_KEY, MessageColumns.SERVER_ID, MessageColumns.SNIPPET};

        public static final int FLAG_LOADED_UNLOADED = 0;
        public static final int FLAG_LOADED_COMPLETE = 1;
        public static final int FLAG_LOADED_PARTIAL = 2;

        /** The part of a message that a search looks in: the whole text, a header, or no filter. */
        public enum SearchCategory {
            ALL, FTS, FROM, TO, SUBJECT, NO_FILTER
        }

        /** Where a search runs: on the account's server, or over the device's messages. */
        public enum SearchLocale {
            REMOTE, LOCAL_SEARCH_BOX
        }

        public String mDisplayName;
        public long mTimeStamp;
        public String mSubject;
        /**
         * The Huawei list's sort values (sort.SortValuesBuildUtils): the shown subject and name and
         * their sort keys in pinyin; kept in memory, the program's message table has no such columns.
         */
        public String mSubTilteSubject;
        public String mSubjectSortKey;
        public String mSubTilteDisplayName;
        public String mDisplayNameSortKey;
        public boolean mFlagRead;
        public boolean mFlagSeen;
        public int mFlagLoaded = FLAG_LOADED_UNLOADED;
        public boolean mFlagFavorite;
        public boolean mFlagAttachment;
        public int mFlags;
        public String mServerId;
        public long mServerTimeStamp;
        public String mMessageId;
        public long mMailboxKey;
        public long mAccountKey;
        public long mMainMailboxKey;
        public String mFrom;
        public String mTo;
        public String mCc;
        public String mBcc;
        public String mReplyTo;
        public String mMeetingInfo;
        public String mSnippet;
        public String mProtocolSearchInfo;
        public String mThreadTopic;
        /** The Samsung build's message kind (256 a phone message); this program's mail is all e-mail (0), not stored. */
        public int mMessageType;
        public String mSyncData;
        public int mPriority;
        public String mLabels;
        /** The bill columns, read where the cursor has them (BILL_CONTENT_PROJECTION); not written by toContentValues. */
        public int mBillFlags;
        public String mBillParseResult;
        public long mBillRemindTime;

        /** Low two bits of mFlags: the message is a reply (1) or a forward (2). */
        public static final int FLAG_TYPE_REPLY = 0x01;
        public static final int FLAG_TYPE_FORWARD = 0x02;
        public static final int FLAG_INCOMING_MEETING_INVITE = 0x04;
        /** IMAP's \Answered and $Forwarded. */
        public static final int FLAG_REPLIED_TO = 0x040000;
        public static final int FLAG_FORWARDED = 0x080000;

        /** The plain text of the body as the sync extracted it. */
        public transient String mExtractedText;

        /** Sets the type bits from the body's quoted parts, and marks a message with a meeting. */
        public void setMessageFields(boolean quotedReply, boolean quotedForward, long meetingTime) {
            if (quotedReply) {
                mFlags |= FLAG_TYPE_REPLY;
            } else if (quotedForward) {
                mFlags |= FLAG_TYPE_FORWARD;
            }
            if (meetingTime > 0) {
                mFlags |= FLAG_INCOMING_MEETING_INVITE;
            }
        }

        /**
         * The Huawei build's total size of the attachments that are not inline, and whether all are
         * inline (its Exchange S/MIME hooks): the program's message table has no such columns, kept
         * in memory.
         */
        public transient long mAttachmentSize;
        public transient int mAllAttachmentInline;
        /** The Huawei build's count of the inline attachments (its S/MIME hooks), kept in memory. */
        public transient int mInlineAttachmentCount;
        /**
         * The aggregation id of a stored message that matches the selection (on the Huawei columns
         * subtitleSubject, messageId, referencesIds): the program's message table has no aggregation
         * id, so none is found (null).
         */
        public static String queryAggregationId(Context context, String selection, String[] args) {
            return null;
        }

        /** The Huawei message's MIME references and thread (aggregation) id: this program keeps neither (null). */
        public transient String mReferences;
        public transient String mAggregationId;

        // Saved with the message, into the Body and Attachment tables.
        public transient String mText;
        public transient String mHtml;
        public transient ArrayList<Attachment> mAttachments;

        /**
         * The Meizu screens' values of a message: its to-do mark and reminder time, its senders' and attachments'
         * summaries and the addresses its list row shows (MessagesAdapter's loader), and the parts the compose screen
         * keeps apart from the body (introduction, quoted reply as text and html, signature, the replied message).
         * The program's tables have no such columns: they are kept in memory (no to-do, no reminder).
         */
        public transient boolean flagTodo;
        public transient long remindTimeStamp;
        public transient String senderList;
        public transient String attachInfo;
        public transient String addressText;
        public transient String introText;
        public transient String textReply;
        public transient String htmlReply;
        public transient String signatureText;
        public transient long sourceMessageKey;
        /** The Meizu screens' delegate sender (Sender header) and size of the message: not columns here, kept in memory. */
        /** The message's group (its subjectIdentifies value), where the reader has read it. */
        public transient String mConversationHash;

        /** Read from a row of CONTENT_PROJECTION: whether the message is read. */
        public static boolean isRead(android.database.Cursor cursor) {
            return cursor.getInt(4) == 1;
        }

        /** Read from a row of CONTENT_PROJECTION: the message's id. */
        public static long getMessageId(android.database.Cursor cursor) {
            return cursor.getLong(0);
        }

        public transient String mSender;
        public transient long mSize;
        /** The compose screen's attachments of the message, kept with it in memory. */
        public transient java.util.ArrayList<Attachment> attachments;

        /** This message takes the other's values (its columns and the parts kept in memory), not its id. */
        public void copyFrom(Message other) {
            mDisplayName = other.mDisplayName;
            mTimeStamp = other.mTimeStamp;
            mSubject = other.mSubject;
            mFlagRead = other.mFlagRead;
            mFlagSeen = other.mFlagSeen;
            mFlagLoaded = other.mFlagLoaded;
            mFlagFavorite = other.mFlagFavorite;
            mFlagAttachment = other.mFlagAttachment;
            mFlags = other.mFlags;
            mServerId = other.mServerId;
            mServerTimeStamp = other.mServerTimeStamp;
            mMessageId = other.mMessageId;
            mMailboxKey = other.mMailboxKey;
            mAccountKey = other.mAccountKey;
            mMainMailboxKey = other.mMainMailboxKey;
            mFrom = other.mFrom;
            mTo = other.mTo;
            mCc = other.mCc;
            mBcc = other.mBcc;
            mReplyTo = other.mReplyTo;
            mMeetingInfo = other.mMeetingInfo;
            mSnippet = other.mSnippet;
            mProtocolSearchInfo = other.mProtocolSearchInfo;
            mThreadTopic = other.mThreadTopic;
            mSyncData = other.mSyncData;
            mPriority = other.mPriority;
            mLabels = other.mLabels;
            mText = other.mText;
            mHtml = other.mHtml;
            flagTodo = other.flagTodo;
            remindTimeStamp = other.remindTimeStamp;
            senderList = other.senderList;
            attachInfo = other.attachInfo;
            addressText = other.addressText;
            introText = other.introText;
            textReply = other.textReply;
            htmlReply = other.htmlReply;
            signatureText = other.signatureText;
            sourceMessageKey = other.sourceMessageKey;
            mSender = other.mSender;
            mSize = other.mSize;
        }

        /**
         * The Meizu list's grouped messages, which are the program's subject groups (subjectIdentifies): a row a
         * group, its newest message in the list's columns, then sentCount (its sent messages), idGroup (its ids),
         * fomGroup (its senders), sumRead, sumStar, sumAttach and sumTodo; the first selection argument is the
         * account. GROUP_COUNT_URI counts the groups of a selection.
         */
        public static final Uri GROUP_URI = Uri.parse(EmailContent.CONTENT_URI + "/messageGroup");
        public static final Uri GROUP_COUNT_URI = Uri.parse(EmailContent.CONTENT_URI + "/messageGroupCount");
        /** The unread messages of the VIP senders (buildMailboxSelection's -4), for their count. */
        public static final Uri CONTENT_VIP_VIEW_UNREAD_COUNT_URI =
                Uri.parse(EmailContent.CONTENT_URI + "/message/vipUnread");

        /**
         * The messages of a Meizu list's mailbox: a mailbox of the account, or one of the combined ones (-2 the
         * inboxes, -3 the unread mail, -4 the VIPs' mail, -5 the starred mail, -6 the to-do mail, which the
         * program has none of, -8 the drafts, -9 the outboxes, -10 the user's folders). The list adds its own
         * conditions, with their arguments, to it; an account id of 0 or less means all accounts.
         */
        public static String buildMailboxSelection(Context context, long accountId, long mailboxId) {
            if (mailboxId >= 0) {
                return MessageColumns.MAILBOX_KEY + "=" + mailboxId;
            }
            String account = accountId > 0 ? MessageColumns.ACCOUNT_KEY + "=" + accountId + " AND " : "";
            switch ((int) mailboxId) {
                case -2:
                    return account + inMailboxesOfType(Mailbox.TYPE_INBOX);
                case -3:
                    return account + MessageColumns.FLAG_READ + "=0 AND " + inMailboxesOfType(Mailbox.TYPE_INBOX,
                            Mailbox.TYPE_MAIL);
                case -4:
                    return account + VIP_SENDER;
                case -5:
                    return account + MessageColumns.FLAG_FAVORITE + "=1";
                case -8:
                    return account + inMailboxesOfType(Mailbox.TYPE_DRAFTS);
                case -9:
                    return account + inMailboxesOfType(Mailbox.TYPE_OUTBOX);
                case -10:
                    return account + inMailboxesOfType(Mailbox.TYPE_MAIL);
                default:
                    return "0";
            }
        }

        /**
         * The messages of the list's mailbox (see buildMailboxSelection) whose text holds the filter text: the
         * senders for FROM, the recipients for TO, the subject for SUBJECT, and subject, senders, recipients and
         * snippet otherwise; no text selects all of the mailbox. The text's arguments are added to selectionArgs.
         */
        public static String buildMessageListSearchSelection(Context context, long accountId, long mailboxId,
                SearchCategory category, String filter, ArrayList<String> selectionArgs) {
            String selection = buildMailboxSelection(context, accountId, mailboxId);
            if (filter == null || filter.isEmpty()) {
                return selection;
            }
            return "(" + selection + ") AND (" + buildTextSearchSelection(category, filter, selectionArgs) + ")";
        }

        /**
         * The messages whose text holds the filter text: the senders for FROM, the recipients for TO, the subject for
         * SUBJECT, and subject, senders, recipients and snippet otherwise ("1", all, for no text). The text's
         * arguments are added to selectionArgs.
         */
        public static String buildTextSearchSelection(SearchCategory category, String filter,
                ArrayList<String> selectionArgs) {
            if (filter == null || filter.isEmpty()) {
                return "1";
            }
            String[] columns;
            if (category == SearchCategory.FROM) {
                columns = new String[] {MessageColumns.FROM_LIST};
            } else if (category == SearchCategory.TO) {
                columns = new String[] {MessageColumns.TO_LIST, MessageColumns.CC_LIST};
            } else if (category == SearchCategory.SUBJECT) {
                columns = new String[] {MessageColumns.SUBJECT};
            } else {
                columns = new String[] {MessageColumns.SUBJECT, MessageColumns.FROM_LIST, MessageColumns.TO_LIST,
                        MessageColumns.CC_LIST, MessageColumns.SNIPPET};
            }
            String pattern = "%" + filter.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
            StringBuilder match = new StringBuilder();
            for (String column : columns) {
                match.append(match.length() == 0 ? "" : " OR ").append(column).append(" LIKE ? ESCAPE '\\'");
                selectionArgs.add(pattern);
            }
            return match.toString();
        }

        /** The search's selection narrowed by a list filter's (none: the search's as it is). */
        public static String buildFilteredSearchSelection(String searchSelection, String filterSelection,
                boolean isConversation) {
            if (filterSelection == null || filterSelection.isEmpty()) {
                return searchSelection;
            }
            return "(" + searchSelection + ") AND (" + filterSelection + ")";
        }

        /**
         * The messages whose sender's address is a VIP contact's (a Contact row marked is_vip), in any case: the
         * first address of a packed senders' list, or an address in angle brackets of one kept as a header.
         */
        private static final String VIP_SENDER = "EXISTS (SELECT 1 FROM Contact WHERE is_vip=1 AND ("
                + "lower(contact_mail)=lower(" + SENDER_EMAIL + ") OR instr(lower(" + MessageColumns.FROM_LIST
                + "), '<' || lower(contact_mail) || '>') > 0))";

        private static String inMailboxesOfType(int... types) {
            StringBuilder list = new StringBuilder();
            for (int type : types) {
                list.append(list.length() == 0 ? "" : ",").append(type);
            }
            return MessageColumns.MAILBOX_KEY + " IN (SELECT " + RECORD_ID + " FROM " + Mailbox.TABLE_NAME
                    + " WHERE " + Mailbox.TYPE + " IN (" + list + "))";
        }

        /** Deletes every stored message of the account (the rows here; the server keeps its copies). */
        public static void deleteAllForAccount(android.content.ContentResolver resolver, long accountId) {
            resolver.delete(CONTENT_URI, MessageColumns.ACCOUNT_KEY + "=?", new String[] {Long.toString(accountId)});
        }

        /**
         * The Meizu search's condition on a message (searchType 1 the subject, 2 the sender, 3 the recipients,
         * else all of them and the text's snippet), the filter quoted as an SQL string; an Exchange account's
         * results of a server search are in its search mailbox and match as the others.
         */
        public static String getSearchSelection(Context context, int searchType, String filter, boolean isEas) {
            String like = " LIKE " + android.database.DatabaseUtils.sqlEscapeString("%" + filter + "%");
            String subject = MessageColumns.SUBJECT + like;
            String sender = "(" + MessageColumns.DISPLAY_NAME + like + " OR " + MessageColumns.FROM_LIST + like + ")";
            String recipients = "(" + MessageColumns.TO_LIST + like + " OR " + MessageColumns.CC_LIST + like
                    + " OR " + MessageColumns.BCC_LIST + like + ")";
            switch (searchType) {
                case 1:
                    return subject;
                case 2:
                    return sender;
                case 3:
                    return recipients;
                default:
                    return subject + " OR " + sender + " OR " + recipients + " OR " + MessageColumns.SNIPPET + like;
            }
        }

        public Message() {
            mBaseUri = CONTENT_URI;
        }

        /** The rows a selection picks, for a batch delete by mailbox and server id: the message table. */
        public static final Uri SELECTED_MESSAGE_CONTENT_URI = CONTENT_URI;

        /**
         * The message a partial message (flag 2, made from another) was made from, through its
         * body's source key; any other message itself. Null when it is gone.
         */
        public static Message restoreSourceMessage(Context context, long messageId) {
            Message message = restoreMessageWithId(context, messageId);
            if (message == null || (message.mFlags & 2) == 0) {
                return message;
            }
            Body body = Body.restoreBodyWithMessageId(context, messageId);
            return body == null || body.mSourceKey <= 0 ? null
                    : restoreMessageWithId(context, body.mSourceKey);
        }

        /** The Huawei build's S/MIME state bits (0x01 S/MIME, 0x02 signed, 0x10 enveloped: encrypted); not stored here. */
        public transient int mSecurity;
        /** The path of the cached decoded S/MIME message. */
        public transient String cachedMessageFileUri;

        public boolean isSecured() {
            return mSecurity != 0;
        }

        public boolean isEncrypted() {
            return (mSecurity & 0x10) != 0;
        }

        public boolean isSigned() {
            return (mSecurity & 0x02) != 0;
        }

        /** Sent signed (S/MIME, signed). */
        public void setSecuritySigned() {
            mSecurity |= 0x01 | 0x02;
        }

        /** Sent encrypted (S/MIME, enveloped). */
        public void setSecurityEncrypted() {
            mSecurity |= 0x01 | 0x10;
        }

        /**
         * The S/MIME processing results in mSecurity (beside 0x01 S/MIME, 0x02 signed, 0x10
         * enveloped): 0x20 decrypted, 0x04 signature verified, 0x08 signature not verified.
         */
        public void setDecryptedSuccess() {
            mSecurity |= 0x20;
        }

        public void setDecryptedFailure() {
            mSecurity &= ~0x20;
        }

        public void setSignatureVerifySuccess() {
            mSecurity = (mSecurity & ~0x08) | 0x04;
        }

        public void setSignatureVerifyFailure() {
            mSecurity = (mSecurity & ~0x04) | 0x08;
        }

        /**
         * The WPS build's values of a fetched message, not stored here: its S/MIME state (bit 1 signed, bit 2
         * encrypted, bit 4 to be parsed again), whether the body was worked out, where the quoted part of the
         * body starts, the size of the whole message, 1 when the body was cut, and its calendar events with
         * their invitation attachments.
         */
        public transient int mFlagSmime;
        /**
         * The Samsung build's message values that this program's tables have no column for, kept in memory (read as
         * absent: 0 or null): the importance, the rights-management template, and a draft's reply parts and source.
         */
        public transient int mImportance;
        public transient String mIRMTemplateId;
        public transient String mIRMTemplateName;
        public transient String mIRMTemplateDescription;
        public transient String mTextReply;
        public transient String mHtmlReply;
        public transient String mIntroText;
        public transient long mSourceKey;
        /**
         * The Pantech voice command's message values that this program's tables have no column for, kept in memory:
         * the reserved sending time (none) and the subject without its prefixes.
         */
        public transient String mReservedTime;
        public transient String mInteractiveSubject;
        /**
         * The Samsung message view's and list's values that this program's tables have no column for (read as
         * absent): the account's protocol, the EAS follow-up flag, the conversation and thread, the truncated-body
         * and MIME-loaded states.
         */
        public transient String mAccountSchema;
        public transient int mFlagStatus;
        public transient String mConversationId;
        public transient long mThreadId;
        public transient int mFlagTruncated;
        public transient int mIsMimeLoaded;
        /**
         * The Pantech conversation header's marks that this program's tables have no column for (read as absent): a
         * friend's message and an Exchange follow-up flag marked complete.
         */
        public transient boolean mFlagFriend;
        public transient boolean mFlagFavoriteCompleted;

        /** The Samsung name of the message's S/MIME flags. */
        public int getSmimeFlags() {
            return mFlagSmime;
        }
        public transient boolean isBodyCalc;
        public transient int mQuoteIndex;
        public transient long mBodySize;
        public transient int mTurncated;
        /** The WPS build's short preview of the body (Microsoft 365's body preview); not stored here. */
        public transient String mShortBody;
        public transient ArrayList<Event> mEvents;
        public transient ArrayList<Attachment> mEventAttachments;

        /** The reply or forward bit from the body's quoted parts, and the meeting bits of its parts. */
        public void setFlags(boolean quotedReply, boolean quotedForward, int messageFlag) {
            setMessageFields(quotedReply, quotedForward, 0);
            mFlags |= messageFlag;
        }

        /** The unread messages of the mailbox. */
        public static int getUnreadCount(Context context, long mailboxId) {
            return count(context, CONTENT_URI, MessageColumns.MAILBOX_KEY + "=? AND "
                    + MessageColumns.FLAG_READ + "=0", new String[] {Long.toString(mailboxId)});
        }

        /** The mailbox of the message, -1 when there is no such message. */
        public static long getMailboxId(Context context, Long messageId) {
            Message message = messageId == null ? null : restoreMessageWithId(context, messageId);
            return message == null ? -1 : message.mMailboxKey;
        }

        /** The unread messages of the account from its VIP senders. */
        public static int getVipUnreadCount(Context context, long accountId) {
            return count(context, CONTENT_URI, MessageColumns.FLAG_READ + "=0 AND "
                    + buildMailboxSelection(context, accountId, -4), null);
        }

        /** The unread messages from any of the addresses, as a selection (see getVipSelection). */
        public static String getVipUnreadSelection(String[] addresses) {
            return MessageColumns.FLAG_READ + "=0 AND " + getVipSelection(addresses);
        }

        /**
         * The messages whose senders hold any of the addresses, as a selection; its callers hand on the
         * selection alone, so each address is quoted by SQLite's escaping.
         */
        public static String getVipSelection(String[] addresses) {
            StringBuilder selection = new StringBuilder("(0");
            for (String address : addresses) {
                selection.append(" OR ").append(MessageColumns.FROM_LIST).append(" LIKE ")
                        .append(android.database.DatabaseUtils.sqlEscapeString("%" + address + "%"));
            }
            return selection.append(")").toString();
        }

        /** The messages of the selection. */
        public static int getVipMessageCount(Context context, String selection) {
            return count(context, CONTENT_URI, selection, null);
        }

        /** The messages of a filter folder: the program has no filter folders, so there are none. */
        public static int getFilterMessageCount(Context context, long filterId, boolean unreadOnly) {
            return 0;
        }

        /**
         * Gathers a message's save operations into one batch, of operations or of what the
         * builder wraps them in: its row, then the rows that refer back to it
         * ([mMessageBackValue] is the row's index in [mOps]).
         */
        public abstract static class OpBuilder<T> {
            public final ArrayList<T> mOps;
            public int mMessageBackValue;

            public OpBuilder(ArrayList<T> ops) {
                mOps = ops;
            }

            /** An operation that stands alone. */
            public abstract void withValues(android.content.ContentProviderOperation.Builder b);

            /** A body row: its message key is the message row's id. */
            public abstract void withMessageBackValue(android.content.ContentProviderOperation.Builder b);

            /** An attachment row: its message key is the message row's id. */
            public abstract void withAttachment(android.content.ContentProviderOperation.Builder b);
        }

        /** The batch of plain content provider operations. */
        public static class CPOOpBuilder extends OpBuilder<android.content.ContentProviderOperation> {
            public CPOOpBuilder(ArrayList<android.content.ContentProviderOperation> ops) {
                super(ops);
            }

            @Override
            public void withValues(android.content.ContentProviderOperation.Builder b) {
                mOps.add(b.build());
            }

            @Override
            public void withMessageBackValue(android.content.ContentProviderOperation.Builder b) {
                mOps.add(b.withValueBackReference(BodyColumns.MESSAGE_KEY, mMessageBackValue).build());
            }

            @Override
            public void withAttachment(android.content.ContentProviderOperation.Builder b) {
                mOps.add(b.withValueBackReference(AttachmentColumns.MESSAGE_KEY, mMessageBackValue).build());
            }
        }

        /**
         * Adds this message's save to the batch: its row (an insert, or an update of a saved one)
         * and, for a new message, the rows of its body (mText, mHtml) and of its attachments,
         * which take the new row's id.
         */
        /**
         * The id of the outbox message whose server time (when a failed send is tried again) is
         * the newest, or -1 when no outbox holds a message.
         */
        public static long getNewestServerTimestampMessage(Context context) {
            java.util.ArrayList<Mailbox> outboxes = Mailbox.getMailboxsOfType(context, Mailbox.TYPE_OUTBOX);
            if (outboxes.isEmpty()) {
                return -1;
            }
            StringBuilder selection = new StringBuilder(MessageColumns.MAILBOX_KEY + " IN (");
            String[] args = new String[outboxes.size()];
            for (int i = 0; i < args.length; i++) {
                selection.append(i == 0 ? "?" : ",?");
                args[i] = Long.toString(outboxes.get(i).mId);
            }
            selection.append(')');
            try (android.database.Cursor c = context.getContentResolver().query(CONTENT_URI,
                    ID_PROJECTION, selection.toString(), args,
                    MessageColumns.SERVER_TIMESTAMP + " DESC")) {
                return c != null && c.moveToFirst() ? c.getLong(0) : -1;
            }
        }

        /** The Samsung form: the save operations go into the list given. */
        public void addSaveOps(ArrayList<android.content.ContentProviderOperation> ops) {
            addSaveOps(new CPOOpBuilder(ops));
        }

        public void addSaveOps(OpBuilder<?> builder) {
            if (isSaved()) {
                builder.withValues(android.content.ContentProviderOperation.newUpdate(getUri())
                        .withValues(toContentValues()));
                return;
            }
            builder.mMessageBackValue = builder.mOps.size();
            builder.withValues(android.content.ContentProviderOperation.newInsert(CONTENT_URI)
                    .withValues(toContentValues()));
            if (mText != null || mHtml != null) {
                ContentValues body = new ContentValues();
                body.put(BodyColumns.TEXT_CONTENT, mText);
                body.put(BodyColumns.HTML_CONTENT, mHtml);
                builder.withMessageBackValue(android.content.ContentProviderOperation.newInsert(Body.CONTENT_URI)
                        .withValues(body));
            }
            if (mAttachments != null) {
                for (Attachment attachment : mAttachments) {
                    builder.withAttachment(android.content.ContentProviderOperation.newInsert(Attachment.CONTENT_URI)
                            .withValues(attachment.toContentValues()));
                }
            }
        }

        /**
         * Adds this message's save to the list of operations, as addSaveOps(OpBuilder) does; a
         * message saved asNew is inserted with its body and attachments even when it has an id.
         */
        public void addSaveOps(ArrayList<android.content.ContentProviderOperation> ops,
                boolean asNew) {
            final long id = mId;
            if (asNew) {
                mId = -1;
            }
            try {
                addSaveOps(new CPOOpBuilder(ops));
            } finally {
                mId = id;
            }
        }

        /** The sender's address, where the sender is read (not stored; mFrom holds the sender). */
        public transient String mFromAddress;
        /** The message a reply or forward answers, as the Graph send names it (not stored). */
        public transient com.velberia.mail.graph.graph.bean.OriginalMessageInfo originalMessageInfo;

        /** -1 when the blacklist matched the sender: the filter rules leave such a message alone. */
        public int mFlagTop;
        /** The filter rules' target mailboxes, their keys joined by commas ("2,5"). */
        public String mLocalMailboxKey;

        /** The newest timestamp stored in the account's mailbox, 0 if it holds none. */
        public static long getLatestMessageTimeStamp(Context context, long accountKey, long mailboxKey) {
            try (Cursor cursor = context.getContentResolver().query(CONTENT_URI,
                    new String[] {"max(" + MessageColumns.TIMESTAMP + ")"},
                    MessageColumns.ACCOUNT_KEY + "=? AND " + MessageColumns.MAILBOX_KEY + "=?",
                    new String[] {Long.toString(accountKey), Long.toString(mailboxKey)}, null)) {
                return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : 0;
            }
        }

        /** The starred messages of all accounts. */
        public static int getFavoriteMessageCount(Context context) {
            return count(context, CONTENT_URI, MessageColumns.FLAG_FAVORITE + "=1", null);
        }

        /**
         * The message of that server uid in the Sync&Connect unified account's inbox, or in its trash;
         * null when there is none.
         */
        public static Message restoreUnifiedMessageWithUid(Context context, long uid, boolean isTrash) {
            Mailbox mailbox = isTrash ? Mailbox.restoreUnifiedTrashMailbox(context)
                    : Mailbox.restoreUnifiedMailbox(context);
            if (mailbox == null) {
                return null;
            }
            List<Message> messages = restoreContentsWhere(context, Message.class, CONTENT_URI,
                    CONTENT_PROJECTION, MessageColumns.MAILBOX_KEY + "=? AND " + MessageColumns.SERVER_ID + "=?",
                    new String[] {Long.toString(mailbox.mId), Long.toString(uid)});
            return messages.isEmpty() ? null : messages.get(0);
        }

        /** How many messages of all accounts are unread. */
        public static int getAllUnreadCount(Context context) {
            return count(context, CONTENT_URI, MessageColumns.FLAG_READ + "=0", null);
        }

        /** The account's newest message in an incoming mailbox (inbox or a mail folder), or null. */
        public static Message getLatestIncomingMessageInAllMailbox(Context context, long accountId) {
            return restoreMessageWhere(context, MessageColumns.ACCOUNT_KEY + "=? AND " + MessageColumns.MAILBOX_KEY
                            + " IN (SELECT _id FROM Mailbox WHERE type IN (?, ?))",
                    new String[] {Long.toString(accountId), Integer.toString(Mailbox.TYPE_INBOX),
                            Integer.toString(Mailbox.TYPE_MAIL)},
                    MessageColumns.TIMESTAMP + " DESC");
        }

        /** The first message the selection finds, or null. */
        public static Message restoreMessageWhere(Context context, String selection, String[] selectionArgs) {
            List<Message> messages = restoreContentsWhere(context, Message.class, CONTENT_URI,
                    CONTENT_PROJECTION, selection, selectionArgs);
            return messages.isEmpty() ? null : messages.get(0);
        }

        /** The first message the selection finds in the sort order, or null. */
        public static Message restoreMessageWhere(Context context, String selection, String[] selectionArgs,
                String sortOrder) {
            try (Cursor cursor = context.getContentResolver().query(CONTENT_URI, CONTENT_PROJECTION, selection,
                    selectionArgs, sortOrder)) {
                return cursor != null && cursor.moveToFirst() ? getContent(cursor, Message.class) : null;
            }
        }

        /** The id of the message of that server id (the first where several have it), or -1. */
        public static long getMessgeIdWithSyncServerId(Context context, String serverId) {
            List<Message> messages = restoreContentsWhere(context, Message.class, CONTENT_URI,
                    CONTENT_PROJECTION, MessageColumns.SERVER_ID + "=?", new String[] {serverId});
            return messages.isEmpty() ? -1 : messages.get(0).mId;
        }

        /** The messages that the selection picks, in that order; null when there are none. */
        public static Message[] restoreMessagesWhere(Context context, String selection, String[] selectionArgs,
                String sortOrder) {
            List<Message> messages = new ArrayList<>();
            try (Cursor cursor = context.getContentResolver().query(CONTENT_URI, CONTENT_PROJECTION, selection,
                    selectionArgs, sortOrder)) {
                while (cursor != null && cursor.moveToNext()) {
                    messages.add(getContent(cursor, Message.class));
                }
            }
            return messages.isEmpty() ? null : messages.toArray(new Message[0]);
        }

        /**
         * Marks the messages from the friends the selection names (on their address) as a friend's or not: this
         * program's rows keep no friend flag, so none changes.
         */
        public static int updateFlagFriendWithValue(Context context, String selection, String[] selectionArgs,
                boolean value) {
            return 0;
        }

        /** The messages with a follow-up flag: this program's rows keep no such flag, so none. */
        public static int getFlaggedMessageCount(Context context) {
            return 0;
        }

        /** The messages that are starred or flagged for follow-up. */
        public static int getStarredFlaggedMessageCount(Context context) {
            return getFavoriteMessageCount(context) + getFlaggedMessageCount(context);
        }

        /** The unread starred (favorite) messages over all accounts. */
        public static int getFavoriteUnreadMessageCount(Context context) {
            return EmailContent.count(context, CONTENT_URI,
                    MessageColumns.FLAG_FAVORITE + "=? AND " + MessageColumns.FLAG_READ + "=?", new String[] {"1", "0"});
        }

        /** The unread messages with a follow-up flag: this program's rows keep no such flag, so none. */
        public static int getFlaggedUnreadMessageCount(Context context) {
            return 0;
        }

        /** The unread messages that are starred or flagged for follow-up. */
        public static int getStarredFlaggedUnreadMessageCount(Context context) {
            return getFavoriteUnreadMessageCount(context) + getFlaggedUnreadMessageCount(context);
        }

        public static Message restoreMessageWithId(Context context, long id) {
            return restoreContentWithId(context, Message.class, CONTENT_URI, CONTENT_PROJECTION, id);
        }

        @Override
        public void restore(Cursor cursor) {
            mBaseUri = CONTENT_URI;
            mId = cursor.getLong(0);
            mDisplayName = cursor.getString(1);
            mTimeStamp = cursor.getLong(2);
            mSubject = cursor.getString(3);
            mFlagRead = cursor.getInt(4) == 1;
            mFlagLoaded = cursor.getInt(5);
            mFlagFavorite = cursor.getInt(6) == 1;
            mFlagAttachment = cursor.getInt(7) == 1;
            mFlags = cursor.getInt(8);
            mServerId = cursor.getString(9);
            mServerTimeStamp = cursor.getLong(10);
            mMessageId = cursor.getString(11);
            mMailboxKey = cursor.getLong(12);
            mAccountKey = cursor.getLong(13);
            mFrom = cursor.getString(14);
            mTo = cursor.getString(15);
            mCc = cursor.getString(16);
            mBcc = cursor.getString(17);
            mReplyTo = cursor.getString(18);
            mMeetingInfo = cursor.getString(19);
            mSnippet = cursor.getString(20);
            mProtocolSearchInfo = cursor.getString(21);
            mThreadTopic = cursor.getString(22);
            mSyncData = cursor.getString(23);
            mFlagSeen = cursor.getInt(24) == 1;
            mMainMailboxKey = cursor.getLong(25);
            mPriority = cursor.getInt(26);
            mLabels = cursor.getString(27);
            final int billFlagsColumn = cursor.getColumnIndex(MessageColumns.BILL_FLAGS);
            mBillFlags = billFlagsColumn >= 0 ? cursor.getInt(billFlagsColumn) : 0;
            final int billParseResultColumn = cursor.getColumnIndex(MessageColumns.BILL_PARSE_RESULT);
            mBillParseResult = billParseResultColumn >= 0 ? cursor.getString(billParseResultColumn) : null;
            final int billRemindTimeColumn = cursor.getColumnIndex(MessageColumns.BILL_REMIND_TIME);
            mBillRemindTime = billRemindTimeColumn >= 0 ? cursor.getLong(billRemindTimeColumn) : 0;
        }

        @Override
        public ContentValues toContentValues() {
            ContentValues values = new ContentValues();
            values.put(MessageColumns.DISPLAY_NAME, mDisplayName);
            values.put(MessageColumns.TIMESTAMP, mTimeStamp);
            values.put(MessageColumns.SUBJECT, mSubject);
            values.put(MessageColumns.FLAG_READ, mFlagRead);
            values.put(MessageColumns.FLAG_LOADED, mFlagLoaded);
            values.put(MessageColumns.FLAG_FAVORITE, mFlagFavorite);
            values.put(MessageColumns.FLAG_ATTACHMENT, mFlagAttachment);
            values.put(MessageColumns.FLAGS, mFlags);
            values.put(MessageColumns.SERVER_ID, mServerId);
            values.put(MessageColumns.SERVER_TIMESTAMP, mServerTimeStamp);
            values.put(MessageColumns.MESSAGE_ID, mMessageId);
            values.put(MessageColumns.MAILBOX_KEY, mMailboxKey);
            values.put(MessageColumns.ACCOUNT_KEY, mAccountKey);
            values.put(MessageColumns.FROM_LIST, mFrom);
            values.put(MessageColumns.TO_LIST, mTo);
            values.put(MessageColumns.CC_LIST, mCc);
            values.put(MessageColumns.BCC_LIST, mBcc);
            values.put(MessageColumns.REPLY_TO_LIST, mReplyTo);
            values.put(MessageColumns.MEETING_INFO, mMeetingInfo);
            values.put(MessageColumns.SNIPPET, mSnippet);
            values.put(MessageColumns.PROTOCOL_SEARCH_INFO, mProtocolSearchInfo);
            values.put(MessageColumns.THREAD_TOPIC, mThreadTopic);
            values.put(MessageColumns.SYNC_DATA, mSyncData);
            values.put(MessageColumns.FLAG_SEEN, mFlagSeen);
            values.put(MessageColumns.MAIN_MAILBOX_KEY, mMainMailboxKey);
            values.put(MessageColumns.PRIORITY, mPriority);
            values.put(MessageColumns.LABELS, mLabels);
            return values;
        }

        /** Saves the message, then its body and attachments under the new id. */
        @Override
        public Uri save(Context context) {
            Uri uri = super.save(context);
            if (mText != null || mHtml != null) {
                Body body = new Body();
                body.mMessageKey = mId;
                body.mTextContent = mText;
                body.mHtmlContent = mHtml;
                body.save(context);
            }
            if (mAttachments != null) {
                for (Attachment attachment : mAttachments) {
                    attachment.mMessageKey = mId;
                    attachment.mAccountKey = mAccountKey;
                    attachment.save(context);
                }
            }
            return uri;
        }

        /*
         * The Samsung builds' message state, held in memory (the program's message table has no
         * columns for it): PGP and S/MIME signing and encryption, the draft upload's dirty mark,
         * the send retries, the mailbox's type and the answered flag as those builds read them.
         */
        public transient boolean mSigned;
        public transient boolean mEncrypted;
        /** The id of the message's decrypted copy when one is saved; the program saves none (-1). */
        public transient long mDecryptedMessageId = -1;
        public transient boolean mPGP;
        public transient int mDirtyCommit;
        public transient int mRetrySendTimes;
        public transient int mMailboxType;
        public transient boolean mFlagReply;
        /**
         * The Samsung S/MIME reader's marks of a decrypted or verified copy, in memory only: its
         * signature verified, the copy processed, and hidden from the lists (1).
         */
        public transient boolean mVerified;
        public transient boolean mProcessed;
        public transient int mDeleteHidden;
        /** The name of a message attached to another, as its .eml file and its server id carry it. */
        public static final String ATTACHMENT_MESSAGE_PREFIX = "AttachedMessage";

        /**
         * Outbox rows as the Samsung send reads them: id, the answered message (the program keeps
         * it as the body's source key, not in the message row: -1, none), the server id (a send
         * failure marks it below 0), the subject and the send retries (not counted here: 0).
         */
        public static final String[] ID_SUBJECT_COLUMN_PROJECTION = {MessageColumns.ID, "-1",
                MessageColumns.SERVER_ID, MessageColumns.SUBJECT, "0"};
        /** Id and the URLAUTH of a message to forward from the server (none kept here: null). */
        public static final String[] ID_CONVERSATION_COLUMN_PROJECTION = {MessageColumns.ID,
                "NULL"};
        /**
         * A pending update or delete as the Samsung debug dump prints it: account, id, mailbox,
         * flags, server id and time, favorite, read, and the moved, replied and forwarded marks
         * (not kept by the program's rows: 0).
         */
        public static final String[] ID_MESSAGE_UPDATES_PROJECTION = {MessageColumns.ACCOUNT_KEY,
                MessageColumns.ID, MessageColumns.MAILBOX_KEY, MessageColumns.FLAGS,
                MessageColumns.SERVER_ID, MessageColumns.SERVER_TIMESTAMP,
                MessageColumns.FLAG_FAVORITE, MessageColumns.FLAG_READ, "0", "0", "0"};
        /** A draft as the debug dump prints it: id, server id, account, mailbox, dirty mark (0 here). */
        public static final String[] DRAFTS_SYNC_PROJECTION = {MessageColumns.ID,
                MessageColumns.SERVER_ID, MessageColumns.ACCOUNT_KEY, MessageColumns.MAILBOX_KEY, "0"};
        /** A synced message deleted for good: the provider records the delete for the server. */
        public static final Uri UPDATEDELETE_SYNCED_CONTENT_URI = SYNCED_CONTENT_URI;
    }

    /** The columns of the Attachment table. */
    public interface AttachmentColumns {
        String ID = "_id";
        String FILENAME = "fileName";
        String MIME_TYPE = "mimeType";
        String SIZE = "size";
        String CONTENT_ID = "contentId";
        String CONTENT_URI = "contentUri";
        String CACHED_FILE = "cachedFile";
        String MESSAGE_KEY = "messageKey";
        String LOCATION = "location";
        String ENCODING = "encoding";
        String CONTENT = "content";
        String FLAGS = "flags";
        String CONTENT_BYTES = "content_bytes";
        String ACCOUNT_KEY = "accountKey";
        String UI_STATE = "uiState";
        String UI_DESTINATION = "uiDestination";
        String UI_DOWNLOADED_SIZE = "uiDownloadedSize";
    }

    /** An attachment of a message: the Attachment table. */
    public static final class Attachment extends EmailContent {
        public static final String TABLE_NAME = "Attachment";
        public static final Uri CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI + "/attachment");
        public static final Uri MESSAGE_ID_URI =
                Uri.parse(EmailContent.CONTENT_URI + "/attachment/message");
        /**
         * The attachments with their messages' list columns (mailbox, subject, senders, recipients, snippet, read and
         * star marks, times, and the newest time of the message's conversation, conversationTimestamp).
         */
        public static final Uri MESSAGE_JOIN_URI = Uri.parse(EmailContent.CONTENT_URI + "/attachment/messageJoin");
        /** The same rows, for a list of conversations (sorted by conversationTimestamp). */
        public static final Uri CONVERSATION_JOIN_URI =
                Uri.parse(EmailContent.CONTENT_URI + "/attachment/conversationJoin");

        public static final String[] CONTENT_PROJECTION = {AttachmentColumns.ID,
                AttachmentColumns.FILENAME, AttachmentColumns.MIME_TYPE, AttachmentColumns.SIZE,
                AttachmentColumns.CONTENT_ID, AttachmentColumns.CONTENT_URI,
                AttachmentColumns.CACHED_FILE, AttachmentColumns.MESSAGE_KEY,
                AttachmentColumns.LOCATION, AttachmentColumns.ENCODING, AttachmentColumns.FLAGS,
                AttachmentColumns.CONTENT_BYTES, AttachmentColumns.ACCOUNT_KEY,
                AttachmentColumns.UI_STATE, AttachmentColumns.UI_DESTINATION,
                AttachmentColumns.UI_DOWNLOADED_SIZE};

        public String mFileName;
        public String mMimeType;
        public long mSize;
        public String mContentId;
        public String mContentUri;
        public String mCachedFileUri;
        public long mMessageKey;
        public String mLocation;
        public String mEncoding;
        public int mFlags;
        public byte[] mContentBytes;
        public long mAccountKey;
        public int mUiState;
        public int mUiDestination;
        public long mUiDownloadedSize;
        /** The Samsung builds' inline mark (1 for a part shown in the body), in memory only. */
        public transient int mIsInline;
        /** Why the last download failed (the WPS form's reason code); the rows keep none, so none (0) is known. */
        public Integer iDownloadFailureReason = 0;
        public String getCachedFileUri() {
            return mCachedFileUri;
        }

        public String getContentUri() {
            return mContentUri;
        }

        /** Reads this attachment's row again into it. */
        public void refresh(Context context) {
            try (Cursor cursor = context.getContentResolver().query(getUri(), CONTENT_PROJECTION,
                    null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    restore(cursor);
                }
            }
        }

        /**
         * The Meizu message view's download state of the attachment (0 not loaded, 1 loading, 2 loaded, 3 failed), kept
         * in memory.
         */
        public transient int loadStatus;
        /** Set while a body is shown: the attachment's image stands inline in it. */
        public transient boolean mInlined;
        /** Whether the PDF carries a handwritten signature (the WPS build's PDF signing; not stored here). */
        public transient boolean mIsSign;
        /**
         * The Meizu screens' state of an attachment being shown or sent (not stored): its
         * thumbnail, whether it can be previewed and how, whether it may be compressed, and the
         * image's size.
         */
        public transient android.graphics.Bitmap thumbnail;
        public transient boolean canPreview;
        public transient boolean canCompress;
        public transient int previewType;
        public transient int width;
        public transient int height;
        /**
         * The Meizu compose screen's state of an attachment it sends (not stored): where it comes from (0 an
         * attachment of the replied or forwarded message, whose id is sourceAttachmentId; 1 a file of the device's
         * mail; 2 a picked file), whether it can be sent, whether it is to be compressed, its icon, why adding it
         * failed (-1 it did not, 0 too large, 1 not loaded), and the sort keys of its sender and name.
         */
        public transient int sourceType;
        public transient long sourceAttachmentId;
        /** The compose screen shows the (image) attachment in its body. */
        public transient boolean inlineShown;
        public transient boolean available;
        public transient boolean needsCompress;
        public transient int iconRes;
        public transient int addError = -1;
        public transient String orderSenderName;
        public transient String orderFileName;
        public transient int fileNameIndex;
        /** The charset and the enclosing part's MIME type of a part being parsed (the IMAP sync). */
        public transient String mCharset;
        public transient int mParentMimeType;

        public Attachment() {
            mBaseUri = CONTENT_URI;
        }

        /** Whether a fetched file is still wanted: the attachment is still downloading (uiState 2). */
        public boolean needsSave() {
            return mUiState == 2;
        }

        /** A cancel was asked while the download runs (uiState 6, canceling). */
        public boolean isCancelling() {
            return mUiState == 6;
        }

        /** The download was called off and nothing is saved (uiState 0, not saved). */
        public boolean isCancelled() {
            return mUiState == 0;
        }

        public static Attachment restoreAttachmentWithId(Context context, long id) {
            return restoreContentWithId(context, Attachment.class, CONTENT_URI, CONTENT_PROJECTION,
                    id);
        }

        public static Attachment[] restoreAttachmentsWithMessageId(Context context, long messageId) {
            return restoreContentsWhere(context, Attachment.class, CONTENT_URI, CONTENT_PROJECTION,
                    AttachmentColumns.MESSAGE_KEY + "=?", new String[] {Long.toString(messageId)})
                    .toArray(new Attachment[0]);
        }

        /**
         * The message's attachments; for a reply that leaves the attachments out
         * (inlineOnly), only the pictures its body shows (those with a content id).
         */
        public static Attachment[] restoreAttachmentsWithMessageId(Context context, long messageId,
                boolean inlineOnly) {
            return restoreContentsWhere(context, Attachment.class, CONTENT_URI, CONTENT_PROJECTION,
                    AttachmentColumns.MESSAGE_KEY + "=?" + (inlineOnly
                            ? " AND " + AttachmentColumns.CONTENT_ID + " IS NOT NULL" : ""),
                    new String[] {Long.toString(messageId)}).toArray(new Attachment[0]);
        }

        /** The uri the compose screen reads the attachment's content from. */
        public String getUIContentUri() {
            return mContentUri;
        }

        /** The uri a composed body shows the inline picture under: its content uri. */
        public String filterContentUriForNotepad() {
            return mContentUri;
        }

        /**
         * The attachments as the program's send and save call reads them (providers.Attachment
         * rows): a stored one by its ui uri, a new one by its name, size, type and content uri.
         */
        public static String toJSONArray(java.util.List<Attachment> attachments) {
            java.util.List<com.android.email.providers.Attachment> rows = new java.util.ArrayList<>();
            for (Attachment attachment : attachments) {
                com.android.email.providers.Attachment row = new com.android.email.providers.Attachment();
                if (attachment.isSaved()) {
                    row.uri = com.android.email.provider.EmailProvider.uiUri("uiattachment",
                            attachment.mId);
                }
                row.name = attachment.mFileName;
                row.size = attachment.mSize;
                row.contentType = attachment.mMimeType;
                row.contentUri = attachment.mContentUri == null ? null
                        : android.net.Uri.parse(attachment.mContentUri);
                rows.add(row);
            }
            return com.android.email.providers.Attachment.serializeList(rows);
        }

        @Override
        public void restore(Cursor cursor) {
            mBaseUri = CONTENT_URI;
            mId = cursor.getLong(0);
            mFileName = cursor.getString(1);
            mMimeType = cursor.getString(2);
            mSize = cursor.getLong(3);
            mContentId = cursor.getString(4);
            mContentUri = cursor.getString(5);
            mCachedFileUri = cursor.getString(6);
            mMessageKey = cursor.getLong(7);
            mLocation = cursor.getString(8);
            mEncoding = cursor.getString(9);
            mFlags = cursor.getInt(10);
            mContentBytes = cursor.getBlob(11);
            mAccountKey = cursor.getLong(12);
            mUiState = cursor.getInt(13);
            mUiDestination = cursor.getInt(14);
            mUiDownloadedSize = cursor.getLong(15);
        }

        @Override
        public ContentValues toContentValues() {
            ContentValues values = new ContentValues();
            values.put(AttachmentColumns.FILENAME, mFileName);
            values.put(AttachmentColumns.MIME_TYPE, mMimeType);
            values.put(AttachmentColumns.SIZE, mSize);
            values.put(AttachmentColumns.CONTENT_ID, mContentId);
            values.put(AttachmentColumns.CONTENT_URI, mContentUri);
            values.put(AttachmentColumns.CACHED_FILE, mCachedFileUri);
            values.put(AttachmentColumns.MESSAGE_KEY, mMessageKey);
            values.put(AttachmentColumns.LOCATION, mLocation);
            values.put(AttachmentColumns.ENCODING, mEncoding);
            values.put(AttachmentColumns.FLAGS, mFlags);
            values.put(AttachmentColumns.CONTENT_BYTES, mContentBytes);
            values.put(AttachmentColumns.ACCOUNT_KEY, mAccountKey);
            values.put(AttachmentColumns.UI_STATE, mUiState);
            values.put(AttachmentColumns.UI_DESTINATION, mUiDestination);
            values.put(AttachmentColumns.UI_DOWNLOADED_SIZE, mUiDownloadedSize);
            return values;
        }
    }

    /**
     * The rows of accounts that are not hidden, by their account column (the program hides none, see
     * Account.isHidden), to add to a selection.
     */
    public static String buildExcludeHiddenAccountsAppendage(Context context, String accountColumn) {
        StringBuilder hidden = new StringBuilder("-1");
        for (Account account : Account.restoreAccounts(context, null)) {
            if (Account.isHidden(context, account.mId)) {
                hidden.append(',').append(account.mId);
            }
        }
        return accountColumn + " NOT IN (" + hidden + ")";
    }

    /**
     * The Samsung contextual usage table: the attachment picker's apps by category (cat_1), each with its id
     * (data_int_1), use count (data_int_2), last use in seconds (data_int_3) and a spare value (data_int_4).
     */
    public interface EmailContextualUsageInfoColumns {
        String TABLE_NAME = "EmailContextualUsageInfo";
        Uri CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI + "/contextualUsageInfo");
        /** The rows of one category: the category's number appended. */
        Uri CONTENT_URI_CAT1 = Uri.parse(EmailContent.CONTENT_URI + "/contextualUsageInfo/cat1");
    }

    /** The columns of the blacklist table (BlackList), which names them directly. */
    public interface BlackListColumns {
    }

    /** The columns of the trusted certificate table (CertTrust), which names them directly. */
    public interface CertTrustColumns {
    }

    /** The columns of the signature template table (SignatureTemplate), which names them directly. */
    public interface SignatureTemplateColumns {
    }

    /** The columns of the recipient table (Recipient), which names them directly. */
    public interface RecipientColumns {
    }

    /** The columns of the friendmailbox table (FriendMailbox). */
    public interface FriendMailboxColumns {
        String DISPLAY_NAME = "displayName";
        String FROM_ADDRESS = "fromAddress";
    }

    /** The columns of the peakschedule table (PeakSchedule). */
    public interface PeakScheduleColumns {
        String ACCOUNT_KEY = "account_key";
        String PEAK_SYNC_INTERVAL = "peak_sync_interval";
        String OFF_PEAK_SYNC_INTERVAL = "off_peak_sync_interval";
        String PEAK_DAY = "peak_day";
        String START_TIME = "start_time";
        String END_TIME = "end_time";
    }

    /** The columns of the Body table. */
    public interface BodyColumns {
        String ID = "_id";
        String MESSAGE_KEY = "messageKey";
        String HTML_CONTENT = "htmlContent";
        String TEXT_CONTENT = "textContent";
        String SOURCE_MESSAGE_KEY = "sourceMessageKey";
        String QUOTED_TEXT_START_POS = "quotedTextStartPos";
        /**
         * The other builds' reply parts of a body; the program's Body table keeps only the text and html, which
         * {@link Body#updateBodyWithMessageId} writes (it leaves these out).
         */
        String TEXT_REPLY = "textReply";
        String HTML_REPLY = "htmlReply";
        String INTRO_TEXT = "introText";
    }

    /** The Samsung name of an account's Exchange policies: the program's PolicyItem rows. */
    public static final class Policies {
        /** The account's policies: column 1 the policy's key, column 3 its value. */
        public static Cursor getPoliciesWithAccountId(Context context, long accountId) {
            return context.getContentResolver().query(PolicyItem.CONTENT_URI,
                    new String[] {RECORD_ID, PolicyItem.KEY, PolicyItem.ACCOUNT_ID, PolicyItem.VALUE},
                    PolicyItem.ACCOUNT_ID + "=?", new String[] {Long.toString(accountId)}, null);
        }
    }

    /** The text and html of a message: the Body table. */
    public static final class Body extends EmailContent {
        public static final String TABLE_NAME = "Body";
        public static final Uri CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI + "/body");

        public static final String[] CONTENT_PROJECTION = {BodyColumns.ID, BodyColumns.MESSAGE_KEY,
                BodyColumns.HTML_CONTENT, BodyColumns.TEXT_CONTENT, BodyColumns.SOURCE_MESSAGE_KEY,
                BodyColumns.QUOTED_TEXT_START_POS};

        public long mMessageKey;
        public String mHtmlContent;
        public String mTextContent;
        public long mSourceKey;
        public int mQuotedTextStartPos;
        /** The other builds' intro and quoted reply parts of a body being sent: not stored here. */
        public transient String mIntroTextPlain;
        public transient String mIntroTextHtml;
        public transient String mTextReply;
        /** The Meizu body's extra text part: not a column here, kept in memory. */
        public transient String mTextExtra;
        /** The Meizu body's signature part: not a column here, kept in memory. */
        public transient String signatureText;

        /**
         * Writes the values to the body of the message: those of the columns the program's Body table has (its text
         * and html); the Meizu body's other parts (reply, intro, signature) have none and stay in memory. Answers the
         * bodies written, -1 where the message has no body to take them (0 with nothing to write).
         */
        public static int updateBodyWithMessageId(Context context, long messageId, ContentValues values) {
            ContentValues columns = new ContentValues();
            for (String key : new String[]{"textContent", "htmlContent"}) {
                if (values.containsKey(key)) {
                    columns.put(key, values.getAsString(key));
                }
            }
            if (columns.size() > 0) {
                int count = context.getContentResolver().update(CONTENT_URI, columns, "messageKey=?",
                        new String[]{String.valueOf(messageId)});
                return count > 0 ? count : -1;
            }
            return 0;
        }
        public transient String mHtmlReply;

        public Body() {
            mBaseUri = CONTENT_URI;
        }

        /** The WPS build's short preview of the body: not stored here. */
        public transient String mShortBody;

        /** The id of the message's body row, or -1. */
        public static long restoreBodyIdWithMessageKey(Context context, long messageId) {
            Body body = restoreBodyWithMessageId(context, messageId);
            return body == null ? -1L : body.mId;
        }

        /** A message's body as one content: its HTML where it has one, else its text. */
        public static final class BodyContent {
            public final String mContent;
            public final boolean mIsHtml;

            BodyContent(String content, boolean isHtml) {
                mContent = content;
                mIsHtml = isHtml;
            }
        }

        /** The message's body content; empty (null text) where the message has no body. */
        public static BodyContent restoreBodyContentWithMessageId(Context context, long messageId) {
            Body body = restoreBodyWithMessageId(context, messageId);
            if (body != null && body.mHtmlContent != null) {
                return new BodyContent(body.mHtmlContent, true);
            }
            return new BodyContent(body == null ? null : body.mTextContent, false);
        }

        /** The message's HTML body, null where it has none. */
        public static String restoreBodyHtmlWithMessageId(Context context, long messageId) {
            Body body = restoreBodyWithMessageId(context, messageId);
            return body == null ? null : body.mHtmlContent;
        }

        public static Body restoreBodyWithMessageId(Context context, long messageId) {
            List<Body> bodies = restoreContentsWhere(context, Body.class, CONTENT_URI,
                    CONTENT_PROJECTION, BodyColumns.MESSAGE_KEY + "=?",
                    new String[] {Long.toString(messageId)});
            return bodies.isEmpty() ? null : bodies.get(0);
        }

        @Override
        public void restore(Cursor cursor) {
            mBaseUri = CONTENT_URI;
            mId = cursor.getLong(0);
            mMessageKey = cursor.getLong(1);
            mHtmlContent = cursor.getString(2);
            mTextContent = cursor.getString(3);
            mSourceKey = cursor.getLong(4);
            mQuotedTextStartPos = cursor.getInt(5);
        }

        @Override
        public ContentValues toContentValues() {
            ContentValues values = new ContentValues();
            values.put(BodyColumns.MESSAGE_KEY, mMessageKey);
            values.put(BodyColumns.HTML_CONTENT, mHtmlContent);
            values.put(BodyColumns.TEXT_CONTENT, mTextContent);
            values.put(BodyColumns.SOURCE_MESSAGE_KEY, mSourceKey);
            values.put(BodyColumns.QUOTED_TEXT_START_POS, mQuotedTextStartPos);
            return values;
        }

        /*
         * The Samsung sync's body files: a body whose parts are kept in files (the flags set) has
         * them written there once its row is saved.
         */
        public transient int mFileSaveFlags;

        /** Writes the html and text parts into the message's body files, when asked to. */
        public void saveBodyToFilesIfNecessary(Context context) {
            if (mFileSaveFlags > 0) {
                com.android.email.provider.EmailProvider.updateBodyFiles(context, mMessageKey,
                        toContentValues());
                mFileSaveFlags = 0;
            }
        }
    }

    /** The invitation attachments of a message's calendar events (the WPS build's table; the program's provider serves none). */
    /**
     * An address the user mailed or got mail from (the recent-address cache of EmailAddressCacheProcessor): a row
     * of the EmailAddressCache table, with how often it was used and the sender's photo.
     */
    public static final class EmailAddressCache extends EmailContent {
        public static final String TABLE_NAME = "EmailAddressCache";
        public static final Uri CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI + "/emailAddressCache");
        public static final String[] CONTENT_PROJECTION = {RECORD_ID, "accountAddress", "accountName",
                "accountSource", "operationType", "timeStamp", "usageCount", "photocontentbytes"};

        public String mEmailAddress;
        public String mDisplayName;
        public int mUsagecount;
        public byte[] mPhotoContentBytes;

        public EmailAddressCache() {
            mBaseUri = CONTENT_URI;
        }

        public String getEmailAddress() {
            return mEmailAddress;
        }

        @Override
        public void restore(Cursor cursor) {
            mBaseUri = CONTENT_URI;
            mId = cursor.getLong(0);
            mEmailAddress = cursor.getString(1);
            mDisplayName = cursor.getString(2);
            mUsagecount = cursor.getInt(6);
            mPhotoContentBytes = cursor.getBlob(7);
        }

        @Override
        public ContentValues toContentValues() {
            ContentValues values = new ContentValues();
            values.put("accountAddress", mEmailAddress);
            values.put("accountName", mDisplayName);
            values.put("usageCount", mUsagecount);
            values.put("photocontentbytes", mPhotoContentBytes);
            return values;
        }
    }

    /**
     * The LDAP directories the user set up (LDAPInterfaceService, the directory provider): a row each, its
     * server, base DN, port, security and login (the password encrypted where passwordenc is 1), named by
     * FullAddress, UserName@LDAPServer.
     */
    public static final class LDAPAccountColumns {
        public static final String TABLE_NAME = "LDAPAccount";
        public static final Uri CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI + "/ldapaccount");
        public static final String USER_NAME = "UserName";
        public static final String PASSWORD = "Password";
        public static final String SERVER = "LDAPServer";
        public static final String BASE_DN = "BaseDN";
        public static final String PORT = "Port";
        public static final String SSL = "SSL";
        public static final String TRUST_ALL = "trustAll";
        public static final String FULL_ADDRESS = "FullAddress";
        public static final String PASSWORD_ENCRYPTED = "passwordenc";

        private LDAPAccountColumns() {
        }
    }

    /**
     * The Samsung builds' VIP (priority) senders, served under "vipList": on this program they are its own VIP
     * contacts (the Contact rows marked is_vip), one row an address; adding one marks the address's contacts VIP
     * (or adds the contact), removing one unmarks them. Their order is the contacts' (Sender_Order is not kept).
     */
    public static final class VIPListColumns {
        public static final String TABLE_NAME = "VIPList";
        public static final Uri CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI + "/vipList");
        public static final String DISPLAY_NAME = "DisplayName";
        public static final String EMAIL_ADDRESS = "EmailAddress";
        public static final String SENDER_ORDER = "Sender_Order";

        private VIPListColumns() {
        }
    }

    /**
     * The Samsung builds' frequent contacts, suggested as VIP senders and served under "favoriteContact": on this
     * program the contacts of its Contact table whose address is not a VIP yet, one row an address (a view; deleting
     * a suggestion makes its address a VIP, as the suggestion is taken).
     */
    public static final class FavoriteContact {
        public static final String TABLE_NAME = "FavoriteContact";
        public static final Uri CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI + "/favoriteContact");
        public static final String CONTACT_NAME = "ContactName";
        public static final String EMAIL_ADDRESS = "EmailAddress";

        private final long mId;
        private final String mContactName;
        private final String mEmailAddress;
        private final android.graphics.Bitmap mContactPhoto;

        public FavoriteContact(long id, String contactName, String emailAddress,
                android.graphics.Bitmap contactPhoto) {
            mId = id;
            mContactName = contactName;
            mEmailAddress = emailAddress;
            mContactPhoto = contactPhoto;
        }

        public long getId() {
            return mId;
        }

        public String getContactName() {
            return mContactName;
        }

        public String getEmailAddress() {
            return mEmailAddress;
        }

        /** The contact's photo from the device's contacts, when it was read; else null. */
        public android.graphics.Bitmap getContactPhoto() {
            return mContactPhoto;
        }
    }

    /**
     * The Samsung builds' filtering rules, served under "filterList": each rule's senders' addresses (joined by ';'),
     * the words its subject includes and its name (FolderName), kept in the program's FilterList table.
     */
    public static final class FilterListColumns {
        public static final String TABLE_NAME = "FilterList";
        public static final Uri CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI + "/filterList");
        public static final String EMAIL_ADDRESS = "EmailAddress";
        public static final String SUBJECT_NAME = "SubjectName";
        public static final String FOLDER_NAME = "FolderName";

        private FilterListColumns() {
        }
    }

    /**
     * The Samsung top-stories card's record of the senders it has offered as VIPs (each offered once), kept in the
     * program's preferences.
     */
    public static final class TopStories {
        private static final String PREFERENCES = "top_stories";
        private static final String SUGGESTED = "suggested";

        private TopStories() {
        }

        /** Whether the address was offered already. */
        public static boolean isSuggested(Context context, String address) {
            return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                    .getStringSet(SUGGESTED, java.util.Collections.<String>emptySet())
                    .contains(address.toLowerCase(java.util.Locale.ROOT));
        }

        /** The address was offered. */
        public static void suggested(Context context, String address) {
            android.content.SharedPreferences preferences =
                    context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            java.util.Set<String> addresses = new java.util.HashSet<String>(
                    preferences.getStringSet(SUGGESTED, java.util.Collections.<String>emptySet()));
            addresses.add(address.toLowerCase(java.util.Locale.ROOT));
            preferences.edit().putStringSet(SUGGESTED, addresses).apply();
        }
    }

    /** The Samsung block list's queue of messages to screen (message key; processdirty 1 while waiting). */
    public static final class BlackListMessage {
        public static final String TABLE_NAME = "BlackListMessage";
        public static final Uri CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI + "/blackListMessage");
    }

    public static final class EventAttachment {
        public static final Uri CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI + "/eventAttachment");
    }

    /**
     * The Samsung certificate cache (rows of an address and its certificate, base64). The program's
     * provider serves no such table.
     */
    public interface CertificateCacheColumns {
        Uri CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI + "/certificatecache");
    }

    /** A calendar event that a message carries (a meeting invitation): a row of the Event table. */
    public static final class Event {
        public String uid;
        public long dtstamp;
        public long dtstart;
        public long dtend;
        public long messageKey;
        public int allDay;
        public String eventLocation;
        public String description;
        public String title;
        public int eventStatus;
        /** Minutes before the start. */
        public int reminder;

        public Event() {
        }

        /** The event of a row of the Event table, its columns read by name. */
        public Event(Cursor cursor) {
            uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
            dtstamp = cursor.getLong(cursor.getColumnIndexOrThrow("dtstamp"));
            dtstart = cursor.getLong(cursor.getColumnIndexOrThrow("dtstart"));
            dtend = cursor.getLong(cursor.getColumnIndexOrThrow("dtend"));
            messageKey = cursor.getLong(cursor.getColumnIndexOrThrow("messageKey"));
            allDay = cursor.getInt(cursor.getColumnIndexOrThrow("allDay"));
            eventLocation = cursor.getString(cursor.getColumnIndexOrThrow("eventLocation"));
            description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
            title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
            eventStatus = cursor.getInt(cursor.getColumnIndexOrThrow("eventStatus"));
            reminder = cursor.getInt(cursor.getColumnIndexOrThrow("reminder"));
        }

        /** The event stored for the message with this row id, or null. */
        public static Event fromMessage(Context context, long messageKey) {
            try (Cursor c = com.android.email.provider.EmailDatabase.getInstance().getOpenHelper()
                    .getReadableDatabase().query("SELECT uid, dtstamp, dtstart, dtend, allDay,"
                            + " eventLocation, description, title, eventStatus, reminder FROM Event"
                            + " WHERE messagekey=?", new Object[] {messageKey})) {
                if (!c.moveToFirst()) {
                    return null;
                }
                Event event = new Event();
                event.uid = c.getString(0);
                event.dtstamp = c.getLong(1);
                event.dtstart = c.getLong(2);
                event.dtend = c.getLong(3);
                event.allDay = c.getInt(4);
                event.eventLocation = c.getString(5);
                event.description = c.getString(6);
                event.title = c.getString(7);
                event.eventStatus = c.getInt(8);
                event.reminder = c.getInt(9);
                event.messageKey = messageKey;
                return event;
            }
        }

        /** The event that a message's meeting info describes, or null when its times don't parse. */
        public static Event fromPackedString(PackedString info) {
            Event event = new Event();
            try {
                String offset = info.get("TZOFFSETTO");
                event.dtstart = Utility.parseEmailDateTimeWithOffsetToMillis(info.get("DTSTART"), offset);
                event.dtend = Utility.parseEmailDateTimeWithOffsetToMillis(info.get("DTEND"), offset);
            } catch (ParseException e) {
                return null;
            }
            event.uid = info.get("UID");
            event.allDay = "1".equals(info.get("ALLDAY")) ? 1 : 0;
            event.eventLocation = info.get("LOC");
            event.title = info.get("TITLE");
            return event;
        }

        /*
         * The WPS build's calendar sync (com.velberia.email.service.calendar) reads an invitation into an event with
         * its recurrence, organizer, sequence, attendees, alarms and time zone, finds the stored events of an account
         * and writes them to the device calendar.
         */
        public static final Uri CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI + "/event");
        /** The events of an account: this uri with the account's id appended. */
        public static final Uri EVENT_ACCOUNT_URI = Uri.parse(EmailContent.CONTENT_URI + "/eventAccount");
        public static final String[] CONTENT_PROJECTION = {"_id", "uid", "messageKey", "dtstamp", "dtstart",
                "dtend", "allDay", "eventLocation", "description", "title", "rrule", "rdate", "exrule", "exdate",
                "organizer", "sequence", "eventState"};

        public long mId;
        public String rrule;
        public String rdate;
        public String exrule;
        public String exdate;
        public String organizer;
        public long sequence;
        /** Where the event stands with the device calendar (the updater's 1 written, 3 dropped). */
        public int eventState;
        private final List<Attendee> attendees = new ArrayList<>();
        private final List<Alarm> alarms = new ArrayList<>();
        private TimeZone timezone;

        /** A row read with CONTENT_PROJECTION. */
        public void restore(Cursor cursor) {
            mId = cursor.getLong(0);
            uid = cursor.getString(1);
            messageKey = cursor.getLong(2);
            dtstamp = cursor.getLong(3);
            dtstart = cursor.getLong(4);
            dtend = cursor.getLong(5);
            allDay = cursor.getInt(6);
            eventLocation = cursor.getString(7);
            description = cursor.getString(8);
            title = cursor.getString(9);
            rrule = cursor.getString(10);
            rdate = cursor.getString(11);
            exrule = cursor.getString(12);
            exdate = cursor.getString(13);
            organizer = cursor.getString(14);
            sequence = cursor.getLong(15);
            eventState = cursor.getInt(16);
        }

        /** The event as the tablet compose form edits it; its alarms are the alarm table's. */
        public com.velberia.mail.providers.Event toUiEvent() {
            com.velberia.mail.providers.Event uiEvent = new com.velberia.mail.providers.Event();
            uiEvent.uid = uid;
            uiEvent.dtstamp = dtstamp;
            uiEvent.allDay = allDay;
            uiEvent.dtstart = dtstart;
            uiEvent.dtend = dtend;
            uiEvent.location = eventLocation == null ? "" : eventLocation;
            uiEvent.description = description == null ? "" : description;
            uiEvent.recurrence = rrule == null ? "" : rrule;
            return uiEvent;
        }

        public String getUid() { return uid; }
        public void setUid(String uid) { this.uid = uid; }
        public long getDtStart() { return dtstart; }
        public void setDtStart(long dtstart) { this.dtstart = dtstart; }
        public long getDtEnd() { return dtend; }
        public void setDtEnd(long dtend) { this.dtend = dtend; }
        public int getAllDay() { return allDay; }
        public void setAllDay(int allDay) { this.allDay = allDay; }
        public String getSummary() { return title; }
        public void setSummary(String summary) { this.title = summary; }
        public String getLocation() { return eventLocation; }
        public void setLocation(String location) { this.eventLocation = location; }
        public String getDescription() { return description; }
        public void setDescription(String description) { this.description = description; }
        public String getRrule() { return rrule; }
        public void setRrule(String rrule) { this.rrule = rrule; }
        public String getRdate() { return rdate; }
        public void setRdate(String rdate) { this.rdate = rdate; }
        public String getExrule() { return exrule; }
        public void setExrule(String exrule) { this.exrule = exrule; }
        public String getExdate() { return exdate; }
        public void setExdate(String exdate) { this.exdate = exdate; }
        public void setOrganizer(String organizer) { this.organizer = organizer; }
        public String getOrganizer() { return organizer; }
        /** The calendar's METHOD (a request, a reply, a cancel, ...), as its parser numbers it. */
        public int method;
        public void setMethod(int method) { this.method = method; }
        public int getMethod() { return method; }
        public void setAttendees(List<Attendee> attendees) {
            this.attendees.clear();
            this.attendees.addAll(attendees);
        }
        public void setAlarms(List<Alarm> alarms) {
            this.alarms.clear();
            this.alarms.addAll(alarms);
        }
        public long getSequence() { return sequence; }
        public void setSequence(long sequence) { this.sequence = sequence; }
        public void setEventState(int eventState) { this.eventState = eventState; }
        public List<Attendee> getAttendees() { return attendees; }
        public List<Alarm> getAlarms() { return alarms; }
        public TimeZone getTimezone() { return timezone; }
        public void setTimezone(TimeZone timezone) { this.timezone = timezone; }

        public void setMessageKey(long messageKey) { this.messageKey = messageKey; }

        /** The row's values under the Event table's columns. */
        public ContentValues toContentValues() {
            ContentValues values = new ContentValues();
            values.put("uid", uid);
            values.put("messageKey", messageKey);
            values.put("dtstamp", dtstamp);
            values.put("dtstart", dtstart);
            values.put("dtend", dtend);
            values.put("allDay", allDay);
            values.put("eventLocation", eventLocation);
            values.put("description", description);
            values.put("title", title);
            values.put("eventStatus", eventStatus);
            values.put("reminder", reminder);
            values.put("rrule", rrule);
            values.put("rdate", rdate);
            values.put("exrule", exrule);
            values.put("exdate", exdate);
            values.put("organizer", organizer);
            values.put("sequence", sequence);
            values.put("eventState", eventState);
            return values;
        }

        /** The event as a device calendar entity (its attendees are added as sub-values by the caller). */
        public android.content.Entity toEntity() {
            ContentValues values = new ContentValues();
            values.put(android.provider.CalendarContract.Events.UID_2445, uid);
            values.put(android.provider.CalendarContract.Events.DTSTART, dtstart);
            values.put(android.provider.CalendarContract.Events.DTEND, dtend);
            values.put(android.provider.CalendarContract.Events.ALL_DAY, allDay);
            values.put(android.provider.CalendarContract.Events.TITLE, title);
            values.put(android.provider.CalendarContract.Events.EVENT_LOCATION, eventLocation);
            values.put(android.provider.CalendarContract.Events.DESCRIPTION, description);
            values.put(android.provider.CalendarContract.Events.RRULE, rrule);
            values.put(android.provider.CalendarContract.Events.ORGANIZER, organizer);
            return new android.content.Entity(values);
        }

        /** The iCalendar DTSTAMP (UTC, yyyyMMddTHHmmssZ); one that doesn't parse leaves the stamp as it is. */
        public void setDtstamp(String value) {
            try {
                dtstamp = Utility.parseDateToMillis(value);
            } catch (ParseException e) {
                // not a date-time of the form
            }
        }
    }
}
