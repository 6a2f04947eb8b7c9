// Stand-in for the Amazon PIM platform's AccountManagerDelegate (the device platform's account layer, served by no
// registry): the account manager calls of the PIM apps, behind a class that a test's mock can extend. get() hands
// every call on to the platform's own AccountManager.
package com.amazon.pim.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorDescription;
import android.accounts.AuthenticatorException;
import android.accounts.OnAccountsUpdateListener;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import java.io.IOException;

public abstract class AccountManagerDelegate {

    protected AccountManagerDelegate() {
    }

    public static AccountManagerDelegate get(Context context) {
        return new Platform(AccountManager.get(context));
    }

    public abstract String getPassword(Account account);

    public abstract String getUserData(Account account, String key);

    public abstract AuthenticatorDescription[] getAuthenticatorTypes();

    public abstract Account[] getAccounts();

    public abstract Account[] getAccountsByType(String accountType);

    public abstract AccountManagerFuture<Boolean> hasFeatures(Account account, String[] features,
            AccountManagerCallback<Boolean> callback, Handler handler);

    public abstract AccountManagerFuture<Account[]> getAccountsByTypeAndFeatures(String type, String[] features,
            AccountManagerCallback<Account[]> callback, Handler handler);

    public abstract boolean addAccountExplicitly(Account account, String password, Bundle userData);

    public abstract AccountManagerFuture<Boolean> removeAccount(Account account,
            AccountManagerCallback<Boolean> callback, Handler handler);

    public abstract void invalidateAuthToken(String accountType, String authToken);

    public abstract String peekAuthToken(Account account, String authTokenType);

    public abstract void setPassword(Account account, String password);

    public abstract void clearPassword(Account account);

    public abstract void setUserData(Account account, String key, String value);

    public abstract void setAuthToken(Account account, String authTokenType, String authToken);

    public abstract String blockingGetAuthToken(Account account, String authTokenType, boolean notifyAuthFailure)
            throws OperationCanceledException, IOException, AuthenticatorException;

