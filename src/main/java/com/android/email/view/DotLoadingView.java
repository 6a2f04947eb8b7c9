/*
 * Draws two small dots that slide right and fade in and out, looping as a loading indicator. The
 * constructor builds the paints and an AnimatorSet, except in the layout editor. The set runs a
 * 0..20 offset animator and a 0..1243 cycle-index animator together, each 1243 ms and repeating
 * forever. The offset animator moves both dots and invalidates, and the index animator sets each
 * paint's alpha, which onDraw then uses. setVisibility and onVisibilityChanged start and stop the
 * set, and the running flag decides whether anything is drawn.
 */
package com.android.email.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.view.animation.PathInterpolatorCompat;

public class DotLoadingView extends View {
    private float firstDotX;
    private float secondDotX;
    private Paint firstDotPaint, secondDotPaint;
    private AnimatorSet animatorSet;

    /**
     * Set to 1 by startDotAnimation and back to 0 by stopDotAnimation or removeAllAnim; onDraw
     * draws nothing while it is 0.
     */
    private int running = 0;

    public DotLoadingView(Context context) {
        this(context, null);
    }

    public DotLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DotLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (!isInEditMode()) {
            initPaints();
            initAnimators();
        }

    }

    /**
     * Uses the spec size only under EXACTLY; AT_MOST and UNSPECIFIED both return defaultSize, so a
     * default of 52 under AT_MOST 30 still gives 52.
     */
    public static int measureSize(final int defaultSize, final int measureSpec) {
        int result = defaultSize;

        final int specMode = MeasureSpec.getMode(measureSpec);
        final int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }

        return result;
    }

    private void initPaints() {
        firstDotPaint = new Paint();
        firstDotPaint.setAntiAlias(true);
        firstDotPaint.setTextSize(50);
        firstDotPaint.setColor(Color.BLACK);

        secondDotPaint = new Paint();
        secondDotPaint.setAntiAlias(true);
        secondDotPaint.setTextSize(50);
        secondDotPaint.setColor(Color.BLACK);
    }

    private void initAnimators() {
        // Both dots take the same offset, so they move as a pair whose centres stay 20 px apart.
        ValueAnimator translateAnimator = ValueAnimator.ofFloat(0, 20);
        translateAnimator.setInterpolator(PathInterpolatorCompat.create(0.11f, 0f, 0.12f, 1f));
        translateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float x = (float) animation.getAnimatedValue();
                firstDotX = x;
                secondDotX = x;
                invalidate();
            }
        });
        translateAnimator.setDuration(1243);
        translateAnimator.setRepeatMode(ValueAnimator.RESTART);
        translateAnimator.setRepeatCount(ValueAnimator.INFINITE);

        // The int value is elapsed ms within the cycle, and its duration matches the offset
        // animator so both loops stay in step; this listener does not invalidate and relies on the
        // offset listener's redraw.
        final ValueAnimator alphaAnimator = ValueAnimator.ofInt(0, 1243).setDuration(1243);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int index = (int) alphaAnimator.getAnimatedValue();
                int firstDotAlpha = getFirstDotAlpha(index);
                int secondDotAlpha = getSecondDotAlpha(index);

                firstDotPaint.setAlpha(firstDotAlpha);
                secondDotPaint.setAlpha(secondDotAlpha);
            }
        });
        alphaAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Clears both paints so no dot appears at full alpha before the first index
                // update.
                firstDotPaint.setAlpha(0);
                secondDotPaint.setAlpha(0);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        alphaAnimator.setRepeatMode(ValueAnimator.RESTART);
        alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(alphaAnimator, translateAnimator);
    }

    public void startDotAnimation() {
        // Returning while running keeps a second VISIBLE call, from setVisibility and
        // onVisibilityChanged together, from restarting the cycle.
        if (animatorSet != null && animatorSet.isRunning()) {
            return;
        }
        running = 1;
        animatorSet.start();
    }

    public void stopDotAnimation() {
        if (animatorSet != null && running == 1) {
            running = 0;
            animatorSet.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode()) return;

        if (running == 1) {
            // Radius-4 dots centred vertically; the first centre moves 4..24 and the second
            // 24..44, inside the default 52 px width.
            canvas.drawCircle(firstDotX + 4, getMeasuredHeight() / 2, 4, firstDotPaint);
            canvas.drawCircle(secondDotX + 24, getMeasuredHeight() / 2, 4, secondDotPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 32 + 20;
        int height = 12;
        width = measureSize(width, widthMeasureSpec);
        height = measureSize(height, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if (visibility != VISIBLE) {
            stopDotAnimation();
        } else {
            // isShown also checks the ancestors, so a view made visible inside a hidden parent
            // does not start the dots.
            if (isShown()) {
                startDotAnimation();
            }
        }
    }

    public void removeAllAnim() {
        animatorSet.cancel();
        animatorSet.removeAllListeners();
        running = 0;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE){
            startDotAnimation();
        } else if (visibility == INVISIBLE || visibility == GONE){
            stopDotAnimation();
        }
    }

    // Alpha curve of the first dot over one 1243 ms cycle
    private int getFirstDotAlpha(int index) {
        int alpha;
        // Hidden for 0..160 ms, then rises over 83 ms to 153 (83 × 1.8434 ≈ 153), holds until 1160
        // and falls to 0 at 1243; for example, index 200 gives 40 × 1.8434 ≈ 73.
        if (index >= 0 && index <= 160) {
            alpha = 0;
        } else if (160 < index && index <= 243) {
            alpha = (int) ((index - 160) * 1.8433734939759037);
        } else if (243 < index && index <= 1160) {
            alpha = 153;
        } else if (index > 1160 && index <= 1243) {
            alpha = (int) ((index - 1243) * -1.8433734939759037);
        } else {
            alpha = 153;
        }
        return alpha;
    }

    // Alpha curve of the second dot over one 1243 ms cycle
    private int getSecondDotAlpha(int index) {
        int alpha;
        // Same shape as the first dot but 160 ms earlier on both fades: it rises over 0..83, holds
        // until 1000, falls to 0 by 1083, then stays hidden; for example, index 1050 gives −33 ×
        // −1.8434 ≈ 60.
        if (index >= 0 && index <= 83) {
            alpha = (int) (index * 1.8433734939759037);
        } else if (83 < index && index <= 1000) {
            alpha = 153;
        } else if (index > 1000 && index <= 1083) {
            alpha = (int) ((index - 1083) * -1.8433734939759037);
        } else if (1083 < index && index <= 1243) {
            alpha = 0;
        } else {
            alpha = 153;
        }
        return alpha;
    }
}
