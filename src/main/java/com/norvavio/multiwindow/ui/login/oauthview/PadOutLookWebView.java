/*
 * Runs an OAuth sign-in inside a WebView. init resolves the provider for mType and builds the
 * authorize URL, and start loads it once. The WebViewClient catches the provider's redirect URI:
 * an error query parameter finishes the fragment with result 3, while a code starts the exchange
 * in the view model. The token LiveData that initLoader observes feeds handlerAuthTokenResult,
 * which retries on a duplicate account or passes the tokens to GmailHandle with this object as
 * callback. A main-thread Handler reloads the start page once after the first load error. init
 * must run before start, initLoader or any redirect, because those read mOAuthProvider.
 */
package com.norvavio.multiwindow.ui.login.oauthview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.email.R;
import account.AccountHelper;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.android.email.activity.setup.AccountSettingsUtils;
import com.velberia.email.activity.setup.SetupData;
import com.android.email.mail.internet.OAuthAuthenticator;
import com.velberia.email.statistics.ExceptionUtils;
import com.velberia.email.statistics.KingsoftAgent;
import com.velberia.email.statistics.KsoStatProxy;
import com.velberia.email.statistics.event.LoginStatusEvent;
import com.android.emailcommon.VendorPolicyLoader;
import com.velberia.emailcommon.WpsProvider;
import com.velberia.emailcommon.utility.Utility;
import com.velberia.log.utils.LogUtils;
import com.velberia.mail.utils.Utils;
import com.velberia.special.GmailHandle;
import com.velberia.special.OauthInfo;
import com.norvavio.multiwindow.adapter.ResetAbleLiveData;
import com.norvavio.multiwindow.arch.IgnoreNullObserver;
import com.norvavio.multiwindow.ui.login.OAuthAuthenticationFragment;
import com.norvavio.multiwindow.ui.login.controller.FragmentOAuthWebViewListener;
import com.norvavio.multiwindow.ui.login.viewmodel.LoginActualMultiConfigViewModel;
import com.norvavio.multiwindow.ui.login.viewmodel.OAuthViewModel;

/**
 * Implements the pad WebView actions and the GmailHandle callback; mWebView, context,
 * oAuthViewModel and authenticationFragment are inherited from OAuthBaseView.
 */
public class PadOutLookWebView extends OAuthBaseView implements PadWebViewAction, GmailHandle.OauthCallback {

