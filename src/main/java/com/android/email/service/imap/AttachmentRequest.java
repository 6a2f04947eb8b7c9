package com.android.email.service.imap;

import com.android.email.Request;
import com.android.emailcommon.provider.EmailContent;

/**
 * A request to the sync thread of a message's mailbox: load one attachment of the message
 * (mEntityId), in the background or because the user asked for it.
 */
public class AttachmentRequest extends Request {
    public final long mEntityId;
    public final long mAttachmentId;
    public final boolean mBackground;

    public AttachmentRequest(EmailContent.Attachment attachment, boolean background) {
        super(attachment.mMessageKey);
        mEntityId = attachment.mMessageKey;
        mAttachmentId = attachment.mId;
        mBackground = background;
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof AttachmentRequest) && ((AttachmentRequest) o).mAttachmentId == mAttachmentId;
    }

    @Override
    public int hashCode() {
        return (int) mAttachmentId;
    }
}
