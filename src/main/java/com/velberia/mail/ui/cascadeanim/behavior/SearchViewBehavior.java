/*
 * Moves a SearchView up and down inside a CoordinatorLayout as nested vertical scrolls pass
 * through it, by shifting its bottom edge between 0 (hidden above the parent) and its height
 * (fully shown). Each pre-scroll first cancels any running snap animation. isAllowedConsumed then
 * decides whether the view may take the scroll, and consumeScroll moves it by a damped share of
 * dy. When the scroll stops with the view only partly shown, animateToTarget snaps it fully hidden
 * or fully shown. maxHeight and collapseThreshold are set during layout and read by the snap logic
 * and by SearchViewUpdateListener.
 */
package com.velberia.mail.ui.cascadeanim.behavior;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.velberia.mail.ui.cascadeanim.SearchView;

import helper.CoordinatorHelper;
import androidx.core.math.MathUtils;

public class SearchViewBehavior extends BaseBehavior<SearchView> {
    /**
     * Created by the first snap and reused after that; cancelled whenever a nested scroll or fling
     * starts.
     */
    private ValueAnimator animator;
    /**
     * Built only together with the animator, so it stays bound to the parent and SearchView of
     * that first animateToTarget call.
     */
    private AnimationListener updateListener;

    /**
     * Largest measured height seen in onLayoutChild, or -1 before the first layout. It is
     * package-private so SearchViewUpdateListener can size the view each frame.
     */
    int maxHeight = -1;
    /**
     * A partly shown view whose bottom is below this value snaps hidden; otherwise it snaps open.
     */
    private int collapseThreshold = 0;
    /**
     * 最后一次布局宽度
     */
    private int lastWidth = 0;

    public SearchViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int calculateDuration(View child) {
        // Scales a 150 ms base by how far the measured height falls short of maxHeight. With
        // maxHeight 200, a measured height of 200 gives 150 ms and a measured height of 100 gives
        // 150 * (0.5 + 1) = 225 ms.
        return (int) (150.0F * (((float)(maxHeight - child.getMeasuredHeight())) / ((float)maxHeight) + 1.0F));
    }

    /**
     * While the bottom lies strictly between 0 and the height, the scroll is always allowed. At an
     * edge, a scroll that would push past that edge is refused. Any other scroll from an edge is
     * allowed only if there is no IHeaderView sibling, or that header is at full height or
     * refreshing.
     */
    private boolean isAllowedConsumed(CoordinatorLayout coordinatorLayout, View child, View target, int type, int dy) {
        CoordinatorHelper.logView(target);
        CoordinatorHelper.log("SearchViewBehavior", "isAllowedConsumed 01 "
                +"child bottom="+child.getBottom()+" height="+child.getHeight()+" dy="+dy);
        if (child.getBottom()<=0 || child.getBottom()>=child.getHeight()){
            if ((child.getBottom()<=0) && dy>0){
                return false;
            }
           else if ((child.getBottom()>=child.getHeight()) && dy<0){
                return false;
            }
            IHeaderView headerView = CoordinatorHelper.findSiblingView(coordinatorLayout, child, IHeaderView.class);
            boolean isTure = headerView==null || headerView.isAtFullHeight() || headerView.isRefreshing();
            CoordinatorHelper.log("SearchViewBehavior", "isAllowedConsumed 02 "
                    +"isTure="+isTure+" headerView=null ? "+(headerView==null)+" isIdle="+(headerView!=null && headerView.isAtFullHeight())+
                    " isFreshing="+(headerView!=null && headerView.isRefreshing()));
            return isTure;
        }
        return true;
    }

