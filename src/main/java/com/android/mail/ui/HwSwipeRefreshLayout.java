/*
 * Implements a pull-to-refresh container: touches that drag the content downward while it is
 * scrolled to the top are intercepted, damped and turned into a translation of the content, while
 * an inner header view draws a ball with a stretching tail and a hint text beneath it. The
 * header's state field is the shared control point: onTouchEvent moves it between pulling and
 * ready-to-refresh as the ball crosses a threshold. On release it either starts the up animation,
 * which calls Callback.onRefresh and swaps the ball for a spinning progress bar, or a spring-back;
 * the host later calls startFinishRefreshingAnim to retract everything. Drawing sizes are
 * fractions of the content child's height, recomputed on layout and after a configuration change,
 * and the content is found as the first child other than the header and progress bar added in the
 * constructor.
 */
package com.android.mail.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import androidx.core.view.ViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.android.baseutils.LogUtils;
import com.android.mail.R;
import com.android.email.utils.Utils;
import com.android.email.view.SwipeableListView;

public class HwSwipeRefreshLayout extends FrameLayout {

    /**
     * Content child, found lazily by ensureChildView; it is the view translated while pulling, and
     * its height scales every header dimension.
     */
    private View mChildView;
    /**
     * Optional view consulted instead of mChildView to decide whether the content can still scroll
     * up; set through setScrollView.
     */
    private View mScrollChildView;
    private RefreshHeaderView mHeaderView;
    /**
     * True from a release that starts the up animation until the back animation ends; while set,
     * touch handling falls through to FrameLayout so no new pull can start.
     */
    private boolean mIsRefreshing;
    private Callback mCallback;

    /**
     * Pointer position at ACTION_DOWN, recorded in onInterceptTouchEvent; the pull distance in
     * onTouchEvent is measured from startY.
     */
    private float startY;
    private float startX;
    private int mTouchSlop;
    private int mProgressBarSize;
    private float curPosY;
    private float curPosX;
    private String mPullDownText;
    private String mCanRefreshText;
    protected ProgressBarColor mRefreshingBar;
    /**
     * Set when the finish animation starts and cleared in its end listener, so repeated
     * startFinishRefreshingAnim calls during the animation return early.
     */
    private boolean mIsStartBackAnimating = false;
    /**
     * Largest content translation in pixels, 45% of the content height; it is also the header's
     * measured height.
     */
    private int mMaxPullDistance;
    /**
     * Raised by onConfigurationChanged; the next handled touch recomputes the pull limit and
     * header distances, then clears it.
     */
    private boolean mIsConfigChanged = false;

    /**
     * The ObjectAnimators below reach this view's fields through its public getter/setter pairs by
     * property name ("BallY" maps to setBallY/getBallY), so renaming those methods breaks the
     * animations without a compile error.
     */
    private class RefreshHeaderView extends View {

        private static final int TEXT_SIZE_DP = 13;
        private static final int BALL_R_DP = 4;
        private static final float PULL_TAIL_HEIGHT = 25f;
        private static final float TAIL_CTRL_POINT_MAX_DEGREE_FACTOR = 0.75f;
        private static final float TAIL_START_POINT_FACTOR = 1.2f;
        private static final float PULL_END_CIRCLE_SCALE = 1f;
        private static final float REFRESH_BALL_END_SCALE = 0.6f;
        private static final float PULL_MAX_CIRCLE_SCALE = 1f;
        private static final float MAX_TEXT_PULL_DISTANCE_FACTOR = 0.27f;
        private static final float MAX_BALL_PULL_DISTANCE_FACTOR = 0.3f;
        private static final float CHILD_VIEW_REFRESH_UP_DISTANCE_FACTOR = 0.19f;
        private static final float REFRESH_BALL_DISTANCE_FACTOR = 0.03f;
        private static final float REFRESH_TEXT_DISTANCE_FACTOR = 0.15f;
        private static final float MAX_TEXT_SIZE_SCALE = 1.1f;
        private static final float TEXT_BOTTOM_PADDING_FACTOR = 0.04f;
        private static final float MAX_TEXT_ALPHA = 0.5f;
        private static final float PROGRESS_BAR_TOP_PADDING_FACTOR = 0.1f;
        private static final int BALL_UP_DURATION = 333;
        private static final int TEXT_UP_DURATION = 533;
        private static final int LOADING_BACK_DURATION = 266;
        private static final int REFRESH_FINISH_BACK_DURATION = 666;
        private static final float TOP_SHADOW_HEIGHT_FACTOR = 0.0066f;
        private static final int SHADOW_END_COLOR = 0x00ffffff;
        private static final float BALL_PADDING_FACTOR = 0.04f;
        private static final int DEFAULT_SHADOW_START_COLOR = 0xffffffff;

