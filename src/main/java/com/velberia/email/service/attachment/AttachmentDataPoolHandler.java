/*
 * Keeps DownloadDataPool in step with attachment rows by queuing, removing and cancelling download
 * requests. Both attachmentChange overloads send attachments through onChange. It rejects bad
 * account keys, removes a queued request when DownloadRequest.illegal holds, leaves in-progress
 * downloads alone and otherwise queues a request only if none exists. cancelAttachmentDownload
 * cancels an in-progress download, or removes a queued one, with toasts and early refusals for
 * decoding and POP3 downloads. The inline methods set flags to 2 on each matching inline row, feed
 * it through onChange and schedule the manual download job.
 */
package com.velberia.email.service.attachment;

import android.content.Context;
import android.database.Cursor;

import com.android.email.R;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.EmailContent.Attachment;
import com.velberia.emailcommon.utility.Utility;
import com.velberia.graph.service.helper.AttachmentGraphHelper;
import com.velberia.log.utils.LogUtils;
import com.android.email.providers.Account;
import com.android.email.providers.MailAppProvider;
import com.velberia.mail.utils.JobSchedulerUtils;

public class AttachmentDataPoolHandler {
    public static final String TAG = "AttachmentDataPoolHandler";

    public void attachmentChange(Context context, DownloadDataPool dataPool) {
        // Matches rows where flags share a bit with 6: flags 2, 4 or 6 match, flags 1 does not.
        // Only ids are fetched, and each row is then reloaded in full.
        Cursor checkCursor = context.getContentResolver().query(
                Attachment.CONTENT_URI, EmailContent.ID_PROJECTION, "(flags & ?) != 0",
                new String[]{Integer.toString(6)}, null);
        if (checkCursor != null) {
            try {
                LogUtils.d(TAG, "Count: " + checkCursor.getCount());
                while (checkCursor.moveToNext()) {
                    Attachment att = Attachment.restoreAttachmentWithId(context,
                            checkCursor.getLong(0));
                    // Attachments already in the saved UI state are left out of the pool.
                    if (att == null || att.mUiState == com.android.email.providers.Attachment.STATE_SAVED) {
                        continue;
                    }
                    onChange(context, att, dataPool);
                }
            } catch (Exception e) {
                // Any exception ends the scan, so rows after a failing one are not processed in
                // this pass. The cursor is still closed.
                e.printStackTrace();
            } finally {
                checkCursor.close();
            }
        }
    }

    public void attachmentChange(Context context, long attachId, DownloadDataPool dataPool) {
        Attachment att = Attachment.restoreAttachmentWithId(context, attachId);
        onChange(context, att, dataPool);
        // The manual download job is force-scheduled even when onChange queued nothing.
        JobSchedulerUtils.forceScheduleAttachmentManualDownloadService(context);
    }

    private void onChange(Context context, Attachment att, DownloadDataPool dataPool) {
        if (att == null) {
            return;
        }
        long attId = att.mId;
        LogUtils.d(TAG, "onChange: " + attId);
        // Rows with account key 0 or -1 return before the pool is read or changed.
        if (att.mAccountKey == 0 || att.mAccountKey == -1) {
            LogUtils.d(TAG, "attachment account key is illegal ");
            return;
        }
        // The lookup comes before the illegal test so that a request already queued for an illegal
        // attachment can be removed.
        DownloadRequest req = dataPool.findRequest(att.mId);
        if (DownloadRequest.illegal(att)) {
            LogUtils.d(TAG, "== Attachment changed: " + attId);
            if (req != null) {
                LogUtils.d(TAG, "== Attachment " + attId + " was in queue, removing");
                dataPool.dequeueDownload(req);
                LogUtils.d(TAG,"remove the download request: " + req.attachmentId);
            }
			return;
        }

        // An attachment already downloading is neither queued again nor logged as queued.
        if (dataPool.isDownloading(att.mId)) {
            return;
        }
		// An existing queued request is kept unchanged, so repeated changes do not create
		// duplicates, and the log shows that request's values.
		if (req == null) {
			req = new DownloadRequest(
					context, attId, att.mFlags, att.mAccountKey, att.mMessageKey);
			dataPool.queueDownload(req);
			LogUtils.d(TAG,"add a new download request: " + req.attachmentId);
		}
        LogUtils.d(TAG, "== Download queued for attachment " + attId + ", class " +
                req.priority + ", priority time " + req.time);
    }

