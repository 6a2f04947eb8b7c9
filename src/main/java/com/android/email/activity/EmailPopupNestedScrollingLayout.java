/*
 * Lays out popup content as a vertical sheet that settles in one of three positions: hidden,
 * middle (showing the uncollapsible height) and fully expanded. positionState holds the state and
 * the signed scrollOffset holds the position, which is 0 at the middle, expandedOffset when full
 * and -uncollapsibleHeight when hidden. onMeasure derives those offsets from child heights, and
 * onLayout places children from scrollOffset. Each later move goes through performScrollBy, which
 * offsets children without a layout pass. Direct drags arrive through onInterceptTouchEvent and
 * onTouchEvent, and drags on scrollable children arrive through the nested-scrolling callbacks;
 * both end by picking a state with getNextPositionState and animating there with the OverScroller
 * that computeScroll advances, while listeners receive offsets, dismiss progress, drag triggers
 * and the final dismissal.
 */
package com.android.email.activity;

import android.animation.TimeInterpolator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.animation.Interpolator;
import android.widget.OverScroller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.core.view.animation.PathInterpolatorCompat;

import com.android.email.R;

import flyme.support.v7.app.LitePopup;
import flyme.support.v7.widget.LitePopupContentFrameLayout;
import flyme.support.v7.widget.PopupNestedScrollingLayout;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Layout root for a popup sheet; children must carry this class's LayoutParams, because measure,
 * layout and scroll code cast each child's params without checking.
 */
public class EmailPopupNestedScrollingLayout extends PopupNestedScrollingLayout {

    /**
     * Upper bound on the height offered to children in onMeasure; a negative value means no bound.
     */
    private int maxHeight;
    /**
     * Extra top padding added to the system top inset in portrait; see onApplyWindowInsets.
     */
    private int basePaddingTop;
    /**
     * Y of ACTION_DOWN, compared with touch slop before interception starts; lastTouchY below
     * holds the previous event's Y so each ACTION_MOVE scrolls by its own delta.
     */
    private float touchStartY;
    private float lastTouchY;
    private boolean isDragging;
    /**
     * True when the current gesture began on a child; only such gestures drag the sheet, and a
     * release without it counts as a touch outside.
     */
    private boolean hasTouchedChild;
    private View touchedChild;
    /**
     * Set by cancelDrag to stop interception until resetTouch clears it on the next ACTION_DOWN.
     */
    private boolean dragCancelled;

    private final OverScroller scroller;
    private final float minFlingVelocity;
    /**
     * An upward release fling faster than this, below the middle, keeps a FULL sheet at FULL
     * instead of dropping to UP.
     */
    private float abandonVelocity;
    private final VelocityTracker velocityTracker;
    /**
     * State the sheet rests in or is animating toward; it is set before an animation starts, so
     * during a settle it names the destination.
     */
    @PositionState
    private int positionState = UP;
    /**
     * Signed distance the content has moved up from the middle position: 0 at UP, expandedOffset
     * at FULL, -uncollapsibleHeight at HIDE; larger values mean more expanded.
     */
    private int scrollOffset = 0;
    /**
     * Offset at which all content is visible; derived in onMeasure and never negative.
     */
    private int expandedOffset;
    /**
     * Height visible in the middle state, the smaller of uncollapsibleHeightLimit and the content
     * height; it is also the distance from UP down to HIDE.
     */
    private int uncollapsibleHeight;
    private int uncollapsibleHeightLimit;
    /**
     * Pull distance, less touchSlop, at which isDismissTriggered starts reporting true.
     */
    private int dismissTriggerDistance;
    private int touchSlop;
    /**
     * Minimum distance a drag must move from a resting position before a slow release changes
     * state.
     */
    private int scrollDownThreshold;
    private boolean scrollToDismissEnabled = true;
    /**
     * One of the STYLE_ constants; it changes which states getNextPositionState may choose and
     * when limitedScrollBy damps.
     */
    private int style = 0;
    private boolean dismissedOnTouchOutside = true;
    private LitePopup.OnDismissedListener dismissedListener;
    private OnScrollListener scrollListener;
    /**
     * Curve mapping over-scroll progress to damping in updateIncrementalDelta.
     */
    private TimeInterpolator decayInterpolator =
            PathInterpolatorCompat.create(0.12f, 0, 0.33f, 1);
    /**
     * Posted by postNotifyDragTriggered, so the drag-trigger callback runs from the message queue
     * rather than inside the current event.
     */
    private Runnable dragTriggerRunnable = new Runnable() {
        @Override
        public void run() {
            notifyDragTriggered();
        }
    };
    /**
     * Keeps postNotifyDragTriggered from posting twice in one gesture; dragTriggered below stops
     * isDismissTriggered after notification, and both are cleared on ACTION_DOWN.
     */
    private boolean dragTriggerPosted = false;
    private boolean dragTriggered = false;
    /**
     * Set once a nested child scrolls by itself in the current gesture; afterwards the sheet stops
     * taking downward pulls and keeps its state on release or fling.
     */
    private boolean nestedScrollActive;
    /**
     * How far bottom-anchored children are pushed down; scrollBy keeps it at the part of
     * scrollOffset below zero, and onLayout adds it back.
     */
    private int bottomChildOffset = 0;
    /**
     * Pull distance at which updateIncrementalDelta stops motion entirely.
     */
    private int overScrollDistance;

