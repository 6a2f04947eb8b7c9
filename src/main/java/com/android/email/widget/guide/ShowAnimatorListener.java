/*
 * Marks the start and end of the guide's show animation. At start it sets autoSwipeDone, records
 * the guide as shown and animating in preferences, and notifies any attached adapter callback. At
 * end it clears autoSwipeDone.
 */
package com.android.email.widget.guide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.android.email.preferences.MailPrefs;
import com.android.email.ui.AdapterCallback;

public class ShowAnimatorListener extends AnimatorListenerAdapter {
    final SwipeGuideView guideView;

    ShowAnimatorListener(SwipeGuideView vg) {
        guideView = vg;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);

        // 自动滑动效果开始显示，标记自动滑动引导动画执行中
        guideView.autoSwipeDone = true;
        MailPrefs.getInstance().setGuideShown(true);
        MailPrefs.getInstance().setGuideAnimating(true);

        // 设置自动滑动引导开始展示回调
        AdapterCallback adapterCallback = guideView.adapterCallback;
        // The callback is optional, so the notification is skipped when none is set.
        if (adapterCallback != null) {
            adapterCallback.onGuideShown();
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);

        // 自动滑动效果显示完毕
        guideView.autoSwipeDone = false;
    }
}
