package com.amazon.pim.platform.widget;

import android.graphics.Bitmap;

/**
 * Stand-in for the Amazon PIM platform's image view interface (served by no registry): a view that shows an image
 * (a contact's avatar) set as a bitmap. Its view in layouts is {@link PlatImageView}.
 */
public interface PlatImageViewInterface {
    void setImageBitmap(Bitmap bitmap);
}
