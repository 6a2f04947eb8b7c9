package com.android.email.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Animator listener that switches a view to hardware layer for the duration of the
 * animation.
 *
 * @see View#setLayerType(int, android.graphics.Paint)
 */
public class HardwareLayerEnabler extends AnimatorListenerAdapter {
    private final View mView;

    public HardwareLayerEnabler(View target) {
        mView = target;
    }

    /**
     * Returns to no layer when the animation ends, including after a cancel, since Animator calls
     * onAnimationEnd after onAnimationCancel.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        mView.setLayerType(View.LAYER_TYPE_NONE, null);
    }

    @Override
    public void onAnimationStart(Animator animation) {
        mView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }
}
