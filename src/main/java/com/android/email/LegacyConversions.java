package com.android.email;

import android.content.Context;
import android.text.TextUtils;

import com.android.email.R;

import com.android.emailcommon.internet.MimeHeader;
import com.android.emailcommon.internet.MimeUtility;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.mail.Flag;
import com.android.emailcommon.mail.Message;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.mail.Part;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.AttachmentUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/** Copies a message of a mail store into the rows of the provider. */
public class LegacyConversions {

    /** The envelope and flags of the message into its Message row. */
    public static boolean updateMessageFields(EmailContent.Message localMessage, Message message,
            long accountId, long mailboxId) throws MessagingException {
        Address[] from = message.getFrom();
        Date sentDate = message.getSentDate();
        Date internalDate = message.getInternalDate();
        localMessage.mDisplayName = from.length > 0 ? from[0].toFriendly() : null;
        if (sentDate != null) {
            localMessage.mTimeStamp = sentDate.getTime();
        } else if (internalDate != null) {
            localMessage.mTimeStamp = internalDate.getTime();
        }
        if (internalDate != null) {
            localMessage.mServerTimeStamp = internalDate.getTime();
        }
        String subject = message.getSubject();
        if (subject != null) {
            localMessage.mSubject = subject;
        }
        localMessage.mFlagRead = message.isSet(Flag.SEEN);
        localMessage.mFlagFavorite = message.isSet(Flag.FLAGGED);
        localMessage.mServerId = message.getUid();
        String messageId = message.getMessageId();
        if (messageId != null) {
            localMessage.mMessageId = messageId;
        }
        localMessage.mMailboxKey = mailboxId;
        localMessage.mAccountKey = accountId;
        localMessage.mFrom = Address.toHeader(from);
        localMessage.mTo = Address.toHeader(message.getRecipients(Message.RecipientType.TO));
        localMessage.mCc = Address.toHeader(message.getRecipients(Message.RecipientType.CC));
        localMessage.mBcc = Address.toHeader(message.getRecipients(Message.RecipientType.BCC));
        localMessage.mReplyTo = Address.toHeader(message.getReplyTo());
        return true;
    }

    /**
     * Adds an Attachment row for each part the message's rows lack (known by its place in the
     * message). The content is kept where the part's body was loaded, unless only part of the
     * message was (storePartial).
     */
    public static void updateAttachments(Context context, EmailContent.Message localMessage,
            ArrayList<Part> attachments, boolean storePartial)
            throws MessagingException, IOException {
        EmailContent.Attachment[] existing =
                EmailContent.Attachment.restoreAttachmentsWithMessageId(context, localMessage.mId);
        for (Part part : attachments) {
            addAttachment(context, localMessage, part, existing, storePartial);
        }
    }

    /** The shown parts that other parts point at by Content-ID are kept as inline attachments. */
    public static void updateInlineParts(Context context, EmailContent.Message localMessage,
            ArrayList<Part> viewables, boolean storePartial)
            throws MessagingException, IOException {
        EmailContent.Attachment[] existing =
                EmailContent.Attachment.restoreAttachmentsWithMessageId(context, localMessage.mId);
        for (Part part : viewables) {
            if (part.getContentId() != null) {
                addAttachment(context, localMessage, part, existing, storePartial);
            }
        }
    }

    private static void addAttachment(Context context, EmailContent.Message localMessage,
            Part part, EmailContent.Attachment[] existing, boolean storePartial)
            throws MessagingException, IOException {
        String[] storeData = part.getHeader(MimeHeader.HEADER_ANDROID_ATTACHMENT_STORE_DATA);
        String location = storeData == null ? null : storeData[0];
        String name = MimeUtility.getHeaderParameter(
                MimeUtility.unfoldAndDecode(part.getContentType()), "name");
        if (TextUtils.isEmpty(name)) {
            name = MimeUtility.getHeaderParameter(
                    MimeUtility.unfoldAndDecode(part.getDisposition()), "filename");
        }
        for (EmailContent.Attachment attachment : existing) {
            if (TextUtils.equals(attachment.mLocation, location)
                    && TextUtils.equals(attachment.mFileName, name)) {
                return;
            }
        }
        saveAttachmentPart(context, localMessage, part, part.getContentId() != null, storePartial);
    }

    /**
     * Saves the part as an Attachment row of the message: its name, type, size, Content-ID and
     * place in the message; its content, unless only part of the message was loaded, is saved as
     * the attachment's file, under its uri, as a download saves it. A part that is not inline
     * marks the message as having attachments.
     */
    public static void saveAttachmentPart(Context context, EmailContent.Message localMessage,
            Part part, boolean inline, boolean storePartial) throws MessagingException, IOException {
        EmailContent.Attachment attachment = newAttachment(localMessage, part);
        attachment.mSize = part.getSize();
        String size = MimeUtility.getHeaderParameter(
                MimeUtility.unfoldAndDecode(part.getDisposition()), "size");
        if (!TextUtils.isEmpty(size)) {
            try {
                attachment.mSize = Long.parseLong(size);
            } catch (NumberFormatException e) {
                // The part's own size stays.
            }
        }
        attachment.save(context);
        if (!storePartial && part.getBody() != null) {
            AttachmentUtilities.saveAttachment(context, part.getBody().getInputStream(), attachment);
        }
        if (!inline) {
            localMessage.mFlagAttachment = true;
        }
    }

