/*
 * Navigation directions available from the welcome screen. All of them are delegated to
 * NavGraphMobileDirections, not to the NavGraphDirections used by the splash and main directions,
 * so their ids come from that other graph class. The set is wider: search, sidebar lists, account
 * settings, signatures, filters, local folders, S/MIME, notifications and privacy pages, beside
 * the splash and compose actions. Two factories take a ComposeMessageInfo and return typed
 * directions; the rest take no parameters and return plain NavDirections.
 */
package com.norvavio.multiwindow.main;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.android.email.NavGraphMobileDirections;
import com.norvavio.multiwindow.bean.ComposeMessageInfo;

public class WelcomeFragmentDirections {
  /**
   * Private so the class is used only through its static factories.
   */
  private WelcomeFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionSplashToAccountAdd() {
    return NavGraphMobileDirections.actionSplashToAccountAdd();
  }

  @NonNull
  public static NavDirections actionSplashToMain() {
    return NavGraphMobileDirections.actionSplashToMain();
  }

  /**
   * Takes the compose info that the returned SplashToCompose object carries.
   */
  @NonNull
  public static NavGraphMobileDirections.SplashToCompose splashToCompose(
      @NonNull ComposeMessageInfo composeInfo) {
    return NavGraphMobileDirections.splashToCompose(composeInfo);
  }

  @NonNull
  public static NavDirections actionConversationListToSearch() {
    return NavGraphMobileDirections.actionConversationListToSearch();
  }

  /**
   * Returns NavGraphMobileDirections.LaunchCompose, a different type from
   * MainFragmentDirections.LaunchCompose, so callers cannot swap one for the other.
   */
  @NonNull
  public static NavGraphMobileDirections.LaunchCompose launchCompose(
      @NonNull ComposeMessageInfo composeInfo) {
    return NavGraphMobileDirections.launchCompose(composeInfo);
  }

  @NonNull
  public static NavDirections actionSidebarToAccountList() {
    return NavGraphMobileDirections.actionSidebarToAccountList();
  }

  @NonNull
  public static NavDirections actionSidebarToContactList() {
    return NavGraphMobileDirections.actionSidebarToContactList();
  }

  @NonNull
  public static NavDirections toPreAccountOptions() {
    return NavGraphMobileDirections.toPreAccountOptions();
  }

  /**
   * Same name as the main screen's action, but built by NavGraphMobileDirections rather than by an
   * ActionOnlyNavDirections created locally.
   */
  @NonNull
  public static NavDirections actionMainToAccountAdd() {
    return NavGraphMobileDirections.actionMainToAccountAdd();
  }

  @NonNull
  public static NavDirections conversationToNotifyList() {
    return NavGraphMobileDirections.conversationToNotifyList();
  }

  @NonNull
  public static NavDirections settingToAddAccount() {
    return NavGraphMobileDirections.settingToAddAccount();
  }

  @NonNull
  public static NavDirections userPrivacyToWeb() {
    return NavGraphMobileDirections.userPrivacyToWeb();
  }

  @NonNull
  public static NavDirections accountOptionToMain() {
    return NavGraphMobileDirections.accountOptionToMain();
  }

  @NonNull
  public static NavDirections accountOptionToEditSignature() {
    return NavGraphMobileDirections.accountOptionToEditSignature();
  }

  @NonNull
  public static NavDirections accountOptionToOnlyImage() {
    return NavGraphMobileDirections.accountOptionToOnlyImage();
  }

  @NonNull
  public static NavDirections accountOptionToMailboxSync() {
    return NavGraphMobileDirections.accountOptionToMailboxSync();
  }

  /**
   * From here to serverSetToSmimeSet, only accountSendToSignature and mailboxSyncToMailboxSet also
   * appear in the splash and main directions.
   */
  @NonNull
  public static NavDirections accountSetToSend() {
    return NavGraphMobileDirections.accountSetToSend();
  }

  @NonNull
  public static NavDirections accountSetToReceive() {
    return NavGraphMobileDirections.accountSetToReceive();
  }

  @NonNull
  public static NavDirections accountSetToMailProcess() {
    return NavGraphMobileDirections.accountSetToMailProcess();
  }

  @NonNull
  public static NavDirections accountSetToServerSet() {
    return NavGraphMobileDirections.accountSetToServerSet();
  }

  @NonNull
  public static NavDirections accountSetToOnlyWeb() {
    return NavGraphMobileDirections.accountSetToOnlyWeb();
  }

  @NonNull
  public static NavDirections accountSetToServiceWeb() {
    return NavGraphMobileDirections.accountSetToServiceWeb();
  }

  @NonNull
  public static NavDirections accountSendToSignature() {
    return NavGraphMobileDirections.accountSendToSignature();
  }

  @NonNull
  public static NavDirections editSignatureToSend() {
    return NavGraphMobileDirections.editSignatureToSend();
  }

  @NonNull
  public static NavDirections editSignatureToAccountOption() {
    return NavGraphMobileDirections.editSignatureToAccountOption();
  }

  @NonNull
  public static NavDirections accountReceiveToMailboxSync() {
    return NavGraphMobileDirections.accountReceiveToMailboxSync();
  }

  @NonNull
  public static NavDirections accountEmailFilter() {
    return NavGraphMobileDirections.accountEmailFilter();
  }

  @NonNull
  public static NavDirections accountEmailFilterCreate() {
    return NavGraphMobileDirections.accountEmailFilterCreate();
  }

  @NonNull
  public static NavDirections localFolderCreate() {
    return NavGraphMobileDirections.localFolderCreate();
  }

  @NonNull
  public static NavDirections mailboxSyncToMailboxSet() {
    return NavGraphMobileDirections.mailboxSyncToMailboxSet();
  }

  @NonNull
  public static NavDirections serverSetToSmimeSet() {
    return NavGraphMobileDirections.serverSetToSmimeSet();
  }

  /**
   * Delegates like every other factory in this class, so its id and arguments come from
   * NavGraphMobileDirections.
   */
  @NonNull
  public static NavDirections actionSettingsToServerSetup() {
    return NavGraphMobileDirections.actionSettingsToServerSetup();
  }

  @NonNull
  public static NavDirections smimeSetToServerSet() {
    return NavGraphMobileDirections.smimeSetToServerSet();
  }

  /**
   * Notification and privacy page actions. Of these, only privacyHelpToOnlyWeb is shared with the
   * splash and main directions.
   */
  @NonNull
  public static NavDirections notificationToAlertList() {
    return NavGraphMobileDirections.notificationToAlertList();
  }

  @NonNull
  public static NavDirections alertListToSetting() {
    return NavGraphMobileDirections.alertListToSetting();
  }

  @NonNull
  public static NavDirections privacyHelpToPrivacy() {
    return NavGraphMobileDirections.privacyHelpToPrivacy();
  }

  @NonNull
  public static NavDirections privacyHelpToOnlyWeb() {
    return NavGraphMobileDirections.privacyHelpToOnlyWeb();
  }

  @NonNull
  public static NavDirections privacyHelpToAbout() {
    return NavGraphMobileDirections.privacyHelpToAbout();
  }

  @NonNull
  public static NavDirections privacyToOnlyWeb() {
    return NavGraphMobileDirections.privacyToOnlyWeb();
  }

  @NonNull
  public static NavDirections privacyToUserPrivacy() {
    return NavGraphMobileDirections.privacyToUserPrivacy();
  }
}
