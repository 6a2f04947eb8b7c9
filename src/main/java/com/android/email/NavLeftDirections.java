/*
 * Offers three argument-free navigation actions, each a new ActionOnlyNavDirections per call; the
 * search and contact-list ids match NavGraphMobileDirections, while the sidebar route is not
 * offered by the other direction classes.
 */
package com.android.email;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

public class NavLeftDirections {
  private NavLeftDirections() {
  }

  @NonNull
  public static NavDirections actionConversationListToSearch() {
    return new ActionOnlyNavDirections(R.id.action_conversation_list_to_search);
  }

  @NonNull
  public static NavDirections actionConversationListToSidebar() {
    return new ActionOnlyNavDirections(R.id.action_conversation_list_to_sidebar);
  }

  @NonNull
  public static NavDirections actionSidebarToContactList() {
    return new ActionOnlyNavDirections(R.id.action_sidebar_to_contact_list);
  }
}
