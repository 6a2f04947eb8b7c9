package com.android.email.ui;

import android.graphics.Bitmap;

import com.android.email.providers.Attachment;

/**
 * An attachment shown as a tile with its preview.
 */
public final class AttachmentTile {

    private AttachmentTile() {
    }

    /**
     * Keeps the preview pictures of attachments, so a tile that is shown again need not make its
     * preview again.
     */
    public interface AttachmentPreviewCache {
        Bitmap get(Attachment attachment);

        void set(Attachment attachment, Bitmap bitmap);
    }
}
