package com.android.email.activity;

import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.amazon.pim.platform.api.NavigationPaneInterface;
import com.android.email.EmailLoaderCallbacks;
import com.android.email.FolderProperties;
import com.android.email.R;
import com.android.email.data.ThrottlingCursorLoader;
import com.android.email.provider.ConversationHelper;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Loader callback that builds the navigation pane tree from the mailboxes.
 * It will be called upon database changes and retrigger a query for mailboxes content
 */
public class NavAccountMailboxesLoaderCallback extends EmailLoaderCallbacks<Cursor> {

    /**
     * Holds ids of expandable nodes (EXPANDED_IDS_OFFSET + accountId). After every load these
     * nodes are expanded again, and the set picks the up or down carat icon.
     */
    final Set<Long> mExpandedSet = new HashSet<Long>();
    /**
     * A virtual id is this offset plus a real folder id. Virtual and real ids stay distinct only
     * while real ids are below 0x10000 (65536).
     */
    private static final long VIRTUAL_NAVIGATION_IDS_OFFSET = 0x10000L; //virtual mailboxes for each account
    /**
     * Each account's expandable node gets the id 0x20000 + accountId, e.g. account 3 → 131075.
     */
    private static final long EXPANDED_IDS_OFFSET = 0x20000L;

    // Ids of the special "All accounts" and "VIP inbox" nodes
    private static final long ALL_INBOXES_MAILBOX_ID = -2L;
    /**
     * These header ids key the special nodes in accountNodeMap and are compared with
     * mSelectedAccountId to highlight them.
     */
    private static final long COMBINED_ACCOUNT_ID = 0x1000000000000000L;
    private static final long VIP_MAILBOX_ID = -7L;
    private static final long VIP_ACCOUNT_ID = 0x1000000000000001L;

    private final EmailActivity mContext;
    private final NavigationPaneInterface mNavPane;

    private NavTree mTree;
    private NavigationPaneInterface.NavTreeNode mVIPInbox;

    private long mSelectedMailboxId;
    private long mSelectedAccountId;

    private boolean mShowHelpButtonInLeftPanel;

    /**
     * Sort order: by account, then by mailbox type in a fixed order with the
     * inbox first, then by parent and by display name.
     */
    private final static String ALL_MAILBOX_ORDER_BY = "accountKey, CASE type"
        + " WHEN 0 THEN 0"
        + " WHEN 9 THEN 1"
        + " WHEN 11 THEN 2"
        + " WHEN 5 THEN 3"
        + " WHEN 4 THEN 4"
        + " WHEN 3 THEN 5"
        + " WHEN 10 THEN 6"
        + " WHEN 7 THEN 7"
        + " WHEN 6 THEN 8"
        + " WHEN 1 THEN 9"
        + " ELSE 10 END, "
        + "parentKey"
        + ", displayName COLLATE NOCASE";

    /**
     * Inverse of getVirtualMailboxId, e.g. folder 5 → 0x10005 (65541).
     */
    public static long computeVirtualMailboxId(long folderId) {
        return VIRTUAL_NAVIGATION_IDS_OFFSET + folderId;
    }

    /**
     * Turns an expandable node id back into its account id, e.g. 131075 → 3.
     */
    public static long getExpandedAccountId(long accountId) {
        return accountId - EXPANDED_IDS_OFFSET;
    }

    public static long getVirtualMailboxId(long folderId) {
        return folderId - VIRTUAL_NAVIGATION_IDS_OFFSET;
    }

    public NavAccountMailboxesLoaderCallback(EmailActivity context, NavigationPaneInterface navPane,
            long accountId, long mailboxId) {
        super();
        mContext = context;
        mNavPane = navPane;
        mSelectedAccountId = accountId;
        mSelectedMailboxId = mailboxId;
        mShowHelpButtonInLeftPanel = mContext.getResources().getBoolean(R.bool.show_help_button_in_left_panel);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only mailboxes with type below 64 and flagVisible=1 are loaded, ordered by
        // ALL_MAILBOX_ORDER_BY, which setupNav depends on.
        Uri uri = Mailbox.CONTENT_URI;
        ThrottlingCursorLoader loader = new ThrottlingCursorLoader(
                mContext, uri, MAILBOX_PROJECTION,
                "type<64 AND flagVisible=1",
                null,
                ALL_MAILBOX_ORDER_BY) {

            @Override
            public Cursor loadInBackground() {
                Cursor cursor = super.loadInBackground();
                mTree = new NavTree(cursor);
                mTree.updateNodes();
                return cursor;
            }
        };

        return loader;
    }

