/*
 * Shows a dialog asking the user to sign in again to an account whose credentials failed.
 * getInstance keeps the SetupDataFragment in a static field and puts the account id in the
 * arguments. onCreateDialog then builds either a password form or an OAuth2 prompt, depending on
 * whether the stored password marks an OAuth2 account. In OAuth2 mode the positive button opens
 * the login activity. In password mode it writes the typed password into the account's host auth
 * records, hands the account to the setup data, and starts the check-settings fragment with its
 * progress dialog. Static fields expose which account is being re-logged and whether a re-login is
 * under way. The id returns to -1 on dismiss or cancel.
 */
package com.huawei.email.activity.setup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.baseutils.LogUtils;
import com.android.email.NotificationController;
import com.android.email.activity.setup.AccountCheckSettingsFragment;
import com.android.email.activity.setup.CheckSettingsProgressDialogFragment;
import com.android.email.activity.setup.SetupDataFragment;
import com.android.email.oauth20.OAuth2Utils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.huawei.email.utils.SetupUtil;
import com.huawei.emailcommon.utility.HwUtils;

public class ReLoginDialog extends DialogFragment implements DialogInterface.OnClickListener, TextWatcher {
    /**
     * log tag
     */
    private static final String LOG_TAG = "ReLoginDialog";

    /** relogin or not */
    private static boolean sRelogin = false;

    /** the setup data of this activity */
    private static SetupDataFragment sSetupData;

    /**
     * -1 means no re-login dialog is active. onCreateDialog sets it from the arguments, and
     * onDismiss and the negative button reset it.
     */
    private static long sReloginAccountId = -1L;

    // UI
    private TextView mSignInFailedMessage;

    private TextView mAccountName;

    private EditText mNewPasswordEditText;

    private RelativeLayout mAccountPasswordContainer;

    private AlertDialog mDialog;

    private TextView mOAuth2SignInFailedMessage;

    /**
     * Decided once in onCreateDialog. It selects the layout, the positive label, how the positive
     * button is enabled, and what a positive click does.
     */
    private boolean mUseOAuth2Mechanism = false;

    private String mEmailAddress;

    /**
     * The receive host address from the setup data, passed to the OAuth2 login launcher on a
     * positive click.
     */
    private String mHostAuthRecv;

    private boolean mShowPassWordInInitial = false;

    public static void setReloginAccountId(long id) {
        ReLoginDialog.sReloginAccountId = id;
    }

    public static void resetReloginAccountId() {
        ReLoginDialog.sReloginAccountId = -1L;
    }

    public static long getReloginAccountId() {
        return ReLoginDialog.sReloginAccountId;
    }

    public static boolean getIsRelogin() {
        return ReLoginDialog.sRelogin;
    }

    public static void setIsRelogin(boolean sRelogin) {
        ReLoginDialog.sRelogin = sRelogin;
    }

