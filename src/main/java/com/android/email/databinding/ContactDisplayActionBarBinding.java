/*
 * Binds the contact display action bar: its back button image, title text and a placeholder image
 * under a RelativeLayout root. bind looks up the three children by id in a fixed order and returns
 * the binding only when every one is found. Otherwise it throws, naming the first missing id. The
 * inflate overloads only produce the view and hand it to bind.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class ContactDisplayActionBarBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView contactActionbarBackBtn;

  @NonNull
  public final TextView contactActionbarTitle;

  @NonNull
  public final ImageView placeHolder;

  private ContactDisplayActionBarBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView contactActionbarBackBtn, @NonNull TextView contactActionbarTitle,
      @NonNull ImageView placeHolder) {
    this.rootView = rootView;
    this.contactActionbarBackBtn = contactActionbarBackBtn;
    this.contactActionbarTitle = contactActionbarTitle;
    this.placeHolder = placeHolder;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactDisplayActionBarBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the view is detached and gets no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactDisplayActionBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching lets parent supply layout params, while the optional addView
    // below controls attachment.
    View root = inflater.inflate(R.layout.contact_display_action_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactDisplayActionBarBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block with its id left in id.
    int id;
    missingId: {
      id = R.id.contact_actionbar_back_btn;
      ImageView contactActionbarBackBtn = rootView.findViewById(id);
      if (contactActionbarBackBtn == null) {
        break missingId;
      }

      id = R.id.contact_actionbar_title;
      TextView contactActionbarTitle = rootView.findViewById(id);
      if (contactActionbarTitle == null) {
        break missingId;
      }

      id = R.id.place_holder;
      ImageView placeHolder = rootView.findViewById(id);
      if (placeHolder == null) {
        break missingId;
      }

      // The root is cast only after all three lookups pass, so a wrong root type shows up as a
      // ClassCastException only when no child is missing.
      return new ContactDisplayActionBarBinding((RelativeLayout) rootView, contactActionbarBackBtn,
          contactActionbarTitle, placeHolder);
    }
    // For example, if contact_actionbar_title and place_holder are both absent, the break after
    // the title lookup leaves id at contact_actionbar_title, and that is the name reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
