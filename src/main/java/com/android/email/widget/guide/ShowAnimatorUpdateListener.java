/*
 * Grows the guide view frame by frame: each animated integer is written into the shared layout
 * params' height, and the params are reapplied to the view.
 */
package com.android.email.widget.guide;

import android.animation.ValueAnimator;

public class ShowAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final SwipeGuideView guideView;

    ShowAnimatorUpdateListener(SwipeGuideView vg) {
        guideView = vg;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int value = (Integer) animation.getAnimatedValue();
        guideView.layoutParams.height = value;
        guideView.setLayoutParams(guideView.layoutParams);
    }
}