    /**
     * get the ReLoginDialog instance
     * 
     * @param setupData the setup data
     * @return the re-login dialog fragment instance
     */
    public static ReLoginDialog getInstance(SetupDataFragment setupData) {
        ReLoginDialog pswdDialog = new ReLoginDialog();
        Bundle args = new Bundle();
        // Only the account id goes into the arguments. The setup data sits in a field shared by
        // all instances, so every dialog reads whatever getInstance stored last.
        ReLoginDialog.sSetupData = setupData;
        // setupData.getAccount() must be non-null here.
        args.putLong("accountId", setupData.getAccount().mId);
        pswdDialog.setArguments(args);
        // Back presses and outside taps do not close the dialog; only the buttons do.
        pswdDialog.setCancelable(false);

        return pswdDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        LayoutInflater inflateFactory = LayoutInflater.from(getActivity());
        if (null == inflateFactory) {
            LogUtils.d(LOG_TAG, "onCreateDialog-> null == inflateFactory");
            return null;
        }

        View textEntryView = inflateFactory.inflate(R.layout.re_login, null);
        if (null == textEntryView) {
            LogUtils.d(LOG_TAG, "onCreateDialog-> null == textEntryView");
            return null;
        }

        // Set up the UI components
        mAccountPasswordContainer = (RelativeLayout)textEntryView.findViewById(R.id.account_password_container);
        mSignInFailedMessage = (TextView)textEntryView.findViewById(R.id.SignInFailedMessage);
        mOAuth2SignInFailedMessage = (TextView)textEntryView.findViewById(R.id.oauth2SignInFailedMessage);
        mNewPasswordEditText = (EditText)textEntryView.findViewById(R.id.passwordEditText);
        mAccountName = (TextView)textEntryView.findViewById(R.id.account_username);

        Bundle args = getArguments();
        long accountId = args.getLong("accountId");
        // getLong returns 0 when the key is absent, so 0 is treated as no account and no dialog is
        // built.
        if (0L == accountId) {
            LogUtils.d(LOG_TAG, "onCreateDialog-> 0L == accountId");
            return null;
        }
        // store account id
        ReLoginDialog.setReloginAccountId(accountId);

        int titleId = R.string.account_reregister_access_dlg_title;

        // Without setup data or an account, mUseOAuth2Mechanism stays false and the views keep
        // their layout defaults, which amounts to password mode.
        if (sSetupData != null && sSetupData.getAccount() != null) {
            String password;
            Account account = sSetupData.getAccount();
            mEmailAddress = account.mEmailAddress;
            password = sSetupData.getPassword();
            mHostAuthRecv = sSetupData.getHostAuthRecvAddr();
            // The stored password alone decides between OAuth2 and password mode.
            mUseOAuth2Mechanism = OAuth2Utils.isAuth20Account(password);
            LogUtils.i(LOG_TAG, "appauth->mUseOAuth2Mechanism: " + mUseOAuth2Mechanism);
            initViewsForAuth2(mEmailAddress);
        }
        // initial show password letter or not
        mShowPassWordInInitial = HwUtils.decideWhetherShowPasswordLetterFromBundle(savedInstanceState);
        SetupUtil.setPasswordEyeListener(textEntryView, mNewPasswordEditText, true, mShowPassWordInInitial);
        if (mShowPassWordInInitial) {
            // make sure only show edit text once when screen turned
            HwUtils.saveShowPasswordLetterStateToBundle(savedInstanceState, false);
        }
        // Places the cursor after any restored text.
        mNewPasswordEditText.setSelection(mNewPasswordEditText.length());
        // From here on, afterTextChanged enables the positive button only while the field holds
        // text.
        mNewPasswordEditText.addTextChangedListener(this);

        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setTitle(getResources().getString(titleId)).setView(textEntryView)
                .setNegativeButton(R.string.cancel_action, this);
        // The OAuth2 prompt and the password form use different labels for the positive button.
        if (mUseOAuth2Mechanism) {
            b.setPositiveButton(R.string.account_more_addsignature_btn, this);
        } else {
            b.setPositiveButton(R.string.okay_action, this);
        }
        mDialog = b.create();
        return mDialog;

    }

