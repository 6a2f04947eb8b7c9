/*
 * Moves the pull-down header in response to the list's nested scrolls and animates it back to
 * rest. The offset starts at the header's measured height (rest) and falls toward 0 as the user
 * pulls; each change lays the header out again and calls pull() on it. Touch pre-scrolls are
 * scaled by a drag ratio and consumed while the header is away from rest. When the touch scroll
 * stops, release() either starts a refresh or the header springs back on a linear animator. The
 * header is laid out relative to a toast bar when one exists.
 */
package com.velberia.mail.ui.cascadeanim.behavior;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.velberia.mail.ui.cascadeanim.SearchView;

import androidx.core.math.MathUtils;

import helper.CoordinatorHelper;

public class HeaderLayoutBehavior extends BaseBehavior<View>  {

    //spring-back animator
    private ValueAnimator springAnimator;
    private AnimationListener springListener;
    /**
     * Offset used for layout and for pull(). It stays Integer.MIN_VALUE until the first
     * onLayoutChild sets it to the header height.
     */
    private int offset = Integer.MIN_VALUE;

    //measured-height of header-view for calculate the max offset which will response to user pulling
    int headerHeight = -1;

    public HeaderLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A refreshing header stays where it is. Any child that is not an IHeaderView never springs
     * back.
     */
    protected boolean canSpringBack(View child) {
        if (child instanceof IHeaderView) {
            return !((IHeaderView)child).isRefreshing();
        }
        return false;
    }

    private int consumeScroll(CoordinatorLayout parent, View child, int dy, int type) {
        // Only 0.55 of dy moves the header, clamped to 0..headerHeight. Example: with headerHeight
        // 200, offset 200 and dy -40, the offset becomes 178 and all of dy is consumed. With dy
        // +40 from rest, the offset clamps at 200 and nothing is consumed, so the list scrolls.
        int offset = MathUtils.clamp(getOffset() + Math.round(getDragRatio() * dy), 0, headerHeight);
        moveHeader(parent, child, offset, type == ViewCompat.TYPE_TOUCH);
        return getOffset() < headerHeight ? dy : 0;
    }

    protected float getDragRatio() {
        return .55F;
    }

    private int getSpringDuration() {
        // Duration grows with the distance from rest: 150 ms at rest and 300 ms from offset 0.
        // Example: headerHeight 200 and offset 100 give progress 0.5, so the duration is 225 ms.
        float progress = (headerHeight - getOffset()) * 1.0f/headerHeight;
        return (int) (150.0f * (1 + progress));
    }

    /**
     * The offset is stored before the relayout reads it. pull() then reports the new offset with
     * headerHeight as the maximum.
     */
    final void moveHeader(CoordinatorLayout parent, View child, int offset, boolean isTouch) {
        setOffset(offset);
        onLayoutChild(parent, child, ViewCompat.getLayoutDirection(parent));
        if (child instanceof IHeaderView) {
            ((IHeaderView) child).pull(headerHeight, offset, isTouch);
        }
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, View child, View directTargetChild, View target, int axes, int type) {
        // Any new nested scroll stops a running spring-back. Only vertical scrolls are accepted.
        cancelAnimation();
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout parent, View child, View target, int type) {
        super.onStopNestedScroll(parent, child, target, type);
        handleNestedScrollComplete(parent, child, target, type);
    }

    private void handleNestedScrollComplete(CoordinatorLayout parent, View child, View target, int type) {
        int[] consumed = new int[2];
        // Only the end of a touch scroll that the header was allowed to take leads to release or
        // spring-back, and the consumed array here is scratch. A true result from release() means
        // a refresh started, so the header stays pulled.
        if (isNestedScrollAllowed(parent, child, target, type, consumed, 0) && type == ViewCompat.TYPE_TOUCH) {
            if (child instanceof IHeaderView) {
                IHeaderView pullRefreshHost = (IHeaderView) child;
                if (!pullRefreshHost.release()) {
                    springBack(parent, child);
                }
            }
        }
    }

    @Override
    protected void cancelAnimation() {
        super.cancelAnimation();
        // cancel() runs while the listeners are still attached, so a running spring-back ends
        // through SpringBackListener.onAnimationEnd, which marks the header idle and places it at
        // headerHeight. The listeners are then removed, so springBack can add them again without
        // duplicates.
        if (springAnimator != null) {
            springAnimator.cancel();
            springAnimator.removeAllUpdateListeners();
            springAnimator.removeAllListeners();
        }
    }

    @Override
    public void springBack(CoordinatorLayout parent, View child) {
        super.springBack(parent, child);
        if (canSpringBack(child)) {
            // The animator and its listener are created once and reused on later calls. The
            // listener keeps the parent and child from the first call.
            if (springAnimator != null) {
                cancelAnimation();
            } else {
                springAnimator = new ValueAnimator();
                springAnimator.setInterpolator(new LinearInterpolator());
                springListener = new SpringBackListener(parent, child);
            }
            // Animates from the current offset back to headerHeight, the resting position.
            springAnimator.setIntValues(getOffset(), headerHeight);
            springAnimator.addUpdateListener(springListener);
            springAnimator.addListener(springListener);
            springAnimator.setDuration(getSpringDuration());
            springAnimator.start();
        }
    }

