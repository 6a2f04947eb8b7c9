/*
 * A ViewPager for paging between messages that defers to the attached fragment's controller. It
 * declines to intercept touches while the controller reports scrolling inside the page or text
 * selection, and it passes the controller a cancel copy of any gesture it takes over. Paging is
 * blocked in the directions the controller locks. During each press it records the first scrolled
 * page position; if a later position differs, the rest of that touch stream is cancelled. Touch
 * events are handled only after setParent supplies a fragment.
 */
package com.android.email.view;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.email.activity.MessageViewPagerFragment;

public class MessageViewPager extends ViewPager {
    /** ViewPagerFragment's set value for scrolling right */
    public final static int DIRECTION_RIGHT = 1;
    /** ViewPagerFragment's set value for scrolling left */
    public final static int DIRECTION_LEFT = -1;

    private MessageViewPagerFragment mViewPagerFragment;
    /**
     * Set on ACTION_DOWN and cleared on UP or CANCEL in interception, or when onTouchEvent cancels
     * a gesture that changed pages.
     */
    public boolean mIsDown = false;
    private boolean mPositionChanged;
    /**
     * -1 means no page position has been recorded yet for the current press.
     */
    private int mCurrentPositionScroll = -1;

    public MessageViewPager(Context context) {
        super(context);
    }

    public MessageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        // The first scroll callback of a press records its position; a later one with another
        // position, such as 3 then 4, marks the page as changed.
        if (mCurrentPositionScroll == -1 && mIsDown) {
            mCurrentPositionScroll = position;
        } else if (mCurrentPositionScroll != position && mIsDown) {
            mPositionChanged = true;
        }
        super.onPageScrolled(position, offset, offsetPixels);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final boolean result;
        if (mViewPagerFragment != null && (
                mViewPagerFragment.getController().isScrollingInFragment() ||
                mViewPagerFragment.getController().isTextBeingSelected())) {
            result = false;
        } else {
            // Per-press tracking is reset at every touch down.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                mIsDown = true;
                mPositionChanged = false;
                mCurrentPositionScroll = -1;
            } else if (ev.getAction() == MotionEvent.ACTION_UP
                    || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                mIsDown = false;
            }
            try {
                result = super.onInterceptTouchEvent(ev);
                if (result && mViewPagerFragment != null) {
                    // The controller gets a CANCEL copy so the child gesture it was tracking ends,
                    // while the original event stays unchanged for the pager; the copy is recycled
                    // after use.
                    final MotionEvent copyEv = MotionEvent.obtain(ev);
                    copyEv.setAction(MotionEvent.ACTION_CANCEL);
                    mViewPagerFragment.getController().onTouchIntercepted(copyEv);
                    copyEv.recycle();
                }
            } catch (IllegalArgumentException e) {
                // Treat errors from the underlying pager as not intercepted
                return false;
            }
        }
        return result;
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // Returning true reports the child as scrollable, so the pager does not page. Positive dx
        // checks the left lock, negative dx checks the right lock, and a null view also blocks
        // paging.
        if ((dx > 0 && shouldLockLeft()) || (dx < 0 && shouldLockRight()) || v == null) {
            // Lock the view for scrolling when we're either at the far right, or at the far left.
            return true;
        } else {
            return super.canScroll(v, checkV, dx, x, y);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final boolean result;
        // Once the page changed during this press, the event becomes a cancel, ending the drag so
        // the pager settles.
        if (mPositionChanged) {
            ev.setAction(MotionEvent.ACTION_CANCEL);
            mIsDown = false;
        }
        if (mViewPagerFragment != null) {
            mViewPagerFragment.getController().onViewPagerScroll();
            try {
                result = super.onTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                // Treat errors from the underlying pager as not handled
                return false;
            }
        } else {
            result = false;
        }
        return result;
    }

    public void setParent(MessageViewPagerFragment frag) {
        mViewPagerFragment = frag;
    }

    private boolean shouldLockLeft() {
        if (mViewPagerFragment != null) {
            return mViewPagerFragment.getController().shouldLockLeft();
        } else {
            return false;
        }
    }

    private boolean shouldLockRight() {
        if (mViewPagerFragment != null) {
            return mViewPagerFragment.getController().shouldLockRight();
        } else {
            return false;
        }
    }

    /**
     * Clean up this view pager so that it can be garbage collected
     */
    public void cleanUp() {
        // Dropping the listener and the fragment reference lets both be collected with this view.
        setOnPageChangeListener(null);
        setParent(null);
    }
}
