package com.android.email.oauth20.microsoft;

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
import com.microsoft.live.LiveAuthException;
import com.microsoft.live.OAuthErrorResponse;
import com.microsoft.live.OAuthResponse;
import com.microsoft.live.OAuthSuccessfulResponse;
import com.microsoft.live.RefreshAccessTokenRequest;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;

/**
 * Tracks the current state of the OAuth flow, encapsulated within an instance of {@link LiveSession}.
 */
public class LiveSessionManager {

    /**
     * Held weakly, so the instance can be collected once nobody holds it, and a later call then
     * creates a fresh one.
     */
    private static final AtomicReference<WeakReference<LiveSessionManager>> INSTANCE_REF =
            new AtomicReference<>(new WeakReference<LiveSessionManager>(null));

    private static final String STATE_FILE_NAME = "com.microsoft.live.Session";

    private static final String TAG = "LiveSessionManager";

    private static final Object mLock = new Object();

    private final Context mContext;

    private final SharedPreferences mPrefs;

    private final ReentrantLock mPrefsLock;

    /**
     * Obtains an instance of LiveSessionManager that is tied to the lifecycle of the specified application context.
     * This will return a single instance of this object that is shared throughout the application.  Sharing one instance
     * is important as it performs locking operations that guard the stored sessions.
     *
     * @param context Android context.
     * @return LiveSessionManager.
     */
    public static LiveSessionManager getInstance(@NonNull Context context) {
        // Synchronizing makes the check and the creation happen as one step, so concurrent callers
        // get the same instance.
        synchronized (mLock) {
            LiveSessionManager authStateManager = INSTANCE_REF.get().get();
            if (authStateManager == null) {
                // The application context is kept so the manager does not retain an Activity.
                authStateManager = new LiveSessionManager(context.getApplicationContext());
                INSTANCE_REF.set(new WeakReference<>(authStateManager));
            }
            return authStateManager;
        }
    }

    private LiveSessionManager(Context context) {
        mContext = context;

        // Sessions of all accounts share this file, each stored under its lowercased address.
        mPrefs = context.getSharedPreferences(STATE_FILE_NAME, Context.MODE_PRIVATE);

        mPrefsLock = new ReentrantLock();
    }

    /**
     * Writes the given session to shared prefs, or removes it when the session is null.
     *
     * @param session the session to store.
     * @param emailAddress account name of the user.
     */
    @AnyThread
    public void writeSession(@Nullable LiveSession session, String emailAddress) {
        boolean wroteState = false;
        mPrefsLock.lock();

        try {
            SharedPreferences.Editor editor = mPrefs.edit();

            // Lowercased so that addresses differing only in case map to the same entry.
            String sessionKey = emailAddress.toLowerCase();

            if (session == null) {
                editor.remove(sessionKey);
            } else {
                String sessionStr = session.jsonSerializeString();

                // encrypt state info
                long encryptBegin = System.currentTimeMillis();
                LogUtils.d(TAG, "writeState->encrypt start: " + encryptBegin);
                String encryptedStateStr =
                        PasswordUtil.plainText2FlagPswd(sessionStr, EmailApplication.getApplication());
                LogUtils.d(TAG, "writeState->encrypt end: "
                        + (System.currentTimeMillis() - encryptBegin));

                editor.putString(sessionKey, encryptedStateStr);
            }
            // commit() writes synchronously while the lock is held; its result decides the warning
            // below.
            wroteState = editor.commit();
        } finally {
            mPrefsLock.unlock();
        }

        if (!wroteState) {
            LogUtils.w(TAG, "Failed to write state to shared prefs");
        }
    }

