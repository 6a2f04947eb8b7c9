package com.android.email.providers;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.email.content.CursorCreator;
import com.android.email.utils.FolderUri;

import java.util.Objects;

/**
 * A folder (mailbox) as the UI sees it: one row of UIProvider.FOLDERS_PROJECTION. The type is a
 * set of the flags below; the capabilities are those of UIProvider.FolderCapabilities.
 */
public class Folder implements Parcelable, Comparable<Folder> {

    public static final int TYPE_DEFAULT = 1;
    public static final int TYPE_INBOX = 2;
    public static final int TYPE_DRAFT = 4;
    public static final int TYPE_OUTBOX = 8;
    public static final int TYPE_SENT = 16;
    public static final int TYPE_TRASH = 32;
    public static final int TYPE_SPAM = 64;
    public static final int TYPE_STARRED = 128;
    public static final int TYPE_SEARCH = 1024;
    public static final int TYPE_UNREAD = 2048;
    public static final int TYPE_VIP = 8192;
    public static final int TYPE_PRIVATE = 16384;
    public static final int TYPE_SECURITY = 32768;
    /** The outbox of the messages whose sending is scheduled for later. */
    public static final int TYPE_SCHEDULED = 65536;

    /** The types that the provider builds across mailboxes rather than reads from one. */
    private static final int VIRTUAL_TYPES = TYPE_STARRED | TYPE_UNREAD | TYPE_VIP | TYPE_SEARCH;

    /** The capability of a folder that syncs with the server. */
    public static final int CAPABILITY_SYNCABLE = 1;

    public long id;
    public String persistentId;
    public FolderUri folderUri;
    public Uri uri;
    public String name;
    public boolean hasChildren;
    public int capabilities;
    public int syncWindow;
    public Uri conversationListUri;
    public Uri childFoldersListUri;
    public int unseenCount;
    public int unreadCount;
    public int totalCount;
    public Uri refreshUri;
    public int syncStatus;
    public int lastSyncResult;
    public int type;
    public int iconResId;
    public int notificationIconResId;
    public String bgColor;
    public String fgColor;
    public Uri loadMoreUri;
    public String hierarchicalDesc;
    public long lastMessageTimestamp;
    public Uri parent;
    public long accountKey;
    /** The mailbox row's flags, where the query asks for its "flags" column (else 0). */
    public int flags;
    /** Whether the mailbox is synced (its "syncInterval" column not 0), where the query asks for it. */
    public boolean syncInterval;
    /** The folder's depth below the account's top folders; the lists that nest folders set it (0 at the top). */
    public int level;
    /** The folders under this one, as the lists that nest folders attach them (in memory). */
    public java.util.List<Folder> subFolders = new java.util.ArrayList<>();

    /** The WPS folder row's mail key (in memory). */
    public String mmKey;
    /** When the folder last synced (in memory). */
    public long lastSyncTime;
    /** Whether a folder list shows the folder checked (in memory). */
    public boolean isChecked;

    public static final CursorCreator<Folder> FACTORY = Folder::new;

    public static final Creator<Folder> CREATOR = new Creator<Folder>() {
        @Override
        public Folder createFromParcel(Parcel in) {
            MatrixCursor cursor = new MatrixCursor(UIProvider.FOLDERS_PROJECTION, 1);
            cursor.addRow(in.readArray(Folder.class.getClassLoader()));
            cursor.moveToFirst();
            return new Folder(cursor);
        }

        @Override
        public Folder[] newArray(int size) {
            return new Folder[size];
        }
    };

    public Folder(Cursor cursor) {
        id = cursor.getLong(0);
        persistentId = cursor.getString(1);
        uri = UIProvider.toUri(cursor.getString(2));
        folderUri = uri == null ? null : new FolderUri(uri);
        name = cursor.getString(3);
        hasChildren = cursor.getInt(4) != 0;
        capabilities = cursor.getInt(5);
        syncWindow = cursor.getInt(6);
        conversationListUri = UIProvider.toUri(cursor.getString(7));
        childFoldersListUri = UIProvider.toUri(cursor.getString(8));
        unseenCount = cursor.getInt(9);
        unreadCount = cursor.getInt(10);
        totalCount = cursor.getInt(11);
        refreshUri = UIProvider.toUri(cursor.getString(12));
        syncStatus = cursor.getInt(13);
        lastSyncResult = cursor.getInt(14);
        type = cursor.getInt(15);
        iconResId = cursor.getInt(16);
        notificationIconResId = cursor.getInt(17);
        bgColor = cursor.getString(18);
        fgColor = cursor.getString(19);
        loadMoreUri = UIProvider.toUri(cursor.getString(20));
        hierarchicalDesc = cursor.getString(21);
        lastMessageTimestamp = cursor.getLong(22);
        parent = UIProvider.toUri(cursor.getString(23));
        accountKey = cursor.getLong(24);
        int flagsColumn = cursor.getColumnIndex("flags");
        if (flagsColumn >= 0) {
            flags = cursor.getInt(flagsColumn);
        }
        int syncIntervalColumn = cursor.getColumnIndex("syncInterval");
        syncInterval = syncIntervalColumn >= 0 && cursor.getInt(syncIntervalColumn) != 0;
    }

