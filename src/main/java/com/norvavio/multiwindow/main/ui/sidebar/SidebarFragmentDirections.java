/*
 * Gives the sidebar code a local name for the graph-wide routes. Every static method forwards to
 * the same-named static method of NavGraphMobileDirections and returns its result unchanged, so
 * destinations and arguments are decided there. The list matches
 * BContactListDisplayFragmentDirections method for method, and a route dropped from the graph
 * class stops both from compiling.
 */
package com.norvavio.multiwindow.main.ui.sidebar;

import androidx.navigation.NavDirections;

import com.android.email.NavGraphMobileDirections;
import com.norvavio.multiwindow.bean.ComposeMessageInfo;

/**
 * Stateless; the private constructor at the end rules out instances.
 */
public class SidebarFragmentDirections {
  /**
   * Each method carries this suppression because its return type has no nullability annotation;
   * nothing here checks the returned object for null.
   */
  @SuppressWarnings("UnknownNullness")
  public static NavDirections actionSplashToAccountAdd() {
    return NavGraphMobileDirections.actionSplashToAccountAdd();
  }

  @SuppressWarnings("UnknownNullness")
  public static NavDirections actionSplashToMain() {
    return NavGraphMobileDirections.actionSplashToMain();
  }

  /**
   * composeMessageInfo is forwarded as given. The SplashToCompose return type keeps its specific
   * members reachable for the caller, whereas the plain routes offer only NavDirections.
   */
  @SuppressWarnings("UnknownNullness")
  public static NavGraphMobileDirections.SplashToCompose splashToCompose(
      ComposeMessageInfo composeMessageInfo) {
    return NavGraphMobileDirections.splashToCompose(composeMessageInfo);
  }

  /**
   * A NavDirections carries only an action id and its arguments. navigate succeeds only when the
   * current destination has that action; otherwise NavController throws IllegalArgumentException.
   */
  @SuppressWarnings("UnknownNullness")
  public static NavDirections actionConversationListToSearch() {
    return NavGraphMobileDirections.actionConversationListToSearch();
  }

  /**
   * This is the same LaunchCompose type that ConversationSelector builds for draft editing; its
   * getActionId is what a caller checks against the current destination.
   */
  @SuppressWarnings("UnknownNullness")
  public static NavGraphMobileDirections.LaunchCompose launchCompose(
      ComposeMessageInfo composeMessageInfo) {
    return NavGraphMobileDirections.launchCompose(composeMessageInfo);
  }

  /**
   * The two sidebar routes take no parameters, so the returned objects carry no caller-supplied
   * data to their targets.
   */
  @SuppressWarnings("UnknownNullness")
  public static NavDirections actionSidebarToAccountList() {
    return NavGraphMobileDirections.actionSidebarToAccountList();
  }

  @SuppressWarnings("UnknownNullness")
  public static NavDirections actionSidebarToContactList() {
    return NavGraphMobileDirections.actionSidebarToContactList();
  }

  @SuppressWarnings("UnknownNullness")
  public static NavDirections toPreAccountOptions() {
    return NavGraphMobileDirections.toPreAccountOptions();
  }

  @SuppressWarnings("UnknownNullness")
  public static NavDirections actionMainToAccountAdd() {
    return NavGraphMobileDirections.actionMainToAccountAdd();
  }

  @SuppressWarnings("UnknownNullness")
  public static NavDirections conversationToNotifyList() {
    return NavGraphMobileDirections.conversationToNotifyList();
  }

  @SuppressWarnings("UnknownNullness")
  public static NavDirections settingToAddAccount() {
    return NavGraphMobileDirections.settingToAddAccount();
  }

  @SuppressWarnings("UnknownNullness")
  public static NavDirections userPrivacyToWeb() {
    return NavGraphMobileDirections.userPrivacyToWeb();
  }

  /**
   * From here down, every route is parameterless and is a one-line pass-through, so changing a
   * target means changing NavGraphMobileDirections, not this class.
   */
  @SuppressWarnings("UnknownNullness")
  public static NavDirections accountOptionToMain() {
    return NavGraphMobileDirections.accountOptionToMain();
  }

  @SuppressWarnings("UnknownNullness")
  public static NavDirections accountOptionToEditSignature() {
    return NavGraphMobileDirections.accountOptionToEditSignature();
  }

  @SuppressWarnings("UnknownNullness")
  public static NavDirections accountOptionToOnlyImage() {
    return NavGraphMobileDirections.accountOptionToOnlyImage();
  }

