/*
 * Callback for one attachment's download, reporting percent progress and status changes with a
 * code and message.
 */
package com.android.emailcommon.utility;

public interface AttachmentDownloadProgressListener {
    void onProgressChanged(long attachmentId, int percent);

    void onStatusChanged(long attachmentId, int statusCode, String statusMessage);
}
