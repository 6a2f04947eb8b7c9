/*
 * Exposes an account authenticator to the platform AccountManager that creates accounts of type
 * com.android.email. onBind returns the authenticator's binder only for the authenticator action.
 * addAccount does one of two things. If the options lack a username or password, it returns an
 * Intent for a login activity. Otherwise it adds the account itself with its password encrypted,
 * copies two optional user-data values, and sets up sync so that only the email provider is
 * syncable. The other authenticator operations just return null.
 */
package com.android.email.service;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.CalendarContract;
import android.provider.ContactsContract;

import com.android.email.login.activity.LoginAddAccountActivity;
import com.android.email.login.utils.RSAUtils;

public class PopImapAuthenticatorService extends Service {
    /**
     * Keys read from the options Bundle in addAccount: the username and password must both be
     * present for the account to be added directly, while the email sync flag is optional.
     */
    public static final String OPTIONS_USERNAME = "username";
    public static final String OPTIONS_PASSWORD = "password";
    public static final String OPTIONS_EMAIL_SYNC_ENABLED = "email";
    public static final String OPTIONS_CONTACTS_SYNC_ENABLED = "contacts";
    public static final String OPTIONS_CALENDAR_SYNC_ENABLED = "calendar";

    @Override
    public IBinder onBind(Intent intent) {
        // Stays null for any other action, so such a bind gets no interface.
        IBinder ret = null;
        if (AccountManager.ACTION_AUTHENTICATOR_INTENT.equals(intent.getAction())) {
            PopImapAuthenticator authenticator = new PopImapAuthenticator(this);
            ret = authenticator.getIBinder();
        }
        return ret;
    }

    /**
     * An inner, non-static class, so it can use the outer service as the Context for its Intent
     * and for AccountManager.
     */
    class PopImapAuthenticator extends AbstractAccountAuthenticator {
        private final Context mContext;

        public PopImapAuthenticator(Context context) {
            super(context);
            mContext = context;
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures,
                Bundle options) throws NetworkErrorException {
            // check here that all the required parameters are set
            if (options == null || !options.containsKey(OPTIONS_PASSWORD) || !options.containsKey(OPTIONS_USERNAME)) {
                //We need to prompt the user for helping fill those OPTIONS.
                //Set up and start the account create activity
                final Bundle settingsBundle = new Bundle();
                // A null options Bundle, or one missing the username or password key, returns a
                // Bundle holding only KEY_INTENT. AccountManager then starts the login activity,
                // which is handed the response object to report the final result.
                Intent intent = new Intent(PopImapAuthenticatorService.this, LoginAddAccountActivity.class);
                intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
                settingsBundle.putParcelable(AccountManager.KEY_INTENT, intent);
                return settingsBundle;
            }

            // Only the user name, account id and display name are stored in AccountManager.
            Account accountManagerAccount = new Account(options.getString(OPTIONS_USERNAME), "com.android.email");
            // The username becomes the account name. account_id and account_display_name are
            // copied into user data only when the caller supplied them.
            Bundle userDataBundle = new Bundle();
            if (options.containsKey("account_id")) {
                userDataBundle.putString("account_id", options.getString("account_id"));
            }
            if (options.containsKey("account_display_name")) {
                userDataBundle.putString("account_display_name", options.getString("account_display_name"));
            }

            String password = options.getString(OPTIONS_PASSWORD);
            // A null password is passed on as null; a present one is encrypted first, so
            // AccountManager stores ciphertext rather than the typed password.
            if (password != null) {
                // Stored under the key store alias that holds the program's passwords
                password = RSAUtils.encryptByKeyStore(password, "EmailPasswordUsedAlias");
            }
            // Adds the account directly, with no further UI, storing the password and the user
            // data gathered above.
            AccountManager.get(PopImapAuthenticatorService.this).addAccountExplicitly(accountManagerAccount, password, userDataBundle);

            // Automatic email sync stays off when the caller gives no flag.
            boolean emailSyncEnabled = false;
            if (options.containsKey(OPTIONS_EMAIL_SYNC_ENABLED)) {
                emailSyncEnabled = options.getBoolean(OPTIONS_EMAIL_SYNC_ENABLED);
            }

            // enable/disable handling of sync for email
            ContentResolver.setIsSyncable(accountManagerAccount, "com.android.email.provider", 1);
            // The account is always marked syncable (1) for the email provider, but it syncs
            // automatically only when the flag was true.
            ContentResolver.setSyncAutomatically(accountManagerAccount, "com.android.email.provider", emailSyncEnabled);

            // explicitly disable other content providers
            ContentResolver.setIsSyncable(accountManagerAccount, ContactsContract.AUTHORITY, 0);
            // A syncable value of 0 turns off syncing for this account with the contacts and
            // calendar providers, whatever options were passed.
            ContentResolver.setIsSyncable(accountManagerAccount, CalendarContract.AUTHORITY, 0);

            // The success Bundle names the new account and its type.
            Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, options.getString(OPTIONS_USERNAME));
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.android.email");
            return result;
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
            // This and the remaining callbacks do nothing and return null.
            return null;
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle loginOptions)
                throws NetworkErrorException {
            return null;
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            return null;
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) throws NetworkErrorException {
            return null;
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle loginOptions) {
            return null;
        }
    }
}
