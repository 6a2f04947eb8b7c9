/*
 * Lets the user drag or fling the upper child sideways to uncover the child beneath it, moving it
 * by setting its left edge between 0 (closed) and the lower view's width (open). The two views
 * come from the setters or from the children, resolved lazily by hasDistinctViews.
 * onInterceptTouchEvent claims a horizontal drag unless a descendant under the finger can scroll
 * that way. onTouchEvent then moves the view and on release calls animateOpen, whose OverScroller
 * fling computeScroll plays frame by frame. onLayout reapplies the offset, since a layout pass
 * puts the upper view back at its laid-out position.
 */
package com.android.email.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.OverScroller;

/**
 * 水平左右可划动的View
 */
public class ScrollDrawerView extends FrameLayout {
    /**
     * The sliding view; its left edge is the drawer's position, from 0 when closed to bottomView's
     * width when fully open.
     */
    private View topView;
    /**
     * The view uncovered as topView slides right; only its width is used, as the upper bound of
     * topView's left edge.
     */
    private View bottomView;

    private OverScroller scroller;

    /**
     * Last x of the active pointer that was consumed; drags move topView by the difference from
     * it.
     */
    private int lastMotionX;
    private int lastMotionY;
    /**
     * X where the gesture began, or where a descendant last took the move; the release compares
     * against it to measure how far the finger travelled.
     */
    private int downX;
    private int touchSlop;
    /**
     * Pointer id being tracked, or -1 when no gesture is in progress.
     */
    private int activePointerId = -1;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    /**
     * Velocities are read in pixels per 500 ms (see ACTION_UP), so 1500 here means 3000 pixels per
     * second; a release faster than this opens or closes by direction alone.
     */
    private int fastFlingVelocity = 1500;
    /**
     * Fixed horizontal speed given to the scroller by animateOpen; the fling is bounded to [0,
     * bottom width], so it stops at the edge.
     */
    private int flingSpeed = 3000;

    /**
     * Target state of the last animateOpen call; onLayout uses it to put topView back at the
     * matching offset.
     */
    private boolean open;

    /**
     * Set while computeScroll is driving frames, so that when the scroller ends the view is
     * snapped to one of the two edges once.
     */
    private boolean settling;
    /**
     * True once a horizontal drag has been claimed; interception then returns true and
     * onTouchEvent moves the view.
     */
    private boolean dragging;

    private VelocityTracker velocityTracker;

    public ScrollDrawerView(Context context) {
        super(context);

        initScroller();
    }

