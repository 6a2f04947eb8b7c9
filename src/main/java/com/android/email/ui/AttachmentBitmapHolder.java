/*
 * Lets a view receive or clear an attachment thumbnail and supply a ContentResolver.
 */
package com.android.email.ui;

import android.content.ContentResolver;
import android.graphics.Bitmap;

public interface AttachmentBitmapHolder {
    public void setThumbnail(Bitmap bm);
    public void clearThumbnail();
    public ContentResolver getResolver();
}
