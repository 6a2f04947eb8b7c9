/*
 * Runs manually requested attachment downloads as a job on a handler thread named by TAG.
 * onStartJob keeps the job parameters and posts one FIND_DOWNLOAD_ATTACHMENTS message. Handling
 * that message loads attachment changes into the shared DownloadDataPool, then starts the search
 * for a request. findDownloadRequest supplies the next request, the success, failure and cancel
 * callbacks send statistics events, and kick repeats the search after each finished download.
 * stopAllDownload ends the job without rescheduling.
 */
package com.velberia.email.service.attachment;

import android.app.job.JobParameters;
import android.os.Handler;
import android.os.Message;

import com.android.email.R;
import com.android.emailcommon.provider.EmailContent;
import com.velberia.email.EmailApplication;
import com.android.email.NotificationController;
import com.velberia.email.statistics.KsoStatProxy;
import com.velberia.email.statistics.event.MailStatusEvent;
import com.velberia.emailcommon.utility.Utility;
import com.velberia.log.utils.LogUtils;
import com.velberia.mailstat.EventId;

import java.util.Iterator;

/**
 * Downloads manually requested attachments on its own handler thread.
 */
public class AttachmentManualDownloadService extends AttDownloadService {


    public static final String TAG = "AttachmentManualDownloadService";
    private static final int FIND_DOWNLOAD_ATTACHMENTS = 0x30;
    private AttachmentDataPoolHandler mDataPoolHandler;
    private JobParameters mJobParameters;


    @Override
    public void onCreate() {
        super.onCreate();
        mDataPoolHandler = new AttachmentDataPoolHandler();
        LogUtils.d(TAG, "onCreate");
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        // The parameters are kept because stopAllDownload needs them for jobFinished; returning
        // true tells the system the work continues on the handler thread.
        this.mJobParameters = jobParameters;
        sendMessage(FIND_DOWNLOAD_ATTACHMENTS);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning true asks the system to reschedule the job when it is stopped early.
        return true;
    }

    @Override
    public void stopAllDownload() {
        jobFinished(mJobParameters, false);
    }

    @Override
    String getThreadName() {
        return TAG;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The base class sees each message first; only messages it does not consume are checked
        // here.
        if (super.handleMessage(msg)) {
            return true;
        }
        if (msg.what == FIND_DOWNLOAD_ATTACHMENTS) {
            // The pool is refreshed before the search, so the search sees newly requested
            // attachments.
            findDownloadAttachments();
            startFindDownloadRequest();
            return true;
        }
        return false;
    }


    @Override
    public void onCanceled(EmailContent.Attachment att) {
        KsoStatProxy.getInstance().onEventHappened(new MailStatusEvent(EventId.emptyString, "cancel", "attachment"));
        LogUtils.d(TAG, "onCanceled " + (att == null ? -1 : att.mFileName));
    }

    @Override
    public void onSuccess(EmailContent.Attachment att) {
        KsoStatProxy.getInstance().onEventHappened(new MailStatusEvent(EventId.emptyString, "success", "attachment"));
        LogUtils.d(TAG, "onSuccess " + (att == null ? -1 : att.mFileName));
    }

    @Override
    public void onFailed(EmailContent.Attachment att, int status) {
        KsoStatProxy.getInstance().onEventHappened(new MailStatusEvent(EventId.emptyString, "fail", "attachment", String.valueOf(status)));
        // 32: connection error; the user is told about manual downloads
        if (status == 32) {
            // A toast is shown while any attachment screen is counted as open; otherwise a
            // notification names the file and account.
            if (EmailApplication.fragmentInAttachmentCount.intValue() > 0) {
                Utility.showToast(R.string.att_download_failed_title);
            } else {
                NotificationController.getInstance(getApplicationContext())
                        .showAttachmentDownloadFailedNotification(att.mFileName, att.mAccountKey);
            }

        }
    }

    @Override
    public void kick() {
        startFindDownloadRequest();
    }

    private void sendMessage(int what) {
        Handler handler = getHandler();
        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = what;
            // Removing pending messages with the same what first makes repeated starts collapse
            // into one queued scan; with no handler, nothing is sent.
            handler.removeMessages(what);
            handler.sendMessage(msg);
        }
    }

    private void findDownloadAttachments() {
        mDataPoolHandler.attachmentChange(getApplicationContext(), DownloadDataPool.getInstance());
    }


    @Override
    public DownloadRequest findDownloadRequest() {
        DownloadDataPool downloadDataPool = DownloadDataPool.getInstance();
        LogUtils.d(TAG, "== Checking attachment queue, "
                + downloadDataPool.getDownloadSet().size() + " entries");
        // Walks a copy of the queue in descending comparator order, so the pool can change while
        // the loop runs.
        Iterator<DownloadRequest> iterator = downloadDataPool.getDownLoadSetIterator();
        DownloadRequest request;
        while (iterator.hasNext()) {
            request = iterator.next();
            // Try to retrieve the attachment
            EmailContent.Attachment attachment = EmailContent.Attachment.restoreAttachmentWithId(
                    getApplicationContext(), request.attachmentId);
            // Requests whose attachment row is gone are skipped but stay in the queue.
            if (attachment == null) {
                continue;
            }
            // The first request not in progress is returned; null means nothing can be started.
            if (!request.inProgress) {
                LogUtils.d(TAG, "tryStartDownload: " + request.attachmentId);
                return request;
            }

        }
        return null;
    }

}
