/*
 * When the guide's collapse animation ends, resets the guide and pins its height at 0. It then
 * records the guide as not shown, refreshes the adapter if one is attached, and reports
 * completion.
 */
package com.android.email.widget.guide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewGroup;

import com.android.email.preferences.MailPrefs;
import com.android.email.ui.AdapterCallback;

public class DismissAnimatorListener extends AnimatorListenerAdapter {
    final SwipeGuideView guideView;

    DismissAnimatorListener(SwipeGuideView vg) {
        this.guideView = vg;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);

        // 重置滑动引导
        guideView.resetGuide();
        ViewGroup.MarginLayoutParams params = guideView.layoutParams;
        // Fixes the final height at 0 whatever the animator's last value was.
        params.height = 0;
        guideView.setLayoutParams(params);
        MailPrefs.getInstance().setGuideShown(false);

        // 设置数据刷新
        AdapterCallback adapterCallback = guideView.adapterCallback;
        if (adapterCallback != null) {
            adapterCallback.notifyDataSetChanged();
        }

        guideView.fireGuideCompleted();
    }
}
