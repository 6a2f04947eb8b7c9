package com.email.sdk.api;

import com.squareup.sqldelight.db.SqlCursor;
import com.email.sdk.utils.CursorUtils;
import com.email.sdk.customUtil.sdk.Uri2;
import com.email.sdk.utils.FolderWrapper;

/**
 * A mail folder of the SDK as its screens read it: the row of an account's folder list (ids, the
 * uris of its conversation list, child folders, refresh and load-more, counts, sync state). Plain
 * getters and setters, so that the app's wrappers can copy and parcel it field by field.
 */
public class Folder2 {
    public static final int TYPE_INBOX = 0;
    public static final int TYPE_DRAFTS = 3;
    public static final int TYPE_OUTBOX = 4;
    public static final int TYPE_SENT = 5;
    public static final int TYPE_TRASH = 6;
    public static final int TYPE_SPAM = 7;

    private long id;
    private String persistentId;
    private FolderWrapper folderUri;
    private String name;
    private int capabilities;
    private boolean hasChildren;
    private Uri2 conversationListUri;
    private Uri2 childFoldersListUri;
    private int unseenCount;
    private int unreadCount;
    private int totalCount;
    private Uri2 refreshUri;
    private Uri2 inboxRefreshUri;
    private int syncStatus;
    private int lastSyncResult;
    private int type;
    private Uri2 loadMoreUri;
    private Uri2 parentUri;
    private long lastMessageTimestamp;
    private boolean hidden;
    private long accountId;
    private int syncInterval;

    public Folder2() {
    }

    public Folder2(String name, int type) {
        this.name = name;
        this.type = type;
    }

    /** The folder row the provider's folder lists give (Projection.folderProjection), read by column name. */
    public Folder2(SqlCursor cursor) {
        id = CursorUtils.getLong(cursor, "_id", 0L);
        persistentId = CursorUtils.getString(cursor, "persistentId");
        folderUri = new FolderWrapper(CursorUtils.getUri(cursor, "folderUri"));
        name = CursorUtils.getString(cursor, "name");
        capabilities = CursorUtils.getInt(cursor, "capabilities");
        hasChildren = CursorUtils.getInt(cursor, "hasChildren") != 0;
        conversationListUri = CursorUtils.getUri(cursor, "conversationListUri");
        childFoldersListUri = CursorUtils.getUri(cursor, "childFoldersListUri");
        unseenCount = CursorUtils.getInt(cursor, "unseenCount");
        unreadCount = CursorUtils.getInt(cursor, "unreadCount");
        totalCount = CursorUtils.getInt(cursor, "totalCount");
        refreshUri = CursorUtils.getUri(cursor, "refreshUri");
        syncStatus = CursorUtils.getInt(cursor, "syncStatus");
        lastSyncResult = CursorUtils.getInt(cursor, "lastSyncResult");
        type = typeFromMailboxType(CursorUtils.getInt(cursor, "type"));
        loadMoreUri = CursorUtils.getUri(cursor, "loadMoreUri");
        parentUri = CursorUtils.getUri(cursor, "parentUri");
        lastMessageTimestamp = CursorUtils.getLong(cursor, "lastMessageTimestamp", 0L);
        accountId = CursorUtils.getLong(cursor, "accountKey", 0L);
        syncInterval = CursorUtils.getInt(cursor, "syncInterval");
    }

    /** Drafts, outbox, sent, trash and spam: the folders that hold no starrable inbox mail. */
    public boolean isSpecial() {
        return type == TYPE_DRAFTS || type == TYPE_OUTBOX || type == TYPE_SENT || type == TYPE_TRASH
                || type == TYPE_SPAM;
    }

    public boolean isDrafts() { return type == TYPE_DRAFTS; }

    public boolean isOutbox() { return type == TYPE_OUTBOX; }

    public boolean isTrash() { return type == TYPE_TRASH; }

    /** A swipe on a list row may mark it read or unread: not in the drafts or the outbox, which hold one's own mail. */
    public boolean isSupportSwipeRead() { return !isDrafts() && !isOutbox(); }

    /** A swipe on a list row may star or unstar it: not in the drafts or the outbox. */
    public boolean isSupportSwipeStar() { return !isDrafts() && !isOutbox(); }

