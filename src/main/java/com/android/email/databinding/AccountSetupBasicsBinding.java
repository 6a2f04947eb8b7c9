/*
 * Binds the account_setup_basics layout: a ScrollView root holding four LinearLayouts, a Spinner,
 * a Button and eight TextViews. inflate creates the tree and passes it to bind, which looks up
 * those fourteen children by ID in a fixed order and throws on the first absent one. The
 * accountSetupScrollview field is not looked up; it is the root itself, so it and getRoot refer to
 * the same object. Every field is final and set once in the private constructor, so a binding can
 * only come from bind.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

import miuix.appcompat.widget.Spinner;

public final class AccountSetupBasicsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout accountRequireExchangeUi;

  @NonNull
  public final Spinner accountRequireType;

  /**
   * Same object as rootView; bind takes it from the root rather than from an ID lookup, so it can
   * never be reported missing.
   */
  @NonNull
  public final ScrollView accountSetupScrollview;

  @NonNull
  public final TextView gmailNotify;

  @NonNull
  public final LinearLayout llOutlookTips;

  @NonNull
  public final LinearLayout llQqHelp;

  @NonNull
  public final LinearLayout loginBtnLl;

  @NonNull
  public final TextView loginTip;

  @NonNull
  public final TextView manualSetting;

  @NonNull
  public final TextView miMailLoginHelp;

  @NonNull
  public final Button next;

  @NonNull
  public final TextView qqGetVerify;

  @NonNull
  public final TextView tvOutlookLoginSwitch;

  @NonNull
  public final TextView tvOutlookLoginTips;

  @NonNull
  public final TextView txt;

  /**
   * Argument order must match the field list exactly. With many parameters of the same TextView or
   * LinearLayout type, swapped arguments would still compile but wire the wrong views.
   */
  private AccountSetupBasicsBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout accountRequireExchangeUi, @NonNull Spinner accountRequireType,
      @NonNull ScrollView accountSetupScrollview, @NonNull TextView gmailNotify,
      @NonNull LinearLayout llOutlookTips, @NonNull LinearLayout llQqHelp,
      @NonNull LinearLayout loginBtnLl, @NonNull TextView loginTip,
      @NonNull TextView manualSetting, @NonNull TextView miMailLoginHelp, @NonNull Button next,
      @NonNull TextView qqGetVerify, @NonNull TextView tvOutlookLoginSwitch,
      @NonNull TextView tvOutlookLoginTips, @NonNull TextView txt) {
    this.rootView = rootView;
    this.accountRequireExchangeUi = accountRequireExchangeUi;
    this.accountRequireType = accountRequireType;
    this.accountSetupScrollview = accountSetupScrollview;
    this.gmailNotify = gmailNotify;
    this.llOutlookTips = llOutlookTips;
    this.llQqHelp = llQqHelp;
    this.loginBtnLl = loginBtnLl;
    this.loginTip = loginTip;
    this.manualSetting = manualSetting;
    this.miMailLoginHelp = miMailLoginHelp;
    this.next = next;
    this.qqGetVerify = qqGetVerify;
    this.tvOutlookLoginSwitch = tvOutlookLoginSwitch;
    this.tvOutlookLoginTips = tvOutlookLoginTips;
    this.txt = txt;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountSetupBasicsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountSetupBasicsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is built with parent for layout params but is not attached here. Attaching happens
    // only when attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.account_setup_basics, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountSetupBasicsBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.account_require_exchange_ui;
      LinearLayout accountRequireExchangeUi = rootView.findViewById(id);
      if (accountRequireExchangeUi == null) {
        break missingId;
      }

      id = R.id.account_require_type;
      Spinner accountRequireType = rootView.findViewById(id);
      if (accountRequireType == null) {
        break missingId;
      }

      // Runs after the first two lookups, so a root that is not a ScrollView throws
      // ClassCastException here once those two succeed, before any later ID is checked.
      ScrollView accountSetupScrollview = (ScrollView) rootView;

      id = R.id.gmail_notify;
      TextView gmailNotify = rootView.findViewById(id);
      if (gmailNotify == null) {
        break missingId;
      }

      id = R.id.ll_outlook_tips;
      LinearLayout llOutlookTips = rootView.findViewById(id);
      if (llOutlookTips == null) {
        break missingId;
      }

      id = R.id.ll_qq_help;
      LinearLayout llQqHelp = rootView.findViewById(id);
      if (llQqHelp == null) {
        break missingId;
      }

      id = R.id.login_btn_ll;
      LinearLayout loginBtnLl = rootView.findViewById(id);
      if (loginBtnLl == null) {
        break missingId;
      }

      id = R.id.login_tip;
      TextView loginTip = rootView.findViewById(id);
      if (loginTip == null) {
        break missingId;
      }

      id = R.id.manual_setting;
      TextView manualSetting = rootView.findViewById(id);
      if (manualSetting == null) {
        break missingId;
      }

      id = R.id.mi_mail_login_help;
      TextView miMailLoginHelp = rootView.findViewById(id);
      if (miMailLoginHelp == null) {
        break missingId;
      }

      // Lookup order decides the reported ID: with next and txt both absent, the break at next
      // fires first and the message names next.
      id = R.id.next;
      Button next = rootView.findViewById(id);
      if (next == null) {
        break missingId;
      }

      id = R.id.qq_get_verify;
      TextView qqGetVerify = rootView.findViewById(id);
      if (qqGetVerify == null) {
        break missingId;
      }

      id = R.id.tv_outlook_login_switch;
      TextView tvOutlookLoginSwitch = rootView.findViewById(id);
      if (tvOutlookLoginSwitch == null) {
        break missingId;
      }

      id = R.id.tv_outlook_login_tips;
      TextView tvOutlookLoginTips = rootView.findViewById(id);
      if (tvOutlookLoginTips == null) {
        break missingId;
      }

      id = R.id.txt;
      TextView txt = rootView.findViewById(id);
      if (txt == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and once as accountSetupScrollview.
      return new AccountSetupBasicsBinding((ScrollView) rootView, accountRequireExchangeUi,
          accountRequireType, accountSetupScrollview, gmailNotify, llOutlookTips, llQqHelp,
          loginBtnLl, loginTip, manualSetting, miMailLoginHelp, next, qqGetVerify,
          tvOutlookLoginSwitch, tvOutlookLoginTips, txt);
    }
    // id holds the last ID assigned before the break. The root cast never sets id, so the root can
    // never be the view reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