        private Paint mPaint = new Paint();
        private Paint mTextPaint = new Paint();
        private float mBallR;
        /**
         * Current clamped pull distance set by the outer touch handler; it is not reset when a
         * pull ends, so after a short release the ball keeps being drawn while it springs back.
         */
        private float mDragHeight;
        private Path mTailPath = new Path();
        private int mBallColor;
        private String mPullText = "pull down";
        private float mTextSize;
        private float mTextScale;
        private int mTextAlpha;
        /**
         * Ball offset from the top edge; computed from the drag in pulling states and animated
         * otherwise. canRefresh compares it with 2 * mBallR + PULL_TAIL_HEIGHT.
         */
        private float mBallY;
        private float mBallScale;
        private float mTextY;

        /**
         * PULL_DOWN and CAN_UP_TO_REFRESH alternate while dragging; UP_REFRESH runs the release
         * animation and becomes REFRESHING when the ball animation ends; REFRESH_FINISH marks the
         * retract; NO_REFRESH_BACK is the spring-back after a release below the threshold. Only
         * equality is tested, so the values just need to differ.
         */
        public static final int PULL_DOWN = 1111;
        public static final int UP_REFRESH = 3333;
        public static final int CAN_UP_TO_REFRESH = 6666;
        public static final int REFRESHING = 4444;
        public static final int REFRESH_FINISH = 5555;
        public static final int NO_REFRESH_BACK = 2222;
        private int mPullState = PULL_DOWN;
        private float mRefreshTextDistance;
        private float mRefreshBallDistance;
        private float mMaxTextPullDistance;
        private float mMaxBallPullDistance;
        private float mChildViewRefreshUpDistance;
        /**
         * ball_tInterpolator and t_listInterpolator are applied in onDraw to map the drag ratio to
         * the ball position rather than to time; the other curves drive the animators.
         */
        private PathInterpolator ball_tInterpolator = new PathInterpolator(0.53f, 0.05f, 0.11f,
                1.09f);
        private PathInterpolator textYUpInterpolator = new PathInterpolator(0.15f, 0.09f, 0.17f,
                0.97f);
        private PathInterpolator ballYUpInterpolator = new PathInterpolator(0.23f, 0.16f, 0.19f,
                1.01f);
        private PathInterpolator t_listInterpolator = new PathInterpolator(0.07f, 0.22f, 0.97f,
                0.19f);
        private PathInterpolator listYUpInterpolator = new PathInterpolator(0.23f, 0.16f, 0.19f,
                1.01f);
        private PathInterpolator refreshedBackInterpolator = new PathInterpolator(0.19f, 0.07f,
                0.07f, 1.1f);
        private float mTextBottomPadding;
        /**
         * Gradient endpoints for the thin strip at the header top; onDraw passes this array to
         * setColors on every frame, so setHeaderShadowColor can change element 0 in place.
         */
        private int[] topShadowColors = new int[] {
            DEFAULT_SHADOW_START_COLOR, SHADOW_END_COLOR
        };
        private GradientDrawable topDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                topShadowColors);
        private int mTopShadowHeight;
        private RectF mBallRectF = new RectF();
        /**
         * Progress bar translationY when refreshing starts, placing the bar near where the ball
         * stops after the up animation.
         */
        public float mLoadingStartPositionY;
        /**
         * Minimum drag before the ball is drawn at all, 4% of the content height.
         */
        private float mBallPadding;