    public ScrollDrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initScroller();
    }

    public ScrollDrawerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initScroller();
    }

    /**
     * Hit-tests from the topmost child down (children scanned last to first) at (x, y) in v's
     * coordinates, shifting the point by each parent's scroll and each child's offset. Returns
     * true when any enabled descendant under the point can scroll horizontally in the direction
     * opposite to dx, the way a finger moving by dx would scroll it. The root is called with
     * checkV false so the drawer's own canScrollHorizontally is not counted.
     */
    @SuppressLint("NewApi")
    private boolean canViewScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) v;
            final int scrollX = v.getScrollX();
            final int scrollY = v.getScrollY();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                final View child = group.getChildAt(i);
                if (x + scrollX >= child.getLeft() && x + scrollX < child.getRight()
                        && y + scrollY >= child.getTop() && y + scrollY < child.getBottom()
                        && canViewScroll(child, true, dx, x + scrollX - child.getLeft(),
                        y + scrollY - child.getTop())) {
                    return true;
                }
            }
        }
        return checkV && v.canScrollHorizontally(-dx) && v.isEnabled();
    }

    /**
     * Resolves topView and bottomView and reports whether both exist and differ. With neither set
     * it needs exactly two children: index 0 becomes the bottom and index 1, drawn above it, the
     * top. With one set it needs exactly one child and gives it the missing role. When the child
     * count doesn't match it returns false and assigns nothing, so a later call can still succeed;
     * once assigned, the fields are kept.
     */
    private boolean hasDistinctViews() {
        if (bottomView != null && topView != null) {
            return bottomView != topView;
        }

        int childCount = getChildCount();

        if (bottomView == null && topView == null) {
            // 未赋值过， 根据子个数判断
            if (childCount != 2) {
                return false;
            }

            bottomView = getChildAt(0);
            topView = getChildAt(1);

            return bottomView != topView;
        } else {
            if (childCount != 1) {
                return false;
            }

            View view = getChildAt(0);

            if (bottomView != null) {
                topView = view;
            } else {
                bottomView = view;
            }

            return bottomView != topView;
        }
    }

    /**
     * Starts a fresh sample set for a new gesture, reusing the tracker when one is held.
     */
    private void initVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
    }

    /**
     * Unlike initVelocityTracker, keeps any samples already collected in this gesture.
     */
    private void ensureVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    @SuppressLint("NewApi")
    private void initScroller() {
        scroller = new OverScroller(getContext());

        ViewConfiguration configuration = ViewConfiguration.get(getContext());

        touchSlop = configuration.getScaledTouchSlop();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();

        hasDistinctViews();
    }

    private void onPointerUp(MotionEvent ev) {
        // Index of the pointer that went up, taken from the action's index bits.
        int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            // Hands tracking to another pointer: index 1 when the first one lifts, otherwise index
            // 0. Velocity samples are cleared so the change of finger isn't read as a jump.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastMotionX = (int) ev.getX(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
            if (velocityTracker != null) {
                velocityTracker.clear();
            }
        }
    }

    /**
     * Returns the tracker to the pool; it is obtained again on the next gesture.
     */
    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Sets enabled on parent and on every view below it, depth first.
     */
    private void setChildrenEnabled(View parent, boolean enabled) {
        parent.setEnabled(enabled);
        if (parent instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) parent;
            final int childCount = group.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = group.getChildAt(i);

                setChildrenEnabled(child, enabled);
            }
        }
    }

    /**
     * Reports whether moving topView's left edge by -direction stays inside [0, bottom width].
     * With a bottom width of 300: when closed (left 0), direction -1 gives 1, true, and direction
     * 1 gives -1, false; when open (left 300) the answers swap. False when the two views can't be
     * resolved.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (hasDistinctViews()) {
            int left = topView.getLeft() - direction;
            return left >= 0 && left <= bottomView.getWidth();
        }
        return false;
    }

    /**
     * Takes precedence over the child-based choice in hasDistinctViews; with only this set, the
     * single child becomes the top view.
     */
    public void setBottomView(View bottomView) {
        this.bottomView = bottomView;
    }

    /**
     * With only this set, the single child becomes the bottom view.
     */
    public void setTopView(View topView) {
        this.topView = topView;
    }

    /**
     * Called for each frame while invalidated. While the scroller runs, topView is moved to its
     * current x with setLeft, which shifts the view without a layout pass.
     */
    @SuppressLint("NewApi")
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            final int left = topView.getLeft();
            final int x = scroller.getCurrX();

            if (left != x) {
                topView.setLeft(x);
            }

            // awakenScrollBars returns true when it has already scheduled a redraw; otherwise the
            // next frame is requested here, and settling records that this animation is being
            // driven.
            if (!awakenScrollBars()) {
                settling = true;
                postInvalidateOnAnimation();
            }
        } else if (settling) {
            // Once the scroller has ended, snap to the nearer edge: with a bottom width of 300, a
            // left of 160 goes to 300 and 140 goes to 0.
            settling = false;
            int left = topView.getLeft();
            int bottomWidth = bottomView.getWidth();

            topView.setLeft(left >= bottomWidth / 2 ? bottomWidth : 0);
        }
    }

    /**
     * 动画打开关闭View
     *
     * @param open true 表示打开页面效果
     *             false 表示关闭页面效果
     */
    @SuppressLint("NewApi")
    public void animateOpen(boolean open) {
        // Without both views there is nothing to slide, so the call does nothing and open keeps
        // its previous value.
        if (!hasDistinctViews()) {
            return;
        }

        this.open = open;

        // Disables topView and everything under it while open, so its controls don't react to taps
        // while it is pushed aside; closing enables them again.
        setChildrenEnabled(topView, !open);

        // Flings from the current left edge toward bottom width (open) or 0 (closed) at
        // flingSpeed; the x range [0, bottom width] clamps the motion, and computeScroll applies
        // each step.
        scroller.fling(topView.getLeft(), 0, open ? flingSpeed : -flingSpeed, 0, 0
                , bottomView.getWidth(), 0, 0, 0, 0);

        // Starts the frame loop that drives computeScroll.
        postInvalidateOnAnimation();
    }

    /**
     * Returns true once a horizontal drag belongs to the drawer, after which events go to
     * onTouchEvent. A move is left to the children while any descendant under the finger can
     * scroll that way, and is claimed when its horizontal travel exceeds touchSlop and the
     * vertical travel.
     */
    @SuppressLint("NewApi")
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;

        // 已在拖动中，继续拦截
        if (action != MotionEvent.ACTION_CANCEL && action != MotionEvent.ACTION_UP
                && action != MotionEvent.ACTION_DOWN && dragging) {
            return true;
        }

        switch (action) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Gesture over: drop the tracker and forget the pointer so the next down starts
                // clean.
                recycleVelocityTracker();
                dragging = false;
                activePointerId = -1;
                break;
            case MotionEvent.ACTION_DOWN: {
                final int x = (int) ev.getX();
                final int y = (int) ev.getY();

                lastMotionY = y;
                lastMotionX = x;
                activePointerId = ev.getPointerId(0);

                initVelocityTracker();

                velocityTracker.addMovement(ev);

                downX = lastMotionX;

                // A down while the scroller is still running is intercepted at once, so the finger
                // can catch the moving drawer.
                dragging = !scroller.isFinished();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // No down was recorded for this gesture, or it already ended, so there is no
                // pointer to read.
                if (activePointerId == -1) {
                    break;
                }

                final int index = ev.findPointerIndex(activePointerId);
                final int x = (int) ev.getX(index);
                // Positive when the finger moves right. lastMotionX isn't updated until a drag
                // starts, so dx is the total travel since the down or since a descendant last took
                // the move.
                final int dx = x - lastMotionX;
                final int absDx = Math.abs(dx);
                final int y = (int) ev.getY(index);
                final int absDy = Math.abs(y - lastMotionY);

                // Rebasing the start points here means the slop is measured afresh once the
                // descendant can no longer scroll, rather than firing at once on travel already
                // made.
                if (canViewScroll(this, false, dx, x, y)) {
                    // 子View能进行滚动
                    lastMotionX = x;
                    downX = x;
                    lastMotionY = y;
                    break;
                }

                // A drag needs more than touchSlop of horizontal travel and more horizontal than
                // vertical: with a slop of 8, a move of 10 right and 4 down starts one, while 10
                // right and 12 down doesn't.
                if (absDx > touchSlop && absDx > absDy) {
                    dragging = true;
                    lastMotionX = x;
                    ensureVelocityTracker();
                    velocityTracker.addMovement(ev);

                    // 不接受父处理
                    ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // A new finger takes over tracking, so the drawer follows the most recent pointer.
                final int index = ev.getActionIndex();
                final int x = (int) ev.getX(index);
                lastMotionX = x;
                activePointerId = ev.getPointerId(index);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(ev);
                // Re-reads x for whichever pointer is now active, which onPointerUp may have
                // changed.
                lastMotionX = (int) ev.getX(ev.findPointerIndex(activePointerId));
                break;
        }

        return dragging;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The layout pass above discards any offset set with setLeft, so the offset is reapplied
        // from open; an open drawer stays open across layouts.
        if (hasDistinctViews()) {
            topView.setLeft(open ? bottomView.getWidth() : 0);
        }
    }

    /**
     * Moves topView with the active pointer and, on release or cancel, picks open or closed and
     * animates there. It returns true for every event, consuming all it gets, and throws
     * IllegalStateException when the two views can't be resolved.
     */
    @SuppressLint("NewApi")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!hasDistinctViews()) {
            throw new IllegalStateException("Top Bottom View Error");
        }

        ensureVelocityTracker();

        // Every event is sampled, including those before a drag starts, so the release velocity
        // covers the gesture since the last clear.
        velocityTracker.addMovement(ev);

        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        final int x;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A down during an animation becomes a drag at once, and the parent is told not to
                // take the gesture.
                dragging = !scroller.isFinished();
                if (dragging) {
                    ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }

                // Stops the fling where it is; clearing settling keeps computeScroll from snapping
                // the view to an edge under the finger.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                    settling = false;
                }

                activePointerId = ev.getPointerId(0);
                downX = lastMotionX = (int) ev.getX();

                break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                final int index = ev.getActionIndex();
                x = (int) ev.getX(index);
                lastMotionX = x;
                activePointerId = ev.getPointerId(index);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(ev);
                x = (int) ev.getX(ev.findPointerIndex(activePointerId));
                lastMotionX = x;
                break;
            case MotionEvent.ACTION_MOVE: {
                final int index = ev.findPointerIndex(activePointerId);
                x = (int) ev.getX(index);
                // Positive when the finger moves left; the new left edge is the old one minus dx,
                // so a move right opens the drawer.
                int dx = lastMotionX - x;
                int oldX;

                if (!dragging) {
                    int y = (int) ev.getY(index);
                    int absDy = Math.abs(y - lastMotionY);

                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > absDy) {
                        ViewParent parent = getParent();
                        if (parent != null) {
                            parent.requestDisallowInterceptTouchEvent(true);
                        }

                        dragging = true;

                        // Removes the slop from the first step so the view doesn't jump by the
                        // distance needed to start the drag: with a slop of 8 and a move of 20
                        // right, dx -20 becomes -12 and the view moves 12.
                        if (dx > 0) {
                            dx -= touchSlop;
                        } else {
                            dx += touchSlop;
                        }
                    }
                }

                if (dragging) {
                    lastMotionX = x;

                    int max = bottomView.getWidth();

                    // 最小值设定为0 防止负数的情况
                    oldX = Math.max(0, topView.getLeft() - dx);
                    // 最大值设定为max
                    oldX = Math.min(oldX, max);

                    // At either edge the recorded velocity is dropped, so a release there is
                    // judged only on motion after the view stopped against the limit.
                    if (oldX == 0 || oldX == max) {
                        velocityTracker.clear();
                    }

                    topView.setLeft(oldX);
                }

                break;
            }
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    final VelocityTracker velocityTracker = this.velocityTracker;
                    // Units of 500 give pixels per half second, capped at maxFlingVelocity; a
                    // positive value means the finger moved right, toward open.
                    velocityTracker.computeCurrentVelocity(500, maxFlingVelocity);
                    int initialVelocity = (int) velocityTracker.getXVelocity(activePointerId);
                    x = (int) ev.getX(ev.findPointerIndex(activePointerId));
                    // Total horizontal travel since the down, used with a moderate velocity to
                    // decide whether the release follows its direction.
                    int dx = Math.abs(downX - x);

                    // Fast release: direction alone decides. Moderate release: direction decides
                    // only if the finger travelled more than a quarter of the bottom width, e.g.
                    // more than 100 of 400. Otherwise the drawer goes to the nearer edge, with
                    // half the width or more counting as open.
                    if (Math.abs(initialVelocity) > fastFlingVelocity) {
                        animateOpen(initialVelocity > 0);
                    } else if (Math.abs(initialVelocity) > minFlingVelocity
                            && dx > bottomView.getWidth() / 4) {
                        animateOpen(initialVelocity > 0);
                    } else {
                        animateOpen(topView.getLeft() >= bottomView.getWidth() / 2);
                    }

                    activePointerId = -1;
                    dragging = false;

                    recycleVelocityTracker();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // A cancelled drag is settled by position alone, as in the slow-release case.
                    animateOpen(topView.getLeft() >= bottomView.getWidth() / 2);
                    activePointerId = -1;
                    dragging = false;
                    recycleVelocityTracker();
                }
                break;
        }

        return true;
    }
}
