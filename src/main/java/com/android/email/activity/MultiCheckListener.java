/*
 * Lets the user check or uncheck list rows by touching and dragging along a strip of width
 * check_box_layout_width at the right edge of the ListView, and keeps an action bar selection
 * counter and select-all popup in step with the checks. onTouch splits each event by x. Inside the
 * strip, a down picks the row and a target state, the inverse of that row's current state. Moves
 * then apply that state row by row as the finger crosses row borders, and an up commits the last
 * row. Outside the strip, it records that the gesture has left. onScrollStateChanged sets the
 * fling flag that stops a down from starting a drag, and the constructor builds the header views
 * that updateSelectViews later refreshes.
 */
package com.android.email.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.email.Email;
import com.android.email.R;

public class MultiCheckListener  implements View.OnTouchListener, AbsListView.OnScrollListener{
    /**
     * Which way the finger left the current row's border; DOWN means a larger adapter position.
     */
    private static enum OUT_OF_BORDER_DIRECTION { UP, DOWN };

    private Context mContext;
    private Activity mActivity;
    private ActionBar mActionBar;

    /**
     * Adapter position under the first down in the strip; it becomes INVALID_POSITION when a
     * gesture starts outside the strip, which keeps later moves and the up from changing checks.
     */
    private int mStartItemPosition;
    /**
     * Row the drag is currently over; its new state is written only when the finger leaves its
     * border or lifts.
     */
    private int mItemPositionToCheck;
    /**
     * Target state for the whole drag, fixed on the down as the opposite of the first row's state,
     * so a drag that starts on a checked row unchecks every row it crosses.
     */
    private boolean mCheckState;
    /**
     * Subtracted from adapter positions to get ListView child indexes, since getChildAt counts
     * only the visible children.
     */
    private int mFirstVisiblePosition;
    private ListView mListView;
    private MultiCheckBehavior mAdapter;
    /**
     * False while a finger is in the strip; while it is false, a move outside the strip is turned
     * into a cancel.
     */
    private boolean mScrollable;
    /**
     * True only during a fling, as set by onScrollStateChanged; a down in the strip during a fling
     * does not start a drag.
     */
    private boolean mIsScrolling;
    private boolean mDragable;
    /**
     * Vertical band of the current row, padded by one divider on each side; moves that stay inside
     * it change nothing.
     */
    private int mBorderTop;
    private int mBorderBottom;
    private Resources mResources;
    private int mLayoutDividerSize;
    private OUT_OF_BORDER_DIRECTION mDirection;
    /**
     * Set once any down or move of the gesture lands outside the strip, and cleared on up; while
     * it is set, strip moves without an active drag are not replayed as downs.
     */
    private boolean mTouchOutofRange = false;

    private View selectionView = null;
    private ViewGroup selectionSpinner  = null;
    private TextView selectionTitle = null;

    private SkyListPopupWindow dropdown = null;

    /**
     * Guard that drops a second tap on cancel or on the spinner while the popup is open or back
     * has already been sent; a popup item click or a dismiss clears it.
     */
    private boolean mActionItemClicked = false;

    /**
     * X threshold recomputed on each event; touches with a larger x fall in the check strip.
     */
    private int mListViewScrollRange;

