/*
 * Gives the EML message view fragment its navigation actions: every static method delegates to the
 * same-named factory in NavGraphDirections and returns its result unchanged, so navigation from
 * this fragment goes through the graph's global actions. The class holds no state and cannot be
 * instantiated.
 */
package com.velberia.mail.browse;

import androidx.navigation.NavDirections;

import com.android.email.NavGraphDirections;
import com.norvavio.multiwindow.bean.ComposeMessageInfo;

public class EmlMessageViewFragmentDirections {
  /**
   * Private so the class is used only through its static factories.
   */
  private EmlMessageViewFragmentDirections() {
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
   * The only action that takes an argument; messageInfo is passed straight through, and the
   * concrete SplashToCompose type is returned rather than NavDirections, keeping that class's own
   * members available to callers.
   */
  public static NavGraphDirections.SplashToCompose splashToCompose(
      ComposeMessageInfo messageInfo) {
    return NavGraphDirections.splashToCompose(messageInfo);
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
