/*
 * Shows expanding, fading circles as radar pulses. init sets the defaults, and buildAnimators adds
 * count child RadarViews, each driven by a scale animator and an alpha animator that start one
 * second apart per child, all grouped in one AnimatorSet whose listener tracks running. The
 * children draw with the outer instance's shared Paint and a gradient that is rebuilt on measure.
 * Setters that change count, duration, color or ring style call refresh, which removes the views
 * and animators, rebuilds them, and restarts them if they were running.
 */
package com.coloros.speechassist.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class RecordRadarView extends FrameLayout {

    private static final String TAG = "RecordRadarView";
    private static final int defaultColor = Color.argb(255, 255, 0, 30);
    private static final int gradientStartColor = Color.argb(255, 150, 0, 255);
    private static final int gradientEndColor = Color.argb(255, 255, 0, 30);
    private AnimatorSet animatorSet;
    private int count;
    private int duration;
    /**
     * Only this color's alpha shows on screen, because RadarView installs a gradient shader that
     * replaces the paint's RGB.
     */
    private int color;
    private float radius;
    private float centerX;
    private float centerY;
    private int repeatCount;
    private boolean useRing;
    private int strokeWidth;
    private Paint paint;
    /**
     * Set only by animatorListener, so it becomes true once the AnimatorSet actually starts, not
     * when start() is called.
     */
    private boolean running;
    private PointF alphaControl1 = new PointF(0.17f, 0.17f);
    private PointF alphaControl2 = new PointF(0.83f, 0.83f);
    private PointF scaleControl1 = new PointF(0.3f, 0f);
    private PointF scaleControl2 = new PointF(0.7f, 1f);
    private LinearGradient gradient;

    /**
     * Both end and cancel clear running, so start is allowed to run again afterwards.
     */
    private final Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            running = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            running = false;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            running = false;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    private void buildAnimators() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // A repeatCount of 0 means repeat forever; any other value is passed through as the number
        // of extra repeats.
        int repeat = repeatCount == 0 ? ValueAnimator.INFINITE : repeatCount;
        List<Animator> animators = new ArrayList<>();
        BezierInterpolator scaleInterpolator = new BezierInterpolator(scaleControl1, scaleControl2);
        BezierInterpolator alphaInterpolator = new BezierInterpolator(alphaControl1, alphaControl2);
        // Each pulse is its own child view added at index i, starting at scale 0 so it stays
        // invisible until its delayed animator begins.
        for (int i = 0; i < count; i++) {
            final RadarView radarView = new RadarView(getContext());
            radarView.setScaleX(0);
            radarView.setScaleY(0);
            radarView.setAlpha(1);
            addView(radarView, i, params);

            // Pulses start one second apart: with the default count 3, the children start at 0,
            // 1000 and 2000 ms inside the 2700 ms duration, so they overlap.
            long delay = i * 1000L;

            ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0.38f, 2.1f);
            scaleAnimator.setDuration(duration);
            scaleAnimator.setRepeatMode(ValueAnimator.RESTART);
            scaleAnimator.setStartDelay(delay);
            scaleAnimator.setRepeatCount(repeat);
            scaleAnimator.setInterpolator(scaleInterpolator);
            scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    radarView.setScaleX(value);
                    radarView.setScaleY(value);
                }
            });

            // Three evenly spaced keyframes: alpha fades from 0.4 to 0 over the first half of the
            // interpolated time and stays at 0 for the rest.
            ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0.4f, 0f, 0f);
            alphaAnimator.setDuration(duration);
            alphaAnimator.setRepeatMode(ValueAnimator.RESTART);
            alphaAnimator.setStartDelay(delay);
            alphaAnimator.setRepeatCount(repeat);
            alphaAnimator.setInterpolator(alphaInterpolator);
            alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    radarView.setAlpha(value);
                }
            });

            animators.add(scaleAnimator);
            animators.add(alphaAnimator);
        }

        // playTogether starts every animator at once; the start delays per animator produce the
        // stagger.
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.addListener(animatorListener);
        // Built with whatever radius is known now; onMeasure rebuilds it once the real size is
        // available.
        gradient = new LinearGradient(0, 0, 0, 2 * radius, new int[]{gradientStartColor, gradientEndColor}, null, Shader.TileMode.REPEAT);
    }

    private void reset() {
        // Ends the set before the child views it animates are removed.
        stop();
        removeAllViews();
    }

    private int dpToPx(float dp) {
        final float scale = getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 2 dp at density 2.75 gives 5.5 + 0.5, which truncates to 6
        // px.
        return (int) (dp * scale + 0.5f);
    }

    private void init() {
        color = defaultColor;
        count = 3;
        duration = 2700;
        repeatCount = 0;
        useRing = false;
        strokeWidth = dpToPx(2);
        buildAnimators();
    }

    public RecordRadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void refresh() {
        // Captured before reset, because the stop inside reset ends the set, and the end callback
        // then clears running.
        boolean running = isRunning();
        reset();
        // 颜色或样式可能已改变，下次绘制时重新创建画笔
        paint = null;
        buildAnimators();
        if (running) {
            start();
        }
    }

    public int getCount() {
        return count;
    }


    public int getDuration() {
        return duration;
    }

    public synchronized boolean isRunning() {
        return animatorSet != null && running;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Padding is excluded because the MATCH_PARENT children are laid out inside it, so the
        // center is in child coordinates.
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingBottom() - getPaddingTop();

        centerX = width * 0.5f;
        centerY = height * 0.5f;
        // The radius is half the shorter side: a 300x200 content area gives center (150, 100) and
        // radius 100.
        radius = Math.min(width, height) * 0.5f;
        // The vertical gradient spans one diameter from the child's top and repeats beyond it.
        gradient = new LinearGradient(0, 0, 0, 2 * radius, new int[]{gradientStartColor, gradientEndColor}, null, Shader.TileMode.REPEAT);
    }

    public void release() {
        if (animatorSet != null) {
            LogUtils.logDebugTagged(TAG, "release ");
            stop();
            // Listeners are removed only after stop, so the end callback has already cleared
            // running; with the set nulled, start and stop do nothing until refresh builds a new
            // set.
            animatorSet.removeAllListeners();
            ArrayList<Animator> animators = animatorSet.getChildAnimations();
            if (animators != null) {
                for (Animator animator : animators) {
                    animator.removeAllListeners();
                }
            }
            animatorSet = null;
            clearAnimation();
            removeAllViews();
        }
    }


    public synchronized void start() {
        // The running check keeps a second call from restarting pulses mid-cycle.
        if (animatorSet == null || running) {
            return;
        }
        animatorSet.start();
    }


    public synchronized void stop() {
        if (animatorSet == null || !running) {
            return;
        }
        animatorSet.end();
    }

    public void setColor(int color) {
        if (this.color != color) {
            this.color = color;
            refresh();
            invalidate();
        }
    }

    public void setCount(int count) {
        // Zero is allowed and yields no pulses.
        if (count < 0) {
            throw new IllegalArgumentException("Count cannot be negative");
        }
        if (count != this.count) {
            this.count = count;
            refresh();
            invalidate();
        }
    }

    public void setDuration(int duration) {
        if (duration < 0) {
            throw new IllegalArgumentException("Duration cannot be negative");
        }
        if (duration != this.duration) {
            this.duration = duration;
            refresh();
            invalidate();
        }
    }

    public void setUseRing(boolean useRing){
        if (this.useRing!=useRing){
            this.useRing=useRing;
            refresh();
            invalidate();
        }
    }

    /**
     * A non-static inner class, so it reads the outer paint, color, gradient and geometry; all
     * children share one Paint.
     */
    private class RadarView extends View {


        public RadarView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {

            // Created lazily, so refresh can force a new color and style by setting paint to null.
            if (paint == null) {
                paint = new Paint();
                paint.setColor(color);
                paint.setAntiAlias(true);
                paint.setStyle(useRing? Paint.Style.STROKE:Paint.Style.FILL);
                paint.setStrokeWidth(useRing?strokeWidth:0);
            }

            // Set on every draw because onMeasure may have replaced the gradient after the paint
            // was created.
            paint.setShader(gradient);
            // In ring mode the circle's radius shrinks by the stroke width: radius 100 and stroke
            // 6 give 94.
            canvas.drawCircle(centerX, centerY, useRing ? (radius - strokeWidth) : radius, paint);
        }
    }
}
