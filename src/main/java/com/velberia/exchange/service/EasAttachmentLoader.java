package com.velberia.exchange.service;

import android.content.Context;

import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.service.IEmailServiceCallback;
import com.android.emailcommon.utility.AttachmentUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The WPS build's attachment loading of the Exchange and Microsoft 365 services; as a base, a loader of one account's
 * attachments from its Exchange server that reports each load's status to the service's caller.
 */
public class EasAttachmentLoader extends EasServerConnection {
    /** How long an attachment's request may take: large items stream for long. */
    private static final long ATTACHMENT_TIMEOUT = 20 * 60 * 1000L;

    protected final IEmailServiceCallback mCallback;
    private com.android.exchange.EasResponse mResponse;

    public EasAttachmentLoader(Context context, com.android.emailcommon.provider.Account account,
            IEmailServiceCallback callback) {
        super(context, account);
        mCallback = callback;
    }

    /** Loads the attachment; answers the status reported for it (this base loads none: not found). */
    public int load(EmailContent.Attachment attachment) {
        return 17;
    }

    /** Posts an attachment's request, with a timeout long enough for a large item. */
    protected com.android.exchange.EasResponse sendHttpClientPostForAttachment(String command, byte[] body)
            throws IOException, java.security.cert.CertificateException {
        mResponse = sendHttpClientPost(command, body, ATTACHMENT_TIMEOUT);
        return mResponse;
    }

    /** Drops the connection of the last request, if it is still open. */
    protected void abort() {
        if (mResponse != null) {
            mResponse.close();
            mResponse = null;
        }
    }

    /** Reports an attachment's status and progress to the caller, if there is one. */
    protected static void doStatusCallback(IEmailServiceCallback callback, long messageId, long attachmentId,
            int status, int progress) {
        if (callback == null) {
            return;
        }
        try {
            callback.loadAttachmentStatus(messageId, attachmentId, status, progress);
        } catch (android.os.RemoteException e) {
            // The caller is gone
        }
    }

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
