/*
 * A vertical list that passes its touch events to a SwipeUtil and answers its callbacks, turning
 * finished gestures into adapter removals and listener calls. Intercept and touch events go to
 * SwipeUtil first unless swipeDisabled is set, then fall back to normal list handling. When a
 * row's escape animation ends, dismissItem asks the row to dismiss itself, and the row calls back
 * into removeSwipedItem here. That path needs the adapter to be a SwipeRecyclerAdapter. Density
 * and touch slop are given to SwipeUtil at construction and again after a configuration change.
 */
package com.android.email.ui.swipe;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.COUIRecyclerView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.email.utils.LogUtils;

import java.util.Collection;

public class SwipeRecyclerView extends COUIRecyclerView implements SwipeUtil.Callback {

    /**
     * Notified after a swiped item has been removed from the list.
     */
    public interface ListItemSwipedListener<T> {
        /**
         * removeSwipedItem passes null here, so implementations get no collection of removed
         * items.
         */
        void onItemsSwiped(Collection<T> actions);
    }

    public interface SwipeListener {
        void onSwipeStarted();

        void onItemRemoved(int position);

        void onSwipeEnded();
    }

    /**
     * Adds a notice that a row was dragged far enough to open its content.
     */
    public interface SwipeViewContentListener extends SwipeListener {
        void onViewContentReady(int position);
    }

    protected SwipeListener swipeListener;

    protected ListItemSwipedListener itemSwipedListener;

    protected final SwipeUtil swipeUtil;

    protected int swipeAction;

    protected LinearLayoutManager layoutManager;

    /**
     * swipeDisabled keeps events from SwipeUtil entirely, while swipeEnabled only feeds canSwipe,
     * which SwipeUtil checks when moving and dismissing a row.
     */
    protected boolean swipeDisabled = false;

    protected boolean swipeEnabled = true;

    /**
     * When set, interception skips SwipeUtil, though onTouchEvent still forwards to it.
     */
    protected boolean interceptDisabled;

    public SwipeRecyclerView(@NonNull Context context,@Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SwipeRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final float density = getResources().getDisplayMetrics().density;
        // A drag must exceed this paging slop before SwipeUtil starts a swipe.
        final float touchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();

        // Orientation 0: items are swiped along the x axis
        swipeUtil = new SwipeUtil(context, 0, this, density, touchSlop);

        interceptDisabled = false;
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        setLayoutManager(layoutManager);
        // With no item animator, removals and rebinds apply without item animations.
        setItemAnimator(null);
    }

    @Override
    public View findItemAt(MotionEvent event) {
        int count = getChildCount();
        int dy = (int) event.getY();
        for (int i = 0; i < count; ++i) {
            final View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                // We need to retrieve the correct child, which should be the SwipeItemView.
                if (dy >= child.getTop() && dy <= child.getBottom()) {
                    if (child instanceof SwipeItemParent) {
                        return ((SwipeItemParent) child).getSwipeItemView();
                    }
                    return child;
                }
            }
        }
        return null;
    }

    @Override
    public void onSwipeStarted(View view, boolean isStarted) {
        // Keeps ancestors from taking over the rest of the gesture once a swipe has begun.
        requestDisallowInterceptTouchEvent(true);
        onTouchDown();
        if (swipeListener != null) {
            swipeListener.onSwipeStarted();
        }
    }

    public int getSwipeAction() {
        return swipeAction;
    }

    @Override
    public void onScrollStarted() {
    }

    @Override
    public void onTouchDown() {
    }

    @Override
    public void onItemSnapped(SwipeItemView itemView) {
        if (swipeListener != null) {
            swipeListener.onSwipeEnded();
        }
    }

    @Override
    public void dismissItem(SwipeItemView itemView) {
        if (itemView != null) {
            itemView.dismiss();
        }
    }

    @Override
    public boolean canSwipe(SwipeItemView itemView) {
        return swipeEnabled && itemView.isSwipeEnabled();
    }

    @Override
    public void onCanViewContent(final SwipeItemView itemView) {
        LogUtils.debug("SwipeRecyclerView", "onCanViewContent");
        if (swipeListener != null && swipeListener instanceof SwipeViewContentListener) {
            // The position is an adapter position, so it includes the header slot, unlike the
            // index that removeSwipedItem reports.
            int position = getItemPosition(itemView);
            ((SwipeViewContentListener) swipeListener).onViewContentReady(position);
        }
    }

    /**
     * Ends the swipe, removes the row's item and reports its item-list index. Example: with a
     * header, adapter position 4 is reported as 3. A position of -1 means the row is no longer
     * bound, and removal is skipped; itemSwipedListener is notified either way.
     */
    public void removeSwipedItem(SwipeItemView swipedView) {
        if (swipeListener != null) {
            swipeListener.onSwipeEnded();
        }

        final SwipeRecyclerAdapter adapter = (SwipeRecyclerAdapter) getAdapter();
        if (adapter != null) {
            int position = getItemPosition(swipedView);
            if (position != -1) { // Has this item been removed in the meantime?
                adapter.removeItem(position);
                swipedView.onItemRemoved();
                if (swipeListener != null) {
                    swipeListener.onItemRemoved(adapter.hasHeader() ? position - 1 : position);
                }
            }
        }

        if (itemSwipedListener != null) {
            itemSwipedListener.onItemsSwiped(null);
        }
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public void setListItemSwipedListener(ListItemSwipedListener SwipeListener) {
        this.itemSwipedListener = SwipeListener;
    }

    public void setSwipeAction(int action) {
        this.swipeAction = action;
    }

    public void setSwipeListener(SwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    /**
     * Maps a row to its adapter position through its wrapper; returns -1 when no wrapper is found
     * or the lookup throws.
     */
    public int getItemPosition(SwipeItemView swipedView) {
        SwipeItemParent itemParent = null;
        try {
            itemParent = SwipeItemView.findItemParent(swipedView);
            if (itemParent == null) return -1;

            return getChildAdapterPosition(itemParent);
        } catch (Exception ex) {
            LogUtils.error("SwipeRecyclerView", "Exception finding position; using alternate strategy: %s", ex.getMessage());
        }

        return -1;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final float density = getResources().getDisplayMetrics().density;
        swipeUtil.setDensity(density);
        final float touchSlop = ViewConfiguration.get(getContext()).getScaledPagingTouchSlop();
        swipeUtil.setTouchSlop(touchSlop);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (interceptDisabled) {
            return super.onInterceptTouchEvent(ev);
        }
        // The swipe gets the first chance at each event; if it does not claim it, normal list
        // interception runs.
        return (!swipeDisabled && swipeUtil.handleIntercept(ev))
                || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return (!swipeDisabled && swipeUtil.handleTouch(e))
                || super.onTouchEvent(e);
    }

    /**
     * No-op defaults, so a listener overrides only the callbacks it needs.
     */
    public static abstract class SimpleSwipeListener implements SwipeViewContentListener {
        @Override
        public void onItemRemoved(int position) {}
        @Override
        public void onSwipeStarted() {}
        @Override
        public void onSwipeEnded() {}
        @Override
        public void onViewContentReady(int position) {}
    }
}
