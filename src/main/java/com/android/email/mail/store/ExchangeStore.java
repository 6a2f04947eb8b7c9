package com.android.email.mail.store;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Context;
import android.os.Bundle;

import com.android.email.service.EmailServiceUtils;
import com.android.emailcommon.provider.Account;

/**
 * The Samsung build's Exchange store, as its Exchange adapter uses it: the AccountManager entry of
 * an Exchange account. The program's Exchange service does the store's work itself.
 */
public class ExchangeStore {

    /**
     * Adds the account to the AccountManager with the syncs asked: mail, contacts and calendar
     * (the program's Exchange service syncs no tasks or notes).
     */
    public static AccountManagerFuture<Bundle> addSystemAccount(Context context, Account account,
            boolean email, boolean contacts, boolean calendar, boolean tasks, boolean notes,
            AccountManagerCallback<Bundle> callback) {
        return EmailServiceUtils.addAccountToManager(context, account, email, calendar, contacts,
                callback);
    }
}
