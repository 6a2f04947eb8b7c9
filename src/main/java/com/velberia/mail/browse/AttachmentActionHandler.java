package com.velberia.mail.browse;

import android.content.ContentValues;
import android.content.Context;

import com.android.email.provider.EmailProvider;
import com.android.email.providers.Attachment;
import com.email.sdk.customUtil.sdk.ContentValues2;
import com.email.sdk.provider.EmailContent;
import com.email.sdk.utility.AttachmentUtilities;

import java.util.List;

/**
 * Starts and cancels the download of an attachment by writing its UI state (downloading 2, not
 * saved 0) and destination to its provider row; the provider queues or drops the download.
 */
public class AttachmentActionHandler {

    private final AttachmentCommandHandler mCommandHandler;

    private final AttachmentViewInterface mView;

    private Attachment mAttachment;

    public AttachmentActionHandler(Context context, AttachmentViewInterface view) {
        mCommandHandler = new AttachmentCommandHandler(context);
        mView = view;
    }

    public void setAttachment(Attachment attachment) {
        mAttachment = attachment;
    }

    public void startDownloadingAttachment(int destination) {
        ContentValues params = new ContentValues(2);
        params.put("state", Attachment.STATE_DOWNLOADING);
        params.put("destination", destination);
        mCommandHandler.sendCommand(mAttachment.uri, params);
        if (mView != null) {
            mView.setLoading(true);
        }
    }

    /**
     * Removes the saved copies of these attachments (the attachment manager's delete): each one's file is deleted
     * and its SDK row set back to not saved and flagged deleted, which drops it from the attachment list.
     */
    public void removeAttachments(List<Long> attachmentIds) {
        for (Long attachmentId : attachmentIds) {
            EmailContent.Attachment2 attachment = EmailContent.Attachment2.Companion.restoreWithId(attachmentId);
            if (attachment == null) {
                continue;
            }
            if (attachment.getContentUri() != null) {
                AttachmentUtilities.INSTANCE.deleteAttachmentFile(attachment.getContentUri());
            }
            AttachmentUtilities.INSTANCE.deleteAttachmentDirectory(attachment.getAccountKey(), attachmentId);
            ContentValues2 values = new ContentValues2();
            values.putInt("state", Attachment.STATE_NOT_SAVED);
            values.putInt("isDeleted", 1);
            com.email.sdk.provider.EmailProvider.Companion.getInstance().update(
                    com.email.sdk.provider.EmailProvider.Companion.getUri("uiattachment", attachmentId), values, null, null);
        }
    }

    /** Cancels the download of the attachment with this id. */
    public void cancelAttachment(long attachmentId) {
        ContentValues params = new ContentValues(1);
        params.put("state", Attachment.STATE_NOT_SAVED);
        mCommandHandler.sendCommand(EmailProvider.uiUri("uiattachment", attachmentId), params);
    }
}
