/*
 * Wraps a single tree list in a horizontal scroller so rows wider than the screen can scroll
 * sideways while the list scrolls vertically. Listener setters forward to the inner list. The
 * TreeAdapter is told the container's width as a minimum and in turn sets the inner list's
 * measured width. On every measure and horizontal scroll the container recomputes how much of the
 * tree lies off to the right and passes that to the inner list for its vertical scroll bar. Taps
 * go through the adapter for folding nodes, and expand keys and list state are saved through two
 * Parcelable holders.
 */
package com.android.email.activity.treeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.WrapperListAdapter;

import com.android.email.activity.widgetwrapper.EmailListView;
import com.android.email.util.EmailFeature;

public class TreeView extends HorizontalScrollView {

    /**
     * Static, so it is shared by every TreeView; it holds the inner list's last laid-out width and
     * is refreshed on each measure and scroll.
     */
    static int sTreeWidth = 0;

    /**
     * Set by init from every constructor, so the methods below that skip the null check
     * (setAdapter, setDividerShown, onMeasure) rely on that.
     */
    TreeListViewInner mTreeView = null;

    public TreeView(Context context) {
        this(context, null);
    }

    public TreeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public TreeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    private void init(Context context) {
        this.createTreeListView(context);
    }

    public void setAdapter(TreeAdapter adapter) {
        // Before the first measure pass the measured width is 0; onMeasure later sends the adapter
        // the real width from the width spec.
        mTreeView.setAdapter(adapter, this.getMeasuredWidth());
    }

    public void setOnItemClickListener(EmailListView.OnItemClickListener l) {
        if (mTreeView != null) {
            mTreeView.setOnItemClickListener(l);
        }
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        if (mTreeView != null) {
            mTreeView.setOnTouchListener(l);
        }
    }

    @Override
    public void setOnDragListener(OnDragListener l) {
        if (mTreeView != null) {
            mTreeView.setOnDragListener(l);
        }
    }

    @Override
    public void setOnKeyListener(OnKeyListener l) {
        if (mTreeView != null) {
            mTreeView.setOnKeyListener(l);
        }
    }

    @Override
    public void setOnCreateContextMenuListener(OnCreateContextMenuListener l) {
        if (mTreeView != null) {
            mTreeView.setOnCreateContextMenuListener(l);
        }
    }

    public void smoothHorizontalScrollTo(int x, int y) {
        // Scrolls this horizontal container, unlike smoothScrollToPosition below, which scrolls
        // the inner list vertically.
        super.smoothScrollTo(x, y);
    }

    private void createTreeListView(Context context) {
        // MATCH_PARENT here is only the request; the inner list's onMeasure replaces its width
        // with the adapter's measured width.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        mTreeView = new TreeListViewInner(context);
        mTreeView.setFocusableInTouchMode(false);
        addView(mTreeView, lp);
    }

    public void invalidateViews() {
        if (mTreeView != null) {
            mTreeView.invalidateViews();
        }
    }

    public void smoothScrollToPosition(int position) {
        if (mTreeView != null) {
            mTreeView.smoothScrollToPosition(position);
        }
    }

    public void setChoiceMode(int choiceMode) {
        if (mTreeView != null) {
            mTreeView.setChoiceMode(choiceMode);
        }

    }

