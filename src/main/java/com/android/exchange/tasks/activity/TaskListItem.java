/*
 * Task list row that decides for itself whether a touch lands on it, by comparing the raw screen Y
 * with its own bounds shifted by the list's top offset, and toggles its selection when a tap
 * starts and ends in the checkbox zone. A touch outside its bounds is offered to up to 19 sibling
 * rows below and then 19 above, each asked with enumeration turned off so forwarding never chains.
 * bindViewInit has to run before touches arrive, because the adapter it stores is told about
 * selection changes. Measuring picks a narrow or wide mode from the width, and each draw reapplies
 * the selection state and the matching background selector.
 */
package com.android.exchange.tasks.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.email.R;
import com.android.email.activity.UiUtilities;
import com.android.emailcommon.utility.LogHelper;

public class TaskListItem extends RelativeLayout {

    /**
     * Padding in dp added to the checkbox's right edge to widen its touch zone; touchEventProcess
     * converts it to pixels with the screen density.
     */
    private static final float CHECKMARK_PAD = 10.0f;

    // mode type
    private static final int MODE_NARROW = 1;
    private static final int MODE_WIDE = 2;

    public long mTaskId;
    public long mAccountId;
    public long mMailboxId;
    /**
     * Checked state of the row; taps in the checkbox zone toggle it, and every draw pushes it into
     * the view's selected state.
     */
    public boolean mSelected = false;
    private TaskListAdapter mAdapter;

    // Top margin in list view when the view creates
    private int mListViewTop = 56;
    private int mViewWidth = 0;
    private int mViewHeight = 0;
    /**
     * Stays -1 until the first measure; in that state updateBackground lets the pane check choose
     * the selector.
     */
    private int mMode = -1;
    /**
     * X bounds of the touch zones, filled once by touchEventProcess and kept until the next bind
     * clears mCachedViewPositions.
     */
    private int mStarLeft;
    private int mCheckRight;
    private boolean mAllowBatch;
    private boolean mCachedViewPositions;
    /**
     * Set on ACTION_DOWN and cleared on UP or CANCEL, so an UP toggles selection only after a DOWN
     * seen by this item.
     */
    private boolean mDownEvent;

    /**
     * Selector drawables are loaded lazily by updateBackground and kept for reuse.
     */
    private Drawable mTaskSelector;
    private Drawable mWideTaskSelector;

    /**
     * Last drawable passed to setBackgroundDrawable, compared by reference so the background is
     * reset only when the choice changes.
     */
    private Drawable mCurentBackground = null;

    /**
     * A static flag to track whether certain resource values have been initialized.
     */
    private static boolean sInit = false;

    /** Minimum width for using the wide mode. */
    private static int sMinimumWidthWideMode;

    public TaskListItem(Context context) {
        super(context);
        init(context);
    }

    public TaskListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TaskListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Reads the wide-mode width threshold once for all instances; because sInit is static, later
     * constructions skip the resource lookup.
     */
    private void init(Context context) {
        if (!sInit) {
            final Resources res = context.getResources();
            sMinimumWidthWideMode = res.getDimensionPixelSize(R.dimen.message_list_item_minimum_width_wide_mode);
            sInit = true;
        }
    }

    /**
     * Overload that also records the list's screen top offset used by the touch hit test; the
     * other overload keeps the default of 56.
     */
    public void bindViewInit(TaskListAdapter adapter, boolean allowBatch, int listViewTop) {
        mListViewTop = listViewTop;
        bindViewInit(adapter, allowBatch);
    }

    public void bindViewInit(TaskListAdapter adapter, boolean allowBatch) {
        mAdapter = adapter;
        mAllowBatch = allowBatch;
        // Forces touchEventProcess to recompute the checkbox and star bounds on the first touch
        // after a rebind.
        mCachedViewPositions = false;
    }

