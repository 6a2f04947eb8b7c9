/*
 * Holds the starting rectangle, starting scale, a parent scale and a ready flag for a signature
 * image in public mutable fields, all set together by the constructor.
 */
package com.velberia.email.pdf;

import android.graphics.RectF;

public class SignatureStoreData {

    public RectF initImgRectF;
    public float initScale;
    public float parentScale;
    public boolean isReady;

    public SignatureStoreData(RectF initImgRectF, float initScale, float parentScale, boolean isReady) {
        this.initImgRectF = initImgRectF;
        this.initScale = initScale;
        this.parentScale = parentScale;
        this.isReady = isReady;
    }
}
