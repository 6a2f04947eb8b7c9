// Stand-in for COUI's COUISlideDeleteAnimation (vendor UI library, served by no registry): slides a list item's
// view out from fromDx over the duration, then calls itemViewDelete.
package com.garberex.appcompat.slideview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;

public abstract class COUISlideDeleteAnimation {
    private final View view;
    private final View item;
    private final int slideInLeftToRightDistance;
    private final int slideInRightToLeftDistance;
    private final int fromDx;
    private final int duration;

    public COUISlideDeleteAnimation(View view, View item, int slideInLeftToRightDistance,
            int slideInRightToLeftDistance, int fromDx, int duration) {
        this.view = view;
        this.item = item;
        this.slideInLeftToRightDistance = slideInLeftToRightDistance;
        this.slideInRightToLeftDistance = slideInRightToLeftDistance;
        this.fromDx = fromDx;
        this.duration = duration;
    }

    public abstract void itemViewDelete();

    public void startAnimation() {
        int toDx = fromDx >= 0 ? view.getWidth() + slideInLeftToRightDistance : -view.getWidth() - slideInRightToLeftDistance;
        ValueAnimator animator = ValueAnimator.ofFloat(fromDx, toDx);
        animator.setDuration(duration);
        animator.addUpdateListener(a -> view.setTranslationX((float) a.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                itemViewDelete();
            }
        });
        animator.start();
    }

    public View getItem() {
        return item;
    }
}
