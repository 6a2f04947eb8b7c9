/*
 * Pairs an attachment id with its preview time in public, mutable fields.
 */
package com.velberia.email.mail.attachment;

public class PreviewTime {
    public long mAttachmentId;
    public long mPreviewTime;

    public PreviewTime(long attachmentId, long previewTime) {
        this.mAttachmentId = attachmentId;
        this.mPreviewTime = previewTime;
    }
}
