/*
 * Binds quick response rows from a cursor into QuickResponseItem views and draws their check state
 * from a shared QuickResponseSelectionSet. Two flags control bindView: multi mode shows the select
 * control, and select-all mode marks every row checked; otherwise each row is checked only if its
 * id is in the set. changeSelection flips one row, toggles its id in the set, and asks the set to
 * announce select-all or unselect-all when the selected count crosses the row count.
 */
package com.huawei.email.activity.setup;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.android.baseutils.LogUtils;
import com.android.email.utils.Utils;

import java.util.HashSet;

public class QuickResponsesAdapter extends CursorAdapter {
    private static final String TAG = "QuickResponsesAdapter";
    /** the view inflater of the list view */
    private final LayoutInflater mInflater;
    /** if the list view in multiple select mode */
    private boolean mInMutilMode = false;
    /** if the list view in select all mode */
    private boolean mIsSelectAll = false;
    /** all the selected data of this adapter */
    private final QuickResponseSelectionSet mSelectedSet;

    public QuickResponsesAdapter(Context paramContext, QuickResponseSelectionSet selectedSet) {
        // Starts with no cursor and flags 0, so no rows exist until a cursor is supplied to the
        // adapter.
        super(paramContext, null, 0);
        mInflater = (LayoutInflater)paramContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSelectedSet = selectedSet;
    }

    @Override
    public View newView(Context paramContext, Cursor paramCursor, ViewGroup paramViewGroup) {
        return mInflater.inflate(R.layout.quick_responses_item_layout, paramViewGroup, false);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only the last row hides its divider. For example, with 4 rows, positions 0 to 2 show one
        // and position 3 does not.
        View view = super.getView(position, convertView, parent);
        if (view instanceof QuickResponseItem) {
            ((QuickResponseItem)view).showDivider(position != getCount() - 1);
        }
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor c) {
        if (!(view instanceof QuickResponseItem)) {
            LogUtils.w(TAG, "bindView->is not QuickResponseItem");
            return;
        }
        final QuickResponseItem currentQrItem = (QuickResponseItem)view;
        // The cursor must expose columns named "_id", "quickResponse" and "uri".
        long id = c.getLong(c.getColumnIndex("_id"));
        String quickResponse = c.getString(c.getColumnIndex("quickResponse"));
        Uri Uri = Utils.getValidUri(c.getString(c.getColumnIndex("uri")));
        currentQrItem.setResponse(quickResponse);
        currentQrItem.setResponseUri(Uri);
        currentQrItem.setResponseId(id);
        if (mInMutilMode) {
            currentQrItem.showSelectView();
            // In select-all mode every row is drawn checked, whatever the set holds.
            if (mIsSelectAll) {
                currentQrItem.setItemSelected(true);
            } else {
                if (mSelectedSet.containsId(currentQrItem.getResponseId())) {
                    // selected
                    currentQrItem.setItemSelected(true);
                } else {
                    currentQrItem.setItemSelected(false);
                }
            }
        } else {
            // Leaving multi mode both unchecks and hides the select control, so re-entering it
            // starts from the set's state.
            currentQrItem.setItemSelected(false);
            currentQrItem.hidSelectView();
        }
    }

    public void changeSelection(QuickResponseItem view) {
        // On an empty adapter nothing is toggled.
        if (0 >= getCount()) {
            LogUtils.w(TAG, "changeSelection->adapter has no item");
            return;
        }
        view.setItemSelected(!view.isItemSelected());
        /** change the set data */
        mSelectedSet.toggle(view.getResponseId());
        // For example, with 3 rows and 2 selected outside select-all mode, tapping the third row
        // makes size 3 equal to count 3, so the set sends onSelectAll. In select-all mode,
        // unchecking one row drops size to 2, below 3, so it sends onUnselectAll. mIsSelectAll
        // itself changes only through activeSelectAll and quitSelectAll.
        if (!mIsSelectAll && mSelectedSet.size() == getCount()) {
            // last one.
            mSelectedSet.toggleSelectAll();
        } else if (mIsSelectAll && mSelectedSet.size() < getCount()) {
            // first one.
            mSelectedSet.toggleUnselectAll();
        }
    }

    public HashSet<Long> getAllIds() {
        Cursor c = getCursor();
        // Returns null rather than an empty set when there is no cursor or no rows.
        if (null == c || 0 == c.getCount()) {
            return null;
        }
        HashSet<Long> allSelections = new HashSet<Long>();
        c.moveToFirst();
        while (!c.isAfterLast()) {
            // Reads column 0 as the id. The walk moves the adapter's own cursor and leaves it
            // positioned after the last row.
            allSelections.add(c.getLong(0));
            c.moveToNext();
        }
        return allSelections;
    }

    public void quitMutilMode() {
        // Leaving multi mode also drops select-all, and activeSelectAll and quitSelectAll have no
        // effect outside multi mode.
        mInMutilMode = false;
        mIsSelectAll = false;
    }

    public void activeMutilMode() {
        mInMutilMode = true;
    }

    public boolean isSelectAll() {
        return mIsSelectAll;
    }

    public boolean isInMutilMode() {
        return mInMutilMode;
    }

    public void activeSelectAll() {
        if (mInMutilMode) {
            mIsSelectAll = true;
        }
    }

    public void quitSelectAll() {
        if (mInMutilMode) {
            mIsSelectAll = false;
        }
    }
}
