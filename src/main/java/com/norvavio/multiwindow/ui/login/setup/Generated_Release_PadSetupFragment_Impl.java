package com.norvavio.multiwindow.ui.login.setup;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

/**
 * @Description: Generated_Release_PadSetupFragment
 */
public final class Generated_Release_PadSetupFragment_Impl implements OnReleaseAble<PadSetupFragment> {
  /**
   * Releases every view field of the given fragment, in the order given by getLog. A null fragment
   * does nothing.
   */
  public final void reset(PadSetupFragment classInstance, OnReleaseObjCallback helperCallBack,
      boolean printLog) {
    // There is no logging or release of any kind without an instance.
    if (classInstance != null) {
      if(printLog) {
        Log.d("ReleaseLog"," start release: " + classInstance.getClass().getSimpleName() + getLog());
      }
      // Each field follows the same pattern. The callback receives the view only when both are
      // non-null. The field is then nulled whether or not the callback ran, so no field keeps its
      // view after reset.
      if(helperCallBack != null && classInstance.mAccountRecServerPreferenceLabel != null) {
        helperCallBack.onPreRelease(classInstance.mAccountRecServerPreferenceLabel);
      }
      classInstance.mAccountRecServerPreferenceLabel = null;
      if(helperCallBack != null && classInstance.mUsernameView != null) {
        helperCallBack.onPreRelease(classInstance.mUsernameView);
      }
      classInstance.mUsernameView = null;
      if(helperCallBack != null && classInstance.mAddressView != null) {
        helperCallBack.onPreRelease(classInstance.mAddressView);
      }
      classInstance.mAddressView = null;
      if(helperCallBack != null && classInstance.mPasswordView != null) {
        helperCallBack.onPreRelease(classInstance.mPasswordView);
      }
      classInstance.mPasswordView = null;
      if(helperCallBack != null && classInstance.mServerLabelView != null) {
        helperCallBack.onPreRelease(classInstance.mServerLabelView);
      }
      classInstance.mServerLabelView = null;
      if(helperCallBack != null && classInstance.mServerView != null) {
        helperCallBack.onPreRelease(classInstance.mServerView);
      }
      classInstance.mServerView = null;
      if(helperCallBack != null && classInstance.mServerSmtpView != null) {
        helperCallBack.onPreRelease(classInstance.mServerSmtpView);
      }
      classInstance.mServerSmtpView = null;
      if(helperCallBack != null && classInstance.mPortView != null) {
        helperCallBack.onPreRelease(classInstance.mPortView);
      }
      classInstance.mPortView = null;
      if(helperCallBack != null && classInstance.mPortSmtpView != null) {
        helperCallBack.onPreRelease(classInstance.mPortSmtpView);
      }
      classInstance.mPortSmtpView = null;
      if(helperCallBack != null && classInstance.mSecurityButton != null) {
        helperCallBack.onPreRelease(classInstance.mSecurityButton);
      }
      classInstance.mSecurityButton = null;
      if(helperCallBack != null && classInstance.mSecurityButtonSmtp != null) {
        helperCallBack.onPreRelease(classInstance.mSecurityButtonSmtp);
      }
      classInstance.mSecurityButtonSmtp = null;
      // account_delete_policy_ll is released the same way as the m-prefixed fields.
      if(helperCallBack != null && classInstance.account_delete_policy_ll != null) {
        helperCallBack.onPreRelease(classInstance.account_delete_policy_ll);
      }
      classInstance.account_delete_policy_ll = null;
      if(helperCallBack != null && classInstance.mDeletePolicy != null) {
        helperCallBack.onPreRelease(classInstance.mDeletePolicy);
      }
      classInstance.mDeletePolicy = null;
      if(helperCallBack != null && classInstance.mImapPathPrefixSectionView != null) {
        helperCallBack.onPreRelease(classInstance.mImapPathPrefixSectionView);
      }
      classInstance.mImapPathPrefixSectionView = null;
      if(helperCallBack != null && classInstance.mImapPathPrefixView != null) {
        helperCallBack.onPreRelease(classInstance.mImapPathPrefixView);
      }
      classInstance.mImapPathPrefixView = null;
      if(helperCallBack != null && classInstance.mUsernameSendServerView != null) {
        helperCallBack.onPreRelease(classInstance.mUsernameSendServerView);
      }
      classInstance.mUsernameSendServerView = null;
      if(helperCallBack != null && classInstance.mPasswordSendServerView != null) {
        helperCallBack.onPreRelease(classInstance.mPasswordSendServerView);
      }
      classInstance.mPasswordSendServerView = null;
      if(helperCallBack != null && classInstance.mAdvancedSettingsView != null) {
        helperCallBack.onPreRelease(classInstance.mAdvancedSettingsView);
      }
      classInstance.mAdvancedSettingsView = null;
      if(helperCallBack != null && classInstance.mSMTPLoginCheckbox != null) {
        helperCallBack.onPreRelease(classInstance.mSMTPLoginCheckbox);
      }
      classInstance.mSMTPLoginCheckbox = null;
      if(helperCallBack != null && classInstance.mClientCertificateSelector != null) {
        helperCallBack.onPreRelease(classInstance.mClientCertificateSelector);
      }
      classInstance.mClientCertificateSelector = null;
      if(helperCallBack != null && classInstance.mSwitchPop3 != null) {
        helperCallBack.onPreRelease(classInstance.mSwitchPop3);
      }
      classInstance.mSwitchPop3 = null;
      if(helperCallBack != null && classInstance.mSwitchImap != null) {
        helperCallBack.onPreRelease(classInstance.mSwitchImap);
      }
      classInstance.mSwitchImap = null;
      if(helperCallBack != null && classInstance.mSwitchExchange != null) {
        helperCallBack.onPreRelease(classInstance.mSwitchExchange);
      }
      classInstance.mSwitchExchange = null;
      if(helperCallBack != null && classInstance.mSwitchView != null) {
        helperCallBack.onPreRelease(classInstance.mSwitchView);
      }
      classInstance.mSwitchView = null;
      // mActionBarView is cleared last, after every field of this fragment.
      if(helperCallBack != null && classInstance.mActionBarView != null) {
        helperCallBack.onPreRelease(classInstance.mActionBarView);
      }
      classInstance.mActionBarView = null;
    }
  }

  public final String getLog() {
    // Names the fields in the order reset clears them. Adding or removing a field in reset means
    // updating this string too.
    return "{mAccountRecServerPreferenceLabel,mUsernameView,mAddressView,mPasswordView,mServerLabelView,mServerView,mServerSmtpView,mPortView,mPortSmtpView,mSecurityButton,mSecurityButtonSmtp,account_delete_policy_ll,mDeletePolicy,mImapPathPrefixSectionView,mImapPathPrefixView,mUsernameSendServerView,mPasswordSendServerView,mAdvancedSettingsView,mSMTPLoginCheckbox,mClientCertificateSelector,mSwitchPop3,mSwitchImap,mSwitchExchange,mSwitchView,mActionBarView}";
  }
}
