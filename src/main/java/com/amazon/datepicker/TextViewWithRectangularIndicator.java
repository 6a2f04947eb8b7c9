/*
 * Draws a filled rectangle in the configured color behind the centered text while the indicator is
 * on, then lets TextView draw the text over it. drawIndicator sets the flag and the activated
 * state together, and the same flag makes the content description announce the item as selected.
 */
package com.amazon.datepicker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import com.amazon.kcp.pim.commonui.R;

/**
 * A text view which, when drawIndicator(true) is called, draws a rectangular background
 * behind the text.
 */
public class TextViewWithRectangularIndicator extends TextView
{
    private final Paint mRectPaint = new Paint();
    private final int mRectColor;
    private final int mTextPadding;
    private final String mItemIsSelectedText;
    /**
     * Set only through drawIndicator; read by both onDraw and getContentDescription.
     */
    private boolean mDrawRect;

    public TextViewWithRectangularIndicator(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        final Resources res = context.getResources();
        mRectColor = res.getColor(R.color.amazon_orange);
        mItemIsSelectedText = res.getString(R.string.item_is_selected);
        mTextPadding = res.getDimensionPixelSize(R.dimen.year_picker_text_padding);
        init();
    }

    private void init()
    {
        mRectPaint.setFakeBoldText(true);
        mRectPaint.setAntiAlias(true);
        mRectPaint.setColor(mRectColor);
        mRectPaint.setTextAlign(Paint.Align.CENTER);
        mRectPaint.setStyle(Paint.Style.FILL);
    }

    public void drawIndicator(final boolean draw)
    {
        mDrawRect = draw;
        setActivated(draw);
    }

    @Override
    public void onDraw(final Canvas canvas)
    {
        if (mDrawRect)
        {
            final Rect textBounds = new Rect();
            getPaint().getTextBounds(getText().toString(), 0, getText().length(), textBounds);

            final int measuredWidth = getWidth();
            final int measuredHeight = getHeight();

            final int boundsWidth = textBounds.width();
            final int boundsHeight = textBounds.height();

            // Skips drawing when the view is not laid out yet or the text is empty, since a
            // zero-sized view or text box leaves nothing to surround.
            if (measuredWidth > 0 && measuredHeight > 0 && boundsWidth > 0 && boundsHeight > 0)
            {
                // The text box is centered in the view and grown by mTextPadding on each side: for
                // a 100x50 view, 40x20 text and padding 4, left = 30-4 = 26, top = 15-4 = 11,
                // right = 4+26+40+4 = 74, bottom = 4+11+20+4 = 39.
                final int rectLeft = (getWidth() - textBounds.width()) / 2 - mTextPadding;
                final int rectTop = (getHeight() - textBounds.height()) / 2 - mTextPadding;
                final int rectRight = mTextPadding + rectLeft + textBounds.width() + mTextPadding;
                final int rectBottom = mTextPadding + rectTop + textBounds.height() + mTextPadding;

                canvas.drawRect(rectLeft, rectTop, rectRight, rectBottom, mRectPaint);
            }
        }
        // Called after the rectangle so the text is painted on top of it.
        super.onDraw(canvas);
    }

    // override contentDescription to add "selected" to a selected item
    @Override
    public CharSequence getContentDescription()
    {
        // The string resource is used as a format string with the text as its argument; unselected
        // items report just the plain text.
        return mDrawRect ? String.format(mItemIsSelectedText, getText()) : getText();
    }
}
