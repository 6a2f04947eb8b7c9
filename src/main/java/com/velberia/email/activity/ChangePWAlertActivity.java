/*
 * Shows a modal password prompt for an Account whose login failed, then checks the new credentials
 * before saving them. onCreate unpacks the Account from the nested Bundle built by actionCPWA or
 * actionAccountSettings, loads both HostAuths and calls popPWDlg. The positive button fills
 * mPassword and mSMTPPassword and calls checkLogin, which adds an AccountCheckSettingsFragment.
 * That fragment answers through onAccountCheckDone. On success the passwords are written to both
 * HostAuths on a pool thread and the activity finishes. Result 1 or 4 reopens the dialog with a
 * matching title. isChecking keeps the dialog's dismiss listener from finishing the activity once
 * a check has started.
 */
package com.velberia.email.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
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

import androidx.fragment.app.FragmentTransaction;

import com.android.email.R;
import com.android.emailcommon.provider.Account;
import com.email.sdk.provider.Account2;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.service.EmailServiceProxy;
import com.android.email.NotificationController;
import com.android.email.activity.setup.AccountCheckSettingsFragment;
import com.velberia.email.activity.setup.DomainHelper;
import com.velberia.email.activity.setup.OAuthAuthenticationActivity;
import com.velberia.email.activity.setup.SetupData;
import com.android.email.service.EmailServiceUtils;
import com.velberia.emailcommon.Logging;
import com.velberia.emailcommon.utility.Utility;
import com.velberia.log.utils.LogUtils;
import com.android.email.preferences.AccountPreferences;
import com.velberia.mail.utils.ThreadPoolUtil;
import com.velberia.mail.utils.Utils;
import com.norvavio.mail.appcompat.app.AppCompatActivity;
import com.norvavio.mail.appcompat.app.Fragment;
import com.norvavio.multiwindow.main.ui.toast.ToastHelper;

import java.lang.reflect.Field;

import miuix.appcompat.app.WpsAlertDialog;

public class ChangePWAlertActivity extends AppCompatActivity implements SetupData.SetupDataContainer, AccountCheckSettingsFragment.Callbacks, TextView.OnEditorActionListener {


    /**
     * One key serves two levels: it names the intent extra that holds a Bundle, and also the
     * Parcelable Account inside that Bundle. onCreate reads them in that order.
     */
    public static final String EXTRA_LOGIN_WARNING_FOR_ACCOUNT = "AccountSettings.for_account";
    public static final String EXTRA_LOGIN_WARNING_REASON_FOR_ACCOUNT = "AccountSettings.for_account_reason";
    public static final String SHOW_CHANGE_PW_DIALOG = "show_change_pw_dialog";
    private static final String TAG = "ChangePWAlertActivity";

    private WpsAlertDialog mAlertDialog;
    private SetupData mSetupData;
    private EditText mPasswordView;
    /**
     * Holds the last result from onAccountCheckDone. It starts at 0, which makes popPWDlg use the
     * generic account_failure title and the branch that applies the typed text to both servers.
     * Values 4 and 1 choose the SMTP and IMAP variants.
     */
    private int mErrorType;
    /**
     * mPassword goes to the receive HostAuth and mSMTPPassword to the send HostAuth. The positive
     * button fills both, and onAccountCheckDone applies them again after a successful check.
     */
    private String mPassword;
    private String mSMTPPassword;
    private Account mAccount;
    private ImageView mShowPasswordImageButton;
    private Context mContext;
    private TextView mDisplayName;
    private boolean isChecking = false;

    /**
     * 密码更新
     *
     * @param mAccount
     */
    public void checkLogin(Account mAccount) {
        try {
            // The parameter hides the field here. The email comes from this.mAccount and
            // everything else uses the argument. popPWDlg passes the field itself, so both refer
            // to the same object.
            String email = this.mAccount.getEmailAddress();
            // Repeats the positive button's empty-password check. A direct caller with an empty
            // value gets the toast, and no check starts.
            if (mPassword.length() < 1) {
                Utility.showToast(R.string.perference_change_pw_notnull_tips, Toast.LENGTH_SHORT);
                return;
            } else if (mSMTPPassword.length() < 1) {
                Utility.showToast(R.string.perference_change_pw_notnull_tips, Toast.LENGTH_SHORT);
                return;
            }
            mAccount.setEmailAddress(email);
            HostAuth hostAuthRecv = mAccount.getOrCreateHostAuthRecv(this);
            // Only the in-memory HostAuths change here. Nothing in this method writes them to
            // storage; onAccountCheckDone does that on success.
            hostAuthRecv.mPassword = mPassword;
            HostAuth hostAuthSend = mAccount.getOrCreateHostAuthSend(this);
            hostAuthSend.mPassword = mSMTPPassword;
            // Replaces mSetupData with one holding the edited account. onSaveInstanceState stores
            // this object, so a recreated activity gets it back.
            mSetupData = new SetupData(3, mAccount);
            android.app.Fragment f = AccountCheckSettingsFragment.newInstance(null, mSetupData);
            f.setTargetFragment(null, 3);
            android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(f, "TAG");
            // commitAllowingStateLoss lets the check start even if instance state was already
            // saved. If the activity is then recreated, the fragment may be lost.
            ft.commitAllowingStateLoss();
            // Set only after the commit. An empty password returns earlier and leaves it false, so
            // closing the dialog still finishes the activity.
            isChecking = true;
        } catch (Exception e) {
            // Any exception while preparing the check is logged and printed. isChecking stays
            // unchanged.
            LogUtils.d(Logging.LOG_TAG, "Error while trying to invoke store settings.", e);
            e.printStackTrace();
        }
    }

