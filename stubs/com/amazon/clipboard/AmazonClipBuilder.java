package com.amazon.clipboard;

import android.graphics.Bitmap;

/**
 * Stand-in for the Amazon device's clipboard service: a clip being put together (its label, the
 * hands-free session it belongs to, its text and an image of a type).
 */
public class AmazonClipBuilder {
    String mLabel;
    int mSessionId;
    String mText;
    AmazonBitmapMimeType mBitmapMimeType;
    Bitmap mBitmap;

    public AmazonClipBuilder addLabel(String label) {
        mLabel = label;
        return this;
    }

    public AmazonClipBuilder addSessionId(int sessionId) {
        mSessionId = sessionId;
        return this;
    }

    public AmazonClipBuilder addText(String text) {
        mText = text;
        return this;
    }

    public AmazonClipBuilder addBitmap(AmazonBitmapMimeType mimeType, Bitmap bitmap) {
        mBitmapMimeType = mimeType;
        mBitmap = bitmap;
        return this;
    }
}
