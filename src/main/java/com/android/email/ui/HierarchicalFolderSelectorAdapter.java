package com.android.email.ui;

import android.content.Context;
import android.database.Cursor;

import com.android.email.providers.Folder;

/**
 * The folder selector of user folders, which can nest in one another.
 */
public class HierarchicalFolderSelectorAdapter extends FolderSelectorAdapter {
    public HierarchicalFolderSelectorAdapter(Context context, Cursor cursor, int layout,
            Folder excludedFolder) {
        super(context, cursor, layout, excludedFolder);
    }
}
