/*
 * Exposes the navigation actions of the contact details screen as static methods, each returning
 * the NavDirections built by the same-named method of NavGraphMobileDirections, unchanged. A
 * caller hands the returned value to an androidx NavController to move to the target destination.
 * The class holds no state and adds no logic of its own, so a change to a destination or its
 * arguments is made in NavGraphMobileDirections, and these wrappers only need to keep matching
 * names. Only splashToCompose and launchCompose take an argument, a ComposeMessageInfo. They
 * return the more specific direction types declared in NavGraphMobileDirections instead of plain
 * NavDirections.
 */
package com.norvavio.multiwindow.contact.details;

import androidx.navigation.NavDirections;

import com.android.email.NavGraphMobileDirections;
import com.norvavio.multiwindow.bean.ComposeMessageInfo;

public class ContactDetailsFragmentDirections {
  /**
   * The private constructor keeps the class from being instantiated, so it is used only through
   * its static methods.
   */
  private ContactDetailsFragmentDirections() {
  }

  /**
   * Every method from here to the end has the same shape: one call into NavGraphMobileDirections
   * whose result is returned as is, with no check or caching in between.
   */
  public static NavDirections actionSplashToAccountAdd() {
    return NavGraphMobileDirections.actionSplashToAccountAdd();
  }

  public static NavDirections actionSplashToMain() {
    return NavGraphMobileDirections.actionSplashToMain();
  }

  /**
   * Keeps the SplashToCompose return type rather than widening to NavDirections, so callers can
   * still reach members declared on that type.
   */
  public static NavGraphMobileDirections.SplashToCompose splashToCompose(
      ComposeMessageInfo info) {
    // The info object is passed on unchanged, so a null here reaches NavGraphMobileDirections as
    // null.
    return NavGraphMobileDirections.splashToCompose(info);
  }

  public static NavDirections actionConversationListToSearch() {
    return NavGraphMobileDirections.actionConversationListToSearch();
  }

  /**
   * Same pattern as splashToCompose but for the LaunchCompose action, again passing the compose
   * payload straight through.
   */
  public static NavGraphMobileDirections.LaunchCompose launchCompose(ComposeMessageInfo info) {
    return NavGraphMobileDirections.launchCompose(info);
  }

  public static NavDirections actionSidebarToAccountList() {
    return NavGraphMobileDirections.actionSidebarToAccountList();
  }

  public static NavDirections actionSidebarToContactList() {
    return NavGraphMobileDirections.actionSidebarToContactList();
  }

  public static NavDirections toPreAccountOptions() {
    return NavGraphMobileDirections.toPreAccountOptions();
  }

  public static NavDirections actionMainToAccountAdd() {
    return NavGraphMobileDirections.actionMainToAccountAdd();
  }

  public static NavDirections conversationToNotifyList() {
    return NavGraphMobileDirections.conversationToNotifyList();
  }

  public static NavDirections settingToAddAccount() {
    return NavGraphMobileDirections.settingToAddAccount();
  }

  public static NavDirections userPrivacyToWeb() {
    return NavGraphMobileDirections.userPrivacyToWeb();
  }

  public static NavDirections accountOptionToMain() {
    return NavGraphMobileDirections.accountOptionToMain();
  }

  public static NavDirections accountOptionToEditSignature() {
    return NavGraphMobileDirections.accountOptionToEditSignature();
  }

  public static NavDirections accountOptionToOnlyImage() {
    return NavGraphMobileDirections.accountOptionToOnlyImage();
  }

  public static NavDirections accountOptionToMailboxSync() {
    return NavGraphMobileDirections.accountOptionToMailboxSync();
  }

  public static NavDirections accountSetToSend() {
    return NavGraphMobileDirections.accountSetToSend();
  }

  public static NavDirections accountSetToReceive() {
    return NavGraphMobileDirections.accountSetToReceive();
  }

  public static NavDirections accountSetToMailProcess() {
    return NavGraphMobileDirections.accountSetToMailProcess();
  }

  public static NavDirections accountSetToServerSet() {
    return NavGraphMobileDirections.accountSetToServerSet();
  }

  public static NavDirections accountSetToOnlyWeb() {
    return NavGraphMobileDirections.accountSetToOnlyWeb();
  }

  public static NavDirections accountSetToServiceWeb() {
    return NavGraphMobileDirections.accountSetToServiceWeb();
  }

  public static NavDirections accountSendToSignature() {
    return NavGraphMobileDirections.accountSendToSignature();
  }

  /**
   * The signature editor has two exits, one to the send settings and one to the account options;
   * the caller picks the one matching the screen that should show next.
   */
  public static NavDirections editSignatureToSend() {
    return NavGraphMobileDirections.editSignatureToSend();
  }

  public static NavDirections editSignatureToAccountOption() {
    return NavGraphMobileDirections.editSignatureToAccountOption();
  }

  public static NavDirections accountReceiveToMailboxSync() {
    return NavGraphMobileDirections.accountReceiveToMailboxSync();
  }

  public static NavDirections accountEmailFilter() {
    return NavGraphMobileDirections.accountEmailFilter();
  }

  public static NavDirections accountEmailFilterCreate() {
    return NavGraphMobileDirections.accountEmailFilterCreate();
  }

  public static NavDirections localFolderCreate() {
    return NavGraphMobileDirections.localFolderCreate();
  }

  public static NavDirections mailboxSyncToMailboxSet() {
    return NavGraphMobileDirections.mailboxSyncToMailboxSet();
  }

  public static NavDirections serverSetToSmimeSet() {
    return NavGraphMobileDirections.serverSetToSmimeSet();
  }

  public static NavDirections actionSettingsToServerSetup() {
    return NavGraphMobileDirections.actionSettingsToServerSetup();
  }

  public static NavDirections smimeSetToServerSet() {
    return NavGraphMobileDirections.smimeSetToServerSet();
  }

  public static NavDirections notificationToAlertList() {
    return NavGraphMobileDirections.notificationToAlertList();
  }

  public static NavDirections alertListToSetting() {
    return NavGraphMobileDirections.alertListToSetting();
  }

  public static NavDirections privacyHelpToPrivacy() {
    return NavGraphMobileDirections.privacyHelpToPrivacy();
  }

  public static NavDirections privacyHelpToOnlyWeb() {
    return NavGraphMobileDirections.privacyHelpToOnlyWeb();
  }

  public static NavDirections privacyHelpToAbout() {
    return NavGraphMobileDirections.privacyHelpToAbout();
  }

  public static NavDirections privacyToOnlyWeb() {
    return NavGraphMobileDirections.privacyToOnlyWeb();
  }

  public static NavDirections privacyToUserPrivacy() {
    return NavGraphMobileDirections.privacyToUserPrivacy();
  }
}
