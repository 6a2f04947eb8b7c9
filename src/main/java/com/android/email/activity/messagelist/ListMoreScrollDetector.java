/*
 * Detects an upward drag that begins while a list is scrolled to its very end, and runs a callback
 * at most once per such gesture. setListView supplies the list and the callback, and the owner
 * forwards touch events to onTouchEvent, which never consumes them. mDownY holds the start Y of an
 * armed gesture, or -1 when detection is off for the rest of that gesture.
 */
package com.android.email.activity.messagelist;

import android.view.MotionEvent;

import com.android.email.activity.widgetwrapper.EmailListView;

public class ListMoreScrollDetector {
    private int mDownY = 0;
    private int mPrevY = 0;
    private EmailListView mListView = null;
    private Runnable mCallback = null;

    public void setListView(EmailListView listView, Runnable callback) {
        mListView = listView;
        mCallback = callback;
    }

    public boolean onTouchEvent(MotionEvent ev) {

        if (mListView != null) {
            int action = ev.getAction() & MotionEvent.ACTION_MASK;
            if (action == MotionEvent.ACTION_DOWN) {
                if (mListView != null
                        && mListView.getChildAt(mListView.getChildCount() - 1) != null) {
                    // Detection is armed only when the last item is visible and its bottom lies
                    // within the list, so no further scrolling is possible.
                    if (
                            mListView.getLastVisiblePosition() ==
                                    mListView.getCount() - 1 &&
                                    mListView.getChildAt(
                                            mListView.getChildCount() - 1)
                                            .getBottom() <=
                                            mListView.getHeight()
                            ) {
                        mDownY = (int) ev.getY();
                        mPrevY = mDownY;

                    } else {
                        mDownY = -1;
                    }
                }
            } else if (action == MotionEvent.ACTION_CANCEL) {
                mDownY = -1;
            }

            else if (action == MotionEvent.ACTION_MOVE) {
                // A second finger turns detection off for the rest of the gesture.
                if (ev.getPointerCount() > 1) { // multi touch case
                    mDownY = -1;
                }

                if (mDownY != -1) { // single touch

                    // Any downward movement also turns detection off, so only a steady upward pull
                    // counts.
                    if ((int) ev.getY() - mPrevY > 0) {
                        mDownY = -1; // set -1, do not detect more-scroll.
                    } else {
                        mPrevY = (int) ev.getY();

                        int diffY = (int) ev.getY() - mDownY;
                        // Fires once the finger has moved up more than a quarter of the list
                        // height from the down point. For an 800-pixel list, a touch down at 700
                        // that moves to 480 gives diffY -220, which is beyond 200, so the callback
                        // runs.
                        if (-diffY > mListView.getHeight() / 4) {
                            if (mCallback != null) {
                                mCallback.run();
                            }
                            mDownY = -1; // set -1, do not detect more-scroll
                        }
                    }
                }
            }
        }
        return false; // do not 'return true'. keep event.
    }
}
