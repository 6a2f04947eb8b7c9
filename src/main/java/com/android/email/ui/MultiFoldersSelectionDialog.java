package com.android.email.ui;

import com.android.email.providers.Conversation;
import com.android.email.providers.Folder;

import java.util.ArrayList;

/**
 * The folder choice of an account whose conversations may be in several folders at once (its
 * capability 8192, MULTIPLE_FOLDERS_PER_CONV): the folders listed as the single choice lists
 * them, and a tap puts the conversations into that folder, or takes them out of it when all of
 * them are in it already; the other folders they are in stay.
 */
public class MultiFoldersSelectionDialog extends SingleFolderSelectionDialog {
    @Override
    protected void onFolderSelected(int position) {
        Object item = mAdapter.getItem(position);
        if (item instanceof FolderSelectorAdapter.FolderRow) {
            Folder folder = ((FolderSelectorAdapter.FolderRow) item).getFolder();
            boolean inAll = true;
            for (Conversation conversation : mTarget) {
                if (!isIn(conversation, folder)) {
                    inAll = false;
                    break;
                }
            }
            ArrayList<FolderOperation> operations = new ArrayList<FolderOperation>();
            operations.add(new FolderOperation(folder, !inAll));
            getConversationUpdater().applyFolderOperations(operations, mTarget, mIsBatch, true, false);
            dismiss();
        }
    }

    private static boolean isIn(Conversation conversation, Folder folder) {
        for (Folder in : conversation.getFolders()) {
            if (in.folderUri != null && in.folderUri.equals(folder.folderUri)) {
                return true;
            }
        }
        return false;
    }
}
