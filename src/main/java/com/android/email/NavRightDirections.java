/*
 * Provides argument-free navigation actions for the account, filter, notification, privacy and PDF
 * routes named by its methods, each returned as a new ActionOnlyNavDirections around a fixed R.id
 * value. No method takes input or keeps state, so calls can be made in any order and results are
 * never shared. All but two routes repeat ids from NavGraphMobileDirections, so the same action
 * can be started from either class.
 */
package com.android.email;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

public class NavRightDirections {
  private NavRightDirections() {
  }

  /**
   * Same id as the sidebar-to-account-list route in NavGraphMobileDirections; changing the
   * resource changes both.
   */
  @NonNull
  public static NavDirections actionSidebarToAccountList() {
    return new ActionOnlyNavDirections(R.id.action_sidebar_to_account_list);
  }

  @NonNull
  public static NavDirections accountSetToSend() {
    return new ActionOnlyNavDirections(R.id.account_set_to_send);
  }

  @NonNull
  public static NavDirections accountSetToReceive() {
    return new ActionOnlyNavDirections(R.id.account_set_to_receive);
  }

  @NonNull
  public static NavDirections accountSetToMailProcess() {
    return new ActionOnlyNavDirections(R.id.account_set_to_mail_process);
  }

  @NonNull
  public static NavDirections accountSetToServerSet() {
    return new ActionOnlyNavDirections(R.id.account_set_to_server_set);
  }

  @NonNull
  public static NavDirections accountSetToOnlyWeb() {
    return new ActionOnlyNavDirections(R.id.account_set_to_only_web);
  }

  @NonNull
  public static NavDirections accountSetToServiceWeb() {
    return new ActionOnlyNavDirections(R.id.account_set_to_service_web);
  }

  /**
   * Matches the NavGraphMobileDirections method of the same name, unlike accountReceiverSetting at
   * the end, which has its own id.
   */
  @NonNull
  public static NavDirections accountReceiveToMailboxSync() {
    return new ActionOnlyNavDirections(R.id.account_receive_to_mailbox_sync);
  }

  @NonNull
  public static NavDirections mailboxSyncToMailboxSet() {
    return new ActionOnlyNavDirections(R.id.mailbox_sync_to_mailbox_set);
  }

  /**
   * serverSetToSmimeSet and smimeSetToServerSet use separate ids, one for each direction.
   */
  @NonNull
  public static NavDirections serverSetToSmimeSet() {
    return new ActionOnlyNavDirections(R.id.server_set_to_smime_set);
  }

  @NonNull
  public static NavDirections actionSettingsToServerSetup() {
    return new ActionOnlyNavDirections(R.id.action_settings_to_serverSetup);
  }

  @NonNull
  public static NavDirections smimeSetToServerSet() {
    return new ActionOnlyNavDirections(R.id.smime_set_to_server_set);
  }

  @NonNull
  public static NavDirections notificationToAlertList() {
    return new ActionOnlyNavDirections(R.id.notification_to_alert_list);
  }

  @NonNull
  public static NavDirections alertListToSetting() {
    return new ActionOnlyNavDirections(R.id.alert_list_to_setting);
  }

  /**
   * Of the five privacy routes, only privacyHelpToOnlyWeb also appears in NavGraphDirections.
   */
  @NonNull
  public static NavDirections privacyHelpToPrivacy() {
    return new ActionOnlyNavDirections(R.id.privacy_help_to_privacy);
  }

  @NonNull
  public static NavDirections privacyHelpToOnlyWeb() {
    return new ActionOnlyNavDirections(R.id.privacy_help_to_only_web);
  }

  @NonNull
  public static NavDirections privacyHelpToAbout() {
    return new ActionOnlyNavDirections(R.id.privacy_help_to_about);
  }

  @NonNull
  public static NavDirections privacyToOnlyWeb() {
    return new ActionOnlyNavDirections(R.id.privacy_to_only_web);
  }

  @NonNull
  public static NavDirections privacyToUserPrivacy() {
    return new ActionOnlyNavDirections(R.id.privacy_to_user_privacy);
  }

  /**
   * Not offered by NavGraphMobileDirections or NavLeftDirections, so a caller using only those
   * classes cannot reach this route through them.
   */
  @NonNull
  public static NavDirections pdfToDetail() {
    return new ActionOnlyNavDirections(R.id.pdf_to_detail);
  }

  /**
   * These three routes use the same ids as their NavGraphMobileDirections counterparts.
   */
  @NonNull
  public static NavDirections accountEmailFilter() {
    return new ActionOnlyNavDirections(R.id.account_email_filter);
  }

  @NonNull
  public static NavDirections accountEmailFilterCreate() {
    return new ActionOnlyNavDirections(R.id.account_email_filter_create);
  }

  @NonNull
  public static NavDirections localFolderCreate() {
    return new ActionOnlyNavDirections(R.id.local_folder_create);
  }

  /**
   * Also absent from NavGraphMobileDirections, which has accountReceiveToMailboxSync but no
   * receiver-setting route.
   */
  @NonNull
  public static NavDirections accountReceiverSetting() {
    return new ActionOnlyNavDirections(R.id.account_receiver_setting);
  }
}
