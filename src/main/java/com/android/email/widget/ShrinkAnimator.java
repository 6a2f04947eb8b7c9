/*
 * Collapses a group of list item views to zero height together with one ObjectAnimator, then can
 * post a follow-up task on the main thread. The animator drives the itemHeight property, which
 * resolves to setItemHeight, on each frame. Every item takes the same height, animated from the
 * first item's current height down to 0.
 */
package com.android.email.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ShrinkAnimator {

    /**
     * ObjectAnimator turns this name into the public setItemHeight setter, so the name and the
     * method must stay in step.
     */
    private static final String SHRINK_ANIMATION_PROPERTY = "itemHeight";
    private static final int TASK_POST_DELAY = 50;

    private final List<View> mShrinkingItems;

    private Runnable mTask;

    public ShrinkAnimator(List<View> items) {
        mShrinkingItems = items;
    }

    public ShrinkAnimator() {
        mShrinkingItems = new ArrayList<View>();
    }

    public void addView(View view) {
        mShrinkingItems.add(view);
    }

    public void setPostTask(Runnable task) {
        mTask = task;
    }

    public void start(long duration) {
        // With an empty list nothing starts and the post task never runs.
        if (mShrinkingItems != null && !mShrinkingItems.isEmpty()) {
            ObjectAnimator animator = ObjectAnimator.ofInt(this, SHRINK_ANIMATION_PROPERTY,
                    mShrinkingItems.get(0).getHeight(), 0).setDuration(duration);
            if (mTask != null) {
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator paramAnimator) {}

                    @Override
                    public void onAnimationRepeat(Animator paramAnimator) {}

                    @Override
                    public void onAnimationEnd(Animator paramAnimator) {
                        // A new Handler on the main looper runs the task a short delay after the
                        // animation ends.
                        new Handler(Looper.getMainLooper()).postDelayed(mTask, TASK_POST_DELAY);
                    }

                    @Override
                    public void onAnimationCancel(Animator paramAnimator) {}
                });
            }
            animator.start();
        }
    }

    public void setItemHeight(final int height) {
        for (View view : mShrinkingItems) {
            view.getLayoutParams().height = height;
            ((ListViewLeftSwipeInteraction.SwipeItemGroup) view).mShrinking = true;
            view.requestLayout();
        }
    }
}
