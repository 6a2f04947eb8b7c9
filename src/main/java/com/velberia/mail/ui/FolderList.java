package com.velberia.mail.ui;

import com.email.sdk.api.Folder2;

/**
 * The folders that a folder selection lists, each row a FolderItem.
 */
public class FolderList {

    /** One row of a folder selection: its folder. */
    public static class FolderItem {
        private final Folder2 folder;

        public FolderItem(Folder2 folder) {
            this.folder = folder;
        }

        public Folder2 getFolder() {
            return folder;
        }
    }
}
