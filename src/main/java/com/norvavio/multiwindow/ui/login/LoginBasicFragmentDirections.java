/*
 * Builds the navigation actions the basic login screen can take. Three of them belong to this
 * screen and are built straight from their resource ids: to OAuth, to the account server settings
 * and to the setup helper. The rest forward to the same-named global actions in
 * NavGraphDirections. Each call returns a NavDirections for a NavController; nothing is stored,
 * and the class cannot be instantiated.
 */
package com.norvavio.multiwindow.ui.login;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.android.email.NavGraphDirections;
import com.android.email.R;
import com.norvavio.multiwindow.bean.ComposeMessageInfo;

public class LoginBasicFragmentDirections {
  private LoginBasicFragmentDirections() {
  }

  /**
   * ActionOnlyNavDirections holds just the action id, so none of the three local actions passes
   * arguments to its destination.
   */
  public static NavDirections actionLoginToOauth() {
    return new ActionOnlyNavDirections(R.id.action_login_to_oauth);
  }

  public static NavDirections actionLoginToAccountServerSetting() {
    return new ActionOnlyNavDirections(R.id.action_login_to_account_server_setting);
  }

  public static NavDirections actionLoginBasicToSetupHelper() {
    return new ActionOnlyNavDirections(R.id.action_loginBasic_to_setupHelper);
  }

  /**
   * From here on each method only forwards to NavGraphDirections, so a global action has to be
   * changed there, not here.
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

  /**
   * This is the only method with a parameter: the ComposeMessageInfo becomes the argument of the
   * typed SplashToCompose it returns.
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
