/*
 * Drawer row that shows one account in an AccountItemView. It reuses a recycled view only when
 * that view already is an AccountItemView. Its type number 4 differs from those of the other shown
 * rows, and matchesFolder always returns false, so no folder selection marks it.
 */
package com.android.email.drawer;

import android.view.View;
import android.view.ViewGroup;

import com.android.email.R;
import com.android.email.bitmap.BitmapCache;
import com.android.email.bitmap.ContactResolver;
import com.android.email.ui.AccountItemView;
import com.android.email.utils.FolderUri;
import com.android.email.utils.ResourcesUtils;

class AccountDrawerItem extends DrawerItem {

    private BitmapCache bitmapCache;
    private ContactResolver contactResolver;

    protected AccountDrawerItem() {
        super(null, null, 0, null);
    }

    @DrawerItemType
    @Override
    public int getItemType() {
        return 4;
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        final AccountItemView view;
        // Any other kind of recycled view is ignored and a fresh account_item layout is inflated.
        if (convertView instanceof AccountItemView) {
            view = (AccountItemView) convertView;
        } else {
            view = (AccountItemView) inflater.inflate(R.layout.account_item, parent, false);
        }
        view.bind(activity.getActivityContext(), account, isSelected, bitmapCache, contactResolver);
        // A selected row gets a description built from the drawer_item_selected format with the
        // display name as its argument, so accessibility services announce the selection. An
        // unselected row uses the display name alone.
        if (isSelected) {
            view.setContentDescription(ResourcesUtils.getStringWithArgs(
                    R.string.drawer_item_selected, account.getDisplayName()));
        } else {
            view.setContentDescription(account.getDisplayName());
        }
        return view;
    }

    @Override
    public boolean matchesFolder(FolderUri folderUri, int itemCategory) {
        return false;
    }

    @Override
    public String toString() {
        return "[DrawerItem VIEW_ACCOUNT, mAccount=" + account + "]";
    }
}
