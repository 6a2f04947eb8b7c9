/*
 * Redraws the owning ButteryProgressBar on every animator frame; outer must be set before the
 * animator starts.
 */
package com.android.email.ui;

import android.animation.ValueAnimator;

class ButteryProgressBarUpdateListener implements ValueAnimator.AnimatorUpdateListener {
  ButteryProgressBar outer;

  public void onAnimationUpdate(ValueAnimator animator) {
    outer.invalidate();
  }
}
