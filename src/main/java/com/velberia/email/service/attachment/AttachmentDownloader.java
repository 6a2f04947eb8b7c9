/*
 * Starts attachment downloads through the account's email service and applies each download's
 * final status to the attachment row. tryStartDownload checks a request against the account and
 * attachment rows, then hands it to startDownload. startDownload records the request as in
 * progress in the shared DownloadDataPool before asking the service proxy to load it. When a
 * download ends, endDownload removes the request from the pool's pending, in-progress and
 * canceling collections. It then updates the attachment for the status, notifies the
 * AttachmentDownloadCallback, kicks the next request and reports failures as statistics events.
 */
package com.velberia.email.service.attachment;

import android.content.ContentValues;
import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.service.EmailServiceProxy;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.android.emailcommon.service.IEmailServiceCallback;
import com.android.email.NotificationController;
import com.velberia.email.mail.attachment.AttachmentManagerUtilities;
import com.velberia.email.mail.attachment.utils.AttachmentUtils;
import com.android.email.service.EmailServiceUtils;
import com.velberia.email.statistics.KingsoftAgent;
import com.velberia.email.statistics.KsoStatProxy;
import com.velberia.email.statistics.event.AttStatusEvent;
import com.velberia.emailcommon.utility.MimeUtil;
import com.velberia.emailcommon.utility.Utility;
import com.velberia.log.utils.LogUtils;
import com.android.email.preferences.AccountPreferences;
import com.android.email.providers.Attachment;
import com.velberia.mail.utils.FileUtils;
import com.velberia.mailstat.EventId;
import com.norvavio.multiwindow.main.ui.toast.ToastHelper;

import java.io.File;

public class AttachmentDownloader {
    public final static String TAG = "AttachmentDownloader";
    /**
     * 1024 * 1024 * 1024 is 1,073,741,824 bytes, which still fits in an int, so the product does
     * not overflow before it widens to long.
     */
    private static final long MIN_AVAILABLE_STORAGE_ONE_G = 1024 * 1024 * 1024;
    /**
     * Fraction of the total space: with 64 GiB total, usable space above 16 GiB passes the first
     * test in checkStorageAvailable.
     */
    private static final float PREFETCH_MINIMUM_STORAGE_AVAILABLE = .25F;
    private Context mContext;
    private IEmailServiceCallback.Stub mServiceCallback;
    private AttachmentDownloadCallback mCallback;
    private DownloadDataPool mDataPool;

    /**
     * Full form for when download events must be reported: the service callback is handed to the
     * email service, and callback receives the success, failure, cancel, stop-all and kick
     * notices.
     */
    public AttachmentDownloader(IEmailServiceCallback.Stub serviceCallback
            , AttachmentDownloadCallback callback, Context context
            , DownloadDataPool dataPool) {
        this.mServiceCallback = serviceCallback;
        this.mCallback = callback;
        this.mContext = context;
        this.mDataPool = dataPool;
    }

    /**
     * With this form both callbacks stay null, so endDownload skips every notification and the
     * permission-denied path in tryStartDownload reports nothing.
     */
    public AttachmentDownloader(Context context, DownloadDataPool dataPool) {
        mContext = context;
        mDataPool = dataPool;
    }

    /**
     * Returns false when the request is dropped (no account, no attachment row, already saved) or
     * is already in progress. Returns true once an attempt is made, even if it was refused for
     * missing storage permission or failed with a RemoteException.
     */
    public boolean tryStartDownload(DownloadRequest req) {
        LogUtils.d(TAG, ">> Starting download for attachment #" + req.attachmentId);
        Account account = Account.restoreAccountWithId(mContext, req.accountId);
        if (account == null) {
            LogUtils.w(TAG, ">> request attachment is illegal");
            // An unknown account makes the request unusable, so it is removed from the pending
            // queue to keep it from being picked again.
            mDataPool.dequeueDownload(req.attachmentId);
            return false;
        }
        EmailServiceProxy proxy = EmailServiceUtils.
                getServiceForProtocol(account.getProtocol(mContext));
        // A request already in the in-progress map is left alone and stays queued; startDownload
        // puts requests in that map, so this blocks a second load of the same attachment.
        if (mDataPool.isDownloading(req)) {
            return false;
        }
        EmailContent.Attachment att = EmailContent.Attachment.restoreAttachmentWithId(mContext, req.attachmentId);
        if (att == null) {
            LogUtils.w(TAG, ">> Canceling download because of not exist for attachment #"
                    + req.attachmentId);
            mDataPool.dequeueDownload(req.attachmentId);
            return false;
        }
        // 3: already saved
        if (att.mUiState == Attachment.STATE_SAVED) {
            LogUtils.w(TAG, ">> Canceling download because of the attachment #"
                    + req.attachmentId + " has been downloaded.");
            mDataPool.dequeueDownload(req.attachmentId);
            return false;
        }
        try {
            // Without storage permission no load is started: status 37 is reported to the service
            // callback instead, and the request stays in the pending queue.
            if (!Utility.hasExternalStoragePermission(mContext)) {
                if (mServiceCallback != null) {
                    // 37: external storage permission denied
                    mServiceCallback.loadAttachmentStatus(att.mMessageKey, req.attachmentId,
                            37, 0, "no storage permission");
                }
            } else {
                startDownload(proxy, req);
            }
        } catch (RemoteException e) {
            // A failed remote call leaves no download running, so the request is dropped from
            // every pool collection.
            LogUtils.e(TAG, ">> Canceling download because of downloading failed for "
                    + "attachment #" + req.attachmentId);
            cancelDownload(req);
        }
        // Runs after every started or refused attempt, so the account's auto-download storage
        // toast is cleared as soon as space frees up.
        checkStorageAvailable(att.mAccountKey);
        return true;
    }

