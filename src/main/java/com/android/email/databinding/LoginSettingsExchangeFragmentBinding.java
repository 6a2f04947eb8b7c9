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

/**
 * Views of the Exchange login-settings layout plus a bindable account. The included password-login
 * layout is exposed as its own binding, layoutLogin, rather than as a view.
 */
public abstract class LoginSettingsExchangeFragmentBinding extends ViewDataBinding {
  @Bindable
  protected Account mAccount;

  @NonNull
  public final COUIButton btnSetting;

  @NonNull
  public final TextView certHint;

  @NonNull
  public final CustomCardListSelectedItemLayout cslilAdvanced;

  @NonNull
  public final CertificateSelector csLiClientCertificate;

  @NonNull
  public final COUIEditText etvDescription;

  @NonNull
  public final COUIEditText etvEmail;

  @NonNull
  public final COUIEditText etvServer;

  @NonNull
  public final COUIEditText etvServerPort;

  @NonNull
  public final COUIEditText etvUserName;

  @NonNull
  public final ImageView ivProviderIcon;

  /**
   * This is the binding of the included login layout, so its views are reached through it, for
   * example layoutLogin.etLoginPwd.
   */
  @NonNull
  public final LayoutAccountPasswordLoginBinding layoutLogin;

  @NonNull
  public final LinearLayout llServer;

  @NonNull
  public final LinearLayout llvAdvancedSetting;

  @NonNull
  public final LinearLayout llvSecurity;

  @NonNull
  public final COUICardListSelectedItemLayout loginSettingCard;

  @NonNull
  public final RelativeLayout rlProgressbar;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvError;

  @NonNull
  public final TextView tvEsExchangeHint;

  @NonNull
  public final TextView tvOauthGmailFooter;

  @NonNull
  public final TextView tvOauthGmailSummary;

  /**
   * Each parameter is stored once in a final field. Many parameters share a type: six TextView,
   * five COUIEditText and three LinearLayout. A swapped argument still compiles, so callers must
   * keep this exact order.
   */
  protected LoginSettingsExchangeFragmentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, COUIButton btnSetting, TextView certHint,
      CustomCardListSelectedItemLayout cslilAdvanced, CertificateSelector csLiClientCertificate,
      COUIEditText etvDescription, COUIEditText etvEmail, COUIEditText etvServer,
      COUIEditText etvServerPort, COUIEditText etvUserName, ImageView ivProviderIcon,
      LayoutAccountPasswordLoginBinding layoutLogin, LinearLayout llServer,
      LinearLayout llvAdvancedSetting, LinearLayout llvSecurity,
      COUICardListSelectedItemLayout loginSettingCard, RelativeLayout rlProgressbar,
      NestedScrollView scrollView, TextView tvDescription, TextView tvError,
      TextView tvEsExchangeHint, TextView tvOauthGmailFooter, TextView tvOauthGmailSummary) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnSetting = btnSetting;
    this.certHint = certHint;
    this.cslilAdvanced = cslilAdvanced;
    this.csLiClientCertificate = csLiClientCertificate;
    this.etvDescription = etvDescription;
    this.etvEmail = etvEmail;
    this.etvServer = etvServer;
    this.etvServerPort = etvServerPort;
    this.etvUserName = etvUserName;
    this.ivProviderIcon = ivProviderIcon;
    this.layoutLogin = layoutLogin;
    this.llServer = llServer;
    this.llvAdvancedSetting = llvAdvancedSetting;
    this.llvSecurity = llvSecurity;
    this.loginSettingCard = loginSettingCard;
    this.rlProgressbar = rlProgressbar;
    this.scrollView = scrollView;
    this.tvDescription = tvDescription;
    this.tvError = tvError;
    this.tvEsExchangeHint = tvEsExchangeHint;
    this.tvOauthGmailFooter = tvOauthGmailFooter;
    this.tvOauthGmailSummary = tvOauthGmailSummary;
  }
}
