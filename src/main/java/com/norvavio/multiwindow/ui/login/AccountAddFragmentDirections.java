/*
 * Builds the navigation actions the account-add screen can take, each returned as NavDirections
 * for a NavController to navigate with. One action belongs to this screen alone and is built
 * straight from its resource id. Every other method forwards to the global action of the same name
 * in NavGraphDirections, so all of the graph's global actions can also be reached through this
 * class. Nothing is stored, and the private constructor keeps the class from being instantiated.
 */
package com.norvavio.multiwindow.ui.login;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.android.email.NavGraphDirections;
import com.android.email.R;
import com.norvavio.multiwindow.bean.ComposeMessageInfo;

public class AccountAddFragmentDirections {
  private AccountAddFragmentDirections() {
  }

  /**
   * ActionOnlyNavDirections carries only the action id, so the destination receives no arguments.
   */
  public static NavDirections accountAddToUserPrivacy() {
    return new ActionOnlyNavDirections(R.id.account_add_to_user_privacy);
  }

  public static NavDirections actionSplashToAccountAdd() {
    return NavGraphDirections.actionSplashToAccountAdd();
  }

  public static NavDirections privacyHelpToOnlyWeb() {
    return NavGraphDirections.privacyHelpToOnlyWeb();
  }

  public static NavDirections actionSplashToMain() {
    return NavGraphDirections.actionSplashToMain();
  }

  /**
   * This is the one forwarded action with a parameter: it returns the typed SplashToCompose
   * holding the given ComposeMessageInfo.
   */
  public static NavGraphDirections.SplashToCompose splashToCompose(ComposeMessageInfo composeMessageInfo) {
    return NavGraphDirections.splashToCompose(composeMessageInfo);
  }

  public static NavDirections toPreAccountOptions() {
    return NavGraphDirections.toPreAccountOptions();
  }

  public static NavDirections conversationToNotifyList() {
    return NavGraphDirections.conversationToNotifyList();
  }

  public static NavDirections userPrivacyToWeb() {
    return NavGraphDirections.userPrivacyToWeb();
  }

  public static NavDirections accountOptionToMain() {
    return NavGraphDirections.accountOptionToMain();
  }

  public static NavDirections accountOptionToEditSignature() {
    return NavGraphDirections.accountOptionToEditSignature();
  }

  public static NavDirections accountSendToSignature() {
    return NavGraphDirections.accountSendToSignature();
  }

  public static NavDirections accountOptionToOnlyImage() {
    return NavGraphDirections.accountOptionToOnlyImage();
  }

  public static NavDirections accountOptionToMailboxSync() {
    return NavGraphDirections.accountOptionToMailboxSync();
  }

  public static NavDirections mailboxSyncToMailboxSet() {
    return NavGraphDirections.mailboxSyncToMailboxSet();
  }
}
