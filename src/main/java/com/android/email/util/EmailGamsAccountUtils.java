/*
 * Connects system accounts, reached through AccountManagerDelegate, with the email provider's own
 * Account rows. Each system account carries user-data strings for the local account id, a default
 * flag and a display name. Lookups walk every type in AccountManagerTypes.LIST and read those
 * strings. The default-account logic falls back to the visible account with the lowest id and may
 * write the flag back, so some reads change stored data. updateDefaultAccount moves the flag, and
 * deleteGamsAccount removes the system account first and deletes local data only after removal
 * succeeds.
 */
package com.android.email.util;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.widget.Toast;

import com.amazon.pim.logging.Logging;
import com.amazon.pim.util.AccountManagerTypes;
import com.amazon.pim.utils.AccountManagerDelegate;
import com.amazon.pim.utils.GamsAccountUtils;
import com.android.email.R;
import com.android.emailcommon.utility.EmailAsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EmailGamsAccountUtils {
    /**
     * User-data key holding the local provider account id as a decimal string; both getAccountId
     * overloads parse it.
     */
    public static final String ACCOUNT_ID = "account_id";
    /**
     * User-data key whose value is the string "true" on a default account; clearing the flag
     * writes null to it.
     */
    public static final String IS_DEFAULT_KEY = "account_is_default";
    public static final String ACCOUNT_DISPLAY_NAME = "account_display_name";
    private static final String TAG = "GamsAccountUtils";
    private static final String TRUE = "true";

    /**
     * Matches on exact, case-sensitive equality of the system account name with the provider
     * account's email address. A null input, a null address or no match returns null, and if
     * several accounts share the name the first one wins.
     */
    public static Account findGAMSAccount(Context context, com.android.emailcommon.provider.Account account) {
        if (account != null) {
            String emailAddress = account.mEmailAddress;
            for (Account a : GamsAccountUtils.getAllAccounts(context)) {
                if (a.name.equals(emailAddress)) {
                    return a;
                }
            }
        }
        return null;
    }

    /**
     * Unlike the overload taking an AccountManagerDelegate, a missing or non-numeric id gives -1
     * with no fallback lookup, because Long.parseLong throws NumberFormatException for null as
     * well.
     */
    public static long getAccountId(Account account, Context context) {
        AccountManagerDelegate accountManager = AccountManagerDelegate.get(context);
        long id = -1;
        try {
            id = Long.parseLong(accountManager.getUserData(account, "account_id"));
        }
        catch (NumberFormatException ex) {
            // Ignore - defaults to -1
        }
        return id;
    }

    /**
     * Returns the default account. Default account is an account which is marked explicitly as
     * default or whoes id is the smallest (aka created earlier).
     * @param context
     * @return The default account or null if none found.
     */
    private static final Account getDefaultAccount(Context context, boolean ignoreHiddenAccounts) {
        // Scans types in AccountManagerTypes.LIST order and returns the first considered account
        // explicitly flagged as default. Meanwhile it tracks the considered account with the
        // smallest valid id, so with ids 7 and 3 and no flag, the id-3 account wins.
        AccountManagerDelegate accountManager = AccountManagerDelegate.get(context);
        long accountId = 0;
        long defaultId = Long.MAX_VALUE;
        Account defaultAccount = null;
        Account firstAccount = null;
        boolean hiddenDefault = false;
        for (String accountType : AccountManagerTypes.LIST) {
            for (Account account : accountManager.getAccountsByType(accountType)) {
                accountId = getAccountId(accountManager, account, context);
                // Hidden accounts are skipped only in the non-hidden variant. A flagged hidden
                // account cannot win, but it stops the fallback from writing a second flag; with
                // ignoreHiddenAccounts false, hiddenDefault stays false.
                if (!ignoreHiddenAccounts
                        || !com.android.emailcommon.provider.Account.isHidden(context, accountId)) {
                    // -1 marks an unreadable id and never competes; the strict comparison keeps
                    // the first account seen when ids are equal.
                    if (accountId != -1 && defaultId > accountId) {
                        defaultId = accountId;
                        firstAccount = account;
                    }

                    String isDefault = accountManager.getUserData(account, IS_DEFAULT_KEY);

                    if (TRUE.equals(isDefault)) {
                        return account;
                    }
                } else if (TRUE.equals(accountManager.getUserData(account, IS_DEFAULT_KEY))) {
                    hiddenDefault = true;
                }
            }
        }
        // defaultAccount is still null here, so the lowest-id account is promoted and its flag
        // persisted unless a hidden account already carries it.
        if (defaultAccount == null && firstAccount != null) {
            defaultAccount = firstAccount;
            if (!hiddenDefault) {
                // Persisting the flag means later calls return this account straight away through
                // the explicit-flag path.
                accountManager.setUserData(defaultAccount, IS_DEFAULT_KEY, TRUE);
            }
        }
        return defaultAccount;
    }

    public static final Account getDefaultAccount(Context context) {
        return getDefaultAccount(context, false);
    }
    /**
     * Returns the default non hidden account. Default non hidden account is an account which is
     * marked explicitly as default or whoes id is the smallest (aka created earlier) and it is
     * not hidden.
     * @param context
     * @return The default non hidden account or null if none found.
     */
    public static final Account getDefaultNonHiddenAccount(Context context) {
        return getDefaultAccount(context, true);
    }

    /**
     * Returns -1 when there is no visible account; the id comes from the overload that can fall
     * back to an email-address lookup.
     */
    public static final long getDefaultNonHiddenAccountId(Context context) {
        Account gamsDefAccount = getDefaultNonHiddenAccount(context);
        return gamsDefAccount != null
                ? getAccountId(AccountManagerDelegate.get(context), gamsDefAccount, context)
                : -1L;
    }

    /**
     * Returns true as soon as any listed type has an account; hidden state is not consulted.
     */
    public static final boolean hasAccounts(Context context) {
        AccountManagerDelegate am = AccountManagerDelegate.get(context);
        for (String accountType : AccountManagerTypes.LIST) {
            if (am.getAccountsByType(accountType).length > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null accountType sums over every type in AccountManagerTypes.LIST; otherwise only that one
     * type is counted.
     */
    public static final int countAccountsByAccountType(Context context, String accountType) {
        AccountManagerDelegate am = AccountManagerDelegate.get(context);
        int count = 0;
        if (accountType == null) {
            for (String at : AccountManagerTypes.LIST) {
                count += am.getAccountsByType(at).length;
            }
        } else {
            count = am.getAccountsByType(accountType).length;
        }

        return count;
    }

    /**
     * Counts accounts of one type whose provider row exists and whose protocol equals serviceType;
     * accounts with no row are skipped. serviceType must be non-null because equals is called on
     * it.
     */
    public static final int countAccountsByServiceType(Context context, String accountType, String serviceType) {
        AccountManagerDelegate am = AccountManagerDelegate.get(context);
        Account[] accounts = am.getAccountsByType(accountType);

        int count = 0;

        for (Account account : accounts) {
            com.android.emailcommon.provider.Account accountOS =
                com.android.emailcommon.provider.Account.restoreAccountWithId(
                    context, getAccountId(am, account, context));
            if (accountOS != null && serviceType.equals(accountOS.getProtocol(context))) {
                count++;
            }
        }
        return count;
    }

    /**
     * If no account is flagged, the one with the smallest valid id is marked default only in the
     * returned objects, and the flag is not written back as getDefaultAccount does. If several
     * accounts are flagged, all of them stay marked.
     */
    public static final List<GamsAccount> getAccountList(Context context) {
        AccountManagerDelegate accountManager = AccountManagerDelegate.get(context);
        List<GamsAccount> accounts = new ArrayList<>();

        GamsAccount newAccount = null;
        long defaultId = Long.MAX_VALUE; //used to keep track of default account in case no account is marked for default
        GamsAccount defaultAccount = null;
        boolean foundDefaultAccount = false;

        for (String accountType : AccountManagerTypes.LIST) {
            for (Account a : accountManager.getAccountsByType(accountType)) {
                newAccount = new GamsAccount(a);
                accounts.add(newAccount);
                long accountId = getAccountId(accountManager, a, context);

                if (accountId != -1 && defaultId > accountId) {
                    defaultId = accountId;
                    defaultAccount = newAccount;
                }

                newAccount.mIsDefault = TRUE.equals(accountManager.getUserData(a, IS_DEFAULT_KEY));
                newAccount.mDisplayName = accountManager.getUserData(a, ACCOUNT_DISPLAY_NAME);
                newAccount.mId = accountId;

                if (newAccount.mIsDefault) {
                    foundDefaultAccount = true;
                }
            }
        }

        if (!foundDefaultAccount && defaultAccount != null) {
            defaultAccount.mIsDefault = true;
        }

        //Sort the list by display name, accounts without one last, ties broken by account name
        Collections.sort(accounts, new Comparator<GamsAccount>() {
            @Override
            public int compare(GamsAccount lhs, GamsAccount rhs) {
                // Names compare with String.compareTo, so uppercase sorts before lowercase:
                // "Work", null and "home" order as Work, home, then the unnamed account.
                if (lhs.mDisplayName == null && rhs.mDisplayName == null) {
                    return lhs.mAccount.name.compareTo(rhs.mAccount.name);
                } else if (lhs.mDisplayName == null) {
                    return 1;
                } else if (rhs.mDisplayName == null) {
                    return -1;
                }
                else if (!lhs.mDisplayName.equals(rhs.mDisplayName)) {
                    return lhs.mDisplayName.compareTo(rhs.mDisplayName);
                } else {
                    return lhs.mAccount.name.compareTo(rhs.mAccount.name);
                }
            }
        });

        return accounts;
    }

    /**
     * When the stored id is missing or not numeric, this logs and asks the provider for the id of
     * the account whose email address equals the system account name, and returns whatever that
     * lookup gives.
     */
    public static long getAccountId(AccountManagerDelegate accountManager, Account account, Context context) {
        long id = -1;

        try {
            id = Long.parseLong(accountManager.getUserData(account, ACCOUNT_ID));
        } catch (NumberFormatException ex) {
            Logging.error("Email",
                    "GamsAccountUtils.getAccountId - caught a NumberFormatException while getting account Id from Gams for " + account.type
                    + " account");

            // fall back to looking the id up by email address
            id = com.android.emailcommon.provider.Account.getAccountIdFromEmailAddress(context, account.name);
        }

        return id;
    }

    /**
     * clears default flag from current default account, set it to new account
     * @param context
     * @param account
     */
    public static final void updateDefaultAccount(Context context, Account account) {
        // A null account changes nothing. getDefaultAccount may itself write the flag onto the
        // lowest-id account when none is flagged, and that flag is cleared here before the new
        // account gets it.
        if (account != null) {
            AccountManagerDelegate am = AccountManagerDelegate.get(context);
            Account oldDefaultAccount = getDefaultAccount(context);
            if (oldDefaultAccount != null) {
                //old default account found
                if (oldDefaultAccount.equals(account)) {
                    //default account is the new account
                    return;
                }
                am.setUserData(oldDefaultAccount, IS_DEFAULT_KEY, null);
            }
            //new default account
            am.setUserData(account, IS_DEFAULT_KEY, TRUE);
        }
    }

    /**
     * Reads the local id before requesting removal so the callback can still delete provider data
     * for it. Local data is deleted only when the result is true, on a parallel background task; a
     * false result or any exception shows the same short removal-error toast.
     */
    public static void deleteGamsAccount(final Context context, Account account) {
        final AccountManagerDelegate accountManager = AccountManagerDelegate.get(context);
        final long accountId = getAccountId(accountManager, account, context);

        AccountManagerCallback<Boolean> callback = new AccountManagerCallback<Boolean>() {
            @Override
            public void run(AccountManagerFuture<Boolean> future) {
                try {
                    // getResult throws the checked exceptions caught below when removal was
                    // cancelled, the authenticator failed or I/O failed.
                    boolean isRemoved = future.getResult();

                    if (isRemoved) {
                        // Delete the local account data once the system account is removed
                        EmailAsyncTask.runAsyncParallel(new Runnable() {
                            @Override
                            public void run() {
                                AccountUtils
                                    .deleteAccountSync(context, accountId);
                            }
                        });
                    } else {
                        Toast.makeText(context,
                            R.string.account_removal_error, Toast.LENGTH_SHORT).show();
                    }
                } catch (OperationCanceledException e) {
                    Logging.exception(TAG,
                        e, "Account not removed, OperationCanceledException");
                    Toast.makeText(context, R.string.account_removal_error, Toast.LENGTH_SHORT).show();
                } catch (AuthenticatorException e) {
                    Logging.exception(TAG,
                        e, "Account not removed, AuthenticatorException");
                    Toast.makeText(context, R.string.account_removal_error, Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    Logging.exception(TAG,
                        e, "Account not removed, IOException");
                    Toast.makeText(context, R.string.account_removal_error, Toast.LENGTH_SHORT).show();
                }
            }
        };
        // Removal is asynchronous, so this returns before the callback runs.
        accountManager.removeAccount(account, callback, null);
    }

    /**
     * Starts one independent removal per account without waiting for any of them; each reports
     * through its own callback, so each failure shows its own toast.
     */
    public static void deleteAllAccounts(final Context context) {
        Account[] allAccounts = GamsAccountUtils.getAllAccounts(context);
        for (Account acc : allAccounts){
            deleteGamsAccount(context, acc);
        }
    }

    /**
     * Holder for list entries: only mAccount is set at construction, and getAccountList fills the
     * other fields.
     */
    public static class GamsAccount {
        public final Account mAccount;
        public boolean mIsDefault;
        public String mDisplayName;
        public long mId;

        public GamsAccount(Account account) {
            mAccount = account;
        }
    }
}
