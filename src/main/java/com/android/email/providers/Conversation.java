package com.android.email.providers;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.android.email.content.CursorCreator;
import com.android.email.provider.EmailProvider;
import com.android.emailcommon.provider.Mailbox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A conversation (a message, or a thread of messages by subject) in a conversation list: one row of
 * UIProvider.CONVERSATION_PROJECTION.
 */
public class Conversation implements Parcelable, com.velberia.mail.mutiadapter.IItem {

    /** Flag bits of the flags column. */
    public static final int FLAG_REPLIED = 1;
    public static final int FLAG_FORWARDED = 2;
    public static final int FLAG_IMPORTANT = 4;

    public static final String[] COLUMNS = {"_id", "uri", "accountUri", "subject", "snippet",
            "dateReceivedMs", "read", "starred", "spam", "phishing", "muted", "doNotRemind",
            "threadId", "conversationKey", "mailboxKey", "aggregationId", "messageCount", "flags",
            "folderList", "hasAttachments", "mailboxType", "fromServer", "senders", "queryKey"};

    public long id;
    public Uri uri;
    public Uri accountUri;
    public String subject;
    public String snippet;
    public long dateMs;
    public long date;
    public boolean read;
    public boolean starred;
    public boolean spam;
    public boolean phishing;
    public boolean muted;
    public boolean doNotRemind;
    public long threadId;
    public long key;
    public long mailboxKey;
    public long aggregationId;
    public int messageCount;
    public int flags;
    /** The uris of the folders the conversation is in, separated by commas. */
    public String folderList;
    public boolean hasAttachments;
    /** The Mailbox type (EmailContent's) of the mailbox the conversation is in. */
    public int mailboxType;
    /** Found by a search on the server rather than synced. */
    public boolean fromServer;
    /** The senders, read from the packed from list of the "senders" column. */
    public ConversationInfo conversationInfo;
    /** The Huawei builds' S/MIME state of the conversation (0x10 encrypted), in memory only: none here. */
    public int security;
    /** The ids of the conversation's messages, separated by commas. */
    public String queryKey;

    // Held by the list, not read from the provider.
    public int position;
    public boolean checkable = true;
    public boolean inSearchFolder;
    public boolean localDeleteOnUpdate;
    /** The position of the item in the list while it is checked, else -1. */
    public int checkedPosition = -1;
    /**
     * The ids of the messages that a merged row of the WPS list stands for, comma-separated (its own id when it
     * stands alone), and their count: the provider's mergeIDs and mergeCount columns where its cursor has them.
     */
    public String mergeMIDs;
    public int mergeCount = 1;
    /**
     * The WPS list's row values where the provider's cursor has them: the message type (0 mail, 1 merged ads, 2
     * merged circulars), the server id (in the outbox, the count of failed sends) and the conversation flags.
     */
    public int messageType;
    public String serverId;
    public int convFlags;
    /** Set by the WPS list while its account is a virtual (combined) one, whose list keeps every account's rows. */
    public boolean virtualAccount;
    /** Set by the WPS list while the row is selected. */
    public boolean isSelected;
    /** The raw "senders" column (the WPS row parses it when it has no conversationInfo). */
    public String senders;
    /** The row's date as the WPS list shows it, set by the row when it binds. */
    public CharSequence dateMsText;
    private boolean viewed;
    private String queryText;

    public static final CursorCreator<Conversation> FACTORY = Conversation::new;

    public static final Creator<Conversation> CREATOR = new Creator<Conversation>() {
        @Override
        public Conversation createFromParcel(Parcel in) {
            MatrixCursor cursor = new MatrixCursor(COLUMNS, 1);
            cursor.addRow(in.readArray(Conversation.class.getClassLoader()));
            cursor.moveToFirst();
            Conversation conversation = new Conversation(cursor);
            conversation.position = in.readInt();
            return conversation;
        }

        @Override
        public Conversation[] newArray(int size) {
            return new Conversation[size];
        }
    };

