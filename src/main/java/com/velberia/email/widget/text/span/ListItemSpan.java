/*
 * Draws a list item's marker, either "n." or a bullet, in the leading margin of its paragraph and
 * reserves room for it there. The margin width is measured with the shared static Paint and cached
 * until a style setter marks it stale. Measuring and drawing both follow the same steps: snapshot
 * the Paint into PaintArgs, apply this item's color, size, bold and italic, then restore the
 * snapshot. Instances come only from ListItemSpanBuilder, which sets the number from the parent
 * list's type.
 */
package com.velberia.email.widget.text.span;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

public class ListItemSpan implements LeadingMarginSpan {

    /**
     * Shared by every instance and used for measuring in getLeadingMargin. setPaint must be called
     * before the first margin query, because PaintArgs.save reads from this Paint.
     */
    private static Paint mPaint;

    /**
     * Its first n characters are measured as the width of an n-digit number, so the margin depends
     * on the digit count rather than on the digits themselves.
     */
    private static String MEASURE_TEMPLATE = "XXXXXXXXXX";

    /**
     * -1 means a bullet item; any other value is drawn followed by a period.
     */
    private int mNumber;
    private int mFontColor = Color.BLACK;
    /**
     * 0 means the paint's current text size is kept.
     */
    private float mFontSize = 0;

    private float mNumberWidth;

    private boolean mIsItalic = false;
    private boolean mIsFontBold = false;
    private boolean mIsUnderLine = false;

    /**
     * Starts true so the first getLeadingMargin call measures. Only the color, size, italic and
     * bold setters set it again, so setNumber alone keeps the width cached so far.
     */
    private boolean mStyleChanged = true;

    public static final int STANDARD_GAP_WIDTH = 15;

    private ListItemSpan(){}

    public static void setPaint(Paint paint) {
        ListItemSpan.mPaint = paint;
    }

    public int getNumber() {
        return mNumber;
    }

    public void setNumber(int number) {
        this.mNumber = number;
    }

    public int getFontColor() {
        return mFontColor;
    }

    public void setFontColor(int fontColor) {
        if (mFontColor != fontColor) {
            this.mFontColor = fontColor;
            mStyleChanged = true;
        }
    }

    public void setFontSize(float fontSize) {
        if (this.mFontSize != fontSize) {
            this.mFontSize = fontSize;
            mStyleChanged = true;
        }
    }

    public void setFontUnderline(boolean underline) {
        mIsUnderLine = underline;
    }

    public boolean isFontUnderline() {
        return mIsUnderLine;
    }

    public float getFontSize() {
        return mFontSize;
    }

    public void setFontItalic(boolean italic) {
        if (mIsItalic != italic) {
            this.mIsItalic = italic;
            mStyleChanged = true;
        }
    }

    public boolean isFontItalic() {
        return mIsItalic;
    }

    public boolean isFontBold() {
        return mIsFontBold;
    }

    public void setFontBold(boolean bold) {
        if (this.mIsFontBold != bold) {
            this.mIsFontBold = bold;
            mStyleChanged = true;
        }
    }

    /**
     * Returns the cached marker width plus the gap and remeasures only when mStyleChanged is set.
     * For example, 42 falls in the 10 to 99 branch, so "XX" is measured; if that is 16.7 wide, the
     * margin is (int) 16.7 + 15 = 31. Negative numbers, including the bullet's -1, measure one
     * character, and ten digits or more measure the full template.
     */
    @Override
    public int getLeadingMargin(boolean first) {
        if (mStyleChanged) {
            // Measuring must use this item's font, but the shared Paint is put back afterwards so
            // its other users see it unchanged.
            PaintArgs paintArgs = new PaintArgs(mPaint).save();
            setPaintByProperties(mPaint);

            if (mNumber < 0) {
                mNumberWidth = mPaint.measureText(MEASURE_TEMPLATE, 0, 1);
            } else if (mNumber >= 0 && mNumber < 10) {
                mNumberWidth = mPaint.measureText(MEASURE_TEMPLATE, 0, 1);
            } else if (mNumber >= 10 && mNumber < 100) {
                mNumberWidth = mPaint.measureText(MEASURE_TEMPLATE, 0, 2);
            } else if (mNumber >= 100 && mNumber < 1000) {
                mNumberWidth = mPaint.measureText(MEASURE_TEMPLATE, 0, 3);
            } else if (mNumber >= 1000 && mNumber < 10000) {
                mNumberWidth = mPaint.measureText(MEASURE_TEMPLATE, 0, 4);
            } else if (mNumber >= 10000 && mNumber < 100000) {
                mNumberWidth = mPaint.measureText(MEASURE_TEMPLATE, 0, 5);
            } else if (mNumber >= 100000 && mNumber < 1000000) {
                mNumberWidth = mPaint.measureText(MEASURE_TEMPLATE, 0, 6);
            } else if (mNumber >= 1000000 && mNumber < 10000000) {
                mNumberWidth = mPaint.measureText(MEASURE_TEMPLATE, 0, 7);
            } else if (mNumber >= 10000000 && mNumber < 100000000) {
                mNumberWidth = mPaint.measureText(MEASURE_TEMPLATE, 0, 8);
            } else if (mNumber >= 100000000 && mNumber < 1000000000) {
                mNumberWidth = mPaint.measureText(MEASURE_TEMPLATE, 0, 9);
            } else {
                mNumberWidth = mPaint.measureText(MEASURE_TEMPLATE, 0, MEASURE_TEMPLATE.length());
            }

            restorePaint(paintArgs);

            mStyleChanged = false;
        }
        return ((int) mNumberWidth + STANDARD_GAP_WIDTH);
    }