  @SuppressWarnings("UnknownNullness")
  public static NavDirections accountOptionToMailboxSync() {
    return NavGraphMobileDirections.accountOptionToMailboxSync();
  }

  @SuppressWarnings("UnknownNullness")
  public static NavDirections accountSetToSend() {
    return NavGraphMobileDirections.accountSetToSend();
  }

  @SuppressWarnings("UnknownNullness")
  public static NavDirections accountSetToReceive() {
    return NavGraphMobileDirections.accountSetToReceive();
  }

  @SuppressWarnings("UnknownNullness")
  public static NavDirections accountSetToMailProcess() {
    return NavGraphMobileDirections.accountSetToMailProcess();
  }

  @SuppressWarnings("UnknownNullness")
  public static NavDirections accountSetToServerSet() {
    return NavGraphMobileDirections.accountSetToServerSet();
  }

  @SuppressWarnings("UnknownNullness")
  public static NavDirections accountSetToOnlyWeb() {
    return NavGraphMobileDirections.accountSetToOnlyWeb();
  }

  @SuppressWarnings("UnknownNullness")
  public static NavDirections accountSetToServiceWeb() {
    return NavGraphMobileDirections.accountSetToServiceWeb();
  }

  @SuppressWarnings("UnknownNullness")
  public static NavDirections accountSendToSignature() {
    return NavGraphMobileDirections.accountSendToSignature();
  }

  @SuppressWarnings("UnknownNullness")
  public static NavDirections editSignatureToSend() {
    return NavGraphMobileDirections.editSignatureToSend();
  }

  @SuppressWarnings("UnknownNullness")
  public static NavDirections editSignatureToAccountOption() {
    return NavGraphMobileDirections.editSignatureToAccountOption();
  }

  @SuppressWarnings("UnknownNullness")
  public static NavDirections accountReceiveToMailboxSync() {
    return NavGraphMobileDirections.accountReceiveToMailboxSync();
  }

  @SuppressWarnings("UnknownNullness")
  public static NavDirections accountEmailFilter() {
    return NavGraphMobileDirections.accountEmailFilter();
  }

  @SuppressWarnings("UnknownNullness")
  public static NavDirections accountEmailFilterCreate() {
    return NavGraphMobileDirections.accountEmailFilterCreate();
  }

  @SuppressWarnings("UnknownNullness")
  public static NavDirections localFolderCreate() {
    return NavGraphMobileDirections.localFolderCreate();
  }

  @SuppressWarnings("UnknownNullness")
  public static NavDirections mailboxSyncToMailboxSet() {
    return NavGraphMobileDirections.mailboxSyncToMailboxSet();
  }

  @SuppressWarnings("UnknownNullness")
  public static NavDirections serverSetToSmimeSet() {
    return NavGraphMobileDirections.serverSetToSmimeSet();
  }

  @SuppressWarnings("UnknownNullness")
  public static NavDirections actionSettingsToServerSetup() {
    return NavGraphMobileDirections.actionSettingsToServerSetup();
  }

  @SuppressWarnings("UnknownNullness")
  public static NavDirections smimeSetToServerSet() {
    return NavGraphMobileDirections.smimeSetToServerSet();
  }

  @SuppressWarnings("UnknownNullness")
  public static NavDirections notificationToAlertList() {
    return NavGraphMobileDirections.notificationToAlertList();
  }

  @SuppressWarnings("UnknownNullness")
  public static NavDirections alertListToSetting() {
    return NavGraphMobileDirections.alertListToSetting();
  }

  @SuppressWarnings("UnknownNullness")
  public static NavDirections privacyHelpToPrivacy() {
    return NavGraphMobileDirections.privacyHelpToPrivacy();
  }

  @SuppressWarnings("UnknownNullness")
  public static NavDirections privacyHelpToOnlyWeb() {
    return NavGraphMobileDirections.privacyHelpToOnlyWeb();
  }

  @SuppressWarnings("UnknownNullness")
  public static NavDirections privacyHelpToAbout() {
    return NavGraphMobileDirections.privacyHelpToAbout();
  }

  @SuppressWarnings("UnknownNullness")
  public static NavDirections privacyToOnlyWeb() {
    return NavGraphMobileDirections.privacyToOnlyWeb();
  }

  @SuppressWarnings("UnknownNullness")
  public static NavDirections privacyToUserPrivacy() {
    return NavGraphMobileDirections.privacyToUserPrivacy();
  }

  /**
   * Empty and private; all use is static.
   */
  private SidebarFragmentDirections() {
  }
}
