/*
 * A RelativeLayout that records where each touch goes down and measures later movement against
 * that point, while always leaving the intercept decision to RelativeLayout. On tablet UI it skips
 * the tracking entirely. Its own onTouchEvent claims every event that reaches it, so touches stop
 * at this view.
 */
package com.velberia.mail.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.android.email.R;
import com.velberia.mail.utils.Utils;

public class SwipeBackView extends RelativeLayout  {

    private GestureDetector mGestureDetector;
    /**
     * Read once from a dimension resource in init; getDimension returns a pixel value, and the
     * cast truncates it.
     */
    private int mBackDragDp = 0;
    private int mHorizontalMinDp = 0;

    private float mTouchX = 0;
    private float mTouchY = 0;

    public SwipeBackView(Context context) {
        super(context);
        init();
    }

    public SwipeBackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwipeBackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor calls this, so the resource value is loaded however the view is inflated.
     */
    private void init() {
        mBackDragDp = (int)getResources().getDimension(R.dimen.swipe_back_drag_dp);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (Utils.useTabletUI(this.getContext().getResources())) {
            return super.onInterceptTouchEvent(event);
        }

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The down position is the reference point that the later move, up and cancel
                // events are measured from.
                mTouchX = event.getX();
                mTouchY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
                // The horizontal and vertical distances are measured but not acted upon.
                final float horizontalSpace = event.getX() - mTouchX;
                final float verticalSpace = Math.abs(event.getY() - mTouchY);
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true even for ACTION_DOWN makes this view the target of the rest of the
        // gesture, so touches never fall through to views beneath it.
        return true;
    }
}
