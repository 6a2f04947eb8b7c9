package com.android.email.utility;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * The Meizu screens' expand and collapse animations: a part that appears fades in while the views under it slide
 * from where they stood to their new place; a part that goes fades out (then its end work runs) while the views
 * under it slide to where they will stand.
 */
public final class AnimationUtility {

    private static final long DURATION = 250;

    private AnimationUtility() {
    }

    public static Animation fadeIn(Context context) {
        Animation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(DURATION);
        return animation;
    }

    /** The view slides from the offset (pixels, up when negative) to its place. */
    public static Animation translateIn(View view, int fromY) {
        Animation animation = new TranslateAnimation(0, 0, fromY, 0);
        animation.setDuration(DURATION);
        return animation;
    }

    /** The view slides from its place by the offset. */
    public static Animation translateOut(View view, int toY) {
        Animation animation = new TranslateAnimation(0, 0, 0, toY);
        animation.setDuration(DURATION);
        return animation;
    }

    public static Animation createExpandAnimation(Context context) {
        return fadeIn(context);
    }

    public static Animation createFollowExpandAnimation(View view, int fromY) {
        return translateIn(view, fromY);
    }

    /** Fades out; the end work runs when the animation ends. */
    public static Animation createCollapseAnimation(Context context, final Runnable onEnd) {
        Animation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(DURATION);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                if (onEnd != null) {
                    onEnd.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });
        return animation;
    }

    public static Animation createFollowCollapseAnimation(View view, int toY) {
        return translateOut(view, toY);
    }
}
