/*
 * Collects Android accounts from an account-manager delegate by account type and classifies them.
 * Separate queries gather the three non-Exchange types, the Exchange type, or every type in
 * AccountManagerTypes.LIST. getAccountType then searches that full list by name, and two
 * predicates decide response behaviour from an account type string.
 */
package com.amazon.pim.utils;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;

import com.amazon.pim.util.AccountManagerTypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GamsAccountUtils {
	public static final String ACCOUNT_ID = "account_id";
	public static final String ACCOUNT_DISPLAY_NAME = "account_display_name";

    /**
     * Returns null for a null account without touching the delegate; otherwise it returns whatever
     * user data is stored under ACCOUNT_DISPLAY_NAME for that account.
     */
    public static final String getDisplayName(final Context context, final Account email_account) {
    	if (email_account == null) {
    		return null;
    	}
        final AccountManagerDelegate mgr = AccountManagerDelegate.get(context);
        return mgr.getUserData(email_account, ACCOUNT_DISPLAY_NAME);
    }
	
    /**
     * Results are appended in the order of the type array, so email accounts come before the other
     * two types; with no matches the result is a zero-length array.
     */
    public static final Account[] getNonEasAccounts(final Context context) {
        final AccountManagerDelegate mgr = AccountManagerDelegate.get(context);
        List<Account> accounts = new ArrayList<Account>();
        final String[] non_eas_account_types = {
        	"com.android.email",
        	"com.amazon.pim.yahoo",
        	"com.amazon.pim.account.google"
        };
        for (String type : non_eas_account_types) {
        	accounts.addAll(Arrays.asList(mgr.getAccountsByType(type)));
        }

        return accounts.toArray(new Account[0]);
    }

    public static final Account[] getEasAccounts(final Context context) {
        final AccountManagerDelegate mgr = AccountManagerDelegate.get(context);
        return mgr.getAccountsByType("com.android.exchange");
    }

    public static final Account[] getAllAccounts(final Context context) {
        final AccountManagerDelegate mgr = AccountManagerDelegate.get(context);
    	List<Account> accounts = new ArrayList<Account>();
    	for (String type : AccountManagerTypes.LIST) {
        	accounts.addAll(Arrays.asList(mgr.getAccountsByType(type)));
        }

    	return accounts.toArray(new Account[0]);
    }
    
    /**
     * Returns the account type for the given account name.
     */
	public static final String getAccountType(final Context context, final String accountName) {
    	String value = "invalid_type";
        if (accountName != null) {
        	for (Account acct : getAllAccounts(context)) {
        		String lowerCaseName = accountName.toLowerCase();
        		if (TextUtils.equals(lowerCaseName, acct.name.toLowerCase())) {
        			value = acct.type;
        			break;
        		}
        	}
        }
        return value;
    }
	
    /**
     * Any type other than the Google one, including null, yields true.
     */
    public static boolean shouldSendStatusUpdateEmail(String accountType) {
        return !("com.amazon.pim.account.google").equals(accountType);
    }
    
    /**
     * Calling equals on the constant keeps a null type from throwing; null yields false.
     */
    public static boolean isRespondWithCommentsSupported(String accountType) {
        return ("com.android.exchange").equals(accountType);
    }
}