    class SpringBackListener extends AnimationListener {

        SpringBackListener(CoordinatorLayout parent, View child) {
            super(parent, child);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            CoordinatorHelper.log("HeaderLayoutBehavior", "spring-back animation end: %d", getOffset());
            if (child instanceof IHeaderView) {
                ((IHeaderView) child).markIdle();
            }

            // Snaps the header to rest if the animation stopped short, then tells dependent views,
            // such as the list, to lay out again.
            if (getOffset() != headerHeight) {
                moveHeader(parent, child, headerHeight, false);
                parent.dispatchDependentViewsChanged(child);
            }
        }

        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            CoordinatorHelper.log("HeaderLayoutBehavior", "spring-back animation start: %d", getOffset());
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Each frame moves the header as a non-touch pull and has dependent views follow
            // through dispatchDependentViewsChanged.
            moveHeader(parent, child, (Integer) animation.getAnimatedValue(), false);
            parent.dispatchDependentViewsChanged(child);
        }
    }

    public int getOffset() {
        return offset;
    }

    /**
     * Decides whether the header may take a scroll. A fling at rest is refused, as is any scroll
     * when CoordinatorHelper.isAnchored(target) is false or pulling is disabled. If a search bar
     * exists and is not GONE, the scroll is allowed when the bar is collapsed and the header's
     * bottom is not 0. Otherwise an unpinned bar refuses the scroll, and while the header is
     * refreshing, dyUnconsumed is reported as consumed so the list does not move. Children that
     * are not headers are always allowed.
     */
    protected boolean isNestedScrollAllowed(CoordinatorLayout parent, View child, View target, int type, int[] consumed, int dyUnconsumed) {
        if (child instanceof IHeaderView) {
            IHeaderView pullHost = (IHeaderView) child;
            if (type != ViewCompat.TYPE_TOUCH && getOffset() == headerHeight)
                return false;
            boolean canNestedScroll = CoordinatorHelper.isAnchored(target) && pullHost.isPullEnabled();
            if (!canNestedScroll)
                return false;

            ISearchView searchView = CoordinatorHelper.findDependency(parent, child, ISearchView.class);
            if (searchView != null && searchView.getView().getVisibility() != View.GONE) {
                if (searchView.isCollapsed() && child.getBottom() != 0) return true;

                if (!searchView.isPinned()) {
                    consumed[1] = pullHost.isRefreshing() ? dyUnconsumed : 0;
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout parent, View child, View target, int dx, int dy, int[] consumed, int type) {
        // Touch scrolls go through isNestedScrollAllowed and consumeScroll. Fling scrolls are
        // swallowed whole while the header is away from full height, so a fling cannot scroll the
        // list until the header is back at rest.
        if (type == ViewCompat.TYPE_TOUCH) {
            boolean flag = isNestedScrollAllowed(parent, child, target, type, consumed, dy);
            if (flag) {
                consumed[1] = consumeScroll(parent, child, dy, type);
            }
            CoordinatorHelper.log("HeaderLayoutBehavior", "onNestedPreScroll[%d:%d]: allowedConsumed: %b consumed[1]: %d", type, dy, flag, consumed[1]);
        } else if (child instanceof IHeaderView) {
            IHeaderView pullHost = (IHeaderView) child;
            if (!pullHost.isAtFullHeight()) consumed[1] = dy;
            CoordinatorHelper.log("HeaderLayoutBehavior", "onNestedPreScroll[%d:%d]: allowedConsumed: %b consumed[1]: %d", type, dy, !pullHost.isAtFullHeight(), consumed[1]);
        }
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof IToastView ||
                dependency instanceof ISearchView;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // Only a SearchView change lays the header out again. A toast change returns false here.
        if (dependency instanceof SearchView) {
            onLayoutChild(parent, child, ViewCompat.getLayoutDirection(parent));
            return true;
        }
        return false;
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        // headerHeight follows the largest measured height seen so far. Each time it is set, the
        // offset is reset to it, which puts the header at rest.
        if (headerHeight == -1 || headerHeight < child.getMeasuredHeight()) {
            offset = headerHeight = child.getMeasuredHeight();
        }

        IToastView toastView = CoordinatorHelper.findDependency(parent, child, IToastView.class);
        // With a toast dependency, the header is positioned against the toast's view using the
        // current offset. Otherwise CoordinatorLayout's default layout places it.
        if (toastView != null && child instanceof IHeaderView) {
            CoordinatorHelper.layoutWithDependency(parent, child, layoutDirection,
                    toastView.getView(), getOffset());
        } else {
            parent.onLayoutChild(child, layoutDirection);
        }
        return true;
    }
}
