/*
 * Binds the password_input_dialog layout, whose LinearLayout root holds one EditText looked up by
 * id. inflate creates the layout detached, adds it to a parent only on request, and passes the new
 * root to bind. bind throws, naming the id, if the field is absent.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class PasswordInputDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText unzpippedPassword;

  private PasswordInputDialogBinding(@NonNull LinearLayout rootView,
      @NonNull EditText unzpippedPassword) {
    this.rootView = rootView;
    this.unzpippedPassword = unzpippedPassword;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PasswordInputDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PasswordInputDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.password_input_dialog, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true. The one-argument inflate passes
      // false, so its root stays detached.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PasswordInputDialogBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.unzpipped_password;
      EditText unzpippedPassword = rootView.findViewById(id);
      if (unzpippedPassword == null) {
        break missingId;
      }

      // The LinearLayout cast runs only after the lookup succeeds, so a root of another type that
      // contains the id fails here with ClassCastException.
      return new PasswordInputDialogBinding((LinearLayout) rootView, unzpippedPassword);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
