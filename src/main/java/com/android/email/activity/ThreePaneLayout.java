package com.android.email.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The reading screen's three panes side by side, written from its callers (UIHandler, MessageListXL): the mailbox
 * list (left, pane bit 4), the message list (middle, bit 2) and the message view (right, bit 1), the views tagged
 * "left_pane", "middle_pane" and "right_pane" in its layout (its first three children when untagged); a view tagged
 * "no_select_pane", when there is one, is shown in the right pane's place while no message is selected. With split mode on, the middle and right panes can stand together, divided at the split position (in
 * pixels from the left; -1 for the middle pane's natural share of half the width).
 */
public class ThreePaneLayout extends LinearLayout {
    public static final int PANE_RIGHT = 1;
    public static final int PANE_MIDDLE = 2;
    public static final int PANE_LEFT = 4;

    /** Told before and after the visible panes change. */
    public interface Callback {
        void onBeforeVisiblePanesChange(int previousVisiblePanes);

        void onAfterVisiblePanesChange();
    }

    private View mLeftPane;
    private View mMiddlePane;
    private View mRightPane;
    private View mNoSelectView;
    private Callback mCallback;
    /** The visible panes' bits, -1 before any pane has been shown. */
    private int mVisiblePanes = -1;
    private int mInitialPaneState = -1;
    private int mSplitPosition = -1;
    private int mWidth;
    private int mOrientation;
    private int mNextOrientation;
    private boolean mSplitMode;
    private boolean mFullWindow;
    private boolean mSplitBarPressed;

    public ThreePaneLayout(Context context) {
        super(context);
    }

    public ThreePaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOrientation(HORIZONTAL);
        mLeftPane = findViewWithTag("left_pane");
        mMiddlePane = findViewWithTag("middle_pane");
        mRightPane = findViewWithTag("right_pane");
        mNoSelectView = findViewWithTag("no_select_pane");
        if (mLeftPane == null && mMiddlePane == null && mRightPane == null) {
            mLeftPane = getChildAt(0);
            mMiddlePane = getChildAt(1);
            mRightPane = getChildAt(2);
            mNoSelectView = getChildCount() > 3 ? getChildAt(3) : null;
        }
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public int getLeftPaneId() {
        return mLeftPane == null ? View.NO_ID : mLeftPane.getId();
    }

    public int getMiddlePaneId() {
        return mMiddlePane == null ? View.NO_ID : mMiddlePane.getId();
    }

    public int getVisiblePanes() {
        return mVisiblePanes < 0 ? 0 : mVisiblePanes;
    }

    public int getCurrentPaneState() {
        return mVisiblePanes;
    }

    /** The panes to show first, applied while none has been shown yet. */
    public void setInitialPaneState(int panes) {
        mInitialPaneState = panes;
        if (isUninitialized()) {
            changePanes(panes);
        }
    }

    public boolean isUninitialized() {
        return mVisiblePanes < 0;
    }

    public boolean isLeftVisible() {
        return (getVisiblePanes() & PANE_LEFT) != 0;
    }

    public boolean isRightVisible() {
        return (getVisiblePanes() & PANE_RIGHT) != 0;
    }

    public boolean isMiddleVisible() {
        return (getVisiblePanes() & PANE_MIDDLE) != 0;
    }

    public boolean isMiddleAndRightVisible() {
        return getVisiblePanes() == (PANE_MIDDLE | PANE_RIGHT);
    }

    /** The message view alone fills the window. */
    public boolean isFullViewMode() {
        return mFullWindow || getVisiblePanes() == PANE_RIGHT;
    }

    public void showLeftOnlyPane() {
        changePanes(PANE_LEFT);
    }

    public void showMiddlePane() {
        showMiddlePane(false);
    }

    public void showMiddlePane(boolean animate) {
        changePanes(PANE_MIDDLE);
    }

    public void showRightPane() {
        showRightPane(false);
    }

    public void showRightPane(boolean animate) {
        changePanes(PANE_RIGHT);
    }

    public void showMiddleAndRightPane() {
        showMiddleAndRightPane(false);
    }

    /** Both panes with split mode on, else the message view alone. */
    public void showMiddleAndRightPane(boolean animate) {
        changePanes(mSplitMode && !mFullWindow ? PANE_MIDDLE | PANE_RIGHT : PANE_RIGHT);
    }

