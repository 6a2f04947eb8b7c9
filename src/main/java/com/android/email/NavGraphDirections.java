/*
 * Builds navigation actions for one nav graph. Every static method except splashToCompose wraps a
 * fixed action id in an ActionOnlyNavDirections, which carries no arguments. splashToCompose
 * instead returns a SplashToCompose that stores a required ComposeMessageInfo under the key
 * "compose_info" and writes it into a Bundle when the navigation layer asks for arguments.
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

public class NavGraphDirections {
  private NavGraphDirections() {
  }

  @NonNull
  public static NavDirections actionSplashToAccountAdd() {
    return new ActionOnlyNavDirections(R.id.action_splash_to_accountAdd);
  }

  @NonNull
  public static NavDirections privacyHelpToOnlyWeb() {
    return new ActionOnlyNavDirections(R.id.privacy_help_to_only_web);
  }

  @NonNull
  public static NavDirections actionSplashToMain() {
    return new ActionOnlyNavDirections(R.id.action_splash_to_main);
  }

  /**
   * A null composeInfo is rejected by the constructor's check, so the returned action always holds
   * a value.
   */
  @NonNull
  public static NavGraphDirections.SplashToCompose splashToCompose(
      @NonNull ComposeMessageInfo composeInfo) {
    return new NavGraphDirections.SplashToCompose(composeInfo);
  }

  @NonNull
  public static NavDirections toPreAccountOptions() {
    return new ActionOnlyNavDirections(R.id.to_pre_account_options);
  }

  @NonNull
  public static NavDirections conversationToNotifyList() {
    return new ActionOnlyNavDirections(R.id.conversation_to_notify_list);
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
  public static NavDirections accountSendToSignature() {
    return new ActionOnlyNavDirections(R.id.account_send_to_signature);
  }

  @NonNull
  public static NavDirections accountOptionToOnlyImage() {
    return new ActionOnlyNavDirections(R.id.account_option_to_only_image);
  }

  @NonNull
  public static NavDirections accountOptionToMailboxSync() {
    return new ActionOnlyNavDirections(R.id.account_option_to_mailbox_sync);
  }

  @NonNull
  public static NavDirections mailboxSyncToMailboxSet() {
    return new ActionOnlyNavDirections(R.id.mailbox_sync_to_mailbox_set);
  }

  public static class SplashToCompose implements NavDirections {
    /**
     * Raw map keyed by argument name; only "compose_info" is ever stored, and the constructor
     * guarantees it is present.
     */
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private SplashToCompose(@NonNull ComposeMessageInfo composeInfo) {
      // @NonNull is only an annotation, so this run-time check is what keeps null out of the map.
      if (composeInfo == null) {
        throw new IllegalArgumentException("Argument \"compose_info\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("compose_info", composeInfo);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public SplashToCompose setComposeInfo(@NonNull ComposeMessageInfo composeInfo) {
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
        // The isAssignableFrom tests look at the declared class, not the instance, so every call
        // takes the same branch: a Parcelable type is stored with putParcelable, otherwise a
        // Serializable one with putSerializable.
        if (Parcelable.class.isAssignableFrom(ComposeMessageInfo.class) || composeInfo == null) {
          __outBundle.putParcelable("compose_info", Parcelable.class.cast(composeInfo));
        } else if (Serializable.class.isAssignableFrom(ComposeMessageInfo.class)) {
          __outBundle.putSerializable("compose_info", Serializable.class.cast(composeInfo));
        } else {
          // Reached only when the type is neither, and then on every call.
          throw new UnsupportedOperationException(ComposeMessageInfo.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }

      return __outBundle;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ComposeMessageInfo getComposeInfo() {
      // Never null after construction, because both writers reject null.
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
      NavGraphDirections.SplashToCompose that = (NavGraphDirections.SplashToCompose)object;
      // Two instances are equal only when both hold the key, their values are equal, and their
      // action ids match.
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
      // Starting from 1, a value hash of 5 gives 31 * (31 + 5) + actionId = 1116 + actionId.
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
      // The id is fixed for this class, so equals and hashCode separate two SplashToCompose
      // objects only by their stored values.
      return R.id.splashToCompose;
    }
  }
}
