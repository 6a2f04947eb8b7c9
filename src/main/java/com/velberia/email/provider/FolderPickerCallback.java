package com.velberia.email.provider;

import com.android.email.providers.Folder;

public interface FolderPickerCallback {
    /** The folder chosen with OK (null when none was chosen). */
    void select(Folder folder);

    /** The picker was cancelled. */
    void cancel();
}
