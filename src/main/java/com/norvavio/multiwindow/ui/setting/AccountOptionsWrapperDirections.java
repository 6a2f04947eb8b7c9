/*
 * Gives the account options wrapper screen static access to a subset of the global actions of
 * NavGraphDirections, a different graph from the mobile one used by AboutFragmentDirections. Each
 * method forwards to the same-named method there and returns its result unchanged; splashToCompose
 * passes its ComposeMessageInfo through and returns the typed action.
 */
package com.norvavio.multiwindow.ui.setting;

import androidx.navigation.NavDirections;

import com.android.email.NavGraphDirections;
import com.norvavio.multiwindow.bean.ComposeMessageInfo;

public class AccountOptionsWrapperDirections {
  /**
   * Private so the class is reached only through its static methods.
   */
  private AccountOptionsWrapperDirections() {
  }

  /**
   * Resolves against NavGraphDirections, so an action with the same name as one in the mobile
   * graph may lead elsewhere if the two graphs differ.
   */
  public static NavDirections actionSplashToAccountAdd() {
    return NavGraphDirections.actionSplashToAccountAdd();
  }

  public static NavDirections privacyHelpToOnlyWeb() {
    return NavGraphDirections.privacyHelpToOnlyWeb();
  }

  public static NavDirections actionSplashToMain() {
    return NavGraphDirections.actionSplashToMain();
  }

  public static NavGraphDirections.SplashToCompose splashToCompose(
      ComposeMessageInfo composeMessageInfo) {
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
