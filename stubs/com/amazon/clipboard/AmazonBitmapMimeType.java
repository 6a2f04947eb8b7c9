package com.amazon.clipboard;

/** Stand-in for the Amazon device's clipboard service: the image types a clip's bitmap is kept in. */
public enum AmazonBitmapMimeType {
    MIMETYPE_IMAGE_JPEG("image/jpeg");

    private final String mMimeType;

    AmazonBitmapMimeType(String mimeType) {
        mMimeType = mimeType;
    }

    public String getMimeType() {
        return mMimeType;
    }
}
