/*
 * Refreshes and revokes the OAuth tokens of one Google account through the AppAuth library,
 * working on the per-account state held by AuthStateManager. createAuthorizationService must run
 * before refreshAccessToken, because the refresh sends its request through the
 * AuthorizationService it builds, and disposeAuthService releases that service. A refresh builds a
 * refresh request from the stored state and sends it asynchronously. The callback then writes the
 * response back into the state and counts down the caller's latch, so a thread waiting on it can
 * go on. Revocation resolves an endpoint, picks a token, updates local state, and then posts the
 * token on a one-off background thread.
 */
package com.android.email.oauth20.gmail;

import android.content.Context;
import androidx.annotation.Nullable;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.email.oauth20.JsonParserUtils;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.AuthorizationServiceDiscovery;
import net.openid.appauth.ClientAuthentication;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;

/**
 * GmailRefreshPresenter is used for driving the business logic for a
 * token refresh of google user.
 */
public class GmailRefreshPresenter {
    /**
     * Ten seconds converted to milliseconds and cast to int, because HttpURLConnection's timeout
     * setters take an int; both timeouts are used only by the revocation POST.
     */
    private static final int CONNECTION_TIMEOUT_MS = (int) TimeUnit.SECONDS.toMillis(10);
    private static final int READ_TIMEOUT_MS = (int) TimeUnit.SECONDS.toMillis(10);

    private AuthStateManager mAuthStateManager;
    private Configuration mConfiguration;
    private Context mContext;
    private AuthorizationService mAuthService;
    /**
     * Both of these fields are replaced on every refreshAccessToken call and read later by the
     * asynchronous callback, so they hold the values of the most recent call.
     */
    private CountDownLatch mCountDownLatch;
    private String mAccountName;

    /**
     * Class constructor, obtains the auth state manager and the configuration.
     * @param context Android context.
     */
    public GmailRefreshPresenter(Context context) {
        // A null context fails here with a NullPointerException carrying this message, before any
        // manager is looked up.
        mContext = Preconditions.checkNotNull(context, "context cannot be null!");
        mAuthStateManager = AuthStateManager.getInstance(mContext);
        mConfiguration = Configuration.getInstance(mContext);
    }

    /**
     * Refreshes the access token to keep the user logged in to the email app.
     * @param countDownLatch latch used to control the hold and release of blocks.
     * @param accountName the user name of the google account.
     */
    public void refreshAccessToken(CountDownLatch countDownLatch, String accountName) {
        LogUtils.i("appauth->GmailRefreshPresenter", "appauth->refreshAccessToken");
        // Kept in fields because the callback gets only the response and the exception, and it
        // needs the account and the latch.
        mCountDownLatch = countDownLatch;
        mAccountName = accountName;
        try {
            // The refresh request is built from the account's current state; an
            // IllegalStateException while building it is caught below and only logged.
            performTokenRequest(
                    mAuthStateManager.getCurrent(mAccountName).createTokenRefreshRequest(),
                    (response, authException) -> handleAccessTokenResponse(response, authException));
        } catch (IllegalStateException e) {
            LogUtils.w("appauth->GmailRefreshPresenter", "Creates a token request exceptionally!");
        }
    }

    /**
     * The state is updated before the latch is released, so a thread blocked in await reads the
     * refreshed tokens rather than the old ones.
     */
    private void handleAccessTokenResponse(@Nullable TokenResponse tokenResponse,
            @Nullable AuthorizationException authException) {
        mAuthStateManager.updateAfterTokenResponse(tokenResponse, authException, mAccountName);
        mCountDownLatch.countDown();
    }

    private void performTokenRequest(
            TokenRequest request,
            AuthorizationService.TokenResponseCallback callback) {
        LogUtils.i("appauth->GmailRefreshPresenter", "appauth->performTokenRequest start.");
        ClientAuthentication clientAuthentication;
        try {
            // The client credentials come from the account's stored state; if its method is
            // unsupported, nothing is sent and the callback is not invoked.
            clientAuthentication = mAuthStateManager.getCurrent(mAccountName)
                    .getClientAuthentication();
        } catch (ClientAuthentication.UnsupportedAuthenticationMethod ex) {
            LogUtils.w("appauth->GmailRefreshPresenter", "appauth->Token request cannot be made,"
                    + " client authentication for the token endpoint could not be constructed (%s)"
                    , ex);
            return;
        }

        // This needs mAuthService from createAuthorizationService; the service sends the request
        // and hands the result to the callback later, not inside this call.
        mAuthService.performTokenRequest(
                request,
                clientAuthentication,
                callback);
    }

