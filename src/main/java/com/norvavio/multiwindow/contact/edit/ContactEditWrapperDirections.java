/*
 * Static pass-through to the navigation directions of the mobile nav graph, reachable from the
 * contact-edit package. Each method makes one call to the NavGraphMobileDirections factory method
 * of the same name and returns that result unchanged. The destinations, argument handling and
 * action ids therefore come entirely from that graph class. No state is held and no call order is
 * required; callers hand the returned directions to a NavController to move between screens.
 */
package com.norvavio.multiwindow.contact.edit;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.android.email.NavGraphMobileDirections;
import com.norvavio.multiwindow.bean.ComposeMessageInfo;

public class ContactEditWrapperDirections {
  /**
   * Private so the class is never instantiated; every member is static and reached through the
   * class name.
   */
  private ContactEditWrapperDirections() {
  }

  /**
   * This wrapper adds nothing to the factory's result, so changing where an action leads means
   * changing the nav graph, not this method.
   */
  @NonNull
  public static NavDirections actionSplashToAccountAdd() {
    return NavGraphMobileDirections.actionSplashToAccountAdd();
  }

  @NonNull
  public static NavDirections actionSplashToMain() {
    return NavGraphMobileDirections.actionSplashToMain();
  }

  /**
   * Unlike the parameterless actions, this returns the factory's own typed directions class, so
   * callers keep its concrete type. infoArg is forwarded untouched as the compose argument and
   * must not be null.
   */
  @NonNull
  public static NavGraphMobileDirections.SplashToCompose splashToCompose(
      @NonNull ComposeMessageInfo infoArg) {
    return NavGraphMobileDirections.splashToCompose(infoArg);
  }

  @NonNull
  public static NavDirections actionConversationListToSearch() {
    return NavGraphMobileDirections.actionConversationListToSearch();
  }

  /**
   * Same pattern as splashToCompose: the ComposeMessageInfo is passed straight through and the
   * typed LaunchCompose directions come back instead of the plain NavDirections interface.
   */
  @NonNull
  public static NavGraphMobileDirections.LaunchCompose launchCompose(
      @NonNull ComposeMessageInfo infoArg) {
    return NavGraphMobileDirections.launchCompose(infoArg);
  }

  /**
   * The sidebar actions below take no arguments, so the target screen receives no data through
   * these directions.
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

  /**
   * The accountOption actions each return a parameterless NavDirections from the graph. Any data
   * the target needs must come from outside these directions.
   */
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
   * The accountSet actions follow the same rule: one factory call each, no arguments, no checks.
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

  /**
   * editSignature has two outgoing actions. Callers pick the one that matches the screen they came
   * from, because this class does not decide.
   */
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

  /**
   * serverSetToSmimeSet and smimeSetToServerSet form a pair, going there and back between the same
   * two destinations of the graph.
   */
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

  /**
   * The privacyHelp actions lead to three different targets; each is a separate action in the
   * graph with its own id.
   */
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
