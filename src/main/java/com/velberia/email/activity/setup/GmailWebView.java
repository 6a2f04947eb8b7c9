/*
 * Drives an OAuth sign-in page inside a WebView and turns its redirect into an account-setup step.
 * init builds the authorization URL and stores the flags; start then loads it, either directly or
 * after fetching proxy settings on a background thread and applying them through the main-thread
 * handler. When the page redirects to the provider's redirect URI, the client takes the code from
 * the query and runs a loader that exchanges it for tokens. onLoadFinished then reports failure,
 * reloads the page for a duplicate account, or hands the token data to GmailHandle; the callback
 * that follows leads to provider lookup and then either an account check task or server setup.
 * Page errors are reported, and the first one toggles the proxy and restarts the load through the
 * handler.
 */
package com.velberia.email.activity.setup;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.android.email.R;
import com.android.emailcommon.provider.Account;
import com.email.sdk.provider.Account2;
import com.android.email.activity.setup.AccountSettingsUtils;
import com.android.email.mail.internet.OAuthAuthenticator;
import com.velberia.email.mail.store.GmailProxy;
import com.velberia.email.statistics.ExceptionUtils;
import com.velberia.email.statistics.GmailProxyServerConfig;
import com.velberia.email.statistics.GmailProxySwitch;
import com.velberia.email.statistics.KingsoftAgent;
import com.velberia.email.statistics.KsoStatProxy;
import com.velberia.email.statistics.event.LoginStatusEvent;
import com.android.emailcommon.VendorPolicyLoader;
import com.velberia.emailcommon.utility.Utility;
import com.velberia.log.utils.LogUtils;
import com.velberia.mail.preferences.MailPrefs;
import com.velberia.mail.utils.ProxyUtil;
import com.velberia.mail.utils.ThreadPoolUtil;
import com.velberia.mail.utils.Utils;
import com.velberia.special.GmailHandle;
import com.velberia.special.OauthInfo;

public class GmailWebView implements WebViewAction, LoaderManager.LoaderCallbacks<OAuthAuthenticator.AuthenticationResult>, GmailHandle.OauthCallback {

    public static final String TAG = "GmailWebView";
    private final WebView mWebView;
    private final OAuthAuthenticationActivity mActivity;
    private final OAuthWebViewListener mOAuthWebViewListener;
    private String mUrl = "";
    /**
     * Guards the initial loadUrl so start and handler message 2 load the page once; message 3 sets
     * it back to true to force a fresh load.
     */
    private boolean mFirstLoadWeb = true;
    private boolean mFromAddAccount;
    private boolean mIsFromBill = false;
    /**
     * When true, start never applies a proxy and onReceivedError does no proxy retry or error
     * upload.
     */
    private boolean mIsWithoutProxy;
    /**
     * Address after init's substitutions; it keys the proxy checks and is returned by getMail and
     * sent with error reports.
     */
    private String requestEmailAddress;
    private VendorPolicyLoader.OAuthProvider mOAuthProvider;
    private OauthInfo mOauthInfo;


