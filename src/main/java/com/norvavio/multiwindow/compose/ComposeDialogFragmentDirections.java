/*
 * Produces navigation directions for a compose dialog. Its only local action, DialogToCompose,
 * carries one required ComposeMessageInfo under the key "compose_info" and targets
 * R.id.dialog_to_compose. The other static factories pass straight through to NavGraphDirections,
 * so callers can reach graph-wide actions from this class. DialogToCompose keeps its argument in a
 * map and turns it into a Bundle only when getArguments is called.
 */
package com.norvavio.multiwindow.compose;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.android.email.NavGraphDirections;
import com.android.email.R;
import com.norvavio.multiwindow.bean.ComposeMessageInfo;

import java.io.Serializable;
import java.util.HashMap;

public class ComposeDialogFragmentDirections {
  /**
   * The private constructor leaves only the static factories as entry points.
   */
  private ComposeDialogFragmentDirections() {
  }

  @NonNull
  public static DialogToCompose dialogToCompose(@NonNull ComposeMessageInfo composeInfo) {
    return new DialogToCompose(composeInfo);
  }

  /**
   * This and each factory below return the NavGraphDirections result unchanged, with no local
   * state.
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

  @NonNull
  public static com.android.email.NavGraphDirections.SplashToCompose splashToCompose(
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
   * An action whose required argument is checked for null both in the constructor and in the
   * setter, so the map always holds a non-null compose_info.
   */
  public static class DialogToCompose implements NavDirections {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private DialogToCompose(@NonNull ComposeMessageInfo composeInfo) {
      if (composeInfo == null) {
        throw new IllegalArgumentException("Argument \"compose_info\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("compose_info", composeInfo);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public DialogToCompose setComposeInfo(@NonNull ComposeMessageInfo composeInfo) {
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
      // Builds a fresh Bundle on each call, so later setComposeInfo calls show up in the next
      // bundle.
      Bundle __result = new Bundle();
      if (arguments.containsKey("compose_info")) {
        ComposeMessageInfo composeInfo = (ComposeMessageInfo) arguments.get("compose_info");
        // The branch is chosen from the declared class ComposeMessageInfo, not the instance. If
        // that class implements Parcelable, the value is stored as a parcelable; otherwise, if it
        // implements Serializable, it is stored as serializable; if it implements neither, an
        // exception is thrown.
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
      return (ComposeMessageInfo) arguments.get("compose_info");
    }

    @Override
    public int getActionId() {
      return R.id.dialog_to_compose;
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
      DialogToCompose that = (DialogToCompose) object;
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
      result = 31 * result + (getComposeInfo() != null ? getComposeInfo().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "DialogToCompose(actionId=" + getActionId() + "){"
          + "composeInfo=" + getComposeInfo()
          + "}";
    }
  }
}