    /**
     * Touch handling that, when the touch lies outside this item, forwards the event to the
     * neighbouring list items. NullPointerExceptions during processing are ignored.
     */
    public boolean onTouchEvent(MotionEvent event, boolean bEnumListChild) {
        boolean bHandle = false;
        try {
            bHandle = onTouchEventProcess(event, bEnumListChild);
        } catch (NullPointerException nex) {
            // A null exception, for example from a parent that is not attached or an adapter never
            // bound, is logged and the touch is reported as unhandled.
            nex.printStackTrace();
        }
        return bHandle;
    }

    private boolean onTouchEventProcess(MotionEvent event, boolean bEnumListChild) {
        boolean bHandle = false;

        int x = (int) event.getX();
        // Item bounds in screen coordinates: with getTop() 100, height 80 and a list top of 56, a
        // raw Y strictly between 156 and 236 counts as inside.
        int popupArea_top = getTop() + mListViewTop;
        int popupArea_bottom = getTop() + getHeight() + mListViewTop;

        int rawy = (int) event.getRawY();

        LogHelper.d("Email", "TaskList TaskID " + mTaskId);
        if (rawy > popupArea_top && rawy < popupArea_bottom) {
            // 处理背景条目中的点击、长按
            bHandle = touchEventProcess(event, x);
        } else if (bEnumListChild) {
            //遍历所有可交互交易响应的 ListChild
            bHandle = onTouchEventChilds(event);
            bHandle = (bHandle ? bHandle : bHandle);
        } else {
            //非可交互元素，本次操作 Touch 不作处理。
            bHandle = false;
        }

        return bHandle;
    }

    /**
     * Offers the touch to up to 19 list items below and above this one until one handles it.
     */
    private boolean onTouchEventChilds(MotionEvent event) {
        boolean bHandle = false;
        // getChildAt and indexOfChild work on the visible children, so nChildIndex is relative to
        // the first visible row.
        ListView lv = (ListView) getParent();
        int nChildIndex = lv.indexOfChild(this);
        // getCount is the adapter's item count and serves only as an upper bound; indexes past the
        // visible children give null from getChildAt and are skipped.
        int nListCount = lv.getCount();

        //遍历条目下方的 ListChild
        for (int i = nChildIndex + 1; i < nChildIndex + 20; i++) {
            // Scans indexes nChildIndex+1 through nChildIndex+19; the first row that handles the
            // touch ends the search.
            bHandle = touchEventEnumChild(event, lv, nListCount, i);
            if (bHandle) {
                return bHandle;
            }
        }

        //遍历条目上方的 ListChild
        if (!bHandle) {
            // Scans nChildIndex-1 down to nChildIndex-19; touchEventCheck rejects negative
            // indexes.
            for (int i = nChildIndex - 1; i > nChildIndex - 20; i--) {
                bHandle = touchEventCheck(event, lv, i);
                if (bHandle) {
                    return bHandle;
                }
            }
        }
        return bHandle;
    }

    /**
     * Forwards the touch to the list item at index i if it lies above this one.
     */
    private boolean touchEventCheck(MotionEvent event, ListView lv, int i) {
        boolean bHandle = false;

        // Negative indexes lie above the first visible child.
        if (i < 0) {
            return bHandle;
        }

        View v = lv.getChildAt(i);
        TaskListItem msgListItemView = v instanceof TaskListItem ? (TaskListItem) v : null;
        if (v != null
                && v instanceof TaskListItem
                && msgListItemView != null
                && msgListItemView.getTop() <= getTop()) {
            // Passing false stops the neighbour from enumerating in turn, so forwarding goes one
            // level deep and cannot bounce back to this row.
            bHandle = msgListItemView.onTouchEvent(event, false);
        }
        return bHandle;
    }

    /**
     * Forwards the touch to the list item at index i if it lies below this one.
     */
    private boolean touchEventEnumChild(MotionEvent event, ListView lv, int nListCount, int i) {
        boolean bHandle = false;

        if (i >= nListCount) {
            return bHandle;
        }

        View v = lv.getChildAt(i);
        if (v != null && v instanceof TaskListItem) {
            TaskListItem msgListItemView = (TaskListItem) v;
            if (msgListItemView != null
                    && msgListItemView.getTop() >= getTop()) {
                bHandle = msgListItemView.onTouchEvent(event, false);
            }
        }
        return bHandle;
    }

