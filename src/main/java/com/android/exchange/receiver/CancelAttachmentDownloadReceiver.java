/*
 * Receives the cancel-attachment-download broadcast; for a matching action it reads the attachment
 * id extra and hands it to EasLoadAttachment.cancelAttachmentDownloading, ignoring any other
 * action.
 */
package com.android.exchange.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.baseutils.LogUtils;
import com.android.exchange.eas.EasLoadAttachment;

public class CancelAttachmentDownloadReceiver extends BroadcastReceiver {
    private static final String ACTION_CANCEL_DOWNLOAD_ATTACHMENT =
            "com.android.exchange.intent.CANCEL_DOWNLOAD_ATTACHMENT";
    private static final String ATTACHMENT_ID_KEY = "attchment_id";

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.d("CancelAttachmentDownloadReceiver", "CancelAttachmentDownloadReceiver -> onReceive");
        if (ACTION_CANCEL_DOWNLOAD_ATTACHMENT.equals(intent.getAction())) {
            // Senders must use the exact key spelling above; without the extra the id is -1 and is
            // still passed on.
            long attchmentId = intent.getLongExtra(ATTACHMENT_ID_KEY, -1L);
            EasLoadAttachment.cancelAttachmentDownloading(attchmentId, context);
        }
    }
}
