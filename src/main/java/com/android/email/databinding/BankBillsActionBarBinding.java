/*
 * Gives typed access to the three required children of the bank bills action bar layout: a back
 * button image, a setting view and a title text. Either inflate overload builds the layout,
 * optionally adds it to a parent, and hands the root to bind. bind looks each child up by ID in a
 * fixed order and fails on the first one that is absent.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.velberia.mail.ui.AlphaImageView;

public final class BankBillsActionBarBinding implements ViewBinding {
  private final RelativeLayout rootView;

  public final ImageView billActionbarBackBtn;

  public final AlphaImageView billActionbarSetting;

  public final TextView billActionbarTitle;

  private BankBillsActionBarBinding(RelativeLayout rootView, ImageView billActionbarBackBtn,
      AlphaImageView billActionbarSetting, TextView billActionbarTitle) {
    this.rootView = rootView;
    this.billActionbarBackBtn = billActionbarBackBtn;
    this.billActionbarSetting = billActionbarSetting;
    this.billActionbarTitle = billActionbarTitle;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  public static BankBillsActionBarBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is always inflated detached and added afterwards, so parent may be null only when
   * attachToParent is false; a null parent with attachToParent true fails at addView.
   */
  public static BankBillsActionBarBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.bank_bills_action_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static BankBillsActionBarBinding bind(View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.bill_actionbar_back_btn;
      ImageView billActionbarBackBtn = rootView.findViewById(id);
      if (billActionbarBackBtn == null) {
        break missingId;
      }

      id = R.id.bill_actionbar_setting;
      AlphaImageView billActionbarSetting = rootView.findViewById(id);
      if (billActionbarSetting == null) {
        break missingId;
      }

      id = R.id.bill_actionbar_title;
      TextView billActionbarTitle = rootView.findViewById(id);
      if (billActionbarTitle == null) {
        break missingId;
      }

      // The cast requires the root to be a RelativeLayout; any other view type throws
      // ClassCastException here, even when all three children were found.
      return new BankBillsActionBarBinding((RelativeLayout) rootView, billActionbarBackBtn,
          billActionbarSetting, billActionbarTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
