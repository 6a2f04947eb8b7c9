/*
 * Runs an OAuth sign-in inside a WebView and turns its result into account setup. init picks the
 * provider for the account type and builds the authorize URL, and start loads that URL once.
 * MyWebViewClient catches the redirect URI. An error in the redirect ends the activity with result
 * 3; a code goes to loader 1 of the host activity. onLoadFinished then fails the activity, reloads
 * the page after a duplicate-account hit, or passes the tokens to GmailHandle with this object as
 * callback. onOauthLoginSuccess stores the OauthInfo for setProvider and toAccountSetupServer.
 * init must run before start or any redirect, because mUrl and mOAuthProvider come from it.
 */
package com.velberia.email.activity.setup;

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

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.android.email.R;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.android.email.activity.setup.AccountSettingsUtils;
import com.android.email.mail.internet.OAuthAuthenticator;
import com.velberia.email.statistics.ExceptionUtils;
import com.velberia.email.statistics.KingsoftAgent;
import com.velberia.email.statistics.KsoStatProxy;
import com.velberia.email.statistics.event.LoginStatusEvent;
import com.android.emailcommon.VendorPolicyLoader;
import com.velberia.emailcommon.utility.Utility;
import com.velberia.log.utils.LogUtils;
import com.velberia.mail.utils.Utils;
import com.velberia.special.GmailHandle;
import com.velberia.special.OauthInfo;

/**
 * Serves as the activity's web action, as the handler for auth-code loader 1, and as the
 * OauthCallback that continues setup once tokens arrive.
 */
public class OutLookWebView implements WebViewAction, LoaderManager.LoaderCallbacks<OAuthAuthenticator.AuthenticationResult>, GmailHandle.OauthCallback {
    public static final String TAG = "OutLookWebView";
    public static final String OUTLOOK_OAUTH_PROVIDER_ID = "OutLook";
    private final WebView mWebView;
    private final OAuthAuthenticationActivity mActivity;
    private final int mType;
    /**
     * Authorize URL built in init; start and the duplicate-account reload both load it.
     */
    private String mUrl = "";
    /**
     * Lets start load the page at most once; the retry message from onReceivedError resets it so
     * one reload can happen.
     */
    private boolean mFirstLoadWeb = true;
    private VendorPolicyLoader.OAuthProvider mOAuthProvider;
    private String requestEmailAddress;
    private final OAuthWebViewListener mOAuthWebViewListener;
    /**
     * Null until onOauthLoginSuccess; setProvider and toAccountSetupServer read it, so they rely
     * on that callback having run first.
     */
    private OauthInfo mOauthInfo;
    private boolean mIsFromBill = false;

