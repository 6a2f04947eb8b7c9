/*
 * On each animator frame, moves the view's scrollY down by 3 while it is negative, otherwise sets
 * it to clipHeight minus bottomOffset, then redraws.
 */
package com.coloros.speechassist.widget;

import android.animation.ValueAnimator;

class MovingImageView$1 implements ValueAnimator.AnimatorUpdateListener {

    MovingImageView view;

    MovingImageView$1(MovingImageView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        if (this.view.scrollY < 0.0f) {
            this.view.scrollY += 3.0f;
        }
        else {
            this.view.scrollY = this.view.clipHeight - this.view.bottomOffset;
        }
        this.view.invalidate();
    }
}
