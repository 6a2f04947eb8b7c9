package com.amazon.pim.platform;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * Stand-in for the Amazon PIM platform's account helper: the device's Amazon account, read from
 * the platform's AccountManager under its account type. A host without one has no Amazon user.
 */
public class AccountManagerHelper {

    static final String AMAZON_ACCOUNT_TYPE = "com.amazon.account";

    private final Context mContext;

    private AccountManagerHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    public static AccountManagerHelper getInstance(Context context) {
        return new AccountManagerHelper(context);
    }

    private Account amazonAccount() {
        Account[] accounts = AccountManager.get(mContext).getAccountsByType(AMAZON_ACCOUNT_TYPE);
        return accounts.length == 0 ? null : accounts[0];
    }

    public boolean hasAmazonAccount() {
        return amazonAccount() != null;
    }

    /** The Amazon account's name (the user's address), or null. */
    public String getAmazonAccountIdentifier() {
        Account account = amazonAccount();
        return account == null ? null : account.name;
    }

    /** The user's name as the account keeps it, or null. */
    public String getAmazonUserName() {
        Account account = amazonAccount();
        return account == null ? null
                : AccountManager.get(mContext).getUserData(account, "user_name");
    }

    /** The device's default Amazon user: the first Amazon account's, or null. */
    public String getDefaultAmazonUser() {
        return getAmazonAccountIdentifier();
    }
}
