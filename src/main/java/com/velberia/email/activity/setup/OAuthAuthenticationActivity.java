package com.velberia.email.activity.setup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.android.email.R;
import com.android.email.activity.setup.AccountSettingsUtils;
import com.android.email.mail.internet.OAuthAuthenticator;
import com.android.emailcommon.VendorPolicyLoader;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.email.sdk.provider.Account2;
import com.norvavio.mail.appcompat.app.AppCompatActivity;
import com.norvavio.mail.appcompat.app.WpsProgressBar;
import com.velberia.email.activity.setup.ntes.NtesWebView;
import com.velberia.special.OauthInfo;

/**
 * The WPS build's sign-in page of a mail provider (Gmail, Outlook and Office 365, QQ, NetEase): it hosts the
 * provider's web page ({@link WebViewAction}) chosen by the login type and the address, exchanges the code the
 * page catches for tokens through loader 1 ({@link #getLoaderInstance}), finds the servers of the signed-in address
 * and hands the account on to the server setup ({@link #toAccountSetupServer}). Its callers start it for a result
 * with the extras "loginType", "provider", "email_address", "from_add_account", "is_from_bill" and "WITHOUT_PROXY";
 * a failed sign-in ends with result 3 and "result_oauth_failure_error", a page left by back with RESULT_CANCELED.
 */
public class OAuthAuthenticationActivity extends AppCompatActivity implements OAuthWebViewListener {

    /** The sign-in's kind (4 Gmail, 1 Outlook), its tokens and whether it was asked for the bank bills. */
    public static class OAuthWebInfo {
        private final int mType;
        private final OauthInfo mOauthInfo;
        private final boolean mIsFromBill;

        public OAuthWebInfo(int type, OauthInfo oauthInfo, boolean isFromBill) {
            mType = type;
            mOauthInfo = oauthInfo;
            mIsFromBill = isFromBill;
        }

        public int getType() {
            return mType;
        }

        public OauthInfo getOauthInfo() {
            return mOauthInfo;
        }

        public boolean isFromBill() {
            return mIsFromBill;
        }
    }

    /** The setup data and the tokens handed on to the server setup. */
    public static final String EXTRA_SETUP_DATA = "setup_data";
    public static final String EXTRA_OAUTH_INFO = "oauth_info";

    private WebViewAction mWebViewAction;
    private WpsProgressBar mProgressBar;
    private String mAuthCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int loginType = intent.getIntExtra("loginType", 0);
        String provider = intent.getStringExtra("provider");
        String email = intent.getStringExtra("email_address");
        String domain = email == null ? "" : email.substring(email.indexOf('@') + 1).toLowerCase();
        if (loginType == DomainHelper.DOMAIN_OTHERS && "gmail.com".equals(domain)) {
            loginType = Account2.TYPE_GMAIL;
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        getLayoutInflater().inflate(R.layout.gmail_web_login_actionbar, root, true);
        mProgressBar = root.findViewById(R.id.web_progress);
        WebView webView = new WebView(getApplicationContext());
        ViewGroup.LayoutParams fill = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        if (loginType != Account2.TYPE_GMAIL && (loginType == Account2.TYPE_QQ || isDomainOf(domain, WebViewAction.qqDomains))) {
            View page = getLayoutInflater().inflate(R.layout.qq_webview_login, root, false);
            ((ViewGroup) page.findViewById(R.id.qq_login_webview_container)).addView(webView, fill);
            root.addView(page, fill);
            mWebViewAction = new QQWebView(this, webView, page);
        } else if (loginType != Account2.TYPE_GMAIL && ("OutLook".equals(provider) || isDomainOf(domain, WebViewAction.outlookDomains)
                || loginType == DomainHelper.DOMAIN_OUTLOOK || loginType == DomainHelper.DOMAIN_HOTMAIL || (loginType >= 15 && loginType <= 17))) {
            root.addView(webView, fill);
            mWebViewAction = new OutLookWebView(this, webView, loginType, this);
        } else if (loginType != Account2.TYPE_GMAIL && isDomainOf(domain, WebViewAction.neteaseDomains)) {
            View page = getLayoutInflater().inflate(R.layout.activity_ntes_webview_login, root, false);
            ((ViewGroup) page.findViewById(R.id.ntes_login_webview_container)).addView(webView, fill);
            root.addView(page, fill);
            mWebViewAction = new NtesWebView(this, webView, page, email, loginType);
        } else {
            root.addView(webView, fill);
            mWebViewAction = new GmailWebView(this, webView, this);
        }
        setContentView(root);
        mWebViewAction.init(provider, email, intent.getBooleanExtra("from_add_account", false),
                intent.getBooleanExtra("is_from_bill", false), intent.getBooleanExtra("WITHOUT_PROXY", false));
    }

