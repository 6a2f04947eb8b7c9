/*
 * Runs a password re-entry dialog for a mail account whose stored credentials failed, and rechecks
 * the account with the new password. A request posted to the change-password view model opens the
 * dialog. Confirming copies the typed text onto the account's incoming and outgoing host auth
 * records and passes a new SetupData to the single-config login view model. Its result returns
 * through onCheckSettingsComplete: on success the passwords are written on a thread pool, the
 * folder list is refreshed and the app navigates to the main screen; codes 1 and 4 reopen the
 * dialog. The view model keeps the error type, account, typed text and show-password state, so
 * each rebuilt dialog starts from that state.
 */
package com.norvavio.multiwindow.ui.login.changepwd;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.navigation.NavController;
import androidx.navigation.NavOptions;

import com.android.email.R;
import com.android.emailcommon.provider.Account;
import com.email.sdk.provider.Account2;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.service.EmailServiceProxy;
import com.velberia.email.activity.setup.DomainHelper;
import com.velberia.email.activity.setup.SetupData;
import com.android.email.service.EmailServiceUtils;
import com.velberia.emailcommon.Logging;
import com.velberia.emailcommon.utility.Utility;
import com.velberia.log.utils.LogUtils;
import com.android.email.preferences.AccountPreferences;
import com.velberia.mail.preferences.MailPrefs;
import com.velberia.mail.utils.ThreadPoolUtil;
import com.norvavio.multiwindow.arch.IgnoreNullObserver;
import com.norvavio.multiwindow.main.ui.toast.ToastHelper;
import com.norvavio.multiwindow.main.viewmode.ApplicationViewModel;
import com.norvavio.multiwindow.ui.login.BaseOwner;
import com.norvavio.multiwindow.ui.login.setup.OnLoginSingleConfigResult;
import com.norvavio.multiwindow.ui.login.viewmodel.ChangePwdViewModel;
import com.norvavio.multiwindow.ui.login.viewmodel.LoginActualSingleConfigViewModel;
import com.norvavio.multiwindow.utils.NavigationUtils;
import com.norvavio.multiwindow.utils.ViewModelUtils;

import java.util.HashMap;
import java.util.Map;

import miuix.appcompat.app.WpsAlertDialog;

/**
 * Also serves as the editor-action listener for the password field, so the keyboard action moves
 * focus instead of confirming the dialog.
 */
public class ChangePwdController implements TextView.OnEditorActionListener {

    /**
     * Tip text above the input; in the plain variant its typeface is copied onto the password
     * field.
     */
    private TextView mDisplayName;

    /**
     * Replaced each time dialog content is inflated and null until the first dialog is built; the
     * text watcher and button handlers act on whichever instance is current.
     */
    private EditText mPasswordView;
    private WpsAlertDialog mAlertDialog;
    /**
     * Incoming and outgoing passwords chosen by the positive button; checkLogin and
     * onCheckSettingsComplete both read them, so they must be set before a check starts.
     */
    private String mPassword;
    private String mSMTPPassword;

    /**
     * Reassigned from a show request and again in checkLogin; no method here reads it.
     */
    private SetupData mSetupData;
    private LoginActualSingleConfigViewModel loginActualSingleConfigViewModel;
    private final ChangePwdViewModel changePwdViewModel;
    private ApplicationViewModel appModel;

    /**
     * Notified from onCancel, which covers both the login flow's cancel and a dialog dismissal
     * that did not start a check.
     */
    OnChangePwdCancelListener onChangePwdCancelListener;
    private BaseOwner baseOwner;
    /**
     * Set just before checkLogin dismisses the dialog, so the dismiss listener can tell a started
     * check apart from a user cancel.
     */
    private boolean isChecking;
    private PwdTextWatcher mPwdTextWatcher;