    /**
     * Status 0 is the success path; every code not matched by a case below marks the attachment
     * failed, with that code stored as the failure reason.
     */
    public void endDownload(long attachmentId, int status, String detailMessage) {
        LogUtils.i("DOWNLOAD_ATT", "endDownload the attachment is : " + String.valueOf(attachmentId) + "  attachment status is : " + String.valueOf(status));
        // Say we're no longer downloading this
        // Remove our tracking for this download
        DownloadRequest req = mDataPool.findRequest(attachmentId);
        // findRequest searches only the pending queue. When the request is found, req is kept for
        // the status handling below; when it is not, the in-progress and cancel entries are still
        // removed by id so no stale tracking remains.
        if (req != null) {
            cancelDownload(req);
        } else {
            mDataPool.dequeueDownloading(attachmentId);
            mDataPool.dequeueCancel(attachmentId);
        }
        // Always get the attachment from the DB, because it could be expunged
        final EmailContent.Attachment attachment = EmailContent.Attachment.restoreAttachmentWithId(mContext, attachmentId);
        final ContentValues cv = new ContentValues();
        // Taken before the flags are cleared below; reported with the status event
        boolean unloadAttachment = false;
        // The bits in mask 6 are read before any case clears them; the result is passed as the
        // manual argument, so the event says "manually" when either bit was set and "auto"
        // otherwise.
        if (attachment != null && (attachment.mFlags & 6) != 0) {
            unloadAttachment = true;
        }
        switch (status) {
            case 16:
                // The message is no longer present for us to update
                // Delete attachments matching the message
                if (attachment != null) {
                    // The attachment row is deleted only when its message row is gone; otherwise
                    // the row is kept as is.
                    if (EmailContent.Message.restoreMessageWithId(mContext, attachment.mMessageKey) == null) {
                        EmailContent.delete(mContext, EmailContent.Attachment.CONTENT_URI,
                                attachment.mId);
                    }
                }
                break;
            case 17:
                // The attachment was not found.
                if (attachment != null && (attachment.mFlags & 4) != 0) {
                    // Only attachments with flag bit 4 set are deleted here, and the user is then
                    // shown the forward-failed notification.
                    EmailContent.delete(mContext, EmailContent.Attachment.CONTENT_URI,
                            attachment.mId);
                    NotificationController.getInstance(mContext).
                            showForwardFailedNotification(attachment);
                }
                break;
            case 2:
                LogUtils.d(TAG, "saving to external storage");
                break;
            case 3:
                LogUtils.w(TAG, "IO error, stop all the downloads");
                // An IO error stops everything: the shared pool is emptied and the callback is
                // asked to stop all downloads, so no queued request survives.
                mDataPool.clear();
                if (mCallback != null) {
                    mCallback.stopAllDownload();
                }
                break;
            case 32:
                // The row is reset only when the request was still queued. The &= ~6 also clears
                // both bits in the in-memory object, e.g. flags 7 become 1.
                if (req != null && attachment != null) {
                    LogUtils.w(TAG, "Connection Error #%d, giving up", attachmentId);
                    cv.put("uiState", 1);
                    cv.put("downloadFailureReason", status);
                    cv.put("uiDownloadedSize", 0);
                    cv.put("flags", attachment.mFlags &= ~6);
                    attachment.update(mContext, cv);
                }
                // The failure callback runs whenever the attachment exists, even if req was null
                // and the row was not reset.
                if (mCallback != null) {
                    if (attachment != null) {
                        mCallback.onFailed(attachment, 32);
                    }
                }
                break;
            case 34:
                LogUtils.d(TAG, "endDownload:canceling attId: " + attachmentId);
                if (attachment != null) {
                    // A cancel returns the row to uiState 0 with no downloaded size and writes no
                    // failure reason.
                    cv.put("uiState", 0);
                    cv.put("uiDownloadedSize", 0);
                    attachment.update(mContext, cv);
                    if (mCallback != null) {
                        mCallback.onCanceled(attachment);
                    }
                }
                break;
            case 37:
                LogUtils.w(TAG, "external storage permission denied #%d, giving up", attachmentId);
                if (attachment != null) {
                    cv.put("uiState", 1);
                    cv.put("downloadFailureReason", status);
                    cv.put("uiDownloadedSize", 0);
                    // Only bit 2 is cleared here, e.g. flags 6 become 4, while the other failure
                    // paths clear both bits of mask 6.
                    cv.put("flags", attachment.mFlags &= ~2);
                    attachment.update(mContext, cv);
                }
                break;
            case 0:
                if (attachment != null) {
                    // For an attachment with flag bit 4, once no unloaded attachments remain for
                    // its message, the message is sent through its account's service. A
                    // RemoteException from sendMail is ignored and the row is still marked done
                    // below.
                    if ((attachment.mFlags & 4) != 0) {
                        if (req != null) {
                            if (!AttachmentUtilities.hasUnloadedAttachments(mContext, attachment.mMessageKey)) {
                                LogUtils.d(TAG, "== Downloads finished for outgoing msg #"
                                        + req.messageId);
                                // Find the db message and figure out who we are...
                                EmailContent.Message msg = EmailContent.Message.restoreMessageWithId(mContext,
                                        attachment.mMessageKey);
                                if (msg != null) {
                                    EmailServiceProxy proxy =
                                            EmailServiceUtils.getServiceForAccount(mContext,
                                                    msg.mAccountKey);
                                    try {
                                        proxy.sendMail(msg.mAccountKey);
                                        LogUtils.d(TAG, "send mail: " + msg.mId);
                                    } catch (RemoteException e) {
                                    }
                                }
                            }
                        }
                    }
                    Account account = Account.restoreAccountWithId(mContext, attachment.mAccountKey);
                    AccountPreferences accountPreferences = account == null ? null
                            : AccountPreferences.get(mContext, account.getEmailAddress());
                    // Append ".1" to attachments flagged by the security check
                    if (accountPreferences != null && accountPreferences.getAttachmentSecurity() && MimeUtil.attachmentSecurityCheck(attachment.mMimeType, attachment.mFileName) && !attachment.mFileName.endsWith(".1")) {
                        String oldPath = attachment.getContentUri();
                        String newPath = oldPath + ".1";
                        FileUtils.renameFile(oldPath, newPath);
                        attachment.mFileName = attachment.mFileName + ".1";
                        cv.put("fileName", attachment.mFileName);
                    }

                    KingsoftAgent.onEventHappened("WPSMAIL_B17");
                    // Success clears the bits in mask 6, stores uiState 3, keeps the destination
                    // and resets isDeleted to 0 in a single update.
                    cv.put("flags", attachment.mFlags &= ~6);
                    cv.put("uiState", 3);
                    cv.put("uiDestination", attachment.mUiDestination);
                    cv.put("isDeleted", 0);
                    attachment.update(mContext, cv);

                    if (mCallback != null) {
                        mCallback.onSuccess(attachment);
                    }
                }
                break;
            default:
                // Any other status marks the attachment failed with the status as its failure
                // reason, clears the bits in mask 6 and reports the failure.
                if (attachment != null) {
                    cv.put("flags", attachment.mFlags &= ~6);
                    cv.put("uiState", 1);
                    cv.put("downloadFailureReason", status);
                    cv.put("isDeleted", 0);
                    attachment.update(mContext, cv);
                    if (mCallback != null) {
                        mCallback.onFailed(attachment, status);
                    }
                }
                break;
        }

        if (LogUtils.isLoggable(TAG, Log.DEBUG)) {
            // Elapsed time is measured from req.time, not from the startTime set by startDownload,
            // using integer division. For example, 10,000 ms to 25,500 ms gives 15 s. It stays 0
            // when the request was no longer queued.
            long secs = 0;
            if (req != null) {
                secs = (System.currentTimeMillis() - req.time) / 1000;
            }
            LogUtils.d(TAG, "<< Download finished for attachment #" + attachmentId + "; " +
                    secs + " seconds from request, status: "
                    + ((status == 0) ? "Success" : ("Error " + status)));
        }
        // Try to start other requests once a download ends.
        if (mCallback != null) {
            // kick runs after the pool is updated, so a request removed above cannot be picked
            // again by the next search.
            mCallback.kick();
        }

        uploadAttStatusEvent(attachment, status, detailMessage, unloadAttachment);
    }

