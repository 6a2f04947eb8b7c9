/*
 * Finishes a transition step. It advances guideState from 0 to 1, or from 1 to 2, then hides the
 * transition container and turns swiping back on.
 */
package com.android.email.widget.guide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class TransitionContainerAnimatorListener extends AnimatorListenerAdapter {
    final SwipeGuideView guideView;

    TransitionContainerAnimatorListener(SwipeGuideView vg) {
        guideView = vg;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);

        // 转场动画完成后变更状态引导状态，并恢复滑动
        if (guideView.guideState == 0) {
            // Any other state, such as 2, is left unchanged, but the container is still hidden and
            // swiping re-enabled.
            guideView.setGuideState(1);
        } else if (guideView.guideState == 1) {
            guideView.setGuideState(2);
        }

        // 隐藏转场容器
        guideView.transitionContainer.setVisibility(View.GONE);

        // 恢复滑动
        guideView.setEnableSwipe(true);
    }
}
