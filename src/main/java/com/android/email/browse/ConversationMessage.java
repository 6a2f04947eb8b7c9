package com.android.email.browse;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.email.content.CursorCreator;
import com.android.email.providers.Account;
import com.android.email.providers.Attachment;
import com.android.email.providers.Conversation;
import com.android.email.providers.MailAppProvider;
import com.android.email.providers.Message;
import com.android.emailcommon.internet.MimeMessage;
import com.android.emailcommon.mail.MessagingException;
import com.google.common.base.Objects;

/**
 * Message built from a cursor row or a MimeMessage. It can be linked to its parent conversation
 * through a controller.
 */
public final class ConversationMessage extends Message {

    public static Account getAccount(ConversationMessage msg) {
        // Returns null for a null message. Otherwise the account is looked up from accountUri.
        return msg == null ? null : MailAppProvider.getAccountFromAccountUri(msg.accountUri);
    }

    /** Builds the message from a cursor row, or from a parcel that writeToParcel wrote. */
    public static final class Creator implements CursorCreator<ConversationMessage>,
            Parcelable.Creator<ConversationMessage> {

        @Override
        public ConversationMessage createFromCursor(Cursor cursor) {
            return new ConversationMessage(cursor);
        }

        @Override
        public ConversationMessage createFromParcel(Parcel in) {
            return new ConversationMessage(readRow(in));
        }

        @Override
        public ConversationMessage[] newArray(int size) {
            return new ConversationMessage[size];
        }

        @Override
        public String toString() {
            return "ConversationMessage CursorCreator";
        }
    }

    public static final Creator CREATOR = new Creator();

    /**
     * Controller that supplies the parent conversation of this message.
     */
    private transient MessageCursor.ConversationController conversationController;

    /** Set once a list query has handed this message on, so that a later query keeps it out. */
    public boolean loaded;

    private ConversationMessage(Cursor cursor) {
        super(cursor);
    }

    public ConversationMessage(Context context, MimeMessage message, Uri messageBaseUri)
            throws MessagingException {
        super(context, message, messageBaseUri);
    }

    public Conversation getConversation() {
        // Returns null until a controller has been set.
        return conversationController != null ? conversationController.getConversation() : null;
    }

    public int getContentHash() {
        // Changes when the text, the HTML flag, the HTML body or the set of attachment URIs
        // changes, barring hash collisions.
        return Objects.hashCode(
                bodyText, // text content
                isHtml, // is html
                bodyHtml, // html content
                getAttachmentUriHash());
    }

    private int getAttachmentUriHash() {
        int hash = 0;
        for (final Attachment attachment : getAttachments()) {
            final Uri uri = attachment.getUri();
            // Summing makes attachment order irrelevant: [A, B] and [B, A] give the same value. A
            // null URI adds 0, and overflow wraps.
            hash += uri == null ? 0 : uri.hashCode();
        }
        return hash;
    }

    public void setConversationController(MessageCursor.ConversationController controller) {
        conversationController = controller;
    }

    /** The mail card that the card analyzer found in this message (WPS build's cardinfo). */
    private com.norvavio.mail.rom.db.cardinfo.ConversationCardInfo card;

    public void setCard(com.norvavio.mail.rom.db.cardinfo.ConversationCardInfo card) {
        this.card = card;
    }

    public com.norvavio.mail.rom.db.cardinfo.ConversationCardInfo getCardInfo() {
        return card;
    }

    public long getId() {
        return id;
    }

    /** The bank bills parsed from the message (a JSON array), null without: its row's bill parse result. */
    public String getBankBill() {
        return com.android.emailcommon.utility.Utility.getFirstRowString(
                com.android.email.EmailApplication.getContext(),
                android.content.ContentUris.withAppendedId(
                        com.android.emailcommon.provider.EmailContent.Message.CONTENT_URI, id),
                new String[] {com.android.emailcommon.provider.EmailContent.MessageColumns.BILL_PARSE_RESULT},
                null, null, null, 0);
    }

    /** The body the card analyzer reads: the HTML part, or the text part when there is none. */
    public String getBody() {
        return bodyHtml != null ? bodyHtml : bodyText;
    }

    /**
     * Stars the message or takes its star off, in its row (in the background); its conversation,
     * when this is its only message, takes the same star.
     */
    public void star(final boolean newStarred) {
        starred = newStarred;
        Conversation conversation = getConversation();
        if (conversation != null && conversation.getMessageCount() <= 1) {
            conversation.starred = newStarred;
        }
        final Uri messageUri = uri;
        if (messageUri == null) {
            return;
        }
        android.os.AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                android.content.ContentValues values = new android.content.ContentValues(1);
                values.put("starred", newStarred ? 1 : 0);
                com.android.email.EmailApplication.getAppContext().getContentResolver()
                        .update(messageUri, values, null, null);
            }
        });
    }
}