    /**
     * Main-thread handler. Message 3, sent on the first load error, reopens the first-load gate
     * and calls start, so mUrl loads again. Returning false also lets the Handler's own
     * handleMessage run.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == 3) {
            mFirstLoadWeb = true;
            start();
        }
        return false;
    });
    private boolean mFromAddAccount;

    public OutLookWebView(OAuthAuthenticationActivity activity, WebView webView, int type, OAuthWebViewListener oAuthWebViewListener) {
        mWebView = webView;
        mActivity = activity;
        mType = type;
        mOAuthWebViewListener = oAuthWebViewListener;
        // Clients are installed here so every load, including the first one from start, goes
        // through MyWebViewClient.
        configClient();
    }

    public void configClient() {
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MyWebViewChromClient());
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Appends a marker to the WebView's default user agent rather than replacing it.
        webSettings.setUserAgentString(mWebView.getSettings().getUserAgentString() + " WPSMail/1.0");
    }

    @Override
    public void init(String mail, String requestEmail, boolean fromAddAccount, boolean isForBill, boolean isSetupServiceState) {
        // The provider depends on mType. Its redirectUri is what shouldOverrideUrl matches, and
        // its id travels with the code to the loader.
        mOAuthProvider = AccountSettingsUtils.findOutLookOAuthProvider(mActivity, mType);
        requestEmailAddress = requestEmail;
        mUrl = AccountSettingsUtils.buildAuthUri(mOAuthProvider, requestEmail).toString();
        mFromAddAccount = fromAddAccount;
        mIsFromBill = isForBill;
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
    public void stop() {
    }

    @Override
    public boolean canGoBack() {
        // Refuses back navigation while the page is the authorize endpoint, so the user cannot
        // step back before the start of the flow; any other page allows it when history exists.
        return mWebView.canGoBack() && !mWebView.getUrl().startsWith("https://login.microsoftonline.com/common/oauth2/v2.0/authorize");
    }

    @Override
    public void start() {
        if (mFirstLoadWeb) {
            mWebView.loadUrl(mUrl);
            mFirstLoadWeb = false;
        }
    }

    @Override
    public void setProvider(String mail, VendorPolicyLoader.Provider incomingProvider, VendorPolicyLoader.Provider outgoingProvider) {
        // With neither provider found, setup falls back to toAccountSetupServer, which picks
        // server settings from the account type.
        if (incomingProvider == null && outgoingProvider == null) {
            toAccountSetupServer(mOauthInfo);
            return;
        }
        if (incomingProvider != null) {
            // Each provider that is present is tagged with the provider id constant before the
            // account check.
            incomingProvider.oauth = OUTLOOK_OAUTH_PROVIDER_ID;
        }
        if (outgoingProvider != null) {
            outgoingProvider.oauth = OUTLOOK_OAUTH_PROVIDER_ID;
        }
        // Wraps the OauthInfo saved by onOauthLoginSuccess together with the bill flag. The
        // checked address also comes from it, not from requestEmailAddress.
        OAuthAuthenticationActivity.OAuthWebInfo oAuthWebInfo = new OAuthAuthenticationActivity.OAuthWebInfo(1, mOauthInfo, mIsFromBill);
        mOAuthWebViewListener.executeAccountCheckTask(mOauthInfo.getEmailAddress(), null, incomingProvider, outgoingProvider, 0, oAuthWebInfo);
    }

    @Override
    public String getMail() {
        return requestEmailAddress;
    }

    private String getProvideID() {
        // Requires init to have run, since mOAuthProvider is null until then.
        return mOAuthProvider.id;
    }

    @Override
    public boolean isAccountAdded() {
        return mFromAddAccount;
    }

    @Override
    public void initLoader(String mail, String password) {
        String operation = getProvideID();
        // The loader starts only when a code is given. initLoader keeps an existing loader 1
        // rather than restarting it, unlike the redirect path.
        if (password != null) {
            // Start not-started loader.
            Bundle bundle = new Bundle();
            bundle.putString("provider_id", operation);
            bundle.putString("authentication_code", password);
            bundle.putString("email_address", mail);
            mActivity.getLoaderManagerX().initLoader(1, bundle, this);
        }
    }

    @Override
    public Loader<OAuthAuthenticator.AuthenticationResult> onCreateLoader(int id, Bundle args) {
        // Only id 1 is built, and only the provider id and code from the bundle reach the
        // activity's loader factory.
        if (id == 1) {
            String operation = args.getString("provider_id");
            String password = args.getString("authentication_code");
            Loader<OAuthAuthenticator.AuthenticationResult> loader = mActivity.getLoaderInstance(operation, password);
            return loader;
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<OAuthAuthenticator.AuthenticationResult> loader, OAuthAuthenticator.AuthenticationResult result) {
        // Report path is 0D by default and 0A for the two listed domain types; onReceivedError
        // makes the same choice.
        String path = "WPSMAIL_EXCEPTION_0D";
        if (mType == DomainHelper.DOMAIN_OUTLOOK
                || mType == DomainHelper.DOMAIN_HOTMAIL) {
            path = "WPSMAIL_EXCEPTION_0A";
        }
        // On error, the activity finishes with result 3 and an extra holding the message and stack
        // joined by a newline.
        if (result.isError()) {
            Intent intent = new Intent();
            intent.putExtra("result_oauth_failure_error",
                    result.mErrorMessage + "\n" + result.mErroStack);
            mActivity.setResult(3, intent);
            Utility.showToast(R.string.oauth_error_description);
            ExceptionUtils.convertToJsonAndUpload(path, result.mErrorType, result.mErrorMessage,
                    result.mErroStack, requestEmailAddress, "OAuthAuthenticationActivity.onLoadFinished()", null);
            mActivity.finish();
        } else {
            // A duplicate triggers a retry only in the add-account flow: cookies are cleared so
            // the provider asks for sign-in again, then the authorize page reloads. Outside that
            // flow a duplicate takes the token path below.
            if (result.mAccountDuplicateName != null && mFromAddAccount) {
                Utility.showToast(mActivity.getResources().getString(R.string.account_duplicate_dlg_message_fmt,
                        result.mAccountDuplicateName), 2000);
                Utils.removeAllCookie(mActivity);
                mWebView.loadUrl(mUrl);
            } else {
                Intent intent = new Intent();
                intent.putExtra("accessToken", result.accessToken);
                intent.putExtra("refreshToken", result.refreshToken);
                intent.putExtra("expiresIn", result.expiresIn);
                intent.putExtra("emailAddress", result.emailAddress);
                intent.putExtra("is_from_bill", mIsFromBill);
                // 1 when a duplicate account name came back, which here means the add-account flag
                // was off; otherwise 0.
                intent.putExtra("updateExistAccount", result.mAccountDuplicateName == null ? 0 : 1);
                ExceptionUtils.convertToJsonAndUpload(path, -1, "Login Success!",
                        null, result.emailAddress, "OAuthAuthenticationActivity.onLoadFinished()", null);
                // Passes this object as the OauthCallback, whose onOauthLoginSuccess carries setup
                // on to provider lookup.
                GmailHandle.onOauthTokenLoaded(intent, result.emailAddress, this);
            }
        }
        // Destroy is posted, so it runs after this callback returns and frees loader 1 for the
        // next initLoader.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mActivity.getLoaderManagerX().destroyLoader(1);
            }
        });
    }

    @Override
    public void finish() {

    }

    @Override
    public void onLoaderReset(Loader<OAuthAuthenticator.AuthenticationResult> loader) {
        // Nothing to release.
    }


    /**
     * Mirrors page progress on the activity's bar. At 100 the bar switches to a transparent color,
     * so it vanishes without being hidden.
     */
    private class MyWebViewChromClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            mActivity.setProgressRate(newProgress);
            if (newProgress == 100) {
                mActivity.setProgressDrawable(R.color.gmail_webview_progress_transparent_color);
            } else {
                mActivity.setProgressDrawable(R.drawable.gmail_login_verify_progress_horizontal);
            }
            LogUtils.d(TAG, view.getUrl() + " :: newProgress = " + newProgress);
            super.onProgressChanged(view, newProgress);
        }
    }

    private class MyWebViewClient extends WebViewClient {
        /**
         * Only the first load error triggers an automatic reload; later errors are just counted
         * and reported.
         */
        private boolean isFirstConnect = true;
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return shouldOverrideUrl(request.getUrl().toString());
        }
        private boolean shouldOverrideUrl(final String url) {
            // Cuts the URL at its last '?' so the rest can be compared exactly with the redirect
            // URI; for example, redirect?code=abc becomes redirect.
            final int fragmentPos = url.lastIndexOf('?');
            final String urlWithoutFragment = fragmentPos == -1 ? url : url.substring(0, fragmentPos);
            boolean result = false;
            // Only redirect-URI loads are intercepted and kept out of the WebView (true); any
            // other URL returns false and loads normally.
            if (TextUtils.equals(urlWithoutFragment, mOAuthProvider.redirectUri)) {
                final Uri uri = Uri.parse(url);
                String error;
                // An error parameter ends the flow with result 3 and a toast naming the error,
                // even if a code is present too.
                if ((error = uri.getQueryParameter("error")) != null) {
                    Intent data = new Intent();
                    data.putExtra("result_oauth_failure_error", error);
                    mActivity.setResult(3, data);
                    String description = mActivity.getString(R.string.outlook_failed_to_get_auth_code, error);
                    Utility.showToast(description);
                    mActivity.finish();
                } else {
                    // The code is stored on the activity and read back from there for the loader
                    // arguments.
                    mActivity.setAuthCode(uri.getQueryParameter("code"));
                    Bundle args = new Bundle();
                    args.putString("provider_id", mOAuthProvider.id);
                    args.putString("authentication_code", mActivity.getAuthCode());
                    // initLoader would keep an existing loader 1 and its old result, so a later
                    // redirect restarts it with the new code instead.
                    if (mActivity.getLoaderManagerX().getLoader(1) == null) {
                        mActivity.getLoaderManagerX().initLoader(1, args, OutLookWebView.this);
                    } else {
                        mActivity.getLoaderManagerX().restartLoader(1, args, OutLookWebView.this);
                    }
                }
                result = true;
            }
            return result;
        }



        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

        }

        @Override
        public void onPageFinished(WebView view, String url) {

        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            int errorCode = error.getErrorCode();
            // Timeout and proxy-authentication errors each get their own event and login-status
            // event; every other code shares one event.
            if (errorCode == ERROR_TIMEOUT) {
                KingsoftAgent.onEventHappened("WPSMAIL_OUTLOOK_OP_00");
                KsoStatProxy.getInstance().onEventHappened(new LoginStatusEvent("oauth", "fail", "outlook", "timeout"));
            } else if (errorCode == ERROR_PROXY_AUTHENTICATION) {
                KingsoftAgent.onEventHappened("WPSMAIL_OUTLOOK_OP_01");
                KsoStatProxy.getInstance().onEventHappened(new LoginStatusEvent("oauth", "fail", "outlook", " rejected"));
            } else {
                KingsoftAgent.onEventHappened("WPSMAIL_OUTLOOK_OP_02");
            }
            LogUtils.w("Email", "errorCode = " + errorCode);
            // Reload the login page once after the first connection error.
            if (isFirstConnect) {
                // The message reaches the main handler, which resets mFirstLoadWeb so start loads
                // mUrl again.
                mHandler.sendEmptyMessage(3);
                isFirstConnect = false;
            }
            String path = "WPSMAIL_EXCEPTION_0D";
            if (mType == DomainHelper.DOMAIN_OUTLOOK
                    || mType == DomainHelper.DOMAIN_HOTMAIL) {
                path = "WPSMAIL_EXCEPTION_0A";
            }
            // Reported with error type 21; the code, description and failing URL are joined into
            // one message.
            ExceptionUtils.convertToJsonAndUpload(path, 21,
                    "errorCode:"+errorCode + "; description:" + error.getDescription().toString() + "; failingUrl:"+ request.getUrl().toString(),
                    null, requestEmailAddress, "OAuthAuthenticationActivity.MyWebViewClient.onReceivedError()",null);
        }
    }

    @Override
    public void onOauthLoginSuccess(OauthInfo oauthInfo) {
        // Saved before autoGetProvider so setProvider, or its fallback toAccountSetupServer, can
        // use it later.
        mOauthInfo = oauthInfo;
        mOAuthWebViewListener.autoGetProvider(oauthInfo.getEmailAddress());
    }

    /**
     * Builds setup data for manual server setup. DOMAIN_OFFICE gets fixed IMAP and SMTP hosts, and
     * DOMAIN_OFFICE_EXCHANGE gets an EAS receive host only. Any other type gets an IMAP receive
     * entry with an empty host and port -1.
     */
    public void toAccountSetupServer(OauthInfo oauthInfo) {
        SetupData setupData = new SetupData();
        setupData.setUsername(oauthInfo.getEmailAddress());
        Account account = setupData.getAccount();
        account.setEmailAddress(oauthInfo.getEmailAddress());
        
        // Copies the sign-in type so the branches below, and the activity that receives setupData,
        // see it.
        account.mType = mType;

        HostAuth hostAuthRecv = account.getOrCreateHostAuthRecv(mActivity);

        if (account.mType == DomainHelper.DOMAIN_OFFICE) {
            final String protocol = mActivity.getString(R.string.protocol_imap);
            hostAuthRecv.setConnection(protocol, "outlook.office365.com", 993, 1);
            HostAuth hostAuthSender = account.getOrCreateHostAuthSend(mActivity);
            hostAuthSender.setConnection(HostAuth.SCHEME_SMTP, "smtp.office365.com", 587, 2);
        } else if (account.mType == DomainHelper.DOMAIN_OFFICE_EXCHANGE) {
            final String protocol = mActivity.getString(R.string.protocol_eas);
            hostAuthRecv.setConnection(protocol, "outlook.office365.com", 993, 1);
        } else {
            final String protocol = mActivity.getString(R.string.protocol_imap);
            hostAuthRecv.setConnection(protocol, "", -1, 0);
        }
        mActivity.toAccountSetupServer(setupData, oauthInfo);
    }

}
