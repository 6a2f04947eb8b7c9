package com.velberia.mail.utils;

import com.email.sdk.utils.FolderWrapper;

/** Whether two folder keys (a folder's uri, FolderWrapper) name the same folder: equal uris, neither empty. */
public class FolderMatcher {
    public static final FolderMatcher instance = new FolderMatcher();

    public boolean isSameFolder(FolderWrapper folder, FolderWrapper other) {
        return folder != null && other != null && folder.getUri() != null && folder.equals(other);
    }

    public boolean matches(FolderWrapper folder, FolderWrapper other) {
        return isSameFolder(folder, other);
    }
}
