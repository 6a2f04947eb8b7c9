/*
 * Binds the login_extra layout, which is inflated straight into a caller's parent, so the parent
 * becomes the root. It exposes fourteen views: an account type Spinner, the next Button, three
 * ConstraintLayout Groups, a placeholder View and eight TextViews. inflate adds the views to the
 * parent and runs bind on it. bind checks the fourteen ids in the order of the fields and
 * constructs the binding only when every one is found. Otherwise it throws with the first missing
 * id.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

import miuix.appcompat.widget.Spinner;

public final class LoginExtraBinding implements ViewBinding {
  /**
   * This is the parent given to inflate, or whatever view was given to bind. It may hold views
   * beyond this layout's.
   */
  @NonNull
  private final View rootView;

  /**
   * A miuix Spinner, not android.widget.Spinner. The view under account_require_type must be this
   * type, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final Spinner accountRequireType;

  @NonNull
  public final TextView gmailNotify;

  /**
   * A ConstraintLayout Group: setting its visibility applies to every view it references, so one
   * call shows or hides the whole set.
   */
  @NonNull
  public final Group llIcouldTips;

  @NonNull
  public final Group llOutlookTips;

  @NonNull
  public final Group llQqHelp;

  @NonNull
  public final TextView loginTip;

  @NonNull
  public final TextView miMailLoginHelp;

  @NonNull
  public final Button next;

  /**
   * Typed as plain View, so a view of any type carrying place_holder satisfies the lookup.
   */
  @NonNull
  public final View placeHolder;

  @NonNull
  public final TextView qqGetVerify;

  @NonNull
  public final TextView tvHowToLoginIcloud;

  @NonNull
  public final TextView tvIcloudLoginTips;

  @NonNull
  public final TextView tvOutlookLoginSwitch;

  @NonNull
  public final TextView tvOutlookLoginTips;

  private LoginExtraBinding(@NonNull View rootView, @NonNull Spinner accountRequireType,
      @NonNull TextView gmailNotify, @NonNull Group llIcouldTips, @NonNull Group llOutlookTips,
      @NonNull Group llQqHelp, @NonNull TextView loginTip, @NonNull TextView miMailLoginHelp,
      @NonNull Button next, @NonNull View placeHolder, @NonNull TextView qqGetVerify,
      @NonNull TextView tvHowToLoginIcloud, @NonNull TextView tvIcloudLoginTips,
      @NonNull TextView tvOutlookLoginSwitch, @NonNull TextView tvOutlookLoginTips) {
    this.rootView = rootView;
    this.accountRequireType = accountRequireType;
    this.gmailNotify = gmailNotify;
    this.llIcouldTips = llIcouldTips;
    this.llOutlookTips = llOutlookTips;
    this.llQqHelp = llQqHelp;
    this.loginTip = loginTip;
    this.miMailLoginHelp = miMailLoginHelp;
    this.next = next;
    this.placeHolder = placeHolder;
    this.qqGetVerify = qqGetVerify;
    this.tvHowToLoginIcloud = tvHowToLoginIcloud;
    this.tvIcloudLoginTips = tvIcloudLoginTips;
    this.tvOutlookLoginSwitch = tvOutlookLoginSwitch;
    this.tvOutlookLoginTips = tvOutlookLoginTips;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginExtraBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Null is rejected with the message "parent" before inflating, since the parent becomes the
    // root.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null parent the inflated views are attached to it, and bind then searches from
    // the parent.
    inflater.inflate(R.layout.login_extra, parent);
    return bind(parent);
  }

  @NonNull
  public static LoginExtraBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // Each lookup breaks on its first null. If every view up to login_tip exists but
    // mi_mail_login_help does not, id holds R.id.mi_mail_login_help and no later id is checked.
    missingId: {
      id = R.id.account_require_type;
      // findViewById searches the whole tree under rootView. When that is a shared parent, a
      // same-id view outside this layout could be matched.
      Spinner accountRequireType = rootView.findViewById(id);
      if (accountRequireType == null) {
        break missingId;
      }

      id = R.id.gmail_notify;
      TextView gmailNotify = rootView.findViewById(id);
      if (gmailNotify == null) {
        break missingId;
      }

      id = R.id.ll_icould_tips;
      Group llIcouldTips = rootView.findViewById(id);
      if (llIcouldTips == null) {
        break missingId;
      }

      id = R.id.ll_outlook_tips;
      Group llOutlookTips = rootView.findViewById(id);
      if (llOutlookTips == null) {
        break missingId;
      }

      id = R.id.ll_qq_help;
      Group llQqHelp = rootView.findViewById(id);
      if (llQqHelp == null) {
        break missingId;
      }

      id = R.id.login_tip;
      TextView loginTip = rootView.findViewById(id);
      if (loginTip == null) {
        break missingId;
      }

      id = R.id.mi_mail_login_help;
      TextView miMailLoginHelp = rootView.findViewById(id);
      if (miMailLoginHelp == null) {
        break missingId;
      }

      id = R.id.next;
      Button next = rootView.findViewById(id);
      if (next == null) {
        break missingId;
      }

      id = R.id.place_holder;
      View placeHolder = rootView.findViewById(id);
      if (placeHolder == null) {
        break missingId;
      }

      id = R.id.qq_get_verify;
      TextView qqGetVerify = rootView.findViewById(id);
      if (qqGetVerify == null) {
        break missingId;
      }

      id = R.id.tv_how_to_login_icloud;
      TextView tvHowToLoginIcloud = rootView.findViewById(id);
      if (tvHowToLoginIcloud == null) {
        break missingId;
      }

      id = R.id.tv_icloud_login_tips;
      TextView tvIcloudLoginTips = rootView.findViewById(id);
      if (tvIcloudLoginTips == null) {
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

      // rootView is passed without a cast, so bind accepts a root of any View type. Only the
      // fourteen children are type-checked, through their assignments.
      return new LoginExtraBinding(rootView, accountRequireType, gmailNotify, llIcouldTips,
          llOutlookTips, llQqHelp, loginTip, miMailLoginHelp, next, placeHolder, qqGetVerify,
          tvHowToLoginIcloud, tvIcloudLoginTips, tvOutlookLoginSwitch, tvOutlookLoginTips);
    }
    // The numeric id is resolved to its package:id/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
