/*
 * Binds the changpw_dialog_content layout, whose root is a LinearLayout, exposing its image view,
 * edit text and text view as typed fields. The one-argument inflate delegates with no parent. The
 * three-argument form inflates the root detached and optionally adds it to parent. bind then finds
 * each child by ID, failing with the resource name of the first missing ID.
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

public final class ChangpwDialogContentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView accountPasswordShow;

  @NonNull
  public final EditText changePwDialogEdit;

  @NonNull
  public final TextView changePwDialogTips;

  private ChangpwDialogContentBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView accountPasswordShow, @NonNull EditText changePwDialogEdit,
      @NonNull TextView changePwDialogTips) {
    this.rootView = rootView;
    this.accountPasswordShow = accountPasswordShow;
    this.changePwDialogEdit = changePwDialogEdit;
    this.changePwDialogTips = changePwDialogTips;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChangpwDialogContentBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the three-argument form with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChangpwDialogContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.changpw_dialog_content, parent, false);
    // Requires a non-null parent when true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChangpwDialogContentBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    // The three lookups run in order: account_password_show, change_pw_dialog_edit,
    // change_pw_dialog_tips. If the first two exist and the third does not, id stays at
    // change_pw_dialog_tips when the block is left.
    missingId: {
      id = R.id.account_password_show;
      ImageView accountPasswordShow = rootView.findViewById(id);
      if (accountPasswordShow == null) {
        break missingId;
      }

      id = R.id.change_pw_dialog_edit;
      EditText changePwDialogEdit = rootView.findViewById(id);
      if (changePwDialogEdit == null) {
        break missingId;
      }

      id = R.id.change_pw_dialog_tips;
      TextView changePwDialogTips = rootView.findViewById(id);
      if (changePwDialogTips == null) {
        break missingId;
      }

      // rootView must be a LinearLayout for this cast to succeed, matching the declared return
      // type of getRoot.
      return new ChangpwDialogContentBinding((LinearLayout) rootView, accountPasswordShow,
          changePwDialogEdit, changePwDialogTips);
    }
    // Builds the message from the resource name of whichever ID caused the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
