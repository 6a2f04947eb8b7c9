/*
 * Plays a scale-out "unstar" animation or a grow-then-settle "star" animation on the target view.
 * The animator is tracked in the inherited list from its start callback until its end callback,
 * which lets startAnimation drop a request while one is still tracked. After either animation
 * ends, the end callback pins the final scale and calls the optional runnable.
 */
package com.velberia.mail.browse.conv;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.animation.PathInterpolator;

public class StarAnimationExecutor extends AbsAnimatorExecutor {
    public static final int STAR = 0;
    public static final int UNSTAR = 1;
    private Runnable runnable;

    public StarAnimationExecutor(View view, Runnable runnable) {
        super(view);
        this.runnable = runnable;
    }

    @Override
    public void startAnimation(int action) {
        // A request made while an animation is tracked is dropped rather than queued; call reset()
        // first to replace a playing animation.
        if (isRunning()) {
            return;
        }
        // Any action other than STAR or UNSTAR does nothing.
        if (action == STAR) {
            animateToStar();
        } else if (action == UNSTAR) {
            animateToUnstar();
        }
    }

    private void animateToUnstar() {
        // Shrinks both axes from 1.0 to 0.0 over 300 ms on an ease-in-out curve.
        ObjectAnimator unstarAnim = createScaleAnimator(getView(), 1.0f, 0.0f, 300,
                new PathInterpolator(0.42f, 0, 0.58f, 1));
        unstarAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Registering here makes isRunning() true and lets reset() cancel this
                // animator.
                animators.add(animation);
                // Forcing full scale and VISIBLE in the start callback makes the shrink begin from
                // a shown, full-size view even if it was hidden or scaled before.
                getView().setScaleX(1.0f);
                getView().setScaleY(1.0f);
                getView().setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animators.remove(animation);
                // Pinning scale 0 and GONE here also fixes the end state after a cancel, when the
                // animator stopped part way.
                getView().setScaleX(0.0f);
                getView().setScaleY(0.0f);
                getView().setVisibility(View.GONE);
                // Runs after every end, including a cancel from reset(), because cancel reaches
                // onAnimationEnd before reset() removes the listeners.
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
        unstarAnim.start();
    }

    /**
     * 先变成0，之后经过250ms放大到1.1x, 200ms内又缩小为1.0
     */
    private void animateToStar() {
        // Star grows from 0 to 1.1 in 250 ms on a fast-start curve, then the second animator
        // settles from 1.1 to 1.0 in 200 ms.
        ObjectAnimator growAnim = createScaleAnimator(getView(), 0.0f, 1.1f, 250,
                new PathInterpolator(0.32f, 0.94f, 0.6f, 1.0f));
        ObjectAnimator shrinkAnim = createScaleAnimator(getView(), 1.1f, 1.0f, 200,
                new PathInterpolator(0.42f, 0, 0.58f, 1.0f));
        AnimatorSet starAnimatorSet = new AnimatorSet();
        starAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Only the set is tracked, not its two child animators, so reset() cancels the
                // whole sequence.
                animators.add(animation);
                // Starts the star from scale 0 and makes it visible before the first frame, so no
                // full-size star flashes in.
                getView().setScaleX(0);
                getView().setScaleY(0);
                getView().setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animators.remove(animation);
                // Scale is snapped to exactly 1 at the end, including after a cancel; visibility
                // stays as set at start.
                getView().setScaleX(1);
                getView().setScaleY(1);
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
        starAnimatorSet.setTarget(getView());
        // Run one after the other, the two steps take 450 ms in total: 0 to 1.1, then back to 1.0.
        starAnimatorSet.playSequentially(growAnim, shrinkAnim);
        starAnimatorSet.start();
    }

    private ObjectAnimator createScaleAnimator(View view, float start, float end, int duration,
            PathInterpolator interpolator) {
        // One animator drives scaleX and scaleY with the same values, so the view always scales
        // uniformly.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", start, end),
                PropertyValuesHolder.ofFloat("scaleY", start, end));
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        return animator;
    }
}
