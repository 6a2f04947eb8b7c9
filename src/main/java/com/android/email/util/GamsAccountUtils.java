package com.android.email.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.widget.Toast;

import com.amazon.pim.util.AccountManagerTypes;
import com.android.email.R;
import com.android.emailcommon.Logging;
import com.android.emailcommon.utility.EmailAsyncTask;

import java.io.IOException;

/**
 * The utility class for Gams Account
 */
public class GamsAccountUtils {
    private static final String TAG = "GamsAccountUtils";

    /**
     * The key in the Gams accounts user data that indicates whether or not it is the default account.
     */
    private static final String IS_DEFAULT_KEY = "account_is_default";

    /**
     * The value in the Gams accounts user data that indicates that it is the default account.
     */
    private static final String TRUE = "true";

    /**
     * Finds the GAMS account that corresponds to the given account's email address.
     */
    public static Account findGAMSAccount(Context context, com.android.emailcommon.provider.Account account) {
        if (account != null) {
            final String emailAddress = account.mEmailAddress;
            final Account[] accounts = com.amazon.pim.utils.GamsAccountUtils.getAllAccounts(context);
            for (final Account candidate : accounts) {
                // Exact, case-sensitive match of the account name against the email address; a
                // null address matches nothing.
                if (candidate.name.equals(emailAddress)) {
                    return candidate;
                }
            }
        }
        return null;
    }

    /**
     * Returns the account ID for the given account.
     *
     * @param am             AccountManager
     * @param account        Account
     * @return the account id, or -1 if it cannot be parsed
     */
    public static long getAccountId(final AccountManager am, final Account account) {
        long accountId = -1;
        try {
            // A missing value reaches parseLong as null and throws NumberFormatException, so an
            // absent ID also yields -1.
            accountId = Long.parseLong(am.getUserData(account, "account_id"));
        } catch (NumberFormatException nfe) {
            // use default value accountId=-1;
        }
        return accountId;
    }

    /**
     * Returns the default account. If there is no default account set, then the
     * account with the lowest ID is set as the default and that is returned.
     *
     * @param context    Context
     * @return the default Account
     */
    public static final Account getDefaultAccount(Context context) {
        AccountManager am = AccountManager.get(context);
        long minAccId = Long.MAX_VALUE;
        Account accWithMinid = null;

        // The first account flagged as default is returned at once, in the order of
        // AccountManagerTypes.LIST. The minimum ID only matters when no account carries the flag.
        for (String type : AccountManagerTypes.LIST) {
            for (Account acc : am.getAccountsByType(type)) {
                long currAccId = getAccountId(am, acc, context);
                // Accounts whose ID could not be resolved (-1) are never chosen as the fallback
                // default.
                if (currAccId != -1 && minAccId > currAccId) {
                    minAccId = currAccId;
                    accWithMinid = acc;
                }
                boolean isDefault = TRUE.equals(am.getUserData(acc, IS_DEFAULT_KEY));
                if (isDefault) {
                    return acc;
                }
            }
        }
        // if no default account is set and the above loops don't find one, then set
        // the one with the minimum accountId as the default
        if (accWithMinid != null) {
            // This persists the choice, so later calls return this account through the flag check.
            am.setUserData(accWithMinid, IS_DEFAULT_KEY, TRUE);
            return accWithMinid;
        }
        return null;
    }

    /**
     * Returns the account ID for the given account.
     *
     * @param am                 AccountManager
     * @param account            Account
     * @param context            Context
     * @return the account id
     */
    public static long getAccountId(final AccountManager am, final Account account, final Context context) {
        long accountId;
        try {
            accountId = Long.parseLong(am.getUserData(account, "account_id"));
        } catch (NumberFormatException nfe) {
            // When the stored ID is missing or not numeric, the ID is looked up by the account's
            // email address instead.
            Logging.error("Email", "GamsAccountUtils.getAccountId - caught a NumberFormatException while getting account Id from Gams for "
                    + account.type + " account");
            // Fall back to looking the account up by its email address
            accountId = com.android.emailcommon.provider.Account.getAccountIdFromEmailAddress(context, account.name);
        }
        return accountId;
    }

    /**
     * Updates the default account.
     *
     * @param context    Context
     * @param newDefaultAccount    the account that will be returned by future calls to getDefaultAccount
     */
    public static final void updateDefaultAccount(Context context, Account newDefaultAccount) {
        if (newDefaultAccount == null) {
            return;
        }
        final AccountManager am = AccountManager.get(context);
        // This call may itself flag an account as default before that flag is cleared below.
        Account currentDefaultAccount = getDefaultAccount(context);
        if (currentDefaultAccount != null) {
            if (currentDefaultAccount.equals(newDefaultAccount)) {
                return;
            }
            // Passing null removes the flag, so after this call only the new account carries it
            // via this path.
            am.setUserData(currentDefaultAccount, IS_DEFAULT_KEY, null);
        }

        am.setUserData(newDefaultAccount, IS_DEFAULT_KEY, TRUE);
    }

    /**
     * Delete the given Gams account
     *
     * @param context      Context
     * @param account      Account to delete
     */
    public static void deleteGamsAccount(final Context context, final Account account) {
        final AccountManager am = AccountManager.get(context);
        // Resolved before removal, while the account's user data can still be read; the callback
        // uses this value.
        final long accountId = getAccountId(am, account, context);

        final AccountManagerCallback<Boolean> callback =
                new AccountManagerCallback<Boolean>() {
                    @Override
                    public void run(AccountManagerFuture<Boolean> future) {
                        boolean removed = false;
                        try {
                            // With a null handler the callback runs on the main thread after
                            // removal finishes, so the provider data is deleted in the background
                            // instead.
                            removed = future.getResult();
                            if (removed) {
                                EmailAsyncTask.runAsyncParallel(new Runnable() {
                                    @Override
                                    public void run() {
                                        AccountUtils.deleteAccountSync(context, accountId);
                                    }
                                });
                                // Returning skips the error toast; a false result or any of the
                                // exceptions below falls through to it.
                                return;
                            }
                        } catch (OperationCanceledException e) {
                            Logging.exception(TAG,
                                    e, "Account not removed, OperationCanceledException");
                        } catch (AuthenticatorException e) {
                            Logging.exception(TAG,
                                    e, "Account not removed, AuthenticatorException");
                        } catch (IOException e) {
                            Logging.exception(TAG,
                                    e, "Account not removed, IOException");
                        }
                        Toast.makeText(context, R.string.account_removal_error, Toast.LENGTH_SHORT).show();
                    }
                };
        am.removeAccount(account, callback, null);
    }

    /**
     * Delete all the Gams accounts
     *
     * @param context      Context
     */
    public static void deleteAllAccounts(Context context) {
        Account[] gamsAccounts = com.amazon.pim.utils.GamsAccountUtils.getAllAccounts(context);
        for (Account gamsAccount : gamsAccounts) {
            // Each removal is asynchronous and independent, so one failure does not stop the rest.
            deleteGamsAccount(context, gamsAccount);
        }
    }
}
