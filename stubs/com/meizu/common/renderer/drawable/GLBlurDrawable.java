// Stand-in for Flyme's com.meizu.common.renderer.drawable.GLBlurDrawable (Meizu's GL blur renderer, served by no
// registry; a renderer is not rebuilt): no blur is drawn, only the colour laid over the blurred screen, its alpha
// scaled by the blur level.
package com.meizu.common.renderer.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class GLBlurDrawable extends Drawable {
    private final Paint mPaint = new Paint();
    private int mColor;
    private float mBlurLevel = 1f;
    private float mScale = 1f;
    private boolean mStatic;

    public GLBlurDrawable(boolean captureScreen) {
    }

    public void setBlurLevel(float level) {
        mBlurLevel = level;
        invalidateSelf();
    }

    /** The colour laid over the blur. */
    public void setColorFilter(int color) {
        mColor = color;
        invalidateSelf();
    }

    public void setStatic(boolean isStatic) {
        mStatic = isStatic;
    }

    public void setScale(float scale) {
        mScale = scale;
    }

    @Override
    public void draw(Canvas canvas) {
        int alpha = (int) (((mColor >>> 24) & 0xff) * Math.max(0f, Math.min(1f, mBlurLevel)));
        mPaint.setColor((mColor & 0x00ffffff) | (alpha << 24));
        canvas.drawRect(getBounds(), mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
