/*
 * A COUICardView that records the widest size it has been laid out at and can shrink itself
 * relative to that width. setCurrentWidth does nothing until onSizeChanged has recorded a width.
 * After that it sets the layout width to the recorded maximum minus the given amount, while
 * setViewWidth sets an absolute width.
 */
package com.android.email.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.garberex.appcompat.cardview.COUICardView;

public class ColorAnimationCardView extends COUICardView {
    /**
     * Stays -1 until the first size change, which setCurrentWidth uses as its "not yet measured"
     * signal.
     */
    private int maxWidth = -1;
    private int currentWidth = -1;

    public ColorAnimationCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public int getCurrentWidth() {
        return currentWidth;
    }

    public ColorAnimationCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        // Keeps only the largest width seen, so later shrinking never lowers it.
        maxWidth = Math.max(width, maxWidth);
        super.onSizeChanged(width, height, oldw, oldh);
    }

    public void setCurrentWidth(int maxWidth) {
        // Skipped while the widest size is still unknown.
        if (this.maxWidth < 0) {
            return;
        }
        // Stores the amount subtracted, not the resulting width: with maxWidth 600, a call with
        // 200 gives a layout width of 400, and getCurrentWidth returns 200.
        this.currentWidth = maxWidth;
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = this.maxWidth - maxWidth;
        setLayoutParams(layoutParams);
    }

    public void setViewWidth(int width) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = width;
        setLayoutParams(layoutParams);
    }
}
