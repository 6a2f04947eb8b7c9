/*
 * Prefetches attachments in the background when JobScheduler starts this job: onStartJob posts a
 * search, and findDownloadRequest returns the first candidate that passes its checks. Candidates
 * come from up to 25 attachment rows with no content URI and zero flags whose messages sit in
 * mailboxes of type 0 or 1, scanned by descending _id. A row qualifies only if it is eligible, its
 * message is not truncated, it is inline in a fully loaded message or its account allows
 * background downloads, it is under the retry limit and storage allows it. When no row qualifies,
 * the base class calls stopAllDownload, which finishes the job. Failures are counted in a static
 * map to cap retries, successful files are moved to external storage, and each scanned candidate
 * updates its account's low-storage toast.
 */
package com.velberia.email.service.attachment;

import android.app.job.JobParameters;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.EmailContent.Attachment;
import com.android.email.AttachmentInfo;
import com.velberia.email.mail.attachment.AttachmentManagerUtilities;
import com.velberia.email.mail.attachment.utils.AttachmentUtils;
import com.velberia.emailcommon.Logging;
import com.velberia.emailcommon.utility.Utility;
import com.velberia.log.utils.LogUtils;
import com.velberia.mail.preferences.MailPrefs;
import com.norvavio.multiwindow.main.ui.toast.ToastHelper;

import java.io.File;
import java.util.HashMap;

public class AttachmentAutoDownloadService extends AttDownloadService{
    public static final String TAG = "AutoDownloadService";
    /**
     * Maps attachment id to its number of counted failures. It is static, so counts persist across
     * service instances in the same process, but nothing here saves them.
     */
    static final HashMap<Long, Integer> mAttachmentFailureMap = new HashMap<Long, Integer>();
    private static final int MAX_SIMULTANEOUS_DOWNLOADS = 2;
    private static final int MAX_SIMULTANEOUS_DOWNLOADS_PER_ACCOUNT = 1;
    /**
     * A row is skipped only when its count is above this value: 5 recorded failures still allow a
     * try, 6 do not.
     */
    private static final int MAX_DOWNLOAD_RETRIES = 5;
    private static final int MAX_ATTACHMENTS_TO_CHECK = 25;
    /**
     * Set in onStartJob so stopAllDownload can finish that job, and cleared in onDestroy.
     */
    private JobParameters mJobParameters;
    public AttachmentAutoDownloadService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        LogUtils.d(TAG,"onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mJobParameters = null;
    }

    // The minimum portion of available storage to reserve for prefetch. I.e. if available storage
    // on the device drops below this percentage, we can't use auto-prefetch.
    private static final float PREFETCH_MINIMUM_STORAGE_AVAILABLE = 0.25f;

    /**
     * Upper bound on the storage reserve; the reserve is the smaller of this and a quarter of
     * total space.
     */
    private static final long MIN_AVAILABLE_STORAGE_ONE_G = 1024 * 1024 * 1024;

    @Override
    public boolean onStartJob(JobParameters params) {
        // The parameters are stored before the search is posted, because a search that finds
        // nothing calls stopAllDownload, which needs them.
        mJobParameters = params;
        startFindDownloadRequest();
        return true;
    }

    public static boolean canPrefetchForAccount(final Account account) {
        if (account == null) {
            LogUtils.w(TAG, "Invalid account!");
            return false;
        }
        // 0x4000: background attachment download allowed
        if ((account.mFlags & 0x4000) != 0) {
            return true;
        }
        LogUtils.d(TAG, "Attachment is not allowed downloading in background!");
        return false;
    }

    @Override
    public DownloadRequest findDownloadRequest() {
        Context context = getApplicationContext();
        // Check for external storage permission
        if (!Utility.hasExternalStoragePermission(context)) {
            // With no permission, nothing is returned, so the handler calls stopAllDownload and
            // the job ends.
            return null;
        }

        // The limit caps each search at 25 rows, so a single pass stays bounded however many
        // attachments wait.
        Uri uri = EmailContent.uriWithLimit(
                Attachment.CONTENT_URI, MAX_ATTACHMENTS_TO_CHECK);
        Cursor checkCursor = context.getContentResolver().query(uri, Attachment.CONTENT_PROJECTION
                        , "contentUri isnull AND flags=0 AND (downloadFailureReason isnull or " +
                        "downloadFailureReason != 17) " +
                        "AND messageKey IN (SELECT _id FROM Message WHERE mailboxKey IN " +
                        "(SELECT _id FROM Mailbox WHERE type = 0 OR type = 1))"
                , null, "_id DESC");
        if (checkCursor != null) {
            try {
                while (checkCursor.moveToNext()) {
                    Attachment att = new Attachment();
                    att.restore(checkCursor);
                    Account account = Account.restoreAccountWithId(context, att.mAccountKey);
                    EmailContent.Message message = EmailContent.Message.restoreMessageWithId(context,
                            att.mMessageKey);
                    // An attachment whose account or message row is gone is deleted from the
                    // provider, not just skipped.
                    if (account == null || message == null) {
                        LogUtils.w(TAG, account == null ?
                                "account is null for attachment: " + att.mId :
                                "message is null for attachment: " + att.mId);
                        EmailContent.delete(context, Attachment.CONTENT_URI, att.mId);
                        continue;
                    }
                    AttachmentInfo attState = new AttachmentInfo(context, att);
                    // Inline attachments of fully loaded messages bypass both the account's
                    // background flag and the storage reserve below.
                    boolean inlineOfLoaded = (att.mContentId != null) && (message.mFlagLoaded == EmailContent.Message.FLAG_LOADED_COMPLETE);
                    if (attState.isEligibleForDownload()
                            && message.mTurncated != 1

                            && (
                            // Inline attachments of fully loaded messages are fetched no matter what
                            inlineOfLoaded
                                    // Otherwise only if the account allows background downloads
                                    || canPrefetchForAccount(account))
                            ) {
                            Integer retryCount = mAttachmentFailureMap.get(att.mId);
                            if (retryCount != null && retryCount > MAX_DOWNLOAD_RETRIES) {
                                //don't auto dowload if retry count exceed the limit
                                continue;
                            }
                            // The toast state is updated for every candidate that reaches this
                            // point, even one then skipped for storage.
                            notifyToastBar(account);
                            if (!inlineOfLoaded && isStorageBelowReserve(context)) {
                                continue;
                            }
                            // The first qualifying row is returned at once, and the remaining rows
                            // are left unread while the finally block closes the cursor.
                            DownloadRequest newInfo = new DownloadRequest(context, att);
                            LogUtils.d(TAG,"tryStartDownload at a low priority: " + newInfo.attachmentId);
                            return newInfo;
                        }
                }
            } finally {
                checkCursor.close();
            }
        }
        return null;
    }

