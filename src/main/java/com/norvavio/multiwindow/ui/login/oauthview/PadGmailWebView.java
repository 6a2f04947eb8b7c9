/*
 * Runs Gmail OAuth sign-in inside a WebView owned by an OAuthAuthenticationFragment. init builds
 * the authorization URL and flags, initLoader attaches the view models and observes token results,
 * and start loads the page, through a proxy when GmailProxy enables one for the address. The
 * WebView client catches the redirect URI and sends the code to the inherited oAuthViewModel. The
 * token result goes to GmailHandle, which calls back onOauthLoginSuccess, and setProvider then
 * reports to the listener or opens manual server setup. A first load error flips the proxy state
 * and reloads through mHandler on the main thread.
 */
package com.norvavio.multiwindow.ui.login.oauthview;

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

import androidx.annotation.NonNull;

import com.android.email.R;
import account.AccountHelper;
import com.android.emailcommon.provider.Account;
import com.android.email.activity.setup.AccountSettingsUtils;
import com.velberia.email.activity.setup.SetupData;
import com.android.email.mail.internet.OAuthAuthenticator;
import com.velberia.email.mail.store.GmailProxy;
import com.velberia.email.statistics.ExceptionUtils;
import com.velberia.email.statistics.GmailProxyServerConfig;
import com.velberia.email.statistics.GmailProxyServerConfig.ProxyConfig;
import com.velberia.email.statistics.KingsoftAgent;
import com.velberia.email.statistics.KsoStatProxy;
import com.velberia.email.statistics.event.LoginStatusEvent;
import com.android.emailcommon.VendorPolicyLoader;
import com.velberia.emailcommon.WpsProvider;
import com.velberia.emailcommon.utility.Utility;
import com.velberia.log.utils.LogUtils;
import com.velberia.mail.preferences.MailPrefs;
import com.velberia.mail.utils.ProxyUtil;
import com.velberia.mail.utils.ThreadPoolUtil;
import com.velberia.mail.utils.Utils;
import com.velberia.special.GmailHandle;
import com.velberia.special.OauthInfo;
import com.norvavio.multiwindow.ui.login.OAuthAuthenticationFragment;
import com.norvavio.multiwindow.ui.login.controller.FragmentOAuthWebViewListener;
import com.norvavio.multiwindow.ui.login.viewmodel.OAuthGmailViewModel;
import com.norvavio.multiwindow.ui.login.viewmodel.OAuthViewModel;

@SuppressLint("SetJavaScriptEnabled")
public class PadGmailWebView extends OAuthBaseView implements PadWebViewAction, GmailHandle.OauthCallback {

    public final static String TAG = "GmailWebView";

    /**
     * Set in init. Its redirectUri is matched in shouldOverrideUrlLoading and its id is sent with
     * the code, so init must run before any page loads.
     */
    private VendorPolicyLoader.OAuthProvider mOAuthProvider;
    private String mUrl = "";
    private boolean mFromAddAccount;
    private String email;
    /**
     * Ensures start loads the page only once. The handler sets it back to true to force a reload
     * after the proxy state flips.
     */
    private boolean mFirstLoadWeb = true;
    private boolean mIsFromBill = false;
    /**
     * When true, start never applies a proxy, and onReceivedError neither retries nor uploads.
     */
    private boolean mIsWithoutProxy;
    private String requestEmailAddress;
    private final FragmentOAuthWebViewListener mOAuthWebViewListener;
    private OauthInfo mOauthInfo;
    /**
     * Holds the last config applied by useWebProxy. A non-null value makes stop reset the proxy.
     */
    private ProxyConfig proxyConfig;
    OAuthGmailViewModel oAuthGmailViewModel;
    /**
     * Handles only message 3, which onReceivedError posts. If the proxy was enabled, it stops it,
     * disables it and reloads directly; if it was disabled, it enables it and start reloads
     * through the proxy. Returning false leaves the message to the Handler's default handling.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == 3) {
                boolean enableProxyState = GmailProxy.isProxyEnable(requestEmailAddress);
                if (enableProxyState) {
                    // 结束代理加载
                    stop();
                }
                // 切换代理设置状态
                GmailProxy.setProxyEnable(!enableProxyState);
                // 重新加载登录页面
                mFirstLoadWeb = true;
                start();
            }

            return false;
        }
    });

    /**
     * Clients are installed at construction, so webView must be non-null here.
     */
    public PadGmailWebView(OAuthAuthenticationFragment authenticationFragment, WebView webView, FragmentOAuthWebViewListener listener, Bundle savedInstanceState) {
        super(authenticationFragment);
        mWebView = webView;
        mOAuthWebViewListener = listener;
        configClient();
    }

