/*
 * Offers a subset of navigation actions by forwarding each static call to NavGraphDirections. That
 * is a different graph class from the NavGraphMobileDirections used by the wrapper direction
 * classes in this package. Each method returns exactly what its same-named NavGraphDirections
 * method builds and adds nothing, and only the actions listed here are reachable through this
 * class.
 */
package com.norvavio.multiwindow.ui.setting;

import androidx.navigation.NavDirections;

import com.android.email.NavGraphDirections;
import com.norvavio.multiwindow.bean.ComposeMessageInfo;

public class EditSignatureFragmentDirections {
  /**
   * Private constructor; the class only holds static forwards.
   */
  private EditSignatureFragmentDirections() {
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
   * Returns NavGraphDirections.SplashToCompose, not the NavGraphMobileDirections type, so the two
   * splash-to-compose results are distinct nested types.
   */
  public static NavGraphDirections.SplashToCompose splashToCompose(ComposeMessageInfo uri) {
    return NavGraphDirections.splashToCompose(uri);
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
