/*
 * Draws an indeterminate progress bar: a white rounded background plus a row of bars whose
 * positions follow an endlessly repeating animation from 0 to 1. The animator starts when the view
 * is attached or becomes visible, and it is cancelled when the view is detached or hidden. On each
 * frame ButteryProgressBarUpdateListener calls invalidate(), and onDraw reads the current animated
 * value. onLayout must run before anything is drawn, because it sets the background bounds, the
 * animation duration and the segment count from the view width.
 */
package com.android.email.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

public class ButteryProgressBar extends View {
  private float scaleFactor;
  private int verticalPadding;

  private int horizontalOffset;

  /**
   * Number of bars drawn; it stays zero until onLayout derives it from the width.
   */
  private int segmentCount;

  private ValueAnimator animator;
  private Paint paint;
  private GradientDrawable background;


  public ButteryProgressBar(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);

    background = new GradientDrawable();
    this.background.setColor(Color.parseColor("#FFFFFF"));
    background.setCornerRadius(6.0f);
    verticalPadding = 4;
    horizontalOffset  = 20;
    scaleFactor = 100.0f;

    this.animator = ValueAnimator.ofFloat(0, 1);
    ButteryProgressBarUpdateListener updateListener = new ButteryProgressBarUpdateListener();
    // The listener needs this back-reference before the animator runs, since each frame calls
    // outer.invalidate().
    updateListener.outer = this;
    this.animator.addUpdateListener(updateListener);
    this.animator.setInterpolator(new ExponentialInterpolator());
    // The animation runs until cancel().
    this.animator.setRepeatCount(ValueAnimator.INFINITE);

    this.paint = new Paint();
  }

  // Animation

  /**
   *  Start the progress bar pulsing
   */
  private void startAnimation() {
    // Hidden views don't start the animator; onVisibilityChanged starts it later once the view
    // becomes VISIBLE.
    if (getVisibility() != VISIBLE) return;
    this.animator.start();
  }

  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    startAnimation();
  }

  /**
   * Stop the progress bar pulsing.
   */
  private void stopAnimation() {
    // After cancel() the animator is no longer started, so onDraw returns without drawing.
    this.animator.cancel();
  }

  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    stopAnimation();
  }

  protected void onDraw(Canvas canvas) {
    // Nothing to draw while the animation is not running
    if (!this.animator.isStarted()) {
      return;
    }

    this.background.draw(canvas);

    // ofFloat yields Float values, which ExponentialInterpolator reshapes but keeps within 0..1.
    float position = (float) this.animator.getAnimatedValue();
    int canvasWidth = getWidth();
    int maxLineNumber = this.segmentCount - 1;
    // Shift step for the bars; with width 1080 and 4 segments it is 1080 >> 3 = 135.
    final int interval = canvasWidth >> maxLineNumber;
    for (int i = 0; i < this.segmentCount; i++) {
      // The shift distance is i + 1, because + binds tighter than >>; at width 1080, bar 0 moves
      // over 540 * position and bar 1 over 270 * position.
      float halfFraction = position * (canvasWidth >> i + 1);
      float start = halfFraction;
      float end = (halfFraction * 2);
      // The first bar always runs past the right edge, to width + interval, so after the shift it
      // ends exactly at the width.
      if (i == 0) end = canvasWidth + interval;

      float startX = start + this.horizontalOffset;
      float endX = end;
      // Bars occupy the strip from y = 0 to verticalPadding, which the inset background leaves
      // uncovered.
      canvas.drawRect(startX - interval, 0f, endX - interval, this.verticalPadding, this.paint);
    }
  }

  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    if (changed) {
      int canvasWidth = getWidth();
      // The background is inset by verticalPadding at the top and bottom.
      this.background.setBounds(0, this.verticalPadding, canvasWidth, getHeight() - this.verticalPadding);
      // With width 1080, gradient = 1080 / 100 / 300 - 1 = -0.964, giving a duration of 500 *
      // 0.7108 ≈ 355 ms and (int)(5 * 0.9036) = 4 segments.
      float gradient = canvasWidth / this.scaleFactor / 300.0f - 1.0f;
      final int DURATION_LONG = 500;
      this.animator.setDuration((int)(DURATION_LONG * (1 + 0.3f * gradient)));
      final int sqrt = 5;
      this.segmentCount = (int) (sqrt * (1 + gradient * 0.1f));
    }
  }

  protected void onVisibilityChanged(View view, int visibility) {
    super.onVisibilityChanged(view, visibility);
    // Any state other than VISIBLE, such as INVISIBLE or GONE, cancels the animation.
    switch (visibility) {
      case View.VISIBLE: {
        startAnimation();
        break;
      }
      default: {
        stopAnimation();
      }
    }
  }

  private static class ExponentialInterpolator implements Interpolator {

    /**
     * Maps 0..1 onto 2^x - 1, which is also 0..1 but speeds up toward the end; 0.5 becomes about
     * 0.414.
     */
    public float getInterpolation(float input) {
      return (float) Math.pow(2, input) - 1.0f;
    }
  }

}
