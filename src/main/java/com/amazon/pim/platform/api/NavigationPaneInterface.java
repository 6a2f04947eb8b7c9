/*
 * Defines the contract for a navigation pane that shows a tree of NavTreeNode objects and lets
 * callers expand, collapse, scroll to and update nodes by id. NavTreeNode keeps its display state
 * in public fields and holds a child list that is created only when the first child is added. Its
 * update methods set a field and then notify a single registered OnNodeUpdateListener, so a view
 * can redraw just that node. Nodes order themselves by name through compareTo.
 */
package com.amazon.pim.platform.api;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public interface NavigationPaneInterface
{
    public static class NavTreeNode implements Comparable<NavTreeNode>
    {
        /**
         * getNodes returns this same list instance for every node that has no children.
         */
        private static final List<NavTreeNode> EMPTY_NODES = new ArrayList<NavTreeNode>(0);

        public static final int DEFAULT_LAYOUT_ID = -1;
        public static final int DUMMY_NODE_ID = -1;

        public final long id;
        public final NodeType type;
        public String name;
        public String emailAddress;
        public Object tag;
        public boolean disabled;

        public Drawable icon;
        public CharSequence badgeText;
        public NavTreeNode parent;
        public int layoutId = DEFAULT_LAYOUT_ID;
        public int backgroundColor = android.R.color.transparent;
        public int level;
        public boolean checkable;
        public boolean checked;
        public boolean selected = false;
        public boolean showDivider = false;
        public int chipColor;
        public long headerId;

        /**
         * Stays null until the first child is added; hasNodes and getNodes both handle the null
         * case.
         */
        private List<NavTreeNode> nodes;

        /**
         * Only one listener is held, and setting a new one replaces the previous one.
         */
        private OnNodeUpdateListener mListener;

        public NavTreeNode(NodeType type, long id, String name)
        {
            this.parent = null;
            this.type = type;
            this.id = id;
            this.name = name;
        }

        /**
         * Links the child back to this node and appends it at the end of the list.
         */
        public NavTreeNode add(NodeType type, long id, String name)
        {
            NavTreeNode newNode = new NavTreeNode(type, id, name);
            newNode.parent = this;
            add(-1, newNode);
            return newNode;
        }

        /**
         * An idx of -1 appends; any other value inserts at that position and shifts later
         * children. ArrayList throws IndexOutOfBoundsException for an index outside 0..size.
         */
        private void add(int idx, NavTreeNode node)
        {
            if (nodes == null)
            {
                nodes = new ArrayList<NavTreeNode>();
            }

            if (idx == -1)
            {
                nodes.add(node);
            }
            else
            {
                nodes.add(idx, node);
            }
        }

        /**
         * Unlike the three-argument add, this does not set the new node's parent, so it stays
         * null.
         */
        public NavTreeNode add(int idx, NodeType type, long id, String name)
        {
            NavTreeNode newNode = new NavTreeNode(type, id, name);
            add(idx, newNode);
            return newNode;
        }

        public boolean hasNodes()
        {
            return nodes != null && nodes.size() > 0;
        }

        public List<NavTreeNode> getNodes()
        {
            // return empty list if we have no nodes rather than null. a call to
            // List#Size will work, but NavTreeNode#hasNodes
            // is usually preferred
            return nodes == null ? EMPTY_NODES : nodes;
        }

        @Override
        public int compareTo(NavTreeNode other)
        {
            // A null other, or one with a null name, sorts this node first. If this node's own
            // name is null, compareTo throws NullPointerException.
            if (other == null || other.name == null)
            {
                return -1;
            }
            return name.compareTo(other.name);
        }

        public void setOnNodeUpdateListener(OnNodeUpdateListener listener)
        {
            mListener = listener;
        }

        public void updateName(String name)
        {
            // The field is set before the listener runs, so the listener reads the new value; the
            // other update methods follow the same order.
            this.name = name;
            if (mListener != null)
            {
                mListener.onUpdateName(this);
            }
        }

        public void updateIcon(Drawable icon)
        {
            this.icon = icon;
            if (mListener != null)
            {
                mListener.onUpdateIcon(this);
            }
        }

        public void updateBadgeText(CharSequence text)
        {
            this.badgeText = text;
            if (mListener != null)
            {
                mListener.onUpdateBadgeText(this);
            }
        }

        public void updateCheckStatus(boolean isChecked)
        {
            this.checked = isChecked;
            if (mListener != null)
            {
                mListener.onUpdateCheckStatus(this);
            }
        }

        public static enum NodeType
        {
            Header,
            Item,
            ExpandableItem,
            Button,
            Root,
            VirtualItem,
            Search,
            Dummy, AccountItem
        }
    }

    /**
     * Declared inside an interface, so it is implicitly public and static, like OnClickListener.
     */
    interface OnNodeUpdateListener
    {
        public void onUpdateName(NavTreeNode node);

        public void onUpdateIcon(NavTreeNode node);

        public void onUpdateBadgeText(NavTreeNode node);

        public void onUpdateCheckStatus(NavTreeNode node);
    }

    public static interface OnClickListener
    {
        public boolean onClick(NavTreeNode node, View clickedView);
    }

    public boolean update(NavTreeNode node);

    public View getContentView();

    public boolean expand(long nodeId);

    public boolean collapse(long nodeId);

    public void collpaseAll();

    public boolean scrollToItem(long targetId);

    public void setHeaderView(View headerView);

    public void setFooterView(View footerView);

    public void setOnNavigationPaneClickListener(OnClickListener callback);
}
