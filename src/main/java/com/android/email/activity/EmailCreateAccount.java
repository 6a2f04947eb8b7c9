package com.android.email.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.amazon.pim.utils.SettingsCacheHelper;
import com.android.email.Email;
import com.android.email.R;
import com.android.email.activity.setup.AutonomousAccountCreator;
import com.android.email.activity.setup.SetupData;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;

import java.net.URISyntaxException;

/**
 * This activity is useful for creating accounts so that automation frameworks do not need to press
 * lot of buttons in order to create an account.
 *
 */
public class EmailCreateAccount extends Activity {

    private static final String TAG = "EmailCreateAccount";

    private static final String ACCOUNT_EMAIL = "ACCOUNT_EMAIL";
    private static final String ACCOUNT_NAME = "ACCOUNT_NAME";
    private static final String ACCOUNT_INCOMING_URI = "ACCOUNT_INCOMING_URI";
    private static final String ACCOUNT_OUTGOING_URI = "ACCOUNT_OUTGOING_URI";

    public String mAccountEmail;
    public String mAccountName;

    private String mDefaultSignature;

    private static final String MISSING_FIELDS_MSG =
            "Missing extra fields. "
                    + "Usage example - adbshell am start -a com.android.email.AUTO_CREATE_ACCOUNT "
                    + "-e ACCOUNT_EMAIL <email> "
                    + "-e ACCOUNT_NAME <name> "
                    + "-e ACCOUNT_INCOMING_URI <protocol>://<email @=%40>"
                    + ":<password>@<domain>:<port> "
                    + "ACCOUNT_OUTGOING_URI <protocol>://<email @=%40"
                    + ">:<password>@<domain>:<port>";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        mAccountEmail = intent.getStringExtra(ACCOUNT_EMAIL);
        mAccountName = intent.getStringExtra(ACCOUNT_NAME);
        mDefaultSignature = getString(R.string.email_account_default_signature);
        String incomingUri = intent.getStringExtra(ACCOUNT_INCOMING_URI);
        String outgoingUri = intent.getStringExtra(ACCOUNT_OUTGOING_URI);

        if ((mAccountEmail == null) || (mAccountName == null) || (incomingUri == null)) {
            Log.e(TAG, MISSING_FIELDS_MSG);
            finish();
        } else {
            creatingAccount(getApplicationContext(), incomingUri, outgoingUri);

            Email.setServicesEnabledSync(getApplicationContext());
        }
    }

    /**
     * Creates a runnable to be included into the account creation execution.
     * This is used because {@link AutonomousAccountCreator#createAccount} is the last call that is
     * executed and we want the activity to close once the account has been created.
     */
    private Runnable finishCallBack = new Runnable() {
        @Override
        public void run() {
            Email.setServicesEnabledSync(getBaseContext());
            SetupData.init(2);
            finish();
        }
    };

    /**
     * Populate account's with data that the activity would normally do when creating an account.
     * Note: this includes all required fields that will be used by the standard error checks not
     * only the ones that should be set.
     *
     * @param account to be passed
     */
    private void populateSetupData(Account account) {
        account.setRingtone(Settings.System.DEFAULT_NOTIFICATION_URI.toString());
        if (SettingsCacheHelper.getInstance().isEmailDefaultSignatureEnabled()) {
            account.setSignature(mDefaultSignature);
        }
        SetupData.setOtherProviderSetup(true);
        account.setSyncLookback(6);
    }

    /**
     * We have complete information to setup this new account. Kick off the finish op by saving the
     * given account setup and launch the queued operations by calling AutonomousAccountCreator.
     *
     * @param context is the activity context
     * @param incomingURI is the incoming uri for the email account
     * @param outgoingURI is the outgoing uri for the email account
     */
    private void creatingAccount(Context context, String incomingURI, String outgoingURI) {
        Log.v(TAG, "Begin creating account");
        SetupData.init(1);
        Account account = SetupData.getAccount();
        account.setEmailAddress(mAccountEmail);
        account.setDisplayName(mAccountName);
        account.setSenderName(mAccountName);
        SetupData.setFromSystem(true);
        SetupData.setAccountAuthenticatorResponse(null);
        // The service type is the incoming server's protocol (the uri's scheme).
        final String serviceType;
        try {
            // set the incoming server
            HostAuth hostAuth = account.getOrCreateHostAuthRecv(context);
            HostAuth.setHostAuthFromString(hostAuth, incomingURI);
            serviceType = hostAuth.mProtocol;
            // set the outgoing server
            HostAuth hostAuthOut = account.getOrCreateHostAuthSend(context);
            if (outgoingURI != null) {
                HostAuth.setHostAuthFromString(hostAuthOut, outgoingURI);
            } else {
                // if there is no outgoing server then copy incoming server
                HostAuth.setHostAuthFromString(hostAuthOut, incomingURI);
            }

            populateSetupData(account);

        } catch (URISyntaxException use) {
            // Only the reason is logged; the full message would contain the URI with its password
            Log.e(TAG, getString(R.string.account_setup_username_password_toast, use.getReason()));
            finish();
            return;
        }
        AutonomousAccountCreator.createAccount(account, context,
                finishCallBack, serviceType);

        Log.v(TAG, "done creating account");
    }
}
