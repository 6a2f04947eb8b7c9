/*
 * Reloads the fragment's account by id on a background thread. Back on the main thread, it starts
 * the login activity for that account; the log messages tie this to an account auth error.
 */
package com.android.email.ui;

import android.os.AsyncTask;

import com.android.email.EmailApplication;
import com.android.email.login.utils.LoginUtils;
import com.android.email.utils.LogUtils;
import com.android.emailcommon.provider.Account;

class ConversationListFragment$10 extends AsyncTask<Void, Void, Account> {
    final ConversationListFragment fragment;

    ConversationListFragment$10(ConversationListFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    protected Account doInBackground(Void... params) {
        LogUtils.debug("ConversationListFragment", "load account for account auth error start.");
        return Account.restoreAccountWithId(EmailApplication.getInstance(), fragment.account.accountKey());
    }

    @Override
    protected void onPostExecute(Account result) {
        LogUtils.debug("ConversationListFragment", "load account for account auth error end.");
        // Skips the login when the account no longer exists or the fragment is detached, since
        // requireActivity throws when not attached.
        if (result != null && fragment.isAdded()) {
            fragment.requireActivity().startActivity(LoginUtils.createLoginIntent(result));
        }
    }
}
