/*
 * Wraps the cc_bcc_view layout so callers get typed references to its two recipient fields, their
 * labels and containers, two add-address buttons and a divider view. inflate adds the layout's
 * views straight into a caller-supplied parent and then hands that parent to bind. bind looks up
 * every required child by ID and builds a holder whose fields are all final. bind can also be
 * called on any view that already contains these children. It stops at the first child it cannot
 * find and throws with that ID's resource name.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.velberia.ex.chips.RecipientEditTextView;
import com.velberia.mail.ui.CanSetAlphaLinearLayout;

public final class CcBccViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final CanSetAlphaLinearLayout addBccAddressListBtn;

  @NonNull
  public final CanSetAlphaLinearLayout addCcAddressListBtn;

  @NonNull
  public final RecipientEditTextView bcc;

  @NonNull
  public final ConstraintLayout bccContent;

  @NonNull
  public final TextView bccLabel;

  @NonNull
  public final RecipientEditTextView cc;

  @NonNull
  public final ConstraintLayout ccContent;

  @NonNull
  public final TextView ccLabel;

  @NonNull
  public final View spliteCcBottom;

  private CcBccViewBinding(@NonNull View rootView,
      @NonNull CanSetAlphaLinearLayout addBccAddressListBtn,
      @NonNull CanSetAlphaLinearLayout addCcAddressListBtn, @NonNull RecipientEditTextView bcc,
      @NonNull ConstraintLayout bccContent, @NonNull TextView bccLabel,
      @NonNull RecipientEditTextView cc, @NonNull ConstraintLayout ccContent,
      @NonNull TextView ccLabel, @NonNull View spliteCcBottom) {
    this.rootView = rootView;
    this.addBccAddressListBtn = addBccAddressListBtn;
    this.addCcAddressListBtn = addCcAddressListBtn;
    this.bcc = bcc;
    this.bccContent = bccContent;
    this.bccLabel = bccLabel;
    this.cc = cc;
    this.ccContent = ccContent;
    this.ccLabel = ccLabel;
    this.spliteCcBottom = spliteCcBottom;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static CcBccViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Rejected up front because the layout's views are attached to this parent and the parent
    // itself becomes the bound root.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The return value is not needed. With a non-null root, this overload attaches the inflated
    // views to parent and returns parent, so parent is what bind must search.
    inflater.inflate(R.layout.cc_bcc_view, parent);
    return bind(parent);
  }

  @NonNull
  public static CcBccViewBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    // id is assigned before each lookup, so when a lookup returns null and breaks out, id still
    // names that view. For example, if cc is present but cc_content is absent, the break leaves id
    // at cc_content and the message names it. Lookups run in field order, so only the first
    // missing view is reported.
    missingId: {
      id = R.id.add_bcc_address_list_btn;
      CanSetAlphaLinearLayout addBccAddressListBtn = rootView.findViewById(id);
      if (addBccAddressListBtn == null) {
        break missingId;
      }

      id = R.id.add_cc_address_list_btn;
      CanSetAlphaLinearLayout addCcAddressListBtn = rootView.findViewById(id);
      if (addCcAddressListBtn == null) {
        break missingId;
      }

      id = R.id.bcc;
      RecipientEditTextView bcc = rootView.findViewById(id);
      if (bcc == null) {
        break missingId;
      }

      id = R.id.bcc_content;
      ConstraintLayout bccContent = rootView.findViewById(id);
      if (bccContent == null) {
        break missingId;
      }

      id = R.id.bcc_label;
      TextView bccLabel = rootView.findViewById(id);
      if (bccLabel == null) {
        break missingId;
      }

      id = R.id.cc;
      RecipientEditTextView cc = rootView.findViewById(id);
      if (cc == null) {
        break missingId;
      }

      id = R.id.cc_content;
      ConstraintLayout ccContent = rootView.findViewById(id);
      if (ccContent == null) {
        break missingId;
      }

      id = R.id.cc_label;
      TextView ccLabel = rootView.findViewById(id);
      if (ccLabel == null) {
        break missingId;
      }

      id = R.id.splite_cc_bottom;
      View spliteCcBottom = rootView.findViewById(id);
      if (spliteCcBottom == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded.
      return new CcBccViewBinding(rootView, addBccAddressListBtn, addCcAddressListBtn, bcc,
          bccContent, bccLabel, cc, ccContent, ccLabel, spliteCcBottom);
    }
    // getResourceName turns the numeric ID into its package:type/name form for the message. It
    // throws Resources.NotFoundException if the ID is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