    public Conversation(Cursor cursor) {
        id = cursor.getLong(0);
        uri = UIProvider.toUri(cursor.getString(1));
        accountUri = UIProvider.toUri(cursor.getString(2));
        subject = cursor.getString(3);
        snippet = cursor.getString(4);
        dateMs = cursor.getLong(5);
        date = dateMs;
        read = cursor.getInt(6) != 0;
        starred = cursor.getInt(7) != 0;
        spam = cursor.getInt(8) != 0;
        phishing = cursor.getInt(9) != 0;
        muted = cursor.getInt(10) != 0;
        doNotRemind = cursor.getInt(11) != 0;
        threadId = cursor.getLong(12);
        key = cursor.getLong(13);
        mailboxKey = cursor.getLong(14);
        aggregationId = cursor.getLong(15);
        messageCount = cursor.getInt(16);
        flags = cursor.getInt(17);
        folderList = cursor.getString(18);
        hasAttachments = cursor.getInt(19) != 0;
        mailboxType = cursor.getInt(20);
        fromServer = cursor.getInt(21) != 0;
        conversationInfo = new ConversationInfo(cursor.getString(22));
        senders = cursor.getString(22);
        queryKey = cursor.getString(23);
        position = cursor.getPosition();
        int mergeIdsColumn = cursor.getColumnIndex("mergeIDs");
        mergeMIDs = mergeIdsColumn >= 0 ? cursor.getString(mergeIdsColumn) : String.valueOf(id);
        int mergeCountColumn = cursor.getColumnIndex("mergeCount");
        mergeCount = mergeCountColumn >= 0 ? cursor.getInt(mergeCountColumn) : 1;
        int messageTypeColumn = cursor.getColumnIndex("messageType");
        messageType = messageTypeColumn >= 0 ? cursor.getInt(messageTypeColumn) : 0;
        int serverIdColumn = cursor.getColumnIndex("syncServerId");
        serverId = serverIdColumn >= 0 ? cursor.getString(serverIdColumn) : null;
        int convFlagsColumn = cursor.getColumnIndex("conversationFlags");
        convFlags = convFlagsColumn >= 0 ? cursor.getInt(convFlagsColumn) : 0;
    }

    private Conversation() {
    }

    /** Builds a conversation from the few values a selection needs. */
    public static class Builder {
        private final Conversation conversation = new Conversation();

        public Builder setId(long id) {
            conversation.id = id;
            return this;
        }

        public Builder setUri(Uri uri) {
            conversation.uri = uri;
            return this;
        }

        public Builder setRead(boolean read) {
            conversation.read = read;
            return this;
        }

        public Builder setStarred(boolean starred) {
            conversation.starred = starred;
            return this;
        }

        public Conversation build() {
            return conversation;
        }
    }

