/*
 * Footer row with an add icon and an add-email title. Clicking it opens the add-account page
 * through LoginNavigator with the activity's context. It returns type 7 and never matches a
 * folder.
 */
package com.android.email.drawer;

import com.android.email.R;
import com.android.email.login.LoginNavigator;
import com.android.email.providers.Account;
import com.android.email.ui.ControllableActivity;
import com.android.email.ui.FolderListFragment;
import com.android.email.utils.FolderUri;

import org.jetbrains.annotations.NotNull;

public class AddAccountDrawerItem extends FooterItem {

    AddAccountDrawerItem(ControllableActivity activity, Account account,
            FolderListFragment.DrawerStateListener listener) {
        // Hands the icon and title resource ids to FooterItem, which inflates and fills the row in
        // getView.
        super(activity, account, listener, R.drawable.ic_common_add,
                R.string.oppo_login_title_add_email_text);
    }

    @DrawerItemType
    @Override
    public int getItemType() {
        return 7;
    }

    @Override
    public boolean matchesFolder(FolderUri folderUri, int itemCategory) {
        return false;
    }

    @Override
    public void onItemClick() {
        LoginNavigator.startAddMoreAccountPage(activity.getActivityContext());
    }

    @NotNull
    @Override
    public String toString() {
        return "[FooterItem VIEW_ADD_ACCOUNT_ITEM]";
    }
}
