/*
 * Supplies Office365 access tokens to other code through one lazily created singleton that wraps a
 * process-wide ADAL context. getAccessToken looks up the ADAL user id stored for an address,
 * starts a silent token request and blocks on a latch until the silent callback has stored either
 * a token or an exception. removeToken clears broker data for the address, the ADAL cache entries
 * for its user and any matching keys in ADAL's cache preferences. The static helpers enable broker
 * use with a key derived from the package name and route ADAL log output to LogUtils, and the
 * presenter calls them as well.
 */
package com.android.email.oauth20.microsoft.office365;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.email.EmailApplication;
import com.android.emailcommon.mail.AuthenticationFailedException;
import com.android.emailcommon.mail.MessagingException;
import com.android.email.preferences.AccountPreferences;
import com.huawei.emailcommon.utility.HwUtils;
import com.microsoft.aad.adal.ADALError;
import com.microsoft.aad.adal.AuthenticationCallback;
import com.microsoft.aad.adal.AuthenticationContext;
import com.microsoft.aad.adal.AuthenticationException;
import com.microsoft.aad.adal.AuthenticationResult;
import com.microsoft.aad.adal.AuthenticationSettings;
import com.microsoft.aad.adal.DefaultTokenCacheStore;
import com.microsoft.aad.adal.ITokenCacheStore;
import com.microsoft.aad.adal.Logger;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Token Manager for Office365 Account
 *
 */
public class O365TokenManager {
    private static final String TAG = "O365TokenManager";

    /**
     * Volatile singleton, created only inside mLock in getInstance.
     */
    private static volatile O365TokenManager sInstance;
    private static final Object mLock = new Object();
    /**
     * Held by getAccessToken and removeToken. getAccessToken keeps it while it waits, so only one
     * silent request at a time uses the latch and result fields.
     */
    private final Object mTokenLock = new Object();
    /**
     * Replaced on each getAccessToken call, and the silent callback counts it down once on success
     * or on error.
     */
    private CountDownLatch mCountDownLatch;
    private AuthenticationContext mAuthContext;
    /**
     * Written by the silent callback before countDown and read by getAccessToken after await. The
     * latch makes these writes visible to the waiting thread.
     */
    private String mAccessToken;
    private MessagingException mAuthException;

    private O365TokenManager(final Context context) {
        // Broker settings are applied before the context is built, and getInstance passes the
        // application context.
        setUpADALForCallingBroker();
        mAuthContext = new AuthenticationContext(
                context, "https://login.microsoftonline.com/common", false);
    }

    /**
     * Get a new O365TokenManager
     *
     * @return O365TokenManager
     */
    @AnyThread
    public static O365TokenManager getInstance(@NonNull final Context context) {
        // The whole check runs inside mLock, so concurrent first calls construct only one
        // instance.
        synchronized (mLock) {
            if (sInstance == null) {
                initLogger();
                sInstance = new O365TokenManager(context.getApplicationContext());
            }

            return sInstance;
        }
    }

    /**
     * provide a logger for ADAL
     */
    public static void initLogger() {
        Logger logger = Logger.getInstance();
        // Error and Warn append the ADAL error code, Info goes to LogUtils.i and every other level
        // to LogUtils.d. For example, an Error with message m, additional text a and code c logs
        // "m a error code: c".
        logger.setExternalLogger((tag, message, additionalMessage, level, errorCode) -> {
            StringBuilder logInfo = new StringBuilder();
            logInfo.append(message);
            logInfo.append(" ");
            logInfo.append(additionalMessage);
            switch (level) {
                case Error:
                    logInfo.append(" error code: ");
                    logInfo.append(errorCode);
                    LogUtils.e(TAG, logInfo.toString());
                    break;
                case Warn:
                    logInfo.append(" error code: ");
                    logInfo.append(errorCode);
                    LogUtils.w(TAG, logInfo.toString());
                    break;
                case Info:
                    LogUtils.i(TAG, logInfo.toString());
                    break;
                default:
                    LogUtils.d(TAG, logInfo.toString());
                    break;
            }
        });
        // Sets ADAL's log level to Debug, and Debug messages reach the default branch above.
        logger.setLogLevel(Logger.LogLevel.Debug);
    }