    /**
     * Called for every line of the paragraph, but only the line where this span starts gets the
     * marker. Wrapped lines of the item are indented without repeating it.
     */
    @Override
    public void drawLeadingMargin(Canvas canvas, Paint paint, int x, int dir,
                                  int top, int baseline, int bottom,
                                  CharSequence text, int start, int end,
                                  boolean first, Layout layout) {

        Spanned spanned = (Spanned) text;
        int spanStart = spanned.getSpanStart(this);

        if (spanStart == start) {
            // The layout's Paint also draws the text, so its style is saved here and restored
            // after the marker is drawn.
            PaintArgs paintArgs = new PaintArgs(paint).save();
            setPaintByProperties(paint);

            String text2print;

            if (mNumber != -1) {
                text2print = mNumber + ".";
            } else {
                text2print = "•";
            }

            // Adding dir moves the marker one unit in the paragraph's direction away from the
            // margin edge.
            canvas.drawText(text2print, x + dir,	baseline, paint);

            restorePaint(paintArgs);
        }
    }

    /**
     * Writes back only the five attributes that PaintArgs.save captured.
     */
    private void restorePaint(PaintArgs paintArgs) {
        Paint paint = paintArgs.getPaint();
        paint.setStyle(paintArgs.getStyle());
        paint.setColor(paintArgs.getColor());
        paint.setFakeBoldText(paintArgs.isFakeBoldText());
        paint.setTextSkewX(paintArgs.getTextSkewX());
        paint.setTextSize(paintArgs.getTextSize());
    }

    /**
     * Sets the size only when it is nonzero and the skew only when italic, so a non-italic item
     * keeps whatever skew the paint already had. Underline is not applied here.
     */
    private void setPaintByProperties(Paint paint) {
        paint.setStyle(Paint.Style.FILL);

        paint.setColor(mFontColor);

        if (mFontSize != 0) {
            paint.setTextSize(this.mFontSize);
        }

        paint.setFakeBoldText(mIsFontBold);

        if (mIsItalic) {
            paint.setTextSkewX(-0.25f);
        }
    }

    /**
     * Snapshot of exactly the Paint attributes that setPaintByProperties changes; save() must be
     * called before the paint is changed.
     */
    private static class PaintArgs {

        private Style mStyle;
        private int mOldColor;
        private boolean isFakeBoldText;
        private float mTextSize;
        private float mTextSkewX;

        private Paint mPaint;

        public PaintArgs(Paint paint) {
            this.mPaint = paint;
        }

        public Paint getPaint() {
            return mPaint;
        }

        public Style getStyle() {
            return mStyle;
        }

        public int getColor() {
            return mOldColor;
        }

        public boolean isFakeBoldText() {
            return isFakeBoldText;
        }

        public float getTextSize() {
            return mTextSize;
        }

        public float getTextSkewX() {
            return mTextSkewX;
        }

        public PaintArgs save() {
            mStyle = mPaint.getStyle();
            mOldColor = mPaint.getColor();
            isFakeBoldText = mPaint.isFakeBoldText();
            mTextSize = mPaint.getTextSize();
            mTextSkewX = mPaint.getTextSkewX();
            return this;
        }
    }

    public static class ListItemSpanBuilder {

        private ListItemSpan mListItemSpan;

        private ListSpan mParent;

        private int mNumber = -1;

        public ListItemSpanBuilder() {}

        public ListItemSpanBuilder setParent(ListSpan parent) {
            this.mParent = parent;
            return this;
        }

        public ListItemSpanBuilder setNumber(int number) {
            this.mNumber = number;
            return this;
        }

        public ListItemSpan create() {
            mListItemSpan = new ListItemSpan();
            // With no parent, or with an unnumbered parent, the number is forced to -1. The item
            // then draws a bullet and SpanBuilder.getStyle reports it as P_BULLET.
            if (mParent == null || mParent.getListType().equals(ListType.UNNUMBERED)) {
                mListItemSpan.mNumber = -1;
            } else {
                mListItemSpan.mNumber = mNumber;
            }
            return mListItemSpan;
        }
    }
}