    public abstract AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
            Activity activity, AccountManagerCallback<Bundle> callback, Handler handler);

    public abstract AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType,
            boolean notifyAuthFailure, AccountManagerCallback<Bundle> callback, Handler handler);

    public abstract AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
            boolean notifyAuthFailure, AccountManagerCallback<Bundle> callback, Handler handler);

    public abstract AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType,
            String[] requiredFeatures, Bundle addAccountOptions, Activity activity,
            AccountManagerCallback<Bundle> callback, Handler handler);

    public abstract AccountManagerFuture<Bundle> confirmCredentials(Account account, Bundle options,
            Activity activity, AccountManagerCallback<Bundle> callback, Handler handler);

    public abstract AccountManagerFuture<Bundle> updateCredentials(Account account, String authTokenType,
            Bundle options, Activity activity, AccountManagerCallback<Bundle> callback, Handler handler);

    public abstract AccountManagerFuture<Bundle> editProperties(String accountType, Activity activity,
            AccountManagerCallback<Bundle> callback, Handler handler);

    public abstract AccountManagerFuture<Bundle> getAuthTokenByFeatures(String accountType, String authTokenType,
            String[] features, Activity activity, Bundle addAccountOptions, Bundle getAuthTokenOptions,
            AccountManagerCallback<Bundle> callback, Handler handler);

    public abstract void addOnAccountsUpdatedListener(OnAccountsUpdateListener listener, Handler handler,
            boolean updateImmediately);

    public abstract void removeOnAccountsUpdatedListener(OnAccountsUpdateListener listener);

    /** Each call goes to the platform's AccountManager. */
    private static final class Platform extends AccountManagerDelegate {
        private final AccountManager mManager;

        Platform(AccountManager manager) {
            mManager = manager;
        }

        @Override
        public String getPassword(Account account) {
            return mManager.getPassword(account);
        }

        @Override
        public String getUserData(Account account, String key) {
            return mManager.getUserData(account, key);
        }

        @Override
        public AuthenticatorDescription[] getAuthenticatorTypes() {
            return mManager.getAuthenticatorTypes();
        }

        @Override
        public Account[] getAccounts() {
            return mManager.getAccounts();
        }

        @Override
        public Account[] getAccountsByType(String accountType) {
            return mManager.getAccountsByType(accountType);
        }

        @Override
        public AccountManagerFuture<Boolean> hasFeatures(Account account, String[] features,
                AccountManagerCallback<Boolean> callback, Handler handler) {
            return mManager.hasFeatures(account, features, callback, handler);
        }

        @Override
        public AccountManagerFuture<Account[]> getAccountsByTypeAndFeatures(String type, String[] features,
                AccountManagerCallback<Account[]> callback, Handler handler) {
            return mManager.getAccountsByTypeAndFeatures(type, features, callback, handler);
        }

        @Override
        public boolean addAccountExplicitly(Account account, String password, Bundle userData) {
            return mManager.addAccountExplicitly(account, password, userData);
        }

        @Override
        @SuppressWarnings("deprecation")
        public AccountManagerFuture<Boolean> removeAccount(Account account,
                AccountManagerCallback<Boolean> callback, Handler handler) {
            return mManager.removeAccount(account, callback, handler);
        }

        @Override
        public void invalidateAuthToken(String accountType, String authToken) {
            mManager.invalidateAuthToken(accountType, authToken);
        }

        @Override
        public String peekAuthToken(Account account, String authTokenType) {
            return mManager.peekAuthToken(account, authTokenType);
        }

        @Override
        public void setPassword(Account account, String password) {
            mManager.setPassword(account, password);
        }

        @Override
        public void clearPassword(Account account) {
            mManager.clearPassword(account);
        }

        @Override
        public void setUserData(Account account, String key, String value) {
            mManager.setUserData(account, key, value);
        }

        @Override
        public void setAuthToken(Account account, String authTokenType, String authToken) {
            mManager.setAuthToken(account, authTokenType, authToken);
        }

        @Override
        public String blockingGetAuthToken(Account account, String authTokenType, boolean notifyAuthFailure)
                throws OperationCanceledException, IOException, AuthenticatorException {
            return mManager.blockingGetAuthToken(account, authTokenType, notifyAuthFailure);
        }

        @Override
        public AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
                Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
            return mManager.getAuthToken(account, authTokenType, options, activity, callback, handler);
        }

        @Override
        @SuppressWarnings("deprecation")
        public AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType,
                boolean notifyAuthFailure, AccountManagerCallback<Bundle> callback, Handler handler) {
            return mManager.getAuthToken(account, authTokenType, notifyAuthFailure, callback, handler);
        }

        @Override
        public AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
                boolean notifyAuthFailure, AccountManagerCallback<Bundle> callback, Handler handler) {
            return mManager.getAuthToken(account, authTokenType, options, notifyAuthFailure, callback, handler);
        }

        @Override
        public AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType,
                String[] requiredFeatures, Bundle addAccountOptions, Activity activity,
                AccountManagerCallback<Bundle> callback, Handler handler) {
            return mManager.addAccount(accountType, authTokenType, requiredFeatures, addAccountOptions, activity,
                    callback, handler);
        }

        @Override
        public AccountManagerFuture<Bundle> confirmCredentials(Account account, Bundle options, Activity activity,
                AccountManagerCallback<Bundle> callback, Handler handler) {
            return mManager.confirmCredentials(account, options, activity, callback, handler);
        }

        @Override
        public AccountManagerFuture<Bundle> updateCredentials(Account account, String authTokenType, Bundle options,
                Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
            return mManager.updateCredentials(account, authTokenType, options, activity, callback, handler);
        }

        @Override
        public AccountManagerFuture<Bundle> editProperties(String accountType, Activity activity,
                AccountManagerCallback<Bundle> callback, Handler handler) {
            return mManager.editProperties(accountType, activity, callback, handler);
        }

        @Override
        public AccountManagerFuture<Bundle> getAuthTokenByFeatures(String accountType, String authTokenType,
                String[] features, Activity activity, Bundle addAccountOptions, Bundle getAuthTokenOptions,
                AccountManagerCallback<Bundle> callback, Handler handler) {
            return mManager.getAuthTokenByFeatures(accountType, authTokenType, features, activity,
                    addAccountOptions, getAuthTokenOptions, callback, handler);
        }

        @Override
        public void addOnAccountsUpdatedListener(OnAccountsUpdateListener listener, Handler handler,
                boolean updateImmediately) {
            mManager.addOnAccountsUpdatedListener(listener, handler, updateImmediately);
        }

        @Override
        public void removeOnAccountsUpdatedListener(OnAccountsUpdateListener listener) {
            mManager.removeOnAccountsUpdatedListener(listener);
        }
    }
}
