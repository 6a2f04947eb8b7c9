/*
 * Gives this fragment access to the app's global navigation actions. Each static method returns
 * the NavDirections built by the NavGraphDirections method of the same name, so a caller passes
 * the result to a NavController's navigate. The class holds no state and adds no logic of its own.
 */
package com.norvavio.multiwindow.ui.login;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.android.email.NavGraphDirections;
import com.norvavio.multiwindow.bean.ComposeMessageInfo;

public class SetPasswordWebViewFragmentDirections {
  /**
   * The constructor is private so the class is used only through its static methods.
   */
  private SetPasswordWebViewFragmentDirections() {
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
   * This is the only action here that takes an argument. The non-null ComposeMessageInfo is passed
   * through, and the typed SplashToCompose result carries it to the compose destination.
   */
  @NonNull
  public static NavGraphDirections.SplashToCompose splashToCompose(
      @NonNull ComposeMessageInfo info) {
    return NavGraphDirections.splashToCompose(info);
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
