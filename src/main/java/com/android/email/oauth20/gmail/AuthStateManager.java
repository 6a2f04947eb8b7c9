package com.android.email.oauth20.gmail;

import android.content.Context;
import android.content.SharedPreferences;
import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.email.EmailApplication;
import com.android.email.oauth20.OAuth2Utils;
import com.android.emailcommon.mail.AuthenticationFailedException;
import com.android.emailcommon.mail.MessagingException;
import com.huawei.emailcommon.encrypt.PasswordUtil;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReentrantLock;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.TokenResponse;

import org.json.JSONException;

/**
 * A class for managing the persistence of the {@link net.openid.appauth.AuthState} for this
 * application, backed by {@link android.content.SharedPreferences}.
 *
 * The default state represents an unauthorized configuration.
 *
 * <p>This class is thread-safe, but does not protect against inter-process concurrent access.
 */
public class AuthStateManager {
    private static final String TAG = "appauth->AuthStateManager";

    private static final String PREFS_NAME = "AuthState";
    private static final String KEY_STATE = "state";
    private static final String KEY_STATE_PREFIX = "state";

    /**
     * This guards only singleton creation; preference access is serialized by mPrefsLock.
     */
    private static final Object mLock = new Object();

    private final SharedPreferences mPrefs;
    private final ReentrantLock mPrefsLock;
    private final ConcurrentHashMap<String, AuthState> mCurrentAuthStateMap;
    private static AuthStateManager mInstance;

    /**
     * Gets the singleton instance of {@link AuthStateManager}.
     *
     * @param context
     * @return {@link AuthStateManager}
     */
    @AnyThread
    public static AuthStateManager getInstance(@NonNull Context context) {
        synchronized (mLock) {
            if (mInstance == null) {
                // Keeps the application context so the singleton never holds on to an activity.
                mInstance = new AuthStateManager(context.getApplicationContext());
            }
            return mInstance;
        }
    }

    private AuthStateManager(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        mPrefsLock = new ReentrantLock();
        mCurrentAuthStateMap = new ConcurrentHashMap<>();
    }

    /**
     * update AuthState and reference with account
     *
     * @param accountName account name
     */
    public void updateAuthStateWithAccount(String accountName) {
        // Moves the unbound state, stored under "state" before the account name was known, to the
        // account's keys in both the cache and the preferences. Without this,
        // getCurrent(accountName) would find nothing and start from an empty AuthState. A second
        // call finds no unbound entry and changes nothing.
        if (TextUtils.isEmpty(accountName)) {
            LogUtils.w(TAG, "appauth->updateAuthStateWithAccount: accountName is null, return.");
            return;
        }
        mPrefsLock.lock();
        try {
            AuthState authState = mCurrentAuthStateMap.remove(KEY_STATE);
            if (authState != null) {
                mCurrentAuthStateMap.put(processMapKey(accountName), authState);
            }

            String currentState = mPrefs.getString(KEY_STATE, null);
            SharedPreferences.Editor editor = mPrefs.edit();
            if (currentState != null) {
                editor.putString(processRefKey(accountName), currentState);
                editor.remove(KEY_STATE);
            }
            // commit writes synchronously, so the move is stored before the lock is released.
            if (!editor.commit()) {
                LogUtils.w(TAG, "Failed to write state to shared prefs");
            }
        } finally {
            mPrefsLock.unlock();
        }
    }

    @AnyThread
    @NonNull
    public AuthState getCurrent() {
        // A null account selects the unbound "state" slot.
        return getCurrent(null);
    }

    /**
     * load AuthState from SharedPreference or return a new AuthState
     *
     * @param accountName account name
     * @return AuthState
     */
    public AuthState getCurrent(String accountName) {
        // The first call per key reads and decrypts from preferences. Later calls return the same
        // cached object, so changes made through it are seen by every caller even before replace
        // persists them.
        String key = processMapKey(accountName);
        if (mCurrentAuthStateMap.containsKey(key)) {
            LogUtils.d(TAG, "appauth->donnot readState");
            return mCurrentAuthStateMap.get(key);
        }
        LogUtils.d(TAG, "appauth->readState start");
        AuthState current = readState(accountName);
        AuthState existing = mCurrentAuthStateMap.putIfAbsent(key, current);
        return (existing != null) ? existing : current;
    }

