/*
 * Animates a view's layout width and height as a fraction of one measured size. Dismiss grows the
 * view to 1.5 times, shrinks it to zero and then hides it. Reveal grows it from zero to full.
 * startAnimation drops calls while isRunning() is true, fills the static size cache once, and then
 * picks the animation by mode. The listeners add each running animation to the inherited animators
 * collection and remove it at the end. With animations disabled, the view's visibility is set at
 * once and the end action runs without animating.
 */
package com.velberia.mail.browse.conv;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;

import androidx.annotation.Keep;
import androidx.core.util.Pair;

import com.velberia.mail.utils.ActionBarUtils;

/**
 * Scales a view out (dismiss) or in (reveal) and runs an end action afterwards.
 */
public class ReadAnimationExecutor extends AbsAnimatorExecutor {

    /**
     * Static, so the first view measured by any instance sets the size that every later instance
     * scales, even for another view; it is never cleared.
     */
    private static Pair<Integer, Integer> sizeCache = null;
    private Runnable endAction;

    public ReadAnimationExecutor(View view, Runnable endAction) {
        super(view);
        this.endAction = endAction;
    }

    private ObjectAnimator createSizeAnimator(ViewDelegate delegate, float start, float end, int duration, PathInterpolator interpolator) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(delegate, "size", start, end);
        objectAnimator.setDuration(duration);
        objectAnimator.setInterpolator(interpolator);
        return objectAnimator;
    }

    private void ensureSizeCache() {
        if (sizeCache == null) {
            // A measure spec of 0 is UNSPECIFIED with size 0, so the view reports the size it
            // wants with no parent limit, and that width and height become fraction 1.
            getView().measure(0,0);
            sizeCache = new Pair<>(getView().getMeasuredWidth(), getView().getMeasuredHeight());
        }
    }

    private void runDismissAnimation() {
        if (ActionBarUtils.isAnimationDisabled()) {
            getView().setVisibility(View.GONE);
            endAction.run();
            return;
        }
        ViewDelegate delegate = new ViewDelegate(getView(), sizeCache);
        // Dismiss takes 450 ms in total: for a measured 100 by 40 view, the first 200 ms grow it
        // to 150 by 60 and the next 250 ms shrink it to 0 by 0.
        ObjectAnimator dismiss1Animator = createSizeAnimator(delegate, 1f, 1.5f, 200, new PathInterpolator(0.32f, 0.94f, 0.6f, 1f));
        ObjectAnimator dismiss2Animator = createSizeAnimator(delegate, 1.5f, 0f, 250, new PathInterpolator(0.42f, 0f, 0.58f, 1f));

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(dismiss1Animator, dismiss2Animator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                animators.add(animation);
                // Setting full size and visible at start lets a dismiss begin from the whole view
                // even if it was hidden or shrunk before.
                delegate.setSize(1);
                getView().setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                delegate.setSize(0);
                getView().setVisibility(View.GONE);
                animators.remove(animation);
                endAction.run();
            }
        });
        animatorSet.start();
    }

    private void runRevealAnimation() {
        if (ActionBarUtils.isAnimationDisabled()) {
            getView().setVisibility(View.VISIBLE);
            endAction.run();
            return;
        }
        // The view is made visible only when the reveal starts, so it appears at size zero and
        // grows to full over 300 ms.
        ViewDelegate delegate = new ViewDelegate(getView(), sizeCache);
        ObjectAnimator revealAnimator = createSizeAnimator(delegate, 0f, 1f, 300, new PathInterpolator(0.42f, 0f, 0.58f, 1f));
        revealAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                getView().setVisibility(View.VISIBLE);
                animators.add(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animators.remove(animation);
                delegate.setSize(1);
                endAction.run();
            }
        });
        revealAnimator.start();
    }

    @Override
    public void startAnimation(int mode) {
        if (isRunning()) {
            return;
        }
        // The cache is filled before the mode is checked, so a mode other than 1 or 2 still
        // measures the view but starts nothing and never runs the end action.
        ensureSizeCache();
        // 1 dismisses the view, 2 reveals it
        if (mode == 1) {
            runDismissAnimation();
        } else if (mode == 2) {
            runRevealAnimation();
        }
    }

    static class ViewDelegate {
        private final View view;
        private final Pair<Integer, Integer> sizeCache;

        public ViewDelegate(View view, Pair<Integer, Integer> sizeCache) {
            this.view = view;
            this.sizeCache = sizeCache;
        }

        @Keep
        public void setSize(float fraction) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams != null && sizeCache != null) {
                if (sizeCache.first == null || sizeCache.second == null) {
                    return;
                }
                layoutParams.width = (int) (sizeCache.first * fraction);
                layoutParams.height = (int) (sizeCache.second * fraction);
                view.requestLayout();
            }
        }
    }
}