    /**
     * Runs on the main looper so WebView calls happen on the UI thread. Message 2 comes from the
     * proxy-fetch thread in start; message 3 comes from the first page error.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 2:
                    GmailWebView.this.useWebProxy();
                    // The fetch thread can finish after another path already loaded the page, so
                    // the load happens only while the flag is still set.
                    if (mFirstLoadWeb) {
                        mWebView.loadUrl(mUrl);
                        mFirstLoadWeb = false;
                    }
                    break;
                case 3:
                    // Toggle the proxy and reload the page after a failed connection
                    boolean useProxy = GmailProxy.isProxyEnable(requestEmailAddress);
                    // A proxy that was on is reset through the thread pool before the flag is
                    // flipped.
                    if (useProxy) {
                        stop();
                    }
                    GmailProxy.setProxyEnable(!useProxy);
                    // Without this reset, start would find the page already loaded and skip the
                    // reload under the new proxy setting.
                    mFirstLoadWeb = true;
                    GmailWebView.this.start();
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    public GmailWebView(OAuthAuthenticationActivity mActivity, WebView mWebView,
                        OAuthWebViewListener mCallBack) {
        this.mWebView = mWebView;
        this.mActivity = mActivity;
        this.mOAuthWebViewListener = mCallBack;
        // Clients are installed at construction so that redirect and error callbacks are in place
        // before any loadUrl.
        configClient();
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    public void configClient() {
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MyWebViewChromClient());
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Appends an app tag to the WebView's default user agent instead of replacing it.
        settings.setUserAgentString(mWebView.getSettings().getUserAgentString() + " WPSMail/1.0");
    }

    @Override
    public void init(String provider, String acctEmailAddress, boolean fromAddAccount, boolean isFromBill, boolean isWithoutProxy) {
        // Supplies the id and redirectUri that initLoader and shouldOverrideUrlLoading read later;
        // those calls need init to have run first.
        mOAuthProvider = AccountSettingsUtils.findOAuthProvider(mActivity, provider);
        GmailProxy.addWpsAccount();
        // An empty address becomes a domain-only value before it reaches buildAuthUri.
        if (TextUtils.isEmpty(acctEmailAddress)) {
            acctEmailAddress = "@gmail.com";
        }

        // The proxy preference is forced on for VIP devices before start reads the proxy state.
        if (MailPrefs.get(mActivity).isVipDevice()) {
            MailPrefs.get(mActivity).setEnableGmailProxy(true);
        }

        // The one placeholder address is cleared to an empty string. This is the only way the
        // stored address ends up empty, because an empty input was already replaced above.
        acctEmailAddress = ("placeholder.account@mail.example".equals(acctEmailAddress) ? "" : acctEmailAddress);
        requestEmailAddress = acctEmailAddress;
        // Built once and reused by start, by handler message 2 and by the duplicate-account
        // reload.
        mUrl = AccountSettingsUtils.buildAuthUri(mOAuthProvider, acctEmailAddress).toString();
        mFromAddAccount = fromAddAccount;
        mIsFromBill = isFromBill;
        mIsWithoutProxy = isWithoutProxy;
    }

    @Override
    public void goBack() {
        mWebView.goBack();
    }

    @Override
    public void destroy() {
        mWebView.stopLoading();
        mWebView.destroy();
    }

    @Override
    public boolean canGoBack() {
        // Returns false once the current page is the authorization start page, so back navigation
        // stops there.
        return mWebView.canGoBack() && !mWebView.getUrl().startsWith("https://accounts.google.com/o/oauth2/auth");
    }

    @Override
    public void start() {
        // A proxy is used only if it is enabled for this address and the caller did not ask to go
        // without one.
        boolean useWebProxy = GmailProxy.isProxyEnable(requestEmailAddress) && !mIsWithoutProxy;

        if (useWebProxy) {
            if (mFirstLoadWeb) {
                // The config check runs on its own named thread because it is blocking work;
                // message 2 brings the result back to the main thread to touch the WebView.
                new Thread(() -> {
                    new GmailProxySwitch().doCheckGmailProxyConfigure(mActivity, true);
                    mHandler.sendEmptyMessage(2);
                },"FetchWebViewProxyThread").start();
            } else {
                // Later starts reapply the proxy without fetching the config again or reloading
                // the page.
                this.useWebProxy();
            }
        } else {
            if (mFirstLoadWeb) {
                mWebView.loadUrl(mUrl.toString());
                mFirstLoadWeb = false;
            }
        }
    }

    /**
     * Rechecks the flag because it can change between start and message 2. It applies the login IP
     * and port from the TCP proxy config and does nothing when no config exists.
     */
    private synchronized void useWebProxy(){
        boolean useProxy = GmailProxy.isProxyEnable(requestEmailAddress);
        if (!useProxy) {
            return;
        }

        GmailProxyServerConfig.ProxyConfig proxyConfig = GmailProxy.getTcpProxyConfig();
        if (proxyConfig != null) {
            ProxyUtil.setProxy(mWebView, proxyConfig.getLoginIp(),
                    proxyConfig.getLoginPort(), "android.app.Application");
        }
    }

