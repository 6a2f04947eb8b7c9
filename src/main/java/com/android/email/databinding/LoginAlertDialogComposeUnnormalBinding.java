/*
 * Binds the login_alert_dialog_compose_unnormal layout, a LinearLayout with a detail message
 * TextView and a TextViewNotLongClick. Unlike LoginAlertDialogBinding, it has no alert message
 * view. inflate creates the root, attaches it only on request, and hands it to bind. bind requires
 * both ids and throws naming the first one absent.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.velberia.mail.ui.TextViewNotLongClick;

public final class LoginAlertDialogComposeUnnormalBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvShowDetailMsg;

  /**
   * The lookup assigns this as TextViewNotLongClick, so a view of another type under this id
   * throws ClassCastException.
   */
  @NonNull
  public final TextViewNotLongClick tvWeixinAccount;

  private LoginAlertDialogComposeUnnormalBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvShowDetailMsg, @NonNull TextViewNotLongClick tvWeixinAccount) {
    this.rootView = rootView;
    this.tvShowDetailMsg = tvShowDetailMsg;
    this.tvWeixinAccount = tvWeixinAccount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginAlertDialogComposeUnnormalBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginAlertDialogComposeUnnormalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps root as the inflated layout itself.
    View root = inflater.inflate(R.layout.login_alert_dialog_compose_unnormal, parent, false);
    if (attachToParent) {
      // Null parent plus attachToParent true throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginAlertDialogComposeUnnormalBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // If tv_show_detail_msg is missing, the tv_weixin_account check is never reached. The message
    // then names tv_show_detail_msg.
    missingId: {
      id = R.id.tv_show_detail_msg;
      TextView tvShowDetailMsg = rootView.findViewById(id);
      if (tvShowDetailMsg == null) {
        break missingId;
      }

      id = R.id.tv_weixin_account;
      TextViewNotLongClick tvWeixinAccount = rootView.findViewById(id);
      if (tvWeixinAccount == null) {
        break missingId;
      }

      // A root of any type other than LinearLayout throws ClassCastException.
      return new LoginAlertDialogComposeUnnormalBinding((LinearLayout) rootView, tvShowDetailMsg,
          tvWeixinAccount);
    }
    // Reached only by a break; id names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
