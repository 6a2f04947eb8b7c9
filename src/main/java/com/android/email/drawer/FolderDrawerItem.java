/*
 * Drawer row for one folder, type 0, bound into a FolderItemView with the account, the selection
 * state and the showCount flag. Among the shown rows it is the only one whose matchesFolder can
 * return true.
 */
package com.android.email.drawer;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.android.email.R;
import com.android.email.providers.Account;
import com.android.email.providers.Folder;
import com.android.email.ui.ControllableActivity;
import com.android.email.ui.FolderItemView;
import com.android.email.utils.FolderUri;

class FolderDrawerItem extends DrawerItem {
    private final boolean showCount;

    FolderDrawerItem(ControllableActivity activity, Folder folder, @DrawerItemCategory int category,
            Account account, boolean showCount) {
        super(activity, folder, category, account);
        this.showCount = showCount;
    }

    @DrawerItemType
    @Override
    public int getItemType() {
        return 0;
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        FolderItemView view;
        // The tag holds toString, which includes the folder and the category. A recycled view is
        // therefore reused only if it last showed the same folder in the same category; otherwise
        // folder_item is inflated.
        if (convertView != null && TextUtils
                .equals(String.valueOf(convertView.getTag()), toString())) {
            view = (FolderItemView) convertView;
        } else {
            view = (FolderItemView) inflater.inflate(R.layout.folder_item, parent, false);
        }
        view.bind(folder, null, isSelected, account, showCount);
        view.setTag(toString());
        return view;
    }

    @Override
    public boolean matchesFolder(FolderUri folderUri, int category) {
        boolean result = false;
        // filter folder item by FolderUri and category
        if (folderUri != null && folder != null && folder.folderUri != null) {
            // A null argument, a null folder or a null folder uri gives false. For example, an
            // item in category 1 holding uri U matches (U, 1) but not (U, 2).
            result = category == this.itemCategory && folder.folderUri.equals(folderUri);
        }
        return result;
    }

    @Override
    public String toString() {
        return "[DrawerItem VIEW_FOLDER, mFolder=" + folder + ", mItemCategory="
                + itemCategory + "]";
    }
}
