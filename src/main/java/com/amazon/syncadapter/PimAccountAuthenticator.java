/*
 * Account authenticator that creates accounts from credentials passed in the options bundle and
 * stores the password encrypted. When both the username and password keys are present, addAccount
 * copies the optional id and display name into user data, encrypts the password with EncryptUtil,
 * and adds the account explicitly. It then checks the plain password with loginDavAccount and
 * hands that result to AccountUtils.setUpSyncs; otherwise it returns an Intent for the
 * account-creation screen. The remaining authenticator operations all return null, and subclasses
 * can override loginDavAccount to verify credentials.
 */
package com.amazon.syncadapter;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.amazon.pim.util.EncryptUtil;
import com.amazon.pim.utils.AccountManagerDelegate;
import com.android.email.util.AccountUtils;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;

/**
 * The WebDavSync Authenticator Implementation.
 * This implementation provides encrypted storage for passwords.
 *
 */
public class PimAccountAuthenticator extends AbstractAccountAuthenticator {
    protected final Context mContext;

    /**
     * Option keys that must both be present for addAccount to create the account directly instead
     * of returning the creation Intent.
     */
    public static final String OPTIONS_USERNAME = "username";
    public static final String OPTIONS_PASSWORD = "password";

    public static final String EMAIL_AUTHORITY = "com.android.email.provider";

    /**
     * Action of the Intent that addAccount returns when the options lack credentials.
     */
    private static final String ADD_ACCOUNT_INTENT_ACTION = "com.android.email.CREATE_ACCOUNT";

    public PimAccountAuthenticator(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public Bundle addAccount(
            AccountAuthenticatorResponse response,
            String accountType,
            String authTokenType,
            String[] requiredFeatures,
            Bundle options) throws NetworkErrorException {
        final Bundle result;

        // Only the presence of each key is checked. A present key may still map to null, and a
        // null password is stored as null.
        if (options != null
                && options.containsKey(OPTIONS_PASSWORD)
                && options.containsKey(OPTIONS_USERNAME)) {
            final String userName = options.getString(OPTIONS_USERNAME);
            String password = options.getString(OPTIONS_PASSWORD);

            final Account account = new Account(userName, accountType);
    
            // Creating the account on the device and setting the auth tokens.
            Bundle userDataTmp = new Bundle();
            // Only these two optional keys are copied into user data; a missing key leaves its
            // entry unset.
            if (options.containsKey("account_id")) {
                userDataTmp.putString(
                        "account_id",
                        options.getString("account_id"));
            }
            if (options.containsKey("account_display_name")) {
                userDataTmp.putString(
                        "account_display_name",
                        options.getString("account_display_name"));
            }
            final Bundle userData = userDataTmp;

            // A null password, or one that cannot be encrypted, is stored as null.
            if (null != password) {
                // If encryption fails, the error is logged and the account is still added, with a
                // null password.
                try {
                    // Encrypting the password before storing in AM. Password will be unencrypted internally.
                    password = EncryptUtil.encrypt(mContext, password);
                } catch (NoSuchAlgorithmException e) {
                    Log.e("WebDavSync", "exception while encrypting password", e);
                    password = null;
                } catch (GeneralSecurityException e) {
                    Log.e("WebDavSync", "exception while encrypting password", e);
                    password = null;
                }
            }

            final AccountManagerDelegate am = AccountManagerDelegate.get(mContext);
            // The account is added before the login check, so it exists whatever loginDavAccount
            // returns.
            am.addAccountExplicitly(account, password, userData);

            // Checking the username and password to decide the success or failure of addition to account manager
            boolean loginDavSuccess = loginDavAccount(account, options.getString(OPTIONS_PASSWORD));

            // The login check was given the original plain-text password from options, not the
            // encrypted copy. Its result is passed here so that sync setup can depend on it.
            AccountUtils.setUpSyncs(mContext, account, options, loginDavSuccess);

            result = new Bundle();
            // The name is read from options again; it equals the userName used to create the
            // account.
            result.putString(AccountManager.KEY_ACCOUNT_NAME, options.getString(OPTIONS_USERNAME));
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, accountType);
        } else {
            result = new Bundle();
            final Intent intent = new Intent(ADD_ACCOUNT_INTENT_ACTION);
            // Carrying the response in the Intent lets the creation screen report its result back
            // to the caller of addAccount.
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, accountType);
            result.putParcelable(AccountManager.KEY_INTENT, intent);
        }
        return result;
    }

    /*
     * Verifies given account username and password is valid.
     * The base implementation accepts any credentials.
     */
    protected boolean loginDavAccount(Account account, String password) {
        // The base implementation always reports success, so addAccount passes true to setUpSyncs
        // unless a subclass checks the credentials.
        return true;
    }

    @Override
    public Bundle confirmCredentials(
            AccountAuthenticatorResponse response,
            Account account,
            Bundle options) throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    @Override
    public Bundle getAuthToken(
            AccountAuthenticatorResponse response,
            Account account,
            String authTokenType,
            Bundle options) throws NetworkErrorException {
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle hasFeatures(
            AccountAuthenticatorResponse response,
            Account account,
            String[] features) throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle updateCredentials(
            AccountAuthenticatorResponse response,
            Account account,
            String authTokenType,
            Bundle options) throws NetworkErrorException {
        return null;
    }
}
