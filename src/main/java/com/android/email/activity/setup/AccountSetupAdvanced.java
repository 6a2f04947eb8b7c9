/*
 * Hosts the incoming and outgoing server fragments for manual account setup, with IMAP/POP toggle
 * buttons and Next/Previous buttons. Each fragment reports through its own callback, and Next is
 * enabled only while both fragments report their input as usable. Pressing Next clears both
 * checked flags and checks the incoming server first. Each successful check either starts the
 * other fragment's check or, once both have passed, calls checkSettingsComplete with the intent's
 * extras. A failed check resets both flags, and the IMAP/POP buttons rewrite the receive protocol
 * on the shared SetupData account and make the incoming fragment reload.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.android.email.R;
import com.android.email.activity.ActivityHelper;
import com.android.email.activity.UiUtilities;
import com.amazon.pim.utils.ConnectionUtils;
import com.android.emailcommon.provider.Account;

/**
 * Activity to configure and check an Advanced account
 */
public class AccountSetupAdvanced extends AccountSetupActivity
    implements View.OnClickListener {

    /**
     * Latest enable state reported by each fragment. Both start false, so Next stays disabled
     * until each fragment has reported true at least once.
     */
    private boolean mIncomingEnabled;
    private boolean mOutgoingEnabled;
    private Button mNextButton;
    private AccountSetupIncomingFragment mIncomingFragment;
    private AccountSetupOutgoingFragment mOutgoingFragment;
    /**
     * Set when the matching server check returns CHECK_SETTINGS_OK, and cleared by onNext or by
     * any failed check. Together they decide whether a finished check starts the other server's
     * check or completes setup.
     */
    private boolean mIncomingServerChecked;
    private boolean mOutgoingServerChecked;
    private Button mImapButton;
    private Button mPopButton;
    private Button mPreviousButton;

    /**
     * Copies any extras onto the intent, and those extras come back through
     * getIntent().getExtras() when both checks pass.
     */
    public static void actionAdvancedSetup(Activity fromActivity, Bundle extras) {
        Intent i = new Intent(fromActivity, AccountSetupAdvanced.class);
        if(extras != null) {
            i.putExtras(extras);
        }
        fromActivity.startActivity(i);
    }

    /**
     * Clears the manual-setup flag in SetupData when this screen is destroyed. onCreate and
     * onResume set it, so it stays true while this activity is in use.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SetupData.setManualSetup(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SetupData.setManualSetup(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetupData.setManualSetup(true);

        ActivityHelper.debugSetWindowFlags(this);

        setContentView(R.layout.account_setup_advance);

        mIncomingFragment = (AccountSetupIncomingFragment)
            getFragmentManager().findFragmentById(R.id.setup_incoming_fragment);
        mOutgoingFragment = (AccountSetupOutgoingFragment)
            getFragmentManager().findFragmentById(R.id.setup_outgoing_fragment);
        mIncomingServerChecked = false;
        mOutgoingServerChecked = false;

        // A successful incoming check with the outgoing server still unchecked starts the outgoing
        // check. For example: Next, then incoming OK, then outgoing onNext, then outgoing OK, then
        // checkSettingsComplete.
        mIncomingFragment.setCallback(new AccountServerBaseFragment.Callback() {
            @Override
            public void onProceedNext(int checkMode, AccountServerBaseFragment target) {
                proceedNext(checkMode, target);
            }

            @Override
            public void onEnableProceedButtons(boolean enable) {
                mIncomingEnabled = enable;
                mNextButton.setEnabled(mIncomingEnabled && mOutgoingEnabled);
            }

            @Override
            public void onCheckSettingsComplete(int result, int setupMode) {
                if (result == AccountCheckSettingsFragment.CHECK_SETTINGS_OK) {
                    mIncomingServerChecked = true;
                    if (!mOutgoingServerChecked) {
                        // Still need to check the outgoing server
                        mOutgoingFragment.onNext();
                    } else {
                        // All settings are OK
                        checkSettingsComplete(getIntent().getExtras());
                    }
                } else {
                    // Clearing both flags means a later Next re-checks both servers instead of
                    // keeping an earlier pass.
                    mIncomingServerChecked = false;
                    mOutgoingServerChecked = false;
                }
            }

            @Override
            public void onHidePasswordCheckChanged() {
                // Force the outgoing checkbox to match the incoming checkbox
                mOutgoingFragment.showPasswordChanged();
            }
        });

        // Mirrors the incoming callback: if the outgoing check passes first, the incoming fragment
        // is checked next, and the show-password state is copied in the opposite direction.
        mOutgoingFragment.setCallback(new AccountServerBaseFragment.Callback() {
            @Override
            public void onProceedNext(int checkMode, AccountServerBaseFragment target) {
                proceedNext(checkMode, target);
            }

            @Override
            public void onEnableProceedButtons(boolean enable) {
                mOutgoingEnabled = enable;
                mNextButton.setEnabled(mIncomingEnabled && mOutgoingEnabled);
            }

            @Override
            public void onCheckSettingsComplete(int result, int setupMode) {
                if (result == AccountCheckSettingsFragment.CHECK_SETTINGS_OK) {
                    mOutgoingServerChecked = true;
                    if (!mIncomingServerChecked) {
                        // Still need to check the incoming server
                        mIncomingFragment.onNext();
                    } else {
                        // All settings are OK
                        checkSettingsComplete(getIntent().getExtras());
                    }
                } else {
                    mIncomingServerChecked = false;
                    mOutgoingServerChecked = false;
                }
            }

            @Override
            public void onHidePasswordCheckChanged() {
                // Force the incoming checkbox to match the outgoing checkbox
                mIncomingFragment.showPasswordChanged();
            }
        });

        mImapButton = UiUtilities.getView(this, R.id.imap);
        mPopButton = UiUtilities.getView(this, R.id.pop);
        Account account = SetupData.getAccount();
        // When the stored receive protocol is pop3, POP gets the orange highlight and IMAP turns
        // grey; for any other protocol the layout's colours stay as they are.
        if ("pop3".equals(account.mHostAuthRecv.mProtocol)) {
            Resources res = getResources();
            mImapButton.setTextColor(res.getColor(R.color.light_grey));
            mPopButton.setTextColor(res.getColor(R.color.orange));
        }
        mNextButton = UiUtilities.getView(this, R.id.next);
        mPreviousButton = UiUtilities.getView(this, R.id.previous);

        mImapButton.setOnClickListener(this);
        mPopButton.setOnClickListener(this);
        mNextButton.setOnClickListener(this);
        mPreviousButton.setOnClickListener(this);

        setResult(RESULT_CANCELED);
    }

    /**
     * add(fragment, tag) attaches the checker with no container view, and the back-stack entry
     * "back" lets Back pop it off. The target fragment passed in is handed to the checker.
     */
    private void proceedNext(int checkMode, AccountServerBaseFragment target) {
        // Show the Account Check Settings fragment and begin checking settings
        AccountCheckSettingsFragment checkerFragment =
            AccountCheckSettingsFragment.newInstance(checkMode, target);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(checkerFragment, AccountCheckSettingsFragment.TAG);
        transaction.addToBackStack("back");
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        // Previous acts like the system Back key, and ids other than the four buttons are ignored.
        switch (v.getId()) {
            case R.id.pop:
                onPop();
                break;
            case R.id.imap:
                onImap();
                break;
            case R.id.previous:
                onBackPressed();
                break;
            case R.id.next:
                onNext();
                break;
        }


    }

    /**
     * Does nothing when checkConnectivity returns false. Otherwise only the incoming check starts
     * here, and the outgoing check follows from the incoming callback.
     */
    private void onNext() {
        if (ConnectionUtils.checkConnectivity(this, true)) {
            mIncomingServerChecked = false;
            mOutgoingServerChecked = false;

            // Next, we're going to tell the incoming fragment to check its values; the
            // outgoing settings are checked from its callback
            mIncomingFragment.onNext();
        }
    }

    /**
     * Sets the receive protocol on the shared SetupData account to imap and updates its flags for
     * that protocol. It then sets check-settings mode 3 and reloads the incoming fragment so it
     * shows settings for the new protocol. onPop does the same for pop3 with the colours swapped.
     */
    private void onImap() {
        Resources res = getResources();
        mImapButton.setTextColor(res.getColor(R.color.orange));
        mPopButton.setTextColor(res.getColor(R.color.light_grey));
        Account account = SetupData.getAccount();
        account.mHostAuthRecv.mProtocol = "imap";
        AccountSetupBasics.setFlagsForProtocol(account, "imap");
        SetupData.setCheckSettingsMode(3);
        mIncomingFragment.reloadSettings();
    }


    private void onPop() {
        Resources res = getResources();
        mImapButton.setTextColor(res.getColor(R.color.light_grey));
        mPopButton.setTextColor(res.getColor(R.color.orange));
        Account account = SetupData.getAccount();
        account.mHostAuthRecv.mProtocol = "pop3";
        AccountSetupBasics.setFlagsForProtocol(account, "pop3");
        SetupData.setCheckSettingsMode(3);
        mIncomingFragment.reloadSettings();
    }



}
