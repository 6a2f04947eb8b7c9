package com.android.email.providers;

import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.android.emailcommon.internet.MimeMessage;
import com.android.emailcommon.internet.MimeUtility;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.mail.Message.RecipientType;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.mail.Part;
import com.android.emailcommon.utility.ConversionUtilities;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * A message of a conversation as the reading screen sees it: one row of
 * UIProvider.MESSAGE_PROJECTION.
 */
public class Message implements Parcelable {

    public static final String[] COLUMNS = {"_id", "serverMessageId", "uri", "conversationUri",
            "subject", "snippet", "fromAddress", "toAddresses", "ccAddresses", "bccAddresses",
            "replyToAddress", "dateReceivedMs", "bodyHtml", "bodyText", "quotedTextStartPos",
            "hasAttachments", "attachmentListUri", "joinedAttachmentInfos", "read", "starred",
            "alwaysShowImages", "accountUri", "mailboxKey", "threadKey", "inReplyTo",
            "meetingInfo", "messageFlags"};

    // Bits of the message's flags (EmailContent.Message's)
    private static final int FLAG_INCOMING_MEETING_INVITE = 0x04;
    private static final int FLAG_OUTGOING_MEETING_INVITE = 0x10;
    private static final int FLAG_OUTGOING_MEETING_ACCEPT = 0x40;
    private static final int FLAG_OUTGOING_MEETING_DECLINE = 0x80;
    private static final int FLAG_OUTGOING_MEETING_TENTATIVE = 0x100;

    public long id;
    public String serverId;
    public Uri uri;
    public Uri conversationUri;
    public String subject;
    public String snippet;
    public String from;
    public String to;
    public String cc;
    public String bcc;
    public String replyTo;
    public long dateMillis;
    public String bodyHtml;
    public String bodyText;
    public int quoteStart;
    public boolean hasAttachments;
    public Uri attachmentListUri;
    public String attachmentsJson;
    public boolean read;
    public boolean starred;
    public boolean alwaysShowImages;
    public Uri accountUri;
    public long mailbox;
    public long threadKey;
    public String inReplyTo;
    /** The meeting of an invitation, packed (PackedString). */
    public String meetingInfo;
    public int messageFlags;
    public boolean isHtml;
    /** While the message is sent from the outbox: 1, 2 or 4 while sending, -1 once it failed. */
    public int sendingState;
    /** 1: the body's inline images are downloaded at once on Wi-Fi or with auto-download. */
    public int inlineImagePolicy;
    /** A calendar event's message, with the event in eventJson. */
    public boolean isCalendarEvent;
    public String eventJson;
    /** The message's id in a remote store, handed on to the reply or forward that sends it. */
    public String remoteStoreId;
    /**
     * The Huawei build's S/MIME flags of the message (1 secure, 2 signed, 0x10 encrypted) and its
     * load state (1 complete): the program's ui message rows carry neither, so they read 0.
     */
    public int security;
    public int mLoadedStatus;
    /**
     * What the tablet compose sends with a message: the message replied to or forwarded, the draft's type, the
     * S/MIME flags and the events. The program's ui rows carry none of them: null and 0 until compose sets them.
     */
    public Uri refMessageUri;
    public int draftType;
    public int flagSmime;
    public boolean appendRefMessageContent;
    public boolean embedsExternalResources;
    private List<? extends com.velberia.mail.providers.Event> events;

    /** The attachments read from attachmentsJson; null until read, or once dropped. */
    public List<Attachment> attachments;

    public Message(Cursor cursor) {
        id = cursor.getLong(0);
        serverId = cursor.getString(1);
        uri = UIProvider.toUri(cursor.getString(2));
        conversationUri = UIProvider.toUri(cursor.getString(3));
        subject = cursor.getString(4);
        snippet = cursor.getString(5);
        from = cursor.getString(6);
        to = cursor.getString(7);
        cc = cursor.getString(8);
        bcc = cursor.getString(9);
        replyTo = cursor.getString(10);
        dateMillis = cursor.getLong(11);
        bodyHtml = cursor.getString(12);
        bodyText = cursor.getString(13);
        quoteStart = cursor.getInt(14);
        hasAttachments = cursor.getInt(15) != 0;
        attachmentListUri = UIProvider.toUri(cursor.getString(16));
        attachmentsJson = cursor.getString(17);
        read = cursor.getInt(18) != 0;
        starred = cursor.getInt(19) != 0;
        alwaysShowImages = cursor.getInt(20) != 0;
        accountUri = UIProvider.toUri(cursor.getString(21));
        mailbox = cursor.getLong(22);
        threadKey = cursor.getLong(23);
        inReplyTo = cursor.getString(24);
        meetingInfo = cursor.getString(25);
        messageFlags = cursor.getInt(26);
        isHtml = !TextUtils.isEmpty(bodyHtml);
    }

    public Message() {
    }

