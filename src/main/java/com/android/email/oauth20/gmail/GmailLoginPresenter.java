/*
 * Drives a Gmail OAuth 2.0 sign-in through AppAuth and turns the result into an email account. A
 * single-thread executor and a main-looper Handler pass work back and forth. initOAuth loads or
 * discovers the service configuration, and the handler then builds the authorization request and
 * starts a warm-up task that prepares the Custom Tabs intent; doAuth waits on a latch for that
 * intent before asking the view to launch it. The activity result goes to result, which exchanges
 * the code for tokens and fetches the userinfo endpoint off the main thread. It then either
 * reports a duplicate address or builds IMAP/SMTP settings and starts a settings check; release
 * shuts the executor down, so newInstanceExecutor is needed before the flow can be started again.
 */
package com.android.email.oauth20.gmail;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.browser.customtabs.CustomTabsIntent;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.email.oauth20.JsonParserUtils;
import com.android.email.oauth20.LoginBasePresenter;
import com.android.email.oauth20.OAuth2Contract;
import com.android.email.oauth20.OAuth2Utils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.huawei.email.utils.SignatureHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.AuthorizationServiceDiscovery;
import net.openid.appauth.ClientAuthentication;
import net.openid.appauth.ResponseTypeValues;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;

import okio.BufferedSource;
import okio.Okio;

import org.json.JSONException;
import org.json.JSONObject;

public class GmailLoginPresenter extends LoginBasePresenter {

    private static final String TAG = "appauth->OAuth2LoginPresenter";
    /**
     * Message ids for mMainThreadHandler; both move work from a worker thread or callback back
     * onto the main looper.
     */
    private static final int INIT_AUTH_REQUEST_MSG = 20001;
    private static final int FETCH_USER_INFO_MSG = 20002;

    /**
     * These values are written on one thread and read on another: the client ID on the executor,
     * the request by the handler and the intent by the warm-up task, both read in doAuth.
     * recreateAuthorizationService resets the request and the intent to null.
     */
    private final AtomicReference<String> mClientId = new AtomicReference<>();
    private final AtomicReference<AuthorizationRequest> mAuthRequest = new AtomicReference<>();
    private final AtomicReference<CustomTabsIntent> mAuthIntent = new AtomicReference<>();
    /**
     * Released by the warm-up task once mAuthIntent is set, while doAuth blocks on it. Each
     * warmUpBrowser call replaces it, because a latch that has reached zero cannot be reset.
     */
    private CountDownLatch mAuthIntentLatch = new CountDownLatch(1);
    private final AtomicReference<JSONObject> mUserInfoJson = new AtomicReference<>();

