/*
 * Clears the 25 view references held by a PadSetupFragment so the fragment stops holding on to its
 * views. For each field in turn, the callback's onPreRelease receives the view while it is still
 * set, and the field is then set to null whether or not a callback exists. A null fragment leaves
 * everything untouched, and logging happens once, before any field is touched, only when printLog
 * is true.
 */
package com.norvavio.multiwindow.ui.login.setup;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

/**
 * @Description: Generated_Release_PadSetupFragment
 */
public final class Generated_Release_PadSetupFragment_Impl implements OnReleaseAble<PadSetupFragment> {
  /**
   * The callback is called on views in exactly the order of the statements below, ending with the
   * action bar view; reordering them changes what a callback observes.
   */
  public final void reset(PadSetupFragment classInstance, OnReleaseObjCallback helperCallBack,
      boolean printLog) {
    if (classInstance != null) {
      // The log line joins the runtime simple class name, which is the subclass's name if a
      // subclass instance is passed, with the fixed text from getLog.
      if(printLog) {
        Log.d("ReleaseLog"," start release: " + classInstance.getClass().getSimpleName() + getLog());
      }
      // The null test on the callback is repeated per field, so a null callback simply skips every
      // onPreRelease call while all the fields are still cleared.
      if(helperCallBack != null && classInstance.recvTypeLabel != null) {
        helperCallBack.onPreRelease(classInstance.recvTypeLabel);
      }
      // Clearing follows the callback call, never precedes it, so the callback never receives
      // null.
      classInstance.recvTypeLabel = null;
      // Each pair of statements has the same shape; a new view field needs both the guarded
      // callback call and the nulling, or it would either escape the callback or stay referenced.
      if(helperCallBack != null && classInstance.recvUsername != null) {
        helperCallBack.onPreRelease(classInstance.recvUsername);
      }
      classInstance.recvUsername = null;
      if(helperCallBack != null && classInstance.emailAddressInput != null) {
        helperCallBack.onPreRelease(classInstance.emailAddressInput);
      }
      classInstance.emailAddressInput = null;
      if(helperCallBack != null && classInstance.recvPassword != null) {
        helperCallBack.onPreRelease(classInstance.recvPassword);
      }
      classInstance.recvPassword = null;
      if(helperCallBack != null && classInstance.recvServerLabel != null) {
        helperCallBack.onPreRelease(classInstance.recvServerLabel);
      }
      classInstance.recvServerLabel = null;
      if(helperCallBack != null && classInstance.recvServer != null) {
        helperCallBack.onPreRelease(classInstance.recvServer);
      }
      classInstance.recvServer = null;
      if(helperCallBack != null && classInstance.sendServer != null) {
        helperCallBack.onPreRelease(classInstance.sendServer);
      }
      classInstance.sendServer = null;
      if(helperCallBack != null && classInstance.recvPort != null) {
        helperCallBack.onPreRelease(classInstance.recvPort);
      }
      classInstance.recvPort = null;
      if(helperCallBack != null && classInstance.sendPort != null) {
        helperCallBack.onPreRelease(classInstance.sendPort);
      }
      classInstance.sendPort = null;
      if(helperCallBack != null && classInstance.recvSecurityButton != null) {
        helperCallBack.onPreRelease(classInstance.recvSecurityButton);
      }
      classInstance.recvSecurityButton = null;
      if(helperCallBack != null && classInstance.sendSecurityButton != null) {
        helperCallBack.onPreRelease(classInstance.sendSecurityButton);
      }
      classInstance.sendSecurityButton = null;
      if(helperCallBack != null && classInstance.deletePolicyLayout != null) {
        helperCallBack.onPreRelease(classInstance.deletePolicyLayout);
      }
      classInstance.deletePolicyLayout = null;
      if(helperCallBack != null && classInstance.deletePolicyLabel != null) {
        helperCallBack.onPreRelease(classInstance.deletePolicyLabel);
      }
      classInstance.deletePolicyLabel = null;
      if(helperCallBack != null && classInstance.imapPathPrefixSection != null) {
        helperCallBack.onPreRelease(classInstance.imapPathPrefixSection);
      }
      classInstance.imapPathPrefixSection = null;
      if(helperCallBack != null && classInstance.imapPathPrefix != null) {
        helperCallBack.onPreRelease(classInstance.imapPathPrefix);
      }
      classInstance.imapPathPrefix = null;
      if(helperCallBack != null && classInstance.sendUsername != null) {
        helperCallBack.onPreRelease(classInstance.sendUsername);
      }
      classInstance.sendUsername = null;
      if(helperCallBack != null && classInstance.sendPassword != null) {
        helperCallBack.onPreRelease(classInstance.sendPassword);
      }
      classInstance.sendPassword = null;
      if(helperCallBack != null && classInstance.advancedSettingsLayout != null) {
        helperCallBack.onPreRelease(classInstance.advancedSettingsLayout);
      }
      classInstance.advancedSettingsLayout = null;
      if(helperCallBack != null && classInstance.smtpLoginCheckbox != null) {
        helperCallBack.onPreRelease(classInstance.smtpLoginCheckbox);
      }
      classInstance.smtpLoginCheckbox = null;
      if(helperCallBack != null && classInstance.certificateSelector != null) {
        helperCallBack.onPreRelease(classInstance.certificateSelector);
      }
      classInstance.certificateSelector = null;
      if(helperCallBack != null && classInstance.popSwitchView != null) {
        helperCallBack.onPreRelease(classInstance.popSwitchView);
      }
      classInstance.popSwitchView = null;
      if(helperCallBack != null && classInstance.imapSwitchView != null) {
        helperCallBack.onPreRelease(classInstance.imapSwitchView);
      }
      classInstance.imapSwitchView = null;
      if(helperCallBack != null && classInstance.exchangeSwitchView != null) {
        helperCallBack.onPreRelease(classInstance.exchangeSwitchView);
      }
      classInstance.exchangeSwitchView = null;
      if(helperCallBack != null && classInstance.accountTypeSwitch != null) {
        helperCallBack.onPreRelease(classInstance.accountTypeSwitch);
      }
      classInstance.accountTypeSwitch = null;
      // The action bar view is released here as well; calling reset again after this finds every
      // field already null, so the callback is not called twice for the same view.
      if(helperCallBack != null && classInstance.mActionBarView != null) {
        helperCallBack.onPreRelease(classInstance.mActionBarView);
      }
      classInstance.mActionBarView = null;
    }
  }

  /**
   * getLog returns a constant list written separately from the field accesses above, so adding or
   * removing a field in reset needs a matching edit to this text for the log to stay in step.
   */
  public final String getLog() {
    // The string only feeds the printLog message and has no effect on which fields are cleared.
    return "{mAccountRecServerPreferenceLabel,mUsernameView,mAddressView,mPasswordView,mServerLabelView,mServerView,mServerSmtpView,mPortView,mPortSmtpView,mSecurityButton,mSecurityButtonSmtp,account_delete_policy_ll,mDeletePolicy,mImapPathPrefixSectionView,mImapPathPrefixView,mUsernameSendServerView,mPasswordSendServerView,mAdvancedSettingsView,mSMTPLoginCheckbox,mClientCertificateSelector,mSwitchPop3,mSwitchImap,mSwitchExchange,mSwitchView,mActionBarView}";
  }
}