    /**
     * Replaces the current state with the provided value, and writes it to storage.
     *
     * @param state AuthState
     * @return AuthState
     */
    @AnyThread
    @NonNull
    public AuthState replace(@NonNull AuthState state) {
        return replace(state, null);
    }

    /**
     * Replaces the current state with the provided value with account , and writes it to storage.
     *
     * @param state AuthState
     * @return AuthState
     */
    private AuthState replace(@NonNull AuthState state, String accountName) {
        // Storage is written before the cache, using the same key mapping.
        writeState(state, accountName);
        mCurrentAuthStateMap.put(processMapKey(accountName), state);
        return state;
    }

    /**
     * Updates the current state with provided fields, and writes to storage.
     *
     * @param authIntentResp Response
     * @param authIntentEx Exception
     * @return AuthState
     */
    @AnyThread
    @NonNull
    public AuthState updateAfterAuthorization(
            @Nullable AuthorizationResponse authIntentResp,
            @Nullable AuthorizationException authIntentEx) {
        AuthState current = getCurrent();
        current.update(authIntentResp, authIntentEx);
        return replace(current);
    }

    /**
     * Updates the current state with provided fields, and writes it to storage.
     *
     * @param tokenResponse Response
     * @param authIntentEx Exception
     * @return AuthState
     */
    @AnyThread
    @NonNull
    public AuthState updateAfterTokenResponse(
            @Nullable TokenResponse tokenResponse,
            @Nullable AuthorizationException authIntentEx) {
        return updateAfterTokenResponse(tokenResponse, authIntentEx, null);
    }

    /**
     * Updates the current state with provided fields, and writes it to storage with account.
     *
     * @param tokenResponse Response
     * @param authIntentEx Exception
     * @param accountName account name
     * @return AuthState
     */
    @AnyThread
    @NonNull
    public AuthState updateAfterTokenResponse(
            @Nullable TokenResponse tokenResponse,
            @Nullable AuthorizationException authIntentEx, String accountName) {

        AuthState current = getCurrent(accountName);
        AuthorizationException newAuthException;
        if (authIntentEx != null) {
            newAuthException = updateAuthorizationException(authIntentEx);
        } else {
            newAuthException = authIntentEx;
        }
        current.update(tokenResponse, newAuthException);
        return replace(current, accountName);
    }

    // maps a general error to the same exception typed as a token error
    private AuthorizationException updateAuthorizationException(AuthorizationException ex) {
        if (ex != null && ex.type == AuthorizationException.TYPE_GENERAL_ERROR) {
            return new AuthorizationException(AuthorizationException.TYPE_OAUTH_TOKEN_ERROR,
                    ex.code, ex.error, ex.errorDescription, null, null);
        }
        return ex;
    }

    @AnyThread
    @NonNull
    private AuthState readState(String accountName) {
        mPrefsLock.lock();
        try {
            String refKey = processRefKey(accountName);
            String currentState = mPrefs.getString(refKey, null);
            // When nothing is stored, the result is an empty, unauthorized state rather than null.
            if (currentState == null) {
                return new AuthState();
            }
            try {
                long decryptStart = System.currentTimeMillis();
                LogUtils.d(TAG, "readState->decrypt start: " + decryptStart);
                String decryptStateStr = PasswordUtil.pswd2PlainText(currentState,
                        EmailApplication.getApplication());
                long decryptEnd = System.currentTimeMillis();
                LogUtils.d(TAG, "readState->decrypt end: " + (decryptEnd - decryptStart));

                return AuthState.jsonDeserialize(decryptStateStr);
            } catch (JSONException ex) {
                LogUtils.w(TAG, "Failed to deserialize stored auth state - discarding");
                return new AuthState();
            }
        } finally {
            mPrefsLock.unlock();
        }
    }

    @AnyThread
    private void writeState(@Nullable AuthState state, String accountName) {
        mPrefsLock.lock();
        try {
            SharedPreferences.Editor editor = mPrefs.edit();
            String refKey = processRefKey(accountName);
            // A null state deletes the preference entry, which revokeToken relies on. The copy in
            // mCurrentAuthStateMap is not touched here.
            if (state == null) {
                editor.remove(refKey);
            } else {
                String stateStr = state.jsonSerializeString();
                long encryptStart = System.currentTimeMillis();
                LogUtils.d(TAG, "writeState->encrypt start: " + encryptStart);
                String encryptStateStr = PasswordUtil.plainText2FlagPswd(stateStr,
                        EmailApplication.getApplication());
                long encryptEnd = System.currentTimeMillis();
                LogUtils.d(TAG, "writeState->encrypt end: " + (encryptEnd - encryptStart));
                editor.putString(refKey, encryptStateStr);
            }

            if (!editor.commit()) {
                LogUtils.w(TAG, "Failed to write state to shared prefs");
            }
        } finally {
            mPrefsLock.unlock();
        }
    }

