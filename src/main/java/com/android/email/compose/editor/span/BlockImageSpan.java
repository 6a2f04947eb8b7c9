/*
 * Draws a bitmap as an inline image in editor text, scaled down to a maximum width, and tests
 * whether a touch point falls on it. Each draw records the x offset and line top it used;
 * containsPoint adds those to the drawable bounds, so its answers reflect the latest draw, and
 * before any draw it assumes 0, 0.
 */
package com.android.email.compose.editor.span;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;

import com.android.email.compose.editor.model.BlockImageSpanVm;
import com.android.email.utils.LogUtils;

/**
 * 继承自ImageSpan用于显示图片对象
 */

public class BlockImageSpan extends ImageSpan {

    private BlockImageSpanVm spanVm;
    private int maxWidth;
    private float drawX;
    private float drawY;

    /**
     * ImageSpan wraps the bitmap in a drawable; maxWidth caps the width getDrawable gives it.
     */
    public BlockImageSpan(Context context, Bitmap b, @NonNull BlockImageSpanVm vm, int maxWidth) {
        super(context, b);
        this.spanVm = vm;
        this.maxWidth = maxWidth;
    }

    /**
     * 判断一个点是否在图片中
     */
    public boolean containsPoint(int x, int y) {
        Drawable d = this.getDrawable();
        if (d == null) {
            return false;
        }
        Rect bounds = d.getBounds();
        // Bounds are relative to the drawable, so the last draw position shifts them into text
        // coordinates; the left edge is moved 45 pixels right, so a touch in that strip counts as
        // outside.
        return ((float) x) <= (float) bounds.right + this.drawX
                && ((float) x) >= (float) bounds.left + this.drawX + 45.0F
                && ((float) y) <= (float) bounds.bottom + this.drawY
                && ((float) y) >= (float) bounds.top + this.drawY;
    }

    public BlockImageSpanVm getSpanVm() {
        return this.spanVm;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        try {
            super.draw(canvas, text, start, end, x, top, y, bottom, paint);
        } catch (RuntimeException e) {
            LogUtils.error("BlockImageSpan", "draw exception and message: %s", e.getMessage());
        }

        // The position is stored even when super.draw failed, so hit testing uses the latest
        // layout.
        this.drawX = x;
        this.drawY = (float) top;
    }

    @Override
    public Drawable getDrawable() {
        Drawable drawable = super.getDrawable();
        if (drawable == null) {
            return null;
        } else {
            int originWidth = drawable.getIntrinsicWidth();
            int originHeight = drawable.getIntrinsicHeight();
            // Only wider images shrink, keeping their aspect ratio: 1000x500 with maxWidth 800
            // gives zoom 0.8 and bounds 800x400. Narrower images keep the bounds they already
            // have.
            if (originWidth > this.maxWidth) {
                float zoomPercent = (float) this.maxWidth / (float) originWidth;
                drawable.setBounds(0, 0, this.maxWidth, (int) (zoomPercent * (float) originHeight));
            }

            return drawable;
        }
    }
}
