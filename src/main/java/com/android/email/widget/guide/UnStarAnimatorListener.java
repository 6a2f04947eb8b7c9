/*
 * Hides the star mark once the unstar animation ends. INVISIBLE, unlike GONE, keeps the mark's
 * layout space reserved.
 */
package com.android.email.widget.guide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class UnStarAnimatorListener extends AnimatorListenerAdapter {
    final SwipeGuideView guideView;

    UnStarAnimatorListener(SwipeGuideView vg) {
        guideView = vg;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // 隐藏收藏标记
        guideView.starMark.setVisibility(View.INVISIBLE);
    }
}
