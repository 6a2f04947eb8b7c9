/*
 * Final setup screen: shows the new account's name and address, and shows contacts and calendar
 * rows according to the platform's automatic-sync settings. It also offers inbox, account settings
 * and add-account buttons. Any click re-initialises SetupData and finishes the activity, so setup
 * state does not carry past this screen.
 */
package com.android.email.activity.setup;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.android.email.R;
import com.android.email.activity.ActivityHelper;
import com.android.email.ui.MailActivity;
import com.android.email.login.activity.WelcomeActivity;
import com.android.emailcommon.provider.Account;

/**
 * Final setup screen.
 */
public class AccountSetupSummary extends AccountSetupActivity implements View.OnClickListener {

    /**
     * Starts the summary without extras, and onCreate reads the account to show from SetupData.
     */
    public static void actionSummary(Activity fromActivity) {
        Intent i = new Intent(fromActivity, AccountSetupSummary.class);
        fromActivity.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityHelper.debugSetWindowFlags(this);

        setContentView(R.layout.account_setup_summary);

        Account account = SetupData.getAccount();

        // Generate Account name
        ((TextView) findViewById(R.id.title)).setText(
                account.getDisplayName());
        ((TextView) findViewById(R.id.instructions)).setText(
                getString(R.string.account_setup_summary_ready, account.mEmailAddress));
        findViewById(R.id.inbox).setOnClickListener(this);
        findViewById(R.id.account_settings).setOnClickListener(this);
        findViewById(R.id.add_account).setOnClickListener(this);

        // For eas, each row appears only if automatic sync is on for the account under the
        // exchange account type, as AccountSetupSave's checkboxes set it. When isYahooHosted() is
        // true, only contacts is checked, under the yahoo type. If contacts sync is off and the
        // account manager holds an errorCode value for that account, the try-later error dialog is
        // shown.
        String protocol = account.mHostAuthRecv.mProtocol;
        if ("eas".equals(protocol)) {
            final android.accounts.Account acct;
            String easType = "com.android.exchange";
            acct = new android.accounts.Account(account.mEmailAddress, easType);
            if (ContentResolver.getSyncAutomatically(acct, "com.android.contacts")) {
                findViewById(R.id.sync_contacts).setVisibility(View.VISIBLE);
            }

            if (ContentResolver.getSyncAutomatically(acct, "com.android.calendar")) {
                findViewById(R.id.sync_calendar).setVisibility(View.VISIBLE);
            }
        }else if(account.mHostAuthRecv.isYahooHosted()){

            final android.accounts.Account acct;
            AccountManager accountManager = AccountManager.get(this);
            String yahooType = "com.amazon.pim.yahoo";
            acct = new android.accounts.Account(account.mEmailAddress, yahooType);

            if (ContentResolver.getSyncAutomatically(acct, "com.android.contacts")) {
                findViewById(R.id.sync_contacts).setVisibility(View.VISIBLE);
            } else if(accountManager.getUserData(acct, "errorCode") != null) {
                showErrorDialog(R.string.try_contacts_sync_later_text_summary_screen);
            }
        }
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public void onClick(View v) {
        // Inbox launches MailActivity with the provider form of the SetupData account, or
        // WelcomeActivity when SetupData has no account.
        int id = v.getId();
        Account account = SetupData.getAccount();
        switch (id) {
            case R.id.inbox:
                if (account != null) {
                MailActivity.launch(this, account.toProviderAccount());
            } else {
                startActivity(new Intent(this, WelcomeActivity.class));
            }
                break;
            case R.id.account_settings:
                startActivity(AccountSettings
                        .createAccountSettingsIntent(this, account.mId, null));
                break;
            case R.id.add_account:
                AccountSetupBasics.actionNewAccount(this, SetupData.isFromSystem());
                break;
        }
        // Force finish to end setup.
        SetupData.init(-1);
        // Reached after every click, including ids the switch does not handle.
        finish();
    }

    /**
     * Shows a cancelable alert with the contacts-sync error title, the given message and an OK
     * button that only dismisses it. Called from onCreate, it is already on the UI thread, so
     * runOnUiThread runs it immediately.
     */
    private void showErrorDialog(final int msgResId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(AccountSetupSummary.this)
                        .setIconAttribute(android.R.attr.alertDialogIcon).setTitle(
                                getString(R.string.contacts_sync_error_dlg_title))
                        .setMessage(getString(msgResId)).setCancelable(true)
                        .setPositiveButton(getString(R.string.okay_action),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                       dialog.dismiss();
                                    }
                                }).show();
            }
        });
    }
}
