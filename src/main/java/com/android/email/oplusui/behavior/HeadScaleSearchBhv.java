/*
 * Drives a collapsing title header in an AppBarLayout from the window Y of the first visible list
 * row rather than from nested-scroll offsets. A qualifying vertical nested scroll binds the
 * behavior while it is unbound: it finds the toolbar, title and divider views, turns the expanded
 * geometry into a set of thresholds and hooks the RecyclerView's scroll callbacks. Each later
 * scroll change maps the row's Y to a collapse offset, which moves the large title up and fades
 * it, narrows the divider's margins and fades the toolbar's own title in. When the list stops part
 * way through the collapse, a spring scrolls it the rest of the way.
 */
package com.android.email.oplusui.behavior;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.email.ui.SwipeableRecyclerView;
import com.android.email.utils.LogUtils;
import com.android.email.utils.MeasureUtils;
import com.android.email.utils.ToolbarUtils;
import com.garberex.appcompat.contextutil.COUIContextUtil;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.google.android.material.appbar.AppBarLayout;

import java.lang.ref.WeakReference;

public class HeadScaleSearchBhv extends CoordinatorLayout.Behavior<AppBarLayout> {
    @VisibleForTesting
    AppBarLayout appBarLayout;
    /**
     * Window Y of the first list row with the header fully expanded: the app bar's measured height
     * plus the list's top padding. Zero means unbound or reset, which lets the next qualifying
     * nested scroll bind again.
     */
    @VisibleForTesting
    int listFirstChildInitY;
    /**
     * True while the toolbar's own title is fully transparent, that is, while the large title
     * still carries the header; updateToolbarTint does nothing then.
     */
    @VisibleForTesting
    boolean toolbarNormal;
    @VisibleForTesting
    boolean titleResetPending;
    @VisibleForTesting
    View toolbarTitle;
    @VisibleForTesting
    View mailDividerToolbar;
    View conversationListToolbar;
    @VisibleForTesting
    View dividerToolbar;
    @VisibleForTesting
    ViewGroup.LayoutParams titleLayoutParams;
    @VisibleForTesting
    int commonMargin;
    @VisibleForTesting
    Resources resources;
    @VisibleForTesting
    COUIToolbar toolbar;
    /**
     * Pixels the header has collapsed, 0 to scaleRange, set by updateCurrentOffset. Once the row
     * is at or above midY, updateToolbarColors rewrites it relative to alphaRange, and
     * saveInstanceState stores whichever value is left.
     */
    @VisibleForTesting
    int currentOffset;
    /**
     * These thresholds all come from listFirstChildInitY (L) and the measured title height (h):
     * collapseStartY is L - h, midY is L - h/2, scaleRange and transitionRange are h and
     * alphaRange is h - h/2. With L = 300 and h = 100 they are 200, 250, 100, 100 and 50.
     */
    @VisibleForTesting
    int collapseStartY;
    @VisibleForTesting
    int fullScrollY;
    @VisibleForTesting
    int scrollEndY;
    @VisibleForTesting
    int midY;
    @VisibleForTesting
    int secondaryTextAlpha;
    @VisibleForTesting
    int transparentColor;
    @VisibleForTesting
    int scaleRange;
    @VisibleForTesting
    int alphaRange;
    private int transitionRange;
    private int scaleDelta;
    private int subtitleColor;
    private int scrollDelta;
    private int toolbarTitleColor;
    private RecyclerView recyclerView;
    @VisibleForTesting
    LinearLayout.LayoutParams dividerLayoutParams;
    /**
     * Last Y fed to the header steps, reused when the chosen view is a SwipeableRecyclerView.
     */
    private int lastScrollY;
    /**
     * Scratch buffer for the idle-state check; onListScroll uses its own local array.
     */
    private final int[] locationInWindow;
    private final SpringSystem springSystem;
    private final Spring spring;
    private ReboundListener reboundListener;
    /**
     * Integer spring value already applied as list scroll; animateTo restarts it at 0.
     */
    private int lastSpringValue;
    /**
     * Slack in pixels: the rebound only runs when the row sits more than this above its expanded
     * spot, and the title and divider transition begins this far into the offset.
     */
    private int reboundOffset;
    /**
     * When false, scroll changes, rebounds and binding in onStartNestedScroll are all skipped.
     */
    private boolean listScrollEnabled;

