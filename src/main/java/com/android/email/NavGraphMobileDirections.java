/*
 * Builds navigation actions for a larger nav graph that shares many action ids with the other
 * direction classes here. Plain routes come back as ActionOnlyNavDirections holding only an id.
 * Two routes, launchCompose and splashToCompose, need a ComposeMessageInfo and return their own
 * NavDirections classes. Each of these keeps the value in a map under "compose_info", refuses
 * null, and copies it into a fresh Bundle on each getArguments call. The two classes differ only
 * in the action id they report.
 */
package com.android.email;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.norvavio.multiwindow.bean.ComposeMessageInfo;

import java.io.Serializable;
import java.util.HashMap;

public class NavGraphMobileDirections {
  private NavGraphMobileDirections() {
  }

  /**
   * Argument-free routes: each call creates a new ActionOnlyNavDirections around the given id, so
   * no instance is shared between callers.
   */
  @NonNull
  public static NavDirections actionSplashToAccountAdd() {
    return new ActionOnlyNavDirections(R.id.action_splash_to_accountAdd);
  }

  @NonNull
  public static NavDirections actionSplashToMain() {
    return new ActionOnlyNavDirections(R.id.action_splash_to_main);
  }

  /**
   * Throws IllegalArgumentException when composeInfo is null, before any navigation happens.
   */
  @NonNull
  public static NavGraphMobileDirections.SplashToCompose splashToCompose(
      @NonNull ComposeMessageInfo composeInfo) {
    return new NavGraphMobileDirections.SplashToCompose(composeInfo);
  }

  /**
   * Uses the same R.id.action_conversation_list_to_search as NavLeftDirections, so both classes
   * start one action.
   */
  @NonNull
  public static NavDirections actionConversationListToSearch() {
    return new ActionOnlyNavDirections(R.id.action_conversation_list_to_search);
  }

  /**
   * Same argument as splashToCompose but a different action id, R.id.launchCompose.
   */
  @NonNull
  public static NavGraphMobileDirections.LaunchCompose launchCompose(
      @NonNull ComposeMessageInfo composeInfo) {
    return new NavGraphMobileDirections.LaunchCompose(composeInfo);
  }

  @NonNull
  public static NavDirections actionSidebarToAccountList() {
    return new ActionOnlyNavDirections(R.id.action_sidebar_to_account_list);
  }

  @NonNull
  public static NavDirections actionSidebarToContactList() {
    return new ActionOnlyNavDirections(R.id.action_sidebar_to_contact_list);
  }

  @NonNull
  public static NavDirections toPreAccountOptions() {
    return new ActionOnlyNavDirections(R.id.to_pre_account_options);
  }

  @NonNull
  public static NavDirections actionMainToAccountAdd() {
    return new ActionOnlyNavDirections(R.id.action_main_to_account_add);
  }

  @NonNull
  public static NavDirections conversationToNotifyList() {
    return new ActionOnlyNavDirections(R.id.conversation_to_notify_list);
  }

  @NonNull
  public static NavDirections settingToAddAccount() {
    return new ActionOnlyNavDirections(R.id.setting_to_add_account);
  }

  @NonNull
  public static NavDirections userPrivacyToWeb() {
    return new ActionOnlyNavDirections(R.id.user_privacy_to_web);
  }

  @NonNull
  public static NavDirections accountOptionToMain() {
    return new ActionOnlyNavDirections(R.id.account_option_to_main);
  }

  @NonNull
  public static NavDirections accountOptionToEditSignature() {
    return new ActionOnlyNavDirections(R.id.account_option_to_edit_signature);
  }

  @NonNull
  public static NavDirections accountOptionToOnlyImage() {
    return new ActionOnlyNavDirections(R.id.account_option_to_only_image);
  }

  @NonNull
  public static NavDirections accountOptionToMailboxSync() {
    return new ActionOnlyNavDirections(R.id.account_option_to_mailbox_sync);
  }

  /**
   * These six accountSet routes are also offered by NavRightDirections with the same ids.
   */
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

