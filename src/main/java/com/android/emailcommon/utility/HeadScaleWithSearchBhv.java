/*
 * Drives a collapsing search header inside an AppBarLayout from the list's window position, not
 * from nested-scroll offsets. The first qualifying vertical nested scroll binds the toolbar, the
 * search view and its icon, an optional margin view and the list. That setup computes pixel
 * thresholds in resetRanges and attaches scroll, layout and scroll-state listeners. Each list
 * movement calls onListScroll, which reads the window Y of the first visible child and turns it
 * into search view height or alpha, icon alpha, horizontal padding and margin view height. When
 * scrolling goes idle with the header half-open, a spring scrolls the list so the header settles.
 */
package com.android.emailcommon.utility;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.COUIRecyclerView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.email.DebugUtils;
import com.android.email.R;
import com.android.email.utils.LogUtils;
import com.android.email.utils.ResourcesUtils;
import com.garberex.appcompat.contextutil.COUIContextUtil;
import com.garberex.appcompat.searchview.COUISearchViewAnimate;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.google.android.material.appbar.AppBarLayout;

/**
 * AppBar behavior that collapses the search view in the title area and fades its search icon
 * while the list below scrolls.
 */
public class HeadScaleWithSearchBhv extends CoordinatorLayout.Behavior<AppBarLayout> {

    private static final String TAG = "HeadScaleWithSearchBhv";
    /**
     * Pixel tolerance used by resetRanges when comparing the stored search height with the current
     * search and margin view heights.
     */
    private static final int DEBUG_COUNT = 20;

    // matching / targeting views
    private COUIRecyclerView mRecyclerView;
    /**
     * First VISIBLE list child found by onListScroll, or the list itself when there is none; its
     * window Y drives every header value.
     */
    private View mFirstVisibleChild;
    private AppBarLayout mAppBarLayout;
    private COUIToolbar mToolbar;
    private COUISearchViewAnimate mSearchView;
    private ImageView mSearchIcon;
    private Drawable mSearchBackground;
    /**
     * Layout params of the search view, changed in place on every height update and set back on
     * the view.
     */
    private LinearLayout.LayoutParams mSearchLayoutParams;
    @VisibleForTesting
    View mSearchMarginView = null;

    private Context mContext;
    private Resources mResources;
    /**
     * The spring's value is the total distance to scroll the list while settling; ReboundListener
     * turns its changes into scrollBy calls.
     */
    private SpringSystem mSpringSystem = SpringSystem.create();
    private Spring mSpring = mSpringSystem.createSpring();
    /**
     * Integer spring value already applied to the list; it is reset to 0 together with the spring
     * before each settle.
     */
    private int mLastScrollY;
    @VisibleForTesting
    int mScrollDistance; // 列表滑动距离或底下的view
    /**
     * Reused buffer for the idle-state position check, so no array is allocated per scroll-state
     * change.
     */
    private int[] mLocationInWindow = new int[2];

    // params
    private int mScrollRangeMinIs0 = 0;
    private int mAppBarHeight = 0;

    /**
     * Collapse progress lies in 0..1 while mCollapseHeightRange is positive, and padding progress
     * is clamped to 0..1.
     */
    private float mCollapseProgress, mAlphaProgress, mTitlePaddingProgress;

    private boolean mFlagListScroll = true; // whether list scrolling updates the header
    private ReboundListener mReboundListener;

    private int mSearchHeightRangeMinHeight; // 有搜索框搜索图标，搜索框高度动画范围
    private int mSearchAlphaRangeMinHeight; // 有搜索框搜索图标，搜索图标透明度动画范围
    /**
     * Read from resources; half of it marks the half-open line used for the padding range, the
     * title margin limit and the idle settle check.
     */
    private int mStandardScrollHeight;
    /**
     * Display density truncated to whole pixels, e.g. 2.75 becomes 2; it is the smallest height
     * the search view is resized to.
     */
    private int mDensity;

    private int mSearchAlphaStart = 0;

    private int mSearchPaddingRange = 0;

    private int mTitleMarginRange = 0;
    private int mSearchWidthRangeMinHeight = 0;
    private int mSearchWidthRange = 0;
    private int mToolbarTitleAlphaMax = 0;

    private int mTopRangeStart = 0;
    private int mSearchIconHeightRangeLimit = 0;

