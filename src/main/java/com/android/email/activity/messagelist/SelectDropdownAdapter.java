/*
 * Supplies the rows of a select-all / deselect-all popup list from its own string array rather
 * than the ArrayAdapter's storage. setMenuEnable rebuilds the localized labels, picks which labels
 * to show, stores the enabled flags and then notifies observers. getView inflates each row and
 * attaches the click listener that matches the row's label text. Listeners are read only when a
 * row is built, so rows drawn before a listener is set keep what they had.
 */
package com.android.email.activity.messagelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.email.R;

public class SelectDropdownAdapter extends ArrayAdapter<String> {

    protected Context mContext;
    /**
     * Row labels; null means an empty list, since getCount then returns 0. setItems replaces the
     * reference as a whole.
     */
    private String[] mItems;
    private View.OnClickListener mSelectAllClickListener;
    private View.OnClickListener mUnselectAllClickListener;

    private boolean mSelectAllEnable = true;
    private boolean mUnselectAllEnable = true;

    private String[] menuAll = null;
    private String[] menuSelectAll = null;
    private String[] menuUnselectAll = null;

    public SelectDropdownAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        mContext = context;
    }

    @Override
    public boolean isEnabled(int position) {
        // Enablement is looked up by label text, not by index: when only the deselect label is
        // shown, position 0 reports mUnselectAllEnable.
        if (mItems[position].equals(mContext.getString(R.string.p1_select_all))) {
            return mSelectAllEnable;
        } else if (mItems[position].equals(mContext.getString(R.string.deselect_all_action))) {
            return mUnselectAllEnable;
        }
        return super.isEnabled(position);
    }

    public void setItems(String[] item) {
        mItems = item;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so each row's
        // listener is bound from the current fields.
        LayoutInflater inflater =
                (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView v = (TextView) inflater.inflate(R.layout.selection_popup_row, parent, false);
        v.setBackgroundResource(R.drawable.account_drawer_mailbox_selector);
        v.setText(mItems[position]);
        if (mItems[position].equals(mContext.getString(R.string.p1_select_all))) {
                v.setOnClickListener(mSelectAllClickListener);
        } else if (mItems[position].equals(mContext.getString(R.string.deselect_all_action))) {
                v.setOnClickListener(mUnselectAllClickListener);
        } else {
            // Rows whose text matches neither label get no click handler.
            v.setOnClickListener(null);
        }
        return v;
    }

    @Override
    public String getItem(int position) {
        // When mItems is set, positions index that array directly; otherwise the call falls
        // through to the base adapter's storage.
        return mItems != null ? mItems[position] : super.getItem(position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return super.getDropDownView(position, convertView, parent);
    }

    @Override
    public int getCount() {
        return mItems != null ? mItems.length : 0;
    }

    /**
     * With isRemoveSelectAll false, the list is never emptied: equal flags, whether both true or
     * both false, show the full two-item menu.
     */
    public void setMenuEnable(boolean selectAllEmable, boolean unselectAllEnable) {
        setMenuEnable(selectAllEmable, unselectAllEnable, false);
    }

    public void setMenuEnable(boolean selectAllEmable, boolean unselectAllEnable, boolean isRemoveSelectAll) {
        // The labels are rebuilt from resources on each call, so they reflect the context's
        // current strings.
        setMenuString();
        mSelectAllEnable = selectAllEmable;
        mUnselectAllEnable = unselectAllEnable;

        // Example: (true, false) shows only select-all and (false, true) only deselect-all; equal
        // flags show both, unless isRemoveSelectAll is set, which leaves the list empty.
        if (mSelectAllEnable && !mUnselectAllEnable) {
            setItems(menuSelectAll);
        } else if (mUnselectAllEnable && !mSelectAllEnable) {
            setItems(menuUnselectAll);
        } else if (!isRemoveSelectAll) {
            setItems(menuAll);
        } else {
            setItems(null);
        }
        // Tells attached views to redraw with the new array and enabled flags.
        this.notifyDataSetChanged();
    }

    public void setSelectAllClickListener(View.OnClickListener clickListener) {
        mSelectAllClickListener = clickListener;
    }

    public void setUnselectAllClickListener(View.OnClickListener clickListener) {
        mUnselectAllClickListener = clickListener;
    }

    public void setMenuString() {
        menuAll = new String[]{mContext.getString(R.string.p1_select_all),
                mContext.getString(R.string.deselect_all_action)};

        menuSelectAll = new String[]{mContext.getString(R.string.p1_select_all)};
        menuUnselectAll = new String[]{mContext.getString(R.string.deselect_all_action)};
    }
}
