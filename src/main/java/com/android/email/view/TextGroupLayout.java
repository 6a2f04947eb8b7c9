package com.android.email.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

/**
 * Lays its text views out in lines, left to right, wrapping to a new line when one is full (or
 * keeping to the first line when single-line), and gives the texts one colour, size and font.
 */
public class TextGroupLayout extends ViewGroup {
    private ColorStateList mTextColor;
    private int mTextSizeUnit = -1;
    private float mTextSize;
    private boolean mMediumFont;
    private int mLineSpacing;
    private boolean mSingleLine;
    private boolean mFirstLineHasAnimation = true;
    private boolean mOverflowed;
    private int mAllLinesHeight;
    private int mSingleLineHeight;

    public TextGroupLayout(Context context) {
        this(context, null);
    }

    public TextGroupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextColor(ColorStateList color) {
        mTextColor = color;
    }

    public void setTextSize(int unit, float size) {
        mTextSizeUnit = unit;
        mTextSize = size;
    }

    public void setMediumFontFamily() {
        mMediumFont = true;
    }

    public void setLineSpacing(int spacing) {
        mLineSpacing = spacing;
    }

    public void setIsSingleLine(boolean singleLine) {
        mSingleLine = singleLine;
        requestLayout();
    }

    /** When false, the views of the first line keep still while the others animate. */
    public void setFirstLineHasAnimation(boolean hasAnimation) {
        mFirstLineHasAnimation = hasAnimation;
    }

    /** Whether the views did not all fit (single-line). */
    public boolean isOverflowed() {
        return mOverflowed;
    }

    public int getAllLinesHeight() {
        return mAllLinesHeight;
    }

    public int getSingleLineHeight() {
        return mSingleLineHeight;
    }

    @Override
    public void addView(View child, int index, LayoutParams params) {
        if (child instanceof TextView) {
            TextView text = (TextView) child;
            if (mTextColor != null) {
                text.setTextColor(mTextColor);
            }
            if (mTextSizeUnit >= 0) {
                text.setTextSize(mTextSizeUnit, mTextSize);
            }
            if (mMediumFont) {
                text.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            }
        }
        super.addView(child, index, params);
    }

    @Override
    public void setAnimation(Animation animation) {
        int firstLineTop = getChildCount() > 0 ? getChildAt(0).getTop() : 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (mFirstLineHasAnimation || child.getTop() != firstLineTop) {
                child.setAnimation(animation);
            }
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            maxWidth = Integer.MAX_VALUE;
        }
        int x = 0;
        int lineHeight = 0;
        int height = 0;
        int lines = 1;
        mOverflowed = false;
        mSingleLineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > 0 && x + w > maxWidth) {
                lines++;
                height += lineHeight + mLineSpacing;
                x = 0;
                lineHeight = 0;
            }
            x += w;
            lineHeight = Math.max(lineHeight, h);
            if (lines == 1) {
                mSingleLineHeight = lineHeight;
            }
        }
        height += lineHeight;
        mAllLinesHeight = height + getPaddingTop() + getPaddingBottom();
        mOverflowed = mSingleLine && lines > 1;
        int shown = mSingleLine ? mSingleLineHeight + getPaddingTop() + getPaddingBottom()
                : mAllLinesHeight;
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? x + getPaddingLeft() + getPaddingRight() : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(shown, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = getPaddingTop();
        int lineHeight = 0;
        int line = 1;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > 0 && x + w > maxWidth) {
                line++;
                y += lineHeight + mLineSpacing;
                x = 0;
                lineHeight = 0;
            }
            boolean shown = !mSingleLine || line == 1;
            child.setVisibility(shown ? VISIBLE : INVISIBLE);
            child.layout(getPaddingLeft() + x, y, getPaddingLeft() + x + w, y + h);
            x += w;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