    /**
     * Both listeners are built here and init reads colours and dimensions; no view is touched
     * until onStartNestedScroll binds.
     */
    public HeadScaleSearchBhv(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.dividerLayoutParams = null;
        this.titleResetPending = false;
        this.toolbarNormal = true;
        this.secondaryTextAlpha = 0;
        this.scrollDelta = 0;
        this.locationInWindow = new int[2];
        this.scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int reboundedY;
                int currentFirstChildPos;
                // Rebound only once the list has stopped, has at least two attached children and
                // tracking is on.
                if (newState != RecyclerView.SCROLL_STATE_IDLE || recyclerView.getChildAt(1) == null
                        || !listScrollEnabled) {
                    LogUtils.debug("HeadScaleSearchBhv",
                            "reset bounds return, state = %d, child is null or listScroll = %b",
                            newState, listScrollEnabled);
                    return;
                }
                recyclerView.getChildAt(1).getLocationInWindow(locationInWindow);
                reboundedY = locationInWindow[1];
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null) {
                    currentFirstChildPos = 0;
                } else {
                    currentFirstChildPos = layoutManager.findFirstVisibleItemPosition();
                }
                // The row is still more than reboundOffset above its expanded spot while the
                // adapter's first row is visible (or none is, giving -1). If its Y is also greater
                // than collapseStartY the header is part way, and the list is scrolled up by the
                // rest. Example with L = 300, h = 100, reboundOffset = 10: a row at 250 gives 260
                // < 300 and 250 > 200, so animateTo(50).
                if ((reboundedY + reboundOffset) < listFirstChildInitY && currentFirstChildPos <= 0) {
                    if (reboundedY > collapseStartY) {
                        animateTo(reboundedY - collapseStartY);
                        return;
                    }
                    return;
                }
                LogUtils.debug("HeadScaleSearchBhv",
                        "reset bounds return, y = %d, firstResetY = %d, firstVisiblePos = %d",
                        reboundedY, listFirstChildInitY, currentFirstChildPos);
            }
        };
        this.springSystem = SpringSystem.create();
        this.spring = this.springSystem.createSpring();
        this.listScrollEnabled = true;
        this.scrollChangeListener = (view, scrollX, scrollY, oldScrollX, oldScrollY) ->
                onViewScrolled(view, scrollX, scrollY, oldScrollX, oldScrollY);
        init(context);
    }

    /**
     * The scroll values are ignored; onListScroll reads positions from the window instead.
     */
    private void onViewScrolled(@NonNull View view, int scrollTop, int scrollY, int oldScrollX, int oldScrollY) {
        if (listScrollEnabled) {
            onListScroll();
        }
    }

    /**
     * Starts the spring from 0 toward distance; ReboundListener turns each step into scrollBy, so
     * lastSpringValue must restart at 0 with it. An IllegalArgumentException from the spring is
     * only logged.
     */
    private void animateTo(int distance) {
        lastSpringValue = 0;
        try {
            spring.setCurrentValue(0);
            spring.setEndValue(distance);
        } catch (IllegalArgumentException e) {
            LogUtils.error("HeadScaleSearchBhv", "onScrollStateChanged->%s->%s", "mTitleMarginChangeEndY",
                    e.getMessage());
        }
    }
    /**
     * Reads currentOffset, so it must run after updateCurrentOffset and before updateToolbarColors
     * rewrites it. The title's top margin becomes minus its height times currentOffset /
     * scaleRange, pulling it up under the toolbar; above collapseStartY the factor is 1 and the
     * title is fully pulled up. Example: h = 100 and offset 50 give a margin of -50.
     */
    @VisibleForTesting
    void updateTitleLayout(int lastY) {
        float topMarginFactor = lastY >= collapseStartY ? ((float) currentOffset / (float) scaleRange) : 1;
        if (conversationListToolbar != null) {
            // Fully collapsed: the conversation list toolbar is removed from layout and the mail
            // divider shows instead.
            if (topMarginFactor == 1) {
                conversationListToolbar.setVisibility(View.GONE);
                mailDividerToolbar.setAlpha(1);
            } else {
                conversationListToolbar.setVisibility(View.VISIBLE);
                mailDividerToolbar.setAlpha(0);
            }
        }
        ((LinearLayout.LayoutParams) titleLayoutParams).topMargin = (int) (-toolbarTitle.getHeight()
                * topMarginFactor);
        toolbarTitle.setLayoutParams(titleLayoutParams);
        // Row lower than its expanded spot: title opaque, divider hidden with full side margins.
        if (lastY > scrollEndY) {
            toolbarTitle.setAlpha(1);
            ((ViewGroup.MarginLayoutParams) dividerLayoutParams).setMargins(commonMargin, 0,
                    commonMargin, 0);
            dividerToolbar.setAlpha(0);
        } else {
            // ratio is the share of transitionRange covered past reboundOffset; the title fades at
            // twice that rate and the divider's side margins shrink by it. Example: offset 50,
            // reboundOffset 10 and transitionRange 100 give ratio 0.4, alpha 0.2 and margins of
            // 0.6 times commonMargin.
            float ratio = (float) Math.min(currentOffset - reboundOffset, transitionRange)
                    / (float) transitionRange;
            float alpha = 1 - 2 * ratio;
            toolbarTitle.setAlpha(alpha < 0 ? 0 : alpha);
            dividerToolbar.setAlpha(ratio > 0 ? 1 : 0);
            ((ViewGroup.MarginLayoutParams) dividerLayoutParams).setMargins(
                    (int) (commonMargin * (1 - ratio)), 0,
                    (int) (commonMargin * (1 - ratio)), 0);
        }
        dividerToolbar.setLayoutParams(dividerLayoutParams);
    }
    /**
     * Reads margins, colours and reboundOffset once; secondaryTextAlpha later caps the subtitle's
     * alpha.
     */
    @VisibleForTesting
    void init(Context context) {
        resources = context.getResources();
        commonMargin = resources.getDimensionPixelOffset(com.android.email.R.dimen.common_margin);
        transparentColor = resources.getColor(com.oplus.sauaar.R.color.coui_transparence);
        toolbarTitleColor = COUIContextUtil.getAttrColor(context, com.oplus.sauaar.R.attr.couiColorPrimaryNeutral);
        subtitleColor = resources.getColor(com.android.email.R.color.common_text_color_secondary);
        secondaryTextAlpha = Color.alpha(subtitleColor);
        reboundOffset = resources.getDimensionPixelOffset(com.android.email.R.dimen.layout_behavior_rebound_offset);
    }
    /**
     * While the row's Y is greater than midY, the toolbar's own title and subtitle stay
     * transparent. Otherwise currentOffset - midY + scrollDelta equals the offset minus
     * alphaRange, so the title fades in over the last alphaRange pixels. Example with L = 300 and
     * h = 100, row at 230: offset 70 becomes 20, alphaFactor 0.4 and title alpha 102.
     */
    @VisibleForTesting
    void updateToolbarColors(int lastY) {
        if (lastY > midY) {
            toolbar.setTitleTextColor(transparentColor);
            toolbar.setSubtitleTextColor(transparentColor);
            ToolbarUtils.setTitleAccessibility(toolbar, true);
            toolbarNormal = true;
            return;
        }

        currentOffset = currentOffset - midY + scrollDelta;
        float alphaFactor = (float) currentOffset / (float) alphaRange;
        // Clamp the factor to the range 0 to 1 before scaling to 255.
        alphaFactor = Math.min(alphaFactor, 1);
        alphaFactor = alphaFactor >= 0 ? alphaFactor : 0;
        int titleAlpha = (int) (255 * alphaFactor);
        toolbarTitleColor = Color.argb(titleAlpha, Color.red(toolbarTitleColor),
                Color.green(toolbarTitleColor),
                Color.blue(toolbarTitleColor));
        // The subtitle follows the title's alpha but never exceeds its theme colour's own alpha;
        // only the alpha channel is replaced, so the stored colours keep their RGB.
        subtitleColor = Color.argb(Math.min(secondaryTextAlpha, titleAlpha), Color.red(subtitleColor),
                Color.green(subtitleColor),
                Color.blue(subtitleColor));
        toolbar.setTitleTextColor(toolbarTitleColor);
        toolbar.setSubtitleTextColor(subtitleColor);
        ToolbarUtils.setTitleAccessibility(toolbar, alphaFactor == 0);
        toolbarNormal = alphaFactor <= 0;
    }

    /**
     * Replaces L with increment and recomputes the thresholds, but only when forced by the
     * keyboard flag or when already bound; after reset (L = 0) an unforced call is ignored.
     */
    public void changeHeight(boolean virtualKeyboardVisible, int increment) {
        LogUtils.debug("HeadScaleSearchBhv",
                "changeHeight height %d force: %b mListFirstChildInitY: %d",
                increment, virtualKeyboardVisible, listFirstChildInitY);

        if (virtualKeyboardVisible || listFirstChildInitY != 0) {
            listFirstChildInitY = increment;
            calculateScrollRanges();
        }
    }
    /**
     * Detaches from the list and the spring. clearOnScrollListeners and
     * clearOnChildAttachStateChangeListeners drop every listener of those kinds on the list, not
     * just this behavior's. appBarLayout and L are kept, so isInitialized can stay true and block
     * rebinding until reset.
     */
    public void unbind() {
        if (recyclerView == null) {
            return;
        }
        recyclerView.setOnScrollChangeListener(null);
        recyclerView.clearOnScrollListeners();
        recyclerView.clearOnChildAttachStateChangeListeners();
        spring.removeListener(reboundListener);
        reboundListener = null;
        recyclerView = null;
    }

    public boolean isToolbarNormal() {
        return toolbarNormal;
    }

    /**
     * Gates binding in onStartNestedScroll: once true, later nested scrolls don't rebind.
     */
    public boolean isInitialized() {
        return listFirstChildInitY > 0 && appBarLayout != null;
    }

    /** True while the header's spring is still moving toward its end value. */
    public boolean isAnimating() {
        return !spring.isAtRest();
    }

    /**
     * Picks the first visible child the layout manager reports, or without a layout manager the
     * list's own first visible child, falling back to the list itself. Its window Y drives the
     * three update steps in a fixed order. Nothing happens until the title has a non-zero height;
     * with no list bound the Y stays 0.
     */
    public void onListScroll() {
        if (toolbarTitle == null || toolbarTitle.getHeight() == 0) {
            LogUtils.debug("HeadScaleSearchBhv", "onListScroll, title view height is 0, return");
            return;
        }
        View layoutManagerFirstChild = null;
        if (recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager != null) {
                int childCount = layoutManager.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View childAt = layoutManager.getChildAt(i);
                    if (childAt != null && childAt.getVisibility() == View.VISIBLE) {
                        layoutManagerFirstChild = childAt;
                        break;
                    }
                }
            } else if (recyclerView.getChildCount() > 0) {
                for (int i = 0; i < recyclerView.getChildCount(); i++) {
                    if (recyclerView.getChildAt(i).getVisibility() == View.VISIBLE) {
                        layoutManagerFirstChild = recyclerView.getChildAt(i);
                        break;
                    }
                }
            }
        }
        if (layoutManagerFirstChild == null) {
            layoutManagerFirstChild = recyclerView;
        }
        int[] locationInWindow = new int[2];
        if (layoutManagerFirstChild != null) {
            layoutManagerFirstChild.getLocationInWindow(locationInWindow);
        }
        int firstChildY = locationInWindow[1];
        // For a SwipeableRecyclerView the last Y is repeated instead of its window position.
        if (layoutManagerFirstChild instanceof SwipeableRecyclerView) {
            firstChildY = lastScrollY;
        }
        lastScrollY = firstChildY;
        updateCurrentOffset(firstChildY);
        updateTitleLayout(firstChildY);
        updateToolbarColors(firstChildY);
    }

    /**
     * Only acts once the toolbar title has begun fading in. fold hides the toolbar title, subtitle
     * and divider; otherwise the colours last computed by updateToolbarColors are reapplied with
     * the divider shown.
     */
    public void updateToolbarTint(boolean fold) {
        if (toolbarNormal) {
            return;
        }
        if (fold) {
            toolbar.setTitleTextColor(transparentColor);
            toolbar.setSubtitleTextColor(transparentColor);
            dividerToolbar.setAlpha(0);
            ToolbarUtils.setTitleAccessibility(toolbar, true);
            return;
        }
        toolbar.setTitleTextColor(toolbarTitleColor);
        toolbar.setSubtitleTextColor(subtitleColor);
        dividerToolbar.setAlpha(1);
        ToolbarUtils.setTitleAccessibility(toolbar, false);
    }
    /**
     * Same derivation as in onStartNestedScroll, rerun when L changes; it needs the views bound
     * there.
     */
    @VisibleForTesting
    void calculateScrollRanges() {
        if (appBarLayout == null) {
            LogUtils.debug("HeadScaleSearchBhv", "resetXY not init, return");
            return;
        }

        int titleHeight = MeasureUtils.measureChildHeight(toolbarTitle, (ViewGroup) toolbarTitle.getParent());
        scrollDelta = listFirstChildInitY - titleHeight;
        scrollEndY = listFirstChildInitY;
        scaleDelta = listFirstChildInitY - titleHeight;
        transitionRange = listFirstChildInitY - scaleDelta;
        fullScrollY = listFirstChildInitY;
        collapseStartY = listFirstChildInitY - titleHeight;
        scaleRange = listFirstChildInitY - collapseStartY;
        midY = listFirstChildInitY - titleHeight / 2;
        alphaRange = midY - collapseStartY;
    }

    public void saveInstanceState(Bundle bundle) {
        bundle.putInt("currentOffset", currentOffset);
    }

    /**
     * Puts the header back to fully expanded and clears L, so isInitialized turns false and the
     * next qualifying nested scroll rebinds and remeasures. Does nothing if never bound.
     */
    public void reset() {
        if (appBarLayout == null) {
            LogUtils.debug("HeadScaleSearchBhv", "reset not init, return");
            return;
        }
        ((LinearLayout.LayoutParams) titleLayoutParams).topMargin = 0;
        toolbarTitle.setLayoutParams(titleLayoutParams);
        toolbarTitle.setAlpha(1);
        mailDividerToolbar.setAlpha(0);
        ((ViewGroup.MarginLayoutParams) dividerLayoutParams).setMargins(commonMargin, 0, commonMargin, 0);
        dividerToolbar.setLayoutParams(dividerLayoutParams);
        dividerToolbar.setAlpha(0);
        listFirstChildInitY = 0;
        toolbar.setTitleTextColor(transparentColor);
        toolbar.setSubtitleTextColor(transparentColor);
        ToolbarUtils.setTitleAccessibility(toolbar, true);
    }

    public void setListScrollEnabled(boolean enable) {
        listScrollEnabled = enable;
    }
    /**
     * Maps row Y to collapse pixels: above collapseStartY it saturates at scaleRange, below
     * fullScrollY it is 0, and in between it is fullScrollY - y. Example with L = 300 and h = 100:
     * y 150 gives 100, y 250 gives 50, y 320 gives 0.
     */
    @VisibleForTesting
    void updateCurrentOffset(int y) {
        int offset;
        if (y < collapseStartY) {
            offset = scaleRange;
        } else {
            offset = y > fullScrollY ? 0 : fullScrollY - y;
        }

        currentOffset = Math.abs(offset);
    }

    /**
     * Serves only as a binding hook: it always returns false, so this behavior never takes part in
     * the rest of the nested scroll. Binding needs a vertical scroll, a scrolling child that fills
     * all but at most the app bar's height, tracking on and no current binding. The toolbar,
     * divider and title views must exist, as they are used without checks; only
     * conversationListToolbar may be absent.
     */
    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout,
                                       @NonNull AppBarLayout appBarLayout,
                                       @NonNull View directTargetChild, @NonNull View target, int nestedScrollAxes, int type) {
        if (((nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0)
                && (coordinatorLayout.getHeight() - directTargetChild.getHeight()
                <= appBarLayout.getHeight()) && listScrollEnabled
                && !isInitialized()) {
            this.appBarLayout = appBarLayout;
            toolbar = appBarLayout.findViewById(com.android.email.R.id.mail_toolbar);
            mailDividerToolbar = this.appBarLayout.findViewById(com.android.email.R.id.mail_divider_toolbar);
            dividerToolbar = this.appBarLayout.findViewById(com.android.email.R.id.divider_toolbar);
            dividerLayoutParams = (LinearLayout.LayoutParams) dividerToolbar.getLayoutParams();
            toolbarTitle = this.appBarLayout.findViewById(com.android.email.R.id.toolbar_title);
            conversationListToolbar = this.appBarLayout.findViewById(com.android.email.R.id.conversation_list_toolbar);
            LogUtils.debug("HeadScaleSearchBhv",
                    "onStartNestedScroll mAppBarLayout.getHeight(%d), mToolbar.getHeight(%d)",
                    this.appBarLayout.getHeight(), toolbar.getHeight());
            listFirstChildInitY = MeasureUtils.measureChildHeight(this.appBarLayout,
                    (ViewGroup) this.appBarLayout.getParent())
                    + resources.getDimensionPixelOffset(com.android.email.R.dimen.list_to_ex_top_padding);
            int measureChildHeight = MeasureUtils.measureChildHeight(toolbarTitle,
                    (ViewGroup) toolbarTitle.getParent());
            scrollDelta = listFirstChildInitY - measureChildHeight;
            scrollEndY = listFirstChildInitY;
            scaleDelta = listFirstChildInitY - measureChildHeight;
            transitionRange = listFirstChildInitY - scaleDelta;
            fullScrollY = listFirstChildInitY;
            collapseStartY = listFirstChildInitY - measureChildHeight;
            scaleRange = listFirstChildInitY - collapseStartY;
            midY = listFirstChildInitY - measureChildHeight / 2;
            alphaRange = midY - collapseStartY;
            titleLayoutParams = toolbarTitle.getLayoutParams();
            // Detach from the previously bound list before the new target takes over.
            if (recyclerView != null) {
                recyclerView.setOnScrollChangeListener(null);
                recyclerView.removeOnScrollListener(scrollListener);
            }

            // The nested-scroll target is cast, so it must be a RecyclerView.
            recyclerView = (RecyclerView) target;

            // The old listener goes through removeListener, the same call unbind uses, before a new one
            // wraps the new target.
            if (reboundListener != null) {
                spring.removeListener(reboundListener);
            }

            // The spring listener holds the list only weakly.
            final WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>(recyclerView);
            reboundListener = new ReboundListener(recyclerViewRef);
            spring.addListener(reboundListener);
            recyclerView.setOnScrollChangeListener(scrollChangeListener);
            recyclerView.addOnScrollListener(scrollListener);
        }
        return false;
    }

    /**
     * Assigned in the constructor; scrollListener is removed by identity when rebinding.
     */
    final RecyclerView.OnScrollListener scrollListener;
    final View.OnScrollChangeListener scrollChangeListener;

    /**
     * Turns spring motion into list scrolling and stops the spring once the applied integer value
     * reaches the end value.
     */
    private class ReboundListener extends SimpleSpringListener {
        private final WeakReference<RecyclerView> recyclerViewRef;

        public ReboundListener(WeakReference<RecyclerView> recyclerViewRef) {
            this.recyclerViewRef = recyclerViewRef;
        }

        @Override
        public void onSpringUpdate(Spring spring) {
            // List already collected: skip the step.
            if (recyclerViewRef.get() == null) {
                LogUtils.error("HeadScaleSearchBhv",
                        "ops,searchBhv object has been recycled, just return and do nothing!");
                return;
            }
            // The list is scrolled by the change in the current value since the last update, truncated to
            // int. The sum of scrolls then tracks the spring's total distance.
            if (lastSpringValue != (int) HeadScaleSearchBhv.this.spring.getEndValue()) {
                recyclerViewRef.get().scrollBy(0, (int) (spring.getCurrentValue() - lastSpringValue));
            } else {
                // Applied value equals the end: put the spring at rest so no more updates arrive.
                HeadScaleSearchBhv.this.spring.setAtRest();
            }
            // Stored truncated, so the next delta starts from an integer: toward 50, values 12.7
            // then 30.2 scroll 12 then 18, leaving 30.
            lastSpringValue = (int) spring.getCurrentValue();
        }
    }
}
