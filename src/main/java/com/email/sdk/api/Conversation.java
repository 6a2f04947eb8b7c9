package com.email.sdk.api;

import com.squareup.sqldelight.db.SqlCursor;
import com.email.sdk.utils.CursorUtils;
import com.email.sdk.customUtil.sdk.Uri2;

import java.util.List;
import java.util.Objects;

/**
 * A conversation of the SDK's conversation list, as the list rows and the app's wrappers read it:
 * its senders ({@link #getFrom()}, or {@link #getLabels()} when the senders were resolved),
 * subject, snippet, date, counts, flags and the uris of its messages, account and folders. Plain
 * getters and setters, so that the app's wrappers can copy and parcel it field by field.
 */
public class Conversation {
    private long id;
    private Uri2 uri;
    /** The senders as the list shows them (also read as {@link #getSenders()}). */
    private String from;
    private List<Contact2> labels;
    private String subject;
    private String snippet;
    /** The date in milliseconds (also read as {@link #getDateMs()}). */
    private long date;
    private int flags;
    /** The number of messages (also read as {@link #getNumMessages()}). */
    private int messageCount = 1;
    /** 0 for mail, 1 for a merged ad, 2 for a merged circular. */
    private int type;
    private boolean read;
    private boolean seen;
    private boolean starred;
    private boolean hidden;
    private boolean attachments;
    private Uri2 messageListUri;
    private Uri2 accountUri;
    private int numDrafts;
    private long orderKey;
    private String rawFolders;
    private int color;
    private int sendingState;
    private String permalink;
    private String fromAddress;
    private long mailboxId;
    private String messageId;

    public Conversation() {
    }

    public Conversation(long id, Uri2 uri) {
        this.id = id;
        this.uri = uri;
    }

    public Conversation(long id) {
        this(id, null);
    }

    /** The conversation row of a message list (Projection.conversationProjection), read by column name. */
    public Conversation(SqlCursor cursor) {
        this(CursorUtils.getLong(cursor, "_id", 0L), CursorUtils.getUri(cursor, "conversationUri"));
        messageListUri = CursorUtils.getUri(cursor, "messageListUri");
        subject = CursorUtils.getString(cursor, "subject");
        snippet = CursorUtils.getString(cursor, "snippet");
        date = CursorUtils.getLong(cursor, "dateReceivedMs", 0L);
        attachments = CursorUtils.getInt(cursor, "hasAttachments") != 0;
        read = CursorUtils.getInt(cursor, "read") != 0;
        seen = CursorUtils.getInt(cursor, "seen") != 0;
        starred = CursorUtils.getInt(cursor, "starred") != 0;
        flags = CursorUtils.getInt(cursor, "conversationFlags");
        accountUri = CursorUtils.getUri(cursor, "accountUri");
        from = CursorUtils.getString(cursor, "senderInfo");
        mailboxId = CursorUtils.getLong(cursor, "mailboxKey", 0L);
        type = CursorUtils.getInt(cursor, "messageType");
        messageId = String.valueOf(id);
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public long getItemId() { return id; }
    public Uri2 getUri() { return uri; }
    public void setUri(Uri2 uri) { this.uri = uri; }
    public String getFrom() { return from; }
    public void setFrom(String from) { this.from = from; }
    public String getSenders() { return from; }
    public void setSenders(String senders) { this.from = senders; }
    public List<Contact2> getLabels() { return labels; }
    public void setLabels(List<Contact2> labels) { this.labels = labels; }
    public String getSubject() { return subject; }
    public void setSubject(String subject) { this.subject = subject; }
    public String getSnippet() { return snippet; }
    public void setSnippet(String snippet) { this.snippet = snippet; }
    public long getDate() { return date; }
    public void setDate(long date) { this.date = date; }
    public long getDateMs() { return date; }
    public void setDateMs(long dateMs) { this.date = dateMs; }
    public int getFlags() { return flags; }
    public void setFlags(int flags) { this.flags = flags; }
    public int getMessageCount() { return messageCount; }
    public void setMessageCount(int messageCount) { this.messageCount = messageCount; }
    public int getNumMessages() { return messageCount; }
    public void setNumMessages(int numMessages) { this.messageCount = numMessages; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public boolean isRead() { return read; }
    public void setRead(boolean read) { this.read = read; }
    public boolean isSeen() { return seen; }
    public void setSeen(boolean seen) { this.seen = seen; }
    public boolean isStarred() { return starred; }
    public void setStarred(boolean starred) { this.starred = starred; }
    public boolean isHidden() { return hidden; }
    public void setHidden(boolean hidden) { this.hidden = hidden; }
    public boolean hasAttachments() { return attachments; }
    public boolean getHasAttachments() { return attachments; }
    public void setHasAttachments(boolean hasAttachments) { this.attachments = hasAttachments; }
    public Uri2 getMessageListUri() { return messageListUri; }
    public void setMessageListUri(Uri2 messageListUri) { this.messageListUri = messageListUri; }
    public Uri2 getAccountUri() { return accountUri; }
    public void setAccountUri(Uri2 accountUri) { this.accountUri = accountUri; }
    public int getNumDrafts() { return numDrafts; }
    public void setNumDrafts(int numDrafts) { this.numDrafts = numDrafts; }
    public long getOrderKey() { return orderKey; }
    public void setOrderKey(long orderKey) { this.orderKey = orderKey; }
    public String getRawFolders() { return rawFolders; }
    public void setRawFolders(String rawFolders) { this.rawFolders = rawFolders; }
    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public int getSendingState() { return sendingState; }
    public void setSendingState(int sendingState) { this.sendingState = sendingState; }
    public String getPermalink() { return permalink; }
    public void setPermalink(String permalink) { this.permalink = permalink; }
    public String getFromAddress() { return fromAddress; }
    public void setFromAddress(String fromAddress) { this.fromAddress = fromAddress; }
    /** The folder (mailbox) the conversation's messages are in. */
    public long getMailboxId() { return mailboxId; }
    public void setMailboxId(long mailboxId) { this.mailboxId = mailboxId; }
    /** The id of the message that stands for the conversation, as the provider's uris name it. */
    public String getMessageId() { return messageId; }
    public void setMessageId(String messageId) { this.messageId = messageId; }

    @Override
    public boolean equals(Object other) {
        return other instanceof Conversation && ((Conversation) other).id == id
                && Objects.equals(((Conversation) other).uri, uri);
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public String toString() {
        return "[conversation id=" + id + ", subject=" + subject + "]";
    }
}
