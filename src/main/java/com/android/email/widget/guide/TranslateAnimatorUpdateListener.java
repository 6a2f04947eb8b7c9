/*
 * Feeds each float from the translate animator to moveSwipe with the show flag and the three
 * action labels. The spring update listener makes the same call, so both phases move the swipe the
 * same way.
 */
package com.android.email.widget.guide;

import android.animation.ValueAnimator;

public class TranslateAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final SwipeGuideView guideView;
    final boolean show;

    TranslateAnimatorUpdateListener(SwipeGuideView vg, boolean show) {
        guideView = vg;
        this.show = show;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = (Float) animation.getAnimatedValue();
        guideView.moveSwipe(show, value, guideView.markReadText, guideView.markStarText, guideView.deleteText);
    }
}