  @NonNull
  public static NavDirections accountSendToSignature() {
    return new ActionOnlyNavDirections(R.id.account_send_to_signature);
  }

  @NonNull
  public static NavDirections editSignatureToSend() {
    return new ActionOnlyNavDirections(R.id.edit_signature_to_send);
  }

  @NonNull
  public static NavDirections editSignatureToAccountOption() {
    return new ActionOnlyNavDirections(R.id.edit_signature_to_account_option);
  }

  @NonNull
  public static NavDirections accountReceiveToMailboxSync() {
    return new ActionOnlyNavDirections(R.id.account_receive_to_mailbox_sync);
  }

  /**
   * accountEmailFilter, accountEmailFilterCreate and localFolderCreate likewise share their ids
   * with NavRightDirections.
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

  @NonNull
  public static NavDirections mailboxSyncToMailboxSet() {
    return new ActionOnlyNavDirections(R.id.mailbox_sync_to_mailbox_set);
  }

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

  /**
   * notificationToAlertList and alertListToSetting also appear in NavRightDirections with the same
   * ids.
   */
  @NonNull
  public static NavDirections notificationToAlertList() {
    return new ActionOnlyNavDirections(R.id.notification_to_alert_list);
  }

  @NonNull
  public static NavDirections alertListToSetting() {
    return new ActionOnlyNavDirections(R.id.alert_list_to_setting);
  }

