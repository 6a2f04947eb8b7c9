/*
 * Binds the account_setup_basics_common layout: an auto-complete field, a password field, a
 * CustomSpinner, three ImageViews, two TextViews, a plain View and two LinearLayouts. Unlike a
 * detached inflate, inflate adds the layout's contents straight into the required parent and then
 * binds that parent. The binding's root is therefore the caller's ViewGroup, not a new view. bind
 * resolves the eleven children by ID in a fixed order and throws on the first absent one.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.velberia.email.activity.setup.CustomSpinner;
import com.velberia.mail.widget.SafeAutoCompleteTextView;
import com.velberia.mail.widget.SafeEditText;

import java.util.Objects;

public final class AccountSetupBasicsCommonBinding implements ViewBinding {
  /**
   * Typed as plain View because it is whatever view bind received; after inflate it is the parent
   * passed in.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView accountClear;

  @NonNull
  public final SafeAutoCompleteTextView accountEmail;

  @NonNull
  public final SafeEditText accountPassword;

  @NonNull
  public final ImageView accountPasswordShow;

  @NonNull
  public final CustomSpinner customSpinner;

  @NonNull
  public final TextView customText;

  @NonNull
  public final TextView customTextRtl;

  /**
   * Looked up as a bare View, so any view type carrying the divider_line ID satisfies it.
   */
  @NonNull
  public final View dividerLine;

  @NonNull
  public final LinearLayout loginInputView;

  @NonNull
  public final LinearLayout passwordContainer;

  @NonNull
  public final ImageView pwdClear;

  private AccountSetupBasicsCommonBinding(@NonNull View rootView,
      @NonNull ImageView accountClear, @NonNull SafeAutoCompleteTextView accountEmail,
      @NonNull SafeEditText accountPassword, @NonNull ImageView accountPasswordShow,
      @NonNull CustomSpinner customSpinner, @NonNull TextView customText,
      @NonNull TextView customTextRtl, @NonNull View dividerLine,
      @NonNull LinearLayout loginInputView, @NonNull LinearLayout passwordContainer,
      @NonNull ImageView pwdClear) {
    this.rootView = rootView;
    this.accountClear = accountClear;
    this.accountEmail = accountEmail;
    this.accountPassword = accountPassword;
    this.accountPasswordShow = accountPasswordShow;
    this.customSpinner = customSpinner;
    this.customText = customText;
    this.customTextRtl = customTextRtl;
    this.dividerLine = dividerLine;
    this.loginInputView = loginInputView;
    this.passwordContainer = passwordContainer;
    this.pwdClear = pwdClear;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountSetupBasicsCommonBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The parent is required because inflating with a non-null root attaches the inflated views to
    // it immediately, and bind then searches that parent. A null parent stops here with a
    // NullPointerException whose message is "parent".
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.account_setup_basics_common, parent);
    // The returned binding's getRoot is parent itself, so no cast is needed and any ViewGroup type
    // works.
    return bind(parent);
  }

  @NonNull
  public static AccountSetupBasicsCommonBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      // A view without this layout's children fails on account_clear first, since it heads the
      // lookup order.
      id = R.id.account_clear;
      ImageView accountClear = rootView.findViewById(id);
      if (accountClear == null) {
        break missingId;
      }

      id = R.id.account_email;
      SafeAutoCompleteTextView accountEmail = rootView.findViewById(id);
      if (accountEmail == null) {
        break missingId;
      }

      id = R.id.account_password;
      SafeEditText accountPassword = rootView.findViewById(id);
      if (accountPassword == null) {
        break missingId;
      }

      id = R.id.account_password_show;
      ImageView accountPasswordShow = rootView.findViewById(id);
      if (accountPasswordShow == null) {
        break missingId;
      }

      id = R.id.custom_spinner;
      CustomSpinner customSpinner = rootView.findViewById(id);
      if (customSpinner == null) {
        break missingId;
      }

      id = R.id.custom_text;
      TextView customText = rootView.findViewById(id);
      if (customText == null) {
        break missingId;
      }

      id = R.id.custom_text_rtl;
      TextView customTextRtl = rootView.findViewById(id);
      if (customTextRtl == null) {
        break missingId;
      }

      id = R.id.divider_line;
      View dividerLine = rootView.findViewById(id);
      if (dividerLine == null) {
        break missingId;
      }

      id = R.id.login_input_view;
      LinearLayout loginInputView = rootView.findViewById(id);
      if (loginInputView == null) {
        break missingId;
      }

      id = R.id.password_container;
      LinearLayout passwordContainer = rootView.findViewById(id);
      if (passwordContainer == null) {
        break missingId;
      }

      id = R.id.pwd_clear;
      ImageView pwdClear = rootView.findViewById(id);
      if (pwdClear == null) {
        break missingId;
      }

      // rootView is stored as-is with no cast, so bind succeeds for any root type as long as all
      // eleven IDs resolve.
      return new AccountSetupBasicsCommonBinding(rootView, accountClear, accountEmail,
          accountPassword, accountPasswordShow, customSpinner, customText, customTextRtl,
          dividerLine, loginInputView, passwordContainer, pwdClear);
    }
    // The name comes from the root's Resources, so the message shows the package:type/entry form
    // of the missing ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
