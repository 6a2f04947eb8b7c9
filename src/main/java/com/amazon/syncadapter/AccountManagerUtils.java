/*
 * Static helpers that keep per-account sync state as AccountManager user data under fixed keys:
 * session token and cookies, encrypted basic auth, an auth error flag, per-collection sync
 * revisions and a cached account id. The password instead comes from the email provider's receive
 * HostAuth. Each method gets its own AccountManagerDelegate from the context, and any state is
 * kept in user data.
 */
package com.amazon.syncadapter;

import android.accounts.Account;
import android.content.Context;
import android.util.Log;

import com.amazon.pim.logging.Logging;
import com.amazon.pim.util.EncryptUtil;
import com.amazon.pim.utils.AccountManagerDelegate;
import com.android.emailcommon.provider.HostAuth;

import java.security.GeneralSecurityException;

public class AccountManagerUtils {
	/**
	 * Returns null when no token is stored; the cookies in the returned data may still be null.
	 */
	public static final SessionData loadSessionData(Context context, Account account) {
		AccountManagerDelegate aman = AccountManagerDelegate.get(context);
		String token = aman.getUserData(account, "token");
		if (token == null) {
			return null;
		}
		String cookies = aman.getUserData(account, "cookies");
		SessionData data = new SessionData(token, cookies);
		return data;
	}

	/**
	 * A null sessionData is ignored and leaves the stored token and cookies as they were.
	 */
	public static final void saveSessionData(Context context, Account account, SessionData sessionData) {
		if (sessionData == null) {
			return;
		}
		AccountManagerDelegate aman = AccountManagerDelegate.get(context);

		aman.setUserData(account, "token", sessionData.getToken());
		aman.setUserData(account, "cookies", sessionData.getCookies());
	}

	/**
	 * Returns null both when nothing is stored and when decryption throws, so callers cannot tell
	 * these cases apart.
	 */
	public static final String loadBasicAuthData(Context context, Account account) {
		String basicAuthData = null;
		AccountManagerDelegate aman = AccountManagerDelegate.get(context);
		String basicAuthEncrypted = aman.getUserData(account, "basic_auth");
		if (basicAuthEncrypted == null) {
			return null;
		}

		try {
			basicAuthData = EncryptUtil.decrypt(context, basicAuthEncrypted);
		} catch (GeneralSecurityException e) {
			Log.e("WebDavSync", "exception decrypting basic auth data", e);
		}

		return basicAuthData;
	}

	/**
	 * If encryption throws, the previously stored value is left unchanged rather than cleared.
	 */
	public static final void saveBasicAuthData(Context context, Account account, String basicAuthData) {
		if (basicAuthData == null) {
			return;
		}
		AccountManagerDelegate aman = AccountManagerDelegate.get(context);
		String encryptedAuth = null;

		try {
			encryptedAuth = EncryptUtil.encrypt(context, basicAuthData);
		} catch (GeneralSecurityException e) {
			Log.e("WebDavSync", "exception encrypting basic auth data", e);
		}

		if (encryptedAuth != null) {
			aman.setUserData(account, "basic_auth", encryptedAuth);
		}
	}

	/**
	 * authenticationFailed only tests for non-null, so the value "1" itself carries no meaning; a
	 * null context or account is silently ignored.
	 */
	public static final void setAuthenticationErrFlag(Context context, Account account) {
	    if (context != null && account != null) {
	        AccountManagerDelegate.get(context).setUserData(account, "errorCode", "1");
	    }
	}

	public static final void clearAuthenticationErrFlag(Context context, Account account) {
        if (context != null && account != null) {
            // Storing null removes the flag, so authenticationFailed returns false afterwards.
            AccountManagerDelegate.get(context).setUserData(account, "errorCode", null);
        }
    }

	/**
	 * preSync uses this to decide whether a failed auth attempt should disable sync.
	 */
	public static final boolean authenticationFailed(Context context, Account account) {
	    if (context != null && account != null && AccountManagerDelegate.get(context).getUserData(account, "errorCode") != null) {
	        return true;
	    } else {
	        return false;
	    }
	}

    /**
     * The key is "sync_rev" joined directly to subCollection, e.g. subCollection "cal" gives
     * "sync_revcal"; a missing revision reads as "0".
     */
    public static final String getSyncRevision(Context context, Account account, String subCollection) {
        AccountManagerDelegate aman = AccountManagerDelegate.get(context);
        String rev = aman.getUserData(account, "sync_rev" + subCollection);
        if (rev == null) {
            rev = "0";
        }
        return rev;
    }

    public static final void saveSyncRevision(Context context, Account account, String subCollection, String rev) {
        AccountManagerDelegate aman = AccountManagerDelegate.get(context);
        aman.setUserData(account, "sync_rev" + subCollection, rev);
    }

    /**
     * Finds the email account whose address equals the Android account name and uses its loaded
     * mHostAuthRecv, else loads it by mHostAuthKeyRecv; returns null if any step finds nothing.
     */
    public static final String getPassword(Context context, Account account) {
        String password = null;
        if (context != null && account != null)
        {
            com.android.emailcommon.provider.Account emailAccount =
                    com.android.emailcommon.provider.Account.restoreAccountWithAddress(context, account.name);
            if (emailAccount != null)
            {
                HostAuth hostAuthRecv = emailAccount.mHostAuthRecv;
                if (hostAuthRecv == null)
                {
                    hostAuthRecv = HostAuth.restoreHostAuthWithId(context, emailAccount.mHostAuthKeyRecv);
                }
                if (hostAuthRecv != null)
                {
                    password = hostAuthRecv.mPassword;
                }
            }
        }
        return password;
    }

    public static long updateAccountId(Context context, Account account) {
        AccountManagerDelegate accountManager = AccountManagerDelegate.get(context);
        String accountIdString = accountManager.getUserData(account, "account_id");
        long accountId;
        try{
            // A missing value also lands in the catch, since Long.parseLong(null) throws
            // NumberFormatException just as a non-numeric string does.
            accountId = Long.parseLong(accountIdString);
        }catch (NumberFormatException ex) {
            // Fall back to the account id from the email provider and store it in the AccountManager.
            StringBuilder builder = new StringBuilder("AccountUtils.getAccountId - caught a NumberFormatException on ");
            builder.append(accountIdString).append(" for account ");
            // The full account is logged only when LOG_SENSITIVE_DATA is set; otherwise only its
            // type is.
            builder.append(Logging.LOG_SENSITIVE_DATA ? account : account.type);
            Log.e("Email", builder.toString());
            accountId = com.android.emailcommon.provider.Account.getAccountIdFromEmailAddress(context, account.name);
            // Caches the looked-up id so later calls parse it directly; the value is stored
            // whatever the lookup returned.
            accountManager.setUserData(account, "account_id", Long.toString(accountId));
        }

        return accountId;
    }
}