  /**
   * The five privacy routes below match NavRightDirections exactly.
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
   * Carries a required ComposeMessageInfo for R.id.launchCompose; its structure matches
   * SplashToCompose below, so keep the two in step when changing either.
   */
  public static class LaunchCompose implements NavDirections {
    /**
     * Raw HashMap, hence the unchecked warnings suppressed on the methods that read or write it.
     */
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private LaunchCompose(@NonNull ComposeMessageInfo composeInfo) {
      // The annotation alone does not stop a null; this throw does, with the argument's key in the
      // message.
      if (composeInfo == null) {
        throw new IllegalArgumentException("Argument \"compose_info\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("compose_info", composeInfo);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public LaunchCompose setComposeInfo(@NonNull ComposeMessageInfo composeInfo) {
      if (composeInfo == null) {
        throw new IllegalArgumentException("Argument \"compose_info\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("compose_info", composeInfo);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __outBundle = new Bundle();
      // Always true here, since construction stores the key; without it the result would be an
      // empty Bundle.
      if (this.arguments.containsKey("compose_info")) {
        ComposeMessageInfo composeInfo = (ComposeMessageInfo) this.arguments.get("compose_info");
        // Branch choice depends only on ComposeMessageInfo's declared interfaces: Parcelable wins
        // over Serializable when both apply, and the null test never fires because null cannot be
        // stored.
        if (Parcelable.class.isAssignableFrom(ComposeMessageInfo.class) || composeInfo == null) {
          __outBundle.putParcelable("compose_info", Parcelable.class.cast(composeInfo));
        } else if (Serializable.class.isAssignableFrom(ComposeMessageInfo.class)) {
          __outBundle.putSerializable("compose_info", Serializable.class.cast(composeInfo));
        } else {
          // Fails at navigation time, not at construction, if the type supports neither interface.
          throw new UnsupportedOperationException(ComposeMessageInfo.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      // A new Bundle per call, so changes a receiver makes to it do not reach this map.
      return __outBundle;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ComposeMessageInfo getComposeInfo() {
      // The cast holds because both writers put only a ComposeMessageInfo under this key.
      return (ComposeMessageInfo) this.arguments.get("compose_info");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
        return true;
      }
      if (object == null || getClass() != object.getClass()) {
        return false;
      }
      NavGraphMobileDirections.LaunchCompose that = (NavGraphMobileDirections.LaunchCompose)object;
      // Presence of the key is compared first, so a map lacking it never matches one holding it.
      if (this.arguments.containsKey("compose_info") != that.arguments.containsKey("compose_info")) {
        return false;
      }
      // Delegates value equality to ComposeMessageInfo.equals; without an override there, only the
      // same instance matches.
      if (getComposeInfo() != null ? !getComposeInfo().equals(that.getComposeInfo()) : that.getComposeInfo() != null) {
        return false;
      }
      // Fixed for this class, so this test never fails between two LaunchCompose objects; getClass
      // already separates LaunchCompose from SplashToCompose.
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // A value whose hash is 0 gives 31 * 31 + actionId = 961 + actionId.
      result = 31 * result + (getComposeInfo() != null ? getComposeInfo().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      // Prints the id as an int and the value through its own toString, as
      // LaunchCompose(actionId=<id>){composeInfo=<value>}.
      return "LaunchCompose(actionId=" + getActionId() + "){"
          + "composeInfo=" + getComposeInfo()
          + "}";
    }

    @Override
    public int getActionId() {
      // This id is what separates this action from SplashToCompose, which carries the same
      // argument.
      return R.id.launchCompose;
    }
  }

  /**
   * Same shape as LaunchCompose above, differing only in getActionId and its toString label; it
   * also mirrors NavGraphDirections.SplashToCompose but is a separate type, so instances of the
   * two never compare equal.
   */
  public static class SplashToCompose implements NavDirections {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private SplashToCompose(@NonNull ComposeMessageInfo composeInfo) {
      if (composeInfo == null) {
        throw new IllegalArgumentException("Argument \"compose_info\" is marked as non-null but was passed a null value.");
      }
      // After this put, getComposeInfo never returns null.
      this.arguments.put("compose_info", composeInfo);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public SplashToCompose setComposeInfo(@NonNull ComposeMessageInfo composeInfo) {
      // Same null rule as the constructor, so a chained update cannot empty the argument.
      if (composeInfo == null) {
        throw new IllegalArgumentException("Argument \"compose_info\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("compose_info", composeInfo);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __outBundle = new Bundle();
      if (this.arguments.containsKey("compose_info")) {
        ComposeMessageInfo composeInfo = (ComposeMessageInfo) this.arguments.get("compose_info");
        // The ComposeMessageInfo.class checks run on each call but give the same answer each time.
        if (Parcelable.class.isAssignableFrom(ComposeMessageInfo.class) || composeInfo == null) {
          __outBundle.putParcelable("compose_info", Parcelable.class.cast(composeInfo));
        } else if (Serializable.class.isAssignableFrom(ComposeMessageInfo.class)) {
          __outBundle.putSerializable("compose_info", Serializable.class.cast(composeInfo));
        } else {
          throw new UnsupportedOperationException(ComposeMessageInfo.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }

      return __outBundle;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ComposeMessageInfo getComposeInfo() {
      return (ComposeMessageInfo) this.arguments.get("compose_info");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
        return true;
      }
      if (object == null || getClass() != object.getClass()) {
        return false;
      }
      // The getClass comparison above means this cast cannot fail.
      NavGraphMobileDirections.SplashToCompose that = (NavGraphMobileDirections.SplashToCompose)object;
      if (this.arguments.containsKey("compose_info") != that.arguments.containsKey("compose_info")) {
        return false;
      }
      if (getComposeInfo() != null ? !getComposeInfo().equals(that.getComposeInfo()) : that.getComposeInfo() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // Mixes the value's hash and the action id with multiplier 31, matching the fields that
      // equals compares.
      result = 31 * result + (getComposeInfo() != null ? getComposeInfo().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "SplashToCompose(actionId=" + getActionId() + "){"
          + "composeInfo=" + getComposeInfo()
          + "}";
    }

    @Override
    public int getActionId() {
      // Same resource id as in NavGraphDirections.SplashToCompose.
      return R.id.splashToCompose;
    }
  }

  /**
   * Two more argument-free routes, declared after the nested classes but used the same way as the
   * others.
   */
  @NonNull
  public static NavDirections bankCardToBillCenterSetting() {
    return new ActionOnlyNavDirections(R.id.bank_card_to_bill_center_setting);
  }

  @NonNull
  public static NavDirections attSetToPathManager() {
    return new ActionOnlyNavDirections(R.id.att_set_to_path_manager);
  }
}