    /**
     * Does nothing if the selection is unchanged. Before the first load only the ids are stored,
     * and the next tree build applies them.
     */
    public void onNodeSelected(long id, long parentId) {
        if (mSelectedMailboxId != id || mSelectedAccountId != parentId) {
            mSelectedMailboxId = id;
            mSelectedAccountId = parentId;
            if (mTree != null) {
                mTree.updateNodes();
                mNavPane.update(mTree.getRoot());
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Do nothing
    }

    public void executeAsyncSubTasks() {
        if (mVIPInbox != null) {
            UnreadVIPCountAsyncSubTask unreadVIPCountTask = new UnreadVIPCountAsyncSubTask(mVIPInbox);
            unreadVIPCountTask.execute();
        }
        
    }

    /**
     * Pushes the tree first, then re-expands the remembered nodes, then starts the VIP unread
     * count, which updates the pane again when it finishes.
     */
    @Override
    public void onEmailLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (mTree != null) {
             mNavPane.update(mTree.getRoot());
        }
        for(Long id: mExpandedSet) {
             mNavPane.expand(id);
        }
        executeAsyncSubTasks();
    }

    /**
     * Zero or a negative count gives null, so no badge is shown.
     */
    private static CharSequence getBadgeTextFromUnreadCount(int unreadCount) {
        if (unreadCount > 0) {
             return Integer.toString(unreadCount);
        }

        return null;
    }

    /**
     * These indices must follow the column order of MAILBOX_PROJECTION.
     */
    private static final int COLUMN_ID = 0;
    private static final int COLUMN_DISPLAY_NAME = 1;
    private static final int COLUMN_ACCOUNT_KEY = 2;
    private static final int COLUMN_TYPE = 3;
    private static final int COLUMN_PARENT_KEY = 4;
    private static final int COLUMN_UNREAD_COUNT = 5;
    private static final int COLUMN_FLAGS = 6;
    private static final int COLUMN_MESSAGE_COUNT = 7;

    /**
     * The mailbox selection
     */
    private static final String[] MAILBOX_PROJECTION = new String[] {
        "_id", "displayName", "accountKey",
        "type", "parentKey", "unreadCount",
        "flags", "messageCount"
    };

    private class NavTree {
        private NavigationPaneInterface.NavTreeNode mRoot;
        private NavigationPaneInterface.NavTreeNode mLastSelectedAccountNode;
        private NavigationPaneInterface.NavTreeNode mLastSelectedMailboxNode;
        // Matches accountId to its tree node
        Map<Long, NavigationPaneInterface.NavTreeNode> accountNodeMap = new HashMap<Long, NavigationPaneInterface.NavTreeNode>();
        // Matches mailboxId (real or virtual) to its tree node
        Map<Long, NavigationPaneInterface.NavTreeNode> mailboxNodeMap = new HashMap<Long, NavigationPaneInterface.NavTreeNode>();

        public NavTree(Cursor cursor) {
            setupNav(cursor);
        }

        public NavigationPaneInterface.NavTreeNode getRoot() {
            return mRoot;
        }

        /**
         * Ids missing from the maps leave the previous highlight in place. Because an inbox id
         * maps to its account node, selecting an inbox marks the account row.
         */
        private void updateNodes() {
            // Update selected mailbox
            NavigationPaneInterface.NavTreeNode currentSelectedNode = mailboxNodeMap.get(mSelectedMailboxId);
            if (currentSelectedNode != null) {
                 currentSelectedNode.selected = true;
                if (mLastSelectedMailboxNode != null) {
                    mLastSelectedMailboxNode.selected = false;
                 }
                 mLastSelectedMailboxNode = currentSelectedNode;
            }

            // Update which account is selected
            currentSelectedNode = accountNodeMap.get(mSelectedAccountId);

            if (currentSelectedNode != null) {
                 currentSelectedNode.backgroundColor = R.color.amazon_black;
                if (mLastSelectedAccountNode != null) {
                    mLastSelectedAccountNode.backgroundColor = android.R.color.transparent;
                }
                mLastSelectedAccountNode = currentSelectedNode;
            }
        }

        /**
         * Relies on the cursor being grouped by account with each inbox ahead of that account's
         * other folders. Only then is lastInboxId the current account's inbox when its folders are
         * placed. Builds fresh nodes and maps on every call.
         */
        private void setupNav(Cursor cursor) {
            NavigationPaneInterface.NavTreeNode root, itemNode, accountNode, parentNode, node;
            Account account = null;

            Map<String, NavigationPaneInterface.NavTreeNode> map = new HashMap<String, NavigationPaneInterface.NavTreeNode>();

            root = new NavigationPaneInterface.NavTreeNode(
                    NavigationPaneInterface.NavTreeNode.NodeType.Root, -1, null);

            String parentKey, accountKey, expandKey;
            String name;
            int accountCount = 0;
            int unreadAccountCount = 0;
            int type, unreadCount, flags;
            long mailboxId, accountId, parentId = -1, lastInboxId = -1;
            FolderProperties fp = FolderProperties.getInstance(mContext);

            accountKey = expandKey = parentKey = null;
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                accountId = cursor.getLong(COLUMN_ACCOUNT_KEY);
                // The account is looked up again only when the account key changes. If the lookup
                // returns null, that account's rows are skipped, and the lookup repeats for each
                // of them.
                if (account == null || account.mId != accountId) {
                    account = Account.restoreAccountWithId(mContext, accountId);
                    accountKey = getKey(NavigationPaneInterface.NavTreeNode.NodeType.AccountItem, accountId, 0);
                    expandKey = getKey(NavigationPaneInterface.NavTreeNode.NodeType.ExpandableItem, accountId, 0);
                }

                if (account != null) {
                    boolean accountHidden = Account.isHidden(mContext, account.mId);
                    type = cursor.getInt(COLUMN_TYPE);
                    mailboxId = cursor.getLong(COLUMN_ID);
                    unreadCount = 0;
                    // Hidden accounts show no counts. For them only the inbox row matters, and it
                    // creates the account node.
                    if(!accountHidden) {
                        unreadCount = fp.getMessageCount(type,
                                cursor.getInt(COLUMN_UNREAD_COUNT), cursor.getInt(COLUMN_MESSAGE_COUNT));
                    }

                    // If not done already, create account root folder node
                    if (!map.containsKey(accountKey)) {
                        accountNode = root.add(NavigationPaneInterface.NavTreeNode.NodeType.AccountItem,
                                accountId, account.mDisplayName);
                        accountNode.emailAddress = account.mEmailAddress;
                        accountNode.layoutId = R.layout.navigation_account_menu_item;
                        accountNode.chipColor = account.mAccountColor;
                        accountNode.badgeText = getBadgeTextFromUnreadCount(unreadCount);
                        accountNode.checkable = false;
                        accountNode.backgroundColor = mSelectedAccountId == accountId ? R.color.amazon_black: android.R.color.transparent;
                        map.put(accountKey, accountNode);
                    }
                    else {
                        accountNode = map.get(accountKey);
                    }

                    accountNodeMap.put(accountNode.id, accountNode);

                    if (type == Mailbox.TYPE_INBOX) {
                        lastInboxId = mailboxId;
                        // Always put inbox mapping
                        mailboxNodeMap.put(mailboxId, accountNode);
                        accountCount++;
                        unreadAccountCount += unreadCount;
                    }
                    else if (!accountHidden) {
                        parentKey = null;
                        parentNode = null;
                        parentId = cursor.getLong(COLUMN_PARENT_KEY);
                        if (parentId != -1) {
                            parentKey = getKey(NavigationPaneInterface.NavTreeNode.NodeType.Item, accountId, parentId);
                            parentNode = map.get(parentKey);
                            // Children of the inbox go under the expandable node instead
                            if (parentNode != null && parentNode.id == lastInboxId) {
                                parentNode = null;
                            }
                        }

                        // A folder with no parent, or whose parent row has not been added yet,
                        // goes under the account's expandable node. It is created lazily on the
                        // first such folder.
                        if (parentNode == null) {
                            flags = cursor.getInt(COLUMN_FLAGS);
                            parentNode = map.get(expandKey);
                            if (parentNode == null) {
                                // Add "expandable" node if one isn't in map already
                                parentNode = accountNode.add(
                                        NavigationPaneInterface.NavTreeNode.NodeType.ExpandableItem,
                                        EXPANDED_IDS_OFFSET + accountId,
                                        mContext.getString(R.string.show_folders));
                                parentNode.layoutId = R.layout.navigation_expandable_menu_item;
                                parentNode.chipColor = account.mAccountColor;
                                if(mExpandedSet.contains(EXPANDED_IDS_OFFSET + accountId)) {
                                    parentNode.icon = mContext.getResources().getDrawable(R.drawable.ic_carat_up_amazon_dark);
                                } else {
                                    parentNode.icon = mContext.getResources().getDrawable(R.drawable.ic_carat_down_amazon_dark);
                                }
                                parentNode.backgroundColor = accountNode.backgroundColor;

                                // add to map
                                map.put(expandKey, parentNode);

                                // Add unread node every time we add expandable node
                                itemNode = parentNode.add(
                                        NavigationPaneInterface.NavTreeNode.NodeType.VirtualItem,
                                        computeVirtualMailboxId(lastInboxId),
                                        mContext.getString(R.string.mailbox_name_display_unread));
                                itemNode.checkable = false;
                                itemNode.icon = fp.getIcon(type, -3, flags, true);
                                itemNode.headerId = accountId;
                                itemNode.layoutId = R.layout.navigation_item;
                                itemNode.chipColor = account.mAccountColor;
                                itemNode.badgeText = accountNode.badgeText;
                                mailboxNodeMap.put(computeVirtualMailboxId(lastInboxId), itemNode);
                                map.put(getKey(NavigationPaneInterface.NavTreeNode.NodeType.VirtualItem, accountId,
                                        computeVirtualMailboxId(mailboxId)), itemNode);
                                if (parentNode.type != NavigationPaneInterface.NavTreeNode.NodeType.ExpandableItem) {
                                    itemNode.level = parentNode.level + 1;
                                }
                            }
                        }

                        if (parentNode != null) {
                            // Add regular items to parent.
                            name = fp.getDisplayNameOrDefault(type,  mailboxId, cursor.getString(COLUMN_DISPLAY_NAME));
                            itemNode = parentNode.add(
                                    NavigationPaneInterface.NavTreeNode.NodeType.Item, mailboxId, name);
                            itemNode.layoutId = R.layout.navigation_item;
                            itemNode.chipColor = account.mAccountColor;
                            itemNode.headerId = accountId;
                            itemNode.badgeText = getBadgeTextFromUnreadCount(unreadCount);
                            // add mapping
                            mailboxNodeMap.put(mailboxId, itemNode);
                            map.put(getKey(NavigationPaneInterface.NavTreeNode.NodeType.Item, accountId,
                                    mailboxId), itemNode);
                            flags = cursor.getInt(COLUMN_FLAGS);
                            itemNode.icon = fp.getIcon(type, mailboxId, flags, true);
                            // Folders whose flags say they hold no mail are shown disabled.
                            itemNode.disabled =  !Mailbox.holdsMail(flags);
                            if (parentNode.type != NavigationPaneInterface.NavTreeNode.NodeType.ExpandableItem) {
                                itemNode.level = parentNode.level + 1;
                            }
                        }
                    }
                }
            }

            // Now alphabetize account items (by name)
            Collections.sort(root.getNodes(), new Comparator<NavigationPaneInterface.NavTreeNode>() {
                @Override
                public int compare(NavigationPaneInterface.NavTreeNode a, NavigationPaneInterface.NavTreeNode b) {
                    // Nodes without a name sort after named ones. Named ones use the default
                    // locale's collator at TERTIARY strength, so case and accent differences still
                    // order them.
                    if (a.name == null && b.name == null) {
                        return 0; // equal
                    }

                    if (a.name == null && b.name != null) {
                        return 1;
                    }

                    if (a.name != null && b.name == null) {
                        return -1;
                    }

                    Collator instance = Collator.getInstance(Locale.getDefault());
                    instance.setStrength(Collator.TERTIARY);
                    return instance.compare(a.name, b.name);
                }
            });

            // Add special "All accounts" node
            if (accountCount > 1) {
                // Inserted at index 0, and the VIP node then also goes to index 0, so the order is
                // VIP, then "All accounts", then the sorted accounts.
                NavigationPaneInterface.NavTreeNode accountNodeSpecialAccounts = root.add(0, NavigationPaneInterface.NavTreeNode.NodeType.Item,
                        ALL_INBOXES_MAILBOX_ID,
                        mContext.getString(R.string.account_name_display_all));
                accountNodeSpecialAccounts.badgeText = getBadgeTextFromUnreadCount(unreadAccountCount);
                accountNodeSpecialAccounts.headerId = COMBINED_ACCOUNT_ID;
                accountNodeSpecialAccounts.showDivider = false;
                accountNodeSpecialAccounts.backgroundColor = (mSelectedAccountId == COMBINED_ACCOUNT_ID ? R.color.amazon_black: android.R.color.transparent);
                accountNodeSpecialAccounts.layoutId = R.layout.navigation_special_items;
                mailboxNodeMap.put(ALL_INBOXES_MAILBOX_ID, accountNodeSpecialAccounts);
                accountNodeMap.put(COMBINED_ACCOUNT_ID, accountNodeSpecialAccounts);
            }

            // Add special "VIP inbox" node
            itemNode = root.add(0,
                    NavigationPaneInterface.NavTreeNode.NodeType.Item,
                    VIP_MAILBOX_ID,
                    mContext.getString(R.string.vip_inbox));
            itemNode.headerId = VIP_ACCOUNT_ID;
            itemNode.backgroundColor = (mSelectedAccountId == VIP_ACCOUNT_ID ? R.color.amazon_black: android.R.color.transparent);
            itemNode.showDivider = true;
            itemNode.icon = mContext.getResources().getDrawable(R.drawable.ic_left_panel_star_vip);
            itemNode.layoutId = R.layout.navigation_special_items;
            mailboxNodeMap.put(VIP_MAILBOX_ID, itemNode);
            accountNodeMap.put(VIP_ACCOUNT_ID, itemNode);

            // Add "blank node"
            node = root.add(NavigationPaneInterface.NavTreeNode.NodeType.Button,
                    -1, "");
            node.layoutId = R.layout.navigation_blank_item;
            node.checkable = false;

            // Add "settings" node
            node = root.add(NavigationPaneInterface.NavTreeNode.NodeType.Button,
                    R.id.open_settings_action, mContext.getString(R.string.settings_action));
                    node.icon = mContext.getResources().getDrawable(R.drawable.ic_settings_amazon_dark);
            node.layoutId = R.layout.navigation_buttons_item;

            // Add "add" node
            node = root.add(NavigationPaneInterface.NavTreeNode.NodeType.Button,
                    R.id.add_account_action, mContext.getString(R.string.add_account_action));
                    node.icon = mContext.getResources().getDrawable(R.drawable.ic_add_amazon_dark);
            node.layoutId = R.layout.navigation_buttons_item;

            // Add "help" node
            if (mShowHelpButtonInLeftPanel) {
                node = root.add(NavigationPaneInterface.NavTreeNode.NodeType.Button,
                        R.id.help_action, mContext.getString(R.string.help_action));
                        node.icon = mContext.getResources().getDrawable(R.drawable.ic_help_amazon_dark);
                node.layoutId = R.layout.navigation_buttons_item;
            }

            mRoot = root;
            // itemNode still holds the VIP node here because nothing reassigns it after the VIP
            // node is added. executeAsyncSubTasks updates this node's badge.
            mVIPInbox = itemNode;
        }
    }

