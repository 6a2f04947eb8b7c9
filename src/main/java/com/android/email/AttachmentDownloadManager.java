/*
 * Keeps one AttachmentDownloadController per download id and sets each attachment's starting state
 * before the controller is built. An attachment counts as downloaded (2) only if its content URI
 * opens and flag 0x1000 is set; otherwise it starts at 0. All controllers share one Handler,
 * created on the thread that builds the manager, and one callback. cancelAll unregisters every
 * controller from the Controller and empties the map.
 */
package com.android.email;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.android.emailcommon.provider.EmailContent;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class AttachmentDownloadManager {

    private HashMap<Long, AttachmentDownloadController> controllers;
    private Handler handler;
    private AttachmentDownloadController.AttachmentLoadingAndSaveCallback callback;
    private Context context;

    public AttachmentDownloadManager(Context context,
            AttachmentDownloadController.AttachmentLoadingAndSaveCallback callback) {
        this.context = context;
        handler = new Handler();
        controllers = new HashMap<Long, AttachmentDownloadController>();
        this.callback = callback;
    }

    public void addController(final long downloadId, final EmailContent.Attachment attachment) {
        // A repeated id keeps the existing controller and its state. The new attachment object is
        // ignored.
        if (!controllers.containsKey(downloadId)) {
            try {
                if (attachment.mContentUri != null) {
                    Uri uri = Uri.parse(attachment.mContentUri);
                    InputStream inputStream = context.getContentResolver().openInputStream(uri);
                    // Both conditions are required: a stream that opens but lacks the flag still
                    // starts at 0.
                    if (inputStream != null && (attachment.mFlags & 0x1000) != 0) {
                        attachment.mUiState = 2;
                    } else {
                        attachment.mUiState = 0;
                    }
                    if (inputStream != null)
                        inputStream.close();
                } else {
                    attachment.mUiState = 0;
                }
            } catch (Exception e) {
                // Any failure to open the URI, such as a missing file or denied access, leaves the
                // attachment at 0 so it can be downloaded again.
                Log.e("AttachmentDownload",
                        "addDownloadController!!  openInputStream exception !! e= " + e);
                attachment.mUiState = 0;
                e.printStackTrace();
            }
            synchronized (controllers) {
                controllers.put(downloadId, new AttachmentDownloadController(context,
                        downloadId, attachment, handler, callback));
            }
        }
    }

    public void cancelAll() {
        synchronized (controllers) {
            for (Map.Entry<Long, AttachmentDownloadController> entry : controllers.entrySet()) {
                AttachmentDownloadController controller = entry.getValue();
                if (controller != null) {
                    controller.unregisterCallback();
                }
            }
            controllers.clear();
        }
    }

    public EmailContent.Attachment getAttachment(long downloadId) {
        AttachmentDownloadController controller = getController(downloadId);
        if (controller == null) {
            return null;
        }
        return controller.getAttachment();
    }

    public AttachmentDownloadController getController(long downloadId) {
        return controllers.get(downloadId);
    }

    public int getStatus(long downloadId) {
        // Unlike getAttachment, there is no null check, so an unknown id throws
        // NullPointerException.
        return getController(downloadId).getStatus();
    }

}
