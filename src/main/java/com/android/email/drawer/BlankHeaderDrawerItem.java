/*
 * Empty header row of type 2 that inflates folder_list_blank_header. It carries no folder or
 * account and never matches a folder.
 */
package com.android.email.drawer;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.android.email.R;
import com.android.email.ui.ControllableActivity;
import com.android.email.utils.FolderUri;

class BlankHeaderDrawerItem extends DrawerItem {

    BlankHeaderDrawerItem(ControllableActivity activity) {
        super(activity, null, 0, null);
    }

    @DrawerItemType
    @Override
    public int getItemType() {
        return 2;
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        View bindView = convertView;
        // A recycled view is reused only if its tag equals this item's toString. A null tag
        // becomes the string "null", which never matches, so a view last used by another row type
        // is replaced by a fresh inflation.
        if (bindView == null ||
                !TextUtils.equals(String.valueOf(bindView.getTag()), toString())) {
            bindView = inflater.inflate(R.layout.folder_list_blank_header, parent, false);
        }
        bindView.setTag(toString());
        return bindView;
    }

    @Override
    public boolean matchesFolder(FolderUri folderUri, int itemCategory) {
        return false;
    }

    @Override
    public String toString() {
        return "[DrawerItem VIEW_BLANK_HEADER]";
    }
}
