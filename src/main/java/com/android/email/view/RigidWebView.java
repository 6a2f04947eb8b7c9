package com.android.email.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * The web view a message is read in, as the other builds' message screens and their controllers use it: beside the
 * platform's page up and down it turns the page sideways, and it tells its callback of a sideways fling that the
 * page cannot follow, which the screen takes as a move to the newer or the older message.
 */
public class RigidWebView extends WebView {

    /** The screen that moves between the messages. */
    public interface Callback {
        /** A fling towards the end (the finger moves right): the newer message. */
        void onFlingNewerSelected();

        /** A fling towards the start (the finger moves left): the older message. */
        void onFlingOrderSelected();
    }

    private Callback mCallback;
    private final GestureDetector mFlingDetector;

    public RigidWebView(Context context) {
        this(context, null);
    }

    public RigidWebView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    public RigidWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mFlingDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (mCallback == null || Math.abs(velocityX) <= 2 * Math.abs(velocityY)) {
                    return false;
                }
                if (velocityX > 0 && !canScrollHorizontally(-1)) {
                    mCallback.onFlingNewerSelected();
                    return true;
                }
                if (velocityX < 0 && !canScrollHorizontally(1)) {
                    mCallback.onFlingOrderSelected();
                    return true;
                }
                return false;
            }
        });
    }

    /** The screen told of sideways flings; null tells no one. */
    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Scrolls half a page to the left, or to the left edge when asked.
     *
     * @return false if the page already stands at its left edge
     */
    public boolean pageLeft(boolean left) {
        if (!canScrollHorizontally(-1)) {
            return false;
        }
        scrollTo(left ? 0 : Math.max(0, getScrollX() - getWidth() / 2), getScrollY());
        return true;
    }

    /**
     * Scrolls half a page to the right, or to the right edge when asked.
     *
     * @return false if the page already stands at its right edge
     */
    public boolean pageRight(boolean right) {
        if (!canScrollHorizontally(1)) {
            return false;
        }
        int maxX = Math.max(0, computeHorizontalScrollRange() - getWidth());
        scrollTo(right ? maxX : Math.min(maxX, getScrollX() + getWidth() / 2), getScrollY());
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean flung = mFlingDetector.onTouchEvent(event);
        return super.onTouchEvent(event) || flung;
    }
}
