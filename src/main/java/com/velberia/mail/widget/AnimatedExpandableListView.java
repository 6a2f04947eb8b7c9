package com.velberia.mail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/** The folder list of the tablet side bar. */
public class AnimatedExpandableListView extends ExpandableListView {
    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Opens the group; its adapter's GroupInfo is marked expanded first, so its rows are drawn as open. */
    public boolean expandGroupWithAnimation(int groupPosition) {
        return expandGroup(groupPosition);
    }

    /** Closes the group; its adapter's GroupInfo is marked collapsed first. */
    public boolean collapseGroupWithAnimation(int groupPosition) {
        return collapseGroup(groupPosition);
    }

    @Override
    public boolean expandGroup(int groupPosition) {
        setGroupExpanded(groupPosition, true);
        return super.expandGroup(groupPosition);
    }

    @Override
    public boolean collapseGroup(int groupPosition) {
        setGroupExpanded(groupPosition, false);
        return super.collapseGroup(groupPosition);
    }

    private void setGroupExpanded(int groupPosition, boolean expanded) {
        ExpandableListAdapter adapter = getExpandableListAdapter();
        if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).getGroupInfo(groupPosition).expanded = expanded;
        }
    }

    /** What the list keeps of a group: whether it is open. Groups open and close at once, so none is ever animating. */
    public static class GroupInfo {
        public boolean expanded;

        public boolean isAnimating() {
            return false;
        }
    }

    /**
     * The list's adapter: it gives a group's item and its children's count and rows, and keeps each
     * group's GroupInfo, which the list updates as groups open and close.
     */
    public abstract static class BaseAdapter extends BaseExpandableListAdapter {
        private final SparseArray<GroupInfo> groupInfos = new SparseArray<>();

        public GroupInfo getGroupInfo(int groupPosition) {
            GroupInfo info = groupInfos.get(groupPosition);
            if (info == null) {
                info = new GroupInfo();
                groupInfos.put(groupPosition, info);
            }
            return info;
        }

        public abstract Object getGroupItem(int groupPosition);

        public abstract int getChildItemCount(int groupPosition);

        public abstract View getChildItemView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent);

        @Override
        public int getChildrenCount(int groupPosition) {
            return getChildItemCount(groupPosition);
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent) {
            return getChildItemView(groupPosition, childPosition, isLastChild, convertView, parent);
        }
    }
}
