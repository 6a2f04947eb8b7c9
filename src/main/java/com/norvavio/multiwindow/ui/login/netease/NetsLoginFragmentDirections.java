/*
 * Supplies the NavDirections that the login fragment can pass to a NavController. One action
 * belongs to this screen and is built from its own action id. Every other method forwards to
 * NavGraphDirections, which holds the graph's global actions, so calling those methods directly
 * gives the same result. The class exposes only static factories.
 */
package com.norvavio.multiwindow.ui.login.netease;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.android.email.NavGraphDirections;
import com.android.email.R;
import com.norvavio.multiwindow.bean.ComposeMessageInfo;

public class NetsLoginFragmentDirections {
  /**
   * The private constructor means the class is used only through its static methods.
   */
  private NetsLoginFragmentDirections() {
  }

  /**
   * This is the only action defined for this screen itself. ActionOnlyNavDirections carries just
   * the action id, so the destination gets an empty argument bundle.
   */
  @NonNull
  public static NavDirections actionNetsLoginToNetsAuthCode() {
    return new ActionOnlyNavDirections(R.id.action_nets_login_to_nets_auth_code);
  }

  @NonNull
  public static NavDirections actionSplashToAccountAdd() {
    return NavGraphDirections.actionSplashToAccountAdd();
  }

  @NonNull
  public static NavDirections privacyHelpToOnlyWeb() {
    return NavGraphDirections.privacyHelpToOnlyWeb();
  }

  @NonNull
  public static NavDirections actionSplashToMain() {
    return NavGraphDirections.actionSplashToMain();
  }

  /**
   * Unlike the other actions, this global one carries an argument: a non-null ComposeMessageInfo,
   * passed through to NavGraphDirections unchanged.
   */
  @NonNull
  public static NavGraphDirections.SplashToCompose splashToCompose(
      @NonNull ComposeMessageInfo composeMessageInfo) {
    return NavGraphDirections.splashToCompose(composeMessageInfo);
  }

  @NonNull
  public static NavDirections toPreAccountOptions() {
    return NavGraphDirections.toPreAccountOptions();
  }

  @NonNull
  public static NavDirections conversationToNotifyList() {
    return NavGraphDirections.conversationToNotifyList();
  }

  @NonNull
  public static NavDirections userPrivacyToWeb() {
    return NavGraphDirections.userPrivacyToWeb();
  }

  @NonNull
  public static NavDirections accountOptionToMain() {
    return NavGraphDirections.accountOptionToMain();
  }

  @NonNull
  public static NavDirections accountOptionToEditSignature() {
    return NavGraphDirections.accountOptionToEditSignature();
  }

  @NonNull
  public static NavDirections accountSendToSignature() {
    return NavGraphDirections.accountSendToSignature();
  }

  @NonNull
  public static NavDirections accountOptionToOnlyImage() {
    return NavGraphDirections.accountOptionToOnlyImage();
  }

  @NonNull
  public static NavDirections accountOptionToMailboxSync() {
    return NavGraphDirections.accountOptionToMailboxSync();
  }

  @NonNull
  public static NavDirections mailboxSyncToMailboxSet() {
    return NavGraphDirections.mailboxSyncToMailboxSet();
  }
}
