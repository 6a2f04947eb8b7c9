// Stand-in for the AOSP bitmap library's ReusableBitmap (served by no registry): a bitmap that is decoded into again;
// only its size in bytes, which AltBitmapCache counts.
package com.android.bitmap;

import android.graphics.Bitmap;

public class ReusableBitmap {
    public final Bitmap bmp;

    public ReusableBitmap(Bitmap bitmap) {
        bmp = bitmap;
    }

    /** The bytes the bitmap takes. */
    public int getByteCount() {
        return bmp.getByteCount();
    }
}