    /**
     * Easing for the 300 ms settle animations run by the OverScroller.
     */
    private static final Interpolator SCROLL_INTERPOLATOR = PathInterpolatorCompat.create(0.2f, 0.03f, 0f, 1f);

    /**
     * Position states: fully expanded, middle (uncollapsible height shown) and hidden.
     */
    private static final int FULL = 0;
    private static final int UP = 1;
    private static final int HIDE = 2;

    /**
     * use in nested scroll
     */
    private int pendingState;

    /**
     * Values passed to {@link #setStyle}.
     */
    private static final int STYLE_NORMAL = 0;
    private static final int STYLE_MIDDLE = 1;
    private static final int STYLE_DISMISS = 2;

    /**
     * Source-only marker for int fields and parameters holding FULL, UP or HIDE; it declares no
     * checked values.
     */
    @Retention(RetentionPolicy.SOURCE)
    private @interface PositionState {
    }

    public EmailPopupNestedScrollingLayout(Context context) {
        this(context, null);
    }

    public EmailPopupNestedScrollingLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads maxHeight and the base top padding by styleable index, then caches touch slop, fling
     * thresholds and popup dimensions that the gesture code reads.
     */
    public EmailPopupNestedScrollingLayout(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.PopupNestedScrollingLayout, defStyle, 0);

        // The -1 default means no limit, so onMeasure() uses the height it is given.
        maxHeight = a.getDimensionPixelSize(0, -1);
        // Falls back to the popup's default top padding resource when the attribute is absent.
        basePaddingTop = a.getDimensionPixelSize(1,
                getResources().getDimensionPixelSize(R.dimen.mz_lite_popup_padding_top));
        a.recycle();

        scroller = new OverScroller(context, SCROLL_INTERPOLATOR);
        ViewConfiguration vc = ViewConfiguration.get(context);
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();

        abandonVelocity = getResources().getDimensionPixelSize(R.dimen.mz_config_popup_nested_scroll_abandon_velocity);

        getResources().getDimensionPixelSize(R.dimen.mz_config_popup_nested_fling_down_velocity);

        velocityTracker = VelocityTracker.obtain();

        // Children are drawn into the padding too, so content sliding past an edge stays visible
        // there.
        setClipToPadding(false);

