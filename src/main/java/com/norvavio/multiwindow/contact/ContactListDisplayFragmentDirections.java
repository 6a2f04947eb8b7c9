/*
 * Exposes the navigation actions for the contact list screen as static factories. Each one only
 * forwards to the NavGraphMobileDirections method of the same name and returns its result
 * unchanged. The class holds no state. Only the two compose actions take an argument, a nullable
 * ComposeMessageInfo.
 */
package com.norvavio.multiwindow.contact;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavDirections;

import com.android.email.NavGraphMobileDirections;
import com.norvavio.multiwindow.bean.ComposeMessageInfo;

public class ContactListDisplayFragmentDirections {
  /**
   * Private, so the class serves only as a holder of static factories.
   */
  private ContactListDisplayFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionSplashToAccountAdd() {
    // The no-argument actions return the plain NavDirections interface, so callers see only what
    // that interface offers.
    return NavGraphMobileDirections.actionSplashToAccountAdd();
  }

  @NonNull
  public static NavDirections actionSplashToMain() {
    return NavGraphMobileDirections.actionSplashToMain();
  }

  /**
   * Returns the specific SplashToCompose type instead of NavDirections, so callers keep whatever
   * that type offers beyond the interface. A null info is passed through as is.
   */
  @NonNull
  public static NavGraphMobileDirections.SplashToCompose splashToCompose(
      @Nullable ComposeMessageInfo composeMessageInfo) {
    return NavGraphMobileDirections.splashToCompose(composeMessageInfo);
  }

  @NonNull
  public static NavDirections actionConversationListToSearch() {
    return NavGraphMobileDirections.actionConversationListToSearch();
  }

  /**
   * Same shape as splashToCompose, for the LaunchCompose action with a nullable message info.
   */
  @NonNull
  public static NavGraphMobileDirections.LaunchCompose launchCompose(
      @Nullable ComposeMessageInfo sendMailInfo) {
    return NavGraphMobileDirections.launchCompose(sendMailInfo);
  }

  /**
   * The remaining factories all take no argument and forward one to one, with names identical to
   * the NavGraphMobileDirections methods they call.
   */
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

  @NonNull
  public static NavDirections actionSettingsToServerSetup() {
    return NavGraphMobileDirections.actionSettingsToServerSetup();
  }

  @NonNull
  public static NavDirections smimeSetToServerSet() {
    return NavGraphMobileDirections.smimeSetToServerSet();
  }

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
