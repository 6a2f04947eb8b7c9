/*
 * Chains the tips steps: one second after a tips animation ends, advanceGuideStep is posted to the
 * guide view's message queue.
 */
package com.android.email.widget.guide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class TipsAnimatorListener extends AnimatorListenerAdapter {
    final SwipeGuideView guideView;

    TipsAnimatorListener(SwipeGuideView vg) {
        guideView = vg;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);

        // 延时播放下一个动画
        guideView.postDelayed(this::startTips, 1000);
    }

    /**
     * Passed as a method reference, so the posted Runnable calls back into the guide view.
     */
    private void startTips() {
        guideView.advanceGuideStep();
    }
}
