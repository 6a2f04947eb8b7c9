/*
 * Subclasses the providers Folder without adding any state. Each constructor forwards its
 * arguments unchanged to the matching Folder constructor, whether it takes nothing, a cursor, a
 * parcel with a class loader, or 28 explicit field values.
 */
package com.norvavio.multiwindow.bean;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import com.android.email.providers.Folder;

public class MuFolder extends Folder {

    public MuFolder() {
        super();
    }

    public MuFolder(Cursor cursor) {
        super(cursor);
    }

    public MuFolder(Parcel in, ClassLoader loader) {
        super(in, loader);
    }

    /**
     * Arguments are forwarded in this order, which differs from the column order of the folder
     * projections here: capabilities precedes hasChildren, and parentUri precedes
     * lastMessageTimestamp, so values filled from those columns must be reordered.
     */
    public MuFolder(
            int id,
            String persistentId,
            Uri folderUri, String name,
            int capabilities,
            boolean hasChildren,
            int syncWindow,
            Uri conversationListUri,
            Uri childFoldersListUri,
            int unseenCount,
            int unreadCount,
            int totalCount,
            Uri refreshUri,
            int syncStatus,
            int lastSyncResult,
            int type,
            int iconResId,
            int notificationIconResId,
            String bgColor,
            String fgColor,
            Uri loadMoreUri,
            String hierarchicalDesc,
            Uri parentUri,
            long lastMessageTimestamp,
            String mmKey,
            long lastSyncTime,
            long accountKey,
            boolean isChecked) {
        super(id, persistentId, folderUri, name, capabilities, hasChildren, syncWindow,
                conversationListUri, childFoldersListUri, unseenCount, unreadCount, totalCount,
                refreshUri, syncStatus, lastSyncResult, type, iconResId, notificationIconResId,
                bgColor, fgColor, loadMoreUri, hierarchicalDesc, parentUri, lastMessageTimestamp,
                mmKey, lastSyncTime, accountKey, isChecked);
    }
}
