/*
 * Renders a tree of NavTreeNode objects into a navigation pane menu and keeps the two in step. The
 * constructor configures the pane with custom group and child layouts and may hide the list
 * divider. It also registers this object as the adapter interceptor, installs an empty menu and
 * creates a listener that pushes a node's name, icon and badge changes into the menu item stored
 * in its tag. The first update renders the tree. Later updates walk the tree and the current menu
 * side by side, refreshing matching items in place, and rebuild the whole menu when ids, counts or
 * submenu shape differ. Each item's data is its node, so the click wrapper and the group and child
 * view callbacks read node state while binding rows.
 */
package com.amazon.pim.platform.widget;

import amazon.widget.NavigationPane;
import amazon.widget.NavigationPaneMenu;
import amazon.widget.NavigationPaneMenuAdapterInterceptor;
import amazon.widget.NavigationPaneMenuItem;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.pim.platform.R;
import com.amazon.pim.platform.api.NavigationPaneInterface;

import java.util.List;

public class PlatNavigationPane implements NavigationPaneInterface,
        NavigationPaneMenuAdapterInterceptor {

    private static final String TAG = NavigationPaneInterface.class.getName();

    /**
     * Used for resources and text appearances when rows are bound.
     */
    private final Context mContext;
    private NavigationPane mNavPane;
    private NavigationPane.OnNavigationMenuItemClickListener mListener;
    private View mHeader;
    private View mFooter;
    /**
     * Shared by all rendered nodes. Each handler writes into the NavigationPaneMenuItem that
     * addItem or needRerender placed in the node's tag.
     */
    private OnNodeUpdateListener mNodeUpdateListener;

    /**
     * Caches the views found in a generated row and is stored as that row's tag, so a recycled row
     * skips the lookups. Group rows and child rows fill different fields.
     */
    static class ViewHolder {
        TextView nameView;
        TextView emailAddressView;
        TextView primaryText;
        TextView badgeCount;
        View checkbox;
        View colorChip;
        View childItem;
        View divider;
        LinearLayout expandableItemLayout;
    }

    public PlatNavigationPane(final Context context, final String applicationTitle,
            final boolean showDivider) {
        mContext = context;
        final NavigationPane.NavigationPaneConfiguration navConfig = new NavigationPane.NavigationPaneConfiguration();
        navConfig.setApplicationTitle(applicationTitle);
        navConfig.setVisibleChildLimit(0);
        // These layouts are registered so items can name them through setCustomLayoutResourceId in
        // addItem.
        navConfig.registerCustomGroupLayouts(new int[] { R.layout.navigation_account_menu_item,
                R.layout.navigation_expandable_menu_item, R.layout.navigation_buttons_item,
                R.layout.navigation_special_items, R.layout.navigation_blank_item});
        navConfig.registerCustomChildLayouts(new int[] { R.layout.navigation_item });

        mNavPane = new NavigationPane(context, navConfig);

        // Hide the divider by reaching into the pane's internal view hierarchy
        if (!showDivider) {
            // The divider belongs to the ExpandableListView expected as the second child of the
            // pane's first child. If the hierarchy differs, nothing changes and only a warning is
            // logged.
            boolean canHacked = false;
            if (mNavPane.getChildCount() > 0) {
                View view = mNavPane.getChildAt(0);
                if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 1) {
                    view = ((ViewGroup) view).getChildAt(1);
                    if (view instanceof ExpandableListView) {
                        ((ExpandableListView) view).setDividerHeight(0);
                        canHacked = true;
                    }
                }
            }

            if (!canHacked) {
                Log.w(TAG, "modify the hack!");
            }
        }

        // As interceptor, this object gets updateGroupView and updateChildView calls for the rows
        // the pane generates.
        mNavPane.setNavigationPaneMenuAdapterInterceptor(this);

        // Starting with an empty menu makes the first update take the direct render path.
        mNavPane.setMenu(new NavigationPaneMenu());
        mNodeUpdateListener = new OnNodeUpdateListener() {

            @Override
            public void onUpdateName(final NavTreeNode node) {
                ((NavigationPaneMenuItem) node.tag).setTitle(node.name);
            }

            @Override
            public void onUpdateIcon(final NavTreeNode node) {
                ((NavigationPaneMenuItem) node.tag).setIcon(node.icon);
            }

            // Check changes are not pushed here; needRerender reapplies checked state on the next
            // update.
            @Override
            public void onUpdateCheckStatus(final NavTreeNode node) {
            }

            @Override
            public void onUpdateBadgeText(final NavTreeNode node) {
                ((NavigationPaneMenuItem) node.tag).setBadgeText(node.badgeText);
            }
        };
    }

    /***** Interface Overrides *******/

    @Override
    public View getContentView() {
        // The pane itself is the view callers add to their layout.
        return mNavPane;
    }

    @Override
    public void setHeaderView(final View headerLayout) {
        mHeader = headerLayout;
        // A null view only clears the stored field; the pane's current header is left as it is.
        if (headerLayout != null) {
            mNavPane.setHeader(headerLayout);
        }
    }

    @Override
    public void setFooterView(final View footerLayout) {
        mFooter = footerLayout;
        // As with the header, null leaves the pane's footer unchanged.
        if (footerLayout != null) {
            mNavPane.setFooter(footerLayout);
        }
    }

    /**
     * Process nodes List to create platform specific widget.
     *
     * @param nodes list of nodes to be rendered
     * @param menu parent menu
     */
    private void renderNodes(final List<NavTreeNode> nodes, final NavigationPaneMenu menu) {
        // Header and AccountItem children go into the same menu right after their node, while an
        // Item with children and an ExpandableItem get submenus. Example: [Header H{A, B}, Item C]
        // yields the flat rows H, A, B, C. A type without a case adds nothing.
        for (final NavTreeNode n : nodes) {
            switch (n.type) {
                case Item:
                    if (n.hasNodes()) {
                        addMenu(menu, n);
                    } else {
                        addItem(menu, n);
                    }
                    break;
                case Dummy:
                    addItem(menu, n);
                    break;
                case Header:
                    // Header rows carry no node data or tag, so the node listener never updates
                    // them and the click wrapper consumes their clicks without calling the
                    // listener.
                    menu.addItem(n.name, NavigationPaneMenu.MenuItemType.GROUP_HEADER, n.id);
                    renderNodes(n.getNodes(), menu);
                    break;
                case AccountItem:
                    addItem(menu, n);
                    renderNodes(n.getNodes(), menu);
                    break;
                case ExpandableItem:
                    addMenu(menu, n);
                    break;
                case Button:
                    addItem(menu, n);
                    break;
                case VirtualItem:
                    addItem(menu, n);
                    break;
            }

        }
    }

    private void addMenu(final NavigationPaneMenu menu, final NavTreeNode n) {
        // The parent is added as a normal item first, and its children are then rendered into that
        // item's submenu.
        final NavigationPaneMenuItem item = addItem(menu, n);
        final NavigationPaneMenu subMenu = item.createSubMenu();
        renderNodes(n.getNodes(), subMenu);
    }

    private NavigationPaneMenuItem addItem(final NavigationPaneMenu menu, final NavTreeNode n) {

        // The item id is the node id, which needRerender later compares.
        final NavigationPaneMenuItem item = menu.addItem(n.name, NavigationPaneMenu.MenuItemType.NORMAL, n.id);
        item.setBadgeText(n.badgeText);
        item.setCheckable(n.checkable);
        // Checked state is applied only to checkable nodes.
        if (n.checkable) {
            item.setChecked(n.checked);
        }

        if (n.icon != null) {
            item.setIcon(n.icon);
        }

        // -1 means no custom layout; the view callbacks also skip nodes with -1.
        if (n.layoutId != -1) {
            item.setCustomLayoutResourceId(n.layoutId);
        }

        // Item and node point at each other: the item's data serves the click and view callbacks,
        // and the node's tag serves the update listener.
        item.setData(n);// for the click listener
        n.tag = item;
        n.setOnNodeUpdateListener(mNodeUpdateListener);
        return item;
    }

    @Override
    public boolean update(final NavTreeNode root) {
        final List<NavTreeNode> list = root.getNodes();
        final NavigationPaneMenu cmenu = mNavPane.getMenu();
        // An empty menu means nothing has been rendered yet, so no comparison is needed.
        if (cmenu.size() == 0) {
            renderNodes(list, cmenu);
        } else {
            // A false result still leaves every compared item refreshed in place by needRerender.
            final boolean rerender = needRerender(list, cmenu, 0);
            if (rerender) {
                // A fresh menu replaces every item and the node links held in their tags.
                final NavigationPaneMenu menu = new NavigationPaneMenu();
                renderNodes(list, menu);
                mNavPane.setMenu(menu);
            }
        }

        return true;
    }

    /**
     * @param list list used to render menu
     * @param cmenu current menu
     * @param menuStart start index
     * @return true if need to build menu.
     */
    private boolean needRerender(final List<NavTreeNode> list, final NavigationPaneMenu cmenu,
            final int menuStart) {
        // Walks list and cmenu together from menuStart. cindex moves one step per node plus the
        // flattened size of Header and AccountItem children, which mirrors renderNodes. Example:
        // list [Header H{A, B}, C] against rows H, A, B, C: H matches, the recursion from index 1
        // checks A and B, cindex becomes 3, and C matches; cindex 4 equals csize, so the result is
        // false. An extra row D would make 4 < 5 and force a rebuild.
        boolean result = true;
        final int size = list.size();
        final int csize = cmenu.size();
        int cindex = menuStart;
        int index = 0;
        while (index < size) {
            // The menu ran out while nodes remain, so nodes were added.
            if (cindex >= csize) {// more nodes than menu items
                return result;
            }
            // first check the node
            final NavTreeNode node = list.get(index);
            // cindex moves past this item before the fetch, so it already points at the first
            // flattened child when passed to the recursion.
            cindex++;
            final NavigationPaneMenuItem item = cmenu.getItem(cindex - 1);

            if (needRerender(node, item)) {
                return result;
            }

            // second check the children
            if (node.hasNodes()) {
                // Header and AccountItem don't create a subMenu but display the children on the
                // same level
                if (node.type == NavTreeNode.NodeType.Header || node.type == NavTreeNode.NodeType.AccountItem) {
                    final List<NavTreeNode> hlist = node.getNodes();
                    // This recursion starts mid-menu, so its own leftover check is off; the top
                    // level checks leftovers after the whole walk.
                    if (needRerender(hlist, cmenu, cindex)) {
                        return true;
                    }
                    // Skips the rows just compared, including nested flattened levels.
                    cindex += flatSize(hlist);
                } else if (!item.hasSubMenu()
                        || needRerender(node.getNodes(), item.getSubMenu(), 0)) {
                    return true;
                }
            }

            index++;
        }

        // Leftover items in a whole menu or submenu mean nodes were removed.
        return menuStart == 0 && cindex < csize;
    }

    /**
     * Counts the rows renderNodes puts into the same menu for these nodes: each node plus,
     * recursively, its Header and AccountItem children. Example: [Header{A, Header2{B, C}}] gives
     * 1 + (1 + 1 + 2) = 5 rows.
     */
    private static int flatSize(final List<NavTreeNode> nodes) {
        int count = 0;
        for (final NavTreeNode n : nodes) {
            count++;
            if ((n.type == NavTreeNode.NodeType.Header || n.type == NavTreeNode.NodeType.AccountItem)
                    && n.hasNodes()) {
                count += flatSize(n.getNodes());
            }
        }
        return count;
    }

    /**
     * Only the id decides a mismatch. On a match, title, badge, icon, data and check state are
     * copied onto the existing item, and the node is rebound so later listener updates reach this
     * item.
     */
    private boolean needRerender(final NavTreeNode node, final NavigationPaneMenuItem item) {
        boolean result = false;
        if (node.id != item.getItemId()) {
            result = true;
        } else {
            item.setTitle(node.name);

            item.setBadgeText(node.badgeText);

            // Unlike addItem, the icon is set even when null, and checked state is set whatever
            // checkable is.
            item.setIcon(node.icon);

            item.setData(node);// for the click listener

            item.setCheckable(node.checkable);
            item.setChecked(node.checked);

            node.tag = item;
            node.setOnNodeUpdateListener(mNodeUpdateListener);
        }
        return result;
    }

    @Override
    public boolean expand(final long navId) {
        final NavigationPaneMenuItem item = mNavPane.getMenu().findItemById(navId);
        // An unknown id gives false; otherwise the pane's own result is returned.
        return item != null ? mNavPane.expandGroup(item) : false;
    }

    @Override
    public boolean collapse(final long navId) {
        final NavigationPaneMenuItem item = mNavPane.getMenu().findItemById(navId);
        return item != null ? mNavPane.collapseGroup(item) : false;
    }

    @Override
    public void collpaseAll() {
    }

    @Override
    public boolean scrollToItem(final long navId) {
        // Scrolling happens only when the id is found in the current menu.
        final NavigationPaneMenuItem item = mNavPane.getMenu().findItemById(navId);
        if (item != null) {
            mNavPane.scrollToItem(item, true);
        }
        return false;
    }

    @Override
    public void setOnNavigationPaneClickListener(final OnClickListener listener) {
        // A null listener also clears the pane's click listener below.
        if (listener == null) {
            mListener = null;
        } else {
            mListener = new NavigationPane.OnNavigationMenuItemClickListener() {

                @Override
                public boolean onNavigationMenuItemClick(final NavigationPaneMenuItem item,
                        final View itemView) {
                    boolean b = true;
                    // The data is the node set by addItem or needRerender; header rows have none.
                    final NavTreeNode node = (NavTreeNode) item.getData();

                    // Clicks on disabled nodes are consumed without notifying the listener.
                    if (node != null && !node.disabled) {
                        b = listener.onClick(node, itemView);
                    }

                    return b;
                }
            };
        }
        if (mNavPane != null) {
            mNavPane.setOnNavigationMenuItemClickListener(mListener);
        }
    }

    @SuppressWarnings("unused")
    private void print(final NavTreeNode node) {
        final StringBuilder sb = new StringBuilder();
        if (node.type == NavTreeNode.NodeType.Header) {
            Log.d(TAG, "----HEADER-----");

        }
        if (node.hasNodes()) {
            sb.append('-');
        }

        sb.append(node.level).append(":").append(node.id).append('=').append(node.name)
        .append(',').append(node.headerId).append(",checkable=").append(node.checkable)
        .append(',').append(node.checked).append(",icon=").append(node.icon);

        Log.d("test", sb.toString());
        if (node.hasNodes()) {
            for (final NavTreeNode n : node.getNodes()) {
                print(n);
            }
        }
    }

    @SuppressWarnings("unused")
    private void print(final NavigationPaneMenu menu) {
        final int size = menu.size();
        for (int i = 0; i < size; i++) {
            final NavigationPaneMenuItem item = menu.getItem(i);
            final StringBuilder sb = new StringBuilder();
            if (item.hasSubMenu()) {
                sb.append("-");
            }
            sb.append(item.getItemId()).append("=").append(item.getTitle()).append(",")
            .append(item.getCustomLayoutResourceId());
            Log.d(TAG, sb.toString());
            if (item.hasSubMenu()) {
                print(item.getSubMenu());
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * amazon.widget.NavigationPaneMenuAdapterInterceptor#updateChildView(int, int, boolean,
     * android.view.View, amazon.widget.NavigationPaneMenuItem)
     */
    @Override
    public void updateChildView(final int groupPosition, final int childPosition,
            final boolean isLastChild, final View generatedView, final NavigationPaneMenuItem item) {
        // Only rows whose node has a custom layout are changed; other rows keep what the pane
        // generated.
        if (item.getData() instanceof NavTreeNode) {
            final NavTreeNode node = (NavTreeNode) item.getData();
            if (node.layoutId != -1) {
                // The holder is created once per row view and reused when the view is recycled.
                ViewHolder holder = (ViewHolder) generatedView.getTag();
                if (holder == null) {
                    holder = new ViewHolder();
                    generatedView.setTag(holder);
                    holder.primaryText = (TextView) generatedView
                            .findViewById(android.amazon.R.id.text1);
                    holder.colorChip = generatedView.findViewById(R.id.account_color);
                    holder.childItem = generatedView.findViewById(R.id.child_item_layout);
                    holder.badgeCount = (TextView) generatedView
                            .findViewById(android.amazon.R.id.text2);
                    // Gravity and bottom padding are set only when the holder is created, so each
                    // view gets them once.
                    holder.badgeCount.setGravity(Gravity.CENTER_VERTICAL);
                    holder.badgeCount.setPadding(0, 0, 0, mContext.getResources()
                            .getDimensionPixelSize(
                                    R.dimen.left_panel_child_item_badge_padding_bottom));

                    holder.checkbox = generatedView.findViewById(android.amazon.R.id.checkbox);
                }

                // Set color chip
                holder.colorChip.setBackgroundColor(node.chipColor);
                // Set the text properties of buttons and labels
                holder.checkbox.setVisibility(View.GONE);
                // Selected nodes get the selected text styles for both title and count; others get
                // the unselected ones.
                if (node.selected) {
                    holder.primaryText.setTextAppearance(mContext, R.style.NavPanelItemSelected);
                    holder.badgeCount.setTextAppearance(mContext, R.style.NavPanelItemCountSelected);
                } else {
                    holder.primaryText.setTextAppearance(mContext, R.style.NavPanelItemUnselected);
                    holder.badgeCount.setTextAppearance(mContext,
                            R.style.NavPanelItemCountUnselected);
                }

                // The child copies its parent's background on every bind, so node.parent must be
                // set for child nodes.
                node.backgroundColor = node.parent.backgroundColor;
                holder.childItem.setBackgroundResource(node.backgroundColor);
                holder.badgeCount.setText(node.badgeText);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * amazon.widget.NavigationPaneMenuAdapterInterceptor#updateGroupView(int, boolean,
     * android.view.View, amazon.widget.NavigationPaneMenuItem)
     */
    @Override
    public void updateGroupView(final int groupPosition, final boolean isExpanded,
            final View generatedView, final NavigationPaneMenuItem item) {
        if (item.getData() instanceof NavTreeNode) {
            final NavTreeNode node = (NavTreeNode) item.getData();
            // As for child rows, only nodes with a custom layout are changed, and the holder is
            // cached on the view.
            if (node.layoutId != -1) {
                ViewHolder holder = (ViewHolder) generatedView.getTag();
                if (holder == null) {
                    holder = new ViewHolder();
                    generatedView.setTag(holder);
                    holder.primaryText = (TextView) generatedView
                            .findViewById(android.amazon.R.id.text1);
                    holder.nameView = (TextView) generatedView
                            .findViewById(R.id.navigation_pane_item_name);
                    holder.emailAddressView = (TextView) generatedView
                            .findViewById(R.id.navigation_pane_email_address);
                    holder.badgeCount = (TextView) generatedView
                            .findViewById(android.amazon.R.id.text2);
                    holder.colorChip = generatedView.findViewById(R.id.account_color);
                    holder.divider = generatedView.findViewById(R.id.divider);
                    holder.expandableItemLayout = (LinearLayout) generatedView
                            .findViewById(R.id.expandable_item_layout);
                }

                // Type specific management.
                switch (node.type) {
                    case AccountItem:
                        // Set color chip
                        holder.colorChip.setBackgroundColor(node.chipColor);
                        holder.nameView.setText(node.name);
                        holder.nameView.setSelected(node.selected);

                        holder.emailAddressView.setSelected(node.selected);
                        holder.emailAddressView.setText(node.emailAddress);

                        holder.badgeCount.setSelected(node.selected);
                        holder.badgeCount.setText(node.badgeText);
                        break;
                    case ExpandableItem:
                        int drawableId;
                        // Expanded rows show an up carat and no bottom margin; collapsed rows show
                        // a down carat and the nav_expandable_item_margin_bottom gap.
                        if (isExpanded) {
                            drawableId = R.drawable.ic_carat_up_amazon_dark;
                        } else {
                            drawableId = R.drawable.ic_carat_down_amazon_dark;
                        }
                        final int margin = isExpanded ? 0 : mContext.getResources()
                                .getDimensionPixelSize(R.dimen.nav_expandable_item_margin_bottom);
                        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.expandableItemLayout
                                .getLayoutParams();
                        params.setMargins(0, 0, 0, margin);
                        holder.expandableItemLayout.setLayoutParams(params);
                        // node.icon is replaced with the carat drawable on every bind.
                        node.icon = mContext.getResources().getDrawable(drawableId);
                        holder.colorChip.setBackgroundColor(node.chipColor);
                        holder.nameView.setText(node.name);

                        // Like child rows, the expandable row takes its parent's background.
                        node.backgroundColor = node.parent.backgroundColor;
                        break;
                    case Item:

                        if (node.selected) {
                            holder.primaryText.setTextAppearance(mContext,
                                    R.style.NavPanelItemSelected);
                            holder.badgeCount.setTextAppearance(mContext,
                                    R.style.NavPanelItemCountSelected);
                        } else {
                            holder.primaryText.setTextAppearance(mContext,
                                    R.style.NavPanelItemUnselected);
                            holder.badgeCount.setTextAppearance(mContext,
                                    R.style.NavPanelItemCountUnselected);
                        }

                        // Hiding tolerates layouts that have no divider view.
                        if (node.showDivider) {
                            holder.divider.setVisibility(View.VISIBLE);
                        } else if (holder.divider != null) {
                            holder.divider.setVisibility(View.GONE);
                        }
                        break;
                    case VirtualItem:
                        // Set color chip
                        holder.colorChip.setBackgroundColor(node.chipColor);
                        holder.badgeCount.setText(node.badgeText);

                        if (node.selected) {
                            holder.primaryText.setTextAppearance(mContext,
                                    R.style.NavPanelItemSelected);
                        } else {
                            holder.primaryText.setTextAppearance(mContext,
                                    R.style.NavPanelItemUnselected);
                        }

                        // Virtual items also inherit the parent's background before it is applied
                        // below.
                        node.backgroundColor = node.parent.backgroundColor;
                        break;
                    // Other node types get only the background set after the switch.
                    default:
                        // NO-OP

                }

                // Applied to every customized group row; for Item rows it is whatever
                // backgroundColor the node already holds.
                generatedView.setBackgroundResource(node.backgroundColor);
            }
        }
    }
}