    private void initViewsForAuth2(String emailAddress) {
        if (mUseOAuth2Mechanism) {
            String text = getActivity().getResources().getString(R.string.auth2_signin_failed_message,
                    emailAddress);
            mOAuth2SignInFailedMessage.setText(text);
            mOAuth2SignInFailedMessage.setVisibility(View.VISIBLE);
            mAccountName.setVisibility(View.GONE);
            mAccountPasswordContainer.setVisibility(View.GONE);
            mSignInFailedMessage.setVisibility(View.GONE);
        } else {
            mAccountName.setText(emailAddress);
            mOAuth2SignInFailedMessage.setVisibility(View.GONE);
            mAccountName.setVisibility(View.VISIBLE);
            mAccountPasswordContainer.setVisibility(View.VISIBLE);
            mSignInFailedMessage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onCreateDialog, so mDialog is set. The keyboard is forced visible
        // for password entry.
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setPositiveButtonEnable();
    }

    /**
     * OAuth2 mode always enables the button. Password mode disables it only when the field is
     * empty and otherwise leaves it as is, so text restored after rotation, such as "abc", keeps
     * it enabled.
     */
    private void setPositiveButtonEnable() {
        if (mUseOAuth2Mechanism) {
            mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        } else if (0 == mNewPasswordEditText.length()) {
            mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Any dismissal, including the one after a button click, makes getReloginAccountId return
        // -1 again.
        ReLoginDialog.resetReloginAccountId();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        return;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        return;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // For example, clearing the field to length 0 disables OK, and typing one character
        // enables it again.
        mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(0 < s.length());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // save show password state to bundle. to restore it when screen turned
        HwUtils.saveShowPasswordLetterStateToBundle(outState,
                HwUtils.isPasswordLetterShown(mNewPasswordEditText));
    }

    /**
     * Changes only the in-memory Account. The receive auth always gets the new password; the send
     * auth gets it only for imap or pop3, and other protocols keep their send auth unchanged. It
     * also raises the static re-login flag read through getIsRelogin.
     */
    private void setAccountPassword(Account ac, String password) {
        // mark that a re-login is in progress
        ReLoginDialog.setIsRelogin(true);
        HostAuth recvAuth = ac.getOrCreateHostAuthRecv(getActivity());
        HostAuth sendAuth = ac.getOrCreateHostAuthSend(getActivity());
        ac.mHostAuthRecv = recvAuth;
        ac.mHostAuthRecv.mPassword = password;
        if (recvAuth.mProtocol.equals("imap")
                || recvAuth.mProtocol.equals("pop3")) {
            ac.mHostAuthSend = sendAuth;
            ac.mHostAuthSend.mPassword = password;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int button) {
        Bundle args = getArguments();
        long accountId = args.getLong("accountId");
        switch (button) {
            case DialogInterface.BUTTON_POSITIVE:
                // The account is reloaded from the provider by id. If it no longer exists, the
                // click does nothing further.
                Account ac = Account.restoreAccountWithId(getActivity(), accountId);
                if (ac == null) {
                    return;
                }
                LogUtils.d(LOG_TAG, "appauth->onClick->BUTTON_POSITIVE");
                if (mUseOAuth2Mechanism) {
                    OAuth2Utils.startLoginActivityByHostAddress(getActivity(), mHostAuthRecv, ac.getEmailAddress());
                } else {
                    String password = mNewPasswordEditText.getText().toString();
                    setAccountPassword(ac, password);
                    if (sSetupData != null) {
                        sSetupData.setAccount(ac);
                    }
                    // The password is verified by the check-settings fragment, not here.
                    initiateCheckSettingsFragment(3);
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                LogUtils.d(LOG_TAG, "onClick->BUTTON_NEGATIVE");
                // cancel also dismisses the dialog, so onDismiss resets the id again. The
                // login-failed notification then gives the user another way back to this sign-in.
                dialog.cancel();
                ReLoginDialog.resetReloginAccountId();
                NotificationController nc = NotificationController.getInstance(getActivity());
                if (nc != null) {
                    nc.showLoginFailedNotification(accountId);
                }
                break;
            default:
                break;
        }
    }

    private void initiateCheckSettingsFragment(int checkMode) {
        // The same mode value goes to both the check fragment and its progress dialog.
        Fragment f = AccountCheckSettingsFragment.newInstance(checkMode);
        Fragment d = CheckSettingsProgressDialogFragment.newInstance(checkMode);

        FragmentManager fragmentManager = getFragmentManager();

        // Both fragments are added without a container in one transaction and pushed as one
        // back-stack entry named "back", so a back press removes them together. Their tags let
        // other code find them.
        fragmentManager.beginTransaction().add(f, "AccountCheckSettingsFragment")
                .add(d, "CheckProgressDialog").addToBackStack("back").commit();
    }
}
