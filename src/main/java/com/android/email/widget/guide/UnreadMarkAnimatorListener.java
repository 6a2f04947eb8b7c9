/*
 * Ends the unread-mark step: hides the mark while keeping its space with INVISIBLE, then starts
 * the tips sub-container animation.
 */
package com.android.email.widget.guide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class UnreadMarkAnimatorListener extends AnimatorListenerAdapter {
    final SwipeGuideView guideView;

    UnreadMarkAnimatorListener(SwipeGuideView vg) {
        guideView = vg;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // 隐藏未读标记

        guideView.unreadMark.setVisibility(View.INVISIBLE);

        // 播放Tips子容器动画
        guideView.animateTipsSubContainer();
    }
}
