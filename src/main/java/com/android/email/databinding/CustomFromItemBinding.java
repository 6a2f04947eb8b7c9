/*
 * Binds the custom_from_item layout, a LinearLayout root with an account address label and an
 * account name label, looked up by the same two ids as CustomFromDropdownItemBinding but from a
 * different layout resource. Callers inflate through inflate, which inflates detached and attaches
 * only on request, or hand an existing root to bind. bind returns a fully filled binding or throws
 * NullPointerException naming the first missing id.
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
 * Instances exist only through bind, so both label references are always set.
 */
public final class CustomFromItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView spinnerAccountAddress;

  @NonNull
  public final TextView spinnerAccountName;

  private CustomFromItemBinding(@NonNull LinearLayout rootView,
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
  public static CustomFromItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A null parent is accepted only when attachToParent is false; otherwise addView throws
   * NullPointerException.
   */
  @NonNull
  public static CustomFromItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the layout root itself is returned to bind; parent only lets
    // the inflater build layout params for it.
    View root = inflater.inflate(R.layout.custom_from_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The final cast requires rootView itself to be a LinearLayout, not just an ancestor of the
   * labels.
   */
  @NonNull
  public static CustomFromItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A failed lookup breaks to the throw below, so the constructor runs only with both views
    // present.
    missingId: {
      // Assigned before the lookup so that the exception reports this id if it fails first; when
      // both ids are absent, only spinner_account_address is reported.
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

      // A non-LinearLayout root throws ClassCastException here, after both lookups have passed.
      return new CustomFromItemBinding((LinearLayout) rootView, spinnerAccountAddress,
          spinnerAccountName);
    }
    // The resource name gives the id's package:type/entry form rather than its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
