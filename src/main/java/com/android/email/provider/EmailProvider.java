package com.android.email.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteQueryBuilder;

import com.android.email.EmailLocaleHelper;
import com.android.email.R;
import com.android.email.compose.editor.utils.MailEditorUtils;
import com.android.email.providers.Attachment;
import com.android.email.providers.Conversation;
import com.android.email.providers.ConversationInfo;
import com.android.email.providers.Folder;
import com.android.email.providers.MailAppProvider;
import com.android.email.providers.Message;
import com.android.email.providers.UIProvider;
import com.android.email.preferences.SharePreferenceUtil;
import com.android.email.service.EmailServiceUtils;
import com.android.email.service.utils.SendMessageHelper;
import com.android.email.utils.LogUtils;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Credential;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.provider.Policy;
import com.android.emailcommon.provider.PolicyItem;
import com.android.emailcommon.utility.AttachmentDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The program's mail data: accounts, servers, mailboxes, messages, bodies and attachments in
 * EmailProvider.db (opened through EmailDatabase). Each table is served under its own path, with
 * "/#" for one row; the "ui" paths serve the same rows in the columns of UIProvider.
 */
public class EmailProvider extends ContentProvider {

    public static final String DATABASE_NAME = "EmailProvider.db";

    /** The Huawei and Samsung screens' name of {@link com.android.email.Email#setServicesEnabledAsync}. */
    public static void setServicesEnabledAsync(android.content.Context context) {
        com.android.email.Email.setServicesEnabledAsync(context);
    }

    private static final String TAG = "EmailProvider";

    public static final Uri FOLDER_NOTIFIER_URI =
            Uri.parse("content://" + EmailContent.NOTIFIER_AUTHORITY + "/uifolder");
    public static final Uri CONTACT_NOTIFIER_URI =
            Uri.parse("content://" + EmailContent.NOTIFIER_AUTHORITY + "/contact");
    public static final Uri VIP_CONTACT_NOTIFIER_URI =
            Uri.parse("content://" + EmailContent.NOTIFIER_AUTHORITY + "/vipcontact");
    private static final Uri UIACCTS_NOTIFIER_URI =
            Uri.parse("content://" + EmailContent.NOTIFIER_AUTHORITY + "/uiaccts");
    /** The account list's notifier, for settings pages that change what the accounts show. */
    public static final Uri UIPROVIDER_ALL_ACCOUNTS_NOTIFIER = UIACCTS_NOTIFIER_URI;

    private static final int TABLE = 0;
    private static final int ROW = 1;
    private static final int UI_ACCOUNTS = 100;
    private static final int UI_ACCOUNT = 101;
    private static final int UI_FOLDERS = 102;
    private static final int UI_FOLDER = 103;
    private static final int UI_MESSAGES = 104;
    private static final int UI_MESSAGE = 105;
    private static final int UI_ATTACHMENT = 106;
    private static final int UI_ATTACHMENTS = 107;
    private static final int UI_FOLDER_REFRESH = 108;
    private static final int UI_UNDO = 109;
    private static final int UI_SEARCH = 110;
    private static final int UI_SEARCH_COUNT = 111;
    private static final int UI_FOLDER_LOAD_MORE = 112;
    private static final int UI_MESSAGE_LIST = 113;
    private static final int MESSAGE_GROUPS = 114;
    private static final int MESSAGE_GROUP_COUNT = 115;
    private static final int POP_UPSYNC_PURGE = 116;
    private static final int ACCOUNT_QUICK_RESPONSES = 117;
    /** The rows of one category of the contextual usage table (its cat_1). */
    private static final int CONTEXTUAL_USAGE_CATEGORY = 118;
    /** The attachments with their messages' list columns (EmailContent.Attachment.MESSAGE_JOIN_URI). */
    private static final int ATTACHMENT_MESSAGE_JOIN = 119;
    /** The same rows for a conversation list (EmailContent.Attachment.CONVERSATION_JOIN_URI). */
    private static final int ATTACHMENT_CONVERSATION_JOIN = 120;
    /** The unread messages of the VIP senders (EmailContent.Message.CONTENT_VIP_VIEW_UNREAD_COUNT_URI). */
    private static final int MESSAGE_VIP_UNREAD = 121;
    /** The number of their subject groups (EmailContent.Conversation.CONTENT_VIP_VIEW_UNREAD_COUNT_URI). */
    private static final int MESSAGE_GROUP_VIP_UNREAD_COUNT = 122;
    /** The conversations (subject groups) of a mailbox (EmailContent.Conversation.getUri). */
    private static final int CONVERSATION_VIEW = 123;
    /** The conversations of a mailbox, of all the inboxes, or of the VIP mailboxes, with mail from a sender. */
    private static final int CONVERSATION_SENDER_VIEW = 124;
    private static final int CONVERSATION_SENDER_COMBINED_VIEW = 125;
    private static final int CONVERSATION_SENDER_VIP_VIEW = 126;

    /** How many more of a folder's messages a load more asks the server for. */
    private static final int LOAD_MORE_COUNT = 25;