    /**
     * Reads the current state from shared prefs.  If there are any errors reading the current
     * state (including no existing persisted state) then a new state instance is returned.
     *
     * @param emailAddress account name of the user.
     * @return LiveSession.
     */
    @NonNull
    @AnyThread
    public LiveSession readSession(String emailAddress) {
        LiveSession liveSession;
        mPrefsLock.lock();
        try {
            String sessionKey = emailAddress.toLowerCase();
            // A missing entry yields an empty session rather than null.
            String currentSession = mPrefs.getString(sessionKey, null);

            if (currentSession == null) {
                liveSession = new LiveSession();
            } else {
                try {
                    // decrypt state info
                    long decryptBegin = System.currentTimeMillis();
                    LogUtils.d(TAG, "readState->decrypt start: " + decryptBegin);
                    String decryptedStateStr = PasswordUtil.pswd2PlainText(currentSession,
                            EmailApplication.getApplication());
                    LogUtils.d(TAG, "readState->decrypt end: "
                            + (System.currentTimeMillis() - decryptBegin));

                    liveSession = LiveSession.jsonDeserialize(decryptedStateStr);
                } catch (JSONException ex) {
                    // If we hit a parsing exception, discard the stored state and start fresh.
                    LogUtils.w(TAG, "Failed to deserialize stored auth state - discarding");
                    // The finally block still releases the lock on this early return.
                    return new LiveSession();
                }
            }
        } finally {
            mPrefsLock.unlock();
        }
        return liveSession;
    }

    /**
     * Gets an access token for the Microsoft user.
     *
     * @param context Android context.
     * @param emailAddress account name of the Microsoft user.
     * @return access token.
     * @throws MessagingException If the context or account name is not available,
     * or the token could not be obtained.
     */
    public String getAccessToken(Context context, String emailAddress) throws MessagingException {
        if (context == null || TextUtils.isEmpty(emailAddress)) {
            LogUtils.w(TAG, "getAccessToken: context or emailAddress is null!");
            throw new MessagingException("context or emailAddress is null!");
        }

        // A refresh is attempted when the expiry is missing, unparsable or already past.
        LiveSession liveSession = readSession(emailAddress);
        if (isNeedRefreshAccessToken(liveSession)) {
            LogUtils.i(TAG, "getAccessToken: isNeedRefreshAccessToken true");
            liveSession = refreshAccessToken(liveSession, emailAddress,
                    liveSession.getRefreshToken());
        }

        // if refresh failed, process auth exception.
        if (!TextUtils.isEmpty(liveSession.getErrorStr())
                || TextUtils.isEmpty(liveSession.getAccessToken())) {
            // This always throws, so a returned token is never empty.
            processAuthException(emailAddress);
        }
        return liveSession.getAccessToken();
    }

    /**
     * The error is read back from storage, so it reflects the last written error, not a refresh
     * that wrote nothing.
     */
    private void processAuthException(String emailAddress) throws MessagingException {
        LiveSession liveSession = readSession(emailAddress);
        String errorStr = liveSession.getErrorStr();
        AuthenticationFailedException e = null;
        // Invalid-grant errors are raised as AuthenticationFailedException; any other error,
        // including an empty one, as MessagingException; both carry code 1001.
        if (OAuth2Utils.isInvalidGrant(errorStr)) {
            e = new AuthenticationFailedException(1001, errorStr);
            throw e;
        }
        throw new MessagingException(1001, errorStr);
    }