    /**
     * Creates the authorization service.
     */
    public void createAuthorizationService() {
        LogUtils.i("appauth->GmailRefreshPresenter", "appauth->Creating authorization service");
        AppAuthConfiguration.Builder builder = new AppAuthConfiguration.Builder();
        builder.setConnectionBuilder(mConfiguration.getConnectionBuilder());
        // The connection builder taken from Configuration decides how AppAuth opens its HTTP
        // connections for token requests.
        mAuthService = new AuthorizationService(mContext, builder.build());
    }

    /**
     * Disposes the authorization service, if one was created.
     */
    public void disposeAuthService() {
        LogUtils.i("appauth->GmailRefreshPresenter", "disposeAuthService start.");
        // If createAuthorizationService never ran, this does nothing; the field still holds the
        // service after dispose.
        if (mAuthService != null) {
            mAuthService.dispose();
        }
    }

    /**
     * Revoke account authorization token.
     * @param emailAddress the account name of the user.
     */
    public void revokeToken(String emailAddress) {
        AuthorizationServiceConfiguration configuration =
                mAuthStateManager.getCurrent(emailAddress).getAuthorizationServiceConfiguration();
        // Without a service configuration there is no source for the endpoint, so the method
        // returns before any local state changes.
        if (configuration == null) {
            LogUtils.w("appauth->GmailRefreshPresenter",
                    "revokeToken: configuration is null, return.");
            return;
        }
        AuthorizationServiceDiscovery discoveryDoc = configuration.discoveryDoc;

        final URL revocationEndpoint;
        try {
            String revocationEndpointStr;
            // The same default endpoint is used when there is no discovery document, and it is
            // passed to getValue as the fallback when the document lacks a revocation_endpoint.
            if (discoveryDoc == null) {
                revocationEndpointStr = "https://accounts.google.com/o/oauth2/revoke";
            } else {
                revocationEndpointStr = JsonParserUtils.getValue(discoveryDoc.docJson,
                        "revocation_endpoint", "https://accounts.google.com/o/oauth2/revoke");
            }
            revocationEndpoint = new URL(revocationEndpointStr);
        } catch (MalformedURLException urlEx) {
            LogUtils.w("appauth->GmailRefreshPresenter",
                    "Failed to construct user revokeToken endpoint URL", urlEx.toString());
            return;
        }

        String tokenToRevoke;
        // Which token is sent depends on expiry: once the access token has expired the refresh
        // token is posted, otherwise the current access token is.
        if (mAuthStateManager.isAccessTokenExpired(emailAddress)) {
            tokenToRevoke = mAuthStateManager.getCurrent(emailAddress).getRefreshToken();
        } else {
            tokenToRevoke = mAuthStateManager.getCurrent(emailAddress).getAccessToken();
        }

        // An empty or null token ends the method before the local revoke runs and before any
        // thread is created.
        if (TextUtils.isEmpty(tokenToRevoke)) {
            return;
        }

        // single thread to revoke token, avoid main thread
        ExecutorService executor = Executors.newSingleThreadExecutor();

        // The body is form-encoded with a single token field, matching the Content-Type header set
        // below.
        final String params = "token=" + tokenToRevoke;
        // The local state is revoked before the request is queued, so it changes even if the
        // network call later fails.
        mAuthStateManager.revokeToken(emailAddress);
        // The method does not wait for this task; it returns right after queuing it.
        executor.submit(() -> {
            OutputStream os = null;
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) revocationEndpoint.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setDoOutput(true);

                conn.setConnectTimeout(CONNECTION_TIMEOUT_MS);
                conn.setReadTimeout(READ_TIMEOUT_MS);

                os = conn.getOutputStream();
                os.write(params.getBytes("UTF-8"));
                os.flush();

                // getResponseCode sends the request and reads the status; the code is only logged
                // and never retried.
                int responseCode = conn.getResponseCode();
                LogUtils.i("appauth->GmailRefreshPresenter",
                        "revokeToken->responseCode: " + responseCode);
            } catch (IOException ioEx) {
                LogUtils.w("appauth->GmailRefreshPresenter",
                        "Network error when revoking token : ", ioEx.toString());
            } finally {
                // The stream close has its own try, so an IOException there still lets the
                // connection be disconnected.
                try {
                    if (os != null) {
                        os.close();
                    }
                } catch (IOException ex) {
                    LogUtils.w("appauth->GmailRefreshPresenter",
                            "Network error when revoking token : ", ex.toString());
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        });
        // shutdown accepts no more tasks but lets the queued one finish, after which the single
        // thread ends.
        executor.shutdown();
    }
}
