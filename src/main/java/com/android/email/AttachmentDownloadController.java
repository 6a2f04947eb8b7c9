/*
 * Follows the download of one attachment through the shared Controller and reports its state to a
 * callback. The constructor registers a result listener wrapped to run on the given Handler.
 * unregisterCallback detaches it. startDownload or retryDownload asks the Controller to load the
 * attachment when mUiState is 0 (not downloaded) or 3 (failed), and reports 2 (downloaded)
 * straight away. Controller results drive mUiState through 1 while loading, then 3 on error or 2
 * on completion.
 */
package com.android.email;

import android.content.Context;
import android.os.Handler;

import com.android.emailcommon.internet.MimeUtility;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.EmailContent;

public class AttachmentDownloadController {
    private AttachmentLoadingAndSaveCallback callback;
    protected Controller controller;
    private Context context;
    private EmailContent.Attachment attachment;
    private long downloadId;
    private ControllerResultUiThreadWrapper<ControllerResults> resultWrapper;
    private boolean sizeFetched = false;
    private int lastProgress;

    public AttachmentDownloadController(Context ctx, long downloadId, EmailContent.Attachment attachment,
            Handler handler,  AttachmentLoadingAndSaveCallback callback) {
        this.downloadId = downloadId;
        this.attachment = attachment;
        context = ctx;
        controller = Controller.getInstance();
        resultWrapper = new ControllerResultUiThreadWrapper<ControllerResults>(handler,
                new ControllerResults());
        controller.addResultCallback(resultWrapper);
        this.callback = callback;
    }

    public interface AttachmentLoadingAndSaveCallback {
        void onProgress(long downloadId, int progress, int status);

        void onAttachmentLoaded(EmailContent.Attachment attachment);

        void onDownloadComplete(long attachmentId);
    }

    private void notifyLoaded(EmailContent.Attachment attachment) {
        this.callback.onAttachmentLoaded(attachment);
    }

    public void unregisterCallback() {
        controller.removeResultCallback(resultWrapper);
    }

    private class ControllerResults extends Controller.Result {
        @Override
        public void loadAttachmentCallback(MessagingException result, long accountId,
                long messageId, final long attachmentId, int progress,
                int percent) {
            // Results for every attachment reach every registered listener, so only results for
            // this message and attachment are handled.
            if (messageId == attachment.mMessageKey && attachmentId == attachment.mId) {
                if (result != null) {
                    // An error sets the failed state and reports progress 0.
                    attachment.mUiState = 3;
                    callback.onProgress(downloadId, 0, attachment.mUiState);
                } else if (percent != 100) {
                    lastProgress = progress;
                    attachment.mUiState = 1;
                    // Done once while the attachment's size is still zero
                    if ( (attachment.mSize == 0) && !sizeFetched) {
                        EmailContent.Attachment updateAttachment = attachment;
                        updateAttachment.refresh(context);
                        sizeFetched = true;
                    }
                    // progress is in bytes and becomes a percentage: 512 bytes of a 2048-byte
                    // attachment gives 25. With the size still 0, progress 0 is reported.
                    int retProgress = (attachment.mSize == 0) ? 0 :
                        (int) (progress * 100 / attachment.mSize);
                    callback.onProgress(downloadId, retProgress, attachment.mUiState);
                } else {
                    // Download finished
                    attachment.mUiState = 2;
                    // The row is refreshed before the flag is set and written back, so the update
                    // carries current column values.
                    attachment.refresh(context);
                    // AttachmentDownloadManager checks this flag, together with a readable content
                    // URI, to treat an attachment as already downloaded.
                    attachment.mFlags |= 0x1000;
                    attachment.update(context, attachment.toContentValues());
                    callback.onProgress(downloadId, 0, attachment.mUiState);
                    // Completion is reported through onDownloadComplete only for image MIME types.
                    // Others get only the progress call above.
                    boolean isImageMimeType = MimeUtility.mimeTypeMatchesAny(attachment.mMimeType, MzUtility.imageMimeTypes);
                    if (isImageMimeType) {
                        callback.onDownloadComplete(attachmentId);
                    }
                }
            }
        }
    }

    public EmailContent.Attachment getAttachment() {
        return attachment;
    }

    /**
     * State 1 (already loading) is ignored. State 1 is reported before the request is made, so the
     * UI shows loading at once.
     */
    public void startDownload() {
        // If it isn't downloaded (0) or failed (3), download it
        int status = attachment.mUiState;
        if (status == 3
                || status == 0) {
            attachment.mUiState = 1;
            this.callback.onProgress(downloadId, 0, 1);
            controller.loadAttachment(attachment.mId, attachment.mMessageKey,
                    attachment.mAccountKey, null, 500L);
        } else if (status == 2) {
            notifyLoaded(attachment);
        }
    }

    /**
     * Same steps as startDownload.
     */
    public void retryDownload() {
        // If it isn't downloaded (0) or failed (3), download it
        int status = attachment.mUiState;
        if (status == 3
                || status == 0) {
            attachment.mUiState = 1;
            this.callback.onProgress(downloadId, 0, 1);
            controller.loadAttachment(attachment.mId, attachment.mMessageKey,
                    attachment.mAccountKey, null, 500L);
        } else if (status == 2) {
            notifyLoaded(attachment);
        }
    }

    public int getStatus() {
        return attachment.mUiState;
    }
}
