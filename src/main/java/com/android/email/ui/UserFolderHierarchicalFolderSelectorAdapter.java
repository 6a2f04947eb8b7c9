/*
 * Narrows the folders that the parent hierarchical selector lets the user pick to user mailboxes.
 * Security folders and parent mailboxes are rejected first, and folders that pass are still
 * checked by the parent's own rules.
 */
package com.android.email.ui;

import android.content.Context;
import android.database.Cursor;

import com.android.email.providers.Folder;

public class UserFolderHierarchicalFolderSelectorAdapter extends HierarchicalFolderSelectorAdapter {

    public UserFolderHierarchicalFolderSelectorAdapter(Context context, Cursor cursor,
            int allFoldersOption, Folder currentFolder) {
        super(context, cursor, allFoldersOption, currentFolder);
    }

    @Override
    protected boolean isFolderSelectable(Folder folder) {
        if (folder.isSecurityFolder() || folder.isParentMailbox()) {
            return false;
        }

        if (!folder.isUserMailbox()) {
            return false;
        }
        // Check everything else
        return super.isFolderSelectable(folder);
    }
}
