/*
 * Keeps accounts and their user data in an in-memory list so tests can check that code adds, reads
 * and removes accounts as expected. Accounts are appended in insertion order, and every lookup is
 * a linear scan using Account.equals. onMethodCall lets the same object answer calls made on a
 * reflection proxy of the account service, but it handles only the two account-listing methods.
 * Many operations on passwords, auth tokens, features, listeners or interactive flows throw
 * UnsupportedOperationException, so code under test must avoid them. reset empties the store
 * between tests.
 */
package com.amazon.pim.test.mock;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorDescription;
import android.accounts.AuthenticatorException;
import android.accounts.OnAccountsUpdateListener;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.amazon.pim.utils.AccountManagerDelegate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Implementation of an in-memory AccountManager such than we can unit test that Account are properly
 * added, register and removed from the underlying account manager.
 */
public class MockAccountManagerDelegate extends AccountManagerDelegate
        implements MockReflection.OnMethodCallListener {

    /**
     * List of accounts
     */
    private final List<AccountWrapper> mList = new ArrayList<AccountWrapper>();

    /*
     * Keeps for an account, its password and set of user data in memory
     */
    private static class AccountWrapper {
        /* Account */
        private Account mAccount;
        /* Password for that account */
        private String mPassword;
        /* Set of arbitrary user data supported by an account */
        private Map<String, String> mUserData;

        /**
         * Converts each bundle value with String.valueOf, so an Integer 5 is stored as "5". A null
         * value stays null, and a null bundle leaves the map unset.
         */
        AccountWrapper(final Account account, final String password, final Bundle userData) {
            mAccount = account;
            mPassword = password;
            if (userData != null) {
                for (String key : userData.keySet()) {
                    Object object = userData.get(key);
                    setUserData(key, object == null ? null : String.valueOf(object));
                }
            }
        }

        /**
         * The map is created on the first write; writing an existing key replaces its value.
         */
        public void setUserData(String name, String value) {
            if (mUserData == null) {
                mUserData = new HashMap<String, String>();
            }
            mUserData.put(name, value);
        }

        /**
         * Returns null both when nothing was ever stored and when the key is absent or mapped to
         * null.
         */
        public String getUserData(String name) {
            return mUserData != null ? mUserData.get(name) : null;
        }
    }

    /*
     * {@inheritDoc}
     */
    @Override
    public Object onMethodCall(final String method, final Object[] args) {
        // Dispatches on the method name only; any name other than the two handled here yields
        // null.
        Object result = null;
        if ("getAccounts".equals(method)) {
            result = getAccounts();
        } else if ("getAccountsAsUser".equals(method)) {
            // The first argument is cast to String and used as an account type filter; when it is
            // null, all accounts are returned.
            result = args[0] == null ? getAccounts() : getAccountsByType((String) args[0]);
        }
        return result;
    }

    /*
     * {@inheritDoc}
     */
    @Override
    public String getPassword(final Account account) {
        // Any call throws, so code under test must not read passwords through this delegate.
        throw new UnsupportedOperationException();
    }

    /*
     * {@inheritDoc}
     */
    @Override
    public String getUserData(final Account account, final String key) {
        // Stops at the first equal account. account must be non-null because equals is called on
        // it. Null is returned for an unknown account or a missing key.
        String value = null;
        for (AccountWrapper accountw : mList) {
            if (account.equals(accountw.mAccount)) {
                value = accountw.getUserData(key);
                break;
            }
        }
        return value;
    }

    /*
     * {@inheritDoc}
     */
    @Override
    public AuthenticatorDescription[] getAuthenticatorTypes() {
        throw new UnsupportedOperationException();
    }

    /*
     * {@inheritDoc}
     */
    @Override
    public Account[] getAccounts() {
        // A new array is built on each call in insertion order, so callers may modify it. With no
        // accounts it is empty, not null.
        final List<Account> list = new ArrayList<Account>();
        for (AccountWrapper accountw : mList) {
            list.add(accountw.mAccount);
        }
        return list.toArray(new Account[list.size()]);
    }

    /*
     * {@inheritDoc}
     */
    @Override
    public Account[] getAccountsByType(final String accountType) {
        final List<Account> list = new ArrayList<Account>();
        for (AccountWrapper accountw : mList) {
            // accountType must be non-null; the comparison is exact and case-sensitive.
            if (accountType.equals(accountw.mAccount.type)) {
                list.add(accountw.mAccount);
            }
        }
        return list.toArray(new Account[list.size()]);
    }

    /*
     * {@inheritDoc}
     */
    @Override
    public AccountManagerFuture<Boolean> hasFeatures(final Account account, final String[] features,
            final AccountManagerCallback<Boolean> callback, final Handler handler) {
        throw new UnsupportedOperationException();
    }

    /*
     * {@inheritDoc}
     */
    @Override
    public AccountManagerFuture<Account[]> getAccountsByTypeAndFeatures(final String type,
            final String[] features, final AccountManagerCallback<Account[]> callback,
            final Handler handler) {
        throw new UnsupportedOperationException();
    }

    /*
     * {@inheritDoc}
     */
    @Override
    public boolean addAccountExplicitly(final Account account, final String password,
            final Bundle userData) {
        // ArrayList.add always returns true, so this reports success even when an equal account is
        // already stored. That account is then listed twice: lookups read the first copy, and
        // removeAccount drops one copy per call.
        return mList.add(new AccountWrapper(account, password, userData));
    }

    /*
     * {@inheritDoc}
     */
    @Override
    public AccountManagerFuture<Boolean> removeAccount(final Account account,
            final AccountManagerCallback<Boolean> callback, final Handler handler) {
        // Removes the first equal account and completes synchronously. The callback runs on the
        // calling thread, the handler is ignored, and the returned future already holds true. When
        // nothing matches, a future holding false is returned and the callback is not run.
        FutureResult result = null;
        for (AccountWrapper accountw : mList) {
            if (account.equals(accountw.mAccount)) {
                mList.remove(accountw);
                result = new FutureResult(true);
                if (callback != null) {
                    callback.run(result);
                }
                // Leaving the loop right after removing is required; continuing the for-each over
                // the modified list can make its iterator throw ConcurrentModificationException.
                break;
            }
        }
        return null != result ? result : new FutureResult(false);
    }

    /*
     * {@inheritDoc}
     */
    @Override
    public void invalidateAuthToken(final String accountType, final String authToken) {
        // Auth tokens are not modeled; this and the other token methods below throw on any call.
        throw new UnsupportedOperationException();
    }

    /*
     * {@inheritDoc}
     */
    @Override
    public String peekAuthToken(final Account account, final String authTokenType) {
        throw new UnsupportedOperationException();
    }

    /*
     * {@inheritDoc}
     */
    @Override
    public void setPassword(final Account account, final String password) {
        throw new UnsupportedOperationException();
    }

    /*
     * {@inheritDoc}
     */
    @Override
    public void clearPassword(final Account account) {
        throw new UnsupportedOperationException();
    }

    /*
     * {@inheritDoc}
     */
    @Override
    public void setUserData(final Account account, final String key, final String value) {
        // Unlike getUserData, this loop does not stop at the first match, so every stored copy of
        // an equal account is updated; an unknown account is ignored silently.
        for (AccountWrapper accountw : mList) {
            if (account.equals(accountw.mAccount)) {
                accountw.setUserData(key, value);
            }
        }
    }

    /*
     * {@inheritDoc}
     */
    @Override
    public void setAuthToken(final Account account, final String authTokenType,
            final String authToken) {
        throw new UnsupportedOperationException();
    }

    /*
     * {@inheritDoc}
     */
    @Override
    public String blockingGetAuthToken(final Account account, final String authTokenType,
            final boolean notifyAuthFailure) throws OperationCanceledException, IOException,
            AuthenticatorException {
        throw new UnsupportedOperationException();
    }

    /*
     * {@inheritDoc}
     */
    @Override
    public AccountManagerFuture<Bundle> getAuthToken(final Account account,
            final String authTokenType, final Bundle options, final Activity activity,
            final AccountManagerCallback<Bundle> callback, final Handler handler) {
        throw new UnsupportedOperationException();
    }

    /*
     * {@inheritDoc}
     */
    @Override
    public AccountManagerFuture<Bundle> getAuthToken(final Account account,
            final String authTokenType, final boolean notifyAuthFailure,
            final AccountManagerCallback<Bundle> callback, final Handler handler) {
        throw new UnsupportedOperationException();
    }

    /*
     * {@inheritDoc}
     */
    @Override
    public AccountManagerFuture<Bundle> getAuthToken(final Account account,
            final String authTokenType, final Bundle options, final boolean notifyAuthFailure,
            final AccountManagerCallback<Bundle> callback, final Handler handler) {
        throw new UnsupportedOperationException();
    }

    /*
     * {@inheritDoc}
     */
    @Override
    public AccountManagerFuture<Bundle> addAccount(final String accountType,
            final String authTokenType, final String[] requiredFeatures,
            final Bundle addAccountOptions, final Activity activity,
            final AccountManagerCallback<Bundle> callback, final Handler handler) {
        // Interactive account flows are not supported; any call throws.
        throw new UnsupportedOperationException();
    }

    /*
     * {@inheritDoc}
     */
    @Override
    public AccountManagerFuture<Bundle> confirmCredentials(final Account account,
            final Bundle options, final Activity activity,
            final AccountManagerCallback<Bundle> callback, final Handler handler) {
        throw new UnsupportedOperationException();
    }

    /*
     * {@inheritDoc}
     */
    @Override
    public AccountManagerFuture<Bundle> updateCredentials(final Account account,
            final String authTokenType, final Bundle options, final Activity activity,
            final AccountManagerCallback<Bundle> callback, final Handler handler) {
        throw new UnsupportedOperationException();
    }

    /*
     * {@inheritDoc}
     */
    @Override
    public AccountManagerFuture<Bundle> editProperties(final String accountType,
            final Activity activity, final AccountManagerCallback<Bundle> callback,
            final Handler handler) {
        throw new UnsupportedOperationException();
    }

    /*
     * {@inheritDoc}
     */
    @Override
    public AccountManagerFuture<Bundle> getAuthTokenByFeatures(final String accountType,
            final String authTokenType, final String[] features, final Activity activity,
            final Bundle addAccountOptions, final Bundle getAuthTokenOptions,
            final AccountManagerCallback<Bundle> callback, final Handler handler) {
        throw new UnsupportedOperationException();
    }

    /*
     * {@inheritDoc}
     */
    @Override
    public void addOnAccountsUpdatedListener(final OnAccountsUpdateListener listener,
            final Handler handler, final boolean updateImmediately) {
        // Listener registration throws, so code that subscribes to account changes cannot run
        // against this delegate.
        throw new UnsupportedOperationException();
    }

    /*
     * {@inheritDoc}
     */
    @Override
    public void removeOnAccountsUpdatedListener(final OnAccountsUpdateListener listener) {
        throw new UnsupportedOperationException();
    }

    /**
     * Resets the content of the mocked account service setting its state to its default
     */
    public void reset() {
        // Drops every account along with its user data, so the same object can be reused by the
        // next test.
        mList.clear();
    }

    /*
     * Internal private static helper class necessary to mock the return value of the account
     * manager future methods
     */
    private static class FutureResult implements AccountManagerFuture<Boolean> {

        /**
         * Holds the outcome chosen at construction; the future is already complete when returned.
         */
        private Boolean mRet;

        public FutureResult(final boolean val) {
            mRet = val;
        }
        
        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            // Cancellation always fails because the result exists before the future is handed out.
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return true;
        }

        @Override
        public Boolean getResult() throws OperationCanceledException, IOException, AuthenticatorException {
            // Returns at once without blocking; none of the declared exceptions is thrown.
            return mRet;
        }

        @Override
        public Boolean getResult(long timeout, TimeUnit unit) throws OperationCanceledException, IOException,
                AuthenticatorException {
            // The timeout is ignored because the value is already available.
            return mRet;
        }
    }
}
