/*
 * As the star transition starts, shows the star mark from zero scale so the animation can grow it.
 * When the transition ends, it starts the tips animation.
 */
package com.android.email.widget.guide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class StarMarkAnimatorListener extends AnimatorListenerAdapter {
    final SwipeGuideView guideView;

    StarMarkAnimatorListener(SwipeGuideView vg) {
        guideView = vg;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // 收藏转场动画完成，播放Tips动画
        guideView.startTipsAnimation();
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);

        // 显示收藏标记
        guideView.starMark.setScaleX(0);
        guideView.starMark.setScaleY(0);
        guideView.starMark.setVisibility(View.VISIBLE);
    }
}