    public Folder() {
    }

    /** The folder that writeToParcel wrote, its values read with the loader. */
    public Folder(Parcel in, ClassLoader loader) {
        this(rowCursor(in, loader));
    }

    private static Cursor rowCursor(Parcel in, ClassLoader loader) {
        MatrixCursor cursor = new MatrixCursor(UIProvider.FOLDERS_PROJECTION, 1);
        cursor.addRow(in.readArray(loader));
        cursor.moveToFirst();
        return cursor;
    }

    /** A folder of the given values (the UI folder row's, with the WPS row's mail key, sync time and check state). */
    public Folder(int id, String persistentId, Uri folderUri, String name, int capabilities, boolean hasChildren,
            int syncWindow, Uri conversationListUri, Uri childFoldersListUri, int unseenCount, int unreadCount,
            int totalCount, Uri refreshUri, int syncStatus, int lastSyncResult, int type, int iconResId,
            int notificationIconResId, String bgColor, String fgColor, Uri loadMoreUri, String hierarchicalDesc,
            Uri parentUri, long lastMessageTimestamp, String mmKey, long lastSyncTime, long accountKey,
            boolean isChecked) {
        this(folderUri);
        this.id = id;
        this.persistentId = persistentId;
        this.name = name;
        this.capabilities = capabilities;
        this.hasChildren = hasChildren;
        this.syncWindow = syncWindow;
        this.conversationListUri = conversationListUri;
        this.childFoldersListUri = childFoldersListUri;
        this.unseenCount = unseenCount;
        this.unreadCount = unreadCount;
        this.totalCount = totalCount;
        this.refreshUri = refreshUri;
        this.syncStatus = syncStatus;
        this.lastSyncResult = lastSyncResult;
        this.type = type;
        this.iconResId = iconResId;
        this.notificationIconResId = notificationIconResId;
        this.bgColor = bgColor;
        this.fgColor = fgColor;
        this.loadMoreUri = loadMoreUri;
        this.hierarchicalDesc = hierarchicalDesc;
        this.parent = parentUri;
        this.lastMessageTimestamp = lastMessageTimestamp;
        this.mmKey = mmKey;
        this.lastSyncTime = lastSyncTime;
        this.accountKey = accountKey;
        this.isChecked = isChecked;
    }

    /** A folder known only by its uri, such as an account's inbox. */
    Folder(Uri folderUri) {
        this.folderUri = folderUri == null ? null : new FolderUri(folderUri);
        this.uri = folderUri;
    }

    /** The values of this folder in the order of UIProvider.FOLDERS_PROJECTION. */
    public Object[] toRow() {
        return new Object[] {id, persistentId, UIProvider.toString(uri), name,
                hasChildren ? 1 : 0, capabilities, syncWindow, UIProvider.toString(conversationListUri),
                UIProvider.toString(childFoldersListUri), unseenCount, unreadCount, totalCount,
                UIProvider.toString(refreshUri), syncStatus, lastSyncResult, type, iconResId,
                notificationIconResId, bgColor, fgColor, UIProvider.toString(loadMoreUri),
                hierarchicalDesc, lastMessageTimestamp, UIProvider.toString(parent), accountKey};
    }

    public static boolean hasFlag(int flags, int flag) {
        return (flags & flag) != 0;
    }

    public static boolean isType(int type, int flag) {
        return hasFlag(type, flag);
    }

    public boolean isType(int flag) {
        return hasFlag(type, flag);
    }

    /** The ui folder uri of a mailbox, as the provider serves it. */
    public static String combinedUriString(long mailboxId) {
        return com.android.email.provider.EmailProvider.uiUri("uifolder", mailboxId).toString();
    }

    /** The ui folder uri of the account's VIP folder, which the provider gathers from its mail. */
    public static Uri getVipInboxUri(long accountId) {
        return com.android.email.provider.EmailProvider.uiUri("uifolder", -4 - 16 * accountId);
    }

