package com.velberia.mail.browse;

import android.content.ContentValues;
import android.content.Context;

import com.android.email.provider.EmailProvider;
import com.android.email.providers.Attachment;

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

    /** Cancels the download of the attachment with this id. */
    public void cancelAttachment(long attachmentId) {
        ContentValues params = new ContentValues(1);
        params.put("state", Attachment.STATE_NOT_SAVED);
        mCommandHandler.sendCommand(EmailProvider.uiUri("uiattachment", attachmentId), params);
    }
}