    @Override
    public void stop() {
        // The proxy reset runs on the shared pool, not on the calling thread.
        ThreadPoolUtil.getCommonThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                ProxyUtil.resetProxy();
            }
        });
    }

    @Override
    public void setProvider(String mb, VendorPolicyLoader.Provider outLook, VendorPolicyLoader.Provider gmailProvider) {
        // If either provider is found, each non-null one is marked for OAuth and the account check
        // runs with the stored OAuth info. Otherwise the flow falls back to server setup. Both
        // paths read mOauthInfo, so onOauthLoginSuccess must have run first.
        if (outLook != null || gmailProvider != null) {
            if (outLook != null) outLook.oauth = "Gmail";
            if (gmailProvider != null) gmailProvider.oauth = "Gmail";
            OAuthAuthenticationActivity.OAuthWebInfo info = new OAuthAuthenticationActivity.OAuthWebInfo(4, mOauthInfo, mIsFromBill);
            mOAuthWebViewListener.executeAccountCheckTask(mOauthInfo.getEmailAddress(), null, outLook, gmailProvider, 0, info);
        } else
            toAccountSetupServer(mOauthInfo);
    }

    @Override
    public String getMail() {
        return requestEmailAddress;
    }

    @Override
    public void finish() {

    }

    private String getProvideID(){
        return mOAuthProvider.id;
    }

    @Override
    public boolean isAccountAdded() {
        return mFromAddAccount;
    }

    @Override
    public void initLoader(String emailAddress, String authenticationCode) {
        String providerId = getProvideID();
        // Nothing starts without a code. Under LoaderManager rules, an existing loader with id 1
        // is reused and these args are ignored.
        if (authenticationCode != null) {
            Bundle loaderArgs = new Bundle();
            loaderArgs.putString("provider_id",
                    providerId);
            loaderArgs.putString("authentication_code",
                    authenticationCode);
            loaderArgs.putString("email_address",
                    emailAddress);
            mActivity.getLoaderManagerX().initLoader(1, loaderArgs, this);
        }
    }

    @Override
    public Loader<OAuthAuthenticator.AuthenticationResult> onCreateLoader(int id, Bundle args) {
        // Only loader id 1 is built; any other id gets null.
        if (id == 1) {
            String providerId = args
                    .getString("provider_id");
            String authenticationCode = args
                    .getString("authentication_code");
            return mActivity.getLoaderInstance(providerId, authenticationCode);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<OAuthAuthenticator.AuthenticationResult> loader, OAuthAuthenticator.AuthenticationResult authenticationResult) {
        // On failure, the activity gets result code 3 with the message and stack, the user sees a
        // toast, a report is uploaded, and the activity closes.
        if (authenticationResult.isError()) {
            Intent data = new Intent();
            data.putExtra("result_oauth_failure_error",
                    authenticationResult.mErrorMessage + "\n"
                            + authenticationResult.mErroStack);
            mActivity.setResult(3, data);
            Utility.showToast(R.string.oauth_error_description);
            ExceptionUtils.convertToJsonAndUpload("WPSMAIL_EXCEPTION_01",
                    authenticationResult.mErrorType,
                    authenticationResult.mErrorMessage,
                    authenticationResult.mErroStack,
                    requestEmailAddress,
                    "OAuthAuthenticationActivity.onLoadFinished()",
                    null);
            mActivity.finish();
        } else if (authenticationResult.mAccountDuplicateName != null && mFromAddAccount) {
            Utility.showToast(mActivity.getResources().getString(
                    R.string.account_duplicate_dlg_message_fmt,
                    authenticationResult.mAccountDuplicateName), 2000);
            Utils.removeAllCookie(mActivity);
            mWebView.loadUrl(mUrl);
        } else {
            Intent data = new Intent();
            data.putExtra("accessToken",
                    authenticationResult.accessToken);
            data.putExtra("refreshToken",
                    authenticationResult.refreshToken);
            data.putExtra("expiresIn",
                    authenticationResult.expiresIn);
            data.putExtra("emailAddress",
                    authenticationResult.emailAddress);
            data.putExtra("is_from_bill", mIsFromBill);
            // Reaching this branch with a duplicate name means an existing account is being
            // updated. For example, a duplicate name with mFromAddAccount false gives 1, and no
            // duplicate gives 0.
            final int updateExistAccount = (authenticationResult.mAccountDuplicateName == null) ? 0 : 1;
            data.putExtra("updateExistAccount", updateExistAccount);

            ExceptionUtils.convertToJsonAndUpload("WPSMAIL_EXCEPTION_01",
                    -1,
                    "Login Success!",
                    null,
                    authenticationResult.emailAddress,
                    "OAuthAuthenticationActivity.onLoadFinished()",
                    null);

            // Passes this object as the OauthCallback along with the token extras.
            GmailHandle.onOauthTokenLoaded(data, authenticationResult.emailAddress, this);

        }
    }


    @Override
    public void onLoaderReset(Loader<OAuthAuthenticator.AuthenticationResult> loader) {

    }

    private class MyWebViewClient extends WebViewClient {
        /**
         * Kept per client instance: the first error toggles the proxy through message 3, and later
         * errors only switch the proxy on.
         */
        private boolean isFirstConnect = true;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The last '?' splits off the query so only the base is compared with the redirect
            // URI; for example, redirect?code=abc compares as redirect.
            int indexOfQuery = url.lastIndexOf('?');
            String urlWithoutQuery = url;
            if (indexOfQuery != -1) {
                urlWithoutQuery = url.substring(0, indexOfQuery);
            }

            if (TextUtils.equals(urlWithoutQuery, mOAuthProvider.redirectUri)) {
                // The WebView has been redirected to the callback URL. Extract the
                // authorization code and start loading the access token.
                Uri responseUri = Uri.parse(url);

                final String oAuthError = responseUri
                        .getQueryParameter("error");
                // An error parameter ends the flow with result code 3 and no token exchange.
                if (oAuthError != null) {
                    Intent data = new Intent();
                    data.putExtra(
                            "result_oauth_failure_error",
                            oAuthError);
                    mActivity.setResult(3, data);
                    mActivity.finish();
                } else {
                    mActivity.setAuthCode(responseUri.getQueryParameter("code"));
                    Bundle loaderArgs = new Bundle();
                    loaderArgs.putString("provider_id",
                            mOAuthProvider.id);
                    loaderArgs.putString(
                            "authentication_code",
                            mActivity.getAuthCode());
                    // A loader that already exists is restarted so the new code is exchanged
                    // instead of delivering the old loader's result.
                    if (mActivity.getLoaderManagerX().getLoader(1) == null)
                        mActivity.getLoaderManagerX()
                                .initLoader(1,
                                        loaderArgs, GmailWebView.this);
                    else
                        mActivity.getLoaderManagerX()
                                .restartLoader(1,
                                        loaderArgs, GmailWebView.this);
                }

                // Returning true keeps the WebView from loading the redirect URI; other URLs
                // return false and load normally.
                return true;
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

        }

        @Override
        public void onPageFinished(WebView view, String url) {

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Each error is reported to both statistics channels under one of three categories:
            // timeout, code -5, or other.
            if (errorCode == WebViewClient.ERROR_TIMEOUT) {
                KingsoftAgent.onEventHappened("WPSMAIL_GMAIL_OP_00");
                KsoStatProxy.getInstance().onEventHappened(new LoginStatusEvent("oauth", "fail", "gmail", "timeout"));
            } else if (errorCode == -5) {
                KingsoftAgent.onEventHappened("WPSMAIL_GMAIL_OP_01");
                KsoStatProxy.getInstance().onEventHappened(new LoginStatusEvent("oauth", "fail", "gmail", "connection"));
            } else {
                KingsoftAgent.onEventHappened("WPSMAIL_GMAIL_OP_02");
                KsoStatProxy.getInstance().onEventHappened(new LoginStatusEvent("oauth", "fail", "gmail", "other"));
            }
            LogUtils.w("Email", "errorCode = " + errorCode);

            // Without a proxy there is no retry and no error upload.
            if (mIsWithoutProxy) return;
            if (isFirstConnect) {
                mHandler.sendEmptyMessage(3);
                isFirstConnect = false;
            } else {
                GmailProxy.setProxyEnable(true);
            }
            ExceptionUtils.convertToJsonAndUpload("WPSMAIL_EXCEPTION_01",
                    21,
                    "errorCode:" + errorCode
                            + "; description:" + description
                            + "; failingUrl:" + failingUrl,
                    null,
                    requestEmailAddress,
                    "OAuthAuthenticationActivity.MyWebViewClient.onReceivedError()",
                    null);
        }
    }

    private class MyWebViewChromClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            mActivity.setProgressRate(newProgress);
            // The bar turns transparent at 100 and shows the progress drawable below that.
            if(newProgress == 100) {
                mActivity.setProgressDrawable(R.color.gmail_webview_progress_transparent_color);
            }else {
                mActivity.setProgressDrawable(R.drawable.gmail_login_verify_progress_horizontal);
            }
            LogUtils.d(TAG, view.getUrl()+" :: newProgress = "+newProgress);
            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onOauthLoginSuccess(OauthInfo oauthInfo) {
        // Stored for setProvider and toAccountSetupServer, which read it after the provider
        // lookup.
        mOauthInfo = oauthInfo;
        mOAuthWebViewListener.autoGetProvider(oauthInfo.getEmailAddress());
    }

    private void toAccountSetupServer(OauthInfo oauthInfo){
        // Builds setup data for a Gmail-type account whose receive side is IMAP with an empty
        // host, port -1 and flags 0, then hands it to the activity's server setup.
        SetupData data = new SetupData();
        data.setUsername(oauthInfo.getEmailAddress());
        Account account = data.getAccount();
        account.setEmailAddress(oauthInfo.getEmailAddress());
        account.mType = Account2.TYPE_GMAIL;
        String imapStr = mActivity.getString(R.string.protocol_imap);
        account.getOrCreateHostAuthRecv(mActivity).setConnection(imapStr, "", -1, 0);
        mActivity.toAccountSetupServer(data, oauthInfo);
    }
}