    /**
     * Maps a failure status to a result category and reason, then sends an AttStatusEvent. For
     * example, status 3 with detail "timeout" and manual false sends result "dfail", reason
     * "io_error:timeout" and trigger "auto". Status 32 leaves the reason empty, giving ":timeout".
     */
    private void uploadAttStatusEvent(EmailContent.Attachment attachment, int status, String detailMessage, boolean manual) {
        // Only failures are reported
        if (attachment == null || status == 0) {
            return;
        }
        String result = null;
        String reason = "";
        switch (status) {
            case 39: {
                result = "sfail";
                reason = "attachment_saving_io_error";
                break;
            }

            case 3: {
                result = "dfail";
                reason = "io_error";
                break;
            }

            case 43: {
                reason = "smime_io_error";
                result = "dfail";
                break;
            }

            case 42: {
                reason = "smime_certificate_error";
                result = "dfail";
                break;
            }

            case 40: {
                result = "sfail";
                reason = "attachment_saving_content_uri_error";
                break;
            }

            case 17: {
                result = "sfail";
                reason = "attachment_not_found";
                break;
            }

            case 16: {
                result = "other";
                reason = "message_not_found";
                break;
            }

            case 37: {
                result = "sfail";
                reason = "external_storage_permission_denied";
                break;
            }

            case 38: {
                result = "dfail";
                reason = "attachment_not_found_server";
                break;
            }

            case 32: {
                result = "dfail";
                break;
            }

            case 35: {
                result = "dfail";
                reason = "request_file_too_large";
                break;
            }

            case 36: {
                result = "dfail";
                reason = "network_slow_client_cancel";
                break;
            }

            case 21: {
                result = "other";
                reason = "remote_exception";
                break;
            }

            case 4: {
                result = "dcfail";
                reason = "decoded_error";
                break;
            }
        }
        // Statuses with no case above leave result null, so nothing is sent for them.
        if (TextUtils.isEmpty(result)) {
            return;
        }
        Account account = Account.restoreAccountWithId(mContext, attachment.mAccountKey);
        // No event is sent when the account row no longer exists.
        if (account != null) {
            String trigger = manual ? "manually" : "auto";
            KsoStatProxy.getInstance().onEventHappened(new AttStatusEvent(EventId.emptyString, result, "attachment", reason + ":" + detailMessage
                    , account.getDomain(), account.getProtocol(mContext), trigger, String.valueOf(status), String.valueOf(account.getId())));
        }
    }

