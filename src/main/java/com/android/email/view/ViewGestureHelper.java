/*
 * Holds the gesture state of a message view and drives its flings with an OverScroller. fling
 * turns a touch velocity into a scroller fling that starts at 0 and may run within plus or minus
 * 100000 pixels. Each call of MessageViewFlingHelper.computeFling moves the given view by how far
 * the scroller advanced since the previous call and posts another frame, until the scroller ends
 * or the view can't scroll further that way. Whether a step moves the view is asked of the view's
 * MessageWebViewHandler, which lets a fling pass between the list and the web view. reset should
 * run before a new fling so its first step moves by 0.
 */
package com.android.email.view;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.OverScroller;

import com.android.email.activity.MessageWebViewHandler;

public class ViewGestureHelper {
    /**
     * One of the *_MODE values; handed to the handler when a fling step is weighed.
     */
    public int mGestureMode;

    /**
     * One of the SCALE_* values; only the web view's transfer check reads it.
     */
    public int mScaleMode = ViewGestureHelper.SCALE_NONE;

    public boolean mListViewScroll;

    public float mScrollOnDown;

    public float mInitialVelocity;

    public MessageViewFlingHelper mFlingRunner;

    public OverScroller mScroller;

    /**
     * Divides fling velocities in fling; 1.0 leaves them as given.
     */
    public float mMessageWebViewDensity = 1.0f;

    // gesture mode
    public static final int FLING_MODE = 0;
    public static final int SCROLL_MODE = 1;
    public static final int TAP_MODE = 2;
    public static final int ON_DOWN_MODE = 3; // a state when we start the gesture
    public static final int LONG_PRESS_MODE = 8;

    // scale mode
    public static final int SCALE_ZOOM_OUT = 4;
    public static final int SCALE_ZOOM_IN = 5;
    public static final int SCALE_NONE = 6;
    public static final int SCALE_BEGIN = 7;

    // fling size
    public static final int FLING_MAX_DISTANCE = 100000;
    public static final int FLING_MIN_DISTANCE = -100000;

    // constants
    private static final float SCROLLER_FRICTION = 0.05f;
    /**
     * Slowing in pixels per millisecond, each millisecond, used by measureCurrentVelocity.
     */
    public static final double FLING_GRAVITY = 9.8 * 0.001;
    public static final int MIN_TIME_DIFFERENCE = 100;

    // UP and Down == VERTICAL. LEFT and RIGHT = horizontal
    public static final int DIRECTION_UP = -1;
    public static final int DIRECTION_DOWN = 1;
    public static final int DIRECTION_LEFT = -1;
    public static final int DIRECTION_RIGHT = 1;

    public enum TargetViewType {
        ListView,
        WebView
    }

    /** When the last fling began (System.currentTimeMillis()). */
    public long mTimeDifference;

    /** The helper of a view that moves its content itself (the message view list): at the density of its pixels. */
    public ViewGestureHelper(final View view, final Context context) {
        this(context, 1.0f);
    }

    /**
     * The direction the last fling still moves in: the sign of its initial velocity (pixels a second) while that
     * velocity, slowed by FLING_GRAVITY (pixels a millisecond, each millisecond) since the fling began, is left; 0
     * once it has stopped.
     */
    public int measureCurrentVelocity() {
        final long elapsed = System.currentTimeMillis() - mTimeDifference;
        // Example: 2000 px/s is 2.0 px/ms; after 100 ms 2.0 - 0.98 = 1.02 is left, so the result
        // is 1; after 205 ms 2.0 - 2.009 is below 0, so 0.
        final double left = Math.abs(mInitialVelocity) / 1000.0 - FLING_GRAVITY * elapsed;
        return left > 0 ? (int) Math.signum(mInitialVelocity) : 0;
    }

    public ViewGestureHelper(final Context context, final float messageWebViewDensity) {
        mMessageWebViewDensity = messageWebViewDensity;
        resetScrollers(context);
    }

    public void resetScrollers(final Context context) {
        // Replaces both the scroller and the fling helper, dropping any running fling and the
        // helper's previous y.
        mScroller = new OverScroller(context);
        mScroller.setFriction(SCROLLER_FRICTION);
        mFlingRunner = new MessageViewFlingHelper();
    }