    public void notifyToastBar(Account account) {
        // When storage is low, the show broadcast is sent with false only if adding the account to
        // the toast list reports true. Otherwise the true broadcast is sent only if removing it
        // reports true, so repeated scans do not resend either one.
        if (shouldNotifyStorageLower(account.mFlags)) {
            LogUtils.i(Logging.LOG_TAG, "There's not enough overall storage available");
            if (AttachmentUtils.addAccountToastFromAutoDownload(account.mId)) {
                ToastHelper.sendToastBarStatusBroadcast(false, 160,account.mId);
            }
        } else if (AttachmentUtils.removeAccountToastFromAutoDownload(account.mId)) {
            ToastHelper.sendToastBarStatusBroadcast(true, 160,account.mId);
        }
    }

    public boolean shouldNotifyStorageLower(int mFlags) {
        Context context = getApplicationContext();
        // notify user to take action to delete some attachments
        // only if user has the toast bar preference on
        boolean has_done = MailPrefs.get(context).getToastBarAttachmentFailedSpace();
        if (!has_done) {
            return false;
        }
        // Only accounts with the same background flag that canPrefetchForAccount tests are checked
        // for low storage.
        if ((mFlags & 0x4000) != 0) {
            return isStorageBelowReserve(context);
        }
        LogUtils.d(TAG, "Attachment is not allowed downloading in background!");
        return false;
    }

	private boolean isStorageBelowReserve(Context context) {
		File attachmentDirectory = AttachmentManagerUtilities.getMappedAppStorageDirectory(context);
		// With 64 GiB total, a quarter is 16 GiB, so the reserve is 1 GiB. With 2 GiB total, it is
		// 512 MiB, and less usable space than that blocks prefetch.
		long minimumStorageLimit = Math.min(MIN_AVAILABLE_STORAGE_ONE_G,
				(long) (attachmentDirectory.getTotalSpace() * PREFETCH_MINIMUM_STORAGE_AVAILABLE));
		return attachmentDirectory.getUsableSpace() < minimumStorageLimit;
	}

	private void sendMessage(int what) {
		Handler h = getHandler();
		if (h != null) {
			Message msg = Message.obtain();
			msg.what = what;
			h.removeMessages(what);
			h.sendMessage(msg);
		}
	}

	@Override
	public void stopAllDownload() {
		LogUtils.d(TAG,"stopAllDownload");
		if (mJobParameters != null) {
			// Passing false to jobFinished asks JobScheduler not to reschedule this job.
			jobFinished(mJobParameters, false);
		}
	}

	@Override
	public void onCanceled(Attachment att) {
		LogUtils.d(TAG, "onCanceled " + (att == null ? -1 : att.mFileName));
	}

	@Override
	public void onSuccess(Attachment att) {
		LogUtils.d(TAG, "onSuccess " + (att == null ? -1 : att.mFileName));
		// Each completed prefetch is moved out to external storage right after success.
		AttachmentUtils.moveAttachmentToExternal(getApplicationContext(), att);
	}

	@Override
	public void onFailed(Attachment att, int attemptReason) {
		// Reasons 0 and 2 are not counted. Any other reason adds one: an absent entry becomes 1,
		// and 3 becomes 4.
		if (attemptReason != 2
				&& attemptReason != 0) {
			Integer retryCount = mAttachmentFailureMap.remove(att.mId);
			if (retryCount == null) {
				retryCount = 0;
			}
			++retryCount;
			// record the failure count
			mAttachmentFailureMap.put(att.mId, retryCount);
		}
	}

	@Override
	public void kick() {
		// The kick just posts a fresh search, which replaces any pending one.
		startFindDownloadRequest();
	}

	@Override
	String getThreadName() {
		return "AttachmentAutoDownloadService";
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		// Returning true asks JobScheduler to reschedule a job stopped before it finished.
		return true;
	}
}
