package com.android.email.utils.helper;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.email.R;
import com.android.email.ui.MailActivity;
import com.android.email.ui.OnePaneController;
import com.android.email.utils.ScreenUtils;
import com.android.email.view.DragDivideView;

/**
 * Lays out the mail screen's panes. On a large screen the conversation list takes a share of the
 * width (the slide ratio) and the drag divider beside it changes that share; on a phone the list
 * takes the whole width and the divider is hidden.
 */
public class MailLayoutHelper {
    private static final float DEFAULT_RATIO = 1f;

    private final MailActivity mActivity;
    private final OnePaneController mController;
    private float mSlideRatio = DEFAULT_RATIO;
    private View mListPane;
    private DragDivideView mDragDivide;
    private float mDragStartX;
    private int mDragStartWidth;

    public MailLayoutHelper(MailActivity activity, OnePaneController controller) {
        mActivity = activity;
        mController = controller;
    }

    public float getSlideRatio() {
        return mSlideRatio;
    }

    /** The list's share of its widest width, from 0 to 1; 0 (unset) keeps the whole range. */
    public void setSlideRatio(float ratio) {
        mSlideRatio = ratio <= 0f ? DEFAULT_RATIO : Math.min(ratio, 1f);
    }

    public void initLayout() {
        mListPane = mActivity.findViewById(R.id.content_pane);
        mDragDivide = mActivity.findViewById(R.id.drag_divide_view);
        if (mDragDivide != null) {
            mDragDivide.setOnTouchListener(this::onDragTouch);
        }
        invalidateLayout();
    }

    private boolean onDragTouch(View view, MotionEvent event) {
        if (mListPane == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragStartX = event.getRawX();
                mDragStartWidth = mListPane.getWidth();
                mDragDivide.setDragMode(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                final float range = ScreenUtils.getDragRange(mActivity);
                if (range > 0) {
                    setSlideRatio(Math.max(Float.MIN_VALUE,
                            (mDragStartWidth + event.getRawX() - mDragStartX) / range));
                    invalidateLayout();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragDivide.setDragMode(false);
                return true;
            default:
                return false;
        }
    }

    /** Sizes the list pane for the screen and the ratio. */
    public void invalidateLayout() {
        final boolean largeScreen = ScreenUtils.isLargeScreen(mActivity);
        updateDragDivideVisibility(largeScreen && mController.canExpandDrawer());
        if (mListPane == null) {
            return;
        }
        final ViewGroup.LayoutParams lp = mListPane.getLayoutParams();
        if (lp == null) {
            return;
        }
        final int width = largeScreen && mController.isTwoPaneMode()
                ? (int) (ScreenUtils.getDragRange(mActivity) * mSlideRatio)
                : ViewGroup.LayoutParams.MATCH_PARENT;
        if (lp.width != width) {
            lp.width = width;
            mListPane.setLayoutParams(lp);
        }
    }

    /** The drawer expanded or collapsed: the panes are laid out again. */
    public void invalidateLayoutForExpand() {
        invalidateLayout();
    }

    public void updateDragDivideVisibility(boolean visible) {
        if (mDragDivide != null) {
            mDragDivide.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** A drag in progress ends when the screen pauses. */
    public void onPause() {
        if (mDragDivide != null && DragDivideView.isInDrag()) {
            mDragDivide.setDragMode(false);
        }
    }
}
