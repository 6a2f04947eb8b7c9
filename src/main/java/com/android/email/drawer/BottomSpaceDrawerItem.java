/*
 * Spacing row of type 3 that inflates folder_list_bottom_space. It holds no folder or account and
 * never matches a folder.
 */
package com.android.email.drawer;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.android.email.R;
import com.android.email.ui.ControllableActivity;
import com.android.email.utils.FolderUri;

class BottomSpaceDrawerItem extends DrawerItem {

    BottomSpaceDrawerItem(ControllableActivity activity) {
        super(activity, null, 0, null);
    }

    @DrawerItemType
    @Override
    public int getItemType() {
        return 3;
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        View bindView = convertView;
        // The check is the same as in BlankHeaderDrawerItem, but with this class's own string. A
        // view tagged "[DrawerItem VIEW_BLANK_HEADER]" therefore fails it and a new bottom-space
        // view is inflated.
        if (bindView == null ||
                !TextUtils.equals(String.valueOf(bindView.getTag()), toString())) {
            bindView = inflater.inflate(R.layout.folder_list_bottom_space, parent, false);
        }
        // Tagging with toString marks the view so a later getView call for this row type can take
        // it back.
        bindView.setTag(toString());
        return bindView;
    }

    @Override
    public boolean matchesFolder(FolderUri folderUri, int itemCategory) {
        return false;
    }

    @Override
    public String toString() {
        return "[DrawerItem VIEW_BOTTOM_SPACE]";
    }
}
