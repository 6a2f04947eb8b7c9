/*
 * Assembles an outgoing MIME message in stages. Headers come from the provider Message, and empty
 * values are skipped. The body text and HTML come from the stored Body, optionally cut at the
 * quoted-text position. Attachments come from the caller or, when none are given, from the
 * provider. Inline images are looked up from the body content. With no attachments and no inline
 * images, the body becomes the message's single content. Otherwise a multipart is built: a nested
 * part holds the text and the inline images, followed by each attachment.
 */
package com.velberia.smime;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.emailcommon.provider.EmailContent.Attachment;
import com.android.emailcommon.provider.EmailContent.Body;
import com.android.emailcommon.provider.EmailContent.Message;
import com.velberia.email.mail.attachment.utils.AttachmentUtils;
import com.android.emailcommon.internet.MimeUtility;
import com.android.emailcommon.mail.Address;
import com.android.exchange.Eas;
import com.velberia.log.utils.LogUtils;
import com.velberia.mail.utils.Utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.apache.james.mime4j.codec.EncoderUtil;

/**
 * Builds a javax.mail MimeMessage from an EmailProvider message.
 */
public class MimeMessageUtil {
    /**
     * Positions in the two-element array returned by buildBodyText: plain text first, HTML second;
     * either slot may be null.
     */
    private static final int INDEX_BODY_TEXT = 0;
    private static final int INDEX_BODY_HTML = 1;

    /**
     * Generate a MimeMessage from an EmailProvider Message.
     * @param message Message to convert.
     */
    public static MimeMessage makeMessage(Context context, Message message, boolean blockQuotes,
                                          boolean includeBcc, List<Attachment> attachments, boolean useRawBody) throws
            MessagingException {
        // A null message yields null instead of an exception.
        if (message == null) {
            return null;
        }
        Properties props = System.getProperties();
        // The session comes from the JVM system properties and is only needed to construct the
        // MimeMessage.
        MimeMessage out = new MimeMessage(Session.getDefaultInstance(props, null));

        writeHeader(out, "Date", Eas.DATE_FORMAT.format(new Date(message.mTimeStamp)));
        writeEncodedHeader(out, "Subject", message.mSubject);
        writeHeader(out, "Message-ID", message.mMessageId);
        writeAddressHeader(out, "From", message.mFrom);
        writeAddressHeader(out, "To", message.mTo);
        writeAddressHeader(out, "Cc", message.mCc);
        // read receipt requested
        if ((message.mFlags & 0x800000) != 0) {
            // Each of the three receipt headers carries the sender's From address, converted from
            // its packed form.
            String emailAddress = Address.packedToHeader(message.mFrom);
            writeAddressHeader(out, "Disposition-Notification-To", emailAddress);
            writeAddressHeader(out, "X-Confirm-Reading-To", emailAddress);
            writeAddressHeader(out, "Return-Receipt-To", emailAddress);
        }
        // Blind recipients appear in the output only when the caller asks for them.
        if (includeBcc) {
            writeAddressHeader(out, "Bcc", message.mBcc);
        }
        writeAddressHeader(out, "Reply-To", message.mReplyTo);
        // May return null. buildBodyText and writeReferences both accept a null body.
        Body body = Body.restoreBodyWithMessageId(context, message.mId);
        writeReferences(context, out, body);
        writeHeader(out, "MIME-Version", "1.0");

        // Build the body parts
        String[] bodies = buildBodyText(body, blockQuotes);

        // Only a null list triggers loading from the provider by message id. An empty list passed
        // in stays empty, and the message is then built with no attachments.
        if (attachments == null) {
            attachments = Arrays.asList(Attachment.restoreAttachmentsWithMessageId(context,
                    message.mId, false));
        }

        boolean hasAttachments = attachments.size() > 0;
        Map<String, Attachment> inLineImages = new HashMap<String, Attachment>();
        // If the body was null, both slots are null and inline-image lookup is skipped, so the map
        // stays empty.
        if ((bodies[INDEX_BODY_TEXT] != null || bodies[INDEX_BODY_HTML] != null)) {
            String replaceContent = bodies[INDEX_BODY_TEXT];
            if (replaceContent == null) {
                replaceContent = bodies[INDEX_BODY_HTML];
            }
            // The raw body is the untrimmed stored content, so images referenced after the
            // quoted-text cut are still found. Body is non-null here because at least one slot is
            // set.
            if (useRawBody) {
                replaceContent = body.mTextContent;
                if (replaceContent == null) {
                    replaceContent = body.mHtmlContent;
                }
            }

            inLineImages = AttachmentUtils.getInlineImage(replaceContent, context);
        }


        // Plain single-part path: makeText sets the content type and content directly on the
        // message.
        if (!hasAttachments && inLineImages.isEmpty()) {
            // If there are no attachments or inline images, don't create Part, BodyPart, etc.
            // Just attach the body and be done.
            makeText(out, bodies);
            return out;
        }

        // If there is exactly one attachment, that attachment has flag 1 set, and
        // inLineImages is empty, the main part is "multipart/alternative".
        String type = "mixed";
        // Flag bit 1 also suppresses the Content-Disposition header in makeAttachmentPart.
        if (attachments.size() == 1) {
            Attachment attachment = attachments.get(0);
            if ((attachment.mFlags & 1) != 0 && inLineImages.isEmpty()) {
                type = "alternative";
            }
        }

        // Build the multipart message

        MimeMultipart mp = new MimeMultipart();

        MimeBodyPart mainBody = new MimeBodyPart();
        mainBody.addHeader("Content-Type", "multipart/" + type);
        MimeMultipart multipart = new MimeMultipart(type);
        // makeTextPart needs at least one non-null slot, so it is called only under this check.
        if (bodies[INDEX_BODY_TEXT] != null || bodies[INDEX_BODY_HTML] != null) {
            multipart.addBodyPart(makeTextPart(bodies, inLineImages));
        }
        // Each inline image becomes a part next to the text that references it by Content-ID.
        Iterator<String> iterator = inLineImages.keySet().iterator();
        while (iterator.hasNext()) {
            String cid = iterator.next();
            Attachment attach = inLineImages.get(cid);
            multipart.addBodyPart(makeAttachmentPart(attach, context));
        }
        mainBody.setContent(multipart);
        mp.addBodyPart(mainBody);

        // Attachments are added in list order after mainBody.
        for (Attachment attachment : attachments) {
            mp.addBodyPart(makeAttachmentPart(attachment, context));
        }

        out.setContent(mp);
        return out;
    }

