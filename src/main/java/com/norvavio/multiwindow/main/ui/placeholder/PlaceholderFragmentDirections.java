/*
 * Builds navigation actions from the placeholder screen: one to the list by its action id, and
 * three passed on to NavLeftDirections for search, sidebar and contact list.
 */
package com.norvavio.multiwindow.main.ui.placeholder;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.android.email.NavLeftDirections;
import com.android.email.R;

public class PlaceholderFragmentDirections {

    /**
     * Only the static factory methods are used, so no instance is ever created.
     */
    private PlaceholderFragmentDirections() {
    }

    public static NavDirections actionPlaceholderToList() {
        return new ActionOnlyNavDirections(R.id.action_placeholder_to_list);
    }

    public static NavDirections actionConversationListToSearch() {
        return NavLeftDirections.actionConversationListToSearch();
    }

    public static NavDirections actionConversationListToSidebar() {
        return NavLeftDirections.actionConversationListToSidebar();
    }

    public static NavDirections actionSidebarToContactList() {
        return NavLeftDirections.actionSidebarToContactList();
    }
}
