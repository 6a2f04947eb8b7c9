package com.android.email.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

/**
 * Animation for shrinking a view.
 */
public class MessagesShrinkAnimation extends Animation {

    private final View mCollapsingView;
    private int mHeight;

    /**
     * @param context
     * @param collapsingView the view to be collapsed
     * @param listener if non-{@code null}, this listener is attached
     */
    public MessagesShrinkAnimation(final Context context, final View collapsingView,
            final AnimationListener listener) {
        super();
        mCollapsingView = collapsingView;
        // The height is captured once here, so size changes after construction do not affect the
        // shrink.
        mHeight = mCollapsingView.getHeight();
        setInterpolator(new LinearInterpolator());
        setDuration(context.getResources().getInteger(android.R.integer.config_shortAnimTime));

        if (listener != null) {
            setAnimationListener(listener);
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // Linear from the starting height down to zero: 300 at interpolatedTime 0.5 gives 150.
        // Nothing here restores the height afterwards, so the view stays at 0 unless the listener
        // changes it.
        int newHeight = (int)((mHeight) * (1 - interpolatedTime));
        mCollapsingView.getLayoutParams().height = newHeight;
        mCollapsingView.requestLayout();
    }

    /**
     * Collapse a view with an animation.
     * @param context the context of view
     * @param collapsingView view to be collapsed
     * @param listView ListView containing the collapsed view
     * @param task a {@link Runnable} that can be run after the animation ends
     * @return {@code true} if we start the animation
     */
    public static final boolean start(final Context context, final View listView,
            final View collapsingView, final Runnable task) {
        final Animation shrinkAnimation = new MessagesShrinkAnimation(
                context, collapsingView, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (task != null) {
                    // Runs directly inside onAnimationEnd rather than being posted.
                    task.run();
                }
            }
        });
        // The animation is started on listView but resizes collapsingView; listView only supplies
        // the frame timing.
        listView.startAnimation(shrinkAnimation);
        // Always true; no case here declines to start.
        return true;
    }
}