    /** Whether the folder lies directly under its account's inbox. */
    public boolean isSubInbox() {
        if (parent == null) {
            return false;
        }
        com.android.emailcommon.provider.Mailbox parentBox =
                com.android.emailcommon.provider.Mailbox.restoreMailboxWithId(
                        com.android.email.EmailApplication.getAppContext(),
                        android.content.ContentUris.parseId(parent));
        return parentBox != null
                && parentBox.mType == com.android.emailcommon.provider.Mailbox.TYPE_INBOX;
    }

    /** Whether the folder is the top of its account's folder tree (no parent). */
    public static boolean isRootFolder(Folder folder) {
        return folder != null && folder.parent == null;
    }

    public long getId() {
        return id;
    }

    /** The mailbox key: the last segment of the folder uri. */
    public String getKey() {
        return uri == null ? null : uri.getLastPathSegment();
    }

    public boolean supportsCapability(int capability) {
        return (capabilities & capability) != 0;
    }

    public boolean isSyncable() {
        return supportsCapability(CAPABILITY_SYNCABLE);
    }

    public boolean isInbox() {
        return isType(TYPE_INBOX);
    }

    /** Whether the provider gives the folder a role (inbox, sent, ...) rather than it being a plain user folder. */
    public boolean isProviderFolder() {
        return !isType(TYPE_DEFAULT);
    }

    public boolean isDraft() {
        return isType(TYPE_DRAFT);
    }

    public boolean isOutbox() {
        return isType(TYPE_OUTBOX);
    }

    public boolean isSent() {
        return isType(TYPE_SENT);
    }

    /** Whether the folder is the junk folder shown as a virtual (combined) one. */
    public boolean isVirtualJunk() {
        return isSpam() && isVirtual();
    }

    /** Whether the WPS list's swipe may mark rows read: not drafts or the outbox, whose mails have no read state. */
    public boolean isSupportSwipeRead() {
        return !isDraft() && !isOutbox();
    }

    /** Whether the WPS list's swipe may star rows: not drafts, the outbox or the trash. */
    public boolean isSupportSwipeStar() {
        return !isDraft() && !isOutbox() && !isTrash();
    }

    /** Whether the Huawei list's read/unread sort tip may show: drafts, the outbox and sent mail have no read/unread sort. */
    public boolean isFolderForSortTipView() {
        return !isDraft() && !isOutbox() && !isSent();
    }

    public boolean isTrash() {
        return isType(TYPE_TRASH);
    }

    public boolean isSpam() {
        return isType(TYPE_SPAM);
    }

    public boolean isStarred() {
        return isType(TYPE_STARRED);
    }

    public boolean isUnread() {
        return isType(TYPE_UNREAD);
    }

    public boolean isSearch() {
        return isType(TYPE_SEARCH);
    }

    public boolean isVip() {
        return isType(TYPE_VIP);
    }

    public boolean isPrivate() {
        return isType(TYPE_PRIVATE);
    }

    public boolean isScheduled() {
        return isType(TYPE_SCHEDULED);
    }

    public boolean isSecurityFolder() {
        return isType(TYPE_SECURITY);
    }

    /** Drafts and the outbox hold the user's own unsent messages: none is answered there. */
    public boolean isReadOnly() {
        return isDraft() || isOutbox();
    }

    /** IMAP's flagged messages are the starred ones. */
    public boolean isFlagged() {
        return isStarred();
    }

    /** The VIP folder leads the drawer's folder list. */
    public boolean isShownOnTop() {
        return isVip();
    }

    /** The inbox and the folders the user made, as against the system folders. */
    public boolean isStandardFolder() {
        return isInbox() || isUserMailbox();
    }

    /** The tips card of the list shows only in folders that sync with the server. */
    public boolean supportsSpecialItems() {
        return isSyncable();
    }

    /** The swipe guide is one of the list's special items: it shows where they may. */
    public boolean supportsSwipeGuide() {
        return supportsSpecialItems();
    }

    /** The guide's swipes mark read, star and delete: not in drafts and the outbox. */
    public boolean allowsSwipeActions() {
        return !isReadOnly();
    }

    /** Whether the last sync left no error to show. */
    public boolean isErrorIgnored() {
        return UIProvider.getLastSyncResult(lastSyncResult) == 0;
    }

    /** Built by the provider across mailboxes (starred, unread, VIP, search). */
    public boolean isVirtual() {
        return (type & VIRTUAL_TYPES) != 0;
    }

    /** A folder the user made: of the default type only. */
    public boolean isUserMailbox() {
        return type == TYPE_DEFAULT;
    }

