/*
 * A Canvas that remembers its target bitmap so callers can check whether it was recycled before
 * drawing. It also carries an optional background bitmap that it does not use itself, and
 * setBitmap keeps the remembered bitmap in step with the Canvas target.
 */
package cn.norvavio.moffice.pdf.core.reflow;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class ReflowCanvas extends Canvas {

    private Bitmap bitmap;

    private Bitmap bgBitmap;

    public ReflowCanvas(Bitmap bitmap) {
        super(bitmap);
        this.bitmap = bitmap;
    }

    public Bitmap getBgBitmap() {
        return bgBitmap;
    }

    public void setBgBitmap(Bitmap bgBitmap) {
        this.bgBitmap = bgBitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        super.setBitmap(bitmap);
        this.bitmap = bitmap;
    }

    /**
     * A missing bitmap counts as deleted, just like a recycled one.
     */
    public boolean isBitmapDelected() {
        if (bitmap == null) {
            return true;
        }
        return bitmap.isRecycled();
    }

    public String getBitmapString() {
        return bitmap.toString();
    }
}
