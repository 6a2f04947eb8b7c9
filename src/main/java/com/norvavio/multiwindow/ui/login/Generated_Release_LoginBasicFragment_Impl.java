/*
 * Releases every view reference a LoginBasicFragment holds, 25 fields in all. They cover the email
 * and password inputs, the protocol and domain selectors, the provider help and tip containers,
 * and the action bar view. reset walks the fields in a fixed order, and for each one passes the
 * view to the callback first and only then sets the field to null, so a non-null callback gets
 * each non-null view before its field is cleared. getLog supplies the text appended to the
 * optional start log line.
 */
package com.norvavio.multiwindow.ui.login;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

/**
 * Generated class.
 * Used to reset resources of LoginBasicFragment.
 */
public final class Generated_Release_LoginBasicFragment_Impl implements OnReleaseAble<LoginBasicFragment> {

    @Override
    public final void reset(LoginBasicFragment obj, OnReleaseObjCallback callback, boolean logEnabled){
        // A null fragment makes the whole call a no-op, and nothing is logged.
        if (obj != null) {
            // The log line is written once, before the first callback runs.
            if (logEnabled) {
                Log.d("ReleaseLog", " start release: " + obj.getClass().getSimpleName() + getLog());
            }

            // Each block tests the callback and the field separately: a null callback still lets
            // the field be cleared, and a field that is already null is never passed to the
            // callback.
            if (callback != null && obj.emailView != null) {
                callback.onPreRelease(obj.emailView);
            }
            obj.emailView = null;

            if (callback != null && obj.passwordView != null) {
                callback.onPreRelease(obj.passwordView);
            }
            obj.passwordView = null;

            if (callback != null && obj.nextButton != null) {
                callback.onPreRelease(obj.nextButton);
            }
            obj.nextButton = null;

            if (callback != null && obj.dividerLine != null) {
                callback.onPreRelease(obj.dividerLine);
            }
            obj.dividerLine = null;

            if (callback != null && obj.passwordContainer != null) {
                callback.onPreRelease(obj.passwordContainer);
            }
            obj.passwordContainer = null;

            // A field that was never assigned is skipped by the callback and is simply set to null
            // again.
            if (callback != null && obj.gmailNotify != null) {
                callback.onPreRelease(obj.gmailNotify);
            }
            obj.gmailNotify = null;

            if (callback != null && obj.miMailLoginHelp != null) {
                callback.onPreRelease(obj.miMailLoginHelp);
            }
            obj.miMailLoginHelp = null;

            if (callback != null && obj.accountClear != null) {
                callback.onPreRelease(obj.accountClear);
            }
            obj.accountClear = null;

            if (callback != null && obj.passwordShow != null) {
                callback.onPreRelease(obj.passwordShow);
            }
            obj.passwordShow = null;

            if (callback != null && obj.passwordClear != null) {
                callback.onPreRelease(obj.passwordClear);
            }
            obj.passwordClear = null;

            if (callback != null && obj.loginTip != null) {
                callback.onPreRelease(obj.loginTip);
            }
            obj.loginTip = null;

            // These three protocol views appear in getLog as accountTypeUi, accountTypeUiTxt and
            // accountType, not under their field names.
            if (callback != null && obj.protocolSelector != null) {
                callback.onPreRelease(obj.protocolSelector);
            }
            obj.protocolSelector = null;

            if (callback != null && obj.protocolLabel != null) {
                callback.onPreRelease(obj.protocolLabel);
            }
            obj.protocolLabel = null;

            if (callback != null && obj.protocolSpinner != null) {
                callback.onPreRelease(obj.protocolSpinner);
            }
            obj.protocolSpinner = null;

            if (callback != null && obj.qqHelpLink != null) {
                callback.onPreRelease(obj.qqHelpLink);
            }
            obj.qqHelpLink = null;

            if (callback != null && obj.qqHelpContainer != null) {
                callback.onPreRelease(obj.qqHelpContainer);
            }
            obj.qqHelpContainer = null;

            // There is no try block, so if a callback throws, this field and every later one keep
            // their references.
            if (callback != null && obj.outlookTipsContainer != null) {
                callback.onPreRelease(obj.outlookTipsContainer);
            }
            obj.outlookTipsContainer = null;

            if (callback != null && obj.icloudTipsContainer != null) {
                callback.onPreRelease(obj.icloudTipsContainer);
            }
            obj.icloudTipsContainer = null;

            if (callback != null && obj.outlookLoginTips != null) {
                callback.onPreRelease(obj.outlookLoginTips);
            }
            obj.outlookLoginTips = null;

            if (callback != null && obj.outlookLoginSwitch != null) {
                callback.onPreRelease(obj.outlookLoginSwitch);
            }
            obj.outlookLoginSwitch = null;

            if (callback != null && obj.manualSettingView != null) {
                callback.onPreRelease(obj.manualSettingView);
            }
            obj.manualSettingView = null;

            if (callback != null && obj.icloudLoginTips != null) {
                callback.onPreRelease(obj.icloudLoginTips);
            }
            obj.icloudLoginTips = null;

            if (callback != null && obj.howToLoginIcloud != null) {
                callback.onPreRelease(obj.howToLoginIcloud);
            }
            obj.howToLoginIcloud = null;

            if (callback != null && obj.domainSpinner != null) {
                callback.onPreRelease(obj.domainSpinner);
            }
            obj.domainSpinner = null;

            // The action bar view is released last, after all the content views.
            if (callback != null && obj.mActionBarView != null) {
                callback.onPreRelease(obj.mActionBarView);
            }
            obj.mActionBarView = null;
        }
    }

    /**
     * Returns fixed text naming the released fields for the log line. Nothing looks fields up by
     * these names, so editing this string changes only the log output.
     */
    public final String getLog(){
        return "{mEmailView,mPasswordView,mNextButton,mDividerLine,mPasswordContainer,mGmailNotify,mMiMailLoginHelp,mAccountClearBtn,mShowPasswordImageButton,mPwdClearView,mLoginTip,accountTypeUi,accountTypeUiTxt,accountType,mGetQQVerifyCode,ll_qq_help,ll_outlook_tips,iCouldTips,tv_outlook_login_tips,tv_outlook_login_switch,tv_manual_setting,tvIcouldTips,tvLoginIcloudHelper,mCustomSpinner,mActionBarView}";
    }
}