    /**
     * Both view models must be fetched before initLiveData runs, because the observers it
     * registers use them; the owner's view lifecycle must already exist at this point.
     */
    public ChangePwdController(BaseOwner baseOwner) {
        this.baseOwner = baseOwner;
        this.loginActualSingleConfigViewModel = baseOwner.getFragmentViewModel(LoginActualSingleConfigViewModel.class);
        this.changePwdViewModel = baseOwner.getFragmentViewModel(ChangePwdViewModel.class);
        this.appModel = ViewModelUtils.getViewModel(baseOwner, ApplicationViewModel.class, true);
        initLiveData();
    }

    /**
     * Returns silently when account or context is null. Host auths are loaded here so that the
     * dialog's confirm handler can later read account.mHostAuthRecv and mHostAuthSend passwords
     * directly.
     */
    public void start(SetupData setupData, Account account) {
        Context context = getContext();
        if (account == null || context == null) {
            return;
        }

        account.mHostAuthRecv = account.getOrCreateHostAuthRecv(context);
        account.mHostAuthSend = account.getOrCreateHostAuthSend(context);
        changePwdViewModel.showDialog(setupData,account);
    }

    private void initLiveData() {
        // Removing all observers for this owner first keeps a second controller on the same owner
        // from stacking duplicate dialogs.
        changePwdViewModel.getShowDialogLiveData().removeObservers(baseOwner.getViewLifecycleOwner());
        changePwdViewModel.getShowDialogLiveData().observe(baseOwner.getViewLifecycleOwner(), new IgnoreNullObserver<ChangePwdViewModel.ChangePwdBean>() {
            @Override
            protected void onChagned(ChangePwdViewModel.ChangePwdBean changePwdBean) {
                //仅响应当前选择的account
                com.android.email.providers.Account currentAccount = appModel.getAccount().getValue();
                // The dialog opens when no current account or address is known, when the request
                // carries no account, or when the addresses match; a request for b@x while a@x is
                // selected is dropped.
                if (currentAccount == null || currentAccount.getEmailAddress() == null
                        || changePwdBean.getAccount() == null
                        || currentAccount.getEmailAddress().equals(changePwdBean.getAccount().mEmailAddress)) {
                    popPWDlg(changePwdBean);
                }
            }
        });

        loginActualSingleConfigViewModel.getLoginSingleConfigResultBeanMutableLiveData().removeObservers(baseOwner.getViewLifecycleOwner());
        // Only the check-settings result and the cancel path matter here; the autodiscover and
        // OAuth callbacks are deliberately empty.
        loginActualSingleConfigViewModel.getLoginSingleConfigResultBeanMutableLiveData().observe(baseOwner.getViewLifecycleOwner(), new OnLoginSingleConfigResult(baseOwner, loginActualSingleConfigViewModel, true, false) {
            @Override
            protected void onLoginSingleConfigAutoDiscoverComplete(int result, SetupData setupData) {

            }

            @Override
            protected void onLoginSingleConfigCheckSettingsComplete(int result, SetupData setupData) {
                onCheckSettingsComplete(result, setupData);
            }

            @Override
            protected void onCanceled() {
                onCancel();
            }

            @Override
            public void onStartGmailOauth(String errorMessage) {

            }

            @Override
            protected void onStartOutLookOauth(String errorMessage) {

            }
        });
    }