    /**
     * Checks whether the access token needs to be refreshed.
     * @param liveSession the login session of the microsoft user.
     * @return if true, refresh the access token, otherwise return the access token.
     */
    private boolean isNeedRefreshAccessToken(LiveSession liveSession) {
        String expiresInStr = liveSession.getExpiresInStr();
        if (TextUtils.isEmpty(expiresInStr)) {
            return true;
        }
        // the format of expiresInStr is like this toString() of java.util.Date
        SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.UK);
        Date expiresIn;
        try {
            expiresIn = simpleDateFormat.parse(expiresInStr);
        } catch (ParseException e) {
            LogUtils.w(TAG, "isNeedRefreshAccessToken ParseException: " + e.toString());
            return true;
        }
        Date nowDate = new Date();
        // A session is treated as still valid up to and including the expiry instant.
        return nowDate.after(expiresIn);
    }

    /**
     * Refresh the access token to keep the user logged in to the email app.
     *
     * @param liveSession the login session of the microsoft user
     * @param emailAddress account name of the user.
     * @param userRefreshToken the refresh token of the user.
     * @return LiveSession.
     */
    private LiveSession refreshAccessToken(LiveSession liveSession, String emailAddress,
            String userRefreshToken) {
        // Without a refresh token nothing is sent, and the empty session makes the caller throw.
        if (TextUtils.isEmpty(userRefreshToken)) {
            LogUtils.w(TAG, "retrieve refreshToken exceptionally.");
            return new LiveSession();
        }

        // Joins the scopes as "openID profile wl.imap wl.emails wl.offline_access".
        String spaceSeparatedScopes = TextUtils.join(" ",
                Arrays.asList(MsaConfig.SCOPES));
        HttpClient httpClient = new DefaultHttpClient();

        RefreshAccessTokenRequest request = new RefreshAccessTokenRequest(httpClient,
                "YOUR_CLIENT_ID", userRefreshToken, spaceSeparatedScopes);

        OAuthResponse oAuthResponse = null;
        try {
            oAuthResponse = request.execute();
        } catch (LiveAuthException liveAuthException) {
            LogUtils.w(TAG, "refreshAccessToken->LiveAuthException error:"
                    + liveAuthException.getError());
        } finally {
            httpClient.getConnectionManager().shutdown();
        }

        if (oAuthResponse instanceof OAuthSuccessfulResponse) {
            OAuthSuccessfulResponse successfulResponse = (OAuthSuccessfulResponse) oAuthResponse;
            String newRefreshToken = successfulResponse.getRefreshToken();
            String newAccessToken = successfulResponse.getAccessToken();
            // Expires-in is a seconds count relative to now; for example 3600 makes the token
            // expire one hour from the current time.
            int nowSecs = successfulResponse.getExpiresIn();
            Date expiresIn;
            if (successfulResponse.hasExpiresIn()) {
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.SECOND, nowSecs);
                expiresIn = calendar.getTime();
            } else {
                // Without an expiry the token counts as expired at once, so the next call
                // refreshes again.
                expiresIn = new Date();
            }

            liveSession.setAccessToken(newAccessToken);
            liveSession.setRefreshToken(newRefreshToken);
            liveSession.setExpiresInStr(expiresIn.toString());
            // Clearing the error makes getAccessToken accept this session as successful.
            liveSession.setErrorStr("");
            liveSession.setErrorDescription("");

            writeSession(liveSession, emailAddress);
            return liveSession;
        } else if (oAuthResponse instanceof OAuthErrorResponse) {
            OAuthErrorResponse errorResponse = (OAuthErrorResponse) oAuthResponse;
            // The previous tokens are kept, and the stored error is what processAuthException
            // reports.
            liveSession.setErrorStr(errorResponse.getError().toString());
            String errorDescription = errorResponse.getErrorDescription();
            liveSession.setErrorDescription(errorDescription);

            writeSession(liveSession, emailAddress);
            return liveSession;
        } else {
            // When no response was obtained, nothing is written and the caller gets an empty
            // session.
            return new LiveSession();
        }
    }

    /**
     * Removes a logged user's session and clears the refresh token from the shared prefs
     * file "com.microsoft.live".
     *
     * @param emailAddress user's account address
     */
    public void removeSession(@Nullable String emailAddress) {
        if (emailAddress != null) {
            writeSession(null, emailAddress);
        }
        // The refresh token is also kept in a separate prefs file, which has to be cleared too.
        clearRefreshTokenFromPreferences();
    }

    private boolean clearRefreshTokenFromPreferences() {
        final String clientIdPrefsFileNameFormat = "com.microsoft.live";
        final SharedPreferences settings = mContext.getSharedPreferences(
                clientIdPrefsFileNameFormat,
                Context.MODE_PRIVATE);

        final SharedPreferences.Editor editor = settings.edit();
        final String refreshToken = "refresh_token";

        editor.remove(refreshToken);
        return editor.commit();
    }
}
