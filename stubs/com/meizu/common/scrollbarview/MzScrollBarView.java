// Stand-in for the fast scroll bar of Meizu's common widgets (com.meizu.common, not served by any registry): a thin
// thumb along the view's height whose place and length show which part of the bound list is on screen.
package com.meizu.common.scrollbarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MzScrollBarView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mOffset;
    private int mExtent;
    private int mRange;

    public MzScrollBarView(Context context) {
        this(context, null);
    }

    public MzScrollBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.GRAY);
    }

    /** The list's scroll offset, the part shown and its whole length, in one unit. */
    public void setScrollState(int offset, int extent, int range) {
        mOffset = offset;
        mExtent = extent;
        mRange = range;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mRange <= mExtent || mRange <= 0) {
            return;
        }
        int height = getHeight();
        float top = height * (float) mOffset / mRange;
        float length = Math.max(height * (float) mExtent / mRange, getWidth());
        canvas.drawRect(0, top, getWidth(), Math.min(top + length, height), mPaint);
    }
}