        /**
         * Invalidates on every frame; each animator set attaches it to only one animator, whose
         * frames redraw the whole header.
         */
        private ValueAnimator.AnimatorUpdateListener mUpdateListener = new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                invalidate();
            }
        };

        public RefreshHeaderView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init(context);
        }

        public RefreshHeaderView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public RefreshHeaderView(Context context) {
            this(context, null);
        }

        /**
         * Multiplies the unit constants by scaledDensity: at a scaledDensity of 3 the ball radius
         * is 12 px and the base text size 39 px. The ball fill color is set again in onDraw before
         * each use.
         */
        private void init(Context context) {
            mBallR = BALL_R_DP * (getResources().getDisplayMetrics().scaledDensity);
            mTextSize = TEXT_SIZE_DP * (getResources().getDisplayMetrics().scaledDensity);
            mBallColor = context.getColor(R.color.ball_color);
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(0xffffffff);
            int textColor = context.getColor(R.color.text_color);
            mTextPaint.setColor(textColor);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mTextPaint.setTextSize(mTextSize);
            mTextPaint.setAntiAlias(true);
            topDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        }

        /**
         * The accessor pairs below are targets of this class's ObjectAnimators; they only store
         * values and rely on an update listener to trigger redraws.
         */
        public int getTextAlpha() {
            return mTextAlpha;
        }

        public void setTextAlpha(int textAlpha) {
            this.mTextAlpha = textAlpha;
        }

        public float getTextY() {
            return mTextY;
        }

        public void setTextY(float textY) {
            this.mTextY = textY;
        }

        public float getBallY() {
            return mBallY;
        }

        public void setBallY(float ballY) {
            this.mBallY = ballY;
        }

        public float getTextScale() {
            return mTextScale;
        }

        public void setTextScale(float textScale) {
            this.mTextScale = textScale;
        }

        public float getBallScale() {
            return mBallScale;
        }

        public void setBallScale(float ballScale) {
            this.mBallScale = ballScale;
        }

        public void setPullText(String text) {
            mPullText = text;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Text is drawn first, then the ball with its tail, then the top shadow over both.
            drawText(canvas);
            // The ball appears only once the drag reaches mBallPadding, and only in the listed
            // states; in REFRESHING and REFRESH_FINISH the progress bar stands in for it.
            if (mDragHeight >= mBallPadding
                    && (mPullState == PULL_DOWN || mPullState == UP_REFRESH || mPullState == CAN_UP_TO_REFRESH
                    || mPullState == NO_REFRESH_BACK)) {

                // While dragging, the ball position comes from the drag ratio through two curves.
                // For example, with content height 2000 the pull limit is 900 and the ball limit
                // 600, so a drag of 450 gives a ratio of 0.5 that both interpolators remap before
                // scaling by 600. In other states mBallY comes from an animator.
                if (mPullState == PULL_DOWN || mPullState == CAN_UP_TO_REFRESH) {
                    float t = t_listInterpolator.getInterpolation(mDragHeight / mMaxPullDistance);
                    mBallY = ball_tInterpolator.getInterpolation(t) * mMaxBallPullDistance;
                }

                // y0 is the ball centre, one radius above mBallY, and startY is one radius above
                // the top edge, so delY reduces to mBallY.
                float x0 = getWidth() / 2f;
                float y0 = mBallY - mBallR;
                float startY = -mBallR;

                float delY = y0 - startY;
                mPaint.setColor(mBallColor);
                mPaint.setStyle(Paint.Style.FILL);

                // The tail is drawn only in PULL_DOWN and NO_REFRESH_BACK, and only while the ball
                // is within the threshold that canRefresh tests; with a radius of 12 the cut-off
                // is 2 * 12 + 25 = 49 px.
                if ((delY <= 2 * mBallR + PULL_TAIL_HEIGHT)
                        && (mPullState == PULL_DOWN || (mPullState == NO_REFRESH_BACK))) {
                    drawTail(canvas, delY, x0, y0);
                }

                drawCircle(canvas, delY, x0, y0);
            }
            // Colors are reapplied each frame so that edits to topShadowColors take effect.
            topDrawable.setColors(topShadowColors);
            topDrawable.setBounds(0, 0, getWidth(), mTopShadowHeight);
            topDrawable.draw(canvas);
        }

        private void setDragheight(float dragHeight) {
            mDragHeight = dragHeight;
        }

        private void setPullState(int pullState) {
            mPullState = pullState;
        }

        private int getPullState() {
            return mPullState;
        }

        /**
         * Ready once the ball has travelled past its own diameter plus the tail height.
         */
        private boolean canRefresh() {
            return mBallY > 2 * mBallR + PULL_TAIL_HEIGHT;
        }

        private void drawCircle(Canvas canvas, float circleMoveY, float x0, float y0) {
            float r_w;
            float r_h;

            // In pulling states the width formula's scale term is zero, because both scale
            // constants are 1, so r_w stays mBallR and mBallScale resets to 1. That value is the
            // start of the up animation's BallScale, which then shrinks the ball toward 0.6 of its
            // radius as a circle.
            if (mPullState == PULL_DOWN || mPullState == CAN_UP_TO_REFRESH || mPullState == NO_REFRESH_BACK) {
                r_w = PULL_MAX_CIRCLE_SCALE * mBallR - circleMoveY
                        / (2 * mBallR + PULL_TAIL_HEIGHT) * (PULL_MAX_CIRCLE_SCALE - PULL_END_CIRCLE_SCALE) * mBallR;
                if (r_w < mBallR) {
                    r_w = mBallR;
                }
                r_h = mBallR;
                mBallScale = r_w / mBallR;
            } else {
                r_w = mBallR * mBallScale;
                r_h = r_w;
            }
            mBallRectF.left = x0 - r_w;
            mBallRectF.top = y0 - r_h;
            mBallRectF.right = x0 + r_w;
            mBallRectF.bottom = y0 + r_h;
            mPaint.setColor(mBallColor);
            canvas.drawOval(mBallRectF, mPaint);
        }

        private void drawText(Canvas canvas) {
            // In pulling states the text baseline follows the drag minus a bottom padding, capped
            // at mMaxTextPullDistance only when Utils.isDisplayOnSelf returns true. Scale and
            // alpha grow with the baseline: with a cap of 540, a baseline of 270 gives scale 1.05
            // and alpha (int)(0.5 * 255 * 0.5) = 63.
            if (mPullState == PULL_DOWN || mPullState == CAN_UP_TO_REFRESH || mPullState == NO_REFRESH_BACK) {
                // During the spring-back mTextY is animated, so only scale and alpha are
                // recomputed, fading the text as it rises.
                if (mPullState != NO_REFRESH_BACK) {
                    mTextY = mDragHeight - mTextBottomPadding;
                    if (mTextY > mMaxTextPullDistance && Utils.isDisplayOnSelf(getContext())) {
                        mTextY = mMaxTextPullDistance;
                    }
                }
                mTextScale = 1f + (mTextY / mMaxTextPullDistance) * (MAX_TEXT_SIZE_SCALE - 1f);
                mTextAlpha = (int) (MAX_TEXT_ALPHA * 255 * (mTextY / mMaxTextPullDistance));
            }
            // In UP_REFRESH, REFRESHING and REFRESH_FINISH the animated scale and alpha are used
            // as they stand.
            float textSize = mTextSize * mTextScale;
            mTextPaint.setAlpha(mTextAlpha);
            mTextPaint.setTextSize(textSize);
            canvas.drawText(mPullText, 0, mPullText.length(), getWidth() / 2f, mTextY, mTextPaint);
        }

        /**
         * Builds a closed shape from the top edge (y = 0) to the ball: two quadratic curves run
         * from start points on the edge to end points on the ball outline, joined by a straight
         * line across the ball.
         */
        private void drawTail(Canvas canvas, float circleMoveY, float x0, float y0) {
            float x_c1, x_c2, x_s1, x_s2, y_e, y_s, x_e1, x_e2, x_c11, x_c21, x_s11, x_s21, x_e11, x_e21, y_c;
            y_s = 0;
            // d is the angle of the end points around the ball, from 0 at the start of the pull up
            // to 0.75 * PI at the refresh threshold.
            double d = Math.PI * TAIL_CTRL_POINT_MAX_DEGREE_FACTOR * circleMoveY
                    / (2 * mBallR + PULL_TAIL_HEIGHT);
            // For mBallY between 0 and 2 * mBallR, y0 lies between -mBallR and mBallR, so each
            // square root is of a non-negative value. The start points sit 1.2 radii outside the
            // chord where the ball crosses the top edge.
            if (circleMoveY <= (2 * mBallR)) {
                x_s1 = (float) (x0 - Math.sqrt(Math.pow(mBallR, 2) - Math.pow(y0, 2)) - TAIL_START_POINT_FACTOR * mBallR);
                x_s2 = (float) (x0 + Math.sqrt(Math.pow(mBallR, 2) - Math.pow(y0, 2)) + TAIL_START_POINT_FACTOR * mBallR);
                x_c1 = (float) (x0 - Math.sqrt((Math.pow(mBallR, 2) - Math.pow(y0, 2))));
                x_c2 = (float) (x0 + Math.sqrt((Math.pow(mBallR, 2) - Math.pow(y0, 2))));
                y_c = 0;
            } else {
                // Beyond one diameter, the start points move inward by up to half a radius over
                // the last PULL_TAIL_HEIGHT pixels, and the control points move to the centre line
                // halfway down, narrowing the neck.
                float end_r = mBallR / 2f;
                float delx = (circleMoveY - 2 * mBallR) / (PULL_TAIL_HEIGHT) * end_r;
                x_s1 = x0 - TAIL_START_POINT_FACTOR * mBallR + delx;
                x_s2 = x0 + (TAIL_START_POINT_FACTOR * mBallR - delx);
                x_c2 = x0;
                x_c1 = x0;
                y_c = (circleMoveY - 2 * mBallR) / 2;
            }
            // Because PULL_MAX_CIRCLE_SCALE and PULL_END_CIRCLE_SCALE are both 1, each of these
            // adjusted x values equals its unadjusted counterpart.
            x_s11 = (x0 - (x0 - x_s1) * PULL_MAX_CIRCLE_SCALE) + circleMoveY
                    / (2 * mBallR + PULL_TAIL_HEIGHT) * (PULL_MAX_CIRCLE_SCALE - PULL_END_CIRCLE_SCALE) * (x0 - x_s1);
            x_s21 = (x0 + (x_s2 - x0) * PULL_MAX_CIRCLE_SCALE) - circleMoveY
                    / (2 * mBallR + PULL_TAIL_HEIGHT) * (PULL_MAX_CIRCLE_SCALE - PULL_END_CIRCLE_SCALE) * (x_s2 - x0);
            x_c11 = (x0 - (x0 - x_c1) * PULL_MAX_CIRCLE_SCALE) + circleMoveY
                    / (2 * mBallR + PULL_TAIL_HEIGHT) * (PULL_MAX_CIRCLE_SCALE - PULL_END_CIRCLE_SCALE) * (x0 - x_c1);
            x_c21 = (x0 + (x_c2 - x0) * PULL_MAX_CIRCLE_SCALE) - circleMoveY
                    / (2 * mBallR + PULL_TAIL_HEIGHT) * (PULL_MAX_CIRCLE_SCALE - PULL_END_CIRCLE_SCALE) * (x_c2 - x0);

            // Past a quarter turn the end points move onto the upper half of the ball, so the
            // angle is mirrored and the offset is applied upward.
            if (d > Math.PI / 2) {
                d = Math.PI - d;
                y_e = (float) (y0 - mBallR * Math.cos(d));
            } else {
                y_e = (float) (y0 + mBallR * Math.cos(d));
            }
            x_e1 = (float) (x0 - mBallR * Math.sin(d));
            x_e2 = (float) (x0 + mBallR * Math.sin(d));
            x_e11 = (x0 - (x0 - x_e1) * PULL_MAX_CIRCLE_SCALE) + circleMoveY
                    / (2 * mBallR + PULL_TAIL_HEIGHT) * (PULL_MAX_CIRCLE_SCALE - PULL_END_CIRCLE_SCALE) * (x0 - x_e1);
            x_e21 = (x0 + (x_e2 - x0) * PULL_MAX_CIRCLE_SCALE) - circleMoveY
                    / (2 * mBallR + PULL_TAIL_HEIGHT) * (PULL_MAX_CIRCLE_SCALE - PULL_END_CIRCLE_SCALE) * (x_e2 - x0);
            mTailPath.reset();
            mTailPath.moveTo(x_s11, y_s);
            mTailPath.quadTo(x_c11, y_c, x_e11, y_e);
            mTailPath.lineTo(x_e21, y_e);
            mTailPath.quadTo(x_c21, y_c, x_s21, y_s);
            mTailPath.close();
            canvas.drawPath(mTailPath, mPaint);
        }

        /**
         * Runs three animations together: the ball rises to mRefreshBallDistance and shrinks to
         * 0.6 over 333 ms, the text moves to mRefreshTextDistance at scale 1 over 533 ms, and the
         * content settles at mChildViewRefreshUpDistance. Single-value holders animate from the
         * current getter values.
         */
        private void startUpAnim(View childView) {
            PropertyValuesHolder ballYPvh = PropertyValuesHolder.ofFloat("BallY",
                    mRefreshBallDistance);
            PropertyValuesHolder ballScalePvh = PropertyValuesHolder.ofFloat("BallScale",
                    REFRESH_BALL_END_SCALE);
            ObjectAnimator ballAnim = ObjectAnimator.ofPropertyValuesHolder(this, ballYPvh,
                    ballScalePvh);
            ballAnim.setInterpolator(ballYUpInterpolator);
            ballAnim.setDuration(BALL_UP_DURATION);
            // When the ball arrives, the host is told to refresh and the progress bar appears at
            // mLoadingStartPositionY; switching to REFRESHING stops onDraw from drawing the ball.
            ballAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (mCallback != null) {
                        mCallback.onRefresh();
                    }
                    if (mRefreshingBar != null) {
                        mRefreshingBar.setAlpha(1f);
                        mRefreshingBar.setVisibility(VISIBLE);
                        mRefreshingBar.setTranslationY(mLoadingStartPositionY);
                        mRefreshingBar.setRotation(15f);
                        mHeaderView.setPullState(REFRESHING);
                    }
                }
            });

            PropertyValuesHolder textYPvh = PropertyValuesHolder.ofFloat("TextY",
                    mRefreshTextDistance);
            PropertyValuesHolder textScalePvh = PropertyValuesHolder.ofFloat("TextScale", 1f);
            ObjectAnimator textAnim = ObjectAnimator.ofPropertyValuesHolder(this, textYPvh,
                    textScalePvh);
            textAnim.setInterpolator(textYUpInterpolator);
            textAnim.setDuration(TEXT_UP_DURATION);
            // Only the text animator invalidates; being the longer one, it keeps redrawing through
            // the whole ball animation as well.
            textAnim.addUpdateListener(mUpdateListener);

            ObjectAnimator childViewYAnim = ObjectAnimator.ofFloat(childView, "translationY",
                    mChildViewRefreshUpDistance);
            childViewYAnim.setInterpolator(listYUpInterpolator);
            childViewYAnim.setDuration(TEXT_UP_DURATION);

            AnimatorSet refreshAnim = new AnimatorSet();
            refreshAnim.play(ballAnim).with(textAnim).with(childViewYAnim);
            refreshAnim.start();
        }

        /**
         * Retracts after refreshing: the text fades and moves to 0 over 666 ms, the progress bar
         * fades and returns over 266 ms, and the content returns to 0.
         */
        private void startBackAnim(View loadingView, View childView) {
            PropertyValuesHolder textYPvh = PropertyValuesHolder.ofFloat("TextY", 0);
            PropertyValuesHolder textAlphaPvh = PropertyValuesHolder.ofInt("TextAlpha", 0);
            ObjectAnimator textAnim = ObjectAnimator.ofPropertyValuesHolder(this, textAlphaPvh,
                    textYPvh);
            textAnim.setInterpolator(refreshedBackInterpolator);
            textAnim.setDuration(REFRESH_FINISH_BACK_DURATION);

            PropertyValuesHolder loadingYPvh = PropertyValuesHolder.ofFloat("translationY", 0f);
            PropertyValuesHolder loadingAlphaPvh = PropertyValuesHolder.ofFloat("alpha", 0f);
            ObjectAnimator loadingAnim = ObjectAnimator.ofPropertyValuesHolder(loadingView,
                    loadingAlphaPvh, loadingYPvh);
            loadingAnim.setInterpolator(refreshedBackInterpolator);
            loadingAnim.setDuration(LOADING_BACK_DURATION);

            ObjectAnimator childViewAnim = ObjectAnimator.ofFloat(childView, "translationY", 0);
            childViewAnim.setInterpolator(refreshedBackInterpolator);
            childViewAnim.setDuration(REFRESH_FINISH_BACK_DURATION);
            childViewAnim.addUpdateListener(mUpdateListener);

            AnimatorSet backAnim = new AnimatorSet();
            // The refreshing flags are cleared only when the whole set ends, so touches stay
            // ignored until the content is back in place; the ball position is reset for the next
            // pull.
            backAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (mRefreshingBar != null) {
                        mRefreshingBar.setVisibility(INVISIBLE);
                        mIsRefreshing = false;
                        mIsStartBackAnimating = false;
                        mHeaderView.setBallY(0);
                    }
                }
            });
            backAnim.play(textAnim).with(loadingAnim).with(childViewAnim);
            backAnim.start();
        }

        /**
         * Spring-back after a release below the threshold: ball and text animate to 0 while the
         * content returns, redrawn through the header animator's listener.
         */
        private void startNoRefreshBackAnim(View childView) {
            setPullState(NO_REFRESH_BACK);

            PropertyValuesHolder ballPvh = PropertyValuesHolder.ofFloat("BallY", 0f);
            PropertyValuesHolder textPvh = PropertyValuesHolder.ofFloat("TextY", 0f);
            ObjectAnimator backAnim = ObjectAnimator.ofPropertyValuesHolder(this, ballPvh, textPvh);

            backAnim.setInterpolator(refreshedBackInterpolator);
            backAnim.setDuration(REFRESH_FINISH_BACK_DURATION);
            backAnim.addUpdateListener(mUpdateListener);

            ObjectAnimator childViewYAnim = ObjectAnimator.ofFloat(childView, "translationY", 0f);
            childViewYAnim.setInterpolator(refreshedBackInterpolator);
            childViewYAnim.setDuration(REFRESH_FINISH_BACK_DURATION);

            AnimatorSet noRefreshBackAnim = new AnimatorSet();
            noRefreshBackAnim.play(backAnim).with(childViewYAnim);
            noRefreshBackAnim.start();
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // Distances are recomputed on every layout of the header, from the content height at
            // that time.
            initAnimVariables();
        }

        /**
         * All distances are fractions of the content height. With a height of 2000, the text rests
         * at 300 and the ball at 60 when refreshing, pulling caps the text at 540 and the ball at
         * 600, the content rests at 380, and the shadow strip is 13 px. Nothing changes until the
         * content child has been found.
         */
        protected void initAnimVariables() {
            if (mChildView != null) {
                int height = mChildView.getHeight();

                mRefreshTextDistance = REFRESH_TEXT_DISTANCE_FACTOR * height;
                mRefreshBallDistance = REFRESH_BALL_DISTANCE_FACTOR * height;
                mMaxTextPullDistance = MAX_TEXT_PULL_DISTANCE_FACTOR * height;
                mMaxBallPullDistance = MAX_BALL_PULL_DISTANCE_FACTOR * height;
                mChildViewRefreshUpDistance = CHILD_VIEW_REFRESH_UP_DISTANCE_FACTOR * height;
                mTextBottomPadding = TEXT_BOTTOM_PADDING_FACTOR * height;
                mTopShadowHeight = (int) (TOP_SHADOW_HEIGHT_FACTOR * height);
                mBallPadding = BALL_PADDING_FACTOR * height;
                // The bar's top goes one radius above the ball's resting offset, less a tenth of
                // the bar size: a ball distance of 60, radius 12 and bar 90 give 60 - 12 - 9 = 39.
                mLoadingStartPositionY = mRefreshBallDistance - mBallR
                        - PROGRESS_BAR_TOP_PADDING_FACTOR * mProgressBarSize;
            }
        }
    }

    public HwSwipeRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // init adds the header and progress bar here, before any inflated children, so they get
        // the lowest child indices and are drawn beneath the content.
        init();
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public HwSwipeRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HwSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public void startFinishRefreshingAnim() {
        // Public end-of-refresh hook; it does nothing unless a refresh is running and no retract
        // is already in progress.
        if (!mIsRefreshing || mIsStartBackAnimating) {
            LogUtils.d("HwSwipeRefreshLayout", "startFinishRefreshingAnim, but not refreshing or mIsStartBackAnimating return");
            return;
        }
        if (mHeaderView == null || mRefreshingBar == null || (mChildView == null)) {
            return;
        }
        mHeaderView.setPullState(RefreshHeaderView.REFRESH_FINISH);
        mIsStartBackAnimating = true;
        mHeaderView.startBackAnim(mRefreshingBar, mChildView);
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void setPullDownText(String pullDownText) {
        mPullDownText = pullDownText;
    }

    public void setCanRefreshText(String canRefreshText) {
        mCanRefreshText = canRefreshText;
    }

    public void setHeaderShadowColor(int color) {
        // Replaces the shadow's start color; it only takes effect once the header exists, which
        // the constructor ensures.
        if (mHeaderView == null) {
            return;
        }
        mHeaderView.topShadowColors[0] = color;
        mHeaderView.invalidate();
    }

    public void setScrollView(View view) {
        // When set, this view rather than the content child decides whether a pull may begin.
        mScrollChildView = view;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // After FrameLayout's own pass, the content is measured again, exactly to the padded size,
        // and the header to full width by mMaxPullDistance, which is computed just before from the
        // content height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ensureChildView();
        if (mChildView == null || mHeaderView == null) {
            LogUtils.w("HwSwipeRefreshLayout", "onMeasure view is null mChildView = " + mChildView + ", mHeaderView = "
                    + mHeaderView);
            return;
        }
        mChildView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft()
                - getPaddingRight(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop()
                        - getPaddingBottom(), MeasureSpec.EXACTLY));
        initMaxPullDistance();
        mHeaderView.measure(
                MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(mMaxPullDistance, MeasureSpec.EXACTLY));
    }

    private void initMaxPullDistance() {
        if (mChildView != null) {
            // Uses the laid-out height when there is one and the measured height before the first
            // layout; a content height of 2000 yields 900.
            int childViewHeight = mChildView.getHeight();
            if (childViewHeight == 0) {
                childViewHeight = mChildView.getMeasuredHeight();
            }
            mMaxPullDistance = (int) (childViewHeight * 0.45f);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The content fills the padded area, the header spans the top mMaxPullDistance pixels, and
        // the progress bar is a square of mProgressBarSize centred horizontally at the top, later
        // moved down by translationY.
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        ensureChildView();
        if (mChildView == null || mHeaderView == null || mRefreshingBar == null) {
            LogUtils.w("HwSwipeRefreshLayout", "onLayout view is null mChildView = " + mChildView + ", mHeaderView = "
                    + mHeaderView);
            return;
        }
        final View child = mChildView;
        final int childLeft = getPaddingLeft();
        final int childTop = getPaddingTop();
        final int childWidth = width - getPaddingLeft() - getPaddingRight();
        final int childHeight = height - getPaddingTop() - getPaddingBottom();
        child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
        mHeaderView.layout(childLeft, childTop, childLeft + width, childTop + mMaxPullDistance);
        mRefreshingBar.layout(width / 2 - mProgressBarSize / 2,
                childTop,
                width / 2 + mProgressBarSize / 2,
                childTop + mProgressBarSize);
    }

    private boolean canChildScrollVertically() {
        // Returns true when the relevant view can still scroll toward its top (direction -1), in
        // which case a pull must not start; SwipeableListView answers through its own canScrollUp.
        if (mChildView == null && mScrollChildView == null) {
            return false;
        }
        if (mScrollChildView == null) {
            return ViewCompat.canScrollVertically(mChildView, -1);
        }
        if (mScrollChildView instanceof SwipeableListView) {
            SwipeableListView swipeableListView = (SwipeableListView) mScrollChildView;
            return swipeableListView.canScrollUp();
        }
        return ViewCompat.canScrollVertically(mScrollChildView, -1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        // The down position is recorded before the refreshing check, so later moves always measure
        // from the current gesture.
        if (action == MotionEvent.ACTION_DOWN) {
            curPosX = startX = ev.getX();
            curPosY = startY = ev.getY();
        }
        if (mIsRefreshing || !mCallback.supportSwipeToRefresh()) {
            return super.onInterceptTouchEvent(ev);
        }
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            curPosX = ev.getX();
            curPosY = ev.getY();
            final float dx = curPosX - startX;
            final float dy = curPosY - startY;
            // A move counts as vertical when |dy| exceeds 1.5 times |dx|. With a dx of 0 and a
            // nonzero dy the float division yields infinity and passes; with no motion at all it
            // yields NaN and fails.
            final boolean moveUpDown = Math.abs(dy) / Math.abs(dx) > 1.5f;
            // Intercepts only a downward pull beyond the touch slop when the content is at its
            // top, so horizontal swipes and normal scrolling still reach the child.
            if (moveUpDown && dy > mTouchSlop && !canChildScrollVertically() && !mIsRefreshing) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mHeaderView == null || mChildView == null || mRefreshingBar == null) {
            LogUtils.w("HwSwipeRefreshLayout", "onTouchEvent view is null mChildView = " + mChildView + ", mHeaderView = "
                    + mHeaderView);
            return super.onTouchEvent(event);
        }
        if (mIsRefreshing || !mCallback.supportSwipeToRefresh()) {
            return super.onTouchEvent(event);
        }
        // After a configuration change, sizes are recomputed before this event is used, so the
        // pull limit matches the new content height.
        if (mIsConfigChanged && mHeaderView != null) {
            initMaxPullDistance();
            mHeaderView.initAnimVariables();
            mIsConfigChanged = false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on down keeps the following events coming here when no child took
                // the gesture.
                mHeaderView.setPullState(RefreshHeaderView.PULL_DOWN);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Refreshes only if the last move left the header ready and the host allows it;
                // otherwise the pull springs back. The host's closeSwipeLayout is called on every
                // release.
                if (mHeaderView.getPullState() == RefreshHeaderView.CAN_UP_TO_REFRESH && mCallback.canSwipeToRefresh()) {
                    mHeaderView.setPullState(RefreshHeaderView.UP_REFRESH);
                    mHeaderView.startUpAnim(mChildView);
                    String pullText = getResources().getString(R.string.swipe_refresh_pull_down);
                    // The text becomes the refreshing string only when the ready text equals the
                    // resource's pull-down string, ignoring case.
                    if (!TextUtils.isEmpty(pullText) && pullText.equalsIgnoreCase(mCanRefreshText)) {
                        mHeaderView.setPullText(getResources().getString(R.string.swipe_refresh_refreshing));
                    }
                    mIsRefreshing = true;
                } else {
                    mHeaderView.startNoRefreshBackAnim(mChildView);
                }
                mCallback.closeSwipeLayout();
                return true;
            case MotionEvent.ACTION_MOVE:
                curPosY = event.getY();
                // The pull passes through four steps: upward motion clamps to 0, getMoveY damps
                // it, the touch slop is subtracted, and the result is capped at mMaxPullDistance.
                // For example, a raw 500 px damps to 250, and minus a slop of 24 gives 226, below
                // a 900 px cap.
                float dy = curPosY - startY;
                dy = Float.compare(0, dy) > 0 ? 0 : dy;
                dy = getMoveY(dy);
                dy = (dy > mTouchSlop) ? (dy - mTouchSlop) : 0;
                dy = Float.compare(mMaxPullDistance, dy) < 0 ? mMaxPullDistance : dy;
                mChildView.setTranslationY(dy);
                mHeaderView.setDragheight(dy);
                mHeaderView.invalidate();
                // canRefresh reads mBallY as last computed in onDraw, which the invalidate above
                // only schedules, so the state follows the ball position from the previous frame.
                if (mHeaderView.canRefresh()) {
                    mHeaderView.setPullState(RefreshHeaderView.CAN_UP_TO_REFRESH);
                    mHeaderView.setPullText(mCanRefreshText);
                } else {
                    mHeaderView.setPullState(RefreshHeaderView.PULL_DOWN);
                    mHeaderView.setPullText(mPullDownText);
                }
                return true;
            default:
                break;
        }

        return super.onTouchEvent(event);
    }

    private void ensureChildView() {
        // Caches the first child that is neither the header nor the progress bar; once found, it
        // is not looked up again.
        if (mChildView == null) {
            int sz = getChildCount();
            for (int i = 0; i < sz; i++) {
                View child = getChildAt(i);
                if (!child.equals(mHeaderView) && !child.equals(mRefreshingBar)) {
                    mChildView = child;
                    break;
                }
            }
        }
    }

    /**
     * supportSwipeToRefresh gates all pull handling, canSwipeToRefresh decides at release,
     * onRefresh fires when the ball animation ends, and closeSwipeLayout runs after every release.
     */
    public interface Callback {
        public void onRefresh();

        public boolean canSwipeToRefresh();

        public boolean supportSwipeToRefresh();

        public void closeSwipeLayout();
    }

    private void init() {
        addHeader();
        addProgressBar();
    }

    private void addHeader() {
        LogUtils.d("HwSwipeRefreshLayout", "addHeader");
        // Default texts, which the public setters can replace.
        setPullDownText("pull down");
        setCanRefreshText("up to refresh");
        mHeaderView = new RefreshHeaderView(getContext());
        addView(mHeaderView);
    }

    // Damps the pull distance once it passes the threshold.
    private float getMoveY(float s) {
        // With the threshold of 125, a pull of 500 becomes sqrt(125 * 500) = 250; at exactly 125
        // both branches give 125, so the curve has no jump.
        final float R = 125f;
        if (Float.compare(s, R) > 0) {
            return (float) Math.sqrt(R * s);
        }
        return s;
    }

    private void addProgressBar() {
        // The progress bar side is 30 scaled units, for example 90 px at a scaledDensity of 3.
        final float BALL_SCALE = 30f;
        mProgressBarSize = (int) (BALL_SCALE * getResources().getDisplayMetrics().scaledDensity);
        mRefreshingBar = new ProgressBarColor(getContext());
        mRefreshingBar.setId(R.id.swipe_refresh_progress_bar);
        addView(mRefreshingBar);
        // Hidden until the ball animation finishes and its end listener shows it.
        mRefreshingBar.setVisibility(View.INVISIBLE);
    }

    static class ProgressBarColor extends ProgressBar {
        public ProgressBarColor(Context context) {
            super(context);
        }

        @Override
        protected synchronized void onDraw(Canvas canvas) {
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only flags the change; recomputation waits for the next touch handled in onTouchEvent.
        mIsConfigChanged = true;
    }
}
