/*
 * Scales the unread mark by resizing its layout params: the animated float multiplies the stored
 * full width and height, and each result is truncated to an int.
 */
package com.android.email.widget.guide;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

public class UnreadAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final SwipeGuideView guideView;

    UnreadAnimatorUpdateListener(SwipeGuideView vg) {
        guideView = vg;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = (Float) animation.getAnimatedValue();

        ViewGroup.LayoutParams layoutParams = guideView.unreadMark.getLayoutParams();
        // For example, a full height of 20 at value 0.55 gives 11 after truncation, and a value of
        // 1 restores the full size.
        layoutParams.height = (int) (guideView.unreadMarkHeight * value);
        layoutParams.width = (int) (guideView.unreadMarkWidth * value);
        guideView.unreadMark.setLayoutParams(layoutParams);
    }
}
