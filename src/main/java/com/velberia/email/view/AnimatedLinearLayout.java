/*
 * Linear layout that records the widest natural width it has measured and lets callers set its
 * width directly, reporting each change to one listener. updateOraWidth raises the stored width by
 * measuring without limits, and setOraWidth can set it to any value. setWidth writes a width into
 * the layout params, so a caller can step the width between values while the listener follows each
 * step.
 */
package com.velberia.email.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AnimatedLinearLayout extends LinearLayout {

    private OnWidthChangeListener widthChangeListener;
    /**
     * Widest recorded width in pixels; 0 until updateOraWidth or setOraWidth sets it.
     */
    private int oraWidth;

    public interface OnWidthChangeListener {
        void onWidthChanged(int i);
    }

    public AnimatedLinearLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public AnimatedLinearLayout(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.oraWidth = 0;
    }

    /**
     * Measures with both specs UNSPECIFIED, so the result is the content's natural width.
     * oraWidth only ever grows here; use setOraWidth to lower it.
     */
    public void updateOraWidth() {
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int measuredWidth = getMeasuredWidth();
        if (measuredWidth > this.oraWidth) {
            this.oraWidth = measuredWidth;
        }
    }

    public OnWidthChangeListener getOnWidthChangeListener() {
        return this.widthChangeListener;
    }

    public int getOraWidth() {
        return this.oraWidth;
    }

    public void setOnWidthChangeListener(OnWidthChangeListener onWidthChangeListener) {
        this.widthChangeListener = onWidthChangeListener;
    }

    public void setOraWidth(int i) {
        this.oraWidth = i;
    }

    /**
     * The layout params must already be LinearLayout.LayoutParams, so the view must sit in a
     * LinearLayout; otherwise the cast or the field write fails. Calling setLayoutParams requests
     * a new layout with the width.
     */
    public void setWidth(int i) {
        LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        layoutParams.width = i;
        setLayoutParams(layoutParams);
        if (this.widthChangeListener != null) {
            this.widthChangeListener.onWidthChanged(i);
        }
    }
}