    /** Mail in the folder can be flagged (starred): any folder but the special ones. */
    public boolean supportsFlags() {
        return !isSpecial();
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getPersistentId() { return persistentId; }
    public void setPersistentId(String persistentId) { this.persistentId = persistentId; }
    public FolderWrapper getFolderUri() { return folderUri; }
    public void setFolderUri(FolderWrapper folderUri) { this.folderUri = folderUri; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getCapabilities() { return capabilities; }
    public void setCapabilities(int capabilities) { this.capabilities = capabilities; }
    public boolean getHasChildren() { return hasChildren; }
    public void setHasChildren(boolean hasChildren) { this.hasChildren = hasChildren; }
    public Uri2 getConversationListUri() { return conversationListUri; }
    public void setConversationListUri(Uri2 conversationListUri) { this.conversationListUri = conversationListUri; }
    public Uri2 getChildFoldersListUri() { return childFoldersListUri; }
    public void setChildFoldersListUri(Uri2 childFoldersListUri) { this.childFoldersListUri = childFoldersListUri; }
    public int getUnseenCount() { return unseenCount; }
    public void setUnseenCount(int unseenCount) { this.unseenCount = unseenCount; }
    public int getUnreadCount() { return unreadCount; }
    public void setUnreadCount(int unreadCount) { this.unreadCount = unreadCount; }
    public int getTotalCount() { return totalCount; }
    public void setTotalCount(int totalCount) { this.totalCount = totalCount; }
    public Uri2 getRefreshUri() { return refreshUri; }
    public void setRefreshUri(Uri2 refreshUri) { this.refreshUri = refreshUri; }
    /** The uri that refreshes the folder when it is shown as the inbox. */
    public Uri2 getInboxRefreshUri() { return inboxRefreshUri; }
    public void setInboxRefreshUri(Uri2 inboxRefreshUri) { this.inboxRefreshUri = inboxRefreshUri; }
    public int getSyncStatus() { return syncStatus; }
    public void setSyncStatus(int syncStatus) { this.syncStatus = syncStatus; }
    public int getLastSyncResult() { return lastSyncResult; }
    public void setLastSyncResult(int lastSyncResult) { this.lastSyncResult = lastSyncResult; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public Uri2 getLoadMoreUri() { return loadMoreUri; }
    public void setLoadMoreUri(Uri2 loadMoreUri) { this.loadMoreUri = loadMoreUri; }
    public Uri2 getParentUri() { return parentUri; }
    public void setParentUri(Uri2 parentUri) { this.parentUri = parentUri; }
    public long getLastMessageTimestamp() { return lastMessageTimestamp; }
    public void setLastMessageTimestamp(long lastMessageTimestamp) { this.lastMessageTimestamp = lastMessageTimestamp; }
    public boolean isHidden() { return hidden; }
    public void setHidden(boolean hidden) { this.hidden = hidden; }
    public long getAccountId() { return accountId; }
    public void setAccountId(long accountId) { this.accountId = accountId; }
    public int getSyncInterval() { return syncInterval; }
    public void setSyncInterval(int syncInterval) { this.syncInterval = syncInterval; }

    /** A folder that is not synced (its sync interval 0, as the mailbox row keeps it). */
    public boolean isSyncDisabled() { return syncInterval == 0; }

    /** The outbox is the folder on show (the toast bar's outbox notices follow it). */
    public boolean isOutboxVisible() { return isOutbox(); }

    /** The sent folder is the folder on show. */
    public boolean isSentVisible() { return type == TYPE_SENT; }

    /** The folder list's type bits of a mailbox type (the provider's folder rows carry these in "type"); 1 for other mail. */
    public static int uiType(int mailboxType) {
        switch (mailboxType) {
            case 0: return 2;
            case 3: return 4;
            case 4: return 8;
            case 5: return 16;
            case 6: return 32;
            case 7: return 64;
            case 8: return 1024;
            case 9: return 128;
            case 10: return 2048;
            case 32: return 8192;
            default: return 1;
        }
    }

    /** The mailbox type of the folder list's type bits, the inverse of {@link #uiType}; 1 (plain mail) for other bits. */
    public static int typeFromMailboxType(int uiType) {
        for (int mailboxType : new int[] {0, 3, 4, 5, 6, 7, 8, 9, 10, 32}) {
            if (uiType(mailboxType) == uiType) return mailboxType;
        }
        return 1;
    }

    /** The name a folder row shows: its own name, else the name of its kind (by the folder list's type bits). */
    public static String folderName(int uiType, String name) {
        if (name != null && !name.isEmpty()) return name;
        switch (uiType) {
            case 2: return "Inbox";
            case 4: return "Drafts";
            case 8: return "Outbox";
            case 16: return "Sent";
            case 32: return "Trash";
            case 64: return "Junk";
            case 128: return "Starred";
            case 1024: return "Search";
            case 2048: return "Unread";
            case 8192: return "Local";
            default: return name == null ? "" : name;
        }
    }

    // The side bar's folder tree (the tablet SidebarFragment): each row's children, depth and open
    // state, kept on the row while the list is built; its colour and the local-section mark.
    private java.util.List<Folder2> children = new java.util.ArrayList<>();
    private int depth;
    private boolean expanded;
    private boolean local;
    private int color;

    /** The key the side bar files a folder under: its id, which its children's parent key names. */
    public long getKey() { return id; }

    public java.util.List<Folder2> getChildren() { return children; }

    public void setChildren(java.util.List<Folder2> children) {
        this.children = children;
        hasChildren = !children.isEmpty();
    }

    /** The parent folder's key (its uri, whose id is the parent's {@link #getKey}); null for a top-level folder. */
    public FolderWrapper getParent() { return parentUri == null ? null : new FolderWrapper(parentUri); }

    public int getDepth() { return depth; }
    public void setDepth(int depth) { this.depth = depth; }
    public boolean isExpanded() { return expanded; }
    public void setExpanded(boolean expanded) { this.expanded = expanded; }

    /** The row's open state as a status flag: 1 while it is expanded, else 0. */
    public int getStatus() { return expanded ? 1 : 0; }

    public boolean isInbox() { return type == TYPE_INBOX; }
    public boolean isSent() { return type == TYPE_SENT; }
    public boolean isSpam() { return type == TYPE_SPAM; }
    public boolean isOutgoing() { return type == TYPE_OUTBOX; }
    /** The virtual folder of an account's unread mail. */
    public boolean isUnread() { return type == 10; }
    /** The virtual folder of starred mail. */
    public boolean isStart() { return type == 9; }

    /** The folder's list type bits ({@link #uiType}) hold one of the given bits. */
    public boolean isTypeOf(int uiTypeBits) { return (uiType(type) & uiTypeBits) != 0; }

    /** A local folder (kept on the device only), or the side bar's section that groups them. */
    public boolean isSpecialLocal() { return local || type == 32; }
    public void setLocal(boolean local) { this.local = local; }
    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }

    /** The SDK keeps no archive folder type, so no folder is an archive. */
    public boolean isArchive() { return false; }

    /** The folder's capabilities (the provider's capability bits) hold this one. */
    public boolean hasCapability(int capability) { return (capabilities & capability) != 0; }

    /** The folder of a server search's results. */
    public boolean isSearchFolder() { return type == com.email.sdk.provider.Mailbox.TYPE_SEARCH; }

    /** A sync of the folder is running (the provider's sync status is other than none). */
    public boolean isSyncing() { return syncStatus != 0; }

    /** The list's filters (unread, cc, to me) apply: every folder but drafts and the outbox. */
    public boolean isFilterAllowed() { return !isDrafts() && !isOutbox(); }

    /** No filter applies to the folder: drafts and the outbox. */
    public boolean isFilterDisabled() { return !isFilterAllowed(); }

    /** The same folder in the same state: uri, name, type, parent and counts alike. */
    public boolean isSameAs(Folder2 other) {
        return other != null && id == other.id && type == other.type && unreadCount == other.unreadCount
                && totalCount == other.totalCount && hasChildren == other.hasChildren
                && java.util.Objects.equals(folderUri, other.folderUri) && java.util.Objects.equals(name, other.name)
                && java.util.Objects.equals(parentUri, other.parentUri);
    }

    /** The folder's account, as the provider's account row of its account id gives it; null when gone. */
    public Account2 getAccount() {
        SqlCursor cursor = com.email.sdk.provider.EmailProvider.Companion.getInstance().query(
                com.email.sdk.provider.EmailProvider.Companion.getUri("uiaccount", accountId),
                com.email.sdk.provider.Projection.INSTANCE.accountProjection(), null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return CursorUtils.moveToFirst(cursor) ? new Account2(cursor) : null;
        } finally {
            try {
                cursor.close();
            } catch (java.io.IOException e) {
                // nothing more to read
            }
        }
    }
}
