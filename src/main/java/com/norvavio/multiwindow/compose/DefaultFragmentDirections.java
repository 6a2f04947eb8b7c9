/*
 * Navigation directions reachable from the default destination: two local actions, to wait and to
 * compose, plus static wrappers that forward to NavGraphDirections for the graph's global actions.
 * The compose action carries one required ComposeMessageInfo under the key "compose_info", held in
 * a map and written to a Bundle only when arguments are requested.
 */
package com.norvavio.multiwindow.compose;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.android.email.NavGraphDirections;
import com.android.email.NavGraphDirections.SplashToCompose;
import com.android.email.R;
import com.norvavio.multiwindow.bean.ComposeMessageInfo;

import java.io.Serializable;
import java.util.HashMap;

public class DefaultFragmentDirections {
  /**
   * Private, so only the static factories are used.
   */
  private DefaultFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionDefaultToWait() {
    // Carries no arguments, so the action-only directions type suffices.
    return new ActionOnlyNavDirections(R.id.action_default_to_wait);
  }

  @NonNull
  public static ActionDefaultToCompose actionDefaultToCompose(@NonNull ComposeMessageInfo composeInfo) {
    return new ActionDefaultToCompose(composeInfo);
  }

  @NonNull
  public static NavDirections actionSplashToAccountAdd() {
    // From here on each method only delegates to NavGraphDirections, returning the same directions
    // a caller would get from it directly.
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

  @NonNull
  public static SplashToCompose splashToCompose(@NonNull ComposeMessageInfo composeInfo) {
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
   * Directions for the compose action. Its map always holds a non-null compose_info, since both
   * the constructor and the setter reject null.
   */
  public static class ActionDefaultToCompose implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionDefaultToCompose(@NonNull ComposeMessageInfo composeInfo) {
      if (composeInfo == null) {
        throw new IllegalArgumentException("Argument \"compose_info\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("compose_info", composeInfo);
    }

    @NonNull
    public ActionDefaultToCompose setComposeInfo(@NonNull ComposeMessageInfo composeInfo) {
      if (composeInfo == null) {
        throw new IllegalArgumentException("Argument \"compose_info\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("compose_info", composeInfo);
      return this;
    }

    @SuppressWarnings("unchecked")
    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle __outBundle = new Bundle();
      if (arguments.containsKey("compose_info")) {
        ComposeMessageInfo composeInfo = (ComposeMessageInfo) arguments.get("compose_info");
        // The type checks use the declared class, not the value. A Parcelable ComposeMessageInfo
        // goes in with putParcelable; otherwise a Serializable one goes in with putSerializable; a
        // class that is neither makes this call throw. The null branch cannot be reached through
        // the constructor or the setter.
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
      // Never null for instances built through the factory method.
      return (ComposeMessageInfo) arguments.get("compose_info");
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionDefaultToCompose that = (ActionDefaultToCompose) object;
      if (arguments.containsKey("compose_info") != that.arguments.containsKey("compose_info")) {
        return false;
      }
      // Arguments are compared with ComposeMessageInfo.equals, guarding against null.
      if (getComposeInfo() != null ? !getComposeInfo().equals(that.getComposeInfo()) : that.getComposeInfo() != null) {
        return false;
      }
      // The action id is a constant, so in practice equality rests on the compose info alone.
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // Example: for an info hash h the result is 31 * (31 + h) + the action id, which uses the
      // same fields that equals compares.
      result = 31 * result + (getComposeInfo() != null ? getComposeInfo().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionDefaultToCompose(actionId=" + getActionId() + "){"
        + "composeInfo=" + getComposeInfo()
        + "}";
    }

    @Override
    @IdRes
    public int getActionId() {
      return R.id.action_default_to_compose;
    }
  }
}