    public boolean cancelAttachmentDownload(long attachmentId, Context mContext) {
        DownloadDataPool dataPool = DownloadDataPool.getInstance();
        if (dataPool.isDownloading(attachmentId) ) {
            LogUtils.d(TAG, "cancelAttachment from in-progress queue: " + attachmentId);
            // A download being decoded cannot be cancelled: a toast is shown and false returned.
            if (dataPool.isDecoding(attachmentId)) {
                Utility.showToast(R.string.attachment_decoding);
                return false;
            }
            DownloadRequest downReq = dataPool.findProgressRequest(attachmentId);
            //POP3协议取消下载给出提示
            Account account = MailAppProvider.getInstance().getAccountFromAccountKey(downReq.accountId);
            // POP3 is matched with contains here, while Graph below needs an exact match with the
            // protocol string.
            if (account != null && account.getProtocol(mContext).contains("pop3") ) {
                Utility.showToast(R.string.cancel_pop3_attchemt_downloading);
                return false;
            }
            if (account != null &&
                    account.getProtocol(mContext).equals(mContext.getResources().getString(R.string.protocol_graph))) {
                // Graph downloads are also cancelled in the helper, and then queued for cancel
                // like any other in-progress download.
                AttachmentGraphHelper.cancel(attachmentId);
            }
            dataPool.queueCancel(attachmentId);
        } else if (dataPool.isQueued(attachmentId)) {
            LogUtils.d(TAG, "cancelAttachment from download queue: " + attachmentId);
            // A request only queued is removed from the queue directly, with no cancel step.
            dataPool.dequeueDownload(attachmentId);
        } else {
            LogUtils.d(TAG, "do nothing if it is not in download queue: " + attachmentId);
            return false;
        }
        // True means a cancel was queued or a queued request removed.
        return true;
    }


    public static boolean isCancelingDownload(long id) {
        return DownloadDataPool.getInstance().isCancelingDownload(id);
    }

    public static boolean isDecoding(long id) {
        return DownloadDataPool.getInstance().isDecoding(id);
    }

    /**
     * Whether the download is being cancelled because the network is too slow: the pool cancels
     * downloads only on request (isCancelingDownload), never for the network's speed, so none is.
     */
    public static boolean isNetworkSlowCancelDownload(long id) {
        // Always false; nothing in this class records a slow-network cancel.
        return false;
    }

    /**
     * Queues every attachment whose contentId equals id in the message whose key is messageId.
     */
    public void downloadInline(Context mContext, String id, String messageId) {
        LogUtils.d(TAG, "downloadInline cid = %s messageId = %s", id, messageId);
        DownloadDataPool instance = DownloadDataPool.getInstance();
        Cursor cursor = mContext.getContentResolver().query(Attachment.CONTENT_URI, EmailContent.Attachment.CONTENT_PROJECTION, "contentId= ? and messageKey = ?", new String[]{id, messageId}, null);
        // One Attachment object is reused, and restore overwrites its fields for each row.
        Attachment attachment = new Attachment();
        try {
            while (cursor != null && cursor.moveToNext()) {
                attachment.restore(cursor);
                downloadInLineAttachment(attachment, mContext, instance);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The job is scheduled whenever the pool's download set is non-empty, which may be because
        // of requests queued by other callers.
        if (instance.getDownloadSet().size() > 0) {
            JobSchedulerUtils.scheduleAttachmentManualDownloadService(mContext);
        }
    }

    public void downloadInline(Context mContext, String messageId)  {
        DownloadDataPool instance = DownloadDataPool.getInstance();
        // Queues every attachment in the message that has a contentId.
        Cursor cursor = mContext.getContentResolver().query(Attachment.CONTENT_URI, EmailContent.Attachment.CONTENT_PROJECTION, "contentId not null and messageKey = ?", new String[]{messageId}, null);
        Attachment attachment = new Attachment();
        try {
            while (cursor != null && cursor.moveToNext()) {
                attachment.restore(cursor);
                downloadInLineAttachment(attachment, mContext, instance);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (instance.getDownloadSet().size() > 0) {
            JobSchedulerUtils.scheduleAttachmentManualDownloadService(mContext);
        }
    }

    private void downloadInLineAttachment(Attachment attachment, Context context, DownloadDataPool pool) {
        com.android.emailcommon.provider.Account account =
                com.android.emailcommon.provider.Account.restoreAccountWithId(context, attachment.mAccountKey);
        if (account == null)
            return;
        // For POP3 accounts, the message is saved as partially loaded before the attachment is
        // queued.
        if (account.getProtocol(context).equals(context.getString(R.string.protocol_pop3))) {
            EmailContent.Message message = EmailContent.Message.restoreMessageWithId(context, attachment.mMessageKey);
            message.mFlagLoaded = EmailContent.Message.FLAG_LOADED_PARTIAL;
            message.save(context);
        }
        // Flags are set only on the in-memory object; nothing here writes them back. The value 2
        // is what onChange copies into a new DownloadRequest.
        attachment.mFlags = 2;
        onChange(context, attachment, pool);
    }

}