    public boolean isSystemFolder() {
        return !isUserMailbox();
    }

    public boolean isParentMailbox() {
        return hasChildren;
    }

    /** The combined view's folders belong to the combined account. */
    public boolean isCombined() {
        return accountKey == Account.COMBINED_ACCOUNT_ID;
    }

    /** Deleting here removes messages for good instead of moving them to the trash. */
    public boolean isPermanentDelete() {
        return isTrash() || isSpam() || isOutbox() || isDraft();
    }

    public boolean isSyncInProgress() {
        return syncStatus != 0;
    }

    /** An outbox whose messages are being sent now. */
    public boolean isSending() {
        return isOutbox() && isSyncInProgress();
    }

    public boolean supportsLoadMore() {
        return loadMoreUri != null;
    }

    /** No server refresh reaches the folder (the WPS list shows it no pull-to-refresh or load-more row). */
    public boolean isNoRefreshFolder() {
        return isVirtual() || isOutbox() || !isSyncable();
    }

    /** A sync of the folder runs, such as the one a load-more started (its row shows loading until it ends). */
    public boolean isSyncLoadmore() {
        return isSyncInProgress();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Folder && Objects.equals(folderUri, ((Folder) o).folderUri);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(folderUri);
    }

    /** The same folder showing the same: name, counts, sync state, type and flags unchanged. */
    public boolean areContentsSame(Folder other) {
        return other != null && id == other.id && Objects.equals(folderUri, other.folderUri)
                && Objects.equals(name, other.name) && unseenCount == other.unseenCount
                && unreadCount == other.unreadCount && totalCount == other.totalCount
                && syncStatus == other.syncStatus && lastSyncResult == other.lastSyncResult
                && type == other.type && capabilities == other.capabilities
                && hasChildren == other.hasChildren
                && lastMessageTimestamp == other.lastMessageTimestamp;
    }

    /** Folders sort by name, ignoring case, as the folder lists order them. */
    @Override
    public int compareTo(Folder other) {
        return String.valueOf(name).compareToIgnoreCase(String.valueOf(other.name));
    }

    @Override
    public String toString() {
        return "Folder{id=" + id + ", uri=" + folderUri + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeArray(toRow());
    }

    /** A folder of one's own or discarded mail (trash, spam, drafts, outbox, sent): a delete there reports no spam. */
    public boolean isDeleteNotSpamFolder() {
        return isTrash() || isSpam() || isDraft() || isOutbox() || isSent();
    }

    /*
     * The Huawei folder tree (com.android.mail.ui.FolderListCursorAdapter and the lists on it), kept in memory: the
     * folders under this one (null unless it has children), whether they are shown, whether its expander and its
     * divider show, and whether the folder shows at all (the combined account hides the types it is told to).
     */
    public java.util.List<Folder> childFolders;
    public boolean isExpanded;
    public boolean showExpanderIcon;
    public boolean showDivider;
    public boolean isVisible = true;

    /** The id of the folder this one is under, -1 for a top folder. */
    public long getParentKey() {
        return parent == null ? -1 : Long.parseLong(parent.getLastPathSegment());
    }

    /** The operation that keeps whether the folder shows (the Huawei folder manager's choice) in its mailbox's row. */
    public android.content.ContentProviderOperation getFolderOperation() {
        return android.content.ContentProviderOperation.newUpdate(android.content.ContentUris.withAppendedId(
                com.android.emailcommon.provider.Mailbox.CONTENT_URI, id))
                .withValue(com.android.emailcommon.provider.Mailbox.FLAG_VISIBLE, isVisible ? 1 : 0).build();
    }

    /** The folder's type, as its type flags give it (the Huawei list's reports and swipe buttons read it). */
    public int getCurrentFolderType() {
        return type;
    }

    /** A folder of the list's own that holds others (the Huawei list's "All" folder): no mailbox stands behind it. */
    public static Folder createDummyFolder(String name, int iconResId, String persistentId) {
        Folder folder = new Folder();
        folder.id = -1;
        folder.name = name;
        folder.iconResId = iconResId;
        folder.persistentId = persistentId;
        return folder;
    }

    /** Shows the folder's colour in its row's colour block; a folder without one shows none. */
    public static void setFolderBlockColor(Folder folder, android.view.View block) {
        if (block == null) {
            return;
        }
        if (folder == null || android.text.TextUtils.isEmpty(folder.bgColor)) {
            block.setVisibility(android.view.View.GONE);
        } else {
            block.setBackgroundColor(android.graphics.Color.parseColor(folder.bgColor));
            block.setVisibility(android.view.View.VISIBLE);
        }
    }
}
