/*
 * Single-choice list adapter over a caller-supplied list of groups; each row shows the group title
 * and a checkbox that is checked only at the selected position. setGroupData replaces the list
 * without notifying the view, while setSelectedPosition stores the index and notifies so rows
 * redraw. getSelectedGroupId reads the group id at the stored index. The selection starts at 0, so
 * the first group counts as selected until changed.
 */
package com.android.mail.group.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.baseutils.LogUtils;
import com.android.mail.group.model.GroupDataInfo;
import com.android.mail.group.ui.GroupListItemView;

import java.util.ArrayList;

public class GroupListAdapter extends BaseAdapter {
    private Context mContext;

    /**
     * Public and replaceable at any time; null is treated as empty, so getCount returns 0, getItem
     * returns null and getView returns null.
     */
    public ArrayList<GroupDataInfo> mData; // data source

    /**
     * Index into mData of the single checked row.
     */
    private int mSelectPosition = 0;

    private String TAG = "ContactGroupAdapter";

    public GroupListAdapter(Context context) {
        mContext = context;
    }

    @Override
    public View getView(final int position, View v, ViewGroup viewGroup) {
        if (mData == null) {
            LogUtils.w(TAG, "getView mData is null , return");
            return null;
        }
        GroupDataInfo data = mData.get(position);
        GroupListItemView groupItemView;
        // A recycled view is reused only if it is a GroupListItemView; anything else is replaced
        // by a freshly inflated row.
        if (v == null || (!(v instanceof GroupListItemView))) {
            groupItemView = (GroupListItemView)LayoutInflater.from(mContext)
                    .inflate(R.layout.list_item_groupfolder, null);
        } else {
            groupItemView = (GroupListItemView) v;
        }

        //show the checkbox first
        groupItemView.mCheckBox.setVisibility(View.VISIBLE);

        // Both branches set the checkbox, because a recycled row may still carry the check state
        // of another position.
        if (position == mSelectPosition) {
            groupItemView.mCheckBox.setChecked(true);
        } else {
            groupItemView.mCheckBox.setChecked(false);
        }

        groupItemView.mDisplaynameView.setText(data.getGroupTitle());

        return groupItemView;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers cannot tell rows apart by id.
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (mData != null) {
            return mData.get(position);
        } else {
            return null;
        }
    }

    @Override
    public int getCount() {
        if (mData != null) {
            return mData.size();
        } else {
            return 0;
        }
    }

    public void setGroupData(ArrayList<GroupDataInfo> groupList) {
        // Does not notify the view; callers refresh the list themselves or call
        // setSelectedPosition, which does notify.
        mData = groupList;
    }

    public void setSelectedPosition(int pos){
        mSelectPosition = pos;
        notifyDataSetChanged();
    }

    /**
     * Returns -1 when there is no data; otherwise the stored position must be a valid index into
     * mData.
     */
    public long getSelectedGroupId(){
        if(mData!=null){
            return mData.get(mSelectPosition).getGroupId();
        }else{
            LogUtils.w(TAG, "getSelectedGroupId mData is null , return");
        }
        return -1;
    }
}