    /**
     * The result is stored as the error type first, so a reopened dialog picks its title and
     * password-routing rule from this check.
     */
    public void onCheckSettingsComplete(int result, SetupData setupData) {
        changePwdViewModel.setErrorType(result);
        if (0 == result) {
            final Account account = setupData.getAccount();
            HostAuth hostAuthRecv = account.getOrCreateHostAuthRecv(getContext());
            HostAuth hostAuthSend = account.getOrCreateHostAuthSend(getContext());
            // The in-memory records get the passwords immediately, while the database update below
            // runs on the common pool off the calling thread.
            if (hostAuthRecv != null) {
                hostAuthRecv.mPassword = mPassword;
            }
            if (hostAuthSend != null) {
                hostAuthSend.mPassword = mSMTPPassword;
            }

            ThreadPoolUtil.getCommonThreadPool().execute(() -> {
                if (hostAuthRecv != null) {
                    hostAuthRecv.update(getContext(), hostAuthRecv.toContentValues());
                }
                if (hostAuthSend != null) {
                    hostAuthSend.update(getContext(), hostAuthSend.toContentValues());
                }
            });
            // The confirmation wording differs for NetEase domains, which use an authorization
            // code rather than a password.
            Utility.showToast(DomainHelper.isContainNetEase2(account.getDomain()) ? R.string.perference_change_auth_ok_tips : R.string.perference_change_pw_ok_tips, Toast.LENGTH_SHORT);
            EmailServiceProxy serviceForAccount = EmailServiceUtils.getServiceForAccount(getContext(), account.mId);

            //展示刷新动画
            ToastHelper.sendToastBarStatusBroadcast(true, 64, setupData.getAccount().mId);

            try {
                serviceForAccount.updateFolderList(account.mId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            //返回主界面
            NavOptions navOptions = NavigationUtils.getRightNavOptions()
                    .setPopUpTo(R.id.change_password, true)
                    .setLaunchSingleTop(true)
                    .build();

            baseOwner.getActivityNavController().navigate(R.id.mainfragment, null, navOptions);

        } else if (1 == result || 4 == result) {
            // 1: incoming password error, 4: outgoing (SMTP) password error
            popPWDlg(null);
        }
    }

    /**
     * Rebuilds the dialog from scratch on every call; a dialog already showing is dismissed first,
     * after its watcher is released.
     */
    private void popPWDlg(ChangePwdViewModel.ChangePwdBean changePwdBean) {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            //消除输入内容监听引用，避免其他地方引用导致内存泄漏
            releaseInputTextWatcher();
            mAlertDialog.dismiss();
        }

        final Context context = getContext();
        if (context == null) {
            return;
        }
        // A null bean, as on a retry, keeps the previously stored account and setup data.
        if (changePwdBean != null) {
            changePwdViewModel.setAccount(changePwdBean.getAccount());
            mSetupData = changePwdBean.getSetupData();
        }

        final boolean isSupportOauth = MailPrefs.get(context).getQQAutoLoginSwitch();
        final Account account = changePwdViewModel.getAccount();
        // The QQ authorization-code variant is used only for QQ-type accounts when the auto-login
        // switch is on.
        boolean showQQAuthDelg = account.mType == Account2.TYPE_QQ && isSupportOauth;
        final String emailAddress = account.getEmailAddress();
        WpsAlertDialog.Builder builder = new WpsAlertDialog.Builder(context);

        String title = getString(R.string.account_failure);
        // Captured once, so the button handlers apply the error type that was current when this
        // dialog was built.
        final int errorType = changePwdViewModel.getErrorType();
        if (errorType == 4) {
            title = getString(R.string.smtp_password_error);
        }
        if (errorType == 1) {
            title = getString(R.string.imap_password_error);
        }
        builder.setTitle(title);

        final String domain = account.getDomain();
        boolean isContainNetEaseOrQQ = DomainHelper.isContainNetEase2(domain) || DomainHelper.isContainQQ2(domain);
        // Content must exist before restoreInputText, which fills and watches whichever field was
        // just inflated.
        View contentViews = showQQAuthDelg ? getQQChangePwdViews() : getContentViews(emailAddress, isContainNetEaseOrQQ);
        restoreInputText();
        builder.setView(contentViews);
        mAlertDialog = builder.create();
        // Buttons are added with null listeners; the real handlers are attached to the button
        // views on show. That replaces the dialog's own button handling, so a button closes the
        // dialog only when its handler calls dismiss, and an empty password leaves it open.
        final Map<Integer, DialogInterface.OnClickListener> btnClickListeners = new HashMap<>();

        if (!showQQAuthDelg) {
            setNegativeButton(mAlertDialog, btnClickListeners, R.string.cancel, (di, which) -> di.dismiss());
        } else {
            final NavController navController = baseOwner.getActivityNavController();
            // Instead of cancelling, this button sends the user to the OAuth login destination
            // with the account address as the "email_address" extra.
            setNegativeButton(mAlertDialog, btnClickListeners, R.string.obtain_new_auth_code, (di, which) -> {
                di.dismiss();
                // 跳转到oauth 登录页面
                Intent intent = new Intent();
                intent.putExtra("email_address", account.getEmailAddress());
                navController.navigate(R.id.oauth_login, intent.getExtras());
            });
        }

        setPositiveButton(mAlertDialog, btnClickListeners, showQQAuthDelg ? R.string.user_new_auth_code : R.string.ok, (di, which) -> {
            if (getContext() == null) {
                return;
            }

            AccountPreferences accountPreferences = AccountPreferences.get(getContext(), account.getEmailAddress());
            // With independent SMTP verification on and error 4, the typed text becomes the SMTP
            // password and the incoming one is kept from the account; with error 1 the roles swap;
            // otherwise both get the typed text.
            if (accountPreferences.isSMTPIndependentVerification() &&
                    errorType == 4) {
                mSMTPPassword = mPasswordView.getText().toString();
                mPassword = account.mHostAuthRecv.getPassword();
            } else if (accountPreferences.isSMTPIndependentVerification() && errorType == 1) {
                mPassword = mPasswordView.getText().toString();
                mSMTPPassword = account.mHostAuthSend.getPassword();
            } else {
                mPassword = mPasswordView.getText().toString();
                mSMTPPassword = mPasswordView.getText().toString();
            }
            // An empty result on either side shows a toast and keeps the dialog open.
            if (mPassword.length() < 1 || mSMTPPassword.length() < 1) {
                Utility.showToast(R.string.perference_change_pw_notnull_tips, Toast.LENGTH_SHORT);
            } else {
                checkLogin(account);
            }
        });

        // Reset for every new dialog, so dismissing it counts as a cancel until a check starts.
        isChecking = false;
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.setOnDismissListener(dialog -> {
            if (!isChecking) {
                onCancel();
            }
        });
        setDialogBtnClickListener(mAlertDialog, btnClickListeners);
        mAlertDialog.show();
    }

    /**
     * The saved text is set before the watcher is attached, so restoring it does not write the
     * same value back to the view model.
     */
    private void restoreInputText() {
        if (mPasswordView != null && changePwdViewModel != null) {
            mPasswordView.setText(changePwdViewModel.getInputPwd());
            mPwdTextWatcher = new PwdTextWatcher(changePwdViewModel);
            mPasswordView.addTextChangedListener(mPwdTextWatcher);
        }
    }

    /**
     * Besides detaching the watcher, it drops the watcher's view model reference, so any copy
     * still registered elsewhere stops forwarding text.
     */
    private void releaseInputTextWatcher() {
        if (mPwdTextWatcher != null) {
            if (mPasswordView != null) {
                mPasswordView.removeTextChangedListener(mPwdTextWatcher);
            }
            mPwdTextWatcher.release();
            mPwdTextWatcher = null;
        }
    }

    /**
     * The button views only exist once the dialog is shown, hence the show listener; an empty map
     * leaves the default button behaviour.
     */
    private void setDialogBtnClickListener(WpsAlertDialog dialog, Map<Integer, DialogInterface.OnClickListener> listeners) {
        if (listeners.isEmpty()) {
            return;
        }
        dialog.setOnShowListener(dialog1 -> {
            for (Integer which : listeners.keySet()) {
                (((WpsAlertDialog) dialog1).getButton(which)).setOnClickListener(view -> listeners.get(which).onClick(dialog1, which));
            }
        });
    }

    void setNegativeButton(WpsAlertDialog dialog, Map<Integer, DialogInterface.OnClickListener> btnClickListeners, int strId,
                           DialogInterface.OnClickListener listener) {
        setButton(dialog, DialogInterface.BUTTON_NEGATIVE, strId);
        if (listener != null) {
            btnClickListeners.put(DialogInterface.BUTTON_NEGATIVE, listener);
        }
    }

    void setPositiveButton(WpsAlertDialog dialog, Map<Integer, DialogInterface.OnClickListener> btnClickListeners, int strId,
                           DialogInterface.OnClickListener listener) {
        setButton(dialog, DialogInterface.BUTTON_POSITIVE, strId);
        if (listener != null) {
            btnClickListeners.put(DialogInterface.BUTTON_POSITIVE, listener);
        }
    }

    void setButton(WpsAlertDialog dialog, int btnType, int strId) {
        // A null listener keeps the button visible while leaving its click handling to
        // setDialogBtnClickListener.
        dialog.setButton(btnType, getString(strId), (DialogInterface.OnClickListener) null);
    }

    /**
     * Repeats the empty-password checks for direct callers, then flags the check before
     * dismissing, so the dismiss listener skips onCancel. Any exception is only logged.
     */
    public void checkLogin(Account account) {
        try {
            String emailAddress = changePwdViewModel.getAccount().getEmailAddress();
            if (mPassword.length() < 1) {
                Utility.showToast(R.string.perference_change_pw_notnull_tips, Toast.LENGTH_SHORT);
                return;
            }
            if (mSMTPPassword.length() < 1) {
                Utility.showToast(R.string.perference_change_pw_notnull_tips, Toast.LENGTH_SHORT);
                return;
            }
            isChecking = true;

            if (mAlertDialog != null && mAlertDialog.isShowing()) {
                //释放输入框监听避免内存泄漏
                releaseInputTextWatcher();
                mAlertDialog.dismiss();
            }

            // The address is taken from the view model's account, which may be a different object
            // from the one passed in.
            account.setEmailAddress(emailAddress);
            HostAuth hostAuthRecv = account.getOrCreateHostAuthRecv(getContext());
            hostAuthRecv.mPassword = mPassword;
            HostAuth hostAuthSend = account.getOrCreateHostAuthSend(getContext());
            hostAuthSend.mPassword = mSMTPPassword;

            mSetupData = new SetupData(3, account);
            final int CHECK_SETTINGS_ALL = 3;
            // Hot domains get flags 1 instead of 3; the SetupData and flags go to the
            // single-config view model, whose result arrives at onCheckSettingsComplete.
            int flags = DomainHelper.isHotDomain(account.getEmailAddress()) ? 1 : CHECK_SETTINGS_ALL;
            loginActualSingleConfigViewModel.start(mSetupData, flags);

        } catch (Exception e) {
            LogUtils.d(Logging.LOG_TAG, "Error while trying to invoke store settings.", e);
            e.printStackTrace();
        }
    }

    public void setOnChangePwdCancelListener(OnChangePwdCancelListener changePwdCancelListener) {
        onChangePwdCancelListener = changePwdCancelListener;
    }

    /**
     * Clears the dialog's cached state in the view model, so the next request starts with empty
     * input and default state.
     */
    private void onCancel() {
        if (onChangePwdCancelListener != null) {
            onChangePwdCancelListener.onCancel();
        }

        //清空dialog的缓存数据
        changePwdViewModel.onCompleted();
        //消除输入内容监听引用，避免其他地方引用导致内存泄漏
        releaseInputTextWatcher();
    }

    /**
     * Returns an empty string when the owner has no context, so dialog titles and labels can be
     * blank instead of failing.
     */
    private String getString(int resId) {
        Context context = getContext();
        if (context == null) {
            return "";
        }
        return context.getResources().getString(resId);
    }

    public String getString(int resId, Object... args) {
        Context context = getContext();
        if (context == null) {
            return "";
        }
        return context.getResources().getString(resId, args);
    }

    /**
     * Inflates the plain password layout; the tip wording switches to the authorization-code form
     * for NetEase or QQ domains.
     */
    private View getContentViews(String emailAddress, boolean isContainNetEaseOrQQ) {
        LinearLayout content = (LinearLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.changpw_dialog_content, null);
        mDisplayName = (TextView) content.findViewById(R.id.change_pw_dialog_tips);
        mPasswordView = (EditText) content.findViewById(R.id.change_pw_dialog_edit);
        mPasswordView.setTypeface(mDisplayName.getTypeface());
        mPasswordView.setOnEditorActionListener(this);
        if (isContainNetEaseOrQQ) {
            mDisplayName.setText(getString(R.string.changepw_dialog_auth_tips, emailAddress));
        } else {
            mDisplayName.setText(getString(R.string.changepw_dialog_tips, emailAddress));
        }
        ImageView passwordShow = (ImageView) content.findViewById(R.id.account_password_show);
        passwordShow.setOnClickListener(new View.OnClickListener() {
            // Per-listener toggle starting hidden, so the programmatic click below turns the
            // password visible.
            boolean isShowing = false;

            @Override
            public void onClick(View view) {
                isShowing = !isShowing;
                view.setSelected(isShowing);
                if (isShowing) {
                    mPasswordView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // Moving the cursor to the end is repeated after each transformation change so
                    // the caret stays after the text.
                    mPasswordView.setSelection(mPasswordView.getEditableText().toString().length());
                    view.setContentDescription(getString(R.string.hide_password));
                } else {
                    mPasswordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mPasswordView.setSelection(mPasswordView.getEditableText().toString().length());
                    view.setContentDescription(getString(R.string.show_password));
                }
                changePwdViewModel.onShowPwdStateChange(isShowing);
            }
        });
        // Replays the saved show-password state on a rebuilt dialog by simulating one click.
        if (changePwdViewModel.isShowPwd()) {
            passwordShow.performClick();
        }

        return content;
    }

    /**
     * The QQ variant has no show/hide toggle; its clear button empties the field in place.
     */
    private View getQQChangePwdViews() {
        LinearLayout content = (LinearLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.qq_auth_changpw_dialog_content, null);
        mDisplayName = (TextView) content.findViewById(R.id.change_pw_dialog_tips);
        mDisplayName.setText(getString(R.string.qq_changepw_dialog_tips, changePwdViewModel.getAccount().getDisplayName()));
        mPasswordView = (EditText) content.findViewById(R.id.change_pw_dialog_edit);
        mPasswordView.setOnEditorActionListener(this);


        content.findViewById(R.id.clear_auth_code).setOnClickListener(view -> mPasswordView.getEditableText().clear());
        return content;
    }

    Context getContext() {
        return baseOwner.getContext();
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Returns false (not consumed) when focus moved to the next view or none exists, and true
        // only when a next view refuses focus.
        View next = textView.focusSearch(View.FOCUS_DOWN);
        if (next != null) {
            return !next.requestFocus(View.FOCUS_DOWN);
        }
        return false;
    }

    /**
     * Static and holding only the view model, so the watcher keeps no reference to the controller
     * or its views.
     */
    private static class PwdTextWatcher implements TextWatcher {

        private ChangePwdViewModel mChangePwdViewModel;

        PwdTextWatcher(ChangePwdViewModel changePwdViewModel) {
            mChangePwdViewModel = changePwdViewModel;
        }

        public void release() {
            mChangePwdViewModel = null;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Null after release, when typing is no longer saved; otherwise each edit saves the
            // whole current text, so the view model always holds the latest input.
            if (mChangePwdViewModel != null) {
                mChangePwdViewModel.onPwdInputChange(s.toString());
            }
        }
    }
}