    /**
     * The shown parts that other parts point at by Content-ID, added to the list as inline
     * attachments of the message, not saved (their content in mContentBytes).
     */
    public static void collectViewables(Context context, EmailContent.Message localMessage,
            ArrayList<Part> viewables, ArrayList<EmailContent.Attachment> atts)
            throws MessagingException, IOException {
        for (Part part : viewables) {
            if (part.getContentId() != null) {
                atts.add(collectPart(localMessage, part));
            }
        }
    }

    /**
     * The attachment parts, added to the list as attachments of the message, not saved (their
     * content in mContentBytes); the message then has attachments.
     */
    public static void collectAttachments(Context context, EmailContent.Message localMessage,
            ArrayList<Part> attachments, ArrayList<EmailContent.Attachment> atts)
            throws MessagingException, IOException {
        for (Part part : attachments) {
            atts.add(collectPart(localMessage, part));
            localMessage.mFlagAttachment = true;
        }
    }

    private static EmailContent.Attachment collectPart(EmailContent.Message localMessage,
            Part part) throws MessagingException, IOException {
        EmailContent.Attachment attachment = newAttachment(localMessage, part);
        if (part.getBody() != null) {
            try (java.io.InputStream in = part.getBody().getInputStream()) {
                attachment.mContentBytes = org.apache.commons.io.IOUtils.toByteArray(in);
            }
            attachment.mSize = attachment.mContentBytes.length;
        }
        return attachment;
    }

    /**
     * The attachment row of a part of the message: its name (the type's "name", else the
     * disposition's "filename"), type, Content-ID, place in the message (the store data) and keys;
     * size and content are the caller's.
     */
    private static EmailContent.Attachment newAttachment(EmailContent.Message localMessage,
            Part part) throws MessagingException {
        String[] storeData = part.getHeader(MimeHeader.HEADER_ANDROID_ATTACHMENT_STORE_DATA);
        String name = MimeUtility.getHeaderParameter(
                MimeUtility.unfoldAndDecode(part.getContentType()), "name");
        if (TextUtils.isEmpty(name)) {
            name = MimeUtility.getHeaderParameter(
                    MimeUtility.unfoldAndDecode(part.getDisposition()), "filename");
        }
        EmailContent.Attachment attachment = new EmailContent.Attachment();
        attachment.mFileName = name;
        attachment.mMimeType = part.getMimeType();
        attachment.mContentId = part.getContentId();
        attachment.mLocation = storeData == null ? null : storeData[0];
        attachment.mEncoding = "base64";
        attachment.mMessageKey = localMessage.mId;
        attachment.mAccountKey = localMessage.mAccountKey;
        return attachment;
    }

    /**
     * The type of a server folder from its name: INBOX, or the server name of a system mailbox
     * (R.string.mailbox_name_server_*), case aside; any other folder holds mail.
     */
    public static int inferMailboxTypeFromName(Context context, String mailboxName) {
        if (TextUtils.isEmpty(mailboxName)) {
            return Mailbox.TYPE_MAIL;
        }
        if ("INBOX".equalsIgnoreCase(mailboxName)) {
            return Mailbox.TYPE_INBOX;
        }
        int[][] names = {
                {R.string.mailbox_name_server_inbox, Mailbox.TYPE_INBOX},
                {R.string.mailbox_name_server_drafts, Mailbox.TYPE_DRAFTS},
                {R.string.mailbox_name_server_outbox, Mailbox.TYPE_OUTBOX},
                {R.string.mailbox_name_server_sent, Mailbox.TYPE_SENT},
                {R.string.mailbox_name_server_trash, Mailbox.TYPE_TRASH},
                {R.string.mailbox_name_server_junk, Mailbox.TYPE_JUNK}};
        for (int[] name : names) {
            if (mailboxName.equalsIgnoreCase(context.getString(name[0]))) {
                return name[1];
            }
        }
        return Mailbox.TYPE_MAIL;
    }

    /** {@link #inferMailboxTypeFromName(Context, String)} for a folder of that account. */
    public static int inferMailboxTypeFromName(Context context, String mailboxName, long accountId) {
        return inferMailboxTypeFromName(context, mailboxName);
    }

    /** The Samsung form: the envelope and flags, and the type of the mailbox it is in. */
    public static boolean updateMessageFields(Context context, EmailContent.Message localMessage,
            Message message, long accountId, long mailboxId, int mailboxType)
            throws MessagingException {
        localMessage.mMailboxType = mailboxType;
        return updateMessageFields(localMessage, message, accountId, mailboxId);
    }

    /** The shown parts into the body's text and HTML and the message's snippet. */
    public static void updateBodyFields(Context context, EmailContent.Body body,
            EmailContent.Message localMessage, ArrayList<Part> viewables)
            throws MessagingException {
        com.android.emailcommon.utility.ConversionUtilities.updateBodyFields(null, body,
                localMessage, viewables);
    }

    /** Saves a fetched part's content as the attachment's file (its content uri set). */
    public static void saveAttachmentBody(Context context,
            com.android.emailcommon.internet.MimeBodyPart part, EmailContent.Attachment attachment,
            long accountId) throws MessagingException, IOException {
        if (part.getBody() != null) {
            AttachmentUtilities.saveAttachment(context, part.getBody().getInputStream(), attachment);
        }
    }

    /** The Samsung form (the account's): each part's content is kept where its body was loaded. */
    public static void updateAttachments(Context context, EmailContent.Message localMessage,
            ArrayList<Part> attachments, com.android.emailcommon.provider.Account account)
            throws MessagingException, IOException {
        updateAttachments(context, localMessage, attachments, false);
    }
}
