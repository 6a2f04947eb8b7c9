/*
 * Makes the unread mark visible as its animation starts, so the size changes from the update
 * listener are seen from the first frame.
 */
package com.android.email.widget.guide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class UnreadAnimatorListener extends AnimatorListenerAdapter {
    final SwipeGuideView guideView;

    UnreadAnimatorListener(SwipeGuideView vg) {
        guideView = vg;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        // 显示未读标记
        guideView.unreadMark.setVisibility(View.VISIBLE);
    }
}