    private static MimeBodyPart makeAttachmentPart(Attachment attachment, Context context) throws
            MessagingException {
        MimeBodyPart part = new MimeBodyPart();

        // The file name is encoded with EncoderUtil only when it needs encoding, for example when
        // it holds non-ASCII characters.
        part.addHeader("Content-Type", String.format("%s;\r\n name=\"%s\"", attachment.mMimeType,
                EncoderUtil.encodeIfNecessary(attachment.mFileName, EncoderUtil.Usage.WORD_ENTITY, 7)));
        part.addHeader("Content-Transfer-Encoding", "base64");
        // Parts with flag bit 1 set get no Content-Disposition. Otherwise a part with a content id
        // is marked inline and any other is marked attachment. For example, "report.pdf" with no
        // content id and mSize 2048 gives: attachment, filename="report.pdf", size=2048.
        if ((attachment.mFlags & 1) == 0) {
            String disposition;
            if (attachment.mContentId != null) {
                disposition = "inline";
            } else {
                disposition = "attachment";
            }

            String s = String.format(Locale.US, disposition + ";\r\n filename=\"%s\";\r\n size=%d",
                    EncoderUtil.encodeIfNecessary(attachment.mFileName, EncoderUtil.Usage.WORD_ENTITY, 11), attachment.mSize);
            part.addHeader("Content-Disposition",
                    s);
        }
        if (attachment.mContentId != null) {
            part.addHeader("Content-ID", "<" + attachment.mContentId + ">");
        }
        // Data source order: the cached file URI, else the content URI. The chosen URI is resolved
        // to an absolute path and probed with checkExists.
        String cachedFileUri = attachment.getCachedFileUri();
        if (TextUtils.isEmpty(cachedFileUri)) {
            cachedFileUri = attachment.getContentUri();
        }
        if (!TextUtils.isEmpty(cachedFileUri)) {
            Uri att = Uri.parse(cachedFileUri);
            Uri parse = Uri.parse(AttachmentUtils.getAbsolutePathFromInternalUri(context, att));
            boolean exist = checkExists(context, parse);
            // When the resolved path cannot be opened, the content URI is read fully into memory.
            // An IOException is logged, and the part is left with headers but no data.
            if (!exist) {
                att = Uri.parse(attachment.getContentUri());
                try (InputStream inputStream = context.getContentResolver().openInputStream(att)) {
                    part.setDataHandler(new DataHandler(new ByteArrayDataSource
                            (inputStream, attachment.mMimeType)));
                } catch (IOException e) {
                    LogUtils.e(LogUtils.TAG, "input stream: " + e.getMessage());
                }
            } else {
                // The file source reads the content from the path when the part is written.
                part.setDataHandler(new DataHandler(new FileDataSource(parse.getPath())));
            }
        } else if (attachment.mContentBytes != null) {
            part.setDataHandler(new DataHandler(new ByteArrayDataSource(attachment
                    .mContentBytes, attachment.mMimeType)));
        }
        return part;
    }

