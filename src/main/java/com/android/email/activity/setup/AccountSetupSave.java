/*
 * Shows the account being set up, lets the user opt in or out of contacts and calendar sync, and
 * saves the account in stages. Save sets flags on the SetupData account, then on a serial
 * background task commits it and registers it with the account manager. The callback runs
 * optionsComplete on the UI thread, which clears the incomplete flag and either goes through the
 * security screen (request code 1) or calls saveAccountAndFinish directly. That method clears the
 * security-hold flag, commits again, starts services and a backup, and opens the summary screen,
 * possibly after a second security screen using REQUEST_SECURITY.
 */
package com.android.email.activity.setup;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.amazon.pim.metrics.PimMetricsLoggingHelper;
import com.android.email.Email;
import com.android.email.R;
import com.android.email.activity.ActivityHelper;
import com.android.email.provider.AccountBackupRestore;
import com.android.email.service.EmailServiceUtils;
import com.android.email.service.MailService;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.utility.EmailAsyncTask;

/**
 * Activity that shows the configured account, lets the user choose contacts/calendar sync
 * and saves the account.
 */
public class AccountSetupSave extends Activity
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Records whether the progress dialog was showing, so onCreate can show it again after the
     * activity is recreated.
     */
    private static final String PROGRESS_DIALOG_KEY = "ProgressDialog";

    /**
     * Used by saveAccountAndFinish for the security screen. optionsComplete uses the literal 1
     * instead, and onActivityResult tells the two apart.
     */
    protected final static int REQUEST_SECURITY = 0;

    private ProgressDialog mProgressDialog;


    /**
     * The user's sync choices, true until a checkbox changes them. addAccount ANDs them with the
     * protocol-based defaults when the account is registered.
     */
    private boolean mSyncContacts = true;
    private boolean mSyncCalendar = true;

    public static void actionSave(Activity fromActivity, Bundle extras) {
        Intent i = new Intent(fromActivity, AccountSetupSave.class);
        if(extras != null) {
            i.putExtras(extras);
        }
        fromActivity.startActivity(i);
    }

    /**
     * Unlike actionSave, this only builds the intent, without extras, and leaves starting it to
     * the caller.
     */
    public static Intent actionSaveIntent(Context context) {
        return new Intent(context, AccountSetupSave.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityHelper.debugSetWindowFlags(this);

        setContentView(R.layout.account_setup_save);
        Account account = SetupData.getAccount();

        // Generate Account name
        ((TextView) findViewById(R.id.title)).setText(
                account.getDisplayName());
        ((TextView) findViewById(R.id.email)).setText(account.mEmailAddress);

        CheckBox contactsCheck = ((CheckBox) findViewById(R.id.sync_contacts_check));
        contactsCheck.setOnCheckedChangeListener(this);

        CheckBox calendarCheck = ((CheckBox) findViewById(R.id.sync_calendar_check));
        calendarCheck.setOnCheckedChangeListener(this);

        findViewById(R.id.save).setOnClickListener(this);

        // Both rows are shown for eas. When isYahooHosted() is true only the contacts row is
        // shown, and other protocols keep the layout's visibility.
        String protocol = account.mHostAuthRecv.mProtocol;
        if ("eas".equals(protocol)) {
            findViewById(R.id.sync_contacts).setVisibility(View.VISIBLE);
            findViewById(R.id.sync_calendar).setVisibility(View.VISIBLE);
        } else if (account.mHostAuthRecv.isYahooHosted()) {
            findViewById(R.id.sync_contacts).setVisibility(View.VISIBLE);
        }

        setResult(RESULT_CANCELED);
        // Shows the dialog again if a save was in progress when the state was saved in
        // onSaveInstanceState.
        if (savedInstanceState != null
                && savedInstanceState.getBoolean(PROGRESS_DIALOG_KEY, false)) {
            showProgressDialog();
        }
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.save) {
            addAccount();
        }
    }

    /**
     * Marks the account incomplete before anything is written. The stored record keeps that flag
     * until optionsComplete clears it after the account manager callback.
     */
    private void addAccount() {

        showProgressDialog();
        final Account account = SetupData.getAccount();

        final String protocol = account.mHostAuthRecv.mProtocol;
        final boolean eas = "eas".equals(protocol);
        final boolean yahoo = account.mHostAuthRecv.isYahooHosted();

        account.mFlags |= Account.FLAGS_INCOMPLETE;

        // Protocol defaults: calendar sync only for eas, and contacts sync for eas or when
        // isYahooHosted() is true. For example, a non-eas account with isYahooHosted() true and
        // contacts left checked registers with contacts on and calendar off.
        final boolean syncCalendar = eas;
        final boolean syncContacts = eas || yahoo;

        // Only eas accounts with a policy in SetupData are put on security hold. optionsComplete
        // checks this flag to decide whether the security screen comes first.
        if (eas && SetupData.getPolicy() != null) {
            // Set the security hold flag for eas accounts with policy
            account.mFlags |= Account.FLAGS_SECURITY_HOLD;

            // Set the proper policy into the account
            account.mPolicy = SetupData.getPolicy();
        }

        // Clear flag 0x800 for pop3 accounts
        if ("pop3".equals(protocol)) {
            account.mFlags &= ~0x800;
        }

        final AccountManagerCallback<Bundle> callback = mAccountManagerCallback;

        // The serial task commits settings before registering the account. mSyncCalendar and
        // mSyncContacts are read when the task runs, not when Save is tapped.
        EmailAsyncTask.runAsyncSerial(new Runnable() {
            @Override
            public void run() {
                // Add accounts settings first.
                Context context = AccountSetupSave.this;
                AccountSettingsUtils.commitSettings(AccountSetupSave.this, account);
                // Add the account into the AccountManager. And set sync info based on the flags
                // we have above.
                MailService.setupAccountManagerAccount(context, account,
                        true, syncCalendar & mSyncCalendar, syncContacts & mSyncContacts, callback);
            }
        });
    }

    /**
     * Creates the dialog once and reuses it afterwards. The user cannot cancel it, and this class
     * dismisses it only in onDestroy.
     */
    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setMessage(getString(R.string.account_setup_save_account));
            mProgressDialog.setCancelable(false);
        }

        mProgressDialog.show();
    }

    /**
     * Final save stage, reached from optionsComplete either directly or after the security screen
     * with request code 1. If Account.isSecurityHold still reports a hold for this id, the
     * security screen opens with REQUEST_SECURITY and onActivityResult opens the summary
     * afterwards. Otherwise the summary opens directly.
     */
    private void saveAccountAndFinish() {
        EmailAsyncTask.runAsyncSerial(new Runnable() {
            @Override
            public void run() {
                Context context = AccountSetupSave.this;
                Account account = SetupData.getAccount();
                // Clear the security flag in the account, as we're done with it
                account.mFlags &= ~Account.FLAGS_SECURITY_HOLD;
                // Save the account
                AccountSettingsUtils.commitSettings(context, account);

                Email.setServicesEnabledSync(context);
                EmailServiceUtils.startExchangeService(context);

                AccountBackupRestore.backup(context);

                // Check security hold state if required - mostly used by EAS accounts
                if (Account.isSecurityHold(context, account.mId)) {
                    Intent i = AccountSecurity.actionUpdateSecurityIntent(
                            context, account.mId, false);
                    startActivityForResult(i, REQUEST_SECURITY);
                } else {
                    // Start the summary activity
                    startActivity(AccountSetupBasics.actionSummaryIntent(
                            AccountSetupSave.this, false));
                }
            }
        });
    }

    /**
     * Applies a checkbox change at once to automatic sync for a platform account named by the
     * email address. It uses the yahoo account type when isYahooHosted() is true and the exchange
     * type otherwise, and records the choice for addAccount. Nothing happens when SetupData has no
     * account.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Account account = SetupData.getAccount();
        if (account != null) {
            boolean yahooHosted = false;
            HostAuth authRecv = account.mHostAuthRecv;
            if (authRecv != null) {
                yahooHosted = authRecv.isYahooHosted();
            }
            android.accounts.Account acct;
            if (yahooHosted) {
                acct = new android.accounts.Account(account.getEmailAddress(), "com.amazon.pim.yahoo");
            } else {
                acct = new android.accounts.Account(account.getEmailAddress(), "com.android.exchange");
            }

            int id = buttonView.getId();
            switch (id) {
                case R.id.sync_contacts_check:
                    ContentResolver.setSyncAutomatically(acct,
                            "com.android.contacts", isChecked);
                    mSyncContacts = isChecked;
                    break;
                case R.id.sync_calendar_check:
                    ContentResolver.setSyncAutomatically(acct,
                            "com.android.calendar", isChecked);
                    mSyncCalendar = isChecked;
                    break;
            }
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both requests lead forward: REQUEST_SECURITY (0) opens the summary, and 1 continues with
        // saveAccountAndFinish. The result code is not checked in either case.
        if (requestCode == REQUEST_SECURITY) {
            // Start the summary activity
            startActivity(AccountSetupBasics.actionSummaryIntent(
                    AccountSetupSave.this, false));
        } else if (requestCode == 1) {
            // Returned from the security update started in optionsComplete()
            saveAccountAndFinish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Return whether the first account has just been created.  It looks for exactly 1 account.
     * Returns false if no accounts or more than one account.
     */
    private boolean isFirstAccount() {
        boolean retValue = false;
        // See if the account we're setting up will be the first
        Cursor tempCursor = getContentResolver().query(Account.CONTENT_URI,
                Account.ID_PROJECTION, null, null, null);
        // A null cursor counts as not first. optionsComplete commits the account before starting
        // this check, so one row means the new account is the only one.
        if (tempCursor != null) {
            try {
                int nAccounts = tempCursor.getCount();
                if (nAccounts == 1) {
                    retValue = true;
                } else {
                    retValue = false;
                }
            } finally {
                tempCursor.close();
            }
        }
        return retValue;
    }

    /**
     * This creates a NEW_USER metric.  If an email provider name is present, it gets sent
     * with it.
     */
    private void reportNewUserMetric() {
        String emailProviderName = null;
        final Intent intent = getIntent();
        final Bundle bundle = intent.getExtras();
        // The provider name comes from this activity's launch extras, such as those actionSave
        // copies. It must match an AccountDomains constant name, because Enum.valueOf throws
        // IllegalArgumentException for any other string.
        if (bundle != null  && bundle.containsKey("EMAIL_PROVIDER_NAME")) {
            emailProviderName = bundle.getString("EMAIL_PROVIDER_NAME");
        }
        //if there is no email provider information, don't add providerName to the metric
        if (emailProviderName == null) {
            PimMetricsLoggingHelper.incrementCounters(PimMetricsLoggingHelper.Components.PIM_USAGE,
                    PimMetricsLoggingHelper.Events.NEW_USER);
        } else {
            PimMetricsLoggingHelper.incrementCounters(PimMetricsLoggingHelper.Components.PIM_USAGE,
                    PimMetricsLoggingHelper.Events.NEW_USER,
                    PimMetricsLoggingHelper.AccountDomains.valueOf(
                            emailProviderName));
        }
    }

    /**
     * Runs on the UI thread from the account manager callback. It answers any pending
     * authenticator response once and drops it, clears the incomplete flag and commits
     * synchronously, then starts the first-account metric check in parallel.
     */
    private void optionsComplete() {
        AccountAuthenticatorResponse authenticatorResponse = SetupData
                .getAccountAuthenticatorResponse();
        if (authenticatorResponse != null) {
            authenticatorResponse.onResult(null);
            SetupData.setAccountAuthenticatorResponse(null);

        }

        final Account account = SetupData.getAccount();
        account.mFlags &= ~Account.FLAGS_INCOMPLETE;
        AccountSettingsUtils.commitSettings(AccountSetupSave.this, account);
        EmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                // If this is the first account, report it to the metrics.  Looks into
                // the DB for the accounts count, so needs to be run in an async task
                if (isFirstAccount()) {
                    reportNewUserMetric();
                }
            }
        });

        // Check security hold state if required - mostly used by EAS accounts
        if ((account.mFlags & Account.FLAGS_SECURITY_HOLD) != 0) {
            // The security hold set in addAccount sends the user through the security screen
            // first, and its result (request 1) continues with saveAccountAndFinish.
            Intent i = AccountSecurity.actionUpdateSecurityIntent(
                this, account.mId, false);
            startActivityForResult(i, 1);
        } else {
            saveAccountAndFinish();
        }
    }
    /**
     * Given to setupAccountManagerAccount by addAccount. The future's result is ignored, and
     * optionsComplete is posted to the UI thread with runOnUiThread.
     */
    AccountManagerCallback<Bundle> mAccountManagerCallback = new AccountManagerCallback<Bundle>() {
        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    optionsComplete();
                }
            });
        }
    };

    @Override
    protected void onDestroy() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves SetupData together with the dialog flag, because the setup state is kept in
        // SetupData rather than in this activity's fields.
        SetupData.save(outState);
        outState.putBoolean(PROGRESS_DIALOG_KEY,
                mProgressDialog != null && mProgressDialog.isShowing());
    }


}
