package com.velberia.exchange.service;

import android.content.Context;

import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.service.IEmailServiceCallback;
import com.android.emailcommon.utility.AttachmentUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/** The WPS build's attachment loading of the Exchange and Microsoft 365 services. */
public class EasAttachmentLoader {

    /**
     * Saves a downloaded file that holds the attachment's bytes as they are (not base64) as the
     * attachment's content, which marks the row saved; the received file is then removed.
     */
    public static void finishLoadAttachmentWithOutBase64(Context context,
            EmailContent.Attachment attachment, File receivedFile, IEmailServiceCallback callback)
            throws IOException {
        try {
            AttachmentUtilities.saveAttachment(context, new FileInputStream(receivedFile), attachment);
        } finally {
            receivedFile.delete();
        }
    }

    /** Reports an attachment's download progress to the service's caller (status, bytes read so far). */
    public static class ProgressCallback {
        public final IEmailServiceCallback mCallback;
        private final EmailContent.Attachment mAttachment;

        public ProgressCallback(IEmailServiceCallback callback, EmailContent.Attachment attachment) {
            mCallback = callback;
            mAttachment = attachment;
        }

        public void doCallback(int status, int progress) {
            if (mCallback == null) {
                return;
            }
            try {
                mCallback.loadAttachmentStatus(mAttachment.mMessageKey, mAttachment.mId, status, progress);
            } catch (android.os.RemoteException e) {
                // The caller is gone; the download goes on
            }
        }
    }
}
