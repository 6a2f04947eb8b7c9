/*
 * Gesture callbacks for the guide view. A confirmed single tap is routed to performClick, and
 * every down event is claimed so that the later events of the gesture are delivered.
 */
package com.android.email.widget.guide;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class SwipeGuideGestureListener extends GestureDetector.SimpleOnGestureListener {
    final SwipeGuideView guideView;

    SwipeGuideGestureListener(SwipeGuideView vg) {
        guideView = vg;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return guideView.performClick();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // 返回True时，final MotionEvent ev才能作为下个事件传给onFling()方法
        return true;
    }
}
