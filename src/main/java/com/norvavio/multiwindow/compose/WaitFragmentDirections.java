/*
 * Directions reachable from the wait destination. It defines no actions of its own, only static
 * wrappers that delegate to NavGraphDirections for the graph's global actions, such as going to
 * account add, main or compose.
 */
package com.norvavio.multiwindow.compose;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.android.email.NavGraphDirections;
import com.android.email.NavGraphDirections.SplashToCompose;
import com.norvavio.multiwindow.bean.ComposeMessageInfo;

public class WaitFragmentDirections {
  /**
   * Private, so the class is used only through its static methods.
   */
  private WaitFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionSplashToAccountAdd() {
    // Returns whatever NavGraphDirections returns for the same action, so both classes resolve to
    // one graph definition.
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
  public static SplashToCompose splashToCompose(@NonNull ComposeMessageInfo composeInfo) {
    // Requires a non-null ComposeMessageInfo, which is passed straight on to NavGraphDirections.
    return NavGraphDirections.splashToCompose(composeInfo);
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
