/*
 * Lists the accounts the email provider reports as not yet validated, and closes itself once none
 * are left. On create and on restart, startLoading queries URI_ACCOUNTS_NOT_VALIDATED on a
 * background thread. Each row is wrapped in a ValidateAccount holding its status text and button
 * state, and the list goes to a ValidateAccountAdapter. An empty result sets the MailPrefs
 * launch-validation flag to false and finishes. Running adapter work is stopped both before a
 * reload and in onStop.
 */
package com.huawei.email.activity.setup.snt;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import com.android.emailcommon.provider.Account;
import com.android.email.preferences.MailPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * A activity to show ValidateAccount entries.
 */
public class ValidateAccountActivity extends Activity {
    /** ValidateAccountListItem list view */
    private ListView mListView;
    /** ValidateAccount adapter */
    private ValidateAccountAdapter mAdapter;

    /** Uri to get handled accounts */
    public static final Uri URI_ACCOUNTS_NOT_VALIDATED = Uri
            .parse("content://com.android.email.provider/acctsnotvalidated");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The up arrow arrives as android.R.id.home in onOptionsItemSelected.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(com.android.email.R.layout.validate_account_activity_0020);

        setTitle(com.android.email.R.string.validate_account_activity_03aa);

        // Must be set before loading starts, because onPostExecute treats a null list view as
        // nothing to show and finishes.
        mListView = (ListView) findViewById(com.android.email.R.id.list_view);

        startLoading();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // Up behaves exactly like Back, which closes the whole affinity.
            onBackPressed();
            return true;

        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads on return, since onStop halted adapter work and the set of unvalidated accounts
        // may have changed.
        startLoading();
    }

    /**
     * Start loading account entries from database.
     */
    public void startLoading() {
        // Queries cursor and wraps the accounts for validation.
        if (mAdapter != null) {
            // The old adapter is stopped before the new query so its work does not run alongside
            // its replacement.
            mAdapter.stopProcessing();
        }

        final Context activity = this;
        new AsyncTask<Void, Void, List<ValidateAccount>>() {
            @Override
            protected List<ValidateAccount> doInBackground(Void... params) {
                if (activity == null) {
                    return null;
                }

                Cursor c = null;
                try {
                    // Rows come back in Account.CONTENT_PROJECTION, the layout Account.restore
                    // reads.
                    c = activity.getContentResolver().query(URI_ACCOUNTS_NOT_VALIDATED,
                            Account.CONTENT_PROJECTION, null, null, null);
                    final List<ValidateAccount> accounts = new ArrayList<>();

                    // A null cursor or zero rows gives an empty list, never null.
                    if (c != null && c.moveToFirst()) {
                        do {
                            // A fresh Account per row, since each ValidateAccount keeps its own
                            // reference.
                            final Account restoredAccount = new Account();
                            restoredAccount.restore(c);
                            accounts.add(new ValidateAccount(restoredAccount));
                        } while (c.moveToNext());
                    }

                    return accounts;
                } finally {
                    // Closed in finally so the cursor is released even if restore throws.
                    if (c != null) {
                        c.close();
                    }
                }
            }

            @Override
            protected void onPostExecute(List<ValidateAccount> accounts) {
                // If the activity is already finishing when the query returns, no UI work is done.
                if (isFinishing()) {
                    return;
                }

                if (accounts != null && !accounts.isEmpty()) {
                    // An empty list creates no adapter and leaves any earlier one in place, but
                    // the check below still finishes because the list is empty.
                    mAdapter = new ValidateAccountAdapter(activity, accounts);
                }

                if (mAdapter == null || mListView == null || accounts == null || accounts.isEmpty()) {
                    if (activity != null) {
                        // Nothing is left to validate, so the launch flag is set false before the
                        // activity closes.
                        MailPrefs.get(activity).setNeedValidateAccountOnLaunch(false);
                        finish();
                    }
                } else {
                    // The list is shown only when both the adapter and the list view exist and at
                    // least one account was found.
                    mListView.setAdapter(mAdapter);
                }
            }
        }.execute();
    }

    /**
     * To handle account validation process.
     */
    public class ValidateAccount {
        /** Status of account validation */
        public String status;
        /** buttons visibility flag */
        public boolean buttonsVisibility = true;
        /** buttons enabled flag */
        public boolean buttonsEnabled = false;
        /** Account instance */
        public Account account;

        /**
         * Constructor.
         * @param aAccount account instance.
         */
        public ValidateAccount(Account aAccount) {
            account = aAccount;
        }

        /**
         * Set visibility and state of buttons.
         * @param visibility visibility of buttons
         * @param enabled enabled state of buttons
         */
        public void setButtonsState(boolean visibility, boolean enabled) {
            // A new ValidateAccount starts with buttons visible and disabled until this is called.
            buttonsVisibility = visibility;
            buttonsEnabled = enabled;
        }

        /**
         * Set the status while account validating.
         * @param aStatus the new status
         */
        public void setStatus(String aStatus) {
            status = aStatus;
        }
    }

    @Override
    protected void onStop() {
        // Adapter work is halted whenever the screen stops; onRestart starts a fresh load.
        if (mAdapter != null) {
            mAdapter.stopProcessing();
        }
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // finishAffinity closes this activity and those below it in the task that share its
        // affinity, not just this screen.
        finishAffinity();
    }
}
