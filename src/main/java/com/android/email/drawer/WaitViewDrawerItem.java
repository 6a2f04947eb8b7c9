/*
 * Placeholder drawer row with no account, folder or listener that inflates the empty-view layout.
 * It reports item type 5 and never matches a folder.
 */
package com.android.email.drawer;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.android.email.R;
import com.android.email.ui.ControllableActivity;
import com.android.email.utils.FolderUri;

class WaitViewDrawerItem extends DrawerItem {
    WaitViewDrawerItem(ControllableActivity activity) {
        super(activity, null, 0, null);
    }

    @Override
    @DrawerItemType
    public int getItemType() {
        return 5;
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        // A recycled view is reused only if its tag equals this item's toString label. Any other
        // row's view, or a null one, causes a fresh inflate of drawer_empty_view.
        if (convertView == null || !TextUtils.equals(String.valueOf(convertView.getTag()), toString())) {
            convertView = inflater.inflate(R.layout.drawer_empty_view, parent, false);
        }
        // The tag is set on every call so that the next getView can recognise this view as
        // reusable.
        convertView.setTag(toString());
        return convertView;
    }

    @Override
    public boolean matchesFolder(FolderUri folderUri, int type) {
        return false;
    }

    @Override
    public String toString() {
        return "[DrawerItem VIEW_WAITING_FOR_SYNC]";
    }
}