    @Override
    public void onAccountCheckDone(int result, SetupData setupData) {
        // Stored before the branch, so a reopened dialog takes its title and password split from
        // this result.
        mErrorType = result;
        if (result == AccountCheckSettingsFragment.CHECK_SETTINGS_OK) {
            Account account = setupData.getAccount();
            // The passwords are copied onto the HostAuths taken from the returned SetupData,
            // because those objects are the ones update() writes below.
            HostAuth recvAuth = account.getOrCreateHostAuthRecv(this);
            HostAuth sendAuth = account.getOrCreateHostAuthSend(this);
            if (recvAuth != null) {
                recvAuth.mPassword = mPassword;
            }
            if (sendAuth != null) {
                sendAuth.mPassword = mSMTPPassword;
            }
            // The database writes run on the shared pool, off the UI thread. The toast, broadcast
            // and finish below do not wait for them.
            ThreadPoolUtil.getCommonThreadPool().execute(() -> {
                if (recvAuth != null)
                    recvAuth.update(ChangePWAlertActivity.this, recvAuth.toContentValues());
                if (sendAuth != null)
                    sendAuth.update(ChangePWAlertActivity.this, sendAuth.toContentValues());
            });

            String domain = account.getDomain();
            int toastTips = R.string.perference_change_pw_ok_tips;
            // Domains matching isContainNetEase2 get the auth-code success text instead of the
            // password text.
            if (DomainHelper.isContainNetEase2(domain)) toastTips = R.string.perference_change_auth_ok_tips;
            Utility.showToast(toastTips, Toast.LENGTH_SHORT);
            EmailServiceProxy serviceProxy = EmailServiceUtils.getServiceForAccount(this, account.mId);
            ToastHelper.sendToastBarStatusBroadcast(true, 64, setupData.getAccount().mId);
            try {
                // A RemoteException from the service is only printed. finish still runs.
                serviceProxy.updateFolderList(account.mId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            finish();
        } else {
            // Only 1 and 4 reopen the dialog. Other failure results do nothing in this method.
            if (1 == result || 4 == result) {
                popPWDlg();
            }
        }
    }

    /**
     * Builds an explicit intent for this activity. The Account is nested in a Bundle, which is
     * what onCreate expects.
     */
    public static Intent actionCPWA(Context context, Account mAccount, String reason) {
        Intent intent = new Intent(context, ChangePWAlertActivity.class);
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_LOGIN_WARNING_FOR_ACCOUNT, mAccount);
        intent.putExtra(EXTRA_LOGIN_WARNING_FOR_ACCOUNT, args);
        intent.putExtra(EXTRA_LOGIN_WARNING_REASON_FOR_ACCOUNT, reason);
        return intent;
    }

    /**
     * Carries the same extras as actionCPWA plus SHOW_CHANGE_PW_DIALOG, but sets no component, so
     * the caller must choose the target. FLAG_ACTIVITY_NEW_TASK allows starting it from a
     * non-Activity context.
     */
    public static Intent actionAccountSettings(Context context, Account mAccount, String reason) {
        final Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        final Bundle args = new Bundle();
        args.putParcelable(EXTRA_LOGIN_WARNING_FOR_ACCOUNT, mAccount);
        intent.putExtra(EXTRA_LOGIN_WARNING_FOR_ACCOUNT, args);
        intent.putExtra(EXTRA_LOGIN_WARNING_REASON_FOR_ACCOUNT, reason);
        intent.putExtra(SHOW_CHANGE_PW_DIALOG, true);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.alert_activity);
        // Runs before anything else, so mSetupData is never null once onCreate has passed this
        // point.
        restoreSetupData(savedInstanceState);
        overridePendingTransition(0, 0);
        View view = findViewById(android.R.id.content);
        // A tap on the content area outside the dialog closes the activity with no transition
        // animation.
        view.setOnClickListener(v -> {
            finish();
            overridePendingTransition(0, 0);
        });
        Intent intent = getIntent();
        // This needs the nested Bundle that actionCPWA or actionAccountSettings put in the intent.
        Bundle bundle = intent.getBundleExtra(EXTRA_LOGIN_WARNING_FOR_ACCOUNT);
        mAccount = bundle.getParcelable(EXTRA_LOGIN_WARNING_FOR_ACCOUNT);
        // Without an account, the activity stays open and shows no dialog.
        if (null == mAccount) return;
        // Both HostAuths are loaded now because the positive button reads stored passwords through
        // their mPassword.
        mAccount.mHostAuthRecv = mAccount.getOrCreateHostAuthRecv(this);
        mAccount.mHostAuthSend = mAccount.getOrCreateHostAuthSend(this);
        // The first dialog has mErrorType 0, so it shows the generic title and the positive button
        // gives the typed text to both servers.
        popPWDlg();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog window from outliving the activity.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // Saved under the key that restoreSetupData reads. An IllegalStateException is only
            // printed.
            outState.putParcelable("com.android.email.setupdata", mSetupData);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    /**
     * Looks first in the saved state, then in the launching intent's extras, and otherwise creates
     * an empty SetupData, so mSetupData is non-null afterwards.
     */
    private void restoreSetupData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mSetupData = savedInstanceState.getParcelable("com.android.email.setupdata");
        } else {
            final Bundle extras = getIntent().getExtras();
            if (extras != null) {
                mSetupData = extras.getParcelable("com.android.email.setupdata");
            }
        }
        if (mSetupData == null) {
            mSetupData = new SetupData();
        }
    }

    /**
     * Inflates a new password view and points mPasswordView and mDisplayName at it, so each dialog
     * replaces the views the positive button reads. isNetEase2 chooses the auth-code tip text.
     */
    private View getContentViews(String accountName, boolean isNetEase2) {
        LinearLayout views = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.changpw_dialog_content, null);
        mDisplayName = (TextView) views.findViewById(R.id.change_pw_dialog_tips);
        mPasswordView = (EditText) views.findViewById(R.id.change_pw_dialog_edit);
        mPasswordView.setOnEditorActionListener(this);
        if (isNetEase2) {
            mDisplayName.setText(getString(R.string.changepw_dialog_auth_tips, accountName));
        } else {
            mDisplayName.setText(getString(R.string.changepw_dialog_tips, accountName));
        }
        mShowPasswordImageButton = views.findViewById(R.id.account_password_show);
        mShowPasswordImageButton.setOnClickListener(new View.OnClickListener() {
            // Each listener instance keeps its own flag, which starts false, so the first tap on a
            // new dialog's button shows the text.
            boolean isShowing = false;

            @Override
            public void onClick(View v) {
                isShowing = !isShowing;
                if (isShowing) {
                    mPasswordView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // Puts the cursor back at the end of the text after the transformation method
                    // changes.
                    mPasswordView.setSelection(mPasswordView.getEditableText().toString().length());
                    ((ImageView) v).setImageResource(Utils.isDarkMode() ? R.drawable.password_show_press_dark : R.drawable.password_show_press);
                    v.setContentDescription(getResources().getString(R.string.hide_password));
                } else {
                    mPasswordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mPasswordView.setSelection(mPasswordView.getEditableText().toString().length());
                    ((ImageView) v).setImageResource(Utils.isDarkMode() ? R.drawable.password_show_normal_dark : R.drawable.password_show_normal);
                    v.setContentDescription(getResources().getString(R.string.show_password));

                }
            }
        });
        return views;
    }

    /**
     * View for Account2.TYPE_QQ accounts. It shows the display name instead of the address, has no
     * show-password toggle, and its clear button empties the field.
     */
    private View getQQChangePwdViews() {
        LinearLayout views = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.qq_auth_changpw_dialog_content, null);
        mDisplayName = (TextView) views.findViewById(R.id.change_pw_dialog_tips);
        mDisplayName.setText(getString(R.string.qq_changepw_dialog_tips, mAccount.getDisplayName()));
        mPasswordView = (EditText) views.findViewById(R.id.change_pw_dialog_edit);
        mPasswordView.setOnEditorActionListener(this);
        views.findViewById(R.id.clear_auth_code).setOnClickListener(v -> mPasswordView.getEditableText().clear());
        return views;
    }

    /**
     * Builds a new dialog on every call and dismisses any dialog still showing first. isChecking
     * decides whether that dismissal also finishes the activity.
     */
    private void popPWDlg() {

        if (null != mAlertDialog && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
        boolean isQQ = mAccount.mType == Account2.TYPE_QQ;
        String accountName = mAccount.getEmailAddress();
        WpsAlertDialog.Builder builder = new WpsAlertDialog.Builder(this);
        /// 如果是收邮件没有收到的情况，则登录失败的标题修改为收件箱密码错误，
        // 如果发邮件没有发送成功的情况，则登录失败的标题修改为SMTP密码错误
        String titleText = getString(R.string.account_failure);
        if (mErrorType == 4) titleText = getString(R.string.smtp_password_error);
        else if (mErrorType == 1) titleText = getString(R.string.imap_password_error);
        builder.setTitle(titleText);
        if (!isQQ) {
            builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
                            dialog.dismiss();
                            finish();

                    });
        } else {
            // For TYPE_QQ the negative button opens OAuthAuthenticationActivity with the account
            // address and does not call finish itself.
            builder.setNegativeButton(R.string.obtain_new_auth_code, (dialog, which) -> {
                            Intent intent = new Intent(this, OAuthAuthenticationActivity.class);
                            intent.putExtra("email_address", mAccount.getEmailAddress());
                            startActivity(intent);

            });
        }

        String domain = mAccount.getDomain();

        // In the non-TYPE_QQ view, domains matching either isContainNetEase2 or isContainQQ2 get
        // the auth tip text.
        builder.setView(isQQ ? getQQChangePwdViews() : getContentViews(accountName, (DomainHelper.isContainNetEase2(domain) || DomainHelper.isContainQQ2(domain))));
        builder.setPositiveButton(isQQ ? R.string.user_new_auth_code : R.string.ok, (dialog, which) -> {
            AccountPreferences accountPreferences = AccountPreferences.get(mContext, mAccount.getEmailAddress());
            // With independent SMTP verification, only the failing server takes the typed text.
            // The other keeps its stored password (mPassword). Otherwise both get the same
            // text.
            if (accountPreferences.isSMTPIndependentVerification() && mErrorType == 4) {
                // SMTP独立验证，且SMTP验证错误
                mSMTPPassword = mPasswordView.getText().toString();
                mPassword = mAccount.mHostAuthRecv.mPassword;
            } else if (accountPreferences.isSMTPIndependentVerification() && mErrorType == 1) {
                // SMTP独立验证，且收件箱验证错误
                mPassword = mPasswordView.getText().toString();
                mSMTPPassword = mAccount.mHostAuthSend.mPassword;
            } else {
                // SMTP非独立验证
                mPassword = mPasswordView.getText().toString();
                mSMTPPassword = mPasswordView.getText().toString();
            }
            // Both values are checked whichever branch ran. With independent verification and
            // mErrorType 4, an empty stored receive password still stops here.
            if (mPassword.length() < 1 || mSMTPPassword.length() < 1) {
                Utility.showToast(R.string.perference_change_pw_notnull_tips, Toast.LENGTH_SHORT);
                return;
            }
            checkLogin(mAccount);
        });
        mAlertDialog = builder.create();
        // Touches outside the dialog do not close it, so only the buttons or the back key can.
        mAlertDialog.setCanceledOnTouchOutside(false);

        // Any dismissal before a check has started finishes the activity, so cancelling the dialog
        // or backing out of it leaves nothing on screen.
        mAlertDialog.setOnDismissListener(dialog -> {
            if (!isChecking) finish();
        });
        mAlertDialog.show();
    }

    /**
     * Writes the mShowing field, declared on the dialog's superclass, through reflection. Any
     * failure is only printed.
     */
    private void setDialogCloseable(boolean closeable, DialogInterface dialog) {
        try {
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            if (closeable) {
                field.setAccessible(false);
                field.set(dialog, true);
            } else {
                field.setAccessible(true);
                field.set(dialog, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cancelNotify(long account) {
        NotificationController.getInstance(this).cancelLoginFailedNotification(account);
    }

    @Override
    public SetupData getSetupData() {
        return mSetupData;
    }

    @Override
    public void setSetupData(SetupData setupData) {
    }

    /** The check reports a failure through onAccountCheckDone too; nothing more to do here. */
    @Override
    public void onCheckFailed(int result, HostAuth badAuth) {
    }

    public void onAutoDiscoverComplete(int result, SetupData setupData) {

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // On any editor action, focus moves to the next view below. Returning false when there is
        // none or focus is refused lets the default action run.
        View next = v.focusSearch(View.FOCUS_DOWN);
        if (next != null) {
            if (!next.requestFocus(View.FOCUS_DOWN)) {
                return false;
            }
            return true;

        }
        return false;
    }
}
