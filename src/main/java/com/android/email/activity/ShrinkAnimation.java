/*
 * Collapses message list rows to zero height and then runs a follow-up task. start puts one
 * ShrinkAnimation per row into a shared AnimationSet with linear timing, using the medium system
 * duration for several rows and the short one for a single row, and launches the set on the first
 * row. Each child rewrites its own row's layout height on every frame. About 50 ms after the set
 * ends, the task is posted to the main handler; with no rows the task runs at once and start
 * returns false.
 */
package com.android.email.activity;

import android.content.Context;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.android.emailcommon.utility.Utility;

import java.util.List;

public class ShrinkAnimation extends Animation {
    private final MessageListItem mItem;
    private int mHeight;

    private static final int ANIMATION_END_DELAY = 50;

    public ShrinkAnimation(MessageListItem item) {
        mItem = item;
        // The starting height is captured at construction, so the row should already be laid out;
        // a row of height 0 shows no change.
        mHeight = item.getHeight();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // Linear shrink: a 120 px row at interpolated time 0.25 becomes 90 px, and reaches 0 at
        // the end.
        int newHeight = (int) (mHeight * (1 - interpolatedTime));
        LayoutParams layoutParams = mItem.getLayoutParams();
        layoutParams.height = newHeight;
        mItem.forceExactHeightMeasureOnce();
        mItem.requestLayout();
    }

    public static final boolean start(final Context context, final List<MessageListItem> items,
            final Runnable task) {
        long duration;
        boolean success = false;
        if (items != null && !items.isEmpty()) {
            if (items.size() > 1) {
                duration = context.getResources().getInteger(
                        android.R.integer.config_mediumAnimTime);
            } else {
                duration = context.getResources().getInteger(
                        android.R.integer.config_shortAnimTime);
            }

            AnimationSet set = new AnimationSet(true);
            set.setInterpolator(new LinearInterpolator());
            set.setDuration(duration);
            set.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Run the task shortly after the animation ends
                    Utility.getMainHandler().postDelayed(task, ANIMATION_END_DELAY);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}

                @Override
                public void onAnimationStart(Animation animation) {}
            });
            for (MessageListItem item : items) {
                set.addAnimation(new ShrinkAnimation(item));
            }
            // Starting the set on one view drives every child animation, and each child resizes
            // its own row.
            items.get(0).startAnimation(set);

            success = true;
        } else if (task != null) {
            task.run();
        }

        return success;
    }
}
