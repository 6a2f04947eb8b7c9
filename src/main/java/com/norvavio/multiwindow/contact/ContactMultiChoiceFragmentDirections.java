/*
 * Offers static shortcuts to navigation actions shared across the app's navigation graph, each
 * returning a NavDirections object that callers pass to a NavController. Every method forwards
 * straight to the matching method on NavGraphDirections and adds no arguments or logic of its own,
 * so the routes are defined there and only exposed here under this class's name.
 */
package com.norvavio.multiwindow.contact;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavDirections;

import com.android.email.NavGraphDirections;
import com.norvavio.multiwindow.bean.ComposeMessageInfo;

public class ContactMultiChoiceFragmentDirections {
  /**
   * The private constructor means this class is only used through its static methods.
   */
  private ContactMultiChoiceFragmentDirections() {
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
   * This is the only route that takes an argument, and it returns the specific SplashToCompose
   * type instead of plain NavDirections; a null messageInfo is accepted and passed through
   * unchanged.
   */
  @NonNull
  public static NavGraphDirections.SplashToCompose splashToCompose(
      @Nullable ComposeMessageInfo messageInfo) {
    return NavGraphDirections.splashToCompose( messageInfo);
  }

  /**
   * The fully qualified name points at the same NavGraphDirections class that is imported above.
   */
  @NonNull
  public static NavDirections toPreAccountOptions() {
    return com.android.email.NavGraphDirections.toPreAccountOptions();
  }

  @NonNull
  public static NavDirections conversationToNotifyList() {
    return com.android.email.NavGraphDirections.conversationToNotifyList();
  }

  @NonNull
  public static NavDirections userPrivacyToWeb() {
    return com.android.email.NavGraphDirections.userPrivacyToWeb();
  }

  @NonNull
  public static NavDirections accountOptionToMain() {
    return com.android.email.NavGraphDirections.accountOptionToMain();
  }

  @NonNull
  public static NavDirections accountOptionToEditSignature() {
    return com.android.email.NavGraphDirections.accountOptionToEditSignature();
  }

  @NonNull
  public static NavDirections accountSendToSignature() {
    return com.android.email.NavGraphDirections.accountSendToSignature();
  }

  @NonNull
  public static NavDirections accountOptionToOnlyImage() {
    return com.android.email.NavGraphDirections.accountOptionToOnlyImage();
  }

  @NonNull
  public static NavDirections accountOptionToMailboxSync() {
    return com.android.email.NavGraphDirections.accountOptionToMailboxSync();
  }

  @NonNull
  public static NavDirections mailboxSyncToMailboxSet() {
    return com.android.email.NavGraphDirections.mailboxSyncToMailboxSet();
  }
}