    /** A message read from a mail file (.eml): its headers, and its body from the viewable parts. */
    public Message(Context context, MimeMessage mime, Uri messageBaseUri)
            throws MessagingException {
        uri = messageBaseUri;
        conversationUri = messageBaseUri;
        serverId = mime.getMessageId();
        subject = mime.getSubject();
        from = Address.toHeader(mime.getFrom());
        to = Address.toHeader(mime.getRecipients(RecipientType.TO));
        cc = Address.toHeader(mime.getRecipients(RecipientType.CC));
        bcc = Address.toHeader(mime.getRecipients(RecipientType.BCC));
        replyTo = Address.toHeader(mime.getReplyTo());
        Date sent = mime.getSentDate();
        dateMillis = sent == null ? 0 : sent.getTime();
        ArrayList<Part> viewables = new ArrayList<>();
        ArrayList<Part> parts = new ArrayList<>();
        MimeUtility.collectParts(mime, viewables, parts);
        ConversionUtilities.BodyFieldData body =
                ConversionUtilities.extractBodyFields(viewables, new StringBuilder());
        bodyHtml = body.htmlContent;
        bodyText = body.textContent;
        snippet = body.snippet;
        hasAttachments = !parts.isEmpty();
        read = true;
        isHtml = !TextUtils.isEmpty(bodyHtml);
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getCc() {
        return cc;
    }

    public String getBcc() {
        return bcc;
    }

    public String[] getFromAddresses() {
        return tokenize(from);
    }

    public String[] getToAddresses() {
        return tokenize(to);
    }

    public String[] getCcAddresses() {
        return tokenize(cc);
    }

    public String[] getBccAddresses() {
        return tokenize(bcc);
    }

    public String[] getReplyToAddresses() {
        return tokenize(replyTo);
    }

    /** The addresses of a header value, each in its header form. */
    private static String[] tokenize(String addresses) {
        Address[] parsed = Address.parse(addresses);
        String[] result = new String[parsed.length];
        for (int i = 0; i < parsed.length; i++) {
            result[i] = parsed[i].toHeader();
        }
        return result;
    }

    /** The attachments the row lists, read once. */
    public List<Attachment> getAttachments() {
        if (attachments == null) {
            attachments = Attachment.fromJSONArray(attachmentsJson);
        }
        return attachments;
    }

    public List<? extends com.velberia.mail.providers.Event> getEvents() {
        return events;
    }

    public void setEvents(List<? extends com.velberia.mail.providers.Event> events) {
        this.events = events;
    }

    /** A meeting invitation that came in. */
    public boolean isInvitation() {
        return (messageFlags & FLAG_INCOMING_MEETING_INVITE) != 0;
    }

    /** A meeting invitation the user sends. */
    public boolean isOutboxEvent() {
        return (messageFlags & FLAG_OUTGOING_MEETING_INVITE) != 0;
    }

    public boolean isInviteAccepted() {
        return (messageFlags & FLAG_OUTGOING_MEETING_ACCEPT) != 0;
    }

    public boolean isInviteDeclined() {
        return (messageFlags & FLAG_OUTGOING_MEETING_DECLINE) != 0;
    }

    public boolean isInviteTentative() {
        return (messageFlags & FLAG_OUTGOING_MEETING_TENTATIVE) != 0;
    }

    /** The number of attachments; the inline ones count only when includeInline is true. */
    public int getAttachmentCount(boolean includeInline) {
        return includeInline ? getAttachments().size()
                : getAttachments().size() - getInlineAttachments().size();
    }

    /** The attachments not shown in the body: those a reply or forward carries on as files. */
    public List<Attachment> getRegularAttachments() {
        List<Attachment> regular = new ArrayList<>(getAttachments());
        regular.removeAll(getInlineAttachments());
        return regular;
    }

    /** The attachments shown in the body (images that the html names by content id). */
    public List<Attachment> getInlineAttachments() {
        List<Attachment> inline = new ArrayList<>();
        for (Attachment attachment : getAttachments()) {
            if (attachment.isInlineAttachment()) {
                inline.add(attachment);
            }
        }
        return inline;
    }

    /** Whether one of the attachments is itself a message (an .eml). */
    public boolean isEmlAttachment() {
        for (Attachment attachment : getAttachments()) {
            if (MimeUtility.mimeTypeMatches(attachment.contentType, MimeUtility.MIME_TYPE_RFC822)) {
                return true;
            }
        }
        return false;
    }

    /** Writes the attachments that attachmentsJson now lists to the message's row. */
    public void updateAttachmentsAsync(AsyncQueryHandler handler, int token, Object cookie) {
        attachments = null;
        ContentValues values = new ContentValues();
        MessageModification.putAttachments(values, getAttachments());
        handler.startUpdate(token, cookie, uri, values, null, null);
    }

    /** The names and content ids of the inline pictures, comma-separated; null for none. */
    public String getInlineImages() {
        List<String> names = new ArrayList<>();
        for (Attachment attachment : getInlineAttachments()) {
            if (!TextUtils.isEmpty(attachment.name)) {
                names.add(attachment.name);
            }
            if (!TextUtils.isEmpty(attachment.contentId)) {
                names.add(attachment.contentId);
            }
        }
        return names.isEmpty() ? null : TextUtils.join(",", names);
    }

    /** Reads a message that writeToParcel wrote (a draft that the Drafts list hands compose). */
    public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(readRow(in));
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    /** The cursor of one row that a parcel written by writeToParcel holds. */
    protected static Cursor readRow(Parcel in) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS, 1);
        cursor.addRow(in.readArray(Message.class.getClassLoader()));
        cursor.moveToFirst();
        return cursor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeArray(new Object[] {id, serverId, UIProvider.toString(uri),
                UIProvider.toString(conversationUri), subject, snippet, from, to, cc, bcc, replyTo,
                dateMillis, bodyHtml, bodyText, quoteStart, hasAttachments ? 1 : 0,
                UIProvider.toString(attachmentListUri), attachmentsJson, read ? 1 : 0,
                starred ? 1 : 0, alwaysShowImages ? 1 : 0, UIProvider.toString(accountUri),
                mailbox, threadKey, inReplyTo, meetingInfo, messageFlags});
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Message && id == ((Message) o).id
                && Objects.equals(uri, ((Message) o).uri);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, uri);
    }
}
