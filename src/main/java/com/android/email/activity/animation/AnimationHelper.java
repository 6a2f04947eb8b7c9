package com.android.email.activity.animation;

import android.view.View;

/**
 * The entry animations of the account setup grid: a view slides in (from the right, or from below) while it fades in.
 * Written from its callers.
 */
public class AnimationHelper {
    /** The title slides in from the right edge of its width as it fades in, after the delay (ms). */
    public static void animTitleFromRight(View view, int duration, int startDelay) {
        view.setTranslationX(view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels);
        view.animate().translationX(0f).alpha(1f).setDuration(duration).setStartDelay(startDelay).start();
    }

    /** The view rises from below its height as it fades in, after the delay (ms). */
    public static void animCommonFromBottom(View view, int duration, int startDelay) {
        view.setTranslationY(view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels / 4f);
        view.animate().translationY(0f).alpha(1f).setDuration(duration).setStartDelay(startDelay).start();
    }
}
