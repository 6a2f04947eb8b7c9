/*
 * Builds navigation directions for leaving the main screen; each one pairs an action id with an
 * argument Bundle for the navigation library. Launching compose is built here as a LaunchCompose
 * that carries a ComposeMessageInfo under the key compose_info. Adding an account from main is an
 * action-only direction built here. Every other factory returns what the shared NavGraphDirections
 * class builds, so their ids and arguments are defined there.
 */
package com.norvavio.multiwindow.main;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.android.email.NavGraphDirections;
import com.android.email.R;
import com.norvavio.multiwindow.bean.ComposeMessageInfo;

import java.io.Serializable;
import java.util.HashMap;

public class MainFragmentDirections {
  /**
   * Private so the class is used only through its static factories.
   */
  private MainFragmentDirections() {
  }

  @NonNull
  public static LaunchCompose launchCompose(@NonNull ComposeMessageInfo composeInfo) {
    return new LaunchCompose(composeInfo);
  }

  /**
   * This action takes no arguments, so ActionOnlyNavDirections supplies the id with an empty
   * Bundle.
   */
  @NonNull
  public static NavDirections actionMainToAccountAdd() {
    return new ActionOnlyNavDirections(R.id.action_main_to_account_add);
  }

  /**
   * From here down each factory delegates to NavGraphDirections, so changing these actions means
   * changing that class, not this one.
   */
  @NonNull
  public static NavDirections actionSplashToAccountAdd() {
    return NavGraphDirections.actionSplashToAccountAdd();
  }

  @NonNull
  public static NavDirections privacyHelpToOnlyWeb() {
    return NavGraphDirections.privacyHelpToOnlyWeb();
  }

  @NonNull
  public static NavDirections actionSplashToMain() {
    return NavGraphDirections.actionSplashToMain();
  }

  /**
   * Returns the graph-level SplashToCompose type rather than LaunchCompose, so it carries that
   * class's action id.
   */
  @NonNull
  public static NavGraphDirections.SplashToCompose splashToCompose(
      @NonNull ComposeMessageInfo composeInfo) {
    return NavGraphDirections.splashToCompose(composeInfo);
  }

  @NonNull
  public static NavDirections toPreAccountOptions() {
    return NavGraphDirections.toPreAccountOptions();
  }

  @NonNull
  public static NavDirections conversationToNotifyList() {
    return NavGraphDirections.conversationToNotifyList();
  }

  @NonNull
  public static NavDirections userPrivacyToWeb() {
    return NavGraphDirections.userPrivacyToWeb();
  }

  @NonNull
  public static NavDirections accountOptionToMain() {
    return NavGraphDirections.accountOptionToMain();
  }

  @NonNull
  public static NavDirections accountOptionToEditSignature() {
    return NavGraphDirections.accountOptionToEditSignature();
  }

  @NonNull
  public static NavDirections accountSendToSignature() {
    return NavGraphDirections.accountSendToSignature();
  }

  @NonNull
  public static NavDirections accountOptionToOnlyImage() {
    return NavGraphDirections.accountOptionToOnlyImage();
  }

  @NonNull
  public static NavDirections accountOptionToMailboxSync() {
    return NavGraphDirections.accountOptionToMailboxSync();
  }

  @NonNull
  public static NavDirections mailboxSyncToMailboxSet() {
    return NavGraphDirections.mailboxSyncToMailboxSet();
  }

  /**
   * Holds arguments in a raw HashMap keyed by argument name. The constructor and the setter both
   * reject null, so compose_info is present and non-null in every instance.
   */
  public static class LaunchCompose implements NavDirections {
    private final HashMap arguments = new HashMap();

    private LaunchCompose(@NonNull ComposeMessageInfo composeInfo) {
      if (composeInfo == null) {
        // @NonNull is only an annotation, so this check enforces it when the object is built.
        throw new IllegalArgumentException("Argument \"compose_info\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("compose_info", composeInfo);
    }

    @NonNull
    public LaunchCompose setComposeInfo(@NonNull ComposeMessageInfo composeInfo) {
      if (composeInfo == null) {
        throw new IllegalArgumentException("Argument \"compose_info\" is marked as non-null but was passed a null value.");
      }
      // Replaces the stored value and returns this so that calls can chain.
      this.arguments.put("compose_info", composeInfo);
      return this;
    }

    @Override
    public int getActionId() {
      // Resource id of the compose action; equals and hashCode both include it.
      return R.id.launchCompose;
    }

    @SuppressWarnings("unchecked")
    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // The key is always set by the constructor, so this branch runs on every call.
      if (arguments.containsKey("compose_info")) {
        ComposeMessageInfo composeInfo = (ComposeMessageInfo) arguments.get("compose_info");
        // The class checks depend only on ComposeMessageInfo's type. If it is Parcelable, the
        // value goes in with putParcelable; otherwise, if it is Serializable, it goes in with
        // putSerializable; otherwise the call throws.
        if (Parcelable.class.isAssignableFrom(ComposeMessageInfo.class) || composeInfo == null) {
          __result.putParcelable("compose_info", Parcelable.class.cast(composeInfo));
        } else if (Serializable.class.isAssignableFrom(ComposeMessageInfo.class)) {
          __result.putSerializable("compose_info", Serializable.class.cast(composeInfo));
        } else {
          throw new UnsupportedOperationException(ComposeMessageInfo.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      return __result;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ComposeMessageInfo getComposeInfo() {
      // Cast from the raw map; the value is non-null because both writers check it.
      return (ComposeMessageInfo) arguments.get("compose_info");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      LaunchCompose that = (LaunchCompose) object;
      // Two instances are equal only when both hold the key, their infos are equal by a null-safe
      // comparison, and their action ids match.
      if (arguments.containsKey("compose_info") != that.arguments.containsKey("compose_info")) {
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
      // Hashes the same values that equals compares, using multiplier 31; e.g. an info hash of 7
      // and an id of 100 give 31*(31*1+7)+100 = 1278.
      result = 31 * result + (getComposeInfo() != null ? getComposeInfo().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      // Yields LaunchCompose(actionId=<id>){composeInfo=<info>}, using the info's own toString.
      return "LaunchCompose(actionId=" + getActionId() + "){"
          + "composeInfo=" + getComposeInfo()
          + "}";
    }
  }
}