    public boolean isAccessTokenExpired(String accountName) {
        AuthState authState = getCurrent(accountName);
        boolean needTokenRefresh = authState.getNeedsTokenRefresh();
        return needTokenRefresh;
    }

    /**
     * remove the stored AuthState of the account from SharedPreference
     *
     * @param accountName account name
     */
    public void revokeToken(String accountName) {
        writeState(null, accountName);
        mCurrentAuthStateMap.remove(processMapKey(accountName));
    }

    /**
     * if needTokenRefresh, do Refresh , or return token
     *
     * @param context application context
     * @param accountName account name
     * @return token
     * @throws MessagingException MessagingException
     */
    @AnyThread
    public String getAccessToken(Context context, String accountName)
            throws MessagingException {
        if (context == null || TextUtils.isEmpty(accountName)) {
            LogUtils.w(TAG, "appauth->getAccessToken: context or accountName is null!");
            throw new MessagingException("context or accountName is null!");
        }

        AuthState authState = getCurrent(accountName);

        boolean needTokenRefresh = authState.getNeedsTokenRefresh();
        LogUtils.i(TAG, "getAccessToken->needTokenRefresh: " + needTokenRefresh);
        // Blocks until the refresh ends, then re-reads the state so a result stored during the
        // refresh is used.
        if (needTokenRefresh) {
            refreshAccessToken(context, accountName);
            authState = getCurrent(accountName);
        }

        // A null token with no stored exception falls through, and the method returns null.
        if (authState.getAccessToken() == null) {
            processAuthException(authState, accountName);
        }
        return authState.getAccessToken();
    }

    /**
     * Throws whenever an exception is stored. When a token response exists, the exception is cleared
     * and persisted first, so the next call does not rethrow the same one. An invalid grant raises
     * AuthenticationFailedException,
     * anything else MessagingException. Returns normally only when no exception is stored.
     */
    private void processAuthException(AuthState authState, String accountName) throws MessagingException {
        // clear the stored exception and pass it to the caller
        AuthorizationException authException = authState.getAuthorizationException();
        if (authState.getAuthorizationException() != null) {
            LogUtils.w(TAG, "refresh token exceptionally.");
            // Keeps the last token response and sets the exception to null.
            if (authState.getLastTokenResponse() != null) {
                authState.update(authState.getLastTokenResponse(), null);
                replace(authState, accountName);
            }
            if (OAuth2Utils.isInvalidGrant(authException.error)) {
                throw new AuthenticationFailedException(1001,
                        authException.toString());
            } else {
                throw new MessagingException(1001,
                        authException.toString());
            }
        }
        LogUtils.w(TAG, "It will not happen!");
    }

    /**
     * refresh accesstoken
     *
     * @param context application context
     * @param accountName account name
     * @throws MessagingException MessagingException
     */
    private void refreshAccessToken(Context context, String accountName) throws MessagingException {
        // The latch is handed to the presenter. await has no timeout, so this thread waits until
        // the latch is counted down or the thread is interrupted.
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        GmailRefreshPresenter oAuth2RefreshPresenter = new GmailRefreshPresenter(context);
        oAuth2RefreshPresenter.createAuthorizationService();
        oAuth2RefreshPresenter.refreshAccessToken(countDownLatch, accountName);
        try {
            countDownLatch.await();
        } catch (InterruptedException ie) {
            LogUtils.w(TAG, "Interrupted while waiting for auth intent");
            throw new MessagingException(1002,
                    ie.getMessage());
        } finally {
            // The auth service is disposed whether the wait finished or was interrupted.
            oAuth2RefreshPresenter.disposeAuthService();
        }
    }

    private String processMapKey(String accountName) {
        return (accountName == null) ? KEY_STATE : accountName.toLowerCase();
    }

    private String processRefKey(String accountName) {
        return (accountName == null) ? KEY_STATE : (KEY_STATE_PREFIX + accountName.toLowerCase());
    }
}