    /**
     * Padding start read once from the search view on first setup (-1 means not read yet); the
     * padding animation scales down from it.
     */
    public int mSearchPaddingStart = -1;
    /**
     * Window Y below which the search view counts as fully collapsed; set by resetRanges.
     */
    private int mTopThreshold = 0;
    /**
     * Open search view height, captured once at setup and -1 until then; used by the resize
     * animation and by resetRanges.
     */
    private int mSearchHeight = -1;
    /**
     * Pixels of list travel over which the search view collapses: the app bar height minus
     * mTopThreshold.
     */
    private int mCollapseHeightRange;

    /**
     * When true, onListScroll leaves the search view's enabled state untouched.
     */
    private boolean mLockSearchView = false;
    // for margin view
    @VisibleForTesting
    int mMarginViewMinTop;
    /**
     * Window Y at or beyond which the margin view keeps its full height; resetRanges sets it equal
     * to mTopThreshold.
     */
    @VisibleForTesting
    int mMarginViewTopLimit;
    /**
     * Full margin view height, which is also the length of its shrink range.
     */
    @VisibleForTesting
    int mMarginViewMaxHeight;
    /**
     * Title-margin range: the offset grows as the child's Y falls from mTitleMarginLimit to
     * mTitleMarginRangeMinHeight, then holds at mTitleMarginRange.
     */
    private int mTitleMarginLimit;
    private int mTitleMarginRangeMinHeight;
    private int mHintNeutralColor;

    public HeadScaleWithSearchBhv() {
    }

    /**
     * CoordinatorLayout uses this constructor for behaviors declared in layout XML; it loads the
     * dimensions needed before any scroll.
     */
    public HeadScaleWithSearchBhv(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mResources = context.getResources();
        mContext = context;

        // params
        mSearchHeightRangeMinHeight = mResources.getDimensionPixelOffset(
                R.dimen.search_height_range_min_height);
        mSearchAlphaRangeMinHeight = mResources.getDimensionPixelOffset(
                R.dimen.search_alpha_range_min_count_height);
        mStandardScrollHeight = mResources.getDimensionPixelOffset(R.dimen.standard_scroll_height);

        mHintNeutralColor = COUIContextUtil.getAttrColor(context,
                com.oplus.sauaar.R.attr.couiColorHintNeutral);

        mDensity = (int) (mResources.getDisplayMetrics().density * 1.0f);

        mReboundListener = new ReboundListener();
    }

