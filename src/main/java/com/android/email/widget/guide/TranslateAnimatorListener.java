/*
 * Runs a translate animator and a spring in sequence: the spring given to the constructor starts
 * only when the translate animator ends, whether it finished or was canceled. The guide view
 * argument is not stored.
 */
package com.android.email.widget.guide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.dynamicanimation.animation.SpringAnimation;

public class TranslateAnimatorListener extends AnimatorListenerAdapter {
    final SpringAnimation animation;

    TranslateAnimatorListener(SwipeGuideView vg, SpringAnimation animation) {
        this.animation = animation;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // The spring is started only after the translate animation has ended.
        this.animation.start();
    }
}
