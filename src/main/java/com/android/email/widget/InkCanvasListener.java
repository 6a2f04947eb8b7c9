/*
 * Declares callbacks that report ink canvas outcomes: cancellation, finishing, modification,
 * saving, and the end of a state animation.
 */
package com.android.email.widget;

import android.graphics.Bitmap;

public interface InkCanvasListener {

    void onInkCanceled(boolean hasChanged);
    void onInkFinished();
    void onInkModified(String pngPath, Bitmap bitmap, String previewId);
    void onInkSaved(String pngPath, Bitmap bitmap, String previewId);
    void onInkStateAnimationEnd(boolean hasInk);

}
