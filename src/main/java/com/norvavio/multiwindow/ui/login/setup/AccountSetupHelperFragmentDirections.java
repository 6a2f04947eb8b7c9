/*
 * Supplies navigation directions for the account helper screen: one action of its own, which moves
 * to the setup screen, plus pass-throughs to the shared graph's global actions so callers reach
 * every route from one class. Each method only builds a NavDirections object and has no side
 * effect; navigation happens once the caller hands the result to a NavController.
 */
package com.norvavio.multiwindow.ui.login.setup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.android.email.NavGraphDirections;
import com.android.email.R;
import com.norvavio.multiwindow.bean.ComposeMessageInfo;

public class AccountSetupHelperFragmentDirections {
  /**
   * Private constructor: the class only holds static factories and is never instantiated.
   */
  private AccountSetupHelperFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionAccountHelperToSetup() {
    // ActionOnlyNavDirections carries just the action id and an empty argument bundle, so this
    // route passes no data to the setup screen.
    return new ActionOnlyNavDirections(R.id.action_account_helper_to_setup);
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

  @NonNull
  public static NavGraphDirections.SplashToCompose splashToCompose(
      @Nullable ComposeMessageInfo composeMessageInfo) {
    // The compose info is passed through unchanged and may be null; the graph's own
    // SplashToCompose type is kept rather than plain NavDirections.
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
    // Like the other pass-throughs, this only forwards to the global action in the shared graph,
    // so the route id stays defined in one place.
    return NavGraphDirections.mailboxSyncToMailboxSet();
  }
}
