/*
 * Draws a looping ring indicator: a full ring in one color while an arc in the next color sweeps
 * over it, tipped with tinted blur drawables, and the whole view turns. A ValueAnimator drives
 * sweepAngle from -40 to 360 over each 600 ms lap. Its update listener recomputes rotation and
 * invalidates. Its end listener advances the color and then either posts a restart through the
 * handler or, after stopLoading, switches to status 2 and notifies the controller. onDraw picks
 * what to paint from loadingStatus, and the constructor reads sizes and blur drawables from styled
 * attributes before building the animator.
 */
package com.coloros.speechassist.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

public class BreenoLoadingView extends View {

	private static final String TAG = "BreenoLoadingView";
	private static final int ANGLE_RANGE_MIN = -40;
	private static final int ANGLE_RANGE_MAX = 360;
	private static final int NUM_COLORS = 3;

	/**
	 * Each row holds a top and bottom color resource for one lap, indexed by colorIndex; the row
	 * count must match NUM_COLORS and the modulo 3 in onDraw.
	 */
	public static final int[][] ringColors = {
			{R.color.preload_breeno_shader_color_top_round_1, R.color.preload_breeno_shader_color_bottom_round_1},
			{R.color.preload_breeno_shader_color_top_round_2, R.color.preload_breeno_shader_color_bottom_round_2},
			{R.color.preload_breeno_shader_color_top_round_3, R.color.preload_breeno_shader_color_bottom_round_3}
	};
	
	private Context context;

	private Rect bounds = new Rect();
	private RectF boundsF = new RectF();

	private ProgressRing progressRing;
	private Drawable headerBlur;
	private Drawable footerBlur;

	private ValueAnimator animator;
	private int sweepAngle = 0;
	private float rotation = 0.0f;
	private float ringRadius;
	private Paint paint = new Paint();
	private int colorIndex = 0;

	private BreenoLoadingController loadingController;
	/**
	 * Status codes as used here: -1 before any call, 0 static ring, 1 looping, 2 finished ring
	 * with adjustable radius, 3 after reset, 4 clears color and rotation without drawing.
	 */
	private int loadingStatus = -1;

	private boolean stopRequested = false;


	/**
	 * Binds to the looper of the thread that builds the view; message 1 restarts the animator
	 * outside its own end callback.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				animator.start();
			}
		}
	};

	public BreenoLoadingView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void setupAnimator() {
		animator = ValueAnimator.ofInt(ANGLE_RANGE_MIN, ANGLE_RANGE_MAX);
		animator.setDuration(600);
		animator.setInterpolator(new LinearInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				sweepAngle = (int) animation.getAnimatedValue();
				rotation = computeRotation(sweepAngle);
				invalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				sweepAngle = ANGLE_RANGE_MIN;
				// Each finished lap makes the arc's color the new base ring, so colors cycle 0, 1,
				// 2, 0.
				colorIndex = (colorIndex + 1) % NUM_COLORS;
				if (loadingStatus == 1 && !stopRequested) {
					handler.sendEmptyMessage(1);
				} else if (stopRequested) {
					stopRequested = false;
					// With no controller the loop still stops, but loadingStatus and colorIndex
					// stay as they are.
					if (loadingController != null) {
						loadingStatus = 2;
						colorIndex = 0;
						loadingController.onRingComplete();
					}
				}
			}
		});
	}

	private void drawBlurLayer(Canvas canvas, float centerX, float centerY, int angle, Drawable drawable, boolean normalBlend, int startColor, int endColor) {
		// An offscreen layer lets the SRC_IN pass below affect only what the drawable painted
		// here.
		int layer = canvas.saveLayer(boundsF, null, Canvas.ALL_SAVE_FLAG);
		int alpha;
		// The header fades in over the negative part of the lap: at -40 alpha is 15, at -10 it is
		// 195, and from 0 on it is 255.
		if (normalBlend) {
			// header of arc
			alpha = (angle < 0) ? (255 + angle * 6) : 255;
		} else {
			// The footer is drawn only once the sweep reaches 0, so its alpha is angle times 25
			// capped at 255: 4 gives 100, and 11 or more gives 255.
			alpha = (angle <= 0) ? (-angle * 6) : Math.min(255, angle * 25);
		}
		drawable.setAlpha(alpha);
		if (normalBlend) {
			// The header turns with the arc's leading end while the footer stays 4 degrees in;
			// each rotation is undone so the gradient pass is unrotated.
			canvas.rotate(angle, centerX, centerY);
		} else {
			canvas.rotate(4.0f, centerX, centerY);
		}
		drawable.setBounds(bounds);
		drawable.draw(canvas);
		if (normalBlend) {
			canvas.rotate(-angle, centerX, centerY);
		} else {
			canvas.rotate(-4.0f, centerX, centerY);
		}

		LinearGradient gradient = new LinearGradient(bounds.right / 2.0f, bounds.top, bounds.right / 2.0f, bounds.bottom, new
				int[]{startColor, endColor}, null, Shader.TileMode.CLAMP);

		paint.reset();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setShader(gradient);
		paint.setAlpha(255);
		// SRC_IN keeps the gradient only where the blur drawable left alpha, tinting it top to
		// bottom from startColor to endColor.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawRect(bounds, paint);
		paint.setXfermode(null);

		canvas.restoreToCount(layer);
	}

	/**
	 * Compute rotation solely based on sweep angle and color index.
	 * @param sweepAngle
	 * @return float
	 */
	private float computeRotation(int sweepAngle) {
		// Adds 120 degrees per color plus up to 120 across the 400-degree lap; with colorIndex 1
		// and sweepAngle 200 this is 120 + 200 * 120 / 400 = 180.
		return colorIndex * 120 + sweepAngle * 120 * 1.0f / (ANGLE_RANGE_MAX - ANGLE_RANGE_MIN) * 1.0f;
	}

