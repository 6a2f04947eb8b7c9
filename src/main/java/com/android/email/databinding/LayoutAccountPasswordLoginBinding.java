/*
 * Holds final references to the views of an account-and-password login layout: account and
 * password edit texts, a see-password check box, account error and tip texts, an expand text, the
 * login button and their containers. The constructor forwards the component, root and local field
 * count to ViewDataBinding and stores each view. A subclass such as
 * LayoutAccountPasswordLoginBindingImpl finds the views and passes them in.
 */
package com.android.email.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.android.email.oplusui.widget.COUIEditTextEx;
import com.garberex.appcompat.button.COUIButton;
import com.garberex.appcompat.cardlist.COUICardListSelectedItemLayout;

public abstract class LayoutAccountPasswordLoginBinding extends ViewDataBinding {
  @NonNull
  public final TextView expandText;

  @NonNull
  public final COUIButton loginButton;

  @NonNull
  public final CheckBox seePasswordCheckBox;

  @NonNull
  public final COUIEditTextEx etLoginAccount;

  /**
   * The implementation fills this field from the view with id et_login_pwd.
   */
  @NonNull
  public final COUIEditTextEx passwordEditText;

  @NonNull
  public final FrameLayout inputLayout;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final COUICardListSelectedItemLayout singleCardAccount;

  @NonNull
  public final COUICardListSelectedItemLayout singleCardPwd;

  @NonNull
  public final TextView tvAccountErrMsg;

  @NonNull
  public final TextView tvAccountTipMsg;

  /**
   * The argument order must match the subclass's super call, where each view comes from a fixed
   * slot of the bindings array. Swapping two arguments of the same type, such as two TextViews or
   * the two card layouts, still compiles but attaches the wrong views.
   */
  protected LayoutAccountPasswordLoginBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView expandText, COUIButton loginButton, CheckBox seePasswordCheckBox,
      COUIEditTextEx etLoginAccount, COUIEditTextEx passwordEditText, FrameLayout inputLayout,
      ConstraintLayout rootLayout, COUICardListSelectedItemLayout singleCardAccount,
      COUICardListSelectedItemLayout singleCardPwd, TextView tvAccountErrMsg,
      TextView tvAccountTipMsg) {
    super(_bindingComponent, _root, _localFieldCount);
    this.expandText = expandText;
    this.loginButton = loginButton;
    this.seePasswordCheckBox = seePasswordCheckBox;
    this.etLoginAccount = etLoginAccount;
    this.passwordEditText = passwordEditText;
    this.inputLayout = inputLayout;
    this.rootLayout = rootLayout;
    this.singleCardAccount = singleCardAccount;
    this.singleCardPwd = singleCardPwd;
    this.tvAccountErrMsg = tvAccountErrMsg;
    this.tvAccountTipMsg = tvAccountTipMsg;
  }
}
