/*
 * After the text container animation ends, runs the pending swipe action if pendingAction is
 * nonzero. Manual swiping is disabled before the swipe animation starts.
 */
package com.android.email.widget.guide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class TextContainerAnimatorListener extends AnimatorListenerAdapter {
    final SwipeGuideView guideView;

    TextContainerAnimatorListener(SwipeGuideView vg) {
        guideView = vg;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);

        // 如果需要执行滑动操作，则执行
        if (guideView.pendingAction != 0) {
            guideView.setEnableSwipe(false);

            // 执行滑动动画
            guideView.performSwipeAction();
        }
    }
}
