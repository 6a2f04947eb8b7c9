/*
 * Listens for cancel broadcasts and forwards a cancel for one attachment id to a listener. The
 * constructor registers the receiver at once, so only senders holding the named permission reach
 * it. The owner must call unregister when the download ends.
 */
package com.android.emailcommon.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class AttachmentDownloadReceiver extends BroadcastReceiver {

    public static final String ATTACHMENT_DOWNLOAD_CANCEL_ACTION =
        "com.android.email.AttachmentDownloadService.cancel";
    public static final String EXTRA_CANCEL_ATTACHMENT_ID =
        "com.android.email.AttachmentDownloadService.cancel_id";
    private AttachmentDownloadListener mListener;
    private long mAttachmentId;

    public AttachmentDownloadReceiver(Context context, AttachmentDownloadListener listener,
                                      long attachmentId) {
        mListener = listener;
        mAttachmentId = attachmentId;
        context.registerReceiver(this, new IntentFilter(ATTACHMENT_DOWNLOAD_CANCEL_ACTION),
                                 "com.android.email.permission.ATTACHMENT_CANCEL_BROADCAST", null);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without the extra yields -1, which matches only when the tracked id is
        // itself -1.
        long id = intent.getLongExtra(EXTRA_CANCEL_ATTACHMENT_ID, -1);
        if (id == mAttachmentId) mListener.onCancel(mAttachmentId);
    }

    public void unregister(Context context) {
        // Android throws IllegalArgumentException when the receiver is not registered, so call
        // this once, with a context that reaches the one used to register.
        context.unregisterReceiver(this);
    }

    public interface AttachmentDownloadListener {
        void onCancel(long attachmentId);
    }
}
