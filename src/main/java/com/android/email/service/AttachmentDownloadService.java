package com.android.email.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.android.email.utils.LogUtils;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.AttachmentDownloadReceiver;

/**
 * The Samsung and Amazon builds' attachment download service. The downloads themselves are the
 * program's: ServiceController queues an attachment by its state in the provider (downloading),
 * and the provider's download runs it. This service takes a queued attachment out again on the
 * user's cancel and tells the screens that listen for that attachment (AttachmentDownloadReceiver).
 */
public class AttachmentDownloadService extends Service {

    private static final String TAG = "AttachmentDownloadService";

    /** The provider's state of an attachment whose download is queued or runs. */
    private static final int STATE_DOWNLOADING = 2;

    private static volatile Context sContext;
    private static int sCancelled;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Cancels the attachment's download if it is queued: its state goes back to not saved, and
     * the cancel is broadcast. Answers whether it was queued.
     */
    public static boolean cancelQueuedAttachment(long attachmentId) {
        Context context = sContext;
        if (context == null) {
            return false;
        }
        EmailContent.Attachment attachment =
                EmailContent.Attachment.restoreAttachmentWithId(context, attachmentId);
        if (attachment == null || attachment.mUiState != STATE_DOWNLOADING) {
            return false;
        }
        ServiceController.getInstance().cancelLoadAttachment(attachmentId);
        context.sendBroadcast(
                new Intent(AttachmentDownloadReceiver.ATTACHMENT_DOWNLOAD_CANCEL_ACTION)
                        .putExtra(AttachmentDownloadReceiver.EXTRA_CANCEL_ATTACHMENT_ID,
                                attachmentId)
                        .setPackage(context.getPackageName()),
                "com.android.email.permission.ATTACHMENT_CANCEL_BROADCAST");
        synchronized (AttachmentDownloadService.class) {
            sCancelled++;
        }
        return true;
    }

    /** Logs what the service did, for the debug receiver's dump. */
    public static void dumpAttachmentService() {
        LogUtils.info(TAG, "running: %b, downloads cancelled: %d", sContext != null, sCancelled);
    }
}
