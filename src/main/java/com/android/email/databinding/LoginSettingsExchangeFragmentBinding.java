/*
 * Declares the views of a manual server-settings screen and a bindable Account variable for its
 * layout expressions. The screen has edit texts for server address, port, account and password, a
 * certificate selector with a hint, a security-type row, progress and scroll containers, and the
 * binding of the included login layout. The constructor forwards the component, root and local
 * field count to ViewDataBinding and stores each view in a final field. It runs no other logic, so
 * a subclass supplies the view lookup and the binding of mAccount.
 */
package com.android.email.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.android.email.ui.CustomCardListSelectedItemLayout;
import com.android.email.view.CertificateSelector;
import com.android.emailcommon.provider.Account;
import com.garberex.appcompat.button.COUIButton;
import com.garberex.appcompat.cardlist.COUICardListSelectedItemLayout;
import com.garberex.appcompat.edittext.COUIEditText;

public abstract class LoginSettingsExchangeFragmentBinding extends ViewDataBinding {
  @Bindable
  protected Account mAccount;

  @NonNull
  public final COUIButton saveButton;

  @NonNull
  public final TextView certHint;

  @NonNull
  public final CustomCardListSelectedItemLayout settingsCard;

  /**
   * A custom view rather than a platform widget; it is stored as received, like every other field.
   */
  @NonNull
  public final CertificateSelector certificateSelector;

  @NonNull
  public final COUIEditText etRecvServerAddress;

  @NonNull
  public final COUIEditText serverEditText;

  @NonNull
  public final COUIEditText etSettingServerAccount;

  @NonNull
  public final COUIEditText etSettingServerPwd;

  @NonNull
  public final COUIEditText portEditText;

  @NonNull
  public final ImageView ivProviderIcon;

  /**
   * This is the binding of the included login layout, so its views are reached through it, for
   * example layoutLogin.passwordEditText.
   */
  @NonNull
  public final LayoutAccountPasswordLoginBinding layoutLogin;

  @NonNull
  public final LinearLayout authCard;

  @NonNull
  public final LinearLayout serverLayout;

  @NonNull
  public final LinearLayout advancedLayout;

  @NonNull
  public final COUICardListSelectedItemLayout securityLayout;

  /**
   * Declared as a RelativeLayout, so whatever fills this slot must be that type or the subclass's
   * cast fails.
   */
  @NonNull
  public final RelativeLayout progressLayout;

  @NonNull
  public final NestedScrollView svManualSettingRoot;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvRecvSecurityDes;

  @NonNull
  public final TextView tvEsExchangeHint;

  @NonNull
  public final TextView tvRecvSecurityType;

  @NonNull
  public final TextView advancedTip;

  /**
   * Each argument is stored exactly as received. With five COUIEditText, several TextView and
   * three LinearLayout parameters, a caller that swaps two positions of the same type still
   * compiles but wires the wrong views.
   */
  protected LoginSettingsExchangeFragmentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, COUIButton saveButton, TextView certHint,
      CustomCardListSelectedItemLayout settingsCard, CertificateSelector certificateSelector,
      COUIEditText etRecvServerAddress, COUIEditText serverEditText, COUIEditText etSettingServerAccount,
      COUIEditText etSettingServerPwd, COUIEditText portEditText, ImageView ivProviderIcon,
      LayoutAccountPasswordLoginBinding layoutLogin, LinearLayout authCard,
      LinearLayout serverLayout, LinearLayout advancedLayout,
      COUICardListSelectedItemLayout securityLayout, RelativeLayout progressLayout,
      NestedScrollView svManualSettingRoot, TextView tvDescription, TextView tvRecvSecurityDes,
      TextView tvEsExchangeHint, TextView tvRecvSecurityType, TextView advancedTip) {
    // super() must run first. ViewDataBinding uses the local field count to size its table of
    // observed fields, and zero means nothing is observed.
    super(_bindingComponent, _root, _localFieldCount);
    this.saveButton = saveButton;
    this.certHint = certHint;
    this.settingsCard = settingsCard;
    this.certificateSelector = certificateSelector;
    this.etRecvServerAddress = etRecvServerAddress;
    this.serverEditText = serverEditText;
    this.etSettingServerAccount = etSettingServerAccount;
    this.etSettingServerPwd = etSettingServerPwd;
    this.portEditText = portEditText;
    this.ivProviderIcon = ivProviderIcon;
    this.layoutLogin = layoutLogin;
    this.authCard = authCard;
    this.serverLayout = serverLayout;
    this.advancedLayout = advancedLayout;
    this.securityLayout = securityLayout;
    this.progressLayout = progressLayout;
    this.svManualSettingRoot = svManualSettingRoot;
    this.tvDescription = tvDescription;
    this.tvRecvSecurityDes = tvRecvSecurityDes;
    this.tvEsExchangeHint = tvEsExchangeHint;
    this.tvRecvSecurityType = tvRecvSecurityType;
    this.advancedTip = advancedTip;
  }
}
