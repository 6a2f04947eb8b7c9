/*
 * Shows a verification code taken from the launching intent and uses it to add an account. A tap
 * on the copy button puts the code on the clipboard and starts an account check task with the
 * intent's email, provider data and login type. The task reports back through onResult, which
 * creates the account on success or when the only error is that security policies are required;
 * any other error shows a toast and finishes the activity.
 */
package com.velberia.email.activity.setup.ntes;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.email.R;
import com.android.emailcommon.provider.Account;
import com.velberia.email.activity.setup.AccountSettingCheckTask;
import com.android.email.activity.setup.AccountSetupBasics;
import com.velberia.email.activity.setup.AccountSetupOptionsController;
import com.velberia.email.activity.setup.LoginServiceErrProm;
import com.velberia.email.activity.setup.SetupData;
import com.android.emailcommon.VendorPolicyLoader;
import com.velberia.emailcommon.mail.MessagingException;
import com.velberia.emailcommon.utility.Utility;
import com.velberia.mail.utils.ClipboardUtils;

public class NtesAuthCodeActivity extends NtesBaseActivity implements
        AccountSettingCheckTask.CheckAccountResult {

    public static final String AUTH_CODE = "auth_code";

    private String authCode;

    private String mEmail;

    private VendorPolicyLoader.Provider mProvider;
    private VendorPolicyLoader.Provider mDefaultProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ntes_auth_code);
        initData();
    }

    private void initData() {
        // All values come from the launching intent and are not restored from savedInstanceState;
        // a missing extra leaves its field null.
        authCode = getIntent().getStringExtra(AUTH_CODE);
        mEmail = getIntent().getStringExtra("email");
        mProvider = (VendorPolicyLoader.Provider) getIntent().getSerializableExtra("provider");
        mDefaultProvider = (VendorPolicyLoader.Provider) getIntent().getSerializableExtra("default_provider");

        TextView codeTv = (TextView) this.findViewById(R.id.ntes_auth_code_tv);
        codeTv.setText(authCode);
    }

    public void onClick(View v) {
        if (v.getId() == R.id.ntes_auth_code_bt) {
            ClipboardUtils.copy(authCode);
            // The code is copied before the check starts, so it stays on the clipboard whether or
            // not the check succeeds.
            checkProvider();
        }
    }

    private void checkProvider() {

        // The code from the intent is passed where the task takes the password; loginType defaults
        // to 0 when the intent lacks it.
        AccountSettingCheckTask mVerifyTask = new AccountSettingCheckTask(
                mEmail,authCode, 2,
                mProvider, mDefaultProvider, getApplicationContext(),
                0, null, getIntent().getIntExtra("loginType",
                0), true);
        mVerifyTask.setCheckAccountResult(this);
        // The progress dialog opens only when the task reports it started and shouldDismiss() is
        // false.
        if (mVerifyTask.excute() && !shouldDismiss()) {
            showProgressDialog();
        }

    }
    
    private void doAddAccountAndFinish(SetupData data) {
        Account account = data.getAccount();
        // The account is marked permanent before its settings are filled and it is handed to the
        // options controller for creation.
        account.setTemporary(false);
        // The sender name passed in is the account's own current value, so only the address fields
        // and protocol defaults change.
        populateSetupData(account.mSenderName, mEmail, data);
        AccountSetupOptionsController accountSetupOptionsController = new AccountSetupOptionsController(this,
                data, false);
        accountSetupOptionsController.createAccount(this, data, false);
    }
    
    public void populateSetupData(String userName,
            String emailAddress, SetupData setupData) {
        Account account = setupData.getAccount();
        account.setSenderName(userName);
        account.setEmailAddress(emailAddress);
        // The display name is set to the full email address.
        account.setDisplayName(emailAddress);
        
        AccountSetupBasics.setDefaultsForProtocol(this, account);
    }

    @Override
    public void onResult(SetupData data, MessagingException me, LoginServiceErrProm.Result errorResult) {
        // The result is acted on only when shouldDismiss() reports true; otherwise it is dropped
        // and the progress dialog stays.
        if (!shouldDismiss()) {
            return;
        }
        dismissProgressDialog();
        if (me == null) {
            doAddAccountAndFinish(data);
        } else if ((me.getExceptionType() == MessagingException.SECURITY_POLICIES_REQUIRED)) {
                doAddAccountAndFinish(data);
        } else {
            Utility.showToast(R.string.system_account_create_failed);
            finish();
        }
    }

}
