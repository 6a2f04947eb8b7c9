package com.android.email.contact;

import android.animation.ValueAnimator;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Scrolls a list back to its top within the given duration, as a tap on the status bar asks.
 */
public class SmoothScrollToTopTask {
    private final RecyclerView recyclerView;
    private final int duration;

    public SmoothScrollToTopTask(RecyclerView recyclerView, int duration) {
        this.recyclerView = recyclerView;
        this.duration = duration;
    }

    public void start() {
        final int distance = recyclerView.computeVerticalScrollOffset();
        if (distance <= 0) {
            return;
        }
        final int[] last = {distance};
        final ValueAnimator animator = ValueAnimator.ofInt(distance, 0).setDuration(duration);
        animator.addUpdateListener(animation -> {
            final int offset = (int) animation.getAnimatedValue();
            recyclerView.scrollBy(0, offset - last[0]);
            last[0] = offset;
        });
        animator.start();
    }
}