    /**
     * The context must be an Activity, because it is cast to one for its action bar and inflater;
     * setSelectViews runs here, so the adapter must already be usable.
     */
    public MultiCheckListener(Context context, ListView listView, MultiCheckBehavior adapter) {
        mContext = context;
        mActivity = (Activity) mContext;
        mActionBar = mActivity.getActionBar();
        mListView = listView;
        mAdapter = adapter;
        mScrollable = true;
        mIsScrolling = false;
        mDragable = false;
        mResources = mContext.getResources();

        mLayoutDividerSize = (int) mResources.getDimension(R.dimen.listview_divider_height);
        setSelectViews();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        int checkBoxWidth = (int) mResources.getDimension(R.dimen.check_box_layout_width);
        int deviceWidth = mResources.getDisplayMetrics().widthPixels;
        // With this flag set, the strip is measured from the touched view's width instead of the
        // screen width, so it stays at the right edge of a narrower window.
        if (Email.NOTUSE_FRAGMENT_IF_DUALWINDOW) {
            if (v != null) deviceWidth = v.getWidth();
        }
        // Example: a width of 720 and a check box width of 96 give a threshold of 624, so a touch
        // at x 630 falls in the strip.
        mListViewScrollRange = deviceWidth - checkBoxWidth;
        boolean handled = false;


        if (event.getX() > mListViewScrollRange) {
            mScrollable = false;

            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // During a fling mDragable stays false, so later strip moves are replayed as downs
                // until one of them starts the drag.
                if (!mIsScrolling) {
                    mDragable = true;
                }

                int startYPosition = (int) event.getY();

                // An x of 0 is passed so that only the row under y matters, whatever x the finger
                // is at.
                mStartItemPosition = mListView.pointToPosition(0, startYPosition);
                if (mStartItemPosition == mListView.INVALID_POSITION) {
                    break;
                }

                mFirstVisiblePosition = mListView.getFirstVisiblePosition();
                if (mFirstVisiblePosition == mListView.INVALID_POSITION) {
                    break;
                }

                // Converts the adapter position to a visible child index.
                View view = mListView.getChildAt(mStartItemPosition - mFirstVisiblePosition);
                if (view == null) {
                    break;
                }

                setBorder(view);
                view.setPressed(true);
                view.playSoundEffect(SoundEffectConstants.CLICK);
                if (mAdapter != null) {
                    // Without an adapter, mCheckState keeps its value from the previous gesture.
                    mCheckState = !mAdapter.getCheckedState(view, mStartItemPosition);
                }
                mItemPositionToCheck = mStartItemPosition;
                break;

            case MotionEvent.ACTION_UP:
                // Commits the row the finger is on when it lifts; rows passed earlier were already
                // set during the moves.
                if (mDragable && mStartItemPosition != AdapterView.INVALID_POSITION) {
                    if (mAdapter != null) {
                        mAdapter.setChecked(mItemPositionToCheck, mCheckState, true);
                        updateSelectViews();
                    }
                }
                mTouchOutofRange = false;
                mDragable = false;
                mScrollable = true;
                break;

            case MotionEvent.ACTION_MOVE:

                if (mDragable) {
                    if (mStartItemPosition == mListView.INVALID_POSITION) {
                        break;
                    }

                    int curY = (int) event.getY();

                    mFirstVisiblePosition = mListView.getFirstVisiblePosition();

                    View currentView = mListView.getChildAt(mItemPositionToCheck - mFirstVisiblePosition);
                    boolean curCheckState = mAdapter.getCheckedState(currentView, mItemPositionToCheck);

                    // While the finger is still inside the current row's padded band, only the
                    // pressed look changes, and only for a row not yet in the target state.
                    if (isInBorder(curY)){
                        if(curCheckState != mCheckState){

                            currentView.setPressed(true);
                        }
                        break;
                    }
                    // Moves the band to the row now under the finger, before the row being left is
                    // committed below.
                    changeBorder(curY);

                    // Commits the row the finger has just left.
                    if (mAdapter != null) {
                        mAdapter.setChecked(mItemPositionToCheck, mCheckState, true);
                    }

                    int curItemPosition = mListView.pointToPosition(0, curY);
                    if (curItemPosition != mListView.INVALID_POSITION) {
                        mDirection = getDirection(curItemPosition);
                        boolean needNotify = true;
                        if (mAdapter != null) {
                            // Fills in rows skipped between events so a fast drag leaves no gaps:
                            // going down from row 3 to row 7, the loop sets 4, 5 and 6, and row 7
                            // waits to be committed when the finger leaves it; going up from 7 to
                            // 3, it sets 6, 5 and 4.
                            if (mDirection == OUT_OF_BORDER_DIRECTION.DOWN) {
                                if (mItemPositionToCheck != curItemPosition - 1) {
                                    for (int i = mItemPositionToCheck + 1; i < curItemPosition; i++) {
                                        mAdapter.setChecked(i, mCheckState, needNotify);
                                    }
                                }
                            } else {
                                if (mItemPositionToCheck != curItemPosition + 1) {
                                    for (int i = mItemPositionToCheck - 1; i > curItemPosition; i--) {
                                        mAdapter.setChecked(i, mCheckState, needNotify);
                                    }
                                }
                            }
                            updateSelectViews();
                        }
                        // The row under the finger becomes the pending row even when the adapter
                        // is null.
                        mItemPositionToCheck = curItemPosition;
                    }
                } else {
                    // A strip move with no active drag, while no part of the gesture has left the
                    // strip, is rerun as a down so a drag can begin once a fling has ended; the
                    // event object itself is changed to a down.
                    if(!mTouchOutofRange){
                        // The finger moved into the check box area: handle it as a new touch down
                        event.setAction(MotionEvent.ACTION_DOWN);
                        onTouch(v,event);
                    }
                }
                break;
            }
            // Every event in the strip is reported as consumed, so the ListView does not scroll
            // from it.
            handled = true;
        }else{

            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Invalidating the start keeps later moves in this gesture from reusing the
                // previous gesture's row.
                mStartItemPosition = AdapterView.INVALID_POSITION;
                mTouchOutofRange = true;
                // Returning true consumes the down, so the ListView never sees it while idle;
                // during a fling the down is passed on to the list.
                if(!mIsScrolling){
                    return true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Leaving the strip ends the drag: the pending row is committed, and no more rows
                // change until the next down.
                mTouchOutofRange = true;
                mDragable = false;
                if (mStartItemPosition == AdapterView.INVALID_POSITION) {
                    break;
                }
                if (mAdapter != null) {
                    mAdapter.setChecked(mItemPositionToCheck, mCheckState, true);
                }
                // If the gesture came from the strip, the list receives a cancel instead of a
                // move, so it does not start scrolling mid-gesture.
                if (!mScrollable) {
                    event.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;

            case MotionEvent.ACTION_UP:
                mTouchOutofRange = false;
                mDragable = false;
                mScrollable = true;
                break;

            }
        }
        return handled;
    }