    /**
     * Helper method to check if float is a valid number and assign it to mInitialVelocity
     */
    public void fling(final float velocity, final int direction, final float defaultVelocity) {
        float initialVelocity;
        // A NaN velocity falls back to defaultVelocity as it is, without the direction or density
        // applied.
        if (Float.isNaN(velocity)) {
            initialVelocity = defaultVelocity;
        } else {
            // Example: 3000 with direction -1 at density 2.0 gives -1500.
            initialVelocity = velocity * (direction / mMessageWebViewDensity);
        }
        mInitialVelocity = initialVelocity;
        // Only y moves: x start, velocity and range are all 0, and the velocity is cut to an int.
        mScroller.fling(0, 0, 0, (int)initialVelocity, 0, 0, FLING_MIN_DISTANCE,
                FLING_MAX_DISTANCE);
    }

    public void updateFlingState(TargetViewType viewType) {
        mFlingRunner.mCurrentTargetView = viewType;
    }

    public class MessageViewFlingHelper {
        /**
         * -1 marks that no y has been seen since reset, so the first step moves by 0.
         */
        private float mPreviousY = -1;
        public TargetViewType mCurrentTargetView;
        public int mDirection;
        float mOffsetY;

        public MessageViewFlingHelper() {
        }

        private boolean shouldPassFling(final MessageDetailsListView listView) {
            final MessageWebViewHandler webViewHandler = listView.getWebViewHandler();
            // The handler is read without a null check, so the list must have one before a fling
            // runs.
            return webViewHandler.shouldTransferFlingToWebView(mGestureMode, mOffsetY, mDirection, mScroller.getCurrVelocity());
        }

        private boolean shouldPassFling(final ScrollLockingWebView webView) {
            final MessageWebViewHandler webViewHandler = webView.getWebViewHandler();
            return webViewHandler.shouldTransferFlingToListView(mScaleMode, mGestureMode, mOffsetY, mDirection, mScroller.getCurrVelocity());
        }

        public boolean computeFling(final View myView) {
            boolean updated = false;

            // Stops when the scroller has finished or the view can't scroll further in mDirection;
            // a direction of 0 always stops.
            if (!mScroller.computeScrollOffset() || !((myView.canScrollVertically(1) && mDirection == 1)
                    || (myView.canScrollVertically(-1) && mDirection == -1))) {
                mScroller.abortAnimation();
                updated = false;
            } else {
                if (mPreviousY != -1) {
                    // Example: y 120 on the previous call and 150 now give an offset of 30 pixels.
                    mOffsetY = mScroller.getCurrY() - mPreviousY;
                } else {
                    mOffsetY = 0;
                }
                mPreviousY = mScroller.getCurrY();

                // A list moves by smoothScrollBy only when its handler agrees; a web view moves by
                // scrollBy when its handler agrees and gets flingScroll(0, 0) on each step either
                // way; any other view doesn't move.
                if (myView instanceof MessageDetailsListView && shouldPassFling((MessageDetailsListView) myView)) {
                    ((ListView) myView).smoothScrollBy((int) mOffsetY, 0);
                } else if (myView instanceof ScrollLockingWebView) {
                    if (shouldPassFling((ScrollLockingWebView) myView)) {
                        ((ScrollLockingWebView) myView).scrollBy(0, (int) mOffsetY);
                    }
                    ((ScrollLockingWebView) myView).flingScroll(0, 0);
                }

                // Asks for another frame so the next step can run; true tells the caller the fling
                // goes on.
                myView.postInvalidateOnAnimation();
                updated = true;
            }

            return updated;
        }

        public void reset(final int direction, final View messageDetailsListItem) {
            // Any ListView counts as the list target, every other view as the web view.
            if (messageDetailsListItem instanceof ListView) {
                mCurrentTargetView = TargetViewType.ListView;
            } else {
                mCurrentTargetView = TargetViewType.WebView;
            }

            // Clears the previous y so the next computeFling starts at offset 0.
            mPreviousY = -1;
            mOffsetY = 0;
            mDirection = direction;
        }
    }
}