    /**
     * Returns true whenever openInputStream does not throw FileNotFoundException, even if it
     * returns null. Other exceptions are not caught and reach the caller.
     */
    private static boolean checkExists(Context context,Uri contentUri) {
        try {
            InputStream inputStream = context.getContentResolver().openInputStream
                    (contentUri);
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                    // only existence matters here
                }
            }
            return true;
        } catch (FileNotFoundException e) {
            return false;
        }
    }

    /**
     * Sets bodyText as the content of the message.
     * Changes mime type depending on bodyText's type.
     */
    private static void makeText(MimeMessage out, String[] bodies)
            throws MessagingException {
        // If both slots are null, the result is an empty plain-text body. If only HTML exists,
        // bodyText is null here and the HTML branch below runs.
        String bodyText = bodies[INDEX_BODY_HTML] == null && bodies[INDEX_BODY_TEXT] == null ? ""
                : bodies[INDEX_BODY_TEXT];
        boolean isHtmlContent = false;
        if (bodyText == null) {
            StringBuffer sb = new StringBuffer(bodies[INDEX_BODY_HTML]);
            // The Utils helper rewrites the HTML before sending, and the result is labelled
            // text/html.
            bodyText = Utils.getHtmlWithoutNetease(sb);
            isHtmlContent = true;
        }
        // Headers and content are set only when the resulting text is non-null.
        if (bodyText != null) {
            String bodyType = "text/" + (isHtmlContent ? "html" : "plain") + "; charset=utf-8";
            out.addHeader("Content-Type", bodyType);
            out.addHeader("Content-Transfer-Encoding", "base64");
            out.setContent(bodyText, bodyType);
        }
    }

    /**
     * Generates MimeBodyPart which includes bodyText.
     * Changes mime type depending on bodyText's type and points inline images at their cid.
     */
    private static MimeBodyPart makeTextPart(String[] bodies, Map<String, Attachment> inLineImages)
            throws MessagingException {
        MimeBodyPart bp = new MimeBodyPart();
        boolean isHtmlContent = false;
        // Plain text wins over HTML. A caller must ensure at least one slot is non-null, since a
        // null HTML string cannot seed the StringBuffer.
        String bodyText = bodies[INDEX_BODY_TEXT];
        if (bodyText == null) {
            StringBuffer sb = new StringBuffer(bodies[INDEX_BODY_HTML]);
            bodyText = Utils.getHtmlWithoutNetease(sb);
            isHtmlContent = true;
        }
        if (bodyText != null) {
            String bodyType = "text/" + (isHtmlContent ? "html" : "plain") + "; charset=utf-8";
            bp.addHeader("Content-Type", bodyType);
            bp.addHeader("Content-Transfer-Encoding", "base64");
            // Each map key is the reference found in the body. For example, with mContentId "img1"
            // every occurrence of the key becomes "cid:img1", and the attribute data-cid="img1" is
            // removed. This also applies when the body is plain text.
            if (inLineImages != null && !inLineImages.isEmpty()) {
                Iterator<String> iterator = inLineImages.keySet().iterator();
                while (iterator.hasNext()) {
                    String originCid = iterator.next();
                    String cid = "cid:" + inLineImages.get(originCid).mContentId;
                    bodyText = bodyText.replace(originCid, cid);
                    String useOrigin = " data-cid=\"" + inLineImages.get(originCid).mContentId + "\"";
                    bodyText = bodyText.replace(useOrigin, "");
                }
            }
            bp.setContent(bodyText, bodyType);
        }
        return bp;
    }

    /**
     * Write an encoded header to a MimeMessage, folding the encoded string as may be required
     * by MIME standards.
     *
     * @param message A MimeMessage that is being constructed
     * @param name The name of the new header
     * @param value The (unencoded) value of the header
     */
    private static void writeEncodedHeader(MimeMessage message, String name, String value)
            throws MessagingException {
        if (value != null && value.length() > 0) {
            // The offset name.length() + 2 covers the header name plus ": " on the first line,
            // e.g. 9 for "Subject", so folded lines stay within the limit.
            message.addHeader(name, MimeUtility.foldAndEncode2(value, name.length() + 2));
        }
    }

    /**
     * Write a simple (unencoded) header to a MimeMessage.
     *
     * @param message a message
     * @param name The name of the new header
     * @param value The (unencoded) value of the header
     */
    private static void writeHeader(MimeMessage message, String name, String value) throws
            MessagingException {
        // Null or empty values write no header, so optional fields such as Message-ID simply
        // disappear.
        if (value != null && value.length() > 0) {
            message.addHeader(name, value);
        }
    }

    /**
     * Takes a packed list of addresses in {@code addressList} and writes them into a MimeMessage as an
     * address header with the given {@code fieldName}.
     */
    private static void writeAddressHeader(MimeMessage message, String fieldName, String addressList)
            throws MessagingException {
        if (addressList != null && addressList.length() > 0) {
            // The packed provider format is converted to RFC header syntax, then folded with the
            // same name-plus-two offset, e.g. 4 for "To".
            String encodedHeader = MimeUtility.fold(Address.packedToHeader(addressList),
                    fieldName.length() + 2);
            message.addHeader(fieldName, encodedHeader);
        }
    }

    /**
     * Add a References header to a MimeMessage.
     */
    private static void writeReferences(Context context, MimeMessage message, Body body)
            throws MessagingException {
        // Nothing is written for a null body, a source key of zero or less, or a source message
        // that no longer exists.
        if (body == null) {
            return;
        }
        if (body.mSourceKey <= 0) {
            return;
        }

        Message refMessage = Message.restoreMessageWithId(context, body.mSourceKey);
        if (refMessage == null) {
            return;
        }

        // Falls back to the server id when the referenced message has no Message-ID.
        final String messageId = TextUtils.isEmpty(refMessage.mMessageId) ?
                refMessage.mServerId : refMessage.mMessageId;
        writeHeader(message, "References", messageId);
    }


    /**
     * Returns {text, html} from the body, or two nulls for a null body. The cut applies only when
     * quoteText is true and mQuotedTextStartPos is above zero.
     */
    static String[] buildBodyText(Body body, boolean quoteText) {
        // First, add the standard message body (either text, html or both)
        if (body == null) {
            return new String[2];
        }
        String text = body.mTextContent;
        String html = body.mHtmlContent;

        String[] parts = new String[] {text, html};
        // Cut the body at the quoted text start, if requested
        int offset =  body.mQuotedTextStartPos;
        if (!quoteText || offset <= 0) {
            return parts;
        }

        // Only one slot is cut: the text if it exists, otherwise the HTML. An offset at or beyond
        // the length leaves the string whole. For example, text of length 500 with offset 120
        // keeps its first 120 characters.
        if (parts[INDEX_BODY_TEXT] != null) { // Handle text part
            if (offset < parts[INDEX_BODY_TEXT].length()) {
                parts[INDEX_BODY_TEXT] = parts[INDEX_BODY_TEXT].substring(0, offset);
            }
        } else if (parts[INDEX_BODY_HTML] != null) { // Handle html part
            if (offset < parts[INDEX_BODY_HTML].length()) {
                parts[INDEX_BODY_HTML] = parts[INDEX_BODY_HTML].substring(0, offset);
            }
        }

        return parts;
    }
}
