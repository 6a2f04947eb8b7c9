/*
 * Drawer footer entry for help and feedback. It reports item type 6 and never matches a folder, so
 * it is never shown as the selected folder. A click passes the current account to the activity's
 * setAccount with the value 2 instead of opening a folder.
 */
package com.android.email.drawer;

import com.android.email.R;
import com.android.email.providers.Account;
import com.android.email.ui.ControllableActivity;
import com.android.email.ui.FolderListFragment;
import com.android.email.utils.FolderUri;

class HelpItem extends FooterItem {
    HelpItem(ControllableActivity activity, Account account, FolderListFragment.DrawerStateListener drawerStateListener) {
        super(activity, account, drawerStateListener, R.drawable.folder_list_drawer_icon_help, R.string.help_and_feedback);
    }

    @Override
    public int getItemType() {
        return 6;
    }

    @Override
    public boolean matchesFolder(FolderUri folderUri, int type) {
        return false;
    }

    @Override
    public void onItemClick() {
        activity.setAccount(account, 2);
    }

    @Override
    public String toString() {
        return "[FooterItem VIEW_HELP_ITEM]";
    }
}