    /**
     * Three step to enable broker feature of ADAL
     * 1. getRedirectUriForBroker function
     * 2. setUseBroker to true
     * 3. setSecretKey
     */
    public static void setUpADALForCallingBroker() {
        // Update AuthenticationSettings
        AuthenticationSettings.INSTANCE.setUseBroker(true);

        try {
            // A key is built only while ADAL holds none, so repeated calls from this constructor
            // and from the presenter keep the first key.
            if (AuthenticationSettings.INSTANCE.getSecretKeyData() == null) {
                // No need to generate new Secret key each time. One time task.
                final String packageName = HwUtils.getAppContext().getPackageName();
                // Derives 256 bits from the package name, using its UTF-8 bytes as salt and 5000
                // iterations, then wraps them as an AES key for ADAL's broker secret.
                final SecretKeyFactory keyFactory =
                        SecretKeyFactory.getInstance("PBCQohuQJA076Ddo992UnhNDE-GGL-SY");
                final SecretKey tempkey =
                        keyFactory.generateSecret(new PBEKeySpec(packageName.toCharArray(),
                                packageName.getBytes("UTF-8"), 5000, 256));
                final SecretKey secretKey = new SecretKeySpec(tempkey.getEncoded(), "AES");
                AuthenticationSettings.INSTANCE.setSecretKey(secretKey.getEncoded());
            }
        } catch (final NoSuchAlgorithmException | InvalidKeySpecException
                | UnsupportedEncodingException ex) {
            // On failure the key stays unset, broker use stays enabled and only a warning is
            // logged.
            LogUtils.w(TAG, "Fail to generate secret key:" + ex.getMessage());
        }
    }

    /**
     * Try to refresh access token silently and return it, throw if it fails
     *
     */
    public String getAccessToken(String emailAddress) throws MessagingException {
        synchronized (mTokenLock) {
            // A fresh latch is made for each call, and the caller then waits on it while still
            // holding mTokenLock.
            mCountDownLatch = new CountDownLatch(1);
            AccountPreferences accountPref = AccountPreferences.get(
                    EmailApplication.getApplication(), emailAddress);
            final String userId = accountPref.getO365AccountUserId();
            // A missing user id, which the presenter saves at sign-in, fails at once with
            // AuthenticationFailedException 1001 before any ADAL call.
            if (TextUtils.isEmpty(userId)) {
                throw new AuthenticationFailedException(1001, "user id is null");
            }
            mAuthContext.acquireTokenSilentAsync("https://outlook.office365.com",
                    "<O365_CLIENT_ID>", userId, getAuthSilentCallback());
            try {
                // await has no timeout, so the caller blocks until the silent callback counts down
                // or the thread is interrupted. An interrupt becomes MessagingException 1002.
                mCountDownLatch.await();
                // Each callback branch writes mAuthException before countDown, so the value read
                // here comes from this request's callback.
                if (mAuthException != null) {
                    throw mAuthException;
                }
                return mAccessToken;
            } catch (InterruptedException ie) {
                LogUtils.w(TAG, "Interrupted while waiting for auth intent");
                throw new MessagingException(1002, ie.getMessage());
            }
        }
    }