    private static boolean isDomainOf(String domain, String[] domains) {
        for (String d : domains) {
            if (d.equals(domain)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        mWebViewAction.start();
    }

    @Override
    protected void onStop() {
        mWebViewAction.stop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (mWebViewAction != null) {
            mWebViewAction.destroy();
        }
        super.onDestroy();
    }

    /** Back goes back in the provider's page while it can, then leaves the sign-in. */
    @Override
    public void onBackPressed() {
        if (mWebViewAction.canGoBack()) {
            mWebViewAction.goBack();
            return;
        }
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    public void setAuthCode(String authCode) {
        mAuthCode = authCode;
    }

    public String getAuthCode() {
        return mAuthCode;
    }

    public void setProgressRate(int progress) {
        mProgressBar.setProgress(progress);
    }

    public void setProgressDrawable(int drawableRes) {
        mProgressBar.setProgressDrawable(getResources().getDrawable(drawableRes, getTheme()));
    }

    /** The loader that exchanges the code the provider's page caught for the tokens. */
    public Loader<OAuthAuthenticator.AuthenticationResult> getLoaderInstance(String providerId, String code) {
        return getLoaderInstance(providerId, code, null);
    }

    public Loader<OAuthAuthenticator.AuthenticationResult> getLoaderInstance(String providerId, String code,
            String emailAddress) {
        return new OAuthTokenLoader(this, providerId, code, emailAddress);
    }

    /** Finds the servers of the signed-in address and hands them to the page (none found: both null). */
    @Override
    public void autoGetProvider(String emailAddress) {
        VendorPolicyLoader.Provider provider = emailAddress == null ? null
                : AccountSettingsUtils.findProviderForDomain(this, emailAddress.substring(emailAddress.indexOf('@') + 1));
        mWebViewAction.setProvider(emailAddress, provider, provider);
    }

    /** Sets the account up on the servers found, signed in with the tokens, and hands it to the server setup. */
    @Override
    public void executeAccountCheckTask(String email, String inPassword, VendorPolicyLoader.Provider in,
            VendorPolicyLoader.Provider out, int outIsNTESMail, OAuthWebInfo info) {
        SetupData setupData = new SetupData();
        setupData.setUsername(email);
        VendorPolicyLoader.Provider provider = in != null ? in : out;
        if (AccountSettingsUtils.initAccountFromProvider(this, setupData, provider, info.getOauthInfo()) == null) {
            setupData.getAccount().setEmailAddress(email);
        }
        toAccountSetupServer(setupData, info.getOauthInfo());
    }

    /** Hands the account and the tokens back to the screen that asked for the sign-in, which sets the servers up. */
    public void toAccountSetupServer(SetupData setupData, OauthInfo oauthInfo) {
        Intent data = new Intent();
        data.putExtra(EXTRA_SETUP_DATA, setupData);
        data.putExtra(EXTRA_OAUTH_INFO, oauthInfo);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Exchanges the code for the tokens at the provider's token service; a failure is the result's error (its
     * type, message and stack), and an address that has an account already names that account.
     */
    private static class OAuthTokenLoader extends AsyncTaskLoader<OAuthAuthenticator.AuthenticationResult> {
        private final String mProviderId;
        private final String mCode;
        private final String mEmailAddress;
        private OAuthAuthenticator.AuthenticationResult mResult;

        OAuthTokenLoader(Context context, String providerId, String code, String emailAddress) {
            super(context);
            mProviderId = providerId;
            mCode = code;
            mEmailAddress = emailAddress;
        }

        @Override
        protected void onStartLoading() {
            if (mResult != null) {
                deliverResult(mResult);
            } else {
                forceLoad();
            }
        }

        @Override
        public void deliverResult(OAuthAuthenticator.AuthenticationResult data) {
            mResult = data;
            super.deliverResult(data);
        }

        @Override
        public OAuthAuthenticator.AuthenticationResult loadInBackground() {
            OAuthAuthenticator.AuthenticationResult result;
            try {
                result = new OAuthAuthenticator().authenticate(getContext(), mProviderId, mCode);
            } catch (MessagingException e) {
                result = new OAuthAuthenticator.AuthenticationResult();
                result.mErrorType = e.getExceptionType();
                result.mErrorMessage = e.getMessage();
                result.mErroStack = Log.getStackTraceString(e);
                return result;
            }
            if (TextUtils.isEmpty(result.emailAddress)) {
                result.emailAddress = mEmailAddress;
            }
            Account existing = result.emailAddress == null ? null
                    : Account.restoreAccountWithAddress(getContext(), result.emailAddress);
            result.mAccountDuplicateName = existing == null ? null : existing.getDisplayName();
            return result;
        }
    }
}