    /**
     * Cancel download
     */
    private void cancelDownload(DownloadRequest req) {
        // Clears inProgress and removes the request from all three pool collections, so neither
        // isDownloading nor findRequest sees it afterwards.
        if (req == null) {
            return;
        }
        LogUtils.d(TAG, "cancelDownload #%d", req.attachmentId);
        req.inProgress = false;
        mDataPool.dequeueDownloading(req.attachmentId);
        mDataPool.dequeueDownload(req);
        mDataPool.dequeueCancel(req);
    }

    /**
     * Kick off download of one attachment
     */
    private void startDownload(EmailServiceProxy proxy, DownloadRequest req)
            throws RemoteException {
        LogUtils.d(TAG, "download the attachment id: " + String.valueOf(req.attachmentId));
        req.startTime = System.currentTimeMillis();
        req.inProgress = true;
        // Registered as in progress before the remote call, so a later tryStartDownload for the
        // same attachment sees isDownloading and returns false. The last loadAttachment argument
        // is the negation of isForegroundPriority.
        mDataPool.queueDownloading(req);
        proxy.loadAttachment(mServiceCallback, req.attachmentId,
                !req.isForegroundPriority());
    }

    /**
     * Removes the account's auto-download toast once more than 25% of the storage
     * or more than 1G is usable.
     */
    private void checkStorageAvailable(long accountId) {
        File storageDirectory = AttachmentManagerUtilities.getMappedAppStorageDirectory(mContext);
        long totalSpace = storageDirectory.getTotalSpace();
        long availableSpace = storageDirectory.getUsableSpace();
        // The cast truncates the fractional threshold, and either test is enough. A 2 GiB volume
        // with 0.6 GiB usable passes the 25% test (0.5 GiB) though it is under 1 GiB; with 0.4 GiB
        // usable it fails both tests.
        if (availableSpace > (long) (totalSpace * PREFETCH_MINIMUM_STORAGE_AVAILABLE) || availableSpace > MIN_AVAILABLE_STORAGE_ONE_G) {
            boolean removed = AttachmentUtils.removeAccountToastFromAutoDownload(accountId);
            // The status-bar broadcast is sent only when a toast entry was actually removed for
            // this account.
            if (removed) {
                ToastHelper.sendToastBarStatusBroadcast(true, 160, accountId);
            }
        }
    }

}
