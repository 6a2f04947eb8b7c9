package com.android.email.ui;

import android.content.Context;
import android.database.Cursor;

import com.android.email.providers.Folder;

public final class SystemFolderSelectorAdapter extends FolderSelectorAdapter {
    public SystemFolderSelectorAdapter(Context context, final Cursor cursor, final int flags,
                                       final Folder ignoreFolder) {
        super(context, cursor, flags, ignoreFolder);
    }

    /**
     * A folder counts as a system folder when it is not one the user made.
     */
    @Override
    protected boolean isSystemFolder(final Folder folder) {
        return folder.isSystemFolder();
    }
}
