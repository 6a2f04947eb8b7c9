/*
 * Binds the content layout of a dialog with a text input field, a tips text and a clear button
 * image to typed fields. inflate builds the content and calls bind, which resolves the three
 * children by app IDs in a fixed order and throws at the first missing one. The returned object
 * keeps the LinearLayout root for getRoot, so a caller can set it as the dialog's content view.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class QqAuthChangpwDialogContentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText changePwDialogEdit;

  @NonNull
  public final TextView changePwDialogTips;

  @NonNull
  public final ImageView clearAuthCode;

  private QqAuthChangpwDialogContentBinding(@NonNull LinearLayout rootView,
      @NonNull EditText changePwDialogEdit, @NonNull TextView changePwDialogTips,
      @NonNull ImageView clearAuthCode) {
    this.rootView = rootView;
    this.changePwDialogEdit = changePwDialogEdit;
    this.changePwDialogTips = changePwDialogTips;
    this.clearAuthCode = clearAuthCode;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QqAuthChangpwDialogContentBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns an unattached root that a dialog builder can take as its content view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QqAuthChangpwDialogContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is left to the addView call, which
    // throws if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.qq_auth_changpw_dialog_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QqAuthChangpwDialogContentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The edit field is checked first, then the tips text, then the clear image; with all three
      // missing, the message names change_pw_dialog_edit.
      id = R.id.change_pw_dialog_edit;
      EditText changePwDialogEdit = rootView.findViewById(R.id.change_pw_dialog_edit);
      if (changePwDialogEdit == null) {
        break missingId;
      }

      id = R.id.change_pw_dialog_tips;
      TextView changePwDialogTips = rootView.findViewById(R.id.change_pw_dialog_tips);
      if (changePwDialogTips == null) {
        break missingId;
      }

      id = R.id.clear_auth_code;
      ImageView clearAuthCode = rootView.findViewById(R.id.clear_auth_code);
      if (clearAuthCode == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails this cast with ClassCastException after all three
      // children are found.
      return new QqAuthChangpwDialogContentBinding((LinearLayout) rootView, changePwDialogEdit,
          changePwDialogTips, clearAuthCode);
    }
    // The message is built from the resource name, so a missing clear_auth_code is reported by
    // that name and not by its numeric ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