    /**
     * Builds lookup keys for the local node map, e.g. Item, account 3, mailbox 12 → "Item.3.12".
     */
    private static String getKey(NavigationPaneInterface.NavTreeNode.NodeType type, long accountId, long messageId) {
        return type.name() + "." + accountId + "." + messageId;
    }

    /**
     * Counts unread VIP mail off the UI thread. On completion it sets the VIP badge and pushes the
     * whole current tree again.
     */
    private class UnreadVIPCountAsyncSubTask extends AsyncTask<Void, Void, Integer> {
        private NavigationPaneInterface.NavTreeNode mVipInbox;

        private UnreadVIPCountAsyncSubTask(NavigationPaneInterface.NavTreeNode vipInbox) {
            mVipInbox = vipInbox;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            Uri accountUri;
            // Counts conversations when the list context supports them, otherwise individual
            // messages.
            if(ConversationHelper.isSupported(mContext, mContext.getUIController().mListContext)) {
                accountUri = EmailContent.Conversation.CONTENT_VIP_VIEW_UNREAD_COUNT_URI;
            } else {
                accountUri = EmailContent.Message.CONTENT_VIP_VIEW_UNREAD_COUNT_URI;
            }
            int count = EmailContent.count(mContext, accountUri, null,
                    null);
            return count;
        }

        @Override
        protected void onPostExecute(Integer result) {
            mVipInbox.updateBadgeText(getBadgeTextFromUnreadCount(result));

            if (mTree != null) {
                mNavPane.update(mTree.getRoot());
            }
        }
    }
}