    /**
     * Equal positions count as UP.
     */
    public OUT_OF_BORDER_DIRECTION getDirection(int curItemPosition) {
        return ((curItemPosition - mItemPositionToCheck) > 0)
            ? OUT_OF_BORDER_DIRECTION.DOWN : OUT_OF_BORDER_DIRECTION.UP;
    }

    /**
     * Both bounds are exclusive: for a row with top 100 and bottom 180 and a 2 pixel divider, the
     * band is 98 to 182, and only y from 99 to 181 counts as inside.
     */
    public boolean isInBorder(int curY) {
        return (mBorderTop < curY && curY < mBorderBottom) ? true : false;
    }

    /**
     * Keeps the old band when y is over no visible row, so the next move is compared with the
     * previous band again.
     */
    public void changeBorder(int y) {
        int itemPosition = mListView.pointToPosition(0, y);
        View view = mListView.getChildAt(itemPosition - mFirstVisiblePosition);
        if (view != null) {
            setBorder(view);
        }
    }

    public void setBorder(View view) {
        if (view != null) {
            int top = view.getTop();
            int bottom = view.getBottom();
            mBorderTop = top - mLayoutDividerSize;
            mBorderBottom = bottom + mLayoutDividerSize;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Of the scroll states, only a fling sets the flag; idle and finger-driven scrolling clear
        // it.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            mIsScrolling = false;
        } else {
            mIsScrolling = true;
        }
    }

