package com.android.email.messageview.messageviewpager;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

/**
 * The gutter drawn between the message pager's pages: the gutter's area in one colour, with the
 * divider drawn inside it, inset by the given margins.
 */
public class PageMarginDrawable extends InsetDrawable {

    private final Paint mPaint = new Paint();

    public PageMarginDrawable(Drawable divider, int insetLeft, int insetTop, int insetRight,
            int insetBottom, int color) {
        super(divider, insetLeft, insetTop, insetRight, insetBottom);
        mPaint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRect(getBounds(), mPaint);
        super.draw(canvas);
    }
}
