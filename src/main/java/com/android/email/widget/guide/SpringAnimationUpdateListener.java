/*
 * Forwards each spring value to moveSwipe, together with the show flag and the guide's three
 * action labels, so the swipe position follows the spring frame by frame.
 */
package com.android.email.widget.guide;

import androidx.dynamicanimation.animation.DynamicAnimation;

public class SpringAnimationUpdateListener implements DynamicAnimation.OnAnimationUpdateListener {
    final SwipeGuideView guideView;
    final boolean show;

    SpringAnimationUpdateListener(SwipeGuideView vg, boolean show) {
        guideView = vg;
        this.show = show;
    }

    @Override
    public void onAnimationUpdate(DynamicAnimation animation, float value, float velocity) {
        guideView.moveSwipe(show, value, guideView.markReadText, guideView.markStarText, guideView.deleteText);
    }
}
