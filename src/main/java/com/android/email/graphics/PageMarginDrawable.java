/*
 * Inset drawable that fills its whole bounds with one solid color and then draws the wrapped
 * drawable inside the insets. The inset margins therefore show that color.
 */
package com.android.email.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

public class PageMarginDrawable extends InsetDrawable {
    private final Paint paint = new Paint();

    public PageMarginDrawable(Drawable drawable, int left, int top, int right, int bottom, int color) {
        super(drawable, left, top, right, bottom);
        this.paint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        // The rectangle is drawn first so the wrapped drawable paints over it. Reversing the two
        // calls would hide the content.
        canvas.drawRect(getBounds(), this.paint);
        super.draw(canvas);
    }
}