    private AuthorizationService mAuthService;
    private AuthStateManager mAuthStateManager;
    private Configuration mConfiguration;
    private ExecutorService mExecutor;
    private Account mAccount;
    private String mEmailAddress;
    private Handler mMainThreadHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case INIT_AUTH_REQUEST_MSG:
                    LogUtils.i(TAG, "handleMessage INIT_AUTH_REQUEST_MSG");
                    // warmUpBrowser's execute and startAuth's submit would both be rejected by a
                    // shut-down executor, so the message is dropped after release.
                    if (mExecutor.isShutdown()) {
                        LogUtils.w(TAG, "handleMessage: excutor service shut down!");
                        break;
                    }
                    // Order matters: warmUpBrowser queues its task before startAuth queues doAuth,
                    // so on the single worker thread the intent is built first.
                    initializeAuthRequest();
                    startAuth();
                    break;
                case FETCH_USER_INFO_MSG:
                    LogUtils.i(TAG, "handleMessage FETCH_USER_INFO_MSG");
                    fetchUserInfo();
                    break;
                default:
                    break;
            }
        }
    };

    public GmailLoginPresenter(@NonNull Context context, @NonNull OAuth2Contract.View oAuth2LoginView) {
        super(context, oAuth2LoginView);
        this.mAuthStateManager = AuthStateManager.getInstance(mContext);
        this.mConfiguration = Configuration.getInstance(mContext);
        // Every task this class submits runs on this one thread, one at a time in queue order.
        this.mExecutor = Executors.newSingleThreadExecutor();
    }

    @WorkerThread
    private void initializeAppAuth() {
        LogUtils.i(TAG, "Initializing AppAuth");
        // A fresh service here also clears any request and intent left from an earlier attempt.
        recreateAuthorizationService();

        // A configuration already stored in the auth state lets the flow skip the network
        // discovery fetch.
        if (mAuthStateManager.getCurrent().getAuthorizationServiceConfiguration() != null) {
            // configuration is already created, skip to client initialization
            LogUtils.i(TAG, "auth config already established");
            initializeClient();
            return;
        }

        LogUtils.i(TAG, "Retrieving OpenID discovery doc");
        // The discovery result or error is delivered to handleConfigurationRetrievalResult.
        AuthorizationServiceConfiguration.fetchFromUrl(
                mConfiguration.getDiscoveryUri(),
                this::handleConfigurationRetrievalResult,
                mConfiguration.getConnectionBuilder());
    }

    /**
     * result.
     * @param requestCode requestCode
     * @param resultCode resultCode
     * @param data data
     */
    public void result(int requestCode, int resultCode, Intent data) {
        // requestCode and resultCode are only logged; the outcome is read entirely from the
        // AuthorizationResponse and AuthorizationException carried in data.
        LogUtils.d(TAG, "onActivityResult->requestCode: " + requestCode + " resultCode: "
                + resultCode + "data: " + (data != null));

        if (data == null) {
            LogUtils.w(TAG, "result data is null, return!");
            return;
        }

        // 认证信息交换
        AuthorizationResponse response = AuthorizationResponse.fromIntent(data);
        AuthorizationException ex = AuthorizationException.fromIntent(data);

        // authState updated
        if (response != null || ex != null) {
            // Only an intent carrying one of the two updates the stored state; one with neither
            // leaves the state unchanged and falls to the last branch below.
            mAuthStateManager.updateAfterAuthorization(response, ex);
        }

        // If authorization was successful, take response and use to exchange with a token
        if (response != null && response.authorizationCode != null) {
            // Success needs an authorization code; a response without one and without an exception
            // ends in the reauthorization branch.
            exchangeAuthorizationCode(response);
        } else if (ex != null) {
            LogUtils.w(TAG, "Authorization flow failed: " + ex.getMessage());
            if (isViewAttached()) {
                // An access-denied error is treated as the user cancelling, so the view is
                // destroyed instead of showing message 3.
                if (OAuth2Utils.isAccessDenied(ex.error)) {
                    // user cancel login
                    mOAuth2LoginViewRef.get().destroy();
                } else {
                    // others are invalid account
                    mOAuth2LoginViewRef.get().displayAuthLoginMsg(3);
                }
            }
        } else {
            LogUtils.w(TAG, "No authorization state retained - reauthorization required");
            if (isViewAttached()) {
                mOAuth2LoginViewRef.get().displayAuthLoginMsg(3);
            }
        }
    }

    @MainThread
    private void exchangeAuthorizationCode(AuthorizationResponse authorizationResponse) {
        // Shows message 2 while the token request built from this response is sent; its answer
        // arrives in handleCodeExchangeResponse.
        LogUtils.i(TAG, "Exchanging authorization code.");
        if (isViewAttached()) {
            mOAuth2LoginViewRef.get().displayAuthLoginMsg(2);
        }

        performTokenRequest(
                authorizationResponse.createTokenExchangeRequest(),
                this::handleCodeExchangeResponse);
    }

    @MainThread
    private void performTokenRequest(
            TokenRequest request,
            AuthorizationService.TokenResponseCallback callback) {
        ClientAuthentication clientAuthentication;
        try {
            // Client authentication comes from the stored auth state; if its method is
            // unsupported, no request is sent and the view shows message 3.
            clientAuthentication = mAuthStateManager.getCurrent().getClientAuthentication();
        } catch (ClientAuthentication.UnsupportedAuthenticationMethod ex) {
            LogUtils.w(TAG, "Token request cannot be made, client authentication for the token "
                            + "endpoint could not be constructed (%s)", ex.toString());
            if (isViewAttached()) {
                mOAuth2LoginViewRef.get().displayAuthLoginMsg(3);
            }
            return;
        }
        LogUtils.i(TAG, "mAuthServic " + (mAuthService == null) + " callback " + (callback == null)
            + " client " + (clientAuthentication == null));

        // Recreating the service disposes the old one and clears mAuthRequest and mAuthIntent,
        // which are only read while launching the authorization screen.
        recreateAuthorizationService();
        mAuthService.performTokenRequest(request, clientAuthentication, callback);
    }

    @WorkerThread
    private void handleCodeExchangeResponse(
            @Nullable TokenResponse tokenResponse,
            @Nullable AuthorizationException authException) {
        // The token response or error is folded into the auth state first, so isAuthorized
        // reflects this exchange.
        mAuthStateManager.updateAfterTokenResponse(tokenResponse, authException);

        if (!mAuthStateManager.getCurrent().isAuthorized()) {
            final String message = "Authorization Code exchange failed"
                    + ((authException != null) ? authException.error : "");
            LogUtils.w(TAG, "handleCodeExchangeResponse displayNotAuthorized: " + message + " authException: " + authException);
            if (isViewAttached()) {
                mOAuth2LoginViewRef.get().displayAuthLoginMsg(3);
            }
        } else {
            // The user-info fetch is posted to the main looper rather than called here, because
            // fetchUserInfo is marked for the main thread.
            LogUtils.i(TAG, "handleCodeExchangeResponse displayAuthorized.");
            // to fetch user info
            sendFetchUserInfoMsg();
        }
    }

    @MainThread
    private void fetchUserInfo() {
        LogUtils.i(TAG, "fetchUserInfo start.");
        // performActionWithFreshTokens refreshes the access token if needed, then calls the
        // three-argument fetchUserInfo with the tokens or an exception, using the service from the
        // last recreateAuthorizationService call.
        mAuthStateManager.getCurrent()
                .performActionWithFreshTokens(mAuthService, this::fetchUserInfo);
    }

    @MainThread
    private void fetchUserInfo(String accessToken, String idToken, AuthorizationException ex) {
        if (ex != null) {
            LogUtils.w(TAG, "Token refresh failed when fetching user info");
            // Clearing the stored profile on failure leaves no earlier user data behind.
            mUserInfoJson.set(null);
            if (isViewAttached()) {
                mOAuth2LoginViewRef.get().displayAuthLoginMsg(3);
            }
            return;
        }

        // The userinfo endpoint is taken from the discovery document stored with the
        // configuration.
        AuthorizationServiceDiscovery discovery = mAuthStateManager.getCurrent()
                .getAuthorizationServiceConfiguration().discoveryDoc;

        URL userInfoEndpoint;
        try {
            userInfoEndpoint = new URL(discovery.getUserinfoEndpoint().toString());
        } catch (MalformedURLException urlEx) {
            LogUtils.w(TAG, "Failed to construct user info endpoint URL", urlEx);
            mUserInfoJson.set(null);
            if (isViewAttached()) {
                mOAuth2LoginViewRef.get().displayAuthLoginMsg(3);
            }
            return;
        }

        // The HTTP call runs on the executor to keep network I/O off the main thread. If release
        // has shut the executor down, the fetch is dropped with only a log line.
        if (!mExecutor.isShutdown()) {
            mExecutor.submit(() -> {
                try {
                    HttpURLConnection conn =
                            (HttpURLConnection) userInfoEndpoint.openConnection();
                    // The access token is sent as a Bearer header, and redirects are not followed.
                    conn.setRequestProperty("Authorization", "Bearer " + accessToken);
                    conn.setInstanceFollowRedirects(false);
                    String response;
                    // try-with-resources closes the source, and finally disconnects even when
                    // reading throws; the body is decoded as UTF-8.
                    try (BufferedSource source = Okio.buffer(Okio.source(conn.getInputStream()))) {
                        response = source.readString(Charset.forName("UTF-8"));
                    } finally {
                        conn.disconnect();
                    }
                    LogUtils.d(TAG, "fetchUserInfo->response: " + response);
                    // Stored before doLogin, which reads it back from mUserInfoJson on this same
                    // worker thread.
                    mUserInfoJson.set(new JSONObject(response));

                    doLogin();
                } catch (IOException ioEx) {
                    // IOException covers connection and read failures, including HTTP error
                    // statuses thrown by getInputStream; JSONException covers a body that is not a
                    // JSON object. Both show message 3.
                    LogUtils.w(TAG, "Network error when querying userinfo endpoint", ioEx.toString());
                    if (isViewAttached()) {
                        mOAuth2LoginViewRef.get().displayAuthLoginMsg(3);
                    }
                } catch (JSONException e) {
                    LogUtils.w(TAG, "Failed to parse userinfo response");
                    if (isViewAttached()) {
                        mOAuth2LoginViewRef.get().displayAuthLoginMsg(3);
                    }
                }
            });
        } else {
            LogUtils.w(TAG, "fetchUserInfo: excutor service shut down!");
        }
    }

    @WorkerThread
    private void doLogin() {
        LogUtils.d(TAG, "doLogin");
        JSONObject userInfo = mUserInfoJson.get();
        // Both values are read with "" passed as the fallback, and an empty email stops the login
        // with message 3.
        String emailAddress = JsonParserUtils.getValue(userInfo, "email", "");
        String senderName = JsonParserUtils.getValue(userInfo, "name", "");
        if (TextUtils.isEmpty(emailAddress)) {
            LogUtils.w(TAG, "doLogin->userInfo emailAddress is null, return");
            if (isViewAttached()) {
                mOAuth2LoginViewRef.get().displayAuthLoginMsg(3);
            }
            return;
        }

        // Set before the duplicate check, so getEmailAddress and revokeToken see the address on
        // both branches.
        mEmailAddress = emailAddress;

        // show duplicate
        if (isShowDuplicate(mEmailAddress)) {
            // For an address the base presenter reports as a duplicate, the view shows message 5,
            // a GmailRefreshPresenter revokes the token for that address, and no account is built.
            LogUtils.i(TAG, "log in duplicate account.");
            if (isViewAttached()) {
                mOAuth2LoginViewRef.get().displayAuthLoginMsg(5);
            }
            // revoke token
            new GmailRefreshPresenter(mContext).revokeToken(emailAddress);
        } else {
            // prepare to checksetting
            mAccount = createEmailAccount(emailAddress, senderName);
            // The auth state is tied to the address before doCheckSettings starts the settings
            // check on the built account.
            mAuthStateManager.updateAuthStateWithAccount(emailAddress);
            doCheckSettings(mAccount);
        }
    }

    private Account createEmailAccount(String emailAddress, String senderName) {
        // Account
        Account account = new Account();
        account.setEmailAddress(emailAddress);
        account.setDisplayName(emailAddress);

        String name = TextUtils.isEmpty(senderName) ? emailAddress : senderName;
        account.setSenderName(name);

        // HostAuth Recv
        HostAuth recvAuth = new HostAuth();
        recvAuth.setLogin(emailAddress, "");
        recvAuth.setConnection("imap", "imap.gmail.com", 993, 1);

        // HostAuth Send
        HostAuth sendAuth = new HostAuth();
        sendAuth.setLogin(emailAddress, "");
        sendAuth.setConnection("smtp", "smtp.gmail.com", 465, 1);

        // account
        account.mHostAuthRecv = recvAuth;
        account.mHostAuthSend = sendAuth;
        SignatureHelper.makeDefaultSignature(account, mContext);
        setSyncInterval(mContext, account);
        return account;
    }

    /**
     * initOAuth.
     */
    public void initOAuth() {
        LogUtils.i(TAG, "initOAuth start.");
        // Throws RejectedExecutionException if release shut the executor down and
        // newInstanceExecutor has not renewed it.
        mExecutor.submit(() -> initializeAppAuth());
    }

    @MainThread
    private void handleConfigurationRetrievalResult(
            AuthorizationServiceConfiguration config,
            AuthorizationException ex) {
        // A discovery failure uses message 4, unlike the token and user-info failures, which use
        // 3.
        if (config == null) {
            LogUtils.w(TAG, "Failed to retrieve discovery document", ex);
            if (isViewAttached()) {
                mOAuth2LoginViewRef.get().displayAuthLoginMsg(4);
            }
            return;
        }

        LogUtils.d(TAG, "Discovery document retrieved: " + config.toJsonString());
        // Replaces any stored state with a fresh one holding only this configuration, then moves
        // client setup back onto the executor.
        mAuthStateManager.replace(new AuthState(config));
        if (!mExecutor.isShutdown()) {
            mExecutor.submit(() -> initializeClient());
        } else {
            LogUtils.w(TAG, "handleConfigurationRetrievalResult: excutor service shut down!");
        }
    }

    /**
     * startAuth.
     */
    public void startAuth() {
        LogUtils.i(TAG, "startAuth.");
        // Queued behind any warm-up task already on the single worker thread, so when called from
        // the handler, doAuth starts after the intent is built.
        mExecutor.submit(() -> doAuth());
    }

    @WorkerThread
    private void doAuth() {
        LogUtils.i(TAG, "doAuth");

        try {
            // Waits until the warm-up task has set mAuthIntent. On interrupt, such as from
            // shutdownNow in release, it restores the flag and launches nothing.
            mAuthIntentLatch.await();
        } catch (InterruptedException e) {
            LogUtils.w(TAG, "Interrupted while waiting for auth intent");
            Thread.currentThread().interrupt();
            return;
        }

        Intent intent = mAuthService.getAuthorizationRequestIntent(
                mAuthRequest.get(),
                mAuthIntent.get());
        if (isViewAttached()) {
            // Request code 100 is passed to the view; result does not check it.
            mOAuth2LoginViewRef.get().startAuthActivity(intent, 100);
        }
    }

    /**
     * isConfigurationValid.
     * @return isConfigurationValid
     */
    public boolean isConfigurationValid() {
        return mConfiguration.isValid();
    }

    private void disposeAuthService() {
        // The service exists only once recreateAuthorizationService has run.
        if (mAuthService != null) {
            mAuthService.dispose();
        }
    }

    /**
     * processConfigurationChanged.
     */
    public void processConfigurationChanged() {
        // When the configuration has changed, the old auth state is replaced by an empty one, so
        // the next initializeAppAuth runs discovery again.
        if (mConfiguration.hasConfigurationChanged()) {
            LogUtils.i(TAG, "Configuration change detected, discarding old state");
            mAuthStateManager.replace(new AuthState());
            mConfiguration.acceptConfiguration();
        }
    }

    /**
     * Clearing the request and the intent means initializeAuthRequest and the warm-up must run
     * again before doAuth can use them.
     */
    private void recreateAuthorizationService() {
        LogUtils.i(TAG, "recreateAuthorizationService start.");
        if (mAuthService != null) {
            LogUtils.i(TAG, "Discarding existing AuthService instance");
            mAuthService.dispose();
        }
        mAuthService = createAuthorizationService();
        mAuthRequest.set(null);
        mAuthIntent.set(null);
    }

    private AuthorizationService createAuthorizationService() {
        LogUtils.i(TAG, "Creating authorization service");
        AppAuthConfiguration.Builder builder = new AppAuthConfiguration.Builder();
        // The service uses the same configured connection builder that discovery uses.
        builder.setConnectionBuilder(mConfiguration.getConnectionBuilder());

        return new AuthorizationService(mContext, builder.build());
    }

    @WorkerThread
    private void initializeClient() {
        // Only a statically configured client ID is handled. With none, the flow stops here after
        // a warning and no auth request is posted.
        if (mConfiguration.getClientId() != null) {
            LogUtils.d(TAG, "Using static client ID: " + mConfiguration.getClientId());
            // use a statically configured client ID
            mClientId.set(mConfiguration.getClientId());
            sendInitAuthRequestMsg();
            return;
        }

        LogUtils.w(TAG, "It will not happen!");
    }

    private void sendInitAuthRequestMsg() {
        LogUtils.i(TAG, "sendInitAuthRequestMsg start.");
        // The request setup must run on the main looper, so it is posted to the handler rather
        // than called from this worker thread.
        Message msg = mMainThreadHandler.obtainMessage();
        msg.what = INIT_AUTH_REQUEST_MSG;
        mMainThreadHandler.sendMessage(msg);
    }

    private void sendFetchUserInfoMsg() {
        LogUtils.i(TAG, "sendFetchUserInfoMsg start.");
        Message msg = mMainThreadHandler.obtainMessage();
        msg.what = FETCH_USER_INFO_MSG;
        mMainThreadHandler.sendMessage(msg);
    }

    @MainThread
    private void initializeAuthRequest() {
        LogUtils.i(TAG, "initializeAuthRequest.");
        createAuthRequest();
        warmUpBrowser();
    }

    private void createAuthRequest() {
        // Builds a code-flow request from the stored configuration, client ID, redirect URI and
        // scope; mClientId must already have been set by initializeClient.
        AuthorizationRequest.Builder authRequestBuilder =
                new AuthorizationRequest.Builder(
                        mAuthStateManager.getCurrent().getAuthorizationServiceConfiguration(),
                        mClientId.get(),
                        ResponseTypeValues.CODE,
                        mConfiguration.getRedirectUri())
                        .setScope(mConfiguration.getScope());

        mAuthRequest.set(authRequestBuilder.build());
    }

    private void warmUpBrowser() {
        // The new latch is in place before the task is queued, so doAuth waits for this warm-up
        // and not an earlier one.
        mAuthIntentLatch = new CountDownLatch(1);
        mExecutor.execute(
                () -> {
                    LogUtils.d(TAG, "Warming up browser instance for auth request "
                                    + mAuthRequest.get().toUri().toString());
                    CustomTabsIntent.Builder intentBuilder =
                            mAuthService.createCustomTabsIntentBuilder(mAuthRequest.get().toUri());
                    intentBuilder.setToolbarColor(getColorCompat(com.android.email.R.color.gmail_login_presenter_0014));
                    mAuthIntent.set(intentBuilder.build());
                    // The latch is opened only after mAuthIntent is set, so doAuth reads the
                    // intent this task built.
                    mAuthIntentLatch.countDown();
                });
    }

    @TargetApi(Build.VERSION_CODES.M)
    private @ColorInt
    int getColorCompat(@ColorRes int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return mContext.getColor(color);
        } else {
            // Context.getColor is only available from API 23
            return mContext.getResources().getColor(color);
        }
    }

    /**
     * revokeToken.
     */
    public void revokeToken() {
        // There is nothing to revoke until doLogin has stored an address.
        if (!TextUtils.isEmpty(mEmailAddress)) {
            mAuthStateManager.revokeToken(mEmailAddress);
        }
    }

    /**
     * getEmailAddress.
     */
    @NonNull
    public String getEmailAddress() {
        return mEmailAddress;
    }

    private void shutDownExecutor() {
        // shutdownNow interrupts the running task, so a doAuth blocked on the latch returns early,
        // and any queued tasks are dropped.
        mExecutor.shutdownNow();
    }

    public void newInstanceExecutor() {
        // A running executor is kept; only one left shut down by release is replaced, so initOAuth
        // and startAuth can submit again.
        if (mExecutor.isShutdown()) {
            mExecutor = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * release.
     */
    public void release() {
        LogUtils.i(TAG, "release");

        // The service is disposed and the executor stopped before the view reference is cleared
        // and dropped.
        disposeAuthService();

        shutDownExecutor();

        if (mOAuth2LoginViewRef != null) {
            mOAuth2LoginViewRef.clear();
            mOAuth2LoginViewRef = null;
        }
    }

    public void showConversationList() {
        // Uses the account built by the last doLogin that was not a duplicate.
        showConversationList(mAccount);
    }

}