    /** The values of this conversation by column name. */
    public Map<String, Object> toColumnMap() {
        Object[] row = toRow();
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < COLUMNS.length; i++) {
            map.put(COLUMNS[i], row[i]);
        }
        return map;
    }

    private Object[] toRow() {
        return new Object[] {id, UIProvider.toString(uri), UIProvider.toString(accountUri), subject,
                snippet, dateMs, read ? 1 : 0, starred ? 1 : 0, spam ? 1 : 0, phishing ? 1 : 0,
                muted ? 1 : 0, doNotRemind ? 1 : 0, threadId, key, mailboxKey, aggregationId,
                messageCount, flags, folderList, hasAttachments ? 1 : 0, mailboxType,
                fromServer ? 1 : 0, conversationInfo == null ? null : conversationInfo.senders,
                queryKey};
    }

    /** Reads a flags value that the provider hands on as text; empty or bad text is no flags. */
    public static int parseFlags(String flags) {
        if (TextUtils.isEmpty(flags)) {
            return 0;
        }
        try {
            return Integer.parseInt(flags.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean isReplied(Conversation conversation) {
        return (conversation.flags & FLAG_REPLIED) != 0;
    }

    public static boolean isForwarded(Conversation conversation) {
        return (conversation.flags & FLAG_FORWARDED) != 0;
    }

    /** The subject to show, after the prefix. */
    public static String getSubjectForDisplay(Context context, String prefix, String subject) {
        return (prefix == null ? "" : prefix) + (subject == null ? "" : subject);
    }

    public boolean isImportant() {
        return (flags & FLAG_IMPORTANT) != 0;
    }

    public boolean isRead() {
        return read;
    }

    public int getMessageCount() {
        return messageCount;
    }

    /** A thread of several messages, aggregated by subject. */
    public boolean isThreaded() {
        return messageCount > 1;
    }

    public boolean isSubjectAggregation() {
        return isThreaded();
    }

    /** The id of the subject aggregation the conversation stands for. */
    public long getSubjectIdentifier() {
        return aggregationId;
    }

    public boolean hasSubjectIdentifier() {
        return aggregationId > 0;
    }

    /** Drafts and outbox messages show the mailbox's name in place of their senders. */
    public boolean needsMailboxName() {
        return mailboxType == Mailbox.TYPE_DRAFTS || mailboxType == Mailbox.TYPE_OUTBOX;
    }

    /** Waiting in the outbox to be sent. */
    public boolean isPending() {
        return mailboxType == Mailbox.TYPE_OUTBOX;
    }

    public void setViewed(boolean viewed) {
        this.viewed = viewed;
    }

    /** The folder the conversation is in: the first of its folders, or null. */
    public Folder getFolder() {
        List<Folder> folders = getFolders();
        return folders.isEmpty() ? null : folders.get(0);
    }

    public List<Folder> getFolders() {
        List<Folder> folders = new ArrayList<>();
        if (!TextUtils.isEmpty(folderList)) {
            for (String folderUri : folderList.split(",")) {
                folders.add(new Folder(Uri.parse(folderUri)));
            }
        }
        return folders;
    }

    /**
     * The uris of the messages the conversation stands for, which its read, star, delete and move
     * reach: each message of a subject group (its queryKey), else its own.
     */
    public List<Uri> getMessageUris() {
        List<Uri> uris = new ArrayList<>();
        if (isSubjectAggregation() && !TextUtils.isEmpty(queryKey)) {
            for (String messageId : queryKey.split(",")) {
                uris.add(EmailProvider.uiUri("uimessage", Long.parseLong(messageId.trim())));
            }
        } else if (uri != null) {
            uris.add(uri);
        }
        return uris;
    }

    public boolean isSameSubject(Conversation other) {
        return other != null && TextUtils.equals(subject, other.subject);
    }

    public void setQueryText(String queryText) {
        this.queryText = queryText;
    }

    public String getQueryText() {
        return queryText;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Conversation && id == ((Conversation) o).id
                && Objects.equals(uri, ((Conversation) o).uri);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, uri);
    }

    @Override
    public String toString() {
        return "Conversation{id=" + id + ", uri=" + uri + "}";
    }

    /** The WPS list adapter's row kind of a conversation, the one its conversation rows' provider serves. */
    @Override
    public int getViewType() {
        return com.velberia.mail.mutiadapter.ViewTypePool.obtainType(Conversation.class);
    }

    @Override
    public long getItemId() {
        return id;
    }

    @Override
    public boolean supportSelected() {
        return checkable;
    }

    @Override
    public boolean areItemsTheSame(com.velberia.mail.mutiadapter.IItem item) {
        return item instanceof Conversation && id == ((Conversation) item).id;
    }

    /** What the list row shows is unchanged: subject, snippet, date, read and starred state, count, attachments. */
    @Override
    public boolean areContentsTheSame(com.velberia.mail.mutiadapter.IItem item) {
        if (!equals(item)) {
            return false;
        }
        Conversation other = (Conversation) item;
        return TextUtils.equals(subject, other.subject) && TextUtils.equals(snippet, other.snippet)
                && dateMs == other.dateMs && read == other.read && starred == other.starred
                && messageCount == other.messageCount && hasAttachments == other.hasAttachments
                && flags == other.flags;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeArray(toRow());
        dest.writeInt(position);
    }

    public String getSnippet() {
        return snippet;
    }

    public String getSubject() {
        return subject;
    }

    /** The drafts among the conversation's messages: all of them in the drafts mailbox, else none. */
    public int numDrafts() {
        return mailboxType == Mailbox.TYPE_DRAFTS ? getMessageCount() : 0;
    }

    /** The conversation as a one-item list (empty for null), as the updaters take conversations. */
    public static ArrayList<Conversation> listOf(Conversation conversation) {
        final ArrayList<Conversation> list = new ArrayList<>(1);
        if (conversation != null) {
            list.add(conversation);
        }
        return list;
    }

    /** One line of a row: the subject, then the snippet after it; either alone when the other is empty. */
    public static String getSubjectAndSnippetForDisplay(Context context, String subject, String snippet) {
        if (TextUtils.isEmpty(snippet)) {
            return subject == null ? "" : subject;
        }
        return TextUtils.isEmpty(subject) ? snippet : subject + " - " + snippet;
    }

    /** The address of the first sender, or null without senders. */
    public String getSenderEmail() {
        return conversationInfo == null || conversationInfo.participantInfos.isEmpty() ? null
                : conversationInfo.participantInfos.get(0).email;
    }

    /** Whether a reading page has shown this conversation (setViewed). */
    public boolean isViewed() {
        return viewed;
    }
}
