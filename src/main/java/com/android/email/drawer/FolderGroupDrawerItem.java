/*
 * Collapsible drawer header for one account's folder group, type 8. It caches a single header view
 * and fills it with the group name and the account icon. It keeps an expanded flag that onClick
 * toggles and mirrors onto the COUIRotateView and the header's content description. onClick does
 * nothing until getView has run, because only getView looks up the rotate view.
 */
package com.android.email.drawer;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.email.R;
import com.android.email.login.utils.AccountMatcher;
import com.android.email.providers.Account;
import com.android.email.ui.ControllableActivity;
import com.android.email.utils.FolderUri;
import com.android.email.utils.ResourcesUtils;
import com.garberex.appcompat.rotateview.COUIRotateView;

public class FolderGroupDrawerItem extends DrawerItem {
    private final String groupName;
    private ViewGroup headerView;
    private COUIRotateView rotateView;
    private boolean expanded;

    FolderGroupDrawerItem(ControllableActivity activity, Account account) {
        super(activity, null, 0, account);
        // account must be non-null here. The name falls back to the email address when the display
        // name is null or empty.
        groupName = !TextUtils.isEmpty(account.getDisplayName()) ? account.getDisplayName()
                : account.getEmailAddress();
    }

    private void updateContentDescription() {
        if (this.headerView != null) {
            this.headerView.setContentDescription(ResourcesUtils.getStringWithArgs(
                    expanded ? R.string.drawer_folder_group_expanded
                            : R.string.drawer_folder_group_collapsed,
                    groupName));
        }
    }

    @Override
    public int getItemType() {
        return 8;
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        // The header is inflated once and then returned on every call, ignoring convertView, so
        // the same view object is rebound each time.
        if (headerView == null) {
            headerView = (RelativeLayout) inflater.inflate(R.layout.folder_list_group_header, parent, false);
        }
        ((TextView) headerView.findViewById(R.id.tv_group_header)).setText(groupName);
        ImageView iconView = headerView.findViewById(R.id.iv_group_header);
        if (account != null) {
            AccountMatcher.setAccountIcon(account, iconView);
        } else {
            iconView.setImageResource(R.drawable.ic_folder_list_drawer_icon_folder);
        }
        rotateView = headerView.findViewById(R.id.crv_group_header);
        rotateView.setExpanded(expanded);
        updateContentDescription();
        return headerView;
    }

    @Override
    public boolean matchesFolder(FolderUri folderUri, int itemCategory) {
        return false;
    }

    @Override
    public void onClick(View view) {
        if (rotateView == null) {
            return;
        }
        // Flips the flag and updates the arrow and the description together, so screen readers
        // hear the new state.
        expanded = !expanded;
        rotateView.setExpanded(expanded);
        updateContentDescription();
    }

    public String getGroupName() {
        return groupName;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        // Only stores the flag; the rotate view and the description catch up on the next getView
        // call.
        this.expanded = expanded;
    }
}