        touchSlop = vc.getScaledTouchSlop();
        overScrollDistance = context.getResources().getDimensionPixelSize(R.dimen.mz_lite_popup_over_scroll_distance);
        dismissTriggerDistance = context.getResources()
                .getDimensionPixelSize(R.dimen.mz_lite_popup_dismiss_triggered_distance);
        scrollDownThreshold = context.getResources().getDimensionPixelSize(R.dimen.mz_lite_popup_scroll_down_threshold);
        uncollapsibleHeightLimit = context.getResources()
                .getDimensionPixelSize(R.dimen.mz_lite_popup_middle_state_height);
    }

    /**
     * Re-reads horizontal padding, which may differ after rotation, while keeping the vertical
     * padding set from insets.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        requestLayout();
        int dimension = getResources().getDimensionPixelOffset(R.dimen.mz_lite_popup_padding_horizontal);
        setPadding(dimension, getPaddingTop(), dimension, getPaddingBottom());
    }

    /**
     * Children added without params fill the width and wrap their height.
     */
    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    /**
     * The popup flags survive only when copying this class's own params; other kinds start with
     * every flag false.
     */
    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof LayoutParams) {
            return new LayoutParams((LayoutParams) p);
        } else if (p instanceof MarginLayoutParams) {
            return new LayoutParams((MarginLayoutParams) p);
        }
        return new LayoutParams(p);
    }

    /**
     * Reports whether the child or any descendant can scroll vertically in either direction; the
     * top call passes checkV true so the child itself counts. onInterceptTouchEvent will not take
     * a drag while this holds.
     */
    @Override
    protected boolean canScroll(View child, boolean checkV) {
        if (child instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) child;
            final int scrollX = child.getScrollX();
            final int scrollY = child.getScrollY();
            final int count = group.getChildCount();
            // Count backwards - let topmost views consume scroll distance first.
            for (int i = count - 1; i >= 0; i--) {
                final View child1 = group.getChildAt(i);
                if (canScroll(child1, true)) {
                    return true;
                }
            }
        }
        return checkV && (child.canScrollVertically(-1) || child.canScrollVertically(1));
    }

    /**
     * Sends a synthetic ACTION_CANCEL through the parent so the current gesture ends for the whole
     * tree, then blocks interception until the next ACTION_DOWN; the parent must be a ViewGroup.
     */
    @Override
    public void cancelDrag() {
        ViewGroup vg = (ViewGroup) getParent();
        long time = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(time, time,
                MotionEvent.ACTION_CANCEL, 0.f, 0.f, 0);
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        vg.dispatchTouchEvent(event);
        event.recycle();

        dragCancelled = true;
    }

    /**
     * Advances a settle animation by one frame; invalidate() schedules the next frame until the
     * scroller finishes, and finishing in HIDE reports a dismissal with false, unlike the true
     * sent for a touch outside.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            performScrollTo(scroller.getCurrY());
            if (!scroller.isFinished()) {
                invalidate();
            } else if (positionState == HIDE) {
                if (dismissedListener != null) {
                    dismissedListener.onDismissed(false);
                }
            }
        }
    }

    @Override
    public void setDismissedOnTouchOutside(boolean dismissedOnTouchOutside) {
        this.dismissedOnTouchOutside = dismissedOnTouchOutside;
    }

    @Override
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    @Override
    public void setOnDismissedListener(LitePopup.OnDismissedListener listener) {
        dismissedListener = listener;
    }

    @Override
    public void setScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    public void setScrollToDismissEnabled(boolean enabled) {
        scrollToDismissEnabled = enabled;
    }

    @Override
    public void setStyle(int style) {
        this.style = style;
    }

    @Override
    public void setUncollapsibleHeight(int height) {
        // Stores only the limit; the effective height is recomputed in the next measure pass.
        uncollapsibleHeightLimit = height;
        requestLayout();
    }

    @Override
    public int getUncollapsibleHeight() {
        // Computed in onMeasure() from the configured limit and the content height.
        return uncollapsibleHeight;
    }

    @Override
    public int getCurrentScrollY() {
        return scrollOffset;
    }

    /**
     * Turns the system top inset into top padding, plus basePaddingTop in portrait, and returns
     * insets with the top part consumed so children receive a zero top inset.
     */
    @SuppressLint("ObsoleteSdkInt")
    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        if (Build.VERSION.SDK_INT >= 20) {
            Configuration config = getResources().getConfiguration();
            int topInset = insets.getSystemWindowInsetTop();
            int paddingTop = topInset;
            if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                paddingTop += basePaddingTop;
            }
            setPadding(getPaddingLeft(), paddingTop, getPaddingRight(), getPaddingBottom());
            // WindowInsets.inset() exists from API 29; older releases rebuild the system insets
            // with the top set to 0.
            if (Build.VERSION.SDK_INT >= 29) {
                return insets.inset(0, topInset, 0, 0);
            } else {
                return insets.replaceSystemWindowInsets(insets.getSystemWindowInsetLeft(), 0,
                        insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
            }
        } else {
            return insets;
        }
    }

    /**
     * Watches every gesture to record where it started and which child it hit. Interception
     * starts, handing the gesture to onTouchEvent, once the finger moves past touch slop over a
     * child that cannot scroll; a scrollable child keeps the gesture and reaches the sheet through
     * nested scrolling.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_MOVE:
                float diffY = event.getY() - touchStartY;
                if (!isDragging && touchedChild != null && !canScroll(touchedChild, true) &&
                        Math.abs(diffY) > touchSlop) {
                    isDragging = true;
                }
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                endTouch();
                break;
            case MotionEvent.ACTION_CANCEL: {
                endTouch();
                break;
            }
            // Each new gesture clears the drag, trigger and nested flags before recording its
            // start; findChildUnder picks the topmost child under the point.
            case MotionEvent.ACTION_DOWN: {
                resetTouch();
                touchStartY = event.getY();
                lastTouchY = event.getY();
                touchedChild = findChildUnder(this, event.getX(), touchStartY);
                hasTouchedChild = (touchedChild != null);
                break;
            }
        }
        // After cancelDrag, interception stays off for the rest of the gesture.
        return isDragging && !dragCancelled;
    }

    /**
     * Stacks the children vertically from the current scroll position and centers them
     * horizontally; children anchored to the bottom are laid out afterwards.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = getWidth();
        int childTop;
        int childLeft;

        // At scrollOffset 0 the first child's top sits uncollapsibleHeight above the bottom; for
        // example, height 1000, uncollapsibleHeight 500 and offset 400 (FULL) give top 100, the
        // top padding in the onMeasure example.
        childTop = getMeasuredHeight() - uncollapsibleHeight - scrollOffset;

        final int paddingRight = getPaddingRight();
        final int parentLeft = getPaddingLeft();
        final int parentRight = width - paddingRight;

        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (child.getVisibility() == GONE || lp.anchoredToBottom) {
                continue;
            }
            childTop += lp.topMargin;
            final int childBottom = childTop + child.getMeasuredHeight();
            final int width1 = child.getMeasuredWidth();
            // Centers within the horizontal padding; a child wider than that space gets a negative
            // half-offset and overhangs both sides equally.
            childLeft = parentLeft + (parentRight - parentLeft - width1) / 2;
            child.layout(childLeft, childTop, childLeft + width1, childBottom);

            childTop = childBottom + lp.bottomMargin;
        }

        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (child.getVisibility() == GONE || !lp.anchoredToBottom) {
                continue;
            }
            // Bottom-anchored children sit on the bottom edge, inside the bottom padding unless
            // overlay is set, and shift down by bottomChildOffset while the sheet is below the
            // middle.
            childTop = getHeight() - child.getMeasuredHeight() - (lp.overlay ? 0 : getPaddingBottom())
                    - lp.bottomMargin + bottomChildOffset;
            final int childBottom = childTop + child.getMeasuredHeight();
            final int width1 = child.getMeasuredWidth();
            childLeft = parentLeft + (parentRight - parentLeft - width1) / 2;
            child.layout(childLeft, childTop, childLeft + width1, childBottom);
        }

        // In STYLE_DISMISS, a layout with no animation running and no gesture that began on a
        // child jumps straight to FULL without animation.
        if (style == STYLE_DISMISS && scroller.isFinished() && !hasTouchedChild) {
            scrollToPosition(FULL);
        }
    }

    /**
     * Measures children in two passes: ordinary children first, stacked from the top padding, then
     * fillsRemainingHeight children, which are offered what is left. The summed height then fixes
     * uncollapsibleHeight and expandedOffset, and updateScrollY re-applies the current state's
     * offset. The view itself always takes the full size it was given.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width and height are forced to exact specs whatever mode the parent passed.
        final int widthMode = MeasureSpec.EXACTLY;
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int childHeightSize = heightSize;
        // A negative maxHeight means no limit, so the given height is used as it is.
        final int heightMode = MeasureSpec.EXACTLY;

        if (maxHeight >= 0) {
            childHeightSize = Math.min(childHeightSize, maxHeight);
        }

        int widthSpec = MeasureSpec.makeMeasureSpec(widthSize, widthMode);
        final int childHeightSpec = MeasureSpec.makeMeasureSpec(childHeightSize, heightMode);

        int usedHeight = getPaddingTop();

        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();

            if (child.getVisibility() == GONE || lp.fillsRemainingHeight) {
                continue;
            }
            measureChildWithMargins(child, widthSpec, 0, childHeightSpec, usedHeight);
            // Overlay children are measured but take no vertical space from the children after
            // them.
            if (!lp.overlay) {
                usedHeight += child.getMeasuredHeight();
            }
        }

        // Passed to getChildMeasureSpec as the child's own size, so each fill child is offered
        // this much height.
        final int remainingHeight = childHeightSize - usedHeight;
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();

            if (child.getVisibility() == GONE || !lp.fillsRemainingHeight) {
                continue;
            }

            // In the middle style the content is limited to the uncollapsible area.
            if (child instanceof LitePopupContentFrameLayout && style == STYLE_MIDDLE) {
                // Height left in the uncollapsible area after the ordinary children; usedHeight
                // still includes the top padding, so that padding is added back.
                int remainingPaddingHeight = uncollapsibleHeight - usedHeight + getPaddingTop();
                ((LitePopupContentFrameLayout) child).setLimitHeight(remainingPaddingHeight);
            }

            final int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                    getPaddingLeft() + getPaddingRight() +
                            lp.leftMargin + lp.rightMargin, lp.width);
            final int childHeightSpec1 = ViewGroup.getChildMeasureSpec(childHeightSpec,
                    getPaddingTop() + getPaddingBottom() +
                            lp.topMargin + lp.bottomMargin + usedHeight, remainingHeight);
            child.measure(childWidthSpec, childHeightSpec1);
            usedHeight += child.getMeasuredHeight();
        }
        // Example: top padding 100, bottom 0, children totalling 900 and a limit of 500 give
        // usedHeight 1000, uncollapsibleHeight min(500, 900) = 500 and expandedOffset 1000 - 0 -
        // 100 - 500 = 400; content shorter than the limit gives expandedOffset 0, so FULL and UP
        // coincide.
        uncollapsibleHeight = Math.min(uncollapsibleHeightLimit, usedHeight - getPaddingTop() - getPaddingBottom());
        expandedOffset = Math.max(0, usedHeight - getPaddingBottom() -
                getPaddingTop() - uncollapsibleHeight);

        setMeasuredDimension(widthSize, heightSize);

        // Must come after the offsets above, since updateScrollY reads the new uncollapsibleHeight
        // and expandedOffset.
        updateScrollY();
    }

    /**
     * Returning true consumes the fling before the child uses it. A fling fast enough to count
     * picks the next state from its direction, stores it in pendingState for onStopNestedScroll
     * and animates there. When the sheet is FULL and the child is away from its top, a fling with
     * velocityY below 0 stays with the child.
     */
    @Override
    public boolean onNestedPreFling(@NonNull View target, float velocityX, float velocityY) {
        // While the sheet is above the expanded offset and no dismiss is triggered, the child
        // keeps the fling.
        if (scrollOffset > expandedOffset && !isDismissTriggered()) {
            return false;
        }
        boolean targetCanScrollVertically = target.canScrollVertically(-1);

        if (velocityY < 0 && targetCanScrollVertically && positionState == FULL) {
            return false;
        }

        if (shouldFling(velocityY)) {
            // velocityY is negated to match the touch-velocity sign that getNextPositionState
            // uses, where positive means the finger moves down.
            int nextState = getNextPositionState(positionState, -velocityY);
            pendingState = nextState;
            if (positionState != nextState) {
                smoothScrollToPositionState(nextState);
            } else {
                // The state does not change: the fling is consumed unless the child can still
                // scroll toward its top.
                return targetCanScrollVertically ? false : true; // Eat the fling
            }
        }
        // Slow flings are consumed as well, leaving the settle to onStopNestedScroll.
        return true;
    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed) {
        onNestedPreScroll(target, dx, dy, consumed, ViewCompat.TYPE_TOUCH);
    }

    /**
     * Takes downward pulls the child could not use because it is at its top, unless the child
     * already scrolled in this gesture; the distance moved is reported in consumed[1].
     */
    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed,
            int dyUnconsumed, int type,
            @NonNull int[] consumed) {
        boolean unconsumedY = (dyUnconsumed < 0 && !target.canScrollVertically(-1)) ? true : false;
        if (unconsumedY && !nestedScrollActive) {
            consumed[1] = limitedScrollBy(dyUnconsumed, true);
        }
    }

    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int nestedScrollAxes) {
        return onStartNestedScroll(child, target, nestedScrollAxes, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public void onStopNestedScroll(@NonNull View target) {
        onStopNestedScroll(target, ViewCompat.TYPE_TOUCH);
    }

    /**
     * Handles gestures intercepted from a child or landing on the layout itself; returning true
     * keeps the rest of the gesture coming here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        velocityTracker.addMovement(event);

        final int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                if (hasTouchedChild) {
                    float diffY = event.getY() - lastTouchY;
                    lastTouchY = event.getY();
                    // A finger moving up gives a negative diffY and so a positive delta, which
                    // expands the sheet.
                    limitedScrollBy((int) -diffY, false);
                }
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (hasTouchedChild) {
                    // Pixels per second; positive when the finger moves down.
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getYVelocity();

                    // A fast release chooses by direction, a slow one by the distance dragged from
                    // the current state.
                    if (shouldFling(velocity)) {
                        smoothScrollToPositionState(getNextPositionState(positionState, velocity));
                    } else {
                        smoothScrollToPositionState(getNextPositionState(positionState));
                    }
                    // Runs after the new state is set, so isDismissTriggered applies the rules of
                    // the destination state to the offset reached by the drag.
                    dismissTriggerIfNeed();
                } else {
                    // A touch outside the content dismisses in landscape or in the middle state.
                    boolean dismiss = dismissedOnTouchOutside &&
                            (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                                    || positionState == UP);
                    if (dismissedListener != null && dismiss) {
                        dismissedListener.onDismissed(true);
                    }
                }
                // Clearing the tracker keeps this gesture's samples out of the next one's
                // velocity.
                velocityTracker.clear();
            }
        }
        return true;
    }

    /**
     * Searches from the last child, which draws on top, so overlapping children resolve to the
     * visible one; returns null for a touch on empty space or padding.
     */
    private static View findChildUnder(ViewGroup parent, float x, float y) {
        final int count = parent.getChildCount();
        for (int i = count - 1; i >= 0; i--) {
            final View child = parent.getChildAt(i);
            if (isChildUnder(child, x, y)) {
                return child;
            }
        }
        return null;
    }

    /**
     * Only with scroll-to-dismiss disabled does a far pull notify the listener through
     * onDragTriggered instead of dismissing by motion.
     */
    private void dismissTriggerIfNeed() {
        if (dismissedListener != null && !scrollToDismissEnabled && isDismissTriggered()) {
            postNotifyDragTriggered();
        }
    }

    /**
     * Picks the position state to settle in after a fling with the given velocity.
     */
    private int getNextPositionState(int positionState, float velocity) {
        if (!scrollToDismissEnabled && style != STYLE_NORMAL) {
            return positionState;
        }

        if (nestedScrollActive) {
            return positionState;
        }
        // Below the middle: for example, STYLE_NORMAL at offset -40 with a downward fling of 500
        // returns HIDE, while an upward fling returns UP, or FULL when the sheet was FULL and the
        // fling beats abandonVelocity.
        if (scrollOffset >= -uncollapsibleHeight && scrollOffset < 0) {
            if (style == STYLE_MIDDLE) {
                return velocity > 0 ? HIDE : UP;
            }
            if (!(velocity < 0) && scrollToDismissEnabled) {
                return HIDE;
            }
            if (velocity < -abandonVelocity && positionState == FULL) {
                return FULL;
            }
            return UP;
        } else {
            // At or above the middle, STYLE_DISMISS swings between FULL and HIDE, STYLE_NORMAL
            // expands on an upward fling, and every other case settles at UP.
            if (style == STYLE_DISMISS) {
                return velocity > 0 ? HIDE : FULL;
            }

            if (velocity < 0 && style == STYLE_NORMAL) {
                return FULL;
            }

            return UP;
        }
    }

    /**
     * Picks the position state to settle in from the distance dragged away from the current one.
     *
     * @param positionState the current positionState of pop window
     * @return the position state to scroll to
     */
    private int getNextPositionState(int positionState) {
        if (!scrollToDismissEnabled && style != STYLE_NORMAL) {
            return positionState;
        }

        // Offset of the current state: expandedOffset for FULL, 0 for UP and -uncollapsibleHeight
        // for HIDE; diff is how far the sheet was dragged from it, positive meaning up.
        int heightFullOffset =
                positionState == FULL ? expandedOffset : positionState == UP ? 0 : -uncollapsibleHeight;
        int diff = scrollOffset - heightFullOffset;
        int deltaOffset = Math.abs(diff);

        // Example with scrollDownThreshold 50 and uncollapsibleHeight 500: from HIDE, dragging up
        // 520 lands in UP and 600 in FULL; from UP, dragging down 60 gives HIDE if
        // scroll-to-dismiss is on and no child scrolled, and UP otherwise.
        if (diff > 0) {
            if (positionState == HIDE) {
                return (deltaOffset > (uncollapsibleHeight + scrollDownThreshold)) ? FULL
                        : (deltaOffset > scrollDownThreshold) ? UP : HIDE;
            }
            if (positionState == UP) {
                return (deltaOffset > scrollDownThreshold && style == STYLE_NORMAL) ? FULL : UP;
            }
            return FULL;
        } else {
            if (positionState == FULL) {
                if (style == STYLE_DISMISS) {
                    return (deltaOffset > scrollDownThreshold && scrollToDismissEnabled) ? HIDE
                            : FULL;
                }
                // From FULL, a drag must pass the whole expanded distance plus the threshold to
                // dismiss; a shorter drag past the threshold only drops to UP.
                return (deltaOffset > expandedOffset + scrollDownThreshold && scrollToDismissEnabled
                        && !nestedScrollActive)
                        ? HIDE
                        : ((deltaOffset > scrollDownThreshold) ? UP : FULL);
            }
            if (positionState == UP) {
                return (deltaOffset > scrollDownThreshold && scrollToDismissEnabled
                        && !nestedScrollActive)
                        ? HIDE
                        : UP;
            }
            // From HIDE, a drag further down or no drag at all stays hidden.
            return HIDE;
        }
    }

    /**
     * Returns whether the point (x, y), in the parent's coordinates, lies within the view.
     */
    private static boolean isChildUnder(View view, float x, float y) {
        // getX and getY include translation, so a translated child is hit where it is drawn.
        final float left = view.getX();
        final float top = view.getY();
        final float right = left + view.getWidth();
        final float bottom = top + view.getHeight();
        return x >= left && y >= top && x < right && y < bottom;
    }

    /**
     * Outside the middle style and away from UP, only STYLE_DISMISS can trigger, measured from the
     * expanded offset; otherwise the sheet must sit below the middle by dismissTriggerDistance
     * less touchSlop, e.g. 200 and 16 need offset -184 or lower. dragTriggered keeps it from
     * reporting twice in one gesture.
     */
    private boolean isDismissTriggered() {
        if (style != STYLE_MIDDLE && positionState != UP) {
            if (style == STYLE_DISMISS
                    && Math.abs(scrollOffset - expandedOffset) >= dismissTriggerDistance - touchSlop
                    && !dragTriggered) {
                return true;
            }
        } else if (scrollOffset <= -(dismissTriggerDistance - touchSlop) && !dragTriggered) {
            return true;
        }
        return false;
    }

    /**
     * Scrolls by dy, clamped to the expanded offset and damped where the content is over-scrolled.
     *
     * @param dy   Pixel number to scroll vertically
     * @param auto true if the scroll comes from nested scrolling rather than a direct drag
     * @return the distance actually scrolled
     */
    private int limitedScrollBy(int dy, boolean auto) {
        int newScroll = scrollOffset + dy;
        // Never scrolls past fully expanded: offset 380 with expandedOffset 400 and dy 50 is cut
        // to 20.
        if (newScroll > expandedOffset) {
            dy = expandedOffset - scrollOffset;
        }

        // With scroll-to-dismiss off, pulls away from a resting position are damped instead of
        // moving freely; the second argument is the distance from that position, the middle or, in
        // STYLE_DISMISS, the expanded offset.
        if (!scrollToDismissEnabled) {
            if (style == STYLE_MIDDLE && (dy < 0 || !auto)) {
                dy = updateIncrementalDelta(dy, scrollOffset);
            } else if (style == STYLE_DISMISS && (dy < 0 || !auto)) {
                dy = updateIncrementalDelta(dy, scrollOffset - expandedOffset);
            } else if (positionState == UP && dy < 0) {
                dy = updateIncrementalDelta(dy, scrollOffset);
            }
        } else {
            // With it on, only a downward pull at or below the middle after the child has
            // scrolled, or a direct upward drag in the middle style, is damped.
            if (nestedScrollActive && dy < 0 && scrollOffset <= 0) {
                dy = updateIncrementalDelta(dy, scrollOffset);
            } else if (style == STYLE_MIDDLE && dy > 0 && !auto) {
                dy = updateIncrementalDelta(dy, scrollOffset);
            }
        }

        // A direct move cancels any settle animation so the two do not compete.
        scroller.abortAnimation();
        performScrollBy(dy);
        return dy;

    }

    /**
     * Sets dragTriggered even with no listener, so isDismissTriggered stays false for the rest of
     * the gesture.
     */
    private void notifyDragTriggered() {
        if (dismissedListener != null) {
            dismissedListener.onDragTriggered();
        }
        dragTriggered = true;
    }

    /**
     * Moves the children, updates the scroll offset and reports scroll and dismiss progress.
     */
    private void performScrollBy(int dy) {
        // Children move opposite to the offset: a positive dy raises the content.
        scrollBy(-dy);
        scrollOffset += dy;
        if (scrollListener != null) {
            scrollListener.onScroll(scrollOffset);
        }
        // Below the middle, progress is the fraction of the way to HIDE: offset -250 with
        // uncollapsibleHeight 500 reports 0.5.
        if (scrollOffset < 0 && dismissedListener != null) {
            float progress = Math.abs(scrollOffset) / (float) uncollapsibleHeight;
            dismissedListener.onDismissProgress(progress);
        }
    }

    /**
     * Turns an absolute offset into the delta performScrollBy needs, so every move shares one
     * path.
     */
    private void performScrollTo(int y) {
        performScrollBy(y - scrollOffset);
    }

    /**
     * Posts the callback at most once per gesture; if posting fails, it is called at once instead.
     */
    private void postNotifyDragTriggered() {
        if (!dragTriggerPosted) {
            if (post(dragTriggerRunnable)) {
                dragTriggerPosted = true;
            }
        }
        if (!dragTriggerPosted) {
            notifyDragTriggered();
        }
    }

    /**
     * Runs on every ACTION_DOWN; the caller sets touchedChild and hasTouchedChild right after.
     */
    private void resetTouch() {
        isDragging = false;
        dragTriggered = false;
        dragCancelled = false;
        dragTriggerPosted = false;
        nestedScrollActive = false;
        pendingState = -1;
    }

    /**
     * Offsets the children; views anchored to the bottom only move while the content is below
     * its middle position.
     */
    private void scrollBy(int dy) {
        int newScrollY = scrollOffset;
        int newScrollDy = dy;
        int bottomDy;

        // Bottom-anchored children follow only the part of the offset below zero. A new offset of
        // 0 or more returns them to their anchor; crossing zero from above moves them by the part
        // below zero, e.g. offset 30 and a child shift of 50 (new offset -20) gives 20; wholly
        // below zero they move with the content.
        if (newScrollY + (-newScrollDy) >= 0) {
            bottomDy = -bottomChildOffset;
        } else if (newScrollY > 0 && newScrollDy > 0) {
            bottomDy = newScrollDy - scrollOffset;
        } else {
            bottomDy = newScrollDy;
        }
        bottomChildOffset += bottomDy;

        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (lp.anchoredToBottom) {
                // offsetTopAndBottom moves without a layout pass; onLayout derives positions from
                // scrollOffset and bottomChildOffset in the same way.
                child.offsetTopAndBottom(bottomDy);
            } else {
                child.offsetTopAndBottom(newScrollDy);
            }
        }
    }

    /**
     * Jumps to the given position state without animation.
     *
     * @param positionState the positionState of popup window
     */
    private void scrollToPosition(@PositionState int positionState) {
        // Private, and called here only from onLayout in STYLE_DISMISS; the state is stored before
        // the jump.
        this.positionState = positionState;
        switch (positionState) {
            case HIDE:
                performScrollTo(-uncollapsibleHeight);
                break;
            case UP:
                performScrollTo(0);
                break;
            case FULL:
                performScrollTo(expandedOffset);
                break;
        }
    }

    /**
     * Compares magnitude with the platform minimum, so direction plays no part here.
     */
    private boolean shouldFling(float velocity) {
        return Math.abs(velocity) > minFlingVelocity;
    }

    /**
     * Restarts from the current offset, so a new target replaces a running animation; a zero
     * distance starts nothing, so computeScroll sends no dismissal for it.
     */
    private void smoothScrollTo(int targetY) {
        if (scrollOffset == targetY) {
            return;
        }

        scroller.abortAnimation();
        scroller.startScroll(0, scrollOffset, 0, targetY - scrollOffset, 300);
        // computeScroll() drives the animation.
        invalidate();
    }

    /**
     * Animates to the given position state.
     *
     * @param position the destination of scrolling
     */
    private void smoothScrollToPositionState(int position) {
        // positionState names the destination as soon as the animation starts, which lets
        // computeScroll tell on finish whether it ended in HIDE.
        this.positionState = position;
        switch (position) {
            case HIDE:
                smoothScrollTo(-uncollapsibleHeight);
                break;
            case UP:
                smoothScrollTo(0);
                break;
            case FULL:
                smoothScrollTo(expandedOffset);
                break;
        }
    }

    /**
     * Damps a scroll delta the further the content is pulled past a resting position; the
     * result is never rounded to 0 until the over-scroll distance is reached.
     */
    private int updateIncrementalDelta(int dy, int scrollOffset) {
        int sign = 0;
        int overScrollDistance = this.overScrollDistance;
        // No damping at offset 0 or when no over-scroll distance is configured.
        if (scrollOffset == 0 || overScrollDistance == 0) {
            return dy;
        }

        // Moving further from the position in UP or FULL scales dy by one minus the decay curve at
        // the pulled fraction; e.g. overScrollDistance 200, offset -50 and dy -10 give fraction
        // 0.25, and if the curve returns 0.6 the step becomes -4. A step that truncates to 0 is
        // kept at ±1, and at or past the over-scroll distance motion stops.
        if ((positionState == UP && scrollOffset * dy > 0)
                || (positionState == FULL && scrollOffset * dy > 0)) {
            final float invalidProgress = Math.abs(scrollOffset) * 1.0f / overScrollDistance;
            final float invalidDampingProgress = (float) 1 - decayInterpolator.getInterpolation(invalidProgress);
            sign = (int) (dy * ((invalidDampingProgress < 0) ? 0 : invalidDampingProgress));
            int restoreU = (dy > 0 ? (sign == 0 ? 1 : sign) : (sign == 0 ? -1 : sign));
            dy = (Math.abs(scrollOffset) >= overScrollDistance) ? 0 : restoreU;
        } else {
            // Other cases, such as moving back toward the position or any move in HIDE, halve the
            // step with integer division, so -7 becomes -3.
            dy = dy / 2;
        }
        return dy;
    }

    /**
     * Re-applies the scroll offset of the current position state after measuring.
     */
    private void updateScrollY() {
        // Sizes may have changed, so the offset is reset to the state's new value: HIDE retargets
        // a running animation, UP drops any animation, and FULL leaves the offset alone if the
        // latest gesture began on a child. Writing scrollOffset directly is enough because the
        // layout pass after measuring places children from it.
        switch (positionState) {
            case HIDE:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                    scroller.startScroll(0, scrollOffset, 0, -uncollapsibleHeight - scrollOffset, 300);
                } else {
                    scrollOffset = -uncollapsibleHeight;
                }
                break;
            case UP:
                scroller.abortAnimation();
                scrollOffset = 0;
                break;
            case FULL:
                scroller.abortAnimation();
                if (!hasTouchedChild) {
                    scrollOffset = expandedOffset;
                }
                break;
        }
        invalidate();
    }

    /**
     * Adds three popup flags: anchoredToBottom keeps a child on the bottom edge outside the
     * stacked flow, overlay makes it take no stacking height (and ignore bottom padding when
     * anchored), and fillsRemainingHeight measures it last with the leftover height.
     */
    public static class LayoutParams extends MarginLayoutParams {
        boolean anchoredToBottom;
        boolean overlay;
        boolean fillsRemainingHeight;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);

            final TypedArray a = context.obtainStyledAttributes(
                    attrs, R.styleable.PopupNestedScrollingLayout_LayoutParams);
            // Flags are read by index into the PopupNestedScrollingLayout_LayoutParams styleable.
            anchoredToBottom = a.getBoolean(0, false);
            overlay = a.getBoolean(1, false);
            fillsRemainingHeight = a.getBoolean(2, false);
            a.recycle();
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(LayoutParams source) {
            super(source);
            anchoredToBottom = source.anchoredToBottom;
            overlay = source.overlay;
            fillsRemainingHeight = source.fillsRemainingHeight;
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    /**
     * Decides before the child scrolls whether the sheet takes the motion. An upward content
     * scroll first expands the sheet, or in the middle style (style 1) lifts it back from below
     * the middle; a downward one is taken while the child is at its top and has not yet scrolled.
     * Any other nonzero scroll hands the gesture to the child for good.
     */
    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        final boolean hiddenUp = dy > 0 && scrollOffset < expandedOffset && style != 1;
        final boolean shownDown = dy > 0 && scrollOffset < 0 && style == 1;
        final boolean canScrollUp = dy < 0 && !target.canScrollVertically(-1);
        if (hiddenUp || shownDown || (canScrollUp && !nestedScrollActive)) {
            consumed[1] = limitedScrollBy(dy, true);
        } else if (dy != 0) {
            // The nested child scrolls by itself from now on.
            nestedScrollActive = true;
        }
    }

    /**
     * Accepts only vertical nested scrolls and clears any fling choice left from an earlier one.
     */
    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes, int type) {
        pendingState = -1;
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    /**
     * Settles when the child's scroll ends. A running animation, such as one started by
     * onNestedPreFling, is left alone; otherwise a pendingState from a fling wins, except HIDE or
     * none, which fall back to the distance-based choice.
     */
    @Override
    public void onStopNestedScroll(@NonNull View target, int type) {
        if (!scroller.isFinished()) {
            return;
        }
        int selectedPosition = getNextPositionState(positionState);
        smoothScrollToPositionState(
                pendingState == -1 || pendingState == HIDE ? selectedPosition : pendingState);
        dismissTriggerIfNeed();

    }

    /**
     * Nothing is needed on acceptance; per-scroll state is reset in onStartNestedScroll.
     */
    @Override
    public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes, int type) {
    }

    /**
     * This form takes no action; only the overload with a consumed array reacts to unconsumed
     * child scroll.
     */
    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed,
            int dyUnconsumed, int type) {
    }

    private void endTouch() {
    }

}
