package com.android.email.activity;

/**
 * A mailbox of the folder list, as read from the provider: its display name, id, the id of its
 * parent (-1 for a top-level one) and its flags.
 */
public class FolderList {
    public String folderName;
    public Long folderId;
    public Long parentFolderId;
    public int folderFlag;

    public FolderList(String folderName, long folderId, long parentFolderId, int folderFlag) {
        this.folderName = folderName;
        this.folderId = folderId;
        this.parentFolderId = parentFolderId;
        this.folderFlag = folderFlag;
    }
}
