/*
 * Wraps the account_setup_helper layout, whose root is a ScrollView, in typed fields for two
 * divider Views, two Buttons, three TextViews and a WebView. The inflate overloads create the view
 * tree and defer to bind. bind resolves the children in a fixed order and throws a
 * NullPointerException naming the first ID it cannot find. The root is exposed twice, as the
 * private rootView used by getRoot and as the public root field, and both hold the same object.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class AccountSetupHelperBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final View btnDivider1;

  @NonNull
  public final View btnDivider2;

  @NonNull
  public final Button btnLoginWithEas;

  @NonNull
  public final Button btnManualLogin;

  /**
   * Refers to the same ScrollView instance as rootView; it is the layout root, not a child found
   * by ID.
   */
  @NonNull
  public final ScrollView root;

  @NonNull
  public final TextView tvErrorCode;

  @NonNull
  public final TextView tvErrorMsg;

  @NonNull
  public final TextView tvHowToDo;

  @NonNull
  public final WebView wvWebContainer;

  private AccountSetupHelperBinding(@NonNull ScrollView rootView, @NonNull View btnDivider1,
      @NonNull View btnDivider2, @NonNull Button btnLoginWithEas, @NonNull Button btnManualLogin,
      @NonNull ScrollView root, @NonNull TextView tvErrorCode, @NonNull TextView tvErrorMsg,
      @NonNull TextView tvHowToDo, @NonNull WebView wvWebContainer) {
    this.rootView = rootView;
    this.btnDivider1 = btnDivider1;
    this.btnDivider2 = btnDivider2;
    this.btnLoginWithEas = btnLoginWithEas;
    this.btnManualLogin = btnManualLogin;
    this.root = root;
    this.tvErrorCode = tvErrorCode;
    this.tvErrorMsg = tvErrorMsg;
    this.tvHowToDo = tvHowToDo;
    this.wvWebContainer = wvWebContainer;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountSetupHelperBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attachment; the caller must add
    // getRoot to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountSetupHelperBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params to the inflater; attachment happens below and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.account_setup_helper, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountSetupHelperBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks out of this block past the return, leaving id set to the ID that
    // failed.
    missingId: {
      id = R.id.btn_divider_1;
      // The dividers are bound as plain View, so any view type in the layout satisfies these two
      // lookups.
      View btnDivider1 = rootView.findViewById(id);
      if (btnDivider1 == null) {
        break missingId;
      }

      id = R.id.btn_divider_2;
      View btnDivider2 = rootView.findViewById(id);
      if (btnDivider2 == null) {
        break missingId;
      }

      id = R.id.btn_login_with_eas;
      Button btnLoginWithEas = (Button) rootView.findViewById(id);
      if (btnLoginWithEas == null) {
        break missingId;
      }

      id = R.id.btn_manual_login;
      Button btnManualLogin = (Button) rootView.findViewById(id);
      if (btnManualLogin == null) {
        break missingId;
      }

      // Taken from rootView by a cast instead of findViewById, so it cannot be missing and id is
      // left unchanged. A wrong root type gives a ClassCastException, not the missing-ID error.
      ScrollView root = (ScrollView) rootView;

      id = R.id.tv_error_code;
      TextView tvErrorCode = (TextView) rootView.findViewById(id);
      if (tvErrorCode == null) {
        break missingId;
      }

      id = R.id.tv_error_msg;
      TextView tvErrorMsg = (TextView) rootView.findViewById(id);
      if (tvErrorMsg == null) {
        break missingId;
      }

      id = R.id.tv_how_to_do;
      TextView tvHowToDo = (TextView) rootView.findViewById(id);
      if (tvHowToDo == null) {
        break missingId;
      }

      id = R.id.wv_web_container;
      WebView wvWebContainer = (WebView) rootView.findViewById(id);
      if (wvWebContainer == null) {
        break missingId;
      }

      return new AccountSetupHelperBinding((ScrollView) rootView, btnDivider1, btnDivider2,
          btnLoginWithEas, btnManualLogin, root, tvErrorCode, tvErrorMsg, tvHowToDo, wvWebContainer);
    }
    // Reached only through a break. getResourceName turns the last assigned id into a
    // package:type/entry name for the message; a missing WebView, for example, reports the
    // wv_web_container ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
