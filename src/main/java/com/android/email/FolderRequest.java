/*
 * A folder request identified by folder type, folder id and folder name; its base key is fixed at
 * -1.
 */
package com.android.email;

import com.android.emailcommon.utility.Utility;

public class FolderRequest extends Request {
    public final int folderType;
    public final long folderId;
    public String serverKey;
    public String serverValue;
    /** The folder's parent on the server (a folder command reads it from the mailbox). */
    public String parentServerId;
    public final String folderName;

    public FolderRequest(int folderType, long folderId, String folderName) {
        super(-1L);
        this.folderType = folderType;
        this.folderId = folderId;
        this.folderName = folderName;
    }

    @Override
    public boolean equals(Object request) {
        if (!(request instanceof FolderRequest)) {
            return false;
        }
        FolderRequest prequest = (FolderRequest) request;
        // The server key, value and parent fields are not compared, so requests differing only
        // there are equal.
        return prequest.folderType == this.folderType && prequest.folderId == this.folderId && Utility.areStringsEqual(prequest.folderName, this.folderName);
    }

    @Override
    public int hashCode() {
        // Uses only fields that equals compares, so equal requests hash alike.
        return ((int) this.folderId) + this.folderType;
    }
}
