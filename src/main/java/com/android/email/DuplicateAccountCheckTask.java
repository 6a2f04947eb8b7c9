package com.android.email;

import android.content.Context;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.emailcommon.utility.Utility;

/**
 * The Meizu setup's check, off the main thread, that the account being set up is not there already: an account
 * with the same address, or on the same receiving server with the same login. The callback is told on the main
 * thread, with the existing account or null. Written from its callers (AccountSetupBasics, AccountSaveFragment,
 * QQMailAuthenticationActivity).
 */
public class DuplicateAccountCheckTask extends EmailAsyncTask<Void, Void, Account> {

    /** Told of the check's result: the account the setup would duplicate, or null. */
    public interface DuplicateAccountCheckCallback {
        void onDuplicateCheckResult(Account existingAccount);
    }

    private final Context mContext;
    private final DuplicateAccountCheckCallback mCallback;
    private final String mEmailAddress;
    private final String mServerAddress;
    private final String mLogin;

    public DuplicateAccountCheckTask(Context context, DuplicateAccountCheckCallback callback, String emailAddress,
            String serverAddress, String login) {
        super(null);
        mContext = context;
        mCallback = callback;
        mEmailAddress = emailAddress;
        mServerAddress = serverAddress;
        mLogin = login;
    }

    @Override
    protected Account doInBackground(Void... params) {
        return Utility.findExistingAccount(mContext, Account.NO_ACCOUNT, mServerAddress, mLogin, mEmailAddress);
    }

    @Override
    protected void onSuccess(Account existingAccount) {
        mCallback.onDuplicateCheckResult(existingAccount);
    }
}