    private boolean isPartiallyVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE &&
                view.getBottom() > 0 && view.getBottom() < view.getHeight();
    }

    /**
     * The bottom moves by dy times getScrollRatio, clamped to [0, height]. For example, bottom 100
     * and dy 20 give round(11.6) = 12, so the new bottom is 88. The whole dy is reported as
     * consumed even though the view moved less, so the scrolling target gets none of it.
     */
    private int consumeScroll(CoordinatorLayout parent, View child, int dy) {
        setChildBottom(parent, child,
                MathUtils.clamp(child.getBottom() - Math.round((float) dy * getScrollRatio()), 0, child.getHeight()));
        return dy;
    }

    /**
     * Keeps the child's height and spans the parent's width inside its padding and margins.
     */
    private void setChildBottom(CoordinatorLayout parent, View child, int bottom) {
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
        int parentLeft = parent.getPaddingLeft();
        int parentRight = parent.getWidth() - parent.getPaddingRight();
        int childLeft = parentLeft + lp.leftMargin;
        int childRight = parentRight - lp.rightMargin;
        child.layout(childLeft, bottom - child.getHeight(), childRight, bottom);
    }

    @Override
    public void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator.removeAllUpdateListeners();
        }
    }

    protected float getScrollRatio() {
        return 0.58F;
    }

    public boolean isFullyExpanded(View view) {
        return view.getBottom() == view.getMeasuredHeight();
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout coordinatorLayout, SearchView view, int layoutDirection) {
        int left = coordinatorLayout.getPaddingLeft() ;
        int right = coordinatorLayout.getPaddingRight();
        int width = coordinatorLayout.getWidth()-left-right;
        // The parent's onLayoutChild is called only when no layout bottom exists yet (-1), the
        // usable width changed, or the view grew past maxHeight. Otherwise the view keeps its
        // scrolled position.
        if (-1 == view.getLayoutBottom() || (lastWidth != width) || (maxHeight<view.getMeasuredHeight())){
            coordinatorLayout.onLayoutChild(view, layoutDirection);
        }
        // maxHeight only grows. With maxHeight 200, the threshold becomes 140.
        if (maxHeight==-1 || maxHeight<view.getMeasuredHeight()){
            maxHeight = view.getMeasuredHeight();
            collapseThreshold = (int)(maxHeight*0.7f);
        }
        lastWidth = width;
        CoordinatorHelper.log("SearchViewBehavior", "onLayoutChild mMaxHeight="
                +maxHeight);
        return true;
    }

    @Override
    public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, SearchView view, View target,
                      float velocityX, float velocityY) {
        // A fling stops any running snap, so the two never move the view at the same time.
        cancelAnimation();
        return super.onNestedPreFling(coordinatorLayout, view, target, velocityX, velocityY);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, SearchView view, View target, int dx,
                   int dy, int[] consumed, int type) {
        cancelAnimation();
        if (dy == 0) {
            return;
        }
        boolean allowedConsumed = isAllowedConsumed(coordinatorLayout, view, target, type, dy);
        // Upward scrolls (dy > 0) are blocked while the measured height equals the view's minimum
        // height.
        if (allowedConsumed && view.getMeasuredHeight() == view.getMinimumHeight() && dy > 0) {    //是上拉并且当前为最小值
            allowedConsumed = false;
        }
        if (allowedConsumed) {
            consumed[1] = consumeScroll(coordinatorLayout, view, dy);
        }
        CoordinatorHelper.logFormat("SearchViewBehavior", "onNestedPreScroll[%d:%d]: allowedConsumed: %b consumed[1]: %d", type, dy, allowedConsumed, consumed[1]);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayoutz, SearchView view, View current,
                      View target, int direction, int type) {
        // The parent's result is ignored; only the vertical axis bit decides whether this behavior
        // joins the scroll.
        super.onStartNestedScroll(coordinatorLayoutz, view, current, target, direction, type);
        cancelAnimation();
        return (direction & View.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, SearchView view, View target, int type) {
        super.onStopNestedScroll(coordinatorLayout, view, target, type);
        // 部分显示时复位
        if (isPartiallyVisible(view)) {
            animateToTarget(coordinatorLayout, view);
        }
    }

    /**
     * Like isPartiallyVisible, but it also returns false while the view has no height yet.
     */
    protected boolean isPartiallyShown(SearchView searchView) {
        if (searchView.getVisibility() != View.VISIBLE) {
            return false;
        } else {
            int height = searchView.getHeight();
            if (height <= 0) {
                return false;
            } else {
                return searchView.getBottom() < height && searchView.getBottom() > 0;
            }
        }
    }

    /**
     * Animates the bottom from its current value to 0 or maxHeight, but only if the view is still
     * partly shown after springBack. With maxHeight 200 and threshold 140, a bottom of 150
     * animates to 200 and a bottom of 120 animates to 0.
     */
    protected void animateToTarget(CoordinatorLayout coordinatorLayout, SearchView searchView) {
        super.springBack(coordinatorLayout, searchView);
        if (isPartiallyShown(searchView)) {
            int current = searchView.getBottom();
            // 超过阈值,就动画回弹显示,否则隐藏
            int target = current < collapseThreshold ? 0 : maxHeight;

            // Stops and clears the existing animator before reuse, so only one snap runs at a
            // time.
            if (animator != null) {
                animator.cancel();
                animator.removeAllUpdateListeners();
            } else {
                animator = new ValueAnimator();
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                updateListener = new SearchViewUpdateListener(this, coordinatorLayout, searchView);
            }
            animator.setIntValues(current, target);
            animator.addUpdateListener(updateListener);
            animator.setDuration(calculateDuration(searchView));
            animator.start();
        }
    }
}
