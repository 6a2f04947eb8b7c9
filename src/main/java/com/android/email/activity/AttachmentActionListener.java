/*
 * Callbacks an attachment view uses to get the host Activity and thumbnails by attachment id, and
 * to ask for an attachment to be opened, saved or downloaded.
 */
package com.android.email.activity;

import android.app.Activity;
import android.graphics.Bitmap;

import com.android.emailcommon.provider.EmailContent;

public interface AttachmentActionListener {
    Bitmap getThumbnail(long attachmentId);
    Activity getActivity();
    void openAttachment(EmailContent.Attachment attachment);
    void saveAttachment(EmailContent.Attachment attachment);
    void downloadAttachment(EmailContent.Attachment attachment);
}
