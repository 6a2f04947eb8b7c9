/*
 * Section header row, type 1, that inflates folder_list_header, shows a title string resource and
 * shows or hides its divider based on showDivider. It never matches a folder.
 */
package com.android.email.drawer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.email.R;
import com.android.email.ui.ControllableActivity;
import com.android.email.utils.FolderUri;

class HeaderDrawerItem extends DrawerItem {

    private int titleRes;
    private boolean showDivider;

    protected HeaderDrawerItem(ControllableActivity activity, int titleRes) {
        super(activity, null, 0, null);
        this.titleRes = titleRes;
    }

    @DrawerItemType
    @Override
    public int getItemType() {
        return 1;
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        // Inflates a new view on every call instead of reusing convertView.
        final View view = inflater.inflate(R.layout.folder_list_header, parent, false);
        final TextView textView = (TextView) view.findViewById(R.id.tv_header);
        // Uses GONE rather than INVISIBLE, so a hidden divider takes up no space.
        view.findViewById(R.id.divider).setVisibility(showDivider ? View.VISIBLE : View.GONE);
        textView.setText(titleRes);
        return view;
    }

    @Override
    public boolean matchesFolder(FolderUri folderUri, int itemCategory) {
        return false;
    }

    @Override
    public String toString() {
        return "[DrawerItem VIEW_HEADER, mResource=" + titleRes + "]";
    }
}
