package com.android.email.provider;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the ids of the accounts whose setup is still running: the setup marks an account
 * incomplete when its row is first saved and complete once it is set up.
 */
public class AccountReconciler {

    private static final Set<Long> sIncompleteAccounts = Collections.synchronizedSet(new HashSet<>());

    public static void markAccountIncomplete(long accountId) {
        sIncompleteAccounts.add(accountId);
    }

    public static void markAccountComplete(long accountId) {
        sIncompleteAccounts.remove(accountId);
    }

    /** The system accounts of the program's account types (IMAP, POP3, Exchange). */
    public static android.accounts.Account[] getAllAmAccounts(android.content.Context context) {
        android.accounts.AccountManager manager = android.accounts.AccountManager.get(context);
        java.util.List<android.accounts.Account> accounts = new java.util.ArrayList<>();
        for (int type : new int[] {com.android.email.R.string.account_manager_type_legacy_imap,
                com.android.email.R.string.account_manager_type_pop3,
                com.android.email.R.string.account_manager_type_exchange}) {
            Collections.addAll(accounts, manager.getAccountsByType(context.getString(type)));
        }
        return accounts.toArray(new android.accounts.Account[0]);
    }

    /** Whether one of the email accounts has this address (a system account's name), case ignored. */
    public static boolean hasEpAccount(java.util.List<com.android.emailcommon.provider.Account> accounts, String address) {
        for (com.android.emailcommon.provider.Account account : accounts) {
            if (account != null && address != null && address.equalsIgnoreCase(account.getEmailAddress())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The system account was removed: the email account of its address goes too, with its synced
     * data (blocking; nothing happens when no email account has that address).
     */
    public static void reconcileAccounts(android.content.Context context, android.accounts.Account removed) {
        long accountId = com.android.emailcommon.provider.Account.getAccountIdFromEmailAddress(context, removed.name);
        if (accountId > 0) {
            com.android.email.util.AccountUtils.deleteAccountSync(context, accountId);
        }
    }
}