    public void setDividerShown(boolean isShown) {
        mTreeView.mDividerShown = isShown;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When the container is at least as wide as the tree, there is nothing to scroll sideways,
        // so touches are never intercepted and all reach the list. Example: container 1080, tree
        // 900 gives false.
        if (this.getMeasuredWidth() >= mTreeView.getMeasuredWidth()) {
            return false;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        TreeAdapter adapter = (TreeAdapter) mTreeView.getAdapter();
        if (adapter != null) {
            // Makes the tree at least as wide as the space offered; an exact spec of 1080 gives a
            // minimum of 1080.
            adapter.setMinimumWidth(MeasureSpec.getSize(widthMeasureSpec));
        }

        // Need to double measure here.  So that mTreeView can get the final width.
        mTreeView.forceLayout();
        // getWidth is the width from the last layout, not from this measure pass.
        TreeView.sTreeWidth = mTreeView.getWidth();

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // action only scroll action will fire, so we need to scroll the
        // vertical bar here
        this.moveVerticalScrollBar(this.getScrollX());
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Refreshed on every scroll so the shared width follows the current layout.
        TreeView.sTreeWidth = mTreeView.getWidth();

        this.moveVerticalScrollBar(l);

        // Redraw the list so its scroll bar shows at the new padding.
        mTreeView.invalidate();
    }

    /**
     * The padding is the part of the tree that is hidden to the right. Example: tree 1500,
     * container 1080, scrollX 200 gives 220, and the inner list is told to pad its scroll bar by
     * 220; at scrollX 420 the result is 0 and padding is turned off.
     */
    private void moveVerticalScrollBar(int scrollX) {
        int morepadding = mTreeView.getMeasuredWidth() - this.getMeasuredWidth()
                - scrollX;

        if (morepadding > 0) {
            this.mTreeView.setVerticalScrollBarPadding(true);
            mTreeView.setVerticalScrollBarPaddingPosition(morepadding);
        } else {
            this.mTreeView.setVerticalScrollBarPadding(false);
        }
    }

    public EmailListView getListView() {
        return mTreeView;
    }

    /**
     * Each call takes a fresh snapshot of the inner list's instance state.
     */
    public TreeStateSaver getInstanceState() {
        return new TreeStateSaver(this);
    }

    private class TreeListViewInner extends EmailListView {

        /**
         * Platform touch slop in pixels; a movement above it means the gesture is not a plain tap.
         */
        private int mTouchSlop = 0;
        /**
         * Y of the last ACTION_DOWN; later events measure their vertical travel from it.
         */
        private int mDownY = 0;
        private Rect mTouchFrame = new Rect();

        /**
         * Expand keys taken from an adapter when it is replaced by null, so they can still be
         * saved while no adapter is set.
         */
        private String[] mSavedExpandState = null;

        /**
         * True while the list is not idle, as reported by the scroll listener set in the
         * constructor.
         */
        private boolean mIsScrolling = false;
        /**
         * The list's own divider height, captured at construction and used both to draw
         * adapter-driven dividers and to restore normal dividers.
         */
        private int mDividerHeight = 0;
        private ListDivider mDividerAdapter = null;
        /**
         * Reused for every divider bound so drawing allocates nothing.
         */
        private Rect mTempRect = new Rect();

        /**
         * Set by TreeView.setDividerShown; while false, dispatchDraw draws no adapter-driven
         * dividers.
         */
        public boolean mDividerShown = false;

        public TreeListViewInner(Context context) {
            super(context);

            ViewConfiguration configuration = ViewConfiguration.get(getContext());
            mTouchSlop = configuration.getScaledTouchSlop();

            // Tracks whether the list is scrolling so onTouchEvent hands gestures that end a
            // scroll or fling to the default list handling instead of to folding.
            setOnScrollListener(new OnScrollListener() {

                @Override
                public void onScrollStateChanged(EmailListView view, int scrollState) {
                    // 0 is the idle scroll state
                    TreeListViewInner.this.mIsScrolling = (scrollState != 0);
                }

                @Override
                public void onScroll(EmailListView view, int firstVisibleItem, int visibleItemCount,
                        int totalItemCount) {
                    // Do nothing.
                }
            });

            // Read before any adapter is set, while it is still the list's default height.
            mDividerHeight = getDividerHeight();
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            // Children are drawn first so the dividers appear on top of them.
            super.dispatchDraw(canvas);

            if (!mDividerShown) {
                return;
            }

            if (null == mDividerAdapter) {
                return;
            }

            ListDivider ld = mDividerAdapter;

            int childCount = this.getChildCount();
            Drawable divider = this.getDivider();
            if (childCount > 1) {
                // Stops one short of the last child, so no divider follows the last visible row.
                // The adapter position is the first visible position plus i; with first visible
                // 10, child 2 asks about position 12.
                for (int i = 0; i < childCount - 1; i++) {
                    if (ld.isDividerVisibleAtBottom(this.getFirstVisiblePosition() + i)) {
                        Rect bound = mTempRect;

                        bound.left = this.getPaddingLeft();
                        // Bounds are in the list's own coordinates, so right is its width minus
                        // the right padding.
                        bound.right = this.getRight() - this.getLeft() - this.getPaddingRight();

                        View childView = this.getChildAt(i);
                        // The list's built-in divider height was set to 0, so rows touch and this
                        // divider covers the top mDividerHeight pixels of the next row.
                        bound.top = childView.getBottom();
                        bound.bottom = bound.top + mDividerHeight;

                        divider.setBounds(bound);
                        divider.draw(canvas);
                    }
                }
            }
        }

        public void setAdapter(TreeAdapter adapter, int width) {
            // Cleared first so dispatchDraw never queries the previous adapter.
            mDividerAdapter = null;
            if (adapter == null) {
                // Set null only
                if (this.getAdapter() != null) {
                    TreeAdapter oldTreeAdapter = (TreeAdapter) this.getAdapter();
                    mSavedExpandState = oldTreeAdapter.getExpandNodeKeys();
                }

            } else {
                // A new adapter discards keys kept from a cleared one.
                mSavedExpandState = null;

                if (adapter instanceof ListDivider) {
                    // The adapter decides where dividers go, so the built-in dividers are turned
                    // off.
                    this.setDividerHeight(0);

                    mDividerAdapter = adapter;
                } else if (adapter instanceof WrapperListAdapter) {
                    this.setDividerHeight(0);

                    // Requires the wrapped adapter to implement ListDivider; otherwise this cast
                    // throws.
                    mDividerAdapter = (ListDivider) ((WrapperListAdapter) adapter).getWrappedAdapter();
                } else {
                    // Plain adapters get the built-in dividers back at the captured height.
                    this.setDividerHeight(mDividerHeight);
                }
            }

            super.setAdapter(adapter);

            if (null != adapter) {
                // Sent after super.setAdapter; before the first measure the width is 0, and
                // onMeasure sends it again.
                adapter.setMinimumWidth(TreeView.this.getMeasuredWidth());
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            final int x = (int) ev.getX();
            final int y = (int) ev.getY();
            final int deltaY = y - mDownY;
            final int distance = Math.abs(deltaY);
            // A non-zero vertical scroll offset means the list is overscrolled, which counts as
            // movement below.
            final boolean overscroll = (this.getScrollY() != 0);

            // pointToChildIndex returns -1 when no child is hit, and getChildAt(-1) returns null,
            // so such events skip folding.
            final int position = pointToChildIndex(x, y);
            final View child = this.getChildAt(position);

            int action = ev.getAction();

            // DOWN records its y and then still falls through to the adapter.
            if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                mDownY = y;
            } else if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP
                    || (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_CANCEL) {
                // An UP or CANCEL that ends a scroll is not a tap: the flag is cleared and the
                // list finishes the gesture.
                if (mIsScrolling) {
                    mIsScrolling = false;

                    return super.onTouchEvent(ev);
                }
            } else {
                // MOVE and any other action go to the list, so only DOWN and a non-scrolling UP or
                // CANCEL reach the adapter.
                if (mIsScrolling) {
                    return super.onTouchEvent(ev);
                }
                if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
                    return super.onTouchEvent(ev);
                }
            }

            if (null != child && !mIsScrolling) {
                final TreeAdapter adapter = (TreeAdapter) this.getAdapter();

                // When the adapter reports operation 4, folding is bypassed and the list handles
                // the event.
                if (adapter.getOperation() == 4) {
                    return super.onTouchEvent(ev);
                }

                // Passes the adapter position and whether the touch has moved. Example: DOWN at y
                // 300, UP at y 312, slop 16 gives distance 12, so false unless overscrolled.
                boolean isHandledByPariculiarTreeNodeInfo = adapter.handleFoldingOperation(
                        ev, child, position + this.getFirstVisiblePosition(),
                        overscroll || distance > mTouchSlop);
                if (isHandledByPariculiarTreeNodeInfo) {
                    if (EmailFeature.isRTLLanguage()) {
                        // For right-to-left languages the container is scrolled fully right 20 ms
                        // later, after this event has returned.
                        TreeView.this.mTreeView.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                TreeView.this.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                            }
                        }, 20);
                    }

                    // Exact compare, so only a plain ACTION_UP plays the click sound.
                    if (action == MotionEvent.ACTION_UP) {
                        this.playSoundEffect(SoundEffectConstants.CLICK);
                    }

                    // Consuming the event keeps the list's own click handling from running.
                    return true;
                }
            }
            return super.onTouchEvent(ev);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The measured width is taken from the adapter
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            TreeAdapter ta = (TreeAdapter) this.getAdapter();
            if (null != ta) {
                // Replacing the width with the adapter's value is what lets the tree grow wider
                // than the container and become horizontally scrollable; the height from the
                // list's own measure is kept.
                setMeasuredDimension(ta.getMeasuredWidth(), getMeasuredHeight());
            }
        }

        public int pointToChildIndex(int x, int y) {
            Rect frame = mTouchFrame;
            if (frame == null) {
                mTouchFrame = new Rect();
                frame = mTouchFrame;
            }

            int count = this.getChildCount();
            // Walks from the last child back so the child drawn on top wins where hit rects
            // overlap; invisible children are skipped, and the result is relative to the first
            // visible position.
            for (int i = count - 1; i >= 0; i--) {
                final View child = this.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE) {
                    child.getHitRect(frame);
                    if (frame.contains(x, y)) {
                        return i;
                    }
                }
            }

            return -1;
        }

        /**
         * Prefers the live adapter's keys, then keys kept when the adapter was cleared, and
         * returns null when neither exists.
         */
        public ExpandState onSaveExpandStatus() {
            ExpandState state = null;
            if (getAdapter() != null) {
                TreeAdapter adapter = (TreeAdapter) getAdapter();
                state = new ExpandState();
                state.expandNodes = adapter.getExpandNodeKeys();

            } else if (mSavedExpandState != null) {
                state = new ExpandState();
                state.expandNodes = this.mSavedExpandState;
            }
            return state;
        }

        /**
         * Keys are applied only when the array is non-empty, but serialize runs whenever an
         * adapter is present.
         */
        public void onRestoreExpandStatus(Parcelable restore) {
            if (restore != null) {
                ExpandState expand = (ExpandState) restore;

                TreeAdapter adapter = (TreeAdapter) this.getAdapter();
                if (adapter != null && expand != null && expand.expandNodes != null
                        && expand.expandNodes.length > 0) {
                    adapter.setExpandNodeKeys(expand.expandNodes);
                }

                if (adapter != null) {
                    adapter.serialize();
                }
            }
        }
    }

    /**
     * Position is the adapter position; true draws a divider just below that row.
     */
    public static interface ListDivider {
        public boolean isDividerVisibleAtBottom(int position);
    }

    /**
     * Holds the inner list's own instance state; exceptions while saving or restoring are printed
     * and swallowed, so mState can stay null.
     */
    public static class TreeStateSaver implements Parcelable {

        public static final Parcelable.Creator<TreeStateSaver> CREATOR = new Parcelable.Creator<TreeStateSaver>() {
            @Override
            public TreeStateSaver createFromParcel(Parcel in) {
                return new TreeStateSaver(in);
            }

            @Override
            public TreeStateSaver[] newArray(int size) {
                return new TreeStateSaver[size];
            }
        };

        private Parcelable mState;

        private TreeStateSaver(Parcel p) {

            // This class's loader is used to unmarshal the nested state.
            mState = p.readParcelable(getClass().getClassLoader());
        }

        public TreeStateSaver(TreeView tv) {
            try {
                mState = tv.getListView().onSaveInstanceState();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void restore(TreeView tv) {
            try {
                tv.getListView().onRestoreInstanceState(mState);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(mState, flags);
        }
    }

    public static class ExpandState implements Parcelable {

        /**
         * Package-private so the inner list can fill it directly; may be null.
         */
        String[] expandNodes = null;

        public static final Parcelable.Creator<ExpandState> CREATOR = new Parcelable.Creator<ExpandState>() {
            @Override
            public ExpandState createFromParcel(Parcel in) {
                return new ExpandState(in);
            }

            @Override
            public ExpandState[] newArray(int size) {
                return new ExpandState[size];
            }
        };

        ExpandState() {
        }

        ExpandState(Parcel in) {
            // Mirrors writeToParcel; a null array written as null reads back as null.
            expandNodes = in.readStringArray();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeStringArray(this.expandNodes);
        }

        @Override
        public String toString() {
            // Each key is followed by " ,"; ["a","b"] gives "a ,b ," and a null array gives
            // "null?".
            String s;
            if (expandNodes == null) {
                s = "null?";
            } else {
                StringBuilder sb = new StringBuilder();
                for (String key : expandNodes) {
                    sb.append(key).append(" ,");
                }
                s = sb.toString();
            }
            return s;
        }
    }

    /**
     * Public access to the expand keys, for example to keep them outside the list's own saved
     * state.
     */
    public ExpandState getSavedExpandStatus() {
        return mTreeView.onSaveExpandStatus();
    }

    /**
     * The argument must be an ExpandState; a null argument does nothing.
     */
    public void setSavedExpandStatus(Parcelable restore) {
        mTreeView.onRestoreExpandStatus(restore);
    }
}
