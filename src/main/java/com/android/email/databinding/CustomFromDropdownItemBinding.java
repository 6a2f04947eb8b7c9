/*
 * Binds the custom_from_dropdown_item layout, a LinearLayout root holding an account address label
 * and an account name label. The inflate methods inflate the layout detached, attach it to the
 * parent only on request, and pass the root to bind. bind looks up the two ids in order and either
 * returns the binding or throws NullPointerException naming the first missing id.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

/**
 * Only bind builds instances, because the constructor is private, so both label fields are always
 * non-null.
 */
public final class CustomFromDropdownItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView spinnerAccountAddress;

  @NonNull
  public final TextView spinnerAccountName;

  private CustomFromDropdownItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView spinnerAccountAddress, @NonNull TextView spinnerAccountName) {
    this.rootView = rootView;
    this.spinnerAccountAddress = spinnerAccountAddress;
    this.spinnerAccountName = spinnerAccountName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomFromDropdownItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false; with it true, addView on a null parent
   * throws NullPointerException.
   */
  @NonNull
  public static CustomFromDropdownItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the call returns the layout root for bind, while parent only
    // shapes the root's layout params.
    View root = inflater.inflate(R.layout.custom_from_dropdown_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must itself be a LinearLayout, because the final cast is applied to it directly after
   * both lookups.
   */
  @NonNull
  public static CustomFromDropdownItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A failed lookup breaks to the throw after this block, skipping the constructor call.
    missingId: {
      // id is set before each lookup, so if both labels are missing the message names
      // spinner_account_address and spinner_account_name is never searched.
      id = R.id.spinner_account_address;
      TextView spinnerAccountAddress = rootView.findViewById(R.id.spinner_account_address);
      if (spinnerAccountAddress == null) {
        break missingId;
      }

      id = R.id.spinner_account_name;
      TextView spinnerAccountName = rootView.findViewById(R.id.spinner_account_name);
      if (spinnerAccountName == null) {
        break missingId;
      }

      // Reached only when both ids were found. A root that is not a LinearLayout throws
      // ClassCastException here.
      return new CustomFromDropdownItemBinding((LinearLayout) rootView, spinnerAccountAddress,
          spinnerAccountName);
    }
    // Turns the failed numeric id into its package:type/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
