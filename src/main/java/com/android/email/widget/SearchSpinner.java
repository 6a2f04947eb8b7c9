/*
 * A Spinner that sizes itself by the width of its selected item view and notifies a listener each
 * time that width changes, so surrounding layout can adjust.
 */
package com.android.email.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Spinner;

public class SearchSpinner extends Spinner {

    public interface OnSizeChangedListener {
        void onChanged();
    }

    private OnSizeChangedListener mOnSizeChangedListener;

    private int mWidth;
    public SearchSpinner(Context context) {
        super(context);
    }

    public SearchSpinner(Context context, int mode) {
        super(context, mode);
    }

    public SearchSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchSpinner(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SearchSpinner(Context context, AttributeSet attrs,
            int defStyleAttr, int mode) {
        super(context, attrs, defStyleAttr, mode);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View child = getSelectedView();
        if (child != null) {
            // The child's measured width is passed straight in as the width spec; its mode bits
            // are zero, which is MeasureSpec.UNSPECIFIED with that width as the size.
            widthMeasureSpec = child.getMeasuredWidth();
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Fires only when a selected view exists and its width differs from the last one seen.
        // mWidth starts at 0, so the first nonzero width also fires.
        if (child != null && mWidth != widthMeasureSpec) {
            mWidth = widthMeasureSpec;
            if (mOnSizeChangedListener != null) {
                mOnSizeChangedListener.onChanged();
            }
        }
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        mOnSizeChangedListener = listener;
    }
}
