package com.samsung.android.sdk.pen.document;

import android.graphics.Bitmap;

/** Stand-in for Samsung's pen SDK: a picture placed on a page (drawn into its rectangle). */
public class SpenObjectImage extends SpenObjectBase {
    private Bitmap mImage;

    public void setImage(Bitmap image) {
        if (image == null) {
            throw new IllegalArgumentException("no image");
        }
        mImage = image;
    }

    public Bitmap getImage() {
        return mImage;
    }
}