    /** Shows the no-selection view in place of the message view (or the message view again). */
    public void showNoSelect(boolean show) {
        if (mNoSelectView != null) {
            boolean right = isRightVisible();
            mNoSelectView.setVisibility(show && right ? View.VISIBLE : View.GONE);
            if (mRightPane != null && right) {
                mRightPane.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        }
    }

    public void setSplitMode(boolean splitMode) {
        mSplitMode = splitMode;
        if (!splitMode && isMiddleAndRightVisible()) {
            changePanes(PANE_RIGHT);
        } else {
            applyWidths();
        }
    }

    public void setFullWindow(boolean fullWindow) {
        mFullWindow = fullWindow;
        if (fullWindow && isMiddleAndRightVisible()) {
            changePanes(PANE_RIGHT);
        }
    }

    public int getSplitPosition() {
        return mSplitPosition;
    }

    public void setSplitPosition(int position, int width) {
        mSplitPosition = position;
        mWidth = width;
        applyWidths();
    }

    public void resetSplitPosition() {
        mSplitPosition = -1;
        applyWidths();
    }

    /** The split bar was dragged to an edge: the list (toList) or the message view takes the whole width. */
    public void closeSplit(boolean toList, int width) {
        mWidth = width;
        mSplitPosition = -1;
        changePanes(toList ? PANE_MIDDLE : PANE_RIGHT);
    }

    public void pressSplitBar() {
        mSplitBarPressed = true;
    }

    public void releaseSplitBar() {
        mSplitBarPressed = false;
    }

    public boolean isSplitBarPressed() {
        return mSplitBarPressed;
    }

    public void updatePaneSize(int width) {
        mWidth = width;
        applyWidths();
    }

    public void onLayoutChange(int width, int height, int orientation) {
        mOrientation = orientation;
        updatePaneSize(width);
    }

    public void setNextOrientation(int orientation) {
        mNextOrientation = orientation;
    }

    public void refresh(int orientation) {
        mOrientation = orientation;
        refresh();
    }

    /** Lays the visible panes out again (after an orientation or size change). */
    public void refresh() {
        if (mNextOrientation != 0) {
            mOrientation = mNextOrientation;
            mNextOrientation = 0;
        }
        if (!isUninitialized()) {
            applyPanes();
        }
    }

    public void releaseResource() {
        mCallback = null;
    }

    public void destroy() {
        mCallback = null;
        mSplitBarPressed = false;
    }

    private void changePanes(int panes) {
        int previous = getVisiblePanes();
        if (panes == mVisiblePanes) {
            return;
        }
        mVisiblePanes = panes;
        if (mCallback != null) {
            mCallback.onBeforeVisiblePanesChange(previous);
        }
        applyPanes();
        if (mCallback != null) {
            mCallback.onAfterVisiblePanesChange();
        }
    }

    private void applyPanes() {
        int panes = getVisiblePanes();
        setPaneVisible(mLeftPane, (panes & PANE_LEFT) != 0);
        setPaneVisible(mMiddlePane, (panes & PANE_MIDDLE) != 0);
        setPaneVisible(mRightPane, (panes & PANE_RIGHT) != 0);
        if (mNoSelectView != null && (panes & PANE_RIGHT) == 0) {
            mNoSelectView.setVisibility(View.GONE);
        }
        applyWidths();
    }

    private static void setPaneVisible(View pane, boolean visible) {
        if (pane != null) {
            pane.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** One visible pane fills the width; the middle and right panes share it at the split position. */
    private void applyWidths() {
        int width = mWidth > 0 ? mWidth : getWidth();
        boolean both = isMiddleAndRightVisible() && width > 0;
        int middle = mSplitPosition >= 0 && mSplitPosition < width ? mSplitPosition : width / 2;
        setPaneWidth(mLeftPane, -1);
        setPaneWidth(mMiddlePane, both ? middle : -1);
        setPaneWidth(mRightPane, both ? width - middle : -1);
        setPaneWidth(mNoSelectView, both ? width - middle : -1);
        requestLayout();
    }

    private static void setPaneWidth(View pane, int width) {
        if (pane == null) {
            return;
        }
        if (!(pane.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
            return;
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pane.getLayoutParams();
        params.width = width < 0 ? 0 : width;
        params.weight = width < 0 ? 1 : 0;
        pane.setLayoutParams(params);
    }
}