    /**
     * Ignores callbacks where the vertical position did not change, such as horizontal-only
     * scrolls.
     */
    private void onRecyclerScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (mFlagListScroll && Math.abs(scrollY - oldScrollY) >= 1) {
            onListScroll();
        }
    }

    private void onRecyclerLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                        int oldTop, int oldRight, int oldBottom) {
        LogUtils.debug(TAG, "onLayoutChange top %d, oldTop %d, mFlagListScroll %b", top, oldTop, mFlagListScroll);
        // Layout changes can move children without a scroll event, so the header is recomputed
        // here as well.
        if (mFlagListScroll) {
            onListScroll();
        }
    }

    /**
     * Each update scrolls the list by the spring's current value minus what was already applied,
     * so the total scroll follows the spring from 0 to its end value.
     */
    private class ReboundListener extends SimpleSpringListener {

        @Override
        public void onSpringUpdate(Spring spring) {
            // 处理rebound的fling过程如果超过底部先释放
            if (mLastScrollY != (int) mSpring.getEndValue() && mFlagListScroll) {
                // A failed scroll is logged and leaves mLastScrollY unchanged, so the missed delta
                // is folded into the next update.
                try {
                    mRecyclerView.scrollBy(0, (int) (spring.getCurrentValue() - mLastScrollY));
                } catch (Exception e) {
                    LogUtils.error(TAG, "onSpringUpdate exception: " + e.getMessage());
                    return;
                }
            } else {
                // The applied value has reached the integer end value, or list updates are off, so
                // the spring is stopped.
                mSpring.setAtRest();
            }
            // Example from 0: spring values -12 then -20 give scrollBy calls of -12 and then -8.
            mLastScrollY = (int) spring.getCurrentValue();
        }
    }

    private void updateSearchBackground() {
        // Only in night mode with a GradientDrawable background: the fill alpha rises from 38 when
        // open to 51 when fully collapsed.
        if (ResourcesUtils.isNightMode(mContext) && mSearchBackground instanceof GradientDrawable) {
            ((GradientDrawable) mSearchBackground).setColor(Color.argb((int) (13 * mCollapseProgress + 38), 255, 255, 255));
        }
    }
    
    private void updateSearchLayoutHeight() {
        // Example: open height 120, density 3, progress 0.5 gives 3 + 117 * 0.5 = 61.5, truncated
        // to 61.
        mSearchLayoutParams.height = (int) (mDensity + (mSearchHeight - mDensity) * (1.0f - mCollapseProgress));
        mSearchView.setLayoutParams(mSearchLayoutParams);
    }

    /**
     * Updates the search view height, icon alpha, padding and the margin view
     * from the window position of the first visible list child.
     */
    private void onListScroll() {
        // update firstVisibleChild
        mFirstVisibleChild = null;
        // The layout manager's children are used first; the list's raw view children are the
        // fallback when no layout manager is set.
        RecyclerView.LayoutManager lm = mRecyclerView.getLayoutManager();

        if (lm != null) {
            int childCount = lm.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = lm.getChildAt(i);
                if (view.getVisibility() == View.VISIBLE) {
                    mFirstVisibleChild = view;
                    break;
                }
            }
        } else if (mRecyclerView.getChildCount() > 0) {
            ViewGroup viewGroup = mRecyclerView;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                if (viewGroup.getChildAt(i).getVisibility() == View.VISIBLE) {
                    mFirstVisibleChild = viewGroup.getChildAt(i);
                    break;
                }
            }
        }
        // With no visible child, the list's own position is used.
        if (mFirstVisibleChild == null) {
            mFirstVisibleChild = mRecyclerView;
        }
        int[] location = new int[2];
        mFirstVisibleChild.getLocationInWindow(location);
        // Every threshold below is compared against this window Y.
        int currentY = location[1];

        // searchViewHeight
        int collapseScrollRange;
        // Example: app bar 300 and mTopThreshold 240 give a range of 60; Y 270 gives distance 30
        // and progress 0.5, Y 300 or more gives 0, and Y under 240 gives progress 1.
        if (currentY < mTopThreshold) {
            collapseScrollRange = mCollapseHeightRange;
        } else {
            collapseScrollRange = currentY > mAppBarHeight ? 0 : mAppBarHeight - currentY;
        }
        mScrollDistance = Math.abs(collapseScrollRange);
        if (currentY >= mTopThreshold) {
            mCollapseProgress = (float) mScrollDistance / mCollapseHeightRange;
        } else {
            mCollapseProgress = 1;
        }

        if (!mLockSearchView) {
            // Unless locked, the search view is enabled only while the header is at most 10%
            // collapsed.
            mSearchView.setEnabled(!(mCollapseProgress <= 0.1f) ? false : true);
        }

        //search alpha 跟随UI不变
        if (ThemeBundleUtils.isDarkTheme()) {
            // The dark theme fades the search view instead of resizing it; alpha reaches 0 at
            // progress 0.5.
            mSearchView.setAlpha(1 - mCollapseProgress * 2);
        } else {
            //匹配动效
            updateSearchBackground();
            updateSearchLayoutHeight();
        }
        //search icon alpha
        if(currentY < mSearchAlphaStart && mScrollDistance != 0) {
            // Once the child has passed the alpha start line with some collapse, the icon is fully
            // hidden; otherwise the fade follows the collapse distance.
            mAlphaProgress = 1;
        } else {
            // mScrollDistance still holds the collapse distance here, so this must run before it
            // is overwritten below.
            mAlphaProgress = (float) mScrollDistance / mSearchAlphaRangeMinHeight;
        }

        updateIconAlpha();

        if (DebugUtils.DEBUG) {
            LogUtils.debug(TAG, "onListScroll y %d, searchHeightRange %f, searchAlphaRange %f", currentY, mCollapseProgress, mAlphaProgress);
        }

        //------------------- margin height ----------------------
        int offset;
        // Y under mTitleMarginRangeMinHeight gives the full range, Y up to mTitleMarginLimit gives
        // the remaining distance to that limit, and beyond it the offset is zero.
        if (currentY < mTitleMarginRangeMinHeight) {
            offset = mTitleMarginRange;
        } else if (currentY <= mTitleMarginLimit) {
            offset = mTitleMarginLimit - currentY;
        } else {
            offset = 0;
        }

        // From here mScrollDistance holds the title-margin offset, which drives the padding.
        mScrollDistance = Math.abs(offset);

        //for search paddingStart
        if(currentY > mSearchIconHeightRangeLimit) {
            mTitlePaddingProgress = 0f;
            // Child not yet past the half-open line: full padding on both sides.
            mSearchView.setPaddingRelative(
                    mSearchPaddingStart,
                    mSearchView.getPaddingTop(),
                    mSearchPaddingStart,
                    mSearchView.getPaddingBottom()
            );
        } else {
            // The distance is clamped to the padding range so progress stops at 1; e.g. padding
            // 24, range 50 and offset 25 give progress 0.5 and padding 12.
            int scrollDistance = (mScrollDistance > mSearchPaddingRange) ? mSearchPaddingRange : mScrollDistance;
            mTitlePaddingProgress = (float) scrollDistance / mSearchPaddingRange;
            int paddingStart = (int) (mSearchPaddingStart * (1 - mTitlePaddingProgress));
            mSearchView.setPaddingRelative(
                    paddingStart,
                    mSearchView.getPaddingTop(),
                    paddingStart,
                    mSearchView.getPaddingBottom()
            );
        }

        // Runs last and overwrites mScrollDistance again when the margin view is shown.
        updateMarginView(currentY);

    }

    private void updateIconAlpha() {
        // Icon opacity is the inverse of mAlphaProgress.
        mSearchIcon.setAlpha(1 - mAlphaProgress);
    }

    /**
     * Height is 0 for Y under mMarginViewMinTop and full for Y beyond mMarginViewTopLimit; e.g.
     * limit 240, height 20 and Y 230 give an offset of 10 and a height of 10.
     */
    @VisibleForTesting
    void updateMarginView(int currentY) {
        if (mSearchMarginView == null || mSearchMarginView.getVisibility() == View.GONE) {
            return;
        }
        int offset;
        if (currentY < mMarginViewMinTop) {
            offset = mMarginViewMaxHeight;
        } else {
            offset = currentY > mMarginViewTopLimit ? 0 : mMarginViewTopLimit - currentY;
        }
        mScrollDistance = Math.abs(offset);
        ViewGroup.LayoutParams marginLayoutParams = mSearchMarginView.getLayoutParams();
        marginLayoutParams.height = mMarginViewMaxHeight - mScrollDistance;
        mSearchMarginView.setLayoutParams(marginLayoutParams);
    }

    /**
     * Recomputes the scroll ranges from the current app bar height.
     */
    public void resetRanges() {
        // The ranges depend on the bound app bar, so nothing is computed before setup.
        if (mAppBarLayout == null) {
            LogUtils.debug(TAG, "resetXY appbar is null, return");
            return;
        }
        int appBarheight = mAppBarLayout.getHeight();
        int marginViewHeight = mSearchMarginView == null ? 0 : mSearchMarginView.getHeight();

        // add the initial search view height when it exceeds the current search and margin views
        if(mSearchHeight > mSearchView.getHeight() + marginViewHeight + DEBUG_COUNT) {
            // Example: stored height 120, current search 10 and margin 0 gives 120 > 30, so 120 is
            // added to the measured app bar height.
            appBarheight += mSearchHeight;
        }

        mAppBarHeight = appBarheight;
        // Thresholds are offsets back from mAppBarHeight; e.g. app bar 300 and standard height 100
        // give mTopRangeStart 200 and a half-open line of 250.
        mTopRangeStart = mAppBarHeight - mStandardScrollHeight;
        mSearchIconHeightRangeLimit = mAppBarHeight - mStandardScrollHeight / 2;
        mSearchWidthRangeMinHeight = mAppBarHeight - mResources.getDimensionPixelOffset(R.dimen.search_width_range_min_count_height);
        // Padding shrinks across the span between the half-open line and
        // mSearchWidthRangeMinHeight.
        mSearchPaddingRange = mSearchIconHeightRangeLimit - mSearchWidthRangeMinHeight;
        mTitleMarginLimit = mAppBarHeight - mStandardScrollHeight / 2;

        mTitleMarginRangeMinHeight = mAppBarHeight - mResources.getDimensionPixelOffset(R.dimen.with_search_title_margin_range_min_height);
        mSearchAlphaStart = mAppBarHeight - mSearchAlphaRangeMinHeight;
        mTitleMarginRange = mTitleMarginLimit - mTitleMarginRangeMinHeight;

        mToolbarTitleAlphaMax = mTopRangeStart + mResources.getDimensionPixelOffset(R.dimen.toolbar_title_alpha_range_max_count_height);
        mSearchWidthRange = mSearchWidthRangeMinHeight - mTitleMarginRangeMinHeight;

        // mCollapseHeightRange控制的是searchview高度动画范围，框的下落到底部的距离
        mTopThreshold = mTopRangeStart + mSearchHeightRangeMinHeight;
        // Continuing the example with mSearchHeightRangeMinHeight 40: mTopThreshold is 240 and the
        // collapse range is 60.
        mCollapseHeightRange = mAppBarHeight - mTopThreshold;

        // 截止topThreshold，底部view开始下落
        mMarginViewTopLimit = mTopThreshold;
        // 提前底部view自身高度开始下落
        mMarginViewMinTop = mMarginViewTopLimit - marginViewHeight;
        // 动画的滑动范围，底部view跟随搜索框的距离
        mMarginViewMaxHeight = mMarginViewTopLimit - mMarginViewMinTop;
    }

    /**
     * Turns every list-driven header update on or off, including the spring settle and the setup
     * in onStartNestedScroll.
     */
    public void setListScrollEnabled(boolean mFlagListScroll) {
        this.mFlagListScroll = mFlagListScroll;
    }

    /**
     * Acts only as a one-time setup hook: it needs a vertical scroll, a target that fits below the
     * app bar, list updates on, and mAppBarHeight not yet positive. It always returns false, so
     * nested scrolls are never claimed.
     */
    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, AppBarLayout child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        boolean started = (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0 && parent.getHeight() - directTargetChild.getHeight() <= child.getHeight() && mFlagListScroll && mAppBarHeight <= 0;
        if (started) {
            mContext = parent.getContext();
            mAppBarLayout = child;
            mToolbar = child.findViewById(com.oplus.sauaar.R.id.toolbar);
            mSearchView = child.findViewById(R.id.searchView);
            // Read only on first setup, so later setups keep the original open values.
            if (mSearchPaddingStart < 0) {
                mSearchPaddingStart = mSearchView.getPaddingStart();
            }
            mSearchLayoutParams = (LinearLayout.LayoutParams) mSearchView.getLayoutParams();
            if (mSearchHeight < 0) {
                mSearchHeight = mSearchView.getHeight();
            }
            mSearchIcon = mSearchView.findViewById(com.oplus.sauaar.R.id.animated_search_icon);
            // The nested-scroll target is cast directly, so it must be a COUIRecyclerView.
            mRecyclerView = (COUIRecyclerView) target;
            mSearchMarginView = mAppBarLayout.findViewById(R.id.search_margin_view);
            // Ranges need the views bound above, so this follows the lookups.
            resetRanges();
            mSpring.addListener(mReboundListener);
            mRecyclerView.setOnScrollChangeListener(this::onRecyclerScrollChange);
            mRecyclerView.addOnLayoutChangeListener(this::onRecyclerLayoutChange);
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    if (mFlagListScroll) onListScroll();

                }

                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // On idle, the second child's window Y decides whether a half-open header is
                    // settled.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && mRecyclerView.getChildAt(1) != null && mFlagListScroll) {
                            mRecyclerView.getChildAt(1).getLocationInWindow(mLocationInWindow);
                            if (mLocationInWindow[1] < mAppBarHeight) {
                                // we should judge if the scrollview should show completely or disappear
                                if (mLocationInWindow[1] > mAppBarHeight - mStandardScrollHeight / 2) {
                                    // A child in the half-open zone springs from 0 to a negative
                                    // target, moving the list back until that child's top sits at
                                    // mAppBarHeight; e.g. Y 270 with app bar 300 gives -30.
                                    mLastScrollY = 0;
                                    mSpring.setCurrentValue(0.0D);
                                    double target = mLocationInWindow[1] - mAppBarHeight;
                                    mSpring.setEndValue(target);
                                } else if (mLocationInWindow[1] > mTitleMarginRangeMinHeight) {
                                    // this judgement is to fit with responsive, the margin will disappear soon
                                    mLastScrollY = 0;
                                    mSpring.setCurrentValue(0.0D);
                                    // there need to subtract mMarginViewMaxHeight to fix with responsive
                                    double target = mLocationInWindow[1] - mTitleMarginRangeMinHeight - mMarginViewMaxHeight;
                                    // Example: Y 230, title-margin minimum 200 and margin height
                                    // 20 give a target of 10.
                                    mSpring.setEndValue(target);
                                }

                            }
                        }
                }
            });

        }

        return false;
    }
}
