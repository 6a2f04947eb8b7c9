/*
 * Downloads a set of attachments one at a time through the shared Controller and tells a
 * MultiAttDownloadCallBack when all are present or when any fails. The constructor registers a
 * result wrapper bound to a main-looper handler, but nothing starts until downloadNext is called.
 * downloadNext picks the first map entry not yet in downloadedIds. An attachment already stored
 * counts as downloaded at once; otherwise loadAttachment is requested and loadAttachmentCallback
 * later reports progress, an error or completion. Success and failure both end in cancelDownloads,
 * which unregisters the wrapper and clears the map and list.
 */
package com.android.email;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;

import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SendingAttachmentDownloadController {

    protected Controller controller;
    private Context context = null;
    private long accountId;
    private String sourceName;
    private HashMap<Long, EmailContent.Attachment> attachmentsById;
    /**
     * The same object must be passed to removeResultCallback to stop receiving results.
     */
    private ControllerResultUiThreadWrapper<ControllerResults> resultWrapper;
    private Handler handler;
    private ArrayList<Long> downloadedIds = new ArrayList<>();
    private MultiAttDownloadCallBack callback;
    private boolean cancelled = false;

    public SendingAttachmentDownloadController(Context context, long accountId, String sourceName, HashMap<Long, EmailContent.Attachment> attachmentsById, MultiAttDownloadCallBack callBack) {
        this.context = context;
        this.accountId = accountId;
        this.sourceName = sourceName;
        this.handler = new Handler(context.getMainLooper());
        this.attachmentsById = attachmentsById;
        this.controller = Controller.getInstance();
        resultWrapper = new ControllerResultUiThreadWrapper<>(handler, new ControllerResults());
        controller.addResultCallback(resultWrapper);
        this.callback = callBack;
    }

    private class ControllerResults extends Controller.Result {
        @Override
        public void loadAttachmentCallback(MessagingException result, long accoutId, long messageKey, long attachmentId, int progress, int status) {
            // Results for attachments outside this set are ignored; once cancelDownloads empties
            // the map, every late result is dropped here.
            if (attachmentsById == null || attachmentsById.size() == 0 || !attachmentsById.containsKey(attachmentId)) {
                return;
            }

            EmailContent.Attachment attachment = attachmentsById.get(attachmentId);
            // A result for a known id but a different message fails the whole batch.
            if (attachment == null || messageKey != attachment.mMessageKey) {
                onDownloadError(null);
                return;
            }

            if (result != null) {
                onDownloadError(result);
                return;
            }

            // Any status other than 100 is treated as progress, with the attachment's size, cast
            // to int, as the maximum.
            if (status != 100) {
                updateProgress(progress, (int) attachment.mSize);
            } else {
                // Reloads the attachment from the provider so the flag update starts from its
                // current flags; if the file is still missing after completion, the batch fails.
                EmailContent.Attachment localAttachment = EmailContent.Attachment.restoreAttachmentWithId(context, attachmentId);
                if (Utility.attachmentExists(context, localAttachment)) {
                    localAttachment.mFlags |= 0x1000;
                    ContentValues update = new ContentValues();
                    update.put("flags", localAttachment.mFlags);
                    localAttachment.update(context, update);
                    onAttachmentDownloaded(attachmentId);
                } else {
                    onDownloadError(null);
                    return;
                }
            }
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Clears the map passed to the constructor, not a copy, so the caller's map is emptied too.
     */
    private void cancelDownloads() {
        cancelled = true;
        controller.removeResultCallback(resultWrapper);
        if (attachmentsById != null) {
            attachmentsById.clear();
        }
        if (downloadedIds != null) {
            downloadedIds.clear();
        }
    }

    /**
     * Checks every attachment's mId rather than its map key; an empty map or empty list gives
     * false.
     */
    private boolean allAttachmentsDownloaded() {
        if (downloadedIds == null || attachmentsById == null || downloadedIds.size() == 0 || attachmentsById.size() == 0) {
            return false;
        }

        for (Map.Entry<Long, EmailContent.Attachment> entry : attachmentsById.entrySet()) {
            EmailContent.Attachment attachment = entry.getValue();
            if (!downloadedIds.contains(attachment.mId)) {
                return false;
            }
        }
        return true;
    }

    /**
     * An attachment already present completes immediately and calls downloadNext again, so a run
     * of stored attachments is walked in one synchronous call chain.
     */
    private void downloadAttachment(EmailContent.Attachment attachment) {
        if (attachment == null) {
            return;
        }
        if (!Utility.attachmentExists(context, attachment)) {
            controller.loadAttachment(attachment.mId, attachment.mMessageKey, attachment.mAccountKey, null);
        } else {
            onAttachmentDownloaded(attachment.mId);
        }

    }

    public void onDownloadError(MessagingException e) {
        callback.onDownloadFailed();
        cancelDownloads();
    }

    public void onAttachmentDownloaded(long attachmentId) {
        downloadedIds.add(attachmentId);
        if (allAttachmentsDownloaded()) {
            callback.onAllAttachmentsDownloaded();
            cancelDownloads();
            return;
        }
        // Only one request is in flight at a time; the next starts when this one finishes.
        downloadNext();
    }

    public void updateProgress(int progress, int max) {
        int downloaded = 0;
        int total = 0;
        if (downloadedIds != null) {
            downloaded = downloadedIds.size();
        }
        if (attachmentsById != null) {
            total = attachmentsById.size();
        }
        //progress may be greater than max
        if (progress > max) {
            progress = max;
        }
        // downloaded + 1 is the one-based number of the current file: with 1 of 3 done, the
        // notification shows file 2 of 3.
        NotificationController.getInstance(context).showAttachmentDownloadProgress(accountId, sourceName, null, progress, max, true, downloaded + 1, total);
    }

    public void downloadNext() {
        // HashMap iteration order decides which pending attachment goes next.
        for (Map.Entry<Long, EmailContent.Attachment> entry : attachmentsById.entrySet()) {
            EmailContent.Attachment attachment = entry.getValue();
            if (!downloadedIds.contains(attachment.mId)) {
                downloadAttachment(attachment);
                break;
            }
        }
    }

    public interface MultiAttDownloadCallBack {
        void onAllAttachmentsDownloaded();
        void onDownloadFailed();
    }
}