	@Keep
	public float getRingRadius() {
		return ringRadius;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		reset();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (bounds != null && !bounds.isEmpty()) {
			int startColor;
			int endColor;

			switch (loadingStatus) {
				case 0: {
					startColor = context.getResources().getColor(ringColors[colorIndex][0]);
					endColor = context.getResources().getColor(ringColors[colorIndex][1]);
					progressRing.draw(canvas, 360, startColor, endColor);
				}
				break;
				case 1: {
					startColor = context.getResources().getColor(ringColors[colorIndex][0]);
					endColor = context.getResources().getColor(ringColors[colorIndex][1]);
					progressRing.draw(canvas, 360, startColor, endColor);

					int nextColorIndex = (colorIndex + 1) % 3;
					int nextStartColor = context.getResources().getColor(ringColors[nextColorIndex][0]);
					int nextEndColor = context.getResources().getColor(ringColors[nextColorIndex][1]);

					// Before the sweep reaches 0 only the fading header is drawn; from 0 on, the
					// next-color arc is drawn over the full ring with both blur ends.
					if (sweepAngle < 0) {
						drawBlurLayer(canvas, boundsF.width() / 2.0f, boundsF.height() / 2.0f, sweepAngle, headerBlur, true, nextStartColor, nextEndColor);
					} else {
						progressRing.draw(canvas, sweepAngle, nextStartColor, nextEndColor);
						drawBlurLayer(canvas, boundsF.width() / 2.0f, boundsF.height() / 2.0f, sweepAngle, headerBlur, true, nextStartColor, nextEndColor);
						drawBlurLayer(canvas, boundsF.width() / 2.0f, boundsF.height() / 2.0f, sweepAngle, footerBlur, false, nextStartColor, nextEndColor);
					}
					break;
				}
				case 2: {
					startColor = context.getResources().getColor(ringColors[colorIndex][0]);
					endColor = context.getResources().getColor(ringColors[colorIndex][1]);
					// Uses the radius stored by setBreenoRingRadius, which only accepts values in
					// this status.
					progressRing.setRadius(ringRadius);
					progressRing.draw(canvas, 360, startColor, endColor);
					break;
				}
				case 4: {
					colorIndex = 0;
					rotation = 0.0f;
				}
				break;
			}
		}
		// Runs for every status, so the view keeps its last rotation even when nothing is painted.
		setRotation(rotation);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's constraints; the size is the attribute size plus the 2-pixel margin
        // set in the constructor.
        setMeasuredDimension(bounds.width(), bounds.height());
	}

	public BreenoLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		this(context, attrs, defStyleAttr, 0);
	}

	public BreenoLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorBreenoLoading, defStyleAttr, 0);
		int width = a.getDimensionPixelSize(R.styleable.ColorBreenoLoading_colorBreenoLoadingWidth, 0);
		int height = a.getDimensionPixelSize(R.styleable.ColorBreenoLoading_colorBreenoLoadingHeight, 0);
		int ringRadius = a.getDimensionPixelSize(R.styleable.ColorBreenoLoading_colorBreenoLoadingRingRadius, 0);
		int strokeWidth = a.getDimensionPixelSize(R.styleable.ColorBreenoLoading_colorBreenoLoadingStrokeWidth, 0);
		headerBlur = a.getDrawable(R.styleable.ColorBreenoLoading_colorBreenoLoadingHeaderBlur);
		footerBlur = a.getDrawable(R.styleable.ColorBreenoLoading_colorBreenoLoadingFooterBlur);
		a.recycle();

		bounds = new Rect(0, 0, width + 2, height + 2);
		boundsF = new RectF(bounds);

		// The stroke is drawn one pixel wider than the attribute value.
		progressRing = new ProgressRing(context, ringRadius, strokeWidth + 1);
		progressRing.setBounds(bounds);

		setupAnimator();
		this.context = context;
	}

	public void reset() {
		progressRing.resetRadius();
		loadingStatus = 3;
		sweepAngle = ANGLE_RANGE_MIN;
		colorIndex = 0;
		rotation = 0.0f;
		// Drops a restart already posted by the end listener, so a reset mid-loop does not start
		// another lap.
		handler.removeMessages(1);
		if (animator.isRunning()) {
			animator.cancel();
		}
	}

	public void startLoading() {
		loadingStatus = 1;
		LogUtils.logDebugTagged(TAG, "startLoading");
		animator.start();
	}

	/**
	 * Lets the running lap finish; it then ends at status 2 with the first color and calls the
	 * controller.
	 */
	public void stopLoading() {
		// The flag is read only when a lap ends and stays set until then, even if no lap is
		// running.
		stopRequested = true;
	}

	@Keep
	public void setBreenoRingRadius(float radius) {
		if (loadingStatus == 2) {
			this.ringRadius = radius;
			invalidate();
		}
	}

	public void setLoadingController(BreenoLoadingController controller) {
		this.loadingController = controller;
	}

	/**
	 * Any int is accepted; onDraw paints only for 0, 1 and 2 and handles 4.
	 */
	public void setLoadingStatus(int loadingStatus) {
		this.loadingStatus = loadingStatus;
		invalidate();
	}

	public interface BreenoLoadingController {
		void onRingComplete();
	}
}
