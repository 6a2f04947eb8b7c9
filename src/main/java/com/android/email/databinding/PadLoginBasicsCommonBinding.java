/*
 * Binds the views of the pad_login_basics_common layout to typed fields so callers can reach them
 * without their own lookups. inflate attaches the layout's content to a caller-supplied parent and
 * then passes that parent to bind, so the parent becomes the binding's root rather than a new
 * view. bind looks up each required id under that root in a fixed order. It builds the binding
 * only when every lookup succeeds, and otherwise throws, naming the first id it could not find.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.velberia.mail.widget.SafeAutoCompleteTextView;
import com.velberia.mail.widget.SafeEditText;
import com.norvavio.multiwindow.view.PadCustomSpinner;

import java.util.Objects;

public final class PadLoginBasicsCommonBinding implements ViewBinding {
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
  public final PadCustomSpinner customSpinner;

  @NonNull
  public final TextView customText;

  @NonNull
  public final View dividerLine;

  @NonNull
  public final LinearLayout emailLayout;

  @NonNull
  public final LinearLayout loginInputView;

  @NonNull
  public final RelativeLayout passwordContainer;

  @NonNull
  public final ImageView pwdClear;

  /**
   * The non-null annotations are not checked at runtime. The guarantee comes from bind, which
   * calls this only after every lookup has returned a view.
   */
  private PadLoginBasicsCommonBinding(@NonNull View rootView, @NonNull ImageView accountClear,
      @NonNull SafeAutoCompleteTextView accountEmail, @NonNull SafeEditText accountPassword,
      @NonNull ImageView accountPasswordShow, @NonNull PadCustomSpinner customSpinner,
      @NonNull TextView customText, @NonNull View dividerLine,
      @NonNull LinearLayout emailLayout, @NonNull LinearLayout loginInputView,
      @NonNull RelativeLayout passwordContainer, @NonNull ImageView pwdClear) {
    this.rootView = rootView;
    this.accountClear = accountClear;
    this.accountEmail = accountEmail;
    this.accountPassword = accountPassword;
    this.accountPasswordShow = accountPasswordShow;
    this.customSpinner = customSpinner;
    this.customText = customText;
    this.dividerLine = dividerLine;
    this.emailLayout = emailLayout;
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
  public static PadLoginBasicsCommonBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Fails with a NullPointerException whose message is parent before anything is inflated,
    // because the layout is always attached to a parent.
    Objects.requireNonNull(parent, "parent");
    // The two-argument inflate attaches the inflated content to parent when parent is non-null, so
    // the views are already in the tree when bind searches it; if bind then throws, they stay
    // attached.
    inflater.inflate(R.layout.pad_login_basics_common, parent);
    return bind(parent);
  }

  @NonNull
  public static PadLoginBasicsCommonBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this block while id still holds the id just tried, and the
    // code after the block reports that id. For example, if account_clear is found but
    // account_email is not, the message names account_email and the later ids are never checked.
    missingId: {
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
      PadCustomSpinner customSpinner = rootView.findViewById(id);
      if (customSpinner == null) {
        break missingId;
      }

      id = R.id.custom_text;
      TextView customText = rootView.findViewById(id);
      if (customText == null) {
        break missingId;
      }

      id = R.id.divider_line;
      View dividerLine = rootView.findViewById(id);
      if (dividerLine == null) {
        break missingId;
      }

      id = R.id.email_layout;
      LinearLayout emailLayout = rootView.findViewById(id);
      if (emailLayout == null) {
        break missingId;
      }

      id = R.id.login_input_view;
      LinearLayout loginInputView = rootView.findViewById(id);
      if (loginInputView == null) {
        break missingId;
      }

      id = R.id.password_container;
      RelativeLayout passwordContainer = rootView.findViewById(id);
      if (passwordContainer == null) {
        break missingId;
      }

      id = R.id.pwd_clear;
      ImageView pwdClear = rootView.findViewById(id);
      if (pwdClear == null) {
        break missingId;
      }

      // Reached only when every lookup returned a view. The argument order must match the
      // constructor's, because several arguments share a type and a swap would still compile.
      return new PadLoginBasicsCommonBinding(rootView, accountClear, accountEmail, accountPassword,
          accountPasswordShow, customSpinner, customText, dividerLine, emailLayout, loginInputView,
          passwordContainer, pwdClear);
    }
    // getResourceName returns the full name in package:type/entry form, so the message carries the
    // missing id's entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
