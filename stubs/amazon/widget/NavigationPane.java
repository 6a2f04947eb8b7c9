// Stand-in for the Amazon device framework's navigation pane (amazon.widget, served by no registry): a vertical pane
// of a header, an expandable list of its menu (each group an item, its children the item's sub-menu) and a footer.
// Rows are the item's custom layout, or the platform's simple list row, with the title in text1 and the badge in
// text2, handed to the adapter interceptor before they show; a tap goes to the click listener first.
package amazon.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NavigationPane extends LinearLayout {

    /** What the pane is built with: its title, how many children show at first, the custom row layouts. */
    public static class NavigationPaneConfiguration {
        private String mApplicationTitle;
        private int mVisibleChildLimit;
        private int[] mGroupLayouts = new int[0];
        private int[] mChildLayouts = new int[0];

        public void setApplicationTitle(String title) {
            mApplicationTitle = title;
        }

        public void setVisibleChildLimit(int limit) {
            mVisibleChildLimit = limit;
        }

        public void registerCustomGroupLayouts(int[] layouts) {
            mGroupLayouts = layouts;
        }

        public void registerCustomChildLayouts(int[] layouts) {
            mChildLayouts = layouts;
        }
    }

    public interface OnNavigationMenuItemClickListener {
        boolean onNavigationMenuItemClick(NavigationPaneMenuItem item, View itemView);
    }

    private final FrameLayout mHeader;
    private final FrameLayout mFooter;
    private final ExpandableListView mList;
    private final MenuAdapter mAdapter = new MenuAdapter();
    private NavigationPaneMenu mMenu = new NavigationPaneMenu();
    private NavigationPaneMenuAdapterInterceptor mInterceptor;
    private OnNavigationMenuItemClickListener mListener;

    public NavigationPane(Context context, NavigationPaneConfiguration configuration) {
        super(context);
        setOrientation(VERTICAL);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(VERTICAL);
        mHeader = new FrameLayout(context);
        mList = new ExpandableListView(context);
        mFooter = new FrameLayout(context);
        content.addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        content.addView(mList, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        content.addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mList.setGroupIndicator(null);
        mList.setAdapter(mAdapter);
        mList.setOnGroupClickListener((parent, view, groupPosition, id) ->
                mListener != null && mListener.onNavigationMenuItemClick(mMenu.getItem(groupPosition), view));
        mList.setOnChildClickListener((parent, view, groupPosition, childPosition, id) ->
                mListener != null && mListener.onNavigationMenuItemClick(
                        mMenu.getItem(groupPosition).getSubMenu().getItem(childPosition), view));
    }

    public void setNavigationPaneMenuAdapterInterceptor(NavigationPaneMenuAdapterInterceptor interceptor) {
        mInterceptor = interceptor;
    }

    public void setOnNavigationMenuItemClickListener(OnNavigationMenuItemClickListener listener) {
        mListener = listener;
    }

    public NavigationPaneMenu getMenu() {
        return mMenu;
    }

    public void setMenu(NavigationPaneMenu menu) {
        mMenu = menu;
        mAdapter.notifyDataSetChanged();
    }

    public void setHeader(View header) {
        mHeader.removeAllViews();
        mHeader.addView(header);
    }

    public void setFooter(View footer) {
        mFooter.removeAllViews();
        mFooter.addView(footer);
    }

    /** Opens the group of the item; false when it is no top item of the menu. */
    public boolean expandGroup(NavigationPaneMenuItem item) {
        int group = groupOf(item);
        return group >= 0 && mList.expandGroup(group);
    }

    public boolean collapseGroup(NavigationPaneMenuItem item) {
        int group = groupOf(item);
        return group >= 0 && mList.collapseGroup(group);
    }

    /** Scrolls the list to the item's row (a top item's, or its group's when it is a child). */
    public void scrollToItem(NavigationPaneMenuItem item, boolean smooth) {
        for (int group = 0; group < mMenu.size(); group++) {
            NavigationPaneMenuItem top = mMenu.getItem(group);
            int child = -1;
            if (top.hasSubMenu()) {
                for (int i = 0; i < top.getSubMenu().size(); i++) {
                    if (top.getSubMenu().getItem(i) == item) {
                        child = i;
                    }
                }
            }
            if (top == item || child >= 0) {
                long packed = child >= 0 ? ExpandableListView.getPackedPositionForChild(group, child)
                        : ExpandableListView.getPackedPositionForGroup(group);
                int position = mList.getFlatListPosition(packed);
                if (smooth) {
                    mList.smoothScrollToPosition(position);
                } else {
                    mList.setSelection(position);
                }
                return;
            }
        }
    }

    private int groupOf(NavigationPaneMenuItem item) {
        for (int group = 0; group < mMenu.size(); group++) {
            if (mMenu.getItem(group) == item) {
                return group;
            }
        }
        return -1;
    }

    private View makeRow(NavigationPaneMenuItem item, View convertView, ViewGroup parent) {
        int layout = item.getCustomLayoutResourceId() != -1 ? item.getCustomLayoutResourceId()
                : android.R.layout.simple_expandable_list_item_2;
        View row = convertView != null && Integer.valueOf(layout).equals(convertView.getTag(android.R.id.content))
                ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        row.setTag(android.R.id.content, layout);
        TextView title = row.findViewById(android.R.id.text1);
        if (title != null) {
            title.setText(item.getTitle());
        }
        TextView badge = row.findViewById(android.R.id.text2);
        if (badge != null) {
            badge.setText(item.getBadgeText());
        }
        ImageView icon = row.findViewById(android.R.id.icon);
        if (icon != null) {
            icon.setImageDrawable(item.getIcon());
        }
        View check = row.findViewById(android.R.id.checkbox);
        if (check instanceof CheckBox) {
            check.setVisibility(item.isCheckable() ? VISIBLE : GONE);
            ((CheckBox) check).setChecked(item.isChecked());
        }
        return row;
    }

    private class MenuAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            return mMenu.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            NavigationPaneMenuItem item = mMenu.getItem(groupPosition);
            return item.hasSubMenu() ? item.getSubMenu().size() : 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mMenu.getItem(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mMenu.getItem(groupPosition).getSubMenu().getItem(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return mMenu.getItem(groupPosition).getItemId();
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return mMenu.getItem(groupPosition).getSubMenu().getItem(childPosition).getItemId();
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            NavigationPaneMenuItem item = mMenu.getItem(groupPosition);
            View row = makeRow(item, convertView, parent);
            if (mInterceptor != null) {
                mInterceptor.updateGroupView(groupPosition, isExpanded, row, item);
            }
            return row;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent) {
            NavigationPaneMenuItem item = mMenu.getItem(groupPosition).getSubMenu().getItem(childPosition);
            View row = makeRow(item, convertView, parent);
            if (mInterceptor != null) {
                mInterceptor.updateChildView(groupPosition, childPosition, isLastChild, row, item);
            }
            return row;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
