/*
 * Provides this dialog's navigation actions as static methods. Each one delegates to the
 * identically named NavGraphDirections method and returns that result for use with a
 * NavController. The methods keep no state and attach no extra arguments. The set matches the
 * graph's global actions, as in the other two dialog direction classes of this package.
 */
package com.norvavio.multiwindow.ui.login.dialog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavDirections;

import com.android.email.NavGraphDirections;
import com.norvavio.multiwindow.bean.ComposeMessageInfo;

public class PadCheckingSingleConfigDialogFragmentDirections {
  /**
   * Being private, the constructor keeps this holder of static methods from ever being
   * instantiated.
   */
  private PadCheckingSingleConfigDialogFragmentDirections() {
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
   * This is the one action with a parameter. A null composeMessageInfo is allowed and forwarded
   * untouched, and the method returns NavGraphDirections.SplashToCompose rather than plain
   * NavDirections.
   */
  @NonNull
  public static NavGraphDirections.SplashToCompose splashToCompose(
      @Nullable ComposeMessageInfo composeMessageInfo) {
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
