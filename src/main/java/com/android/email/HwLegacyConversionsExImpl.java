/*
 * When draft sync is enabled and the message sits in a drafts mailbox, loads the message's stored
 * attachments and appends each as a base64 MIME body part to the given multipart. Otherwise mp is
 * left untouched. Each part's disposition is inline with a Content-ID when the attachment has a
 * content id, and attachment otherwise.
 */
package com.android.email;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.email.mail.internet.AttachmentBinaryBody;
import com.android.emailcommon.internet.MimeBodyPart;
import com.android.emailcommon.internet.MimeMultipart;
import com.android.emailcommon.internet.MimeUtility;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.huawei.emailcommon.utility.HwUtility;

/**
 * Draft mailbox attachment support.
 **/
public class HwLegacyConversionsExImpl extends HwLegacyConversionsEx {
    /**
     * upload attachement into mime multipart
     * 
     * @param context
     * @param message
     * @param mp
     * @throws MessagingException
     */
    @Override
    public void uploadAttachments(Context context, EmailContent.Message message,
            MimeMultipart mp) throws MessagingException {
        // The cheap flag is checked first, so the mailbox lookup runs only when draft sync is on.
        if (!HwUtility.isEnableSyncDraft() || !isDraftMailBox(context, message)) {
            return;
        }
        final EmailContent.Attachment[] attachments = EmailContent.Attachment.restoreAttachmentsWithMessageId(
                context, message.mId);
        if (attachments != null) {
            final int count = attachments.length;
            for (int i = 0; i < count; i++) {
                addAttachmentBodyPart(context, mp, attachments[i]);
            }
        }
    }
    
    private static void addAttachmentBodyPart(Context context, MimeMultipart mp,
            EmailContent.Attachment attachment) throws MessagingException {
        // The cached file URI is preferred, with the content URI as fallback. When both are empty,
        // only this attachment is skipped and the others are still added.
        String uri = attachment.getCachedFileUri();
        if (TextUtils.isEmpty(uri)) {
            uri = attachment.getContentUri();
        }
        if (TextUtils.isEmpty(uri)) {
            LogUtils.w("HwLegacyConversionsExImpl", "attachment uri is null");
            return;
        }
        final AttachmentBinaryBody body = new AttachmentBinaryBody(context,  Uri.parse(uri));
        final MimeBodyPart bp = new MimeBodyPart(body);
        // The long size is cast to int, so sizes beyond int range wrap.
        bp.setSize((int) attachment.mSize);
        // %n inserts the platform line separator, putting the name parameter on a folded
        // continuation line.
        bp.setHeader("Content-Type",
                String.format("%s;%n name=\"%s\"", attachment.mMimeType, attachment.mFileName));
        bp.setHeader("Content-Transfer-Encoding", "base64");
        
        // A content id marks the part inline with a Content-ID header. foldAndEncode2 is told that
        // " filename=\"" already occupies that many columns of the line.
        if (!TextUtils.isEmpty(attachment.mContentId)) {
            bp.setHeader("Content-Disposition", "inline;\n filename=\""
                    + MimeUtility.foldAndEncode2(attachment.mFileName,
                            " filename=\"".length()) + "\";\n size="
                    + Long.toString(attachment.mSize));
            bp.setHeader("Content-ID", " <" + attachment.mContentId + ">");
        } else {
            bp.setHeader("Content-Disposition", "attachment;\n filename=\""
                    + MimeUtility.foldAndEncode2(attachment.mFileName,
                    " filename=\"".length()) + "\";\n size="
                    + Long.toString(attachment.mSize));
        }
        mp.addBodyPart(bp);
    }
    
    private boolean isDraftMailBox(Context context,EmailContent.Message mUpdatedMessage) {
        // A null message, or a mailbox id that no longer resolves, counts as not a draft.
        if ( mUpdatedMessage == null ) {
            return false;
        }
        
        Mailbox mbox = Mailbox.restoreMailboxWithId(
                context, mUpdatedMessage.mMailboxKey);
        if (mbox != null) {
            // 3 is the drafts mailbox type
            return mbox.mType == Mailbox.TYPE_DRAFTS;
        }
        
        return false;
    }
}
