/*
 * Binds the account_setup_server layout with no child fields, exposing only its ScrollView root.
 * bind does no ID lookups; it rejects a null view and casts the rest.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class AccountSetupServerBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  private AccountSetupServerBinding(@NonNull ScrollView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountSetupServerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountSetupServerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.account_setup_server, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountSetupServerBinding bind(@NonNull View rootView) {
    // With no lookups that could fail, this is the only check: a null root throws
    // NullPointerException with the message "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any non-null view that is not a ScrollView throws ClassCastException here.
    return new AccountSetupServerBinding((ScrollView) rootView);
  }
}
