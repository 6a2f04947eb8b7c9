/*
 * Offers static factories for actions of the right-hand navigation graph. Each forwards to the
 * same-named method of NavRightDirections and returns plain NavDirections. None take parameters,
 * so the returned actions carry only what that graph defines, and callers hand them to a
 * NavController. Unlike the mobile-graph factory classes in this package, it has no compose
 * factories and includes pdfToDetail and accountReceiverSetting.
 */
package com.norvavio.multiwindow.ui.setting;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.android.email.NavRightDirections;

public class AccountSettingFragmentDirections {
  /**
   * Private and empty; the class only groups static factories.
   */
  private AccountSettingFragmentDirections() {
  }

  /**
   * Reads from NavRightDirections, not the mobile graph, so the same method name here may resolve
   * to a different action id than in the mobile-graph wrappers.
   */
  @NonNull
  public static NavDirections actionSidebarToAccountList() {
    return NavRightDirections.actionSidebarToAccountList();
  }

  @NonNull
  public static NavDirections accountSetToSend() {
    return NavRightDirections.accountSetToSend();
  }

  @NonNull
  public static NavDirections accountSetToReceive() {
    return NavRightDirections.accountSetToReceive();
  }

  @NonNull
  public static NavDirections accountSetToMailProcess() {
    return NavRightDirections.accountSetToMailProcess();
  }

  @NonNull
  public static NavDirections accountSetToServerSet() {
    return NavRightDirections.accountSetToServerSet();
  }

  @NonNull
  public static NavDirections accountSetToOnlyWeb() {
    return NavRightDirections.accountSetToOnlyWeb();
  }

  @NonNull
  public static NavDirections accountSetToServiceWeb() {
    return NavRightDirections.accountSetToServiceWeb();
  }

  @NonNull
  public static NavDirections accountReceiveToMailboxSync() {
    return NavRightDirections.accountReceiveToMailboxSync();
  }

  @NonNull
  public static NavDirections mailboxSyncToMailboxSet() {
    return NavRightDirections.mailboxSyncToMailboxSet();
  }

  /**
   * Returns the bare action with no S/MIME type or address values; any such values come from the
   * caller.
   */
  @NonNull
  public static NavDirections serverSetToSmimeSet() {
    return NavRightDirections.serverSetToSmimeSet();
  }

  @NonNull
  public static NavDirections actionSettingsToServerSetup() {
    return NavRightDirections.actionSettingsToServerSetup();
  }

  @NonNull
  public static NavDirections smimeSetToServerSet() {
    return NavRightDirections.smimeSetToServerSet();
  }

  @NonNull
  public static NavDirections notificationToAlertList() {
    return NavRightDirections.notificationToAlertList();
  }

  @NonNull
  public static NavDirections alertListToSetting() {
    return NavRightDirections.alertListToSetting();
  }

  @NonNull
  public static NavDirections privacyHelpToPrivacy() {
    return NavRightDirections.privacyHelpToPrivacy();
  }

  @NonNull
  public static NavDirections privacyHelpToOnlyWeb() {
    return NavRightDirections.privacyHelpToOnlyWeb();
  }

  @NonNull
  public static NavDirections privacyHelpToAbout() {
    return NavRightDirections.privacyHelpToAbout();
  }

  @NonNull
  public static NavDirections privacyToOnlyWeb() {
    return NavRightDirections.privacyToOnlyWeb();
  }

  @NonNull
  public static NavDirections privacyToUserPrivacy() {
    return NavRightDirections.privacyToUserPrivacy();
  }

  /**
   * Present only in this right-graph class among the factory classes shown, so it resolves solely
   * through NavRightDirections.
   */
  @NonNull
  public static NavDirections pdfToDetail() {
    return NavRightDirections.pdfToDetail();
  }

  @NonNull
  public static NavDirections accountEmailFilter() {
    return NavRightDirections.accountEmailFilter();
  }

  @NonNull
  public static NavDirections accountEmailFilterCreate() {
    return NavRightDirections.accountEmailFilterCreate();
  }

  @NonNull
  public static NavDirections localFolderCreate() {
    return NavRightDirections.localFolderCreate();
  }

  /**
   * Like pdfToDetail, this factory has no counterpart in the mobile-graph classes, and it adds no
   * arguments.
   */
  @NonNull
  public static NavDirections accountReceiverSetting() {
    return NavRightDirections.accountReceiverSetting();
  }
}
