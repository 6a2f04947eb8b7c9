/*
 * Binds the compose "to" row: the recipient chip field, its label and an add-to-address-list
 * control, all under a ConstraintLayout root. bind resolves the three children by id in order and
 * takes toContent from the root itself. It throws on the first id that is absent. The two inflate
 * overloads differ only in whether a parent supplies layout params and receives the view.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.velberia.ex.chips.RecipientEditTextView;
import com.velberia.mail.ui.CanSetAlphaLinearLayout;

public final class ComposeToBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CanSetAlphaLinearLayout addToAddressListBtn;

  @NonNull
  public final RecipientEditTextView to;

  @NonNull
  public final ConstraintLayout toContent;

  @NonNull
  public final TextView toLabel;

  private ComposeToBinding(@NonNull ConstraintLayout rootView,
      @NonNull CanSetAlphaLinearLayout addToAddressListBtn, @NonNull RecipientEditTextView to,
      @NonNull ConstraintLayout toContent, @NonNull TextView toLabel) {
    this.rootView = rootView;
    this.addToAddressListBtn = addToAddressListBtn;
    this.to = to;
    this.toContent = toContent;
    this.toLabel = toLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComposeToBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComposeToBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, parent adds only layout params. If attachToParent is true and
    // parent is null, addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.compose_to, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComposeToBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block with its id left in id.
    int id;
    missingId: {
      id = R.id.add_to_address_list_btn;
      CanSetAlphaLinearLayout addToAddressListBtn = rootView.findViewById(id);
      if (addToAddressListBtn == null) {
        break missingId;
      }

      // The recipient field's id is just to, so a failure message for it ends in id/to.
      id = R.id.to;
      RecipientEditTextView to = rootView.findViewById(id);
      if (to == null) {
        break missingId;
      }

      // toContent is the root, cast rather than found. A root that is not a ConstraintLayout
      // throws ClassCastException here, after the first two lookups succeed.
      ConstraintLayout toContent = (ConstraintLayout) rootView;

      id = R.id.to_label;
      TextView toLabel = rootView.findViewById(id);
      if (toLabel == null) {
        break missingId;
      }

      return new ComposeToBinding((ConstraintLayout) rootView, addToAddressListBtn, to, toContent,
          toLabel);
    }
    // Only the break paths reach here. id then names the first absent view in the order
    // add_to_address_list_btn, to, to_label.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