    /**
     * Written into the oauth field of the IMAP and POP providers in setProvider to tag them with
     * this OAuth flow.
     */
    public static final String OUTLOOK_OAUTH_PROVIDER_ID = "OutLook";
    public static final String TAG = "OutLookWebView";
    /**
     * Account type from the constructor; it picks the provider in init, the exception id in
     * reports and the server settings in toAccountSetupServer.
     */
    private final int mType;
    private final FragmentOAuthWebViewListener mOAuthWebViewListener;
    LoginActualMultiConfigViewModel loginActualMultiConfigViewModel;
    /**
     * Authorize URL built in init and empty until then; start, the duplicate-account retry and the
     * error retry all load it.
     */
    private String mUrl = "";
    /**
     * Gate for start(): true lets the next start() load mUrl. The load clears it, and the retry
     * message sets it again.
     */
    private boolean mFirstLoadWeb = true;
    private boolean mFromAddAccount;
    private VendorPolicyLoader.OAuthProvider mOAuthProvider;
    private OauthInfo mOauthInfo;
    private String email;
    /**
     * Address passed to init, separate from email, which initLoader stores; getMail returns this
     * one and error reports attach it.
     */
    private String requestEmailAddress;
    /**
     * Runs on the main looper, so the reload happens on the UI thread. It re-arms mFirstLoadWeb
     * before calling start(), since start() does nothing while the flag is false.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper(), message -> {
        if (message.what == MyWebViewClient.MESSPAGE_RESTART_LOAD) {
            mFirstLoadWeb = true;
            start();
        }
        return false;
    });

    public PadOutLookWebView(OAuthAuthenticationFragment authFragment, WebView webview, int type, FragmentOAuthWebViewListener webViewListener, Bundle bundle) {
        super(authFragment);
        mWebView = webview;
        mType = type;
        mOAuthWebViewListener = webViewListener;
        // The clients and settings are installed at construction, so the WebView is ready before
        // init and start are called.
        configClient();
    }

    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    public void configClient() {
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MyWebViewChromClient());
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Appends a token to the platform's default user agent instead of replacing it, so pages
        // still see the normal browser string.
        String originAgent = mWebView.getSettings().getUserAgentString();
        settings.setUserAgentString(originAgent + " WPSMail/1.0");
    }

    @Override
    public void init(String error, String emailAddress, boolean fromAddAccount) {
        // The provider must be set here before anything else runs, because
        // shouldOverrideUrlLoading compares against its redirectUri and getProvideID reads its id.
        mOAuthProvider = AccountSettingsUtils.findOutLookOAuthProvider(context, mType);
        requestEmailAddress = emailAddress;
        mUrl = AccountSettingsUtils.buildAuthUri(mOAuthProvider, emailAddress).toString();
        mFromAddAccount = fromAddAccount;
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
        // Back navigation is refused while the current page is the authorize endpoint, so the user
        // cannot step back past the start of the flow.
        return mWebView.canGoBack()
                && !mWebView.getUrl().startsWith("https://login.microsoftonline.com/common/oauth2/v2.0/authorize");
    }

    @Override
    public void start() {
        // Loads only on the first call or after the retry handler has re-armed the flag, so
        // repeated start calls do not reload the page.
        if (mFirstLoadWeb && mWebView != null) {
            mWebView.loadUrl(mUrl);
            mFirstLoadWeb = false;
        }
    }

    @Override
    public void finish() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void setProvider(String email, WpsProvider imapProvider, WpsProvider popProvider) {
        // With no IMAP and no POP provider, this falls back to manual server setup. It expects
        // mOauthInfo to be set already, since toAccountSetupServer reads oauthInfo.getEmailAddress().
        if (imapProvider == null && popProvider == null) {
            toAccountSetupServer(mOauthInfo);
            return;
        }
        // Each provider that is present gets tagged. Success is reported only when mOauthInfo
        // exists; otherwise the call ends without notifying the listener.
        if (imapProvider != null) {
            imapProvider.oauth = OUTLOOK_OAUTH_PROVIDER_ID;
        }
        if (popProvider != null) {
            popProvider.oauth = OUTLOOK_OAUTH_PROVIDER_ID;
        }
        OAuthViewModel.PadOAuthWebInfo padOAuthWebInfo = new OAuthViewModel.PadOAuthWebInfo(OAuthViewModel.OAuthWebType.OUTLOOK, mOauthInfo);
        if (mOauthInfo != null) {
            mOAuthWebViewListener.onOAuthSuccess(mOauthInfo.getEmailAddress(), null, imapProvider, popProvider, 0, padOAuthWebInfo);
        }
    }

    @Override
    public String getMail() {
        return requestEmailAddress;
    }

    private String getProvideID() {
        return mOAuthProvider.id;
    }

    @Override
    public void initLoader(String emailAddress, String error) {
        email = emailAddress;

        // getProvideID dereferences mOAuthProvider, so calling this before init throws a
        // NullPointerException.
        String providerId = getProvideID();

        // Observes against the view lifecycle owner, so results are delivered only while the view
        // is active.
        initOAuthTokenLiveData();

        if (error != null) {
            Bundle args = new Bundle();
            args.putString("provider_id", providerId);
            args.putString("authentication_code", error);
            args.putString("email_address", emailAddress);
        }
    }

    private void initOAuthTokenLiveData() {
        ResetAbleLiveData<OAuthAuthenticator.AuthenticationResult> oAuthTokenLiveData = oAuthViewModel.getOAuthTokenLiveData();
        oAuthTokenLiveData.observe(getViewLifecycleOwner(), new IgnoreNullObserver<OAuthAuthenticator.AuthenticationResult>() {
            @Override
            protected void onChagned(OAuthAuthenticator.AuthenticationResult data) {
                // The stored result is reset before it is handled, so this result is handled once.
                oAuthTokenLiveData.reset();
                handlerAuthTokenResult(data);
            }
        });
    }

    private void handlerAuthTokenResult(OAuthAuthenticator.AuthenticationResult result) {
        // Types 6 and 7 report under one exception id and every other type under the other;
        // onReceivedError makes the same choice.
        String getOAuthTokenExecption = (mType == 6 || mType == 7)
                ? "WPSMAIL_EXCEPTION_0A"
                : "WPSMAIL_EXCEPTION_0D";
        // On error the fragment gets result code 3 with the message and stack joined by a newline.
        // The user sees a toast, the failure is uploaded, and the fragment finishes.
        if (result.isError()) {
            Intent intent = new Intent();
            intent.putExtra("result_oauth_failure_error", result.mErrorMessage + "\n" + result.mErroStack);
            authenticationFragment.setResult(3, intent);
            Utility.showToast(R.string.oauth_error_description);
            ExceptionUtils.convertToJsonAndUpload(getOAuthTokenExecption, result.mErrorType, result.mErrorMessage, result.mErroStack, requestEmailAddress, "OAuthAuthenticationActivity.onLoadFinished()", null);
            authenticationFragment.finish();
        } else {
            // Duplicate account while adding one: cookies are cleared so the provider asks for
            // credentials again. The page is reloaded with loadUrl directly, not through start(),
            // whose flag is already false.
            if (result.mAccountDuplicateName != null && mFromAddAccount) {
                Utility.showToast(context.getResources().getString(R.string.account_duplicate_dlg_message_fmt, result.mAccountDuplicateName), 2000);

                Utils.removeAllCookie(context);
                mWebView.loadUrl(mUrl);
            } else {
                // On success the tokens travel in an Intent. updateExistAccount is 1 when a
                // duplicate name came back outside add-account mode, otherwise 0. A success event
                // is uploaded before the hand-off to GmailHandle.
                Intent intent = new Intent();
                intent.putExtra("accessToken", result.accessToken);
                intent.putExtra("refreshToken", result.refreshToken);
                intent.putExtra("expiresIn", result.expiresInSeconds);
                intent.putExtra("emailAddress", result.emailAddress);
                intent.putExtra("updateExistAccount", result.mAccountDuplicateName == null ? 0 : 1);
                ExceptionUtils.convertToJsonAndUpload(getOAuthTokenExecption, -1, "Login Success!", null, result.emailAddress, "OAuthAuthenticationActivity.onLoadFinished()", null);
                GmailHandle.onOauthTokenLoaded(intent, result.emailAddress, this);
            }
        }
    }

    @Override
    public void onOauthLoginSuccess(OauthInfo oauthInfo) {
        // The stored OauthInfo is what setProvider later reads for the address and the success
        // report.
        mOauthInfo = oauthInfo;
        mOAuthWebViewListener.onOAuthFailed(oauthInfo.getEmailAddress());
    }

    /**
     * Builds a SetupData using the OAuth address as both the username and the account address. It
     * fills in server settings according to mType and opens the fragment's server-setup screen
     * with them.
     */
    public void toAccountSetupServer(OauthInfo oauthInfo) {
        SetupData setupData = new SetupData();
        setupData.setUsername(oauthInfo.getEmailAddress());
        Account account = setupData.getAccount();
        account.setEmailAddress(oauthInfo.getEmailAddress());
        account.mType = mType;
        HostAuth recvAuth = account.getOrCreateHostAuthRecv(context);
        // Type 15 gets an IMAP receive entry and an SMTP send entry, and type 17 gets an EAS
        // receive entry. Any other type gets an IMAP entry with an empty host and port -1, left
        // for the user to fill in.
        boolean outlook = account.mType == 15;

        if (outlook) {
            String imap4s = context.getString(R.string.protocol_imap);
            recvAuth.setConnection(imap4s, "outlook.office365.com", 993, 1);
            HostAuth sendAuth = account.getOrCreateHostAuthSend(context);
            sendAuth.setConnection(HostAuth.SCHEME_SMTP, "smtp.office365.com", 587, 2);
        } else {
            if (account.mType == 17) {
                String easStr = context.getString(R.string.protocol_eas);
                recvAuth.setConnection(easStr, "outlook.office365.com", 993, 1);
            } else {
                String imap4s = context.getString(R.string.protocol_imap);
                recvAuth.setConnection(imap4s, "", -1, 0);
            }
        }
        authenticationFragment.navigateToServerSetup(AccountHelper.toSdkSetupData(setupData), oauthInfo);
    }