    /** The tables by the path that serves them; a match code is 2 * index + TABLE or ROW. */
    private static final String[][] TABLES = {{"account", Account.TABLE_NAME},
            {"hostauth", HostAuth.TABLE_NAME}, {"mailbox", Mailbox.TABLE_NAME},
            {"message", EmailContent.Message.TABLE_NAME},
            {"updatedMessage", EmailContent.Message.UPDATED_TABLE_NAME},
            {"deletedMessage", EmailContent.Message.DELETED_TABLE_NAME},
            {"attachment", EmailContent.Attachment.TABLE_NAME},
            {"body", EmailContent.Body.TABLE_NAME}, {"policy", Policy.TABLE_NAME},
            {"credential", Credential.TABLE_NAME}, {"quickresponse", "QuickResponse"},
            {"policyItem", PolicyItem.TABLE_NAME},
            {"emailAddressCache", EmailContent.EmailAddressCache.TABLE_NAME},
            {"ldapaccount", EmailContent.LDAPAccountColumns.TABLE_NAME},
            {"vipList", EmailContent.VIPListColumns.TABLE_NAME},
            {"filterList", EmailContent.FilterListColumns.TABLE_NAME},
            {"favoriteContact", EmailContent.FavoriteContact.TABLE_NAME},
            {"messageSignature", "MessageSignature"},
            {"messageChange", "MessageStateChange"}, {"messageMove", "MessageMove"},
            {"blacklist", com.android.emailcommon.provider.BlackList.TABLE_NAME},
            {"blackListMessage", EmailContent.BlackListMessage.TABLE_NAME},
            {"contextualUsageInfo", EmailContent.EmailContextualUsageInfoColumns.TABLE_NAME}};

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        for (int i = 0; i < TABLES.length; i++) {
            MATCHER.addURI(EmailContent.AUTHORITY, TABLES[i][0], 2 * i + TABLE);
            MATCHER.addURI(EmailContent.AUTHORITY, TABLES[i][0] + "/#", 2 * i + ROW);
        }
        MATCHER.addURI(EmailContent.AUTHORITY, "uiaccts", UI_ACCOUNTS);
        MATCHER.addURI(EmailContent.AUTHORITY, "uiaccount/#", UI_ACCOUNT);
        MATCHER.addURI(EmailContent.AUTHORITY, "uifolders/#", UI_FOLDERS);
        MATCHER.addURI(EmailContent.AUTHORITY, "uifolder/#", UI_FOLDER);
        MATCHER.addURI(EmailContent.AUTHORITY, "uimessages/#", UI_MESSAGES);
        MATCHER.addURI(EmailContent.AUTHORITY, "uimessage/#", UI_MESSAGE);
        // A conversation's messages: its own message, or those of its subject group (whose id
        // is negative, which "#" does not match).
        MATCHER.addURI(EmailContent.AUTHORITY, "uimessagelist/*", UI_MESSAGE_LIST);
        MATCHER.addURI(EmailContent.AUTHORITY, "uiattachment/#", UI_ATTACHMENT);
        MATCHER.addURI(EmailContent.AUTHORITY, "uiattachments/#", UI_ATTACHMENTS);
        MATCHER.addURI(EmailContent.AUTHORITY, "uirefresh/#", UI_FOLDER_REFRESH);
        MATCHER.addURI(EmailContent.AUTHORITY, "uiundo/#", UI_UNDO);
        MATCHER.addURI(EmailContent.AUTHORITY, "uiloadmore/#", UI_FOLDER_LOAD_MORE);
        // The search pages (ConversationDataSource): the account's id, or the combined account's.
        MATCHER.addURI(EmailContent.AUTHORITY, "uisearch/#", UI_SEARCH);
        MATCHER.addURI(EmailContent.AUTHORITY, "uisearchcount/#", UI_SEARCH_COUNT);
        // The Meizu list's grouped messages (EmailContent.Message.GROUP_URI) and their count.
        MATCHER.addURI(EmailContent.AUTHORITY, "messageGroup", MESSAGE_GROUPS);
        MATCHER.addURI(EmailContent.AUTHORITY, "messageGroupCount", MESSAGE_GROUP_COUNT);
        MATCHER.addURI(EmailContent.AUTHORITY, "popUpsyncPurge", POP_UPSYNC_PURGE);
        // An account's quick responses (providers.Account.quickResponseUri), under the table's path so that its
        // changes reach them.
        MATCHER.addURI(EmailContent.AUTHORITY, "quickresponse/account/#", ACCOUNT_QUICK_RESPONSES);
        MATCHER.addURI(EmailContent.AUTHORITY, "contextualUsageInfo/cat1/#", CONTEXTUAL_USAGE_CATEGORY);
        MATCHER.addURI(EmailContent.AUTHORITY, "attachment/messageJoin", ATTACHMENT_MESSAGE_JOIN);
        MATCHER.addURI(EmailContent.AUTHORITY, "attachment/conversationJoin", ATTACHMENT_CONVERSATION_JOIN);
        MATCHER.addURI(EmailContent.AUTHORITY, "message/vipUnread", MESSAGE_VIP_UNREAD);
        MATCHER.addURI(EmailContent.AUTHORITY, "messageGroupCount/vipUnread", MESSAGE_GROUP_VIP_UNREAD_COUNT);
        MATCHER.addURI(EmailContent.AUTHORITY, "conversationView/sender/*/*", CONVERSATION_SENDER_VIEW);
        MATCHER.addURI(EmailContent.AUTHORITY, "conversationView/senderCombined/*", CONVERSATION_SENDER_COMBINED_VIEW);
        MATCHER.addURI(EmailContent.AUTHORITY, "conversationView/senderVip/*", CONVERSATION_SENDER_VIP_VIEW);
        MATCHER.addURI(EmailContent.AUTHORITY, "conversationView/*", CONVERSATION_VIEW);
        // A row's id below 0, such as an account not saved yet (-1), which "#" does not match: no
        // row has it. Added last, so that it takes no path added above.
        for (int i = 0; i < TABLES.length; i++) {
            MATCHER.addURI(EmailContent.AUTHORITY, TABLES[i][0] + "/*", 2 * i + ROW);
        }
        // The folders gathered from several mailboxes, whose ids are below 0 (gatheredFolders).
        MATCHER.addURI(EmailContent.AUTHORITY, "uifolder/*", UI_FOLDER);
        MATCHER.addURI(EmailContent.AUTHORITY, "uimessages/*", UI_MESSAGES);
    }

    /** The uri of one row of a ui path, such as uiUri("uiaccount", id). */
    public static Uri uiUri(String type, long id) {
        return Uri.parse("content://" + EmailContent.AUTHORITY + "/" + type + "/" + id);
    }

    /** The Folder type flag of a mailbox type. */
    public static int getFolderTypeFlag(int mailboxType) {
        switch (mailboxType) {
            case Mailbox.TYPE_INBOX:
                return Folder.TYPE_INBOX;
            case Mailbox.TYPE_DRAFTS:
                return Folder.TYPE_DRAFT;
            case Mailbox.TYPE_OUTBOX:
                return Folder.TYPE_OUTBOX;
            case Mailbox.TYPE_SENT:
                return Folder.TYPE_SENT;
            case Mailbox.TYPE_TRASH:
                return Folder.TYPE_TRASH;
            case Mailbox.TYPE_JUNK:
                return Folder.TYPE_SPAM;
            case Mailbox.TYPE_SEARCH:
                return Folder.TYPE_SEARCH;
            case Mailbox.TYPE_STARRED:
                return Folder.TYPE_STARRED;
            case Mailbox.TYPE_UNREAD:
                return Folder.TYPE_UNREAD;
            case Mailbox.TYPE_VIP:
                return Folder.TYPE_VIP;
            default:
                return Folder.TYPE_DEFAULT;
        }
    }

    /** The id of the account's mailbox of the type (such as its unread or VIP view), Mailbox.NO_MAILBOX when none. */
    public static long getVirtualMailboxId(long accountId, int mailboxType) {
        try (Cursor cursor = queryTable(Mailbox.TABLE_NAME, new String[] {EmailContent.RECORD_ID},
                Mailbox.ACCOUNT_KEY + "=? AND " + Mailbox.TYPE + "=?",
                new String[] {Long.toString(accountId), Integer.toString(mailboxType)}, null)) {
            return cursor.moveToFirst() ? cursor.getLong(0) : Mailbox.NO_MAILBOX;
        }
    }

    /**
     * "get_unread_folder_message_count": the number of unread messages of the account's inboxes and folders (the
     * list's unread view), of all accounts for the combined view's account id (Account.ACCOUNT_ID_COMBINED_VIEW).
     */
    private Bundle unreadFolderMessageCount(long accountId) {
        String selection = EmailContent.Message.buildMailboxSelection(getContext(),
                accountId == Account.ACCOUNT_ID_COMBINED_VIEW ? 0 : accountId, -3);
        Bundle result = new Bundle(1);
        try (Cursor cursor = queryTable(EmailContent.Message.TABLE_NAME, new String[] {"count(*)"}, selection,
                null, null)) {
            result.putInt("get_unread_folder_message_count", cursor.moveToFirst() ? cursor.getInt(0) : 0);
        }
        return result;
    }

    /**
     * The id of the view of all accounts' mailboxes of the type, as EmailContent.Message.buildMailboxSelection names
     * it: -3 the unread, -4 the VIP messages; Mailbox.NO_MAILBOX for a type that has no such view.
     */
    public static String combinedMailboxId(int mailboxType) {
        switch (mailboxType) {
            case Mailbox.TYPE_UNREAD:
                return "-3";
            case Mailbox.TYPE_VIP:
                return "-4";
            default:
                return Long.toString(Mailbox.NO_MAILBOX);
        }
    }

    /** Opens the database, making its tables on the first start. */
    public static void initDatabase(Context context) {
        getDatabase();
    }

    /** Fills the account list that the UI reads, now that the database is open. */
    public static void initCache(Context context) {
        MailAppProvider provider = MailAppProvider.getInstance();
        if (provider != null) {
            provider.refresh();
        }
    }

    /** Tells the account list and its readers that accounts changed. */
    public static void notifyAccountsChanged(Context context) {
        context.getContentResolver().notifyChange(UIACCTS_NOTIFIER_URI, null);
        initCache(context);
    }

    /** Tells the readers of a mailbox (its folder and messages in the ui paths) of a change. */
    public static void notifyMailboxChanged(Context context, Mailbox mailbox) {
        context.getContentResolver().notifyChange(uiUri("uifolder", mailbox.mId), null);
        context.getContentResolver().notifyChange(uiUri("uimessages", mailbox.mId), null);
        context.getContentResolver().notifyChange(
                ContentUris.withAppendedId(FOLDER_NOTIFIER_URI, mailbox.mId), null);
    }

    /** The file that holds one part ("html" or "text") of a message's body. */
    public static File getBodyFile(Context context, long messageId, String part) {
        return new File(context.getDir("body", Context.MODE_PRIVATE), messageId + "." + part);
    }

    /** Writes the html and text parts among these Body values into the message's body files. */
    public static void updateBodyFiles(Context context, long messageId, ContentValues values) {
        writeBodyFile(getBodyFile(context, messageId, "html"),
                values.getAsString(EmailContent.BodyColumns.HTML_CONTENT));
        writeBodyFile(getBodyFile(context, messageId, "text"),
                values.getAsString(EmailContent.BodyColumns.TEXT_CONTENT));
    }

    private static void writeBodyFile(File file, String content) {
        if (content == null) {
            return;
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file),
                StandardCharsets.UTF_8)) {
            writer.write(content);
        } catch (IOException e) {
            LogUtils.warn(TAG, "Cannot write body file %s: %s", file.getName(), e.getMessage());
        }
    }

    public static void deleteBodyFiles(Context context, long messageId) {
        getBodyFile(context, messageId, "html").delete();
        getBodyFile(context, messageId, "text").delete();
    }

    private static SupportSQLiteDatabase getDatabase() {
        return EmailDatabase.getInstance().getOpenHelper().getWritableDatabase();
    }

    /**
     * Per account, the rows (table and values) that its last UI delete took: the conversations of
     * one delete, a batch of them or a single one, which the account's undo uri puts back.
     */
    private final Map<Long, List<Pair<String, ContentValues>>> mUndoRows = new HashMap<>();

    private boolean mInBatch;

    @Override
    public boolean onCreate() {
        // A message's subject group is made from its subject without the reply prefixes.
        EmailLocaleHelper.init(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        int match = MATCHER.match(uri);
        Cursor cursor;
        switch (match) {
            case UI_ACCOUNTS:
                cursor = uiAccounts(null);
                break;
            case UI_ACCOUNT:
                cursor = uiAccounts(ContentUris.parseId(uri));
                break;
            case UI_FOLDERS:
                // The combined account lists its own folders first, then those of every account.
                long account = ContentUris.parseId(uri);
                Cursor[] parts = account == COMBINED_ACCOUNT_ID
                        ? new Cursor[] {gatheredFolders(0, null), uiFolders(null, 0)}
                        : new Cursor[] {uiFolders(Mailbox.ACCOUNT_KEY + "=?", account),
                                gatheredFolders(account, null)};
                // The merged cursor hands its observers to its parts: they hear of the changes,
                // and the folders' counts follow the messages of every mailbox.
                for (Cursor part : parts) {
                    part.setNotificationUris(getContext().getContentResolver(),
                            List.of(uri, CONTACT_NOTIFIER_URI, FOLDER_NOTIFIER_URI));
                }
                cursor = new MergeCursor(parts);
                break;
            case UI_FOLDER:
                long folder = ContentUris.parseId(uri);
                cursor = folder < 0 ? gatheredFolders(-folder / 16, folder)
                        : uiFolders(EmailContent.RECORD_ID + "=?", folder);
                break;
            case UI_MESSAGES:
                // With a folder (ConversationUtils.queryConversations) the id is a message, whose
                // subject group's messages in that folder are listed one by one. Without a folder,
                // a messageId (the attachment manager's message) lists that message alone.
                String folderId = uri.getQueryParameter("folderId");
                String messageId = uri.getQueryParameter("messageId");
                if (folderId == null) {
                    cursor = messageId != null ? uiConversations(EmailContent.RECORD_ID + "=?",
                                    new String[] {messageId}, null, false)
                            : uiConversations(ContentUris.parseId(uri),
                                    uri.getQueryParameter("filterType"));
                    break;
                }
                String subject = subjectIdentifies(ContentUris.parseId(uri));
                if (subject == null) {
                    // A message in no subject group is its own only page.
                    cursor = uiConversations(EmailContent.RECORD_ID + "=?",
                            new String[] {Long.toString(ContentUris.parseId(uri))}, null, false);
                    break;
                }
                // With includeSent (an inbox's pages) the group's sent messages are pages too.
                boolean sent = "1".equals(uri.getQueryParameter("includeSent"));
                cursor = uiConversations(sent ? GROUP_WITH_SENT
                                : EmailContent.Conversation.getConversationMessagesSelection(
                                        getContext(), Long.parseLong(folderId), true),
                        sent ? new String[] {subject, folderId, Integer.toString(Mailbox.TYPE_SENT)}
                                : new String[] {subject, folderId},
                        "timeStamp DESC", false);
                break;
            case UI_MESSAGE:
                cursor = uiMessage(ContentUris.parseId(uri));
                break;
            case UI_MESSAGE_LIST:
                cursor = uiMessageList(ContentUris.parseId(uri),
                        uri.getQueryParameter("subjectId"), uri.getQueryParameter("folderId"));
                break;
            case UI_ATTACHMENT:
                cursor = uiAttachments("_id=?", ContentUris.parseId(uri));
                break;
            case UI_ATTACHMENTS:
                cursor = uiAttachments(EmailContent.AttachmentColumns.MESSAGE_KEY + "=?",
                        ContentUris.parseId(uri));
                break;
            case UI_FOLDER_REFRESH:
                cursor = uiFolderRefresh(ContentUris.parseId(uri), 0);
                break;
            case UI_FOLDER_LOAD_MORE:
                cursor = uiFolderRefresh(ContentUris.parseId(uri), LOAD_MORE_COUNT);
                break;
            case UI_UNDO:
                cursor = uiUndo(ContentUris.parseId(uri));
                break;
            case UI_SEARCH:
                // The search's selection goes on from a condition (" AND ..."); its sort order
                // holds the page (" LIMIT start, size ").
                cursor = uiConversations("1" + selection, selectionArgs,
                        "timeStamp DESC" + sortOrder, false);
                break;
            case UI_SEARCH_COUNT:
                cursor = queryTable(EmailContent.Message.TABLE_NAME, EmailContent.COUNT_COLUMNS,
                        "1" + selection, selectionArgs, null);
                break;
            case MESSAGE_GROUPS:
                cursor = getDatabase().query(SupportSQLiteQueryBuilder.builder(
                        EmailContent.Message.TABLE_NAME).columns(meizuColumns(projection))
                        .selection(EmailContent.MessageColumns.ACCOUNT_KEY + "=? AND (" + selection
                                + ")", selectionArgs).groupBy(MESSAGE_GROUP).orderBy(sortOrder)
                        .limit(uri.getQueryParameter(EmailContent.PARAMETER_LIMIT)).create());
                break;
            case MESSAGE_GROUP_COUNT:
                cursor = queryTable(EmailContent.Message.TABLE_NAME,
                        new String[] {"count(DISTINCT " + MESSAGE_GROUP + ")"}, selection,
                        selectionArgs, null);
                break;
            case ACCOUNT_QUICK_RESPONSES:
                cursor = getDatabase().query("select _id, quickResponse, ? || _id as uri from QuickResponse "
                        + "where accountKey=? order by _id", new Object[] {
                                com.android.emailcommon.provider.QuickResponse.CONTENT_URI + "/",
                                ContentUris.parseId(uri)});
                break;
            case CONVERSATION_VIEW:
            case CONVERSATION_SENDER_VIEW:
            case CONVERSATION_SENDER_COMBINED_VIEW:
            case CONVERSATION_SENDER_VIP_VIEW:
                cursor = queryConversationView(match, uri, projection, selection, selectionArgs, sortOrder);
                break;
            case MESSAGE_VIP_UNREAD:
                cursor = queryTable(EmailContent.Message.TABLE_NAME, projection,
                        android.database.DatabaseUtils.concatenateWhere(VIP_UNREAD_SELECTION, selection),
                        selectionArgs, sortOrder);
                break;
            case MESSAGE_GROUP_VIP_UNREAD_COUNT:
                cursor = queryTable(EmailContent.Message.TABLE_NAME,
                        new String[] {"count(DISTINCT " + MESSAGE_GROUP + ")"},
                        android.database.DatabaseUtils.concatenateWhere(VIP_UNREAD_SELECTION, selection),
                        selectionArgs, null);
                break;
            case ATTACHMENT_MESSAGE_JOIN:
            case ATTACHMENT_CONVERSATION_JOIN:
                cursor = getDatabase().query(SupportSQLiteQueryBuilder.builder(ATTACHMENT_MESSAGE_JOIN_TABLE)
                        .columns(projection).selection(selection, selectionArgs).orderBy(sortOrder).create());
                break;
            case CONTEXTUAL_USAGE_CATEGORY:
                cursor = getDatabase().query(SupportSQLiteQueryBuilder.builder(
                        EmailContent.EmailContextualUsageInfoColumns.TABLE_NAME).columns(projection)
                        .selection(android.database.DatabaseUtils.concatenateWhere("cat_1=?", selection),
                                android.database.DatabaseUtils.appendSelectionArgs(
                                        new String[] {uri.getLastPathSegment()}, selectionArgs))
                        .orderBy(sortOrder).create());
                break;
            case UriMatcher.NO_MATCH:
                throw new IllegalArgumentException("Unknown uri " + uri);
            default:
                String[] table = TABLES[match / 2];
                if (EmailContent.Message.TABLE_NAME.equals(table[1]) && projection != null) {
                    projection = meizuColumns(projection);
                }
                if (Mailbox.TABLE_NAME.equals(table[1]) && projection != null) {
                    projection = mailboxColumns(projection);
                }
                if (match % 2 == ROW) {
                    selection = whereWithId(selection);
                    selectionArgs = argsWithId(selectionArgs, ContentUris.parseId(uri));
                }
                String limit = uri.getQueryParameter(EmailContent.PARAMETER_LIMIT);
                cursor = getDatabase().query(SupportSQLiteQueryBuilder.builder(
                        joinMessage(table[1], projection))
                        .columns(projection).selection(selection, selectionArgs)
                        .orderBy(sortOrder).limit(limit).create());
                break;
        }
        // The contacts' changes (a VIP added or removed) notify CONTACT_NOTIFIER_URI; a gathered
        // folder's mail (an id below 0) follows its mailboxes, whose changes notify FOLDER_NOTIFIER_URI.
        List<Uri> uris = new ArrayList<>(List.of(uri));
        if (holdsVipFolder(match, uri)) {
            uris.add(CONTACT_NOTIFIER_URI);
        }
        if (match == UI_MESSAGES && ContentUris.parseId(uri) < 0) {
            uris.add(FOLDER_NOTIFIER_URI);
        }
        cursor.setNotificationUris(getContext().getContentResolver(), uris);
        return cursor;
    }

    /**
     * The attachments with their messages' list columns: mailbox, times, marks, subject, senders, recipients, snippet,
     * the first sender's address (Message.SENDER_EMAIL, from the senders' list) and the newest time of the
     * message's group (its conversation, as the grouped list's MESSAGE_GROUP).
     */
    private static final String ATTACHMENT_MESSAGE_JOIN_TABLE = "(SELECT a.*, m.mailboxKey AS mailboxKey, "
            + "m.timeStamp AS timeStamp, m.syncServerTimeStamp AS syncServerTimeStamp, m.flagRead AS flagRead, "
            + "m.flagFavorite AS flagFavorite, m.subject AS subject, m.fromList AS fromList, m.toList AS toList, "
            + "m.ccList AS ccList, m.snippet AS snippet, " + EmailContent.Message.SENDER_EMAIL + " AS senderEmail, "
            + "(SELECT max(g.timeStamp) FROM "
            + EmailContent.Message.TABLE_NAME + " g WHERE ifnull(g.subjectIdentifies, 'm' || g._id) = "
            + "ifnull(m.subjectIdentifies, 'm' || m._id)) AS conversationTimestamp FROM "
            + EmailContent.Attachment.TABLE_NAME + " a JOIN " + EmailContent.Message.TABLE_NAME
            + " m ON a.messageKey = m._id)";

    /**
     * The conversations (subject groups, a row each with its newest message's columns where they differ) of the uri's
     * mailbox (-2 all the inboxes, -4 the VIP mailboxes for the sender views), the sender views keeping the groups'
     * messages from the uri's sender; the caller's selection narrows the messages further.
     */
    private Cursor queryConversationView(int match, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        java.util.List<String> segments = uri.getPathSegments();
        long mailboxId;
        String sender = null;
        if (match == CONVERSATION_VIEW) {
            mailboxId = Long.parseLong(segments.get(1));
        } else if (match == CONVERSATION_SENDER_VIEW) {
            mailboxId = Long.parseLong(segments.get(2));
            sender = segments.get(3);
        } else {
            mailboxId = match == CONVERSATION_SENDER_COMBINED_VIEW ? COMBINED_INBOX : VIP_VIEW;
            sender = segments.get(2);
        }
        String where = EmailContent.Message.buildMailboxSelection(getContext(), 0, mailboxId);
        String[] args = selectionArgs;
        if (sender != null) {
            where = android.database.DatabaseUtils.concatenateWhere(where,
                    EmailContent.Message.SENDER_EMAIL + "=?");
            args = android.database.DatabaseUtils.appendSelectionArgs(new String[] {sender}, args);
        }
        return getDatabase().query(SupportSQLiteQueryBuilder.builder(EmailContent.Message.TABLE_NAME)
                .columns(projection).selection(android.database.DatabaseUtils.concatenateWhere(where, selection),
                        args).groupBy(MESSAGE_GROUP).orderBy(sortOrder).create());
    }

    /** The unread messages of the VIP mailboxes, of every account. */
    private static final String VIP_UNREAD_SELECTION = EmailContent.MessageColumns.FLAG_READ + "=0 AND "
            + EmailContent.Message.buildMailboxSelection(null, 0, -4);

    /** The Amazon mailbox lists' unreadCount, which the Mailbox table does not keep: its unread messages, counted. */
    private static String[] mailboxColumns(String[] projection) {
        String[] columns = projection.clone();
        for (int i = 0; i < columns.length; i++) {
            if ("unreadCount".equals(columns[i])) {
                columns[i] = "(SELECT count(*) FROM " + EmailContent.Message.TABLE_NAME + " WHERE "
                        + EmailContent.MessageColumns.MAILBOX_KEY + "=" + Mailbox.TABLE_NAME + "._id AND "
                        + EmailContent.MessageColumns.FLAG_READ + "=0) AS unreadCount";
            }
        }
        return columns;
    }

    /** A message's group in the Meizu list: its subject group, or the message alone when it has none. */
    private static final String MESSAGE_GROUP = "ifnull(" + EmailContent.MessageColumns.SUBJECT_IDENTIFIES
            + ", 'm' || " + EmailContent.RECORD_ID + ")";

    /**
     * The Meizu list's columns that the Message table does not hold, as the program answers them (no to-do,
     * no reminder, no summaries), and the columns of its groups: a group's row is its newest message (the
     * other columns of the row are those of the message with the latest timeStamp).
     */
    private static final Map<String, String> MEIZU_MESSAGE_COLUMNS = Map.ofEntries(
            Map.entry("attachInfo", "NULL AS attachInfo"),
            Map.entry("senderList", "NULL AS senderList"),
            Map.entry("remindTimeStamp", "0 AS remindTimeStamp"),
            Map.entry("flagTodo", "0 AS flagTodo"),
            Map.entry("sumTodo", "0 AS sumTodo"),
            Map.entry("sentCount", "sum(mailboxKey IN (SELECT _id FROM " + Mailbox.TABLE_NAME + " WHERE "
                    + Mailbox.TYPE + "=" + Mailbox.TYPE_SENT + ")) AS sentCount"),
            Map.entry("idGroup", "group_concat(_id) AS idGroup"),
            Map.entry("fomGroup", "group_concat(fromList) AS fomGroup"),
            Map.entry("sumRead", "sum(flagRead) AS sumRead"),
            Map.entry("sumStar", "sum(flagFavorite) AS sumStar"),
            Map.entry("sumAttach", "sum(flagAttachment) AS sumAttach"));

    private static String[] meizuColumns(String[] projection) {
        String[] columns = projection.clone();
        boolean grouped = Arrays.asList(projection).contains("idGroup");
        for (int i = 0; i < columns.length; i++) {
            if (grouped && EmailContent.MessageColumns.TIMESTAMP.equals(columns[i])) {
                columns[i] = "max(timeStamp) AS timeStamp";
            }
            columns[i] = MEIZU_MESSAGE_COLUMNS.getOrDefault(columns[i], columns[i]);
        }
        return columns;
    }

    /** Attachments are listed with the columns of their message ("Message.x") where asked. */
    private static String joinMessage(String table, String[] projection) {
        if (EmailContent.Attachment.TABLE_NAME.equals(table) && projection != null) {
            for (String column : projection) {
                if (column.startsWith(EmailContent.Message.TABLE_NAME + ".")) {
                    return table + " LEFT JOIN " + EmailContent.Message.TABLE_NAME + " ON "
                            + table + ".messageKey=" + EmailContent.Message.TABLE_NAME + "._id";
                }
            }
        }
        return table;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        if (match < 0 || match >= 2 * TABLES.length || match % 2 != TABLE) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        if (EmailContent.Message.TABLE_NAME.equals(TABLES[match / 2][1])) {
            values = withSubjectIdentifies(values);
        }
        long id = getDatabase().insert(TABLES[match / 2][1],
                android.database.sqlite.SQLiteDatabase.CONFLICT_NONE, values);
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    /** The debug receiver's dump of the cached rows: this provider caches none. */
    public static void dumpCacheContents(boolean showLog) {
        if (showLog) {
            com.android.emailcommon.utility.EmailLog.e("EmailProvider", "No cached rows: the provider caches none");
        }
    }

    /** The debug receiver's dump of the cache's counts. */
    public static void dumpCacheStats(boolean showLog) {
        if (showLog) {
            ContentCache.dumpStats();
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (MATCHER.match(uri) == UI_ATTACHMENT) {
            return updateUiAttachment(uri, values);
        }
        if (MATCHER.match(uri) == UI_MESSAGE) {
            return updateUiMessage(uri, values);
        }
        if (MATCHER.match(uri) == UI_FOLDER) {
            return updateUiFolder(uri, values);
        }
        if (MATCHER.match(uri) == CONTEXTUAL_USAGE_CATEGORY) {
            int updated = getDatabase().update(EmailContent.EmailContextualUsageInfoColumns.TABLE_NAME,
                    android.database.sqlite.SQLiteDatabase.CONFLICT_NONE, values,
                    android.database.DatabaseUtils.concatenateWhere("cat_1=?", selection),
                    android.database.DatabaseUtils.appendSelectionArgs(new String[] {uri.getLastPathSegment()},
                            selectionArgs));
            notifyChange(uri);
            return updated;
        }
        int match = checkTableMatch(uri);
        String policyRow = uri.getLastPathSegment();
        if (match % 2 == ROW && PolicyItem.TABLE_NAME.equals(TABLES[match / 2][1])
                && policyRow.lastIndexOf('_') > 0) {
            // EASPolicyController names a setting's row by its key and account: KEY_ACCOUNTID.
            int cut = policyRow.lastIndexOf('_');
            selection = PolicyItem.KEY + "=? AND " + PolicyItem.ACCOUNT_ID + "=?";
            selectionArgs = new String[] {policyRow.substring(0, cut), policyRow.substring(cut + 1)};
        } else if (match % 2 == ROW) {
            selection = whereWithId(selection);
            selectionArgs = argsWithId(selectionArgs, ContentUris.parseId(uri));
        }
        // Messages that the update moves (a sent draft to the outbox) leave their mailboxes' lists
        // and come into the new one's.
        Long target = EmailContent.Message.TABLE_NAME.equals(TABLES[match / 2][1])
                ? values.getAsLong(EmailContent.MessageColumns.MAILBOX_KEY) : null;
        Set<Long> left = new HashSet<>();
        if (target != null) {
            try (Cursor cursor = queryTable(EmailContent.Message.TABLE_NAME,
                    new String[] {EmailContent.MessageColumns.MAILBOX_KEY},
                    android.database.DatabaseUtils.concatenateWhere(selection,
                            EmailContent.MessageColumns.MAILBOX_KEY + " IS NOT ?"),
                    android.database.DatabaseUtils.appendSelectionArgs(selectionArgs,
                            new String[] {target.toString()}), null)) {
                while (cursor.moveToNext()) {
                    left.add(cursor.getLong(0));
                }
            }
        }
        int count = getDatabase().update(TABLES[match / 2][1],
                android.database.sqlite.SQLiteDatabase.CONFLICT_NONE, values, selection,
                selectionArgs);
        notifyChange(uri);
        if (!left.isEmpty()) {
            left.add(target);
        }
        for (long mailbox : left) {
            notifyMailboxChanged(mailbox);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (MATCHER.match(uri) == UI_ACCOUNT) {
            return deleteAccount(ContentUris.parseId(uri));
        }
        if (MATCHER.match(uri) == UI_MESSAGE) {
            return deleteUiMessage(ContentUris.parseId(uri));
        }
        if (MATCHER.match(uri) == CONTEXTUAL_USAGE_CATEGORY) {
            int deleted = getDatabase().delete(EmailContent.EmailContextualUsageInfoColumns.TABLE_NAME,
                    android.database.DatabaseUtils.concatenateWhere("cat_1=?", selection),
                    android.database.DatabaseUtils.appendSelectionArgs(new String[] {uri.getLastPathSegment()},
                            selectionArgs));
            notifyChange(uri);
            return deleted;
        }
        if (MATCHER.match(uri) == POP_UPSYNC_PURGE) {
            // POP3 sends only deletions: an update record of the mailbox whose message is not in the trash now.
            return getDatabase().delete(EmailContent.Message.UPDATED_TABLE_NAME,
                    "accountKey=? AND mailboxKey=? AND _id NOT IN (SELECT _id FROM "
                            + EmailContent.Message.TABLE_NAME + " WHERE mailboxKey=?)", selectionArgs);
        }
        int match = checkTableMatch(uri);
        if (match % 2 == ROW) {
            selection = whereWithId(selection);
            selectionArgs = argsWithId(selectionArgs, ContentUris.parseId(uri));
        }
        int count = getDatabase().delete(TABLES[match / 2][1], selection, selectionArgs);
        notifyChange(uri);
        return count;
    }

    /**
     * "send_message" puts the message of the extras (the keys MessageModification writes) into
     * the outbox of the account that arg (its ui uri) names and asks for the outbox's sync.
     * "save_message" puts it into the account's Drafts. Answers the message's ui uri under
     * "messageUri".
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if ("get_unread_folder_message_count".equals(method)) {
            return unreadFolderMessageCount(extras.getLong("account_id"));
        }
        boolean save = "save_message".equals(method);
        Account account = save || "send_message".equals(method) ? Account.restoreAccountWithId(
                getContext(), ContentUris.parseId(Uri.parse(arg))) : null;
        if (account == null) {
            return null;
        }
        EmailContent.Message message = new EmailContent.Message();
        message.mTimeStamp = System.currentTimeMillis();
        message.mFlagRead = true;
        message.mFlagLoaded = EmailContent.Message.FLAG_LOADED_COMPLETE;
        message.mSubject = extras.getString("subject");
        message.mTo = extras.getString("toAddresses");
        message.mCc = extras.getString("ccAddresses");
        message.mBcc = extras.getString("bccAddresses");
        message.mFrom = extras.getString("fromAddress");
        if (TextUtils.isEmpty(message.mFrom)) {
            message.mFrom = new Address(account.mEmailAddress, account.mSenderName).toHeader();
        }
        // The compose screen hands the body text as its editor's blocks.
        message.mText = MailEditorUtils.jsonToPlainText(extras.getString("bodyText"));
        message.mHtml = extras.getString("bodyHtml");
        // A composed event, packed as a received invitation's meeting info.
        message.mMeetingInfo = extras.getString("meetingInfo");
        message.mAttachments = toAttachments(getContext(), extras);
        message.mFlagAttachment = !message.mAttachments.isEmpty();
        // A reopened draft comes with its id ("_id"): its own row, body and attachments are
        // written again, in Drafts for "save_message", in the outbox for "send_message".
        message.mId = extras.getLong(EmailContent.RECORD_ID, -1);
        boolean reopened = message.isSaved();
        if (reopened) {
            // Written before the send, whose NLP pass reads the body back and saves it again.
            ContentValues body = new ContentValues();
            body.put(EmailContent.BodyColumns.TEXT_CONTENT, message.mText);
            body.put(EmailContent.BodyColumns.HTML_CONTENT, message.mHtml);
            getContext().getContentResolver().update(EmailContent.Body.CONTENT_URI, body,
                    EmailContent.BodyColumns.MESSAGE_KEY + "=?",
                    new String[] {Long.toString(message.mId)});
            // Its attachments are those compose lists now: the ones it kept and the ones added.
            getContext().getContentResolver().delete(EmailContent.Attachment.CONTENT_URI,
                    EmailContent.AttachmentColumns.MESSAGE_KEY + "=?",
                    new String[] {Long.toString(message.mId)});
            for (EmailContent.Attachment attachment : message.mAttachments) {
                attachment.mMessageKey = message.mId;
                attachment.mAccountKey = account.mId;
                attachment.save(getContext());
            }
        }
        if (save) {
            // "save_message" keeps it in the account's Drafts, made on the first save.
            Mailbox drafts = Mailbox.restoreMailboxOfType(getContext(), account.mId,
                    Mailbox.TYPE_DRAFTS);
            if (drafts == null) {
                drafts = Mailbox.newSystemMailbox(getContext(), account.mId, Mailbox.TYPE_DRAFTS,
                        getContext().getString(R.string.mailbox_name_server_drafts));
                drafts.save(getContext());
            }
            message.mAccountKey = account.mId;
            message.mMailboxKey = drafts.mId;
            if (reopened) {
                message.update(getContext(), message.toContentValues());
            } else {
                message.save(getContext());
            }
        } else {
            SendMessageHelper.sendMessage(getContext(), account, message);
        }
        if (!message.isSaved()) {
            return null;
        }
        Bundle result = new Bundle();
        result.putParcelable("messageUri", uiUri("uimessage", message.mId));
        return result;
    }

    /**
     * The attachments that compose lists under "joinedAttachmentInfos", each with the content of
     * the file that compose opened for it ("opened_fds", keyed by its content uri and index); one
     * that is already stored (a reopened draft's, under its uiattachment uri) is a copy of its row.
     */
    private static ArrayList<EmailContent.Attachment> toAttachments(Context context,
            Bundle extras) {
        ArrayList<EmailContent.Attachment> attachments = new ArrayList<>();
        Bundle fds = extras.getParcelable("opened_fds");
        List<Attachment> picked = Attachment.fromJSONArray(extras.getString("joinedAttachmentInfos"));
        for (int i = 0; i < picked.size(); i++) {
            Attachment from = picked.get(i);
            EmailContent.Attachment stored = from.uri == null
                    || MATCHER.match(from.uri) != UI_ATTACHMENT ? null
                    : EmailContent.Attachment.restoreAttachmentWithId(context,
                            ContentUris.parseId(from.uri));
            if (stored != null) {
                stored.mId = -1;
                attachments.add(stored);
                continue;
            }
            EmailContent.Attachment attachment = new EmailContent.Attachment();
            attachment.mFileName = from.name;
            attachment.mMimeType = from.contentType;
            attachment.mSize = from.size;
            attachment.mContentUri = from.contentUri == null ? null : from.contentUri.toString();
            // A picture in the body: the part's Content-ID, which the body's img names.
            attachment.mContentId = from.contentId;
            attachment.mFlags = from.flags;
            AssetFileDescriptor fd = fds == null ? null
                    : fds.getParcelable(attachment.mContentUri + i);
            if (fd != null) {
                try (InputStream in = fd.createInputStream()) {
                    attachment.mContentBytes = org.apache.commons.io.IOUtils.toByteArray(in);
                } catch (IOException e) {
                    LogUtils.warn(TAG, "attachment %s not read: %s", from.name, e.getMessage());
                }
            }
            attachments.add(attachment);
        }
        return attachments;
    }

    /** Deletes an account with its servers, policy, mailboxes, messages and their parts. */
    private int deleteAccount(long accountId) {
        SupportSQLiteDatabase db = getDatabase();
        String[] args = {Long.toString(accountId)};
        int count;
        db.beginTransaction();
        try {
            String messages = "(SELECT _id FROM " + EmailContent.Message.TABLE_NAME
                    + " WHERE accountKey=?)";
            db.delete(EmailContent.Body.TABLE_NAME, "messageKey IN " + messages, args);
            db.delete(EmailContent.Attachment.TABLE_NAME, "accountKey=?", args);
            for (String table : new String[] {EmailContent.Message.TABLE_NAME,
                    EmailContent.Message.UPDATED_TABLE_NAME,
                    EmailContent.Message.DELETED_TABLE_NAME, Mailbox.TABLE_NAME}) {
                db.delete(table, "accountKey=?", args);
            }
            String account = " IN (SELECT %s FROM " + Account.TABLE_NAME + " WHERE _id=?)";
            db.delete(HostAuth.TABLE_NAME, "_id" + String.format(account, Account.HOST_AUTH_KEY_RECV)
                    + " OR _id" + String.format(account, Account.HOST_AUTH_KEY_SEND),
                    new String[] {args[0], args[0]});
            db.delete(Policy.TABLE_NAME, "_id" + String.format(account, Account.POLICY_KEY), args);
            count = db.delete(Account.TABLE_NAME, "_id=?", args);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyAccountsChanged(getContext());
        return count;
    }

    /** The deletes of a batch are one action, undone together. */
    @Override
    public synchronized ContentProviderResult[] applyBatch(
            ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        mUndoRows.clear();
        mInBatch = true;
        try {
            return super.applyBatch(operations);
        } finally {
            mInBatch = false;
        }
    }

    /**
     * A conversation the UI deletes is its message. Out of a folder whose delete is for good
     * (Folder.isPermanentDelete), it moves to its account's Trash as the bar's move does;
     * elsewhere, or with no Trash, it goes with its body and attachments. Their rows, and the
     * move waiting for the sync, are kept for the undo of this delete.
     */
    private synchronized int deleteUiMessage(long messageId) {
        EmailContent.Message message =
                EmailContent.Message.restoreMessageWithId(getContext(), messageId);
        if (message == null) {
            return 0;
        }
        if (!mInBatch) {
            mUndoRows.clear();
        }
        List<Pair<String, ContentValues>> undo = mUndoRows.get(message.mAccountKey);
        if (undo == null) {
            undo = new ArrayList<>();
            mUndoRows.put(message.mAccountKey, undo);
        }
        String[] id = {Long.toString(messageId)};
        keepRows(undo, EmailContent.Message.TABLE_NAME, "_id=?", id);
        keepRows(undo, EmailContent.Message.UPDATED_TABLE_NAME, "_id=?", id);
        keepRows(undo, EmailContent.Body.TABLE_NAME, "messageKey=?", id);
        keepRows(undo, EmailContent.Attachment.TABLE_NAME, "messageKey=?", id);
        // The list offers the undo of this delete (ConversationListFragment.showUndoSnackBar).
        SharePreferenceUtil.getInstance().setUndoFlag(true);
        Mailbox trash = trashOf(message);
        if (trash != null) {
            ContentValues move = new ContentValues();
            move.put("mailboxKey", trash.mId);
            return updateUiMessage(uiUri("uimessage", messageId), move);
        }
        // A synced message is kept in Message_Deletes as it was, once, until its account's sync
        // has deleted it on the server: where the server has it still, if a move waits for the sync.
        if (message.mServerId != null) {
            getDatabase().execSQL("insert or ignore into " + EmailContent.Message.DELETED_TABLE_NAME
                    + " select * from " + EmailContent.Message.UPDATED_TABLE_NAME + " where _id=?",
                    new Object[] {messageId});
            getDatabase().execSQL("insert or ignore into " + EmailContent.Message.DELETED_TABLE_NAME
                    + " select * from " + EmailContent.Message.TABLE_NAME + " where _id=?",
                    new Object[] {messageId});
        }
        int count = getDatabase().delete(EmailContent.Message.TABLE_NAME, "_id=?",
                new String[] {Long.toString(messageId)});
        notifyMailboxChanged(message.mMailboxKey);
        return count;
    }

    /**
     * The account's Trash, where a delete moves the message: none in Trash, Spam, Outbox or Drafts,
     * whose delete is for good. A POP3 account's Trash, on the device only, is made when first
     * needed, as its Drafts are.
     */
    private Mailbox trashOf(EmailContent.Message message) {
        Mailbox from = Mailbox.restoreMailboxWithId(getContext(), message.mMailboxKey);
        if (from == null || from.mType == Mailbox.TYPE_TRASH || from.mType == Mailbox.TYPE_JUNK
                || from.mType == Mailbox.TYPE_OUTBOX || from.mType == Mailbox.TYPE_DRAFTS) {
            return null;
        }
        Mailbox trash = Mailbox.restoreMailboxOfType(getContext(), message.mAccountKey,
                Mailbox.TYPE_TRASH);
        if (trash == null && HostAuth.SCHEME_POP3.equals(
                Account.getProtocol(getContext(), message.mAccountKey))) {
            trash = Mailbox.newSystemMailbox(getContext(), message.mAccountKey, Mailbox.TYPE_TRASH,
                    getContext().getString(R.string.mailbox_name_server_trash));
            trash.save(getContext());
        }
        return trash;
    }

    private static void keepRows(List<Pair<String, ContentValues>> rows, String table,
            String selection, String[] args) {
        try (Cursor cursor = queryTable(table, null, selection, args, null)) {
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                android.database.DatabaseUtils.cursorRowToContentValues(cursor, values);
                rows.add(new Pair<>(table, values));
            }
        }
    }

    /**
     * Puts back what the account's last UI delete took, or moves back what it moved to Trash. The
     * answer holds no rows.
     */
    private synchronized Cursor uiUndo(long accountId) {
        List<Pair<String, ContentValues>> rows = mUndoRows.remove(accountId);
        for (Pair<String, ContentValues> row : rows == null ? List.<Pair<String, ContentValues>>of()
                : rows) {
            String[] id = {row.second.getAsString(EmailContent.RECORD_ID)};
            if (getDatabase().update(row.first, android.database.sqlite.SQLiteDatabase.CONFLICT_NONE,
                    row.second, "_id=?", id) == 0) {
                getDatabase().insert(row.first,
                        android.database.sqlite.SQLiteDatabase.CONFLICT_NONE, row.second);
            }
            if (EmailContent.Message.TABLE_NAME.equals(row.first)) {
                // The message is back as it was: the server keeps it there (a move's record that
                // was there before comes back after it).
                getDatabase().delete(EmailContent.Message.DELETED_TABLE_NAME, "_id=?", id);
                getDatabase().delete(EmailContent.Message.UPDATED_TABLE_NAME, "_id=?", id);
                notifyMailboxChanged(row.second.getAsLong(EmailContent.MessageColumns.MAILBOX_KEY));
            }
        }
        return new MatrixCursor(UIProvider.CONVERSATION_PROJECTION);
    }

    private static int checkTableMatch(Uri uri) {
        int match = MATCHER.match(uri);
        if (match < 0 || match >= 2 * TABLES.length) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return match;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
        getContext().getContentResolver().notifyChange(UIACCTS_NOTIFIER_URI, null);
    }

    private static String whereWithId(String selection) {
        return selection == null || selection.isEmpty() ? "_id=?" : "_id=? AND (" + selection + ")";
    }

    private static String[] argsWithId(String[] selectionArgs, long id) {
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        args[0] = Long.toString(id);
        if (count > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, count);
        }
        return args;
    }

    private static Cursor queryTable(String table, String[] projection, String selection,
            String[] args, String orderBy) {
        return getDatabase().query(SupportSQLiteQueryBuilder.builder(table).columns(projection)
                .selection(selection, args).orderBy(orderBy).create());
    }

    // The ui paths

    /** The id of the combined account, which stands for all accounts together. */
    private static final long COMBINED_ACCOUNT_ID =
            com.android.email.providers.Account.COMBINED_ACCOUNT_ID;

    /**
     * The accounts (all, or the one with this id) in UIProvider.ACCOUNTS_PROJECTION. With several
     * accounts the combined account follows them: a virtual account (capability 524288, which the
     * account lists leave out) whose inbox is all the inboxes (gatheredFolders).
     */
    private Cursor uiAccounts(Long accountId) {
        MatrixCursor result = new MatrixCursor(UIProvider.ACCOUNTS_PROJECTION);
        try (Cursor cursor = queryTable(Account.TABLE_NAME, Account.CONTENT_PROJECTION,
                accountId == null ? null : "_id=?",
                accountId == null ? null : new String[] {accountId.toString()}, "_id")) {
            while (cursor.moveToNext()) {
                Account account = EmailContent.getContent(cursor, Account.class);
                HostAuth recv = restoreHostAuth(account.mHostAuthKeyRecv);
                String protocol = recv == null ? null : recv.mProtocol;
                long inbox = findMailbox(account.mId, Mailbox.TYPE_INBOX);
                // Capability 128: the account's conversations open in the pages of a group's
                // messages (AggregationConversationPagerAdapter). 2097152 and 4194304: its trash
                // and spam may be emptied, where its sync deletes on the server (IMAP, Exchange).
                result.addRow(new Object[] {account.mId, account.mDisplayName,
                        account.mSenderName, account.mEmailAddress, Long.toString(account.mId),
                        HostAuth.SCHEME_EAS.equals(protocol) ? "com.android.exchange"
                                : "com.android.email",
                        uiUri("uiaccount", account.mId).toString(),
                        HostAuth.SCHEME_POP3.equals(protocol) ? 128 : 128 | 2097152 | 4194304,
                        uiUri("uifolders", account.mId).toString(),
                        uiUri("uifolders", account.mId).toString(), null, null,
                        uiUri("uiundo", account.mId).toString(), null, 0,
                        (account.mFlags & Account.FLAGS_SECURITY_HOLD) != 0 ? 1 : 0,
                        account.mEmailAddress, protocol, account.mSyncInterval, null, 0, 0, 0, 0,
                        inbox < 0 ? null : uiUri("uifolder", inbox).toString()});
            }
        }
        if (accountId == null ? result.getCount() > 1 : accountId == COMBINED_ACCOUNT_ID) {
            String folders = uiUri("uifolders", COMBINED_ACCOUNT_ID).toString();
            result.addRow(new Object[] {COMBINED_ACCOUNT_ID,
                    getContext().getString(R.string.all_account_inbox), null, null,
                    Long.toString(COMBINED_ACCOUNT_ID), "com.android.email",
                    uiUri("uiaccount", COMBINED_ACCOUNT_ID).toString(), 524288, folders, folders,
                    null, null, null, null, 0, 0, "", null, 0, null, 0, 0, 0, 0,
                    uiUri("uifolder", COMBINED_INBOX).toString()});
        }
        return result;
    }

    /** The combined account's inbox: the mail of all the inboxes (buildMailboxSelection's -2). */
    private static final long COMBINED_INBOX = -2;

    /** The mail of a folder gathered from several mailboxes (an id below 0, see gatheredFolders). */
    private String gatheredMail(long folderId) {
        return EmailContent.Message.buildMailboxSelection(getContext(), -folderId / 16,
                folderId % 16);
    }

    /** The VIP folder's number among the gathered folders: the mail of the VIP senders. */
    private static final long VIP_VIEW = -4;

    /**
     * The folders (all, or the one with this id) that gather an account's mail from its
     * mailboxes, as EmailContent.Message.buildMailboxSelection names them: the VIP senders' (-4),
     * the starred (-5) and the unread (-3) messages, and for the combined account (0 here) the
     * inboxes (-2), of all accounts. A folder's id is that number less 16 times the account's id.
     * They are kept on no server; each counts its messages and the unread ones.
     */
    private Cursor gatheredFolders(long accountId, Long folderId) {
        MatrixCursor result = new MatrixCursor(UIProvider.FOLDERS_PROJECTION);
        long[] ids = {COMBINED_INBOX, VIP_VIEW, -5, -3};
        int[] types = {Folder.TYPE_INBOX, Folder.TYPE_VIP, Folder.TYPE_STARRED, Folder.TYPE_UNREAD};
        int[] names = {R.string.all_account_inbox, R.string.mailbox_name_display_vip,
                R.string.mailbox_name_display_starred, R.string.mailbox_name_display_unread};
        for (int i = accountId == 0 ? 0 : 1; i < ids.length; i++) {
            long id = ids[i] - 16 * accountId;
            if (folderId != null && folderId != id) {
                continue;
            }
            int unread;
            int total;
            try (Cursor cursor = queryTable(EmailContent.Message.TABLE_NAME,
                    new String[] {"count(*)", "sum(flagRead=0)"}, gatheredMail(id), null, null)) {
                cursor.moveToFirst();
                total = cursor.getInt(0);
                unread = cursor.getInt(1);
            }
            result.addRow(new Object[] {id, null, uiUri("uifolder", id).toString(),
                    getContext().getString(names[i]), 0, 0, 0,
                    uiUri("uimessages", id).toString(), null, unread, unread, total, null, 0, 0,
                    types[i], 0, 0, null, null, null, null, 0, null,
                    accountId == 0 ? COMBINED_ACCOUNT_ID : accountId});
        }
        return result;
    }

    /**
     * Whether the uri's rows hold the VIP folder or its mail (the folder lists, the VIP folder and
     * its messages), which change with the VIP contacts too.
     */
    private static boolean holdsVipFolder(int match, Uri uri) {
        return match == UI_FOLDERS || (match == UI_FOLDER || match == UI_MESSAGES)
                && ContentUris.parseId(uri) % 16 == VIP_VIEW;
    }

    private static HostAuth restoreHostAuth(long id) {
        try (Cursor cursor = queryTable(HostAuth.TABLE_NAME, HostAuth.CONTENT_PROJECTION, "_id=?",
                new String[] {Long.toString(id)}, null)) {
            return cursor.moveToFirst() ? EmailContent.getContent(cursor, HostAuth.class) : null;
        }
    }

    private static long findMailbox(long accountId, int type) {
        try (Cursor cursor = queryTable(Mailbox.TABLE_NAME, EmailContent.ID_PROJECTION,
                Mailbox.ACCOUNT_KEY + "=? AND " + Mailbox.TYPE + "=?",
                new String[] {Long.toString(accountId), Integer.toString(type)}, null)) {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }

    /**
     * The mailboxes that match "column=id" (all of them for no selection) in
     * UIProvider.FOLDERS_PROJECTION.
     */
    private Cursor uiFolders(String selection, long id) {
        MatrixCursor result = new MatrixCursor(UIProvider.FOLDERS_PROJECTION);
        try (Cursor cursor = queryTable(Mailbox.TABLE_NAME, Mailbox.CONTENT_PROJECTION, selection,
                selection == null ? null : new String[] {Long.toString(id)},
                Mailbox.TYPE + ", " + Mailbox.DISPLAY_NAME)) {
            while (cursor.moveToNext()) {
                Mailbox box = EmailContent.getContent(cursor, Mailbox.class);
                String key = Long.toString(box.mId);
                // A folder of a service that offers it may ask its server for more messages.
                EmailServiceUtils.EmailServiceInfo info = isLocalMailbox(box.mType) ? null
                        : EmailServiceUtils.getServiceInfo(getContext(), box.mAccountKey);
                int unread = count(EmailContent.Message.TABLE_NAME, "mailboxKey=? AND flagRead=0",
                        key);
                int children = count(Mailbox.TABLE_NAME, Mailbox.PARENT_KEY + "=?", key);
                result.addRow(new Object[] {box.mId, box.mServerId,
                        uiUri("uifolder", box.mId).toString(), box.mDisplayName,
                        children > 0 ? 1 : 0, isLocalMailbox(box.mType) ? 0
                                : Folder.CAPABILITY_SYNCABLE, box.mSyncLookback,
                        uiUri("uimessages", box.mId).toString(), null, unread, unread,
                        box.mMessageCount, uiUri("uirefresh", box.mId).toString(),
                        box.mUiSyncStatus, box.mUiLastSyncResult, getFolderTypeFlag(box.mType), 0,
                        0, null, null, info != null && info.offerLoadMore
                                ? uiUri("uiloadmore", box.mId).toString() : null,
                        box.mHierarchicalName, box.mSyncTime,
                        box.mParentKey > 0 ? uiUri("uifolder", box.mParentKey).toString() : null,
                        box.mAccountKey});
            }
        }
        return result;
    }

    /**
     * A folder's refresh uri asks for the sync of its mailbox now, as the user does; the sync
     * adapter of the account's service runs it. Its load-more uri asks for moreMessages more than
     * the mailbox holds. Either way the mailbox shows as syncing until that sync ends: its list's
     * pull-down header stays, and a load more's footer shows loading. The answer holds no rows.
     */
    private Cursor uiFolderRefresh(long mailboxId, int moreMessages) {
        Mailbox mailbox = Mailbox.restoreMailboxWithId(getContext(), mailboxId);
        Account account = mailbox == null ? null
                : Account.restoreAccountWithId(getContext(), mailbox.mAccountKey);
        EmailServiceUtils.EmailServiceInfo info = account == null ? null
                : EmailServiceUtils.getServiceInfo(getContext(), account.getProtocol(getContext()));
        if (info != null) {
            Bundle extras = Mailbox.createSyncBundle(mailboxId);
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            ContentValues syncing = new ContentValues();
            syncing.put(Mailbox.UI_SYNC_STATUS, 1);
            mailbox.update(getContext(), syncing);
            if (moreMessages > 0) {
                extras.putInt("__deltaMessageCount__", moreMessages);
                notifyMailboxChanged(getContext(), mailbox);
            } else {
                // Only the folder's row: its list's reload would find the folder it holds not
                // syncing yet, and close the pull-down header.
                getContext().getContentResolver().notifyChange(uiUri("uifolder", mailboxId), null);
            }
            ContentResolver.requestSync(new android.accounts.Account(account.mEmailAddress,
                    info.accountType), EmailContent.AUTHORITY, extras);
        }
        return new MatrixCursor(UIProvider.FOLDERS_PROJECTION);
    }

    /** The outbox and the search results are kept on the device only. */
    private static boolean isLocalMailbox(int type) {
        return type == Mailbox.TYPE_OUTBOX || type == Mailbox.TYPE_SEARCH;
    }

    private static int count(String table, String selection, String arg) {
        try (Cursor cursor = queryTable(table, EmailContent.COUNT_COLUMNS, selection,
                new String[] {arg}, null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    /**
     * The messages of a mailbox, newest first, in UIProvider.CONVERSATION_PROJECTION; the list's
     * filter type 1 (ConversationFilterUtil.isFilterOne) keeps the unread ones. Where messages
     * are grouped by subject (ConversationHelper.isSupported), a subject's messages are one row.
     * A folder gathered from several mailboxes (an id below 0) lists its messages one by one.
     */
    private Cursor uiConversations(long mailboxId, String filterType) {
        boolean combined = mailboxId < 0;
        String mail = combined ? "(" + gatheredMail(mailboxId) + ")" : "mailboxKey=?";
        Cursor cursor = uiConversations(mail + ("1".equals(filterType) ? " AND flagRead=0" : ""),
                combined ? null : new String[] {Long.toString(mailboxId)}, "timeStamp DESC",
                !combined && ConversationHelper.isSupported(getContext(), mailboxId));
        // The list's footer offers to load more while the server holds more than is here, and
        // shows loading while the mailbox syncs.
        Mailbox mailbox = Mailbox.restoreMailboxWithId(getContext(), mailboxId);
        Bundle extras = new Bundle();
        extras.putInt("cursor_status", mailbox != null && mailbox.mUiSyncStatus != 0
                ? UIProvider.CursorStatus.LOADING : UIProvider.CursorStatus.LOADED);
        extras.putInt("cursor_total_count", mailbox == null ? 0 : mailbox.mTotalCount);
        extras.putInt("cursor_local_total_count", count(EmailContent.Message.TABLE_NAME,
                "mailboxKey=?", Long.toString(mailboxId)));
        cursor.setExtras(extras);
        return cursor;
    }

    /**
     * The messages that match the selection, in UIProvider.CONVERSATION_PROJECTION. Grouped, the
     * newest message of a subject group stands for the group: its thread is the group, and its
     * count, read, starred and attachment state and message ids are the group's (AggregationCursor);
     * its id is the group's negated (a conversation id, as ConversationHelper tells them apart).
     */
    private Cursor uiConversations(String selection, String[] args, String orderBy,
            boolean grouped) {
        HashMap<Long, ConversationInfo.AggregationInfo> groups = new HashMap<>();
        if (grouped) {
            try (AggregationCursor info = new AggregationCursor(getDatabase().query(
                    "SELECT subjectIdentifies, count(*) AS _count, min(flagRead) AS flagRead,"
                            + " max(flagFavorite) AS flagFavorite, max(flagAttachment) AS"
                            + " flagAttachment, group_concat(_id) AS messageIds FROM Message"
                            + " WHERE (" + selection + ") AND subjectIdentifies IS NOT NULL"
                            + " GROUP BY subjectIdentifies", args), 2)) {
                info.loadAggregationInfo(groups);
            }
        }
        String[] projection = Arrays.copyOf(EmailContent.Message.CONTENT_PROJECTION,
                EmailContent.Message.CONTENT_PROJECTION.length + 1);
        int subjectColumn = projection.length - 1;
        projection[subjectColumn] = EmailContent.MessageColumns.SUBJECT_IDENTIFIES;
        MatrixCursor result = new MatrixCursor(Conversation.COLUMNS);
        try (Cursor cursor = queryTable(EmailContent.Message.TABLE_NAME, projection, selection,
                args, orderBy)) {
            // A search's messages come from several mailboxes; each mailbox's type is read once.
            Map<Long, Integer> mailboxTypes = new HashMap<>();
            Set<Long> shown = new HashSet<>();
            while (cursor.moveToNext()) {
                EmailContent.Message message =
                        EmailContent.getContent(cursor, EmailContent.Message.class);
                long subject = cursor.getLong(subjectColumn);
                ConversationInfo.AggregationInfo group = null;
                if (grouped && !cursor.isNull(subjectColumn)) {
                    if (!shown.add(subject)) {
                        // A later message of a group already shown.
                        continue;
                    }
                    group = groups.get(subject);
                }
                boolean several = group != null && group.getCount() > 1;
                int mailboxType = mailboxTypes.computeIfAbsent(message.mMailboxKey,
                        EmailProvider::mailboxType);
                result.addRow(new Object[] {several ? -subject : message.mId,
                        uiUri("uimessage", message.mId).toString(),
                        uiUri("uiaccount", message.mAccountKey).toString(), message.mSubject,
                        message.mSnippet, message.mTimeStamp,
                        (several ? group.hasFlag(1) : message.mFlagRead) ? 1 : 0,
                        (several ? group.hasFlag(2) : message.mFlagFavorite) ? 1 : 0, 0, 0, 0, 0,
                        several ? subject : message.mId, message.mId, message.mMailboxKey,
                        several ? subject : message.mId, several ? group.getCount() : 1,
                        uiFlags(message.mFlags),
                        uiUri("uifolder", message.mMailboxKey).toString(),
                        (several ? group.hasFlag(4) : message.mFlagAttachment) ? 1 : 0,
                        mailboxType, mailboxType == Mailbox.TYPE_SEARCH ? 1 : 0, message.mFrom,
                        several ? group.getMessageIds() : Long.toString(message.mId)});
            }
        }
        return result;
    }

    /**
     * A subject group's messages (?1) in a folder (?2) and in the sent folders (type ?3) of the
     * folder's account.
     */
    private static final String GROUP_WITH_SENT = EmailContent.MessageColumns.SUBJECT_IDENTIFIES
            + "=?1 AND (mailboxKey=?2 OR mailboxKey IN (SELECT _id FROM " + Mailbox.TABLE_NAME
            + " WHERE type=?3 AND accountKey=(SELECT accountKey FROM " + Mailbox.TABLE_NAME
            + " WHERE _id=?2)))";

    /** The subject group of a message, as text (a selection argument). */
    private static String subjectIdentifies(long messageId) {
        try (Cursor cursor = queryTable(EmailContent.Message.TABLE_NAME,
                new String[] {EmailContent.MessageColumns.SUBJECT_IDENTIFIES}, "_id=?",
                new String[] {Long.toString(messageId)}, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * A conversation's messages in UIProvider.MESSAGE_PROJECTION: those of its subject group in
     * the folder, newest first, when its thread (subjectId) is a group, else its own message.
     */
    private Cursor uiMessageList(long conversationId, String subjectId, String folderId) {
        if (subjectId == null || folderId == null
                || subjectId.equals(Long.toString(conversationId))) {
            return uiMessage(conversationId);
        }
        List<Cursor> messages = new ArrayList<>();
        try (Cursor ids = ConversationHelper.getConversationMessages(getContext(),
                EmailContent.ID_PROJECTION, subjectId, Long.parseLong(folderId), "timeStamp DESC",
                true)) {
            while (ids.moveToNext()) {
                messages.add(uiMessage(ids.getLong(0)));
            }
        }
        return new MergeCursor(messages.toArray(new Cursor[0]));
    }

    /**
     * A message's values with its subject group (subjectIdentifies): the number of its
     * conversation hash, made from its account and its subject without reply prefixes.
     */
    private static ContentValues withSubjectIdentifies(ContentValues values) {
        values = new ContentValues(values);
        ConversationHelper.updateConversationHash(
                values.getAsLong(EmailContent.MessageColumns.ACCOUNT_KEY), values);
        String hash = values.getAsString("conversationHash");
        values.remove("conversationHash");
        if (hash != null && !values.containsKey(EmailContent.MessageColumns.SUBJECT_IDENTIFIES)) {
            values.put(EmailContent.MessageColumns.SUBJECT_IDENTIFIES, hash.hashCode() & 0xffffffffL);
        }
        return values;
    }

    /** The conversation flags of a message's flags. */
    private static int uiFlags(int messageFlags) {
        return ((messageFlags & EmailContent.Message.FLAG_REPLIED_TO) != 0
                ? Conversation.FLAG_REPLIED : 0)
                | ((messageFlags & EmailContent.Message.FLAG_FORWARDED) != 0
                ? Conversation.FLAG_FORWARDED : 0);
    }

    private static int mailboxType(long mailboxId) {
        try (Cursor cursor = queryTable(Mailbox.TABLE_NAME, new String[] {Mailbox.TYPE}, "_id=?",
                new String[] {Long.toString(mailboxId)}, null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : Mailbox.TYPE_MAIL;
        }
    }

    /**
     * The attachments that match "column=id" (one attachment, or those of a message) in
     * UIProvider.ATTACHMENT_PROJECTION.
     */
    private static MatrixCursor uiAttachments(String selection, long id) {
        MatrixCursor result = new MatrixCursor(UIProvider.ATTACHMENT_PROJECTION);
        try (Cursor cursor = queryTable(EmailContent.Attachment.TABLE_NAME,
                EmailContent.Attachment.CONTENT_PROJECTION, selection,
                new String[] {Long.toString(id)}, "_id")) {
            while (cursor.moveToNext()) {
                EmailContent.Attachment attachment =
                        EmailContent.getContent(cursor, EmailContent.Attachment.class);
                result.addRow(new Object[] {attachment.mId, attachment.mFileName,
                        attachment.mSize, uiUri("uiattachment", attachment.mId).toString(),
                        attachment.mMimeType, attachment.mUiState, attachment.mContentUri,
                        attachment.mCachedFileUri, attachment.mFlags, attachment.mContentId,
                        attachment.mUiDownloadedSize, attachment.mUiDestination});
            }
        }
        return result;
    }

    /**
     * The UI's "seen" of a folder marks the messages of its mailbox seen. Only the messages that
     * change are written and told of: the list marks its contents seen on each reload.
     */
    private int updateUiFolder(Uri uri, ContentValues values) {
        if (!values.containsKey("seen")) {
            return 0;
        }
        ContentValues row = new ContentValues();
        row.put(EmailContent.MessageColumns.FLAG_SEEN, values.getAsInteger("seen"));
        int count = getDatabase().update(EmailContent.Message.TABLE_NAME,
                android.database.sqlite.SQLiteDatabase.CONFLICT_NONE, row,
                EmailContent.MessageColumns.MAILBOX_KEY + "=? AND "
                        + EmailContent.MessageColumns.FLAG_SEEN + " IS NOT ?",
                new String[] {Long.toString(ContentUris.parseId(uri)),
                        row.getAsString(EmailContent.MessageColumns.FLAG_SEEN)});
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    /** Writes the UI's state and destination of an attachment into its row. */
    private int updateUiAttachment(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues();
        if (values.containsKey("state")) {
            row.put(EmailContent.AttachmentColumns.UI_STATE, values.getAsInteger("state"));
        }
        if (values.containsKey("destination")) {
            row.put(EmailContent.AttachmentColumns.UI_DESTINATION,
                    values.getAsInteger("destination"));
        }
        if (row.size() == 0) {
            return 0;
        }
        int count = getDatabase().update(EmailContent.Attachment.TABLE_NAME,
                android.database.sqlite.SQLiteDatabase.CONFLICT_NONE, row, "_id=?",
                new String[] {Long.toString(ContentUris.parseId(uri))});
        notifyChange(uri);
        // The lists read from the attachment table (the attachment manager's) load the row again.
        getContext().getContentResolver().notifyChange(EmailContent.Attachment.CONTENT_URI, null);
        // The UI's downloading state (AttachmentActionHandler.queueDownload) starts the download.
        if (count > 0 && Integer.valueOf(2).equals(values.getAsInteger("state"))) {
            AttachmentDownloadManager.getInstance().queueDownload(ContentUris.parseId(uri));
        }
        return count;
    }

    /** The conversation columns of the UI and the message columns that hold them. */
    private static final String[][] UI_MESSAGE_COLUMNS = {
            {"read", EmailContent.MessageColumns.FLAG_READ},
            {"seen", EmailContent.MessageColumns.FLAG_SEEN},
            {"starred", EmailContent.MessageColumns.FLAG_FAVORITE},
            {"mailboxKey", EmailContent.MessageColumns.MAILBOX_KEY}};

    /**
     * Writes the UI's read, seen and starred state of a conversation, and the mailbox it is moved
     * to, into its message. A synced message that moves or is marked read, unread or starred is
     * first kept in Message_Updates as it was (in its source mailbox, with its former flags), once
     * until its account's sync has sent the change to the server; the change notice asks for that
     * sync (an upload).
     */
    private int updateUiMessage(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues();
        for (String[] column : UI_MESSAGE_COLUMNS) {
            if (values.containsKey(column[0])) {
                row.put(column[1], values.getAsLong(column[0]));
            }
        }
        long messageId = ContentUris.parseId(uri);
        EmailContent.Message message =
                EmailContent.Message.restoreMessageWithId(getContext(), messageId);
        if (message != null && values.containsKey("respond")) {
            // A meeting's answer (1 accept, 2 tentative, 3 decline) goes to the account's service.
            try {
                EmailServiceUtils.getServiceForAccount(getContext(), message.mAccountKey)
                        .sendMeetingResponse(messageId, values.getAsInteger("respond"));
            } catch (android.os.RemoteException e) {
                LogUtils.error(TAG, "Meeting response of #%d not sent", messageId);
                return 0;
            }
            return 1;
        }
        if (row.size() == 0 || message == null) {
            return 0;
        }
        Long mailboxKey = row.getAsLong(EmailContent.MessageColumns.MAILBOX_KEY);
        boolean moved = mailboxKey != null && mailboxKey != message.mMailboxKey;
        boolean flagged = row.containsKey(EmailContent.MessageColumns.FLAG_READ)
                || row.containsKey(EmailContent.MessageColumns.FLAG_FAVORITE);
        if ((moved || flagged) && message.mServerId != null) {
            getDatabase().execSQL("insert or ignore into " + EmailContent.Message.UPDATED_TABLE_NAME
                    + " select * from " + EmailContent.Message.TABLE_NAME + " where _id=?",
                    new Object[] {messageId});
        }
        int count = getDatabase().update(EmailContent.Message.TABLE_NAME,
                android.database.sqlite.SQLiteDatabase.CONFLICT_NONE, row, "_id=?",
                new String[] {Long.toString(messageId)});
        notifyChange(uri);
        // The folder's unread count and its list change with the message, and so do the target's.
        notifyMailboxChanged(message.mMailboxKey);
        if (moved) {
            notifyMailboxChanged(mailboxKey);
        }
        return count;
    }

    private void notifyMailboxChanged(long mailboxId) {
        Mailbox mailbox = Mailbox.restoreMailboxWithId(getContext(), mailboxId);
        if (mailbox != null) {
            notifyMailboxChanged(getContext(), mailbox);
        }
    }

    /** One message with its body in UIProvider.MESSAGE_PROJECTION. */
    private Cursor uiMessage(long messageId) {
        MatrixCursor result = new MatrixCursor(Message.COLUMNS);
        try (Cursor cursor = queryTable(EmailContent.Message.TABLE_NAME,
                EmailContent.Message.CONTENT_PROJECTION, "_id=?",
                new String[] {Long.toString(messageId)}, null)) {
            if (cursor.moveToFirst()) {
                EmailContent.Message message =
                        EmailContent.getContent(cursor, EmailContent.Message.class);
                String html = null;
                String text = null;
                int quoteStart = 0;
                try (Cursor body = queryTable(EmailContent.Body.TABLE_NAME,
                        EmailContent.Body.CONTENT_PROJECTION, "messageKey=?",
                        new String[] {Long.toString(messageId)}, null)) {
                    if (body.moveToFirst()) {
                        EmailContent.Body content =
                                EmailContent.getContent(body, EmailContent.Body.class);
                        html = content.mHtmlContent;
                        text = content.mTextContent;
                        quoteStart = content.mQuotedTextStartPos;
                    }
                }
                // The reading screen lists the attachments from their uri and their rows here.
                List<Attachment> attachments = new ArrayList<>();
                try (Cursor rows = uiAttachments(EmailContent.AttachmentColumns.MESSAGE_KEY + "=?",
                        messageId)) {
                    while (rows.moveToNext()) {
                        attachments.add(new Attachment(rows));
                    }
                }
                result.addRow(new Object[] {message.mId, message.mServerId,
                        uiUri("uimessage", message.mId).toString(),
                        uiUri("uimessage", message.mId).toString(), message.mSubject,
                        message.mSnippet, message.mFrom, message.mTo, message.mCc, message.mBcc,
                        message.mReplyTo, message.mTimeStamp, html, text, quoteStart,
                        message.mFlagAttachment ? 1 : 0,
                        uiUri("uiattachments", message.mId).toString(),
                        Attachment.serializeList(attachments), message.mFlagRead ? 1 : 0,
                        message.mFlagFavorite ? 1 : 0, 0,
                        uiUri("uiaccount", message.mAccountKey).toString(), message.mMailboxKey,
                        message.mId, null, message.mMeetingInfo, message.mFlags});
            }
        }
        return result;
    }

    /**
     * Adds each address of a header value to the event entity as an attendee of the given
     * relationship (CalendarContract's 2 organizer, 1 attendee).
     */
    public static void addAttendeeToEvent(String addresses, android.content.Entity entity, int relationship) {
        for (Address address : Address.fromHeader(addresses)) {
            ContentValues values = new ContentValues();
            values.put(android.provider.CalendarContract.Attendees.ATTENDEE_EMAIL, address.getAddress());
            values.put(android.provider.CalendarContract.Attendees.ATTENDEE_NAME, address.getPersonal());
            values.put(android.provider.CalendarContract.Attendees.ATTENDEE_RELATIONSHIP, relationship);
            entity.addSubValue(android.provider.CalendarContract.Attendees.CONTENT_URI, values);
        }
    }

    /**
     * Gives every account the settings a new account starts with (its sync interval and lookback,
     * the new-mail notification on), after the device's "restore default settings".
     */
    public static void restoreAccountSettings(Context context) {
        Account defaults = new Account();
        for (Account account : Account.restoreAccounts(context)) {
            ContentValues values = new ContentValues();
            values.put(Account.SYNC_INTERVAL, defaults.mSyncInterval);
            values.put(Account.SYNC_LOOKBACK, defaults.mSyncLookback);
            values.put(Account.FLAGS, account.mFlags | Account.FLAGS_NOTIFY_NEW_MAIL);
            account.update(context, values);
        }
    }

    /** The name of the mailbox's folder on the server: its server id, else its name. */
    public static String getRemoteFolder(Context context, Mailbox mailbox) {
        return TextUtils.isEmpty(mailbox.mServerId) ? mailbox.mDisplayName : mailbox.mServerId;
    }

    /** Drops the open database, whose files were replaced, so that the next access opens them again. */
    public void resetDatabase() {
        EmailDatabase.reset();
    }

    /** Whether the Huawei build's process may end itself once idle (the setup guide clears it; nothing here ends it). */
    private static volatile boolean sIsNeedKillSelf;

    public static void setIsNeedKillSelf(boolean isNeedKillSelf) {
        sIsNeedKillSelf = isNeedKillSelf;
    }

    /** The message of that id, or null (for the Huawei provider's S/MIME hooks). */
    public EmailContent.Message getMessageById(long id) {
        return EmailContent.Message.restoreMessageWithId(getContext(), id);
    }

    /** The mailbox of that id, or null (none for no id). */
    public Mailbox restoreMailboxWithId(Long id) {
        return id == null ? null : Mailbox.restoreMailboxWithId(getContext(), id);
    }

    /** Deletes the saved files of the attachments of the message that the uri names. */
    public void deleteMessageAttachments(Uri uri) {
        EmailContent.Message message = getMessageById(ContentUris.parseId(uri));
        if (message != null) {
            com.android.emailcommon.utility.AttachmentUtilities.deleteAllAttachmentFiles(getContext(),
                    message.mAccountKey, message.mId);
        }
    }
}
