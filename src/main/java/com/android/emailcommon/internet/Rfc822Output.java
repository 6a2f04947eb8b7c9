package com.android.emailcommon.internet;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.email.provider.Utilities;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.mail.Body;
import com.android.emailcommon.mail.Message;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.mail.PackedString;
import com.android.emailcommon.provider.EmailContent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/** Writes a saved message (its row, body and attachments) out as RFC 822 text, to send or upload. */
public class Rfc822Output {

    /**
     * Writes the message of that id. The BCC header is written only when sendBcc is set; the
     * text and the HTML of the body make a multipart/alternative, the attachments a
     * multipart/mixed around it.
     */
    public static void writeTo(Context context, long messageId, OutputStream out,
            boolean useSmartReply, boolean sendBcc) throws IOException, MessagingException {
        EmailContent.Message message = EmailContent.Message.restoreMessageWithId(context, messageId);
        if (message == null) {
            throw new MessagingException("Message #" + messageId + " is gone");
        }
        EmailContent.Body body = EmailContent.Body.restoreBodyWithMessageId(context, messageId);
        String text = body == null ? null : body.mTextContent;
        // A body picture shown from its file's uri is named by its content id again.
        String html = body == null || body.mHtmlContent == null ? null
                : Utilities.replaceDataCid(body.mHtmlContent);

        MimeMessage mime = new MimeMessage();
        mime.setSentDate(new Date(message.mTimeStamp > 0 ? message.mTimeStamp
                : System.currentTimeMillis()));
        if (message.mSubject != null) {
            mime.setSubject(message.mSubject);
        }
        if (!TextUtils.isEmpty(message.mMessageId)) {
            mime.setMessageId(message.mMessageId);
        }
        mime.setFrom(Address.getFirstAddress(message.mFrom));
        mime.setRecipients(Message.RecipientType.TO, Address.parse(message.mTo));
        mime.setRecipients(Message.RecipientType.CC, Address.parse(message.mCc));
        if (sendBcc) {
            mime.setRecipients(Message.RecipientType.BCC, Address.parse(message.mBcc));
        }
        mime.setReplyTo(Address.parse(message.mReplyTo));
        mime.setHeader("MIME-Version", "1.0");

        Body textBody = null;
        String textType = "text/plain";
        String calendar = calendarOf(message);
        if ((text != null && html != null) || calendar != null) {
            MimeMultipart alternative = new MimeMultipart();
            alternative.setSubType("alternative");
            alternative.addBodyPart(new MimeBodyPart(new TextBody(text == null ? "" : text),
                    "text/plain"));
            if (html != null) {
                alternative.addBodyPart(new MimeBodyPart(new TextBody(html), "text/html"));
            }
            if (calendar != null) {
                // The invitation, which the receiving side reads back into its meeting info.
                alternative.addBodyPart(new MimeBodyPart(new TextBody(calendar),
                        "text/calendar; method=REQUEST; charset=utf-8"));
            }
            textBody = alternative;
        } else if (html != null) {
            textBody = new TextBody(html);
            textType = "text/html";
        } else {
            textBody = new TextBody(text == null ? "" : text);
        }

        EmailContent.Attachment[] attachments =
                EmailContent.Attachment.restoreAttachmentsWithMessageId(context, messageId);
        if (attachments.length == 0) {
            mime.setHeader(MimeHeader.HEADER_CONTENT_TYPE, textType);
            mime.setBody(textBody);
        } else {
            MimeMultipart mixed = new MimeMultipart();
            mixed.addBodyPart(textBody instanceof MimeMultipart
                    ? new MimeBodyPart(textBody) : new MimeBodyPart(textBody, textType));
            for (EmailContent.Attachment attachment : attachments) {
                mixed.addBodyPart(attachmentPart(context, attachment));
            }
            mime.setBody(mixed);
        }
        mime.writeTo(out);
        out.flush();
    }

    /** The iCalendar text of the message's meeting info (a composed event), or null. */
    private static String calendarOf(EmailContent.Message message) {
        if (TextUtils.isEmpty(message.mMeetingInfo)) {
            return null;
        }
        PackedString info = new PackedString(message.mMeetingInfo);
        String date = "1".equals(info.get("ALLDAY")) ? ";VALUE=DATE:" : ":";
        StringBuilder ics = new StringBuilder("BEGIN:VCALENDAR\r\nVERSION:2.0\r\nMETHOD:")
                .append(info.get("METHOD")).append("\r\nBEGIN:VEVENT\r\nUID:")
                .append(info.get("UID")).append("\r\nDTSTART").append(date)
                .append(info.get("DTSTART")).append("\r\nDTEND").append(date)
                .append(info.get("DTEND")).append("\r\nSUMMARY:").append(info.get("TITLE"))
                .append("\r\nORGANIZER:mailto:").append(info.get("ORGMAIL"));
        if (!TextUtils.isEmpty(info.get("LOC"))) {
            ics.append("\r\nLOCATION:").append(info.get("LOC"));
        }
        return ics.append("\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n").toString();
    }

    private static MimeBodyPart attachmentPart(Context context, EmailContent.Attachment attachment)
            throws IOException, MessagingException {
        BinaryTempFileBody body = new BinaryTempFileBody();
        try (OutputStream out = body.getOutputStream()) {
            if (attachment.mContentBytes != null) {
                out.write(attachment.mContentBytes);
            } else {
                String uri = attachment.mContentUri != null
                        ? attachment.mContentUri : attachment.mCachedFileUri;
                if (uri != null) {
                    try (InputStream in = context.getContentResolver().openInputStream(
                            Uri.parse(uri))) {
                        byte[] buffer = new byte[8192];
                        int count;
                        while (in != null && (count = in.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                        }
                    }
                }
            }
        }
        String fileName = attachment.mFileName == null ? "attachment" : attachment.mFileName;
        String encodedName = MimeUtility.foldAndEncode(fileName, 0);
        MimeBodyPart part = new MimeBodyPart(body, String.format("%s;\n name=\"%s\"",
                attachment.mMimeType == null ? "application/octet-stream" : attachment.mMimeType,
                encodedName));
        part.setHeader(MimeHeader.HEADER_CONTENT_TRANSFER_ENCODING, "base64");
        if (attachment.mContentId != null) {
            part.setHeader(MimeHeader.HEADER_CONTENT_DISPOSITION, "inline");
            part.setHeader(MimeHeader.HEADER_CONTENT_ID, "<" + attachment.mContentId + ">");
        } else {
            part.setHeader(MimeHeader.HEADER_CONTENT_DISPOSITION, String.format(
                    "attachment;\n filename=\"%s\";\n size=%d", encodedName, attachment.mSize));
        }
        return part;
    }

    /** The RFC 822 text of the message, as bytes. */
    public static byte[] toByteArray(Context context, long messageId, boolean sendBcc)
            throws IOException, MessagingException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeTo(context, messageId, out, false, sendBcc);
        return out.toByteArray();
    }
}