    public void configClient() {
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MyWebViewChromClient());
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Keeps the default agent and appends an app token to it.
        webSettings.setUserAgentString(mWebView.getSettings().getUserAgentString() + " WPSMail/1.0");
    }

    @Override
    public void init(String inpType, String requestEmailAddress, boolean isFromAddAccount, boolean isFromBill, boolean isWithoutProxy) {
        mOAuthProvider = AccountSettingsUtils
                .findOAuthProvider(context, "Gmail");
        GmailProxy.addWpsAccount();
        // An empty address is replaced by a domain-only hint. This runs before the next check, so
        // an address that was empty does not end up empty again.
        if (TextUtils.isEmpty(requestEmailAddress)) {
            requestEmailAddress = "@gmail.com";
        }
        // On VIP devices, the Gmail proxy preference is forced on.
        if (MailPrefs.get(context).isVipDevice()){
            MailPrefs.get(context).setEnableGmailProxy(true);
        }
        // The single address compared here is cleared, so the URL is built with an empty hint.
        if ("kingsoftwpsmail@gmail.com".equals(requestEmailAddress)) {
            requestEmailAddress = "";
        }
        // The stored hint is also used for proxy checks, getMail and error uploads.
        this.requestEmailAddress = requestEmailAddress;
        mUrl = AccountSettingsUtils.buildAuthUri(mOAuthProvider, requestEmailAddress).toString();
        mFromAddAccount = isFromAddAccount;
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
        // Back navigation stays inside the WebView except on the Google authorization endpoint
        // page, so back from there is left to the host.
        return mWebView.canGoBack() && !mWebView.getUrl().startsWith("https://accounts.google.com/o/oauth2/auth");
    }

    @Override
    public void start() {
        // The proxy is used only if GmailProxy enables it for this address and the caller did not
        // opt out.
        final boolean enableProxy = GmailProxy.isProxyEnable(requestEmailAddress) && !mIsWithoutProxy;
        if (enableProxy) {

            // On the first load, the code waits for the proxy-configuration LiveData. Each
            // emission reapplies the proxy, but only the first one loads the page because of the
            // inner flag. oAuthGmailViewModel must already be set by initLoader.
            if (mFirstLoadWeb) {
                oAuthGmailViewModel.doCheckGmailProxyConfigure().observe(getViewLifecycleOwner(),
                        value -> {
                            proxyConfig = useWebProxy();
                            if (mFirstLoadWeb) {
                                mWebView.loadUrl(mUrl);
                                mFirstLoadWeb = false;
                            }
                        });
            } else {
                // Later calls reapply the proxy without reloading.
                proxyConfig = useWebProxy();
            }
        } else {
            if (mFirstLoadWeb) {
                mWebView.loadUrl(mUrl.toString());
                mFirstLoadWeb = false;
            }
        }

    }

    /**
     * Returns null when the proxy is disabled for the address. Otherwise it fetches the TCP config
     * and, if there is one, points the WebView at its login host and port. The returned config may
     * still be null.
     */
    private synchronized ProxyConfig useWebProxy() {
        boolean enableProxy = GmailProxy.isProxyEnable(requestEmailAddress);
        if (!enableProxy) {
            return null;
        }
        ProxyConfig proxyConfig = GmailProxy.getTcpProxyConfig();
        if (proxyConfig != null) {
            ProxyUtil.setProxy(mWebView, proxyConfig.getLoginIp(), proxyConfig.getLoginPort(), APPLICATION_NAME);
        }
        return proxyConfig;
    }

    private static final String APPLICATION_NAME = "android.app.Application";

    @Override
    public void stop() {
        // Only resets after a config was applied; the reset runs on the shared thread pool.
        // proxyConfig is not cleared, so each later stop resets again.
        if (proxyConfig != null) {
            ThreadPoolUtil.getCommonThreadPool().execute(() -> ProxyUtil.resetProxy());
        }
    }

    @Override
    public void setProvider(String email, WpsProvider temp_incoming_provider, WpsProvider temp_outgoing_provider) {
        // With no providers at all, the flow falls back to manual server setup using the stored
        // OAuth info. Otherwise each non-null provider is tagged for Gmail OAuth, and success is
        // reported only when mOauthInfo is set.
        if (temp_incoming_provider == null && temp_outgoing_provider == null) {
            toAccountSetupServer(mOauthInfo);
            return;
        }
        if(temp_incoming_provider!= null){
            temp_incoming_provider.oauth = "Gmail";
        }
        if(temp_outgoing_provider!= null){
            temp_outgoing_provider.oauth = "Gmail";
        }
        OAuthViewModel.PadOAuthWebInfo padOAuthWebInfo =
                new OAuthViewModel.PadOAuthWebInfo(OAuthViewModel.OAuthWebType.G_MAIL,
                        mOauthInfo, mIsFromBill);
        if (mOauthInfo != null) {
            mOAuthWebViewListener.onOAuthSuccess(mOauthInfo.getEmailAddress(), null,
                    temp_incoming_provider, temp_outgoing_provider, 0, padOAuthWebInfo);
        }
    }

    @Override
    public String getMail() {
        return requestEmailAddress;
    }

    private class MyWebViewClient extends WebViewClient {

        private boolean isFirstConnect = true;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
            String stripedUrl;
            // Cuts the URL at the last occurrence of that character, if any, and then strips
            // trailing slashes, so the rest can be compared exactly with the redirect URI.
            int index = urlString.lastIndexOf(63);
            if (index == -1) {
                stripedUrl = urlString;
            } else {
                stripedUrl = urlString.substring(0, index);
            }
            // Each pass drops one trailing slash. For example, "h/cb//" becomes "h/cb/" and then
            // "h/cb"; a lone "/" becomes empty and ends the loop.
            while (stripedUrl.endsWith("/")) {
                int i = stripedUrl.lastIndexOf("/");
                if (i != -1) {
                    stripedUrl = stripedUrl.substring(0, i);
                }
            }
            // On a match, an error parameter ends the fragment with result 3. Otherwise the code
            // is stored and login begins. Returning true keeps the WebView from loading the
            // redirect; all other URLs load normally.
            if (TextUtils.equals(stripedUrl, mOAuthProvider.redirectUri)) {
                Uri addressUri = Uri.parse(urlString);
                String error = addressUri.getQueryParameter("error");
                if (error != null) {
                    Intent intent = new Intent();
                    intent.putExtra("result_oauth_failure_error", error);
                    authenticationFragment.setResult(3, intent);
                    authenticationFragment.finish();
                } else {
                    authenticationFragment.setEmailAddress(addressUri.getQueryParameter("code"));
                    oAuthViewModel.loginWithAuthCode(mOAuthProvider.id, authenticationFragment.getLoginEmail(), getmLoginType());
                }
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Each error code is mapped to its own event id and to the LoginStatusEvent reason
            // timeout, connection or other.
            if (errorCode == ERROR_TIMEOUT) {
                KingsoftAgent.onEventHappened("WPSMAIL_GMAIL_OP_00");
                KsoStatProxy.getInstance().onEventHappened(new LoginStatusEvent("oauth", "fail", "gmail", "timeout"));
            } else if (errorCode == ERROR_PROXY_AUTHENTICATION) {
                KingsoftAgent.onEventHappened("WPSMAIL_GMAIL_OP_01");
                KsoStatProxy.getInstance().onEventHappened(new LoginStatusEvent("oauth", "fail", "gmail", "connection"));
            } else {
                KingsoftAgent.onEventHappened("WPSMAIL_GMAIL_OP_02");
                KsoStatProxy.getInstance().onEventHappened(new LoginStatusEvent("oauth", "fail", "gmail", "other"));
            }
            LogUtils.w("Email", "errorCode = " + errorCode);
            // When no proxy is used, only the events above are recorded.
            if (mIsWithoutProxy) {
                return;
            }
            // isFirstConnect belongs to this client instance. The first error schedules the
            // flip-and-reload on the main looper, and later errors only force the proxy on without
            // reloading.
            if (isFirstConnect) {
                // first failure: switch the proxy state and reload the login page
                mHandler.sendEmptyMessage(3);
                isFirstConnect = false;
            } else {
                GmailProxy.setProxyEnable(true);
            }
            ExceptionUtils.convertToJsonAndUpload("WPSMAIL_EXCEPTION_01", 21, "errorCode:" + errorCode + "; description:" + description +
                    "; failingUrl:" + failingUrl, null, requestEmailAddress, "OAuthAuthenticationFragment.MyWebViewClient.onReceivedError()", null);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }
    }

    @Override
    public boolean isAccountAdded() {
        return mFromAddAccount;
    }

    private class MyWebViewChromClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar switches to a transparent color, which hides it; any other value
            // shows the progress drawable.
            authenticationFragment.setProgressValue(newProgress);
            if (newProgress == 100) {
                authenticationFragment.setProgressDrawableRes(R.color.gmail_webview_progress_transparent_color);
            } else {
                authenticationFragment.setProgressDrawableRes(R.drawable.gmail_login_verify_progress_horizontal);
            }
            LogUtils.d(TAG, view.getUrl() + " :: newProgress = " + newProgress);
            super.onProgressChanged(view, newProgress);
        }
    }

    private String getProvideID() {
        return mOAuthProvider.id;
    }

    /**
     * Must run before start, because it assigns oAuthGmailViewModel. The token LiveData is
     * observed before any login call, so a result from loginWithAuthCode is handled. A non-null
     * authCode starts login right away.
     */
    @Override
    public void initLoader(String email, String authCode) {
        oAuthGmailViewModel = authenticationFragment.getFragmentViewModel(OAuthGmailViewModel.class);
        this.email = email;
        initOAuthTokenLiveData();
        String providerId = getProvideID();
        if (authCode != null) {
            Bundle intentReturnArgs = new Bundle();
            intentReturnArgs.putString("provider_id", providerId);
            intentReturnArgs.putString("authentication_code", authCode);
            intentReturnArgs.putString("email_address", email);
            oAuthViewModel.loginWithAuthCode(providerId, authCode, getmLoginType());
        }
    }

    private void initOAuthTokenLiveData() {
        oAuthViewModel.getOAuthTokenLiveData().observe(getViewLifecycleOwner(),
                this::handlerAuthTokenResult
        );
    }

    private void handlerAuthTokenResult(OAuthAuthenticator.AuthenticationResult result) {
        // On error, the fragment gets result 3 with the message and stack, a toast is shown, the
        // error is uploaded and the fragment finishes.
        if (result.isError()) {
            Intent intent = new Intent();
            intent.putExtra("result_oauth_failure_error", result.mErrorMessage
                    + "\n" + result.mErroStack);
            authenticationFragment.setResult(3, intent);
            Utility.showToast(R.string.oauth_error_description);

            ExceptionUtils.convertToJsonAndUpload("WPSMAIL_EXCEPTION_01", result.mErrorType, result.mErrorMessage,
                    result.mErroStack, requestEmailAddress, "OAuthAuthenticationFragment.onLoadFinished()", null);
            authenticationFragment.finish();
            return;
        }
        // When adding an account that already exists, cookies are cleared and the auth page
        // reloads so another account can be chosen.
        if (result.mAccountDuplicateName != null && mFromAddAccount) {
            Utility.showToast(authenticationFragment.getResources().getString(
                    R.string.account_duplicate_dlg_message_fmt,
                    result.mAccountDuplicateName), 2000);
            Utils.removeAllCookie(context);
            mWebView.loadUrl(mUrl);
            return;
        }

        Intent intentReturnArgs = new Intent();
        intentReturnArgs.putExtra("accessToken", result.accessToken);
        intentReturnArgs.putExtra("refreshToken", result.refreshToken);
        intentReturnArgs.putExtra("expiresIn", result.expiresInSeconds);
        intentReturnArgs.putExtra("emailAddress", result.emailAddress);
        intentReturnArgs.putExtra("is_from_bill", mIsFromBill);
        // This is 1 only when a duplicate name exists, which can reach this point only when not
        // adding an account.
        intentReturnArgs.putExtra("updateExistAccount",
                result.mAccountDuplicateName == null ? 0 : 1);
        ExceptionUtils.convertToJsonAndUpload("WPSMAIL_EXCEPTION_01", -1, "Login Success!", null, result.emailAddress, "OAuthAuthenticationFragment.onLoadFinished()", null);

        // GmailHandle receives the token extras and calls back onOauthLoginSuccess on this object.
        GmailHandle.onOauthTokenLoaded(intentReturnArgs, result.emailAddress, this);
    }

    @Override
    public void onOauthLoginSuccess(OauthInfo oauthInfo) {
        // The info is stored for setProvider, and the listener receives the address.
        mOauthInfo = oauthInfo;
        mOAuthWebViewListener.onOAuthFailed(oauthInfo.getEmailAddress());
    }

    /**
     * Builds setup data for the OAuth address with account type 4 and an IMAP receive connection
     * filled with empty, -1 and 0 values, then opens server setup with the OAuth info.
     */
    private void toAccountSetupServer(OauthInfo OauthInfo) {
        SetupData setupData = new SetupData();
        setupData.setUsername(OauthInfo.getEmailAddress());
        Account account = setupData.getAccount();
        account.setEmailAddress(OauthInfo.getEmailAddress());
        account.mType = 4;
        account.getOrCreateHostAuthRecv(context)
                .setConnection(authenticationFragment.getString(R.string.protocol_imap), "", -1, 0);
        authenticationFragment.navigateToServerSetup(AccountHelper.toSdkSetupData(setupData), OauthInfo);
    }

    @Override
    public void finish() {
    }
}
