/*
 * Binds the account_setup_option_activity layout: a RelativeLayout root holding a Button, a
 * LinearLayout and a TextView. inflate builds the tree and passes it to bind, which resolves the
 * three children in order and throws on the first absent ID. Otherwise every field points at a
 * live view in that tree.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class AccountSetupOptionActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Final and non-null after construction, because bind only calls the constructor once every
   * lookup has returned a view.
   */
  @NonNull
  public final Button doneBtn;

  @NonNull
  public final LinearLayout setupOptionActivityButton;

  @NonNull
  public final TextView setupOptionTip;

  private AccountSetupOptionActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull Button doneBtn, @NonNull LinearLayout setupOptionActivityButton,
      @NonNull TextView setupOptionTip) {
    this.rootView = rootView;
    this.doneBtn = doneBtn;
    this.setupOptionActivityButton = setupOptionActivityButton;
    this.setupOptionTip = setupOptionTip;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountSetupOptionActivityBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountSetupOptionActivityBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here. It is not attached unless attachToParent is true,
    // in which case parent must be non-null.
    View root = inflater.inflate(R.layout.account_setup_option_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountSetupOptionActivityBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its ID.
    int id;
    // For example, with done_btn present but setup_option_tip absent, id holds
    // R.id.setup_option_tip at the break and that name goes into the message.
    missingId: {
      id = R.id.done_btn;
      Button doneBtn = rootView.findViewById(id);
      if (doneBtn == null) {
        break missingId;
      }

      id = R.id.setup_option_activity_button;
      LinearLayout setupOptionActivityButton = rootView.findViewById(id);
      if (setupOptionActivityButton == null) {
        break missingId;
      }

      id = R.id.setup_option_tip;
      TextView setupOptionTip = rootView.findViewById(id);
      if (setupOptionTip == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws after all three lookups pass.
      return new AccountSetupOptionActivityBinding((RelativeLayout) rootView, doneBtn,
          setupOptionActivityButton, setupOptionTip);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
