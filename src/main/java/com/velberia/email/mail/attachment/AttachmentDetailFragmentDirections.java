/*
 * Navigation shortcuts for the attachment detail screen: each static method forwards straight to
 * the method of the same name on NavGraphDirections and returns its result, so the graph's global
 * actions can be reached from this class. It holds no state.
 */
package com.velberia.email.mail.attachment;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.android.email.NavGraphDirections;
import com.norvavio.multiwindow.bean.ComposeMessageInfo;

public class AttachmentDetailFragmentDirections {

  /**
   * Private, so the class is used only through its static methods.
   */
  private AttachmentDetailFragmentDirections() {
  }

  /**
   * Takes no arguments, like every other method here except splashToCompose.
   */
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
   * The only action that takes an argument: the ComposeMessageInfo is passed on as given, and the
   * result keeps the NavGraphDirections.SplashToCompose type rather than plain NavDirections.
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
