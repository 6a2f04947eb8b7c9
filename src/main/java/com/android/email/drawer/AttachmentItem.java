/*
 * Footer row for the attachment manager. A click launches AttachmentManagerActivity with the row's
 * account and the folder the activity currently shows. It returns type 9 and never matches a
 * folder.
 */
package com.android.email.drawer;

import com.android.email.R;
import com.android.email.providers.Account;
import com.android.email.ui.ControllableActivity;
import com.android.email.ui.FolderListFragment;
import com.android.email.ui.attachment.AttachmentManagerActivity;
import com.android.email.utils.FolderUri;

public class AttachmentItem extends FooterItem {

    AttachmentItem(ControllableActivity activity, Account account,
            FolderListFragment.DrawerStateListener listener) {
        super(activity, account, listener, R.drawable.ic_folder_list_drawer_icon_attachment_manager,
                R.string.attachment_mgr_name);
    }

    @Override
    public int getItemType() {
        return 9;
    }

    @Override
    public boolean matchesFolder(FolderUri folderUri, int itemCategory) {
        return false;
    }

    @Override
    public void onItemClick() {
        // The folder is read from the activity at click time, not stored in the item, so it
        // follows whatever folder is open when the row is tapped.
        AttachmentManagerActivity.launch(activity.getActivityContext(), account, activity.getFolder());
    }

    @Override
    public String toString() {
        return "[FooterItem VIEW_ATTACHMENT_ITEM]";
    }
}