    private boolean touchEventProcess(MotionEvent event, int x) {
        boolean handle = false;
        if (!mCachedViewPositions) {
            final Resources resources = getContext().getResources();
            final float scale = resources.getDisplayMetrics().density;
            final View selected = findViewById(R.id.selected);

            // Converts dp to px with rounding: at density 1.5, 10 * 1.5 + 0.5 = 15.5 truncates to
            // 15, so a checkbox ending at x 40 gives mCheckRight 55.
            int checkPos = (int) (CHECKMARK_PAD * scale + 0.5);
            mCheckRight = selected.getRight() + checkPos;

            mCachedViewPositions = true;
            mStarLeft = 201103;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownEvent = true;

                // A DOWN is claimed when it falls in the checkbox zone with batch mode on, or lies
                // past mStarLeft, so the matching UP is delivered here.
                if ((mAllowBatch && (x < mCheckRight)) || x > mStarLeft) {
                    handle = true;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                mDownEvent = false;
                break;

            case MotionEvent.ACTION_UP:
                // Toggles only when the gesture began here and ends inside the checkbox zone; the
                // adapter is told so that it can track the selection.
                if (mDownEvent && mAllowBatch && x < mCheckRight) {
                    mSelected = !mSelected;
                    mAdapter.updateSelected(this, mSelected);
                    handle = true;
                }
                mDownEvent = false;
                break;
            default:
                break;
        }

        if (handle) {
            // Redraws so that draw() pushes the new mSelected into the selected state and the
            // background.
            invalidate();
        } else {
            // Unclaimed touches fall back to the default view handling, such as clicks and long
            // presses.
            handle = super.onTouchEvent(event);
        }
        return handle;
    }

    @Override
    public void draw(final Canvas canvas) {
        // Reapplied on each draw because mSelected changes in touchEventProcess without a
        // setSelected call.
        setSelected(mSelected);
        updateBackground();
        super.draw(canvas);
    }

    /**
     * Wide mode, or any width on a single-pane layout, uses the read selector; only narrow rows in
     * two-pane use the wide selector.
     */
    void updateBackground() {
        Drawable background = null;
        if (mMode == MODE_WIDE) {
            if (mTaskSelector == null) {
                mTaskSelector = getContext().getResources().getDrawable(R.drawable.conversation_read_selector);
            }
            background = mTaskSelector;
        } else if (!UiUtilities.useTwoPane(getContext())) {
            if (mTaskSelector == null) {
                mTaskSelector = getContext().getResources().getDrawable(R.drawable.conversation_read_selector);
            }
            background = mTaskSelector;
        } else {
            if (mWideTaskSelector == null) {
                mWideTaskSelector = getContext().getResources().getDrawable(R.drawable.conversation_wide_read_selector);
            }
            background = mWideTaskSelector;
        }

        if (background != mCurentBackground) {
            setBackgroundDrawable(background);
            mCurentBackground = background;
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // A zero spec (UNSPECIFIED with size 0) keeps the previous width unless no width has been
        // recorded yet.
        if (widthMeasureSpec != 0 || mViewWidth == 0) {
            mViewWidth = MeasureSpec.getSize(widthMeasureSpec);
            int newMode = getViewMode(mViewWidth);
            if (newMode != mMode) {
                mMode = newMode;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private int getViewMode(final int width) {
        int mode = MODE_NARROW;
        // The comparison is strict, so a width equal to the threshold stays narrow.
        if (width > sMinimumWidthWideMode) {
            mode = MODE_WIDE;
        }
        return mode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The standard entry point turns neighbour enumeration on; forwarded calls use the
        // two-argument form with false.
        return onTouchEvent(event, true);
    }
}
