package com.android.email.ui;

import com.android.email.providers.Folder;

/**
 * Notified when a folder is selected.
 */
public interface FolderSelector {
    /**
     * Implementers receive the chosen folder; this interface puts no constraint on null.
     */
    public void selectFolder(Folder f);
}
