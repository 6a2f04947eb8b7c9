/*
 * Starts the tips animation on the guide view once the tips sub-container animation has finished,
 * so the two play one after the other.
 */
package com.android.email.widget.guide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class TipsSubContainerAnimatorListener extends AnimatorListenerAdapter {
    final SwipeGuideView guideView;

    TipsSubContainerAnimatorListener(SwipeGuideView vg) {
        guideView = vg;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // 子容器动画播放完成后，播放Tips动画
        guideView.startTipsAnimation();
    }
}
