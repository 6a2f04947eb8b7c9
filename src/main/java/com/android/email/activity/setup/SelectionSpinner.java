package com.android.email.activity.setup;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.email.R;

/**
 * The selection mode's select button: tapped, it opens a pop-up list that offers to select all rows (item 1) while
 * some are left, or to clear the selection (item 2) once all are selected.
 */
public class SelectionSpinner {
    public static final int ITEM_SELECT_ALL = 1;
    public static final int ITEM_DESELECT_ALL = 2;

    private final Context mContext;
    private final LinearLayout mButton;
    private final TextView mButtonText;
    private final SelectionPopupList.OnPopupItemClickListener mListener;
    private SelectionPopupList mPopupList;
    private boolean mAllSelected;

    public SelectionSpinner(Context context, LinearLayout button, TextView buttonText,
            SelectionPopupList.OnPopupItemClickListener listener) {
        mContext = context;
        mButton = button;
        mButtonText = buttonText;
        mListener = listener;
        mButton.setOnClickListener(v -> showPopupList());
    }

    /** The button shows the count selected; the pop-up then offers what is left to do. */
    public void updateSelectAllMode(int selectedCount, int totalCount) {
        mAllSelected = totalCount > 0 && selectedCount >= totalCount;
        mButtonText.setText(mContext.getString(R.string.selection_mode_selected, selectedCount));
    }

    public void showPopupList() {
        dismissPopupList();
        int id = mAllSelected ? ITEM_DESELECT_ALL : ITEM_SELECT_ALL;
        String label = mContext.getString(mAllSelected ? R.string.deselect_all_action : R.string.select_all_action);
        mPopupList = new SelectionPopupList(mContext, mButton, new int[] {id}, new String[] {label}, mListener);
        mPopupList.show();
    }

    public boolean isPopupShown() {
        return mPopupList != null && mPopupList.isShowing();
    }

    public void dismissPopupList() {
        if (mPopupList != null) {
            mPopupList.dismiss();
            mPopupList = null;
        }
    }
}
