package com.email.sdk.api;

import com.email.sdk.customUtil.sdk.AccountCursor;
import com.email.sdk.customUtil.sdk.Uri2;
import com.email.sdk.utils.CursorUtils;
import com.squareup.sqldelight.db.SqlCursor;

/**
 * A row of the search results as the search screen lists it: one conversation found (its sender, subject,
 * snippet, time, read, starred and attachment state, its account and mailbox), read by column name from the
 * provider's search cursor (Projection.searchProjection()). The screen marks the row it opened as selected.
 */
public class Message3 {
    /** The row kinds of the search list: a header, the footer that loads more, a conversation. */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_FOOTER = 1;
    public static final int TYPE_CONVERSATION = 2;

    private int type = TYPE_CONVERSATION;
    private long id;
    private Uri2 conversationId;
    private String subject;
    private String snippet;
    private long timestamp;
    private boolean hasAttachment;
    private boolean read;
    private int starred;
    private String accountId;
    private String sender;
    private long mailboxId;
    private boolean selected;

    public Message3(SqlCursor sqlCursor) {
        AccountCursor cursor = CursorUtils.toAccountCursor(sqlCursor);
        id = longOf(cursor, "_id");
        String conversationUri = stringOf(cursor, "conversationUri");
        conversationId = conversationUri == null ? null : Uri2.parse(conversationUri);
        subject = stringOf(cursor, "subject");
        snippet = stringOf(cursor, "snippet");
        timestamp = longOf(cursor, "dateReceivedMs");
        hasAttachment = longOf(cursor, "hasAttachments") != 0;
        read = longOf(cursor, "read") != 0;
        starred = (int) longOf(cursor, "starred");
        String accountUri = stringOf(cursor, "accountUri");
        accountId = accountUri == null ? null : Uri2.parse(accountUri).getLastPathSegment();
        sender = stringOf(cursor, "senderInfo");
        mailboxId = longOf(cursor, "mailboxKey");
    }

    private Message3() {
    }

    /** The search list's last row: the footer that loads more results from the server. */
    public static Message3 footer() {
        Message3 row = new Message3();
        row.type = TYPE_FOOTER;
        return row;
    }

    private static String stringOf(AccountCursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    private static long longOf(AccountCursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        Long value = index < 0 ? null : cursor.getLong(index);
        return value == null ? 0 : value;
    }

    public int getType() { return type; }
    public long getId() { return id; }
    public Uri2 getConversationId() { return conversationId; }
    public String getSubject() { return subject; }
    public void setSubject(String subject) { this.subject = subject; }
    public String getSnippet() { return snippet; }
    /** When the message arrived: what the row shows, and where the next page of a search starts. */
    public long getDate() { return timestamp; }
    public long getTimestamp() { return timestamp; }
    public boolean hasAttachment() { return hasAttachment; }
    public boolean isRead() { return read; }
    public int getStarred() { return starred; }
    public String getAccountId() { return accountId; }
    public String getSender() { return sender; }
    public long getMailboxId() { return mailboxId; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
}
