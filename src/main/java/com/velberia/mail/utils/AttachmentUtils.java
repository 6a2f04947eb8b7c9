package com.velberia.mail.utils;

import android.content.Context;
import android.net.Uri;

import com.android.email.provider.EmailProvider;
import com.android.email.providers.Attachment;
import com.android.email.utils.StorageUtils;
import com.android.emailcommon.provider.EmailContent;
import com.velberia.emailcommon.utility.MimeUtil;
import com.velberia.mail.browse.AttachmentActionHandler;

/**
 * The attachment helpers of the WPS screens: a size as text, the UI attachment of a stored one,
 * and a message's attachments downloaded or checked at once.
 */
public class AttachmentUtils {

    /** The destination the screens download to. */
    private static final int DESTINATION_EXTERNAL = 1;

    public static String convertToHumanReadableSize(Context context, long size) {
        return StorageUtils.formatHumanReadableSize(size);
    }

    /** The attachment in the UI's columns, as the provider lists it under its uiattachment uri. */
    public static Attachment convertAttachmentToUiAttachment(EmailContent.Attachment attachment) {
        Attachment result = new Attachment();
        result.id = attachment.mId;
        result.attachmentId = attachment.mId;
        result.name = attachment.mFileName;
        result.size = attachment.mSize;
        result.contentLength = attachment.mSize;
        result.uri = EmailProvider.uiUri("uiattachment", attachment.mId);
        result.contentType = attachment.mMimeType;
        result.mimeType = attachment.mMimeType;
        result.state = attachment.mUiState;
        result.contentUri = attachment.mContentUri == null ? null : Uri.parse(attachment.mContentUri);
        result.cachedFileUri = attachment.mCachedFileUri;
        result.flags = attachment.mFlags;
        result.contentId = attachment.mContentId;
        result.downloadedSize = attachment.mUiDownloadedSize;
        result.destination = attachment.mUiDestination;
        return result;
    }

    public static void downloadNow(Context context, Attachment attachment) {
        AttachmentActionHandler handler = new AttachmentActionHandler(context, null);
        handler.setAttachment(attachment);
        handler.startDownloadingAttachment(DESTINATION_EXTERNAL);
    }

    public static void cancelDownloadNow(Context context, Attachment attachment) {
        new AttachmentActionHandler(context, null).cancelAttachment(attachment.id);
    }

    /** Starts the download of each attachment of the message that is neither saved nor loading. */
    public static void downloadAttachmentImmediately(Context context, long messageId) {
        for (EmailContent.Attachment attachment
                : EmailContent.Attachment.restoreAttachmentsWithMessageId(context, messageId)) {
            if (attachment.mUiState != Attachment.STATE_SAVED
                    && attachment.mUiState != Attachment.STATE_DOWNLOADING) {
                downloadNow(context, convertAttachmentToUiAttachment(attachment));
            }
        }
    }

    /** True when an attachment of the message fails the security check. */
    public static boolean attachmentsSecurityCheck(Context context, long messageId) {
        for (EmailContent.Attachment attachment
                : EmailContent.Attachment.restoreAttachmentsWithMessageId(context, messageId)) {
            if (MimeUtil.attachmentSecurityCheck(attachment.mMimeType, attachment.mFileName)) {
                return true;
            }
        }
        return false;
    }
}
