/*
 * Builds short vertical slide animations and starts them from scroll gestures. One pair slides an
 * ordinary view in or out by a fraction of its own height and toggles its visibility; the other
 * moves an ActionableToastBar by a fixed pixel distance and records the new direction on the bar
 * when the move ends. Both gesture methods compare the current moveY with the start point scrollY,
 * using touchSlop as a dead band, so small movements start nothing.
 */
package com.huawei.mail.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.android.mail.ui.ActionableToastBar;

public class AnimationHelper {
    /**
     * True builds a slide-in that starts selfHeight times the view's own height away and ends at
     * its rest position; false builds the reverse. With selfHeight 1.0 the view travels one full
     * height, and both directions last 200 ms.
     */
    public static TranslateAnimation getTranslateAnimation(boolean localHideOrShow, float selfHeight) {
        TranslateAnimation animation;
        if (localHideOrShow) {
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, selfHeight, Animation.RELATIVE_TO_SELF, 0.0f);
        } else {
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, selfHeight);
        }
        animation.setDuration(200);
        return animation;
    }

    public static void doShowOrHideAnimation(final View view, float moveY, float scrollY, float selfHeight,
            int touchSlop) {
        // Example with touchSlop 8 and scrollY 100: a moveY below 92 shows a gone view, a moveY
        // above 108 hides a visible one, and anything from 92 to 108 does nothing. The visibility
        // checks skip a show for a view that is already visible and a hide for one that is already
        // gone.
        if (scrollY - ((float) touchSlop) > moveY && view.getVisibility() == View.GONE) {
            // Made visible before starting, because a gone view would not draw the slide-in.
            view.setVisibility(View.VISIBLE);
            TranslateAnimation animation = getTranslateAnimation(true, selfHeight);
            animation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.VISIBLE);
                }

                public void onAnimationRepeat(Animation animation) {
                }
            });
            view.startAnimation(animation);
        } else if (((float) touchSlop) + scrollY < moveY && view.getVisibility() == View.VISIBLE) {
            TranslateAnimation animation = getTranslateAnimation(false, selfHeight);
            animation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    // Set to gone only at the end, so the slide-out stays visible while it
                    // runs.
                    view.setVisibility(View.GONE);
                }

                public void onAnimationRepeat(Animation animation) {
                }
            });
            view.startAnimation(animation);
        }
    }

    public static void doShowOrhideToastBarAnimation(ActionableToastBar toastBar, float moveY, float scrollY,
            boolean isMoveDown, int dimension, int touchSlop) {
        // isMoveDown must match the gesture direction for anything to start; the same touchSlop
        // dead band applies as in doShowOrHideAnimation.
        if (scrollY - ((float) touchSlop) > moveY && isMoveDown) {
            toastBar.startAnimation(getTranslateAnimationToastBar(true, 1.0f, toastBar, dimension));
        } else if (((float) touchSlop) + scrollY < moveY && !isMoveDown) {
            toastBar.startAnimation(getTranslateAnimationToastBar(false, 1.0f, toastBar, dimension));
        }
    }

    private static TranslateAnimation getTranslateAnimationToastBar(final boolean localHideOrShow, float selfHeight,
            final ActionableToastBar toastBar, int dimension) {
        TranslateAnimation animation;
        if (localHideOrShow) {
            // Offsets here are absolute pixels, unlike getTranslateAnimation: true moves the bar
            // up by dimension, and false moves it down by dimension.
            animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, (float) (-dimension));
        } else {
            animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, (float) dimension);
        }
        animation.setDuration(200);
        // Draws the bar above other content while it moves.
        animation.setZAdjustment(Animation.ZORDER_TOP);
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // No fill-after is set, so clearing drops the translation; the new direction flag
                // is then stored and the bar is asked to update its margin.
                toastBar.clearAnimation();
                // After an upward move (true) the flag becomes false, so the next call needs the
                // opposite gesture, and repeated scrolls in the same direction do not stack moves.
                toastBar.setMoveDownAction(!localHideOrShow);
                toastBar.updateToastBarMargin();
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        return animation;
    }
}