    /**
     * Removes the custom selection view and restores the up arrow, the title and the home icon.
     */
    public void finishSelectionMode(){
        // We're not selectable anymore, so get rid of the item picker
        if (mActionBar != null) {
            mActionBar.setCustomView(null);
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP
                    | ActionBar.DISPLAY_SHOW_TITLE
                    | ActionBar.DISPLAY_SHOW_HOME);
        }
    }

    /**
     * Builds the selection header only when Email's popup-list flag is set: it reuses a custom
     * view already on the action bar, or otherwise inflates action_mode, and creates the views and
     * the popup once, keeping them in fields.
     */
    private void setSelectViews(){
        if(Email.VEGA_MULTI_CHECK_POPUP_LIST){
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

            int num = mAdapter.getSelectedCount();
            ViewGroup actionCustomView = (ViewGroup)mActionBar.getCustomView();

            if(selectionView == null){
                selectionView = (actionCustomView != null) ? actionCustomView
                        : mActivity.getLayoutInflater().inflate(R.layout.action_mode, null);

                selectionSpinner = (ViewGroup) UiUtilities
                        .getView(selectionView, R.id.selection);
                selectionTitle = (TextView) UiUtilities.getView(selectionView, R.id.selection_title);
                View cancleView = UiUtilities.getView(selectionView, R.id.cancel);
                // Cancel sends a single back press; the guard drops any repeated taps.
                cancleView.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        if(!mActionItemClicked){
                            mActivity.onBackPressed();
                            mActionItemClicked = true;
                        }
                    }
                });
            }

            selectionTitle.setText(mActivity.getResources().getQuantityString(R.plurals.number_selected_messages, num, Integer.valueOf(num)));
            if(dropdown == null){
                dropdown = new SkyListPopupWindow(mActivity, selectionSpinner, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            // The popup holds one entry: deselect all when every list row is selected and there is
            // at least one row, otherwise select all; with 5 rows and 5 selected it offers
            // deselect, and with 0 rows it offers select.
            long[] ids;
            if(num == mListView.getCount() && num != 0){
                ids = new long[]{R.id.menu_multi_deselect_all};
            }else{
                ids = new long[]{R.id.menu_multi_select_all};
            }

            dropdown.setInternalWidth();
            dropdown.createAdapter(ids);

            dropdown.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // Each choice updates every row, refreshes the header and releases the guard.
                    dropdown.dismiss();
                    switch((int) id){
                    case R.id.menu_multi_select_all:
                        mAdapter.updateSelectedAll(true);
                        updateSelectViews();
                        mActionItemClicked = false;
                        break;
                    case R.id.menu_multi_deselect_all:
                        mAdapter.updateSelectedAll(false);
                        updateSelectViews();
                        mActionItemClicked = false;
                        break;
                    }
                }
            });

            dropdown.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    mActionItemClicked = false;
                }
            });

            selectionSpinner.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Shows the popup only when the list has rows and no other action is pending.
                    if(!mActionItemClicked){
                        if(mListView.getCount() == 0){
                            // do not show popup if nothing is shown
                        }else{
                            dropdown.show();
                            mActionItemClicked = true;
                        }
                    }
                }
            });

            // A newly inflated header is attached here; a reused one is already on the action bar.
            if(actionCustomView == null){
                mActionBar.setCustomView(selectionView);
            }
        }
    }

    /**
     * Recomputes the count text and the single popup entry after checks change, then invalidates
     * the action bar's custom view so it redraws; when the flag is set, it relies on the views and
     * popup that setSelectViews built.
     */
    public void updateSelectViews(){
        if(Email.VEGA_MULTI_CHECK_POPUP_LIST){
            long[] ids;
            int num = mAdapter.getSelectedCount();
            selectionTitle.setText(mActivity.getResources().getQuantityString(R.plurals.number_selected_messages, num, Integer.valueOf(num)));
            if (num == mListView.getCount() && num != 0) {
                ids = new long[]{R.id.menu_multi_deselect_all};
            } else {
                ids = new long[]{R.id.menu_multi_select_all};
            }

            dropdown.createAdapter(ids);
            mActionBar.getCustomView().invalidate();
        }
    }

}
