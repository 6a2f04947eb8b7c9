package com.android.exchange.eas;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.RemoteException;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.network.http.HttpResponse;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.service.IEmailServiceCallback;
import com.android.emailcommon.utility.AttachmentDownloadManager;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.android.exchange.adapter.ItemOperationsParser;
import com.android.exchange.adapter.Serializer;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Downloads one attachment of an Exchange message (ItemOperations Fetch of its file reference)
 * into the attachment's content uri; the callback hears the progress (status 1) and the end
 * (status 0 when saved).
 */
public class EasLoadAttachment extends EasOperation {

    private static final String TAG = "EasLoadAttachment";

    // Tags: ItemOperations (code page 20) and AirSyncBase FileReference (code page 17)
    private static final int ITEMS_ITEMS = 1285;
    private static final int ITEMS_FETCH = 1286;
    private static final int ITEMS_STORE = 1287;
    private static final int BASE_FILE_REFERENCE = 1105;
    private static final int ITEMS_STATUS_SUCCESS = 1;

    // The statuses the callback hears
    private static final int STATUS_SUCCESS = 0;
    private static final int STATUS_IN_PROGRESS = 1;
    private static final int STATUS_ATTACHMENT_NOT_FOUND = 17;
    private static final int STATUS_REMOTE_EXCEPTION = 21;
    private static final int UI_STATE_SAVED = 3;

    private final long mAttachmentId;
    private final IEmailServiceCallback mCallback;
    private EmailContent.Attachment mAttachment;

    public EasLoadAttachment(Context context, Account account, long attachmentId,
            IEmailServiceCallback callback) {
        super(context, account);
        mAttachmentId = attachmentId;
        mCallback = callback;
    }

    /** Passes the download's progress (in percent) to the service callback. */
    public static class ProgressCallback {
        private final IEmailServiceCallback mCallback;
        private final EmailContent.Attachment mAttachment;

        public ProgressCallback(IEmailServiceCallback callback,
                EmailContent.Attachment attachment) {
            mCallback = callback;
            mAttachment = attachment;
        }

        public void onProgress(int progress) {
            report(mCallback, mAttachment.mMessageKey, mAttachment.mId, STATUS_IN_PROGRESS,
                    progress);
        }
    }

    /**
     * Stops the download of the attachment (the cancel broadcast's receiver calls this): the
     * download manager drops a queued request, or marks a running one cancelled, which ends its
     * read loop in ItemOperationsParser.
     */
    public static void cancelAttachmentDownloading(long attachmentId, Context context) {
        AttachmentDownloadManager.getInstance().cancelDownload(attachmentId);
    }

    private static void report(IEmailServiceCallback callback, long messageId, long attachmentId,
            int status, int progress) {
        if (callback == null) {
            return;
        }
        try {
            callback.onSyncStatus(messageId, attachmentId, status, progress);
        } catch (RemoteException e) {
            // The listener is gone; the download itself is not affected
        }
    }

    @Override
    public int performOperation() {
        mAttachment = EmailContent.Attachment.restoreAttachmentWithId(mContext, mAttachmentId);
        if (mAttachment == null || mAttachment.mLocation == null) {
            LogUtils.w(TAG, "no attachment to load: %d", mAttachmentId);
            report(mCallback, 0, mAttachmentId, STATUS_ATTACHMENT_NOT_FOUND, 0);
            return RESULT_OTHER_FAILURE;
        }
        int result = super.performOperation();
        report(mCallback, mAttachment.mMessageKey, mAttachmentId,
                result == STATUS_SUCCESS ? STATUS_SUCCESS : STATUS_REMOTE_EXCEPTION,
                result == STATUS_SUCCESS ? 100 : 0);
        return result;
    }

    @Override
    protected String getCommand() {
        return "ItemOperations";
    }

    @Override
    protected byte[] getRequestBody() throws IOException {
        Serializer s = new Serializer();
        s.start(ITEMS_ITEMS).start(ITEMS_FETCH)
                .data(ITEMS_STORE, "Mailbox")
                .data(BASE_FILE_REFERENCE, mAttachment.mLocation)
                .end().end().done();
        return s.toByteArray();
    }

    @Override
    protected int handleResponse(HttpResponse response) throws IOException {
        Uri contentUri = AttachmentUtilities.getAttachmentUri(mAttachment.mAccountKey,
                mAttachment.mId);
        int status;
        try (OutputStream out = mContext.getContentResolver().openOutputStream(contentUri)) {
            ItemOperationsParser parser = new ItemOperationsParser(response.getInputStream(), out,
                    mAttachmentId, mAttachment.mSize,
                    new ProgressCallback(mCallback, mAttachment));
            parser.parse();
            status = parser.getStatusCode();
        }
        if (status != ITEMS_STATUS_SUCCESS) {
            LogUtils.w(TAG, "attachment %d not fetched, status %d", mAttachmentId, status);
            return RESULT_OTHER_FAILURE;
        }
        ContentValues values = new ContentValues(2);
        values.put(EmailContent.AttachmentColumns.CONTENT_URI, contentUri.toString());
        values.put(EmailContent.AttachmentColumns.UI_STATE, UI_STATE_SAVED);
        mContext.getContentResolver().update(ContentUris.withAppendedId(
                EmailContent.Attachment.CONTENT_URI, mAttachmentId), values, null, null);
        return STATUS_SUCCESS;
    }
}
