package com.norvavio.multiwindow.ui.login;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

/**
 * Generated class.
 * Used to reset resources of LoginBasicFragment.
 */
public final class Generated_Release_LoginBasicFragment_Impl implements OnReleaseAble<LoginBasicFragment> {

    /**
     * Clears every view field of the fragment. Each field follows the same two steps: hand a
     * non-null value to onPreRelease, then set the field to null.
     */
    @Override
    public final void reset(LoginBasicFragment obj, OnReleaseObjCallback callback, boolean logEnabled){
        // A null fragment is a no-op. A null callback skips only the notifications, never the
        // clearing.
        if (obj != null) {
            if (logEnabled) {
                // The log line is written before any field is cleared, with the class's simple
                // name followed by the field list.
                Log.d("ReleaseLog", " start release: " + obj.getClass().getSimpleName() + getLog());
            }

            // The callback has to run before the assignment, since afterwards the view can no
            // longer be reached through the fragment.
            if (callback != null && obj.mEmailView != null) {
                callback.onPreRelease(obj.mEmailView);
            }
            obj.mEmailView = null;

            if (callback != null && obj.mPasswordView != null) {
                callback.onPreRelease(obj.mPasswordView);
            }
            obj.mPasswordView = null;

            if (callback != null && obj.mNextButton != null) {
                callback.onPreRelease(obj.mNextButton);
            }
            obj.mNextButton = null;

            if (callback != null && obj.mDividerLine != null) {
                callback.onPreRelease(obj.mDividerLine);
            }
            obj.mDividerLine = null;

            if (callback != null && obj.mPasswordContainer != null) {
                callback.onPreRelease(obj.mPasswordContainer);
            }
            obj.mPasswordContainer = null;

            if (callback != null && obj.mGmailNotify != null) {
                callback.onPreRelease(obj.mGmailNotify);
            }
            obj.mGmailNotify = null;

            if (callback != null && obj.mMiMailLoginHelp != null) {
                callback.onPreRelease(obj.mMiMailLoginHelp);
            }
            obj.mMiMailLoginHelp = null;

            if (callback != null && obj.mAccountClearBtn != null) {
                callback.onPreRelease(obj.mAccountClearBtn);
            }
            obj.mAccountClearBtn = null;

            if (callback != null && obj.mShowPasswordImageButton != null) {
                callback.onPreRelease(obj.mShowPasswordImageButton);
            }
            obj.mShowPasswordImageButton = null;

            if (callback != null && obj.mPwdClearView != null) {
                callback.onPreRelease(obj.mPwdClearView);
            }
            obj.mPwdClearView = null;

            if (callback != null && obj.mLoginTip != null) {
                callback.onPreRelease(obj.mLoginTip);
            }
            obj.mLoginTip = null;

            if (callback != null && obj.accountTypeUi != null) {
                callback.onPreRelease(obj.accountTypeUi);
            }
            obj.accountTypeUi = null;

            if (callback != null && obj.accountTypeUiTxt != null) {
                callback.onPreRelease(obj.accountTypeUiTxt);
            }
            obj.accountTypeUiTxt = null;

            if (callback != null && obj.accountType != null) {
                callback.onPreRelease(obj.accountType);
            }
            obj.accountType = null;

            if (callback != null && obj.mGetQQVerifyCode != null) {
                callback.onPreRelease(obj.mGetQQVerifyCode);
            }
            obj.mGetQQVerifyCode = null;

            if (callback != null && obj.ll_qq_help != null) {
                callback.onPreRelease(obj.ll_qq_help);
            }
            obj.ll_qq_help = null;

            if (callback != null && obj.ll_outlook_tips != null) {
                callback.onPreRelease(obj.ll_outlook_tips);
            }
            obj.ll_outlook_tips = null;

            if (callback != null && obj.iCouldTips != null) {
                callback.onPreRelease(obj.iCouldTips);
            }
            obj.iCouldTips = null;

            if (callback != null && obj.tv_outlook_login_tips != null) {
                callback.onPreRelease(obj.tv_outlook_login_tips);
            }
            obj.tv_outlook_login_tips = null;

            if (callback != null && obj.tv_outlook_login_switch != null) {
                callback.onPreRelease(obj.tv_outlook_login_switch);
            }
            obj.tv_outlook_login_switch = null;

            if (callback != null && obj.tv_manual_setting != null) {
                callback.onPreRelease(obj.tv_manual_setting);
            }
            obj.tv_manual_setting = null;

            if (callback != null && obj.tvIcouldTips != null) {
                callback.onPreRelease(obj.tvIcouldTips);
            }
            obj.tvIcouldTips = null;

            if (callback != null && obj.tvLoginIcloudHelper != null) {
                callback.onPreRelease(obj.tvLoginIcloudHelper);
            }
            obj.tvLoginIcloudHelper = null;

            if (callback != null && obj.mCustomSpinner != null) {
                callback.onPreRelease(obj.mCustomSpinner);
            }
            obj.mCustomSpinner = null;

            // The action bar view is released last, matching its place at the end of the getLog
            // list.
            if (callback != null && obj.mActionBarView != null) {
                callback.onPreRelease(obj.mActionBarView);
            }
            obj.mActionBarView = null;
        }
    }

    /**
     * Names the cleared fields in the order reset releases them. It is only used for the log line,
     * so keep it in step with reset when a field is added or removed.
     */
    public final String getLog(){
        return "{mEmailView,mPasswordView,mNextButton,mDividerLine,mPasswordContainer,mGmailNotify,mMiMailLoginHelp,mAccountClearBtn,mShowPasswordImageButton,mPwdClearView,mLoginTip,accountTypeUi,accountTypeUiTxt,accountType,mGetQQVerifyCode,ll_qq_help,ll_outlook_tips,iCouldTips,tv_outlook_login_tips,tv_outlook_login_switch,tv_manual_setting,tvIcouldTips,tvLoginIcloudHelper,mCustomSpinner,mActionBarView}";
    }
}
