/*
 * Binds the bank bill layout's one required child, a FrameLayout found by ID, to a typed field.
 * inflate adds the layout's views straight into the given parent and then binds that parent, so
 * the parent itself becomes the binding's root. bind can also be called on any view that already
 * holds the child.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

import com.android.email.R;

import java.util.Objects;

public final class BankBillLayoutBinding implements ViewBinding {
  private final View rootView;

  public final FrameLayout bankFragmentContainer;

  private BankBillLayoutBinding(View rootView, FrameLayout bankFragmentContainer) {
    this.rootView = rootView;
    this.bankFragmentContainer = bankFragmentContainer;
  }

  @Override
  public View getRoot() {
    return rootView;
  }

  /**
   * Parent must be non-null because the two-argument inflate attaches the inflated views to it,
   * and the ID lookup then runs on the parent.
   */
  public static BankBillLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent) {
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.bank_bill_layout, parent);
    return bind(parent);
  }

  public static BankBillLayoutBinding bind(View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.bank_fragment_container;
      FrameLayout bankFragmentContainer = rootView.findViewById(id);
      if (bankFragmentContainer == null) {
        break missingId;
      }

      return new BankBillLayoutBinding(rootView, bankFragmentContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
