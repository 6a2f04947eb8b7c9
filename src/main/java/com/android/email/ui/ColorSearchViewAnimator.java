/*
 * Extends COUISearchViewAnimate with bookkeeping so a search view can be torn down without leaving
 * animations or callbacks running. reset() does four things: it cancels the two animator sets,
 * strips their listeners, unbinds a HeadScaleSearchBhv behavior, and drops the behavior and list
 * references. onDetachedFromWindow first removes update listeners from the value animators and
 * empties the completion-listener list, then calls reset() before the superclass detach. Two
 * nested end-of-animation listeners read this object's fields when an animation finishes. One
 * re-enables list scrolling and the other calls onAnimationComplete on each registered listener.
 */
package com.android.email.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.android.email.oplusui.behavior.HeadScaleSearchBhv;
import com.android.email.utils.LogUtils;
import com.android.emailcommon.utility.HeadScaleWithSearchBhv;
import com.garberex.appcompat.searchview.COUISearchViewAnimate;

import java.util.List;

/**
 * The animator of SearchView
 * {@link ColorSearchViewAnimator.OnAnimationListener} An interface to observe {@link ColorSearchViewAnimator}
 */
public class ColorSearchViewAnimator extends COUISearchViewAnimate {
    /**
     * Cancelled and stripped of listeners by reset(), as is backgroundAnimatorSet; reset() skips
     * either one when it is null.
     */
    private AnimatorSet foregroundAnimatorSet;
    private AnimatorSet backgroundAnimatorSet;
    /**
     * Only a HeadScaleSearchBhv or a HeadScaleWithSearchBhv gets list scrolling re-enabled; any
     * other type, or null, makes BehaviorScrollEnabler do nothing.
     */
    private CoordinatorLayout.Behavior behavior;
    private RecyclerView recyclerView;
    private ValueAnimator searchOpenAnimator;
    private ValueAnimator searchCloseAnimator;
    private ValueAnimator fadeInAnimator;
    private ValueAnimator fadeOutAnimator;
    private ValueAnimator translateAnimator;
    private ValueAnimator scaleAnimator;
    private ValueAnimator alphaAnimator;
    private ValueAnimator heightAnimator;
    private ValueAnimator widthAnimator;
    private ValueAnimator offsetAnimator;
    private ValueAnimator elevationAnimator;
    private ValueAnimator colorAnimator;
    /**
     * Iterated by AnimationCompleteNotifier at animation end and cleared on detach, so it must be
     * non-null before either runs.
     */
    private List<OnAnimationListener> animationListeners;

    public void reset() {
        if (backgroundAnimatorSet != null) {
            // Cancelling before removing listeners lets the set's own cancel and end callbacks
            // still reach them; in the other order they would never hear that the set stopped.
            backgroundAnimatorSet.cancel();
            backgroundAnimatorSet.removeAllListeners();
        }
        if (foregroundAnimatorSet != null) {
            foregroundAnimatorSet.cancel();
            foregroundAnimatorSet.removeAllListeners();
        }
        if (behavior instanceof HeadScaleSearchBhv) {
            ((HeadScaleSearchBhv)behavior).unbind();
        }
        // With behavior null, a BehaviorScrollEnabler that fires later fails both instanceof
        // checks and leaves scrolling alone.
        behavior = null;
        recyclerView = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        // A null animator throws and skips the removals after it; the catch logs this and falls
        // through, so reset() and the superclass detach still run.
        try {
            searchOpenAnimator.removeAllUpdateListeners();
            searchCloseAnimator.removeAllUpdateListeners();
            fadeInAnimator.removeAllUpdateListeners();
            fadeOutAnimator.removeAllUpdateListeners();
            translateAnimator.removeAllUpdateListeners();
            scaleAnimator.removeAllUpdateListeners();
            alphaAnimator.removeAllUpdateListeners();
            heightAnimator.removeAllUpdateListeners();
            widthAnimator.removeAllUpdateListeners();
            offsetAnimator.removeAllUpdateListeners();
            elevationAnimator.removeAllUpdateListeners();
            colorAnimator.removeAllUpdateListeners();
            colorAnimator.removeAllListeners();

            animationListeners.clear();
        } catch (NullPointerException e) {
            LogUtils.error("ColorSearchViewAnimator", "Exception happen when cancel listener->" + e.getMessage());
        }

        reset();
        super.onDetachedFromWindow();
    }

    // Re-enables list scrolling on the attached behavior once the animation ends
    private static class BehaviorScrollEnabler extends AnimatorListenerAdapter {
        /**
         * Must point at the owning view before the animation ends, because onAnimationEnd reads
         * its behavior field directly.
         */
        ColorSearchViewAnimator animator;
        @Override
        public void onAnimationEnd(Animator animation) {
            if (animator.behavior instanceof HeadScaleSearchBhv) {
                ((HeadScaleSearchBhv)animator.behavior).setListScrollEnabled(true);
            } else if (animator.behavior instanceof HeadScaleWithSearchBhv) {
                ((HeadScaleWithSearchBhv)animator.behavior).setListScrollEnabled(true);
            }
        }
    }


    // Notifies all registered listeners once the animation ends
    private static class AnimationCompleteNotifier extends AnimatorListenerAdapter {
        ColorSearchViewAnimator animator;

        @Override
        public void onAnimationEnd(Animator animation) {
            // Once detach has cleared the list, a later end event notifies nobody.
            for (OnAnimationListener l : animator.animationListeners) {
                l.onAnimationComplete();
            }
        }
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    protected ColorSearchViewAnimator() {
        super(null);
    }

    /**
     * An interface to observe {@link ColorSearchViewAnimator}
     */
    public interface OnAnimationListener {
        /**
         * Called when the animator of {@link ColorSearchViewAnimator} ends.
         */
        void onAnimationComplete();
    }
}