    /**
     * Return authentication callback, which finishes all logic when getting token silently from ADAL
     * @return AuthenticationCallback
     */
    private AuthenticationCallback<AuthenticationResult> getAuthSilentCallback() {
        AuthenticationCallback<AuthenticationResult> callback =
                new AuthenticationCallback<AuthenticationResult>() {
                    @Override
                    public void onSuccess(AuthenticationResult authenticationResult) {
                        if (authenticationResult != null
                                && !TextUtils.isEmpty(authenticationResult.getAccessToken())
                                && authenticationResult.getStatus() ==
                                AuthenticationResult.AuthenticationStatus.Succeeded) {
                            LogUtils.d(TAG, "Successfully authenticated");
                            mAccessToken = authenticationResult.getAccessToken();
                            mAuthException = null;
                        } else {
                            LogUtils.w(TAG, "Silent acquire token Authentication Result is invalid, "
                                    + "retrying with interactive");
                            // An invalid result is reported as AuthenticationFailedException, the
                            // same type used below when ADAL cannot refresh without prompting.
                            mAuthException = new AuthenticationFailedException(1001,
                                    "Silent acquire token Authentication Result is invalid");
                        }
                        mCountDownLatch.countDown();
                    }
                    @Override
                    public void onError(Exception exception) {
                        LogUtils.w(TAG, "getAuthSilentCallback -> onError " + exception.toString());
                        if (exception instanceof AuthenticationException) {
                            final AuthenticationException authException =
                                    (AuthenticationException) exception;
                            final ADALError error = authException.getCode();
                            // AUTH_REFRESH_FAILED_PROMPT_NOT_ALLOWED becomes
                            // AuthenticationFailedException. Other ADAL errors and non-ADAL
                            // exceptions become plain MessagingException, and all of them carry
                            // code 1001.
                            if (error == ADALError.AUTH_REFRESH_FAILED_PROMPT_NOT_ALLOWED) {
                                mAuthException = new AuthenticationFailedException(1001,
                                        error.getDescription());
                            } else {
                                mAuthException = new MessagingException(1001,
                                        error.getDescription());
                            }
                        } else {
                            mAuthException = new MessagingException(1001,
                                    "Authentication failed: unknown error");
                        }
                        // Counted down on both the success and the error path, which releases the
                        // thread waiting in getAccessToken.
                        mCountDownLatch.countDown();
                    }
                };
        return callback;
    }

    /**
     * remove token cached in ADAL and broker
     * @param emailAddress email address
     */
    public void removeToken(String emailAddress) {
        synchronized (mTokenLock) {
            // there may be multiple users in one broker,
            // so need to check account name here
            clearBrokerData(emailAddress);
            AccountPreferences accountPref = AccountPreferences.get(
                    HwUtils.getAppContext(), emailAddress);
            final String userId = accountPref.getO365AccountUserId();
            // By this point broker data is already cleared, but without a user id the local ADAL
            // cache is left as it is.
            if (TextUtils.isEmpty(userId)) {
                LogUtils.w(TAG, "removeToken -> user id is null, should not happen");
                return;
            }
            LogUtils.i(TAG, "removeToken -> clear token cache");
            ITokenCacheStore tokenCacheStore = mAuthContext.getCache();
            SharedPreferences tokenPrefs = EmailApplication.getApplication()
                    .getSharedPreferences(
                            "com.microsoft.aad.adal.cache", Context.MODE_PRIVATE);
            // clearTokensForUser exists only on DefaultTokenCacheStore, so other cache types skip
            // it and rely on the preference sweep below.
            if (tokenCacheStore instanceof DefaultTokenCacheStore) {
                ((DefaultTokenCacheStore) tokenCacheStore).clearTokensForUser(userId);
            }
            final Map<String, String> results = (Map<String, String>) tokenPrefs.getAll();
            Iterator<Map.Entry<String, String>> tokenResultEntrySet =
                    results.entrySet().iterator();
            while (tokenResultEntrySet.hasNext()) {
                Map.Entry<String, String> tokenEntry = tokenResultEntrySet.next();
                String tokenKey = tokenEntry.getKey();
                if (tokenKey.contains(emailAddress.toLowerCase(Locale.US))) {
                    tokenPrefs.edit().remove(tokenKey).apply();
                }
            }
        }
    }

    private void clearBrokerData(String emailAddress) {
        AccountManager acctManager = AccountManager.get(HwUtils.getAppContext());
        final Account[] accountList = acctManager.getAccountsByType(
                "com.microsoft.workaccount");
        if (accountList.length == 0) {
            return;
        }
        for (Account targetAccount : accountList) {
            // Names match ignoring case. Each match gets a getAuthToken request carrying the
            // remove-tokens option, with failure notification off, no result callback and a
            // main-looper handler.
            if (targetAccount.name.equalsIgnoreCase(emailAddress)) {
                LogUtils.i(TAG, "clearBrokerData -> clear broker data of account. "
                        + "Account : " + HwUtils.convertAddress(targetAccount.name));
                final Bundle brokerOptions = new Bundle();
                brokerOptions.putString("account.remove.tokens", "account.remove.tokens.value");
                acctManager.getAuthToken(targetAccount,
                        "adal.authtoken.type", brokerOptions,
                        false, null, new Handler(
                                HwUtils.getAppContext().getMainLooper()));
            }
        }
    }

}