    private class MyWebViewChromClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar's drawable becomes transparent instead of the bar being hidden; any
            // other value shows the horizontal progress drawable.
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

    private class MyWebViewClient extends WebViewClient {
        /**
         * Message code shared with the outer mHandler, whose callback restarts the load when it
         * sees this value.
         */
        private static final int MESSPAGE_RESTART_LOAD = 3;

        /**
         * Per-client flag that allows an automatic reload only for the first error this client
         * sees; later errors are reported but not retried.
         */
        private boolean isFirstConnect = true;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            final String url = request.getUrl().toString();
            int paramsSeparator = url.lastIndexOf('?');
            String redirectPart;
            if (paramsSeparator == -1) {
                redirectPart = url;
            } else {
                redirectPart = url.substring(0, paramsSeparator);
            }
            // Returning true for the redirect stops the WebView from loading it; every other URL
            // loads normally.
            if (TextUtils.equals(redirectPart, mOAuthProvider.redirectUri)) {
                Uri uri = Uri.parse(url);
                String error = uri.getQueryParameter("error");
                if (error != null) {
                    // Failed to get the authorization code
                    Intent intent = new Intent();
                    intent.putExtra("result_oauth_failure_error", error);
                    authenticationFragment.setResult(3, intent);
                    Utility.showToast(authenticationFragment.getString(R.string.outlook_failed_to_get_auth_code, error));
                    authenticationFragment.finish();
                } else {
                    // Set the authentication code and retrieve the oauth token
                    authenticationFragment.setEmailAddress(uri.getQueryParameter("code"));
                    Bundle args = new Bundle();
                    args.putString("provider_id", mOAuthProvider.id);
                    args.putString("authentication_code", authenticationFragment.getLoginEmail());
                    // Starts the code exchange in the view model, using the value read back from
                    // the fragment with getLoginEmail as the code argument.
                    oAuthViewModel.loginWithAuthCode(mOAuthProvider.id, authenticationFragment.getLoginEmail(), getmLoginType());
                }
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            int errorCode = error.getErrorCode();
            // Timeouts and error code -5 are logged as separate failure events with reasons; every
            // other code gets one generic event.
            if (errorCode == ERROR_TIMEOUT) {
                KingsoftAgent.onEventHappened("WPSMAIL_OUTLOOK_OP_00");
                KsoStatProxy.getInstance().onEventHappened(
                        new LoginStatusEvent("oauth", "fail", "outlook", "timeout"));
            } else if (errorCode == -5) {
                KingsoftAgent.onEventHappened("WPSMAIL_OUTLOOK_OP_01");
                KsoStatProxy.getInstance().onEventHappened(
                        new LoginStatusEvent("oauth", "fail", "outlook", " rejected"));
            } else {
                KingsoftAgent.onEventHappened("WPSMAIL_OUTLOOK_OP_02");
            }
            LogUtils.w("Email", "errorCode = " + errorCode);

            // Only the first error triggers the automatic reload through the main-thread handler.
            if (isFirstConnect) {
                mHandler.sendEmptyMessage(MESSPAGE_RESTART_LOAD);
                isFirstConnect = false;
            }
            // Every error, retried or not, is uploaded with its code, description and failing URL
            // under the type-specific id.
            String executionId = (mType == 6 || mType == 7) ? "WPSMAIL_EXCEPTION_0A" : "WPSMAIL_EXCEPTION_0D";
            ExceptionUtils.convertToJsonAndUpload(executionId, 21, "errorCode:" + errorCode + "; description:" + error.getDescription().toString() + "; failingUrl:" + request.getUrl().toString(), null, requestEmailAddress, "OAuthAuthenticationActivity.MyWebViewClient.onReceivedError()", null);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }
    }

}
