/*
 * Handles the end of a spring run. With repeatAfterEnd set, it reposts repeatTask on the guide
 * view after 600 ms. Otherwise it clears the view's animating flag and the matching preference. A
 * canceled spring takes the same path as a finished one.
 */
package com.android.email.widget.guide;

import androidx.dynamicanimation.animation.DynamicAnimation;

import com.android.email.preferences.MailPrefs;

public class SpringAnimationEndListener implements DynamicAnimation.OnAnimationEndListener {
    final SwipeGuideView guideView;
    final boolean repeatAfterEnd;
    final Runnable repeatTask;

    SpringAnimationEndListener(SwipeGuideView vg, boolean repeatAfterEnd, Runnable runnable, boolean swipeComplete, int action) {
        guideView = vg;
        this.repeatAfterEnd = repeatAfterEnd;
        repeatTask = runnable;
    }

    @Override
    public void onAnimationEnd(DynamicAnimation dynamicAnim, boolean canceled, float value, float velocity) {
        if (repeatAfterEnd) {
            guideView.postDelayed(repeatTask, 600);
        } else {
            guideView.isAnimating = false;
            MailPrefs.getInstance().setGuideAnimating(false);
        }
    }
}
