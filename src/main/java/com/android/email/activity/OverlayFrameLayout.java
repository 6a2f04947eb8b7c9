package com.android.email.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Custom FrameLayout that intercepts all the touches which are not 
 * for its child views and hence prevents it from going to views behind
 * this
 */
public class OverlayFrameLayout extends FrameLayout {
    public OverlayFrameLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public OverlayFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverlayFrameLayout(Context context) {
        super(context);
    }

    /**
     * Returning true consumes every touch that reaches this layout unhandled by its children, so
     * views behind it never receive it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
