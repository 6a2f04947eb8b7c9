/*
 * Drawer footer entry for settings. It reports item type 11 and never matches any folder, so it is
 * not highlighted as the current folder. A click launches SettingsAct through Flexible for a
 * result, passing 998 and 1 as the extra arguments.
 */
package com.android.email.drawer;

import android.content.Context;
import android.content.Intent;

import com.android.email.R;
import com.android.email.oplusui.activity.SettingsAct;
import com.android.email.providers.Account;
import com.android.email.ui.ControllableActivity;
import com.android.email.ui.FolderListFragment;
import com.android.email.utils.Flexible;
import com.android.email.utils.FolderUri;

class SettingsItem extends FooterItem {
    SettingsItem(ControllableActivity activity, Account account, FolderListFragment.DrawerStateListener drawerStateListener) {
        super(activity, account, drawerStateListener, R.drawable.ic_folder_list_drawer_icon_settings, R.string.menu_settings);
    }

    @Override
    public int getItemType() {
        return 11;
    }

    @Override
    public boolean matchesFolder(FolderUri folderUri, int type) {
        return false;
    }

    @Override
    public void onItemClick() {
        // The cast is needed because the Intent constructor takes a Context. It throws
        // ClassCastException if the ControllableActivity given to this item is not also a Context.
        Intent intent = new Intent((Context) activity, SettingsAct.class);
        Flexible.startFlexibleActivityForResult(activity.getActivity(), intent, 998, 1);
    }

    @Override
    public String toString() {
        return "[FooterItem VIEW_SETTINGS_ITEM]";
    }
}
