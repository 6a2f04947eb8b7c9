/*
 * Runs the Google OAuth 2.0 consent page inside a WebView and turns its outcome into an
 * account-authenticator result. onCreate builds the authorization URL from the "username" extra
 * and loads it, and the WebViewClient from newClient tracks the flow by page titles and URLs. A
 * success title starts a background task that exchanges the code through GmailAccountAuthenticator
 * and, when that returns 3, saves the account before finishing. A denied title or an invalid-user
 * URL finishes at once. All of these paths write into mResultBundle, which finish hands back to
 * the authenticator along with clearing cookies, so the result reported is whatever result_code
 * was written last.
 */
package com.android.email.activity.setup;

import android.accounts.AccountAuthenticatorActivity;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amazon.pim.platform.SoftkeyBarUtility;
import com.amazon.syncadapter.GmailAccountAuthenticator;
import com.android.email.R;
import com.android.email.activity.ActivityHelper;
import com.android.email.util.SetupUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.EmailAsyncTask;

import java.util.Locale;

/**
 * Shows a WebView for Google OAuth 2.0 approval and processes its steps.
 */
public class GoogleOAuth2Activity extends AccountAuthenticatorActivity {

    private static final String TAG = "GoogleOAuth2Activity";

    private static final String MAILTO_URL = "mailto:";

    /**
     * Markers matched against page titles, and one against the URL, to tell which step of the flow
     * is showing; the text after TITLE_SUCCESS_TEXT in a title is taken as the authorization code.
     */
    private static final String TITLE_SUCCESS_TEXT = "Success code=";
    private static final String TITLE_DENIED_ERROR_TEXT = "Denied error=";
    private static final String TITLE_GOOGLE_ACCOUNTS_TEXT = "Google Accounts";
    private static final String TITLE_REQUEST_PERMISSION_TEXT = "Request for Permission";
    private static final String TITLE_INVALID_USER_ERROR_TEXT = "error=invalid_user";

    /**
     * Address from the intent's "username" extra, sent as login_hint and passed to the token
     * exchange; stays null when the intent has no extras.
     */
    private String mUsername;

    private static final String FOCUS_EMAIL_TEXTBOX_JAVASCRIPT = "javascript:gaia_setFocus()";
    /**
     * Non-null once a success title has started the token exchange; from then on onPageFinished
     * ignores every page event, so the code is exchanged only once.
     */
    private EmailAsyncTask<Void, Void, Void> mTokenFetcherTask;
    private WebView mWebView;
    private ProgressBar mProgressBar;

    private TextView mProgressText;
    /**
     * Result given to the authenticator framework; each outcome overwrites result_code here and
     * finish publishes it again.
     */
    private Bundle mResultBundle = new Bundle();

    private Activity mActivity;

    // Whether the progress bar may be hidden when a page finishes loading.
    private boolean mDismissibleProgress = true;

    // Delay before calling the soft keyboard after a page has loaded.
    protected static final long INPUT_DELAY_MSECS = 200L;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        mActivity = this;

        ActivityHelper.debugSetWindowFlags(this);
        SoftkeyBarUtility.getInstance().setBackOnly(this);

        // Publishing result code 1 at once means leaving before any outcome, through back or the
        // header button, still reports a result.
        mResultBundle.putInt("result_code", 1);
        setAccountAuthenticatorResult(mResultBundle);

        String language = Locale.getDefault().getLanguage();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mUsername = bundle.getString("username");
        }

        // The out-of-band redirect URI means no redirect to a local handler, which is why the
        // client reads the outcome from page titles; access_type=offline asks for a refresh token
        // along with the access token.
        Uri.Builder uriBuilder = Uri.parse("https://accounts.google.com/o/oauth2/auth").buildUpon()
                .appendQueryParameter("client_id", "CLIENT_ID_PLACEHOLDER")
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("scope",
                        "https://mail.google.com/ https://www.googleapis.com/auth/calendar https://www.googleapis.com/auth/carddav https://www.googleapis.com/auth/userinfo.profile email")
                .appendQueryParameter("redirect_uri", "urn:ietf:wg:oauth:2.0:oob")
                .appendQueryParameter("login_hint", mUsername)
                .appendQueryParameter("access_type", "offline");
        // hl is added only when the default locale has a language, e.g. "fr" gives hl=fr.
        if (!TextUtils.isEmpty(language)) {
            uriBuilder.appendQueryParameter("hl", language);
        }
        Uri uri = uriBuilder.build();

        setContentView(R.layout.google_oauth2_webview);

        // Redraw the header
        SetupUtils.createHeaderActionBar(this, getString(R.string.google_authorization_title),
                                         new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mWebView = (WebView) findViewById(R.id.oauth2_webview);
        mProgressBar = (ProgressBar) findViewById(R.id.loading_progress);
        mProgressText = (TextView) findViewById(R.id.setting_up_message);
        // The client is installed before any loadUrl so the first page's events are seen.
        mWebView.setWebViewClient(newClient());
        final WebSettings webSettings = mWebView.getSettings();
        // JavaScript must be on for the gaia_setFocus call made from onPageFinished; saving
        // passwords and form data is turned off so the WebView keeps no entered credentials.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setTextZoom(getWebViewFont());

        // A fresh start loads the authorization URL; after recreation, restoreState resumes the
        // page saved by onSaveInstanceState instead of restarting the flow.
        if (icicle == null) {
            mTokenFetcherTask = null;
            mWebView.loadUrl(uri.toString());
            CookieManager.getInstance().setAcceptCookie(true);
        } else {
            mWebView.restoreState(icicle);
        }
    }

    // Set Web font size to system size
    private int getWebViewFont() {
        // A font scale of 1.0 gives a text zoom of 100 and 2.0 gives 200; the cast truncates any
        // fraction.
        Configuration config = getResources().getConfiguration();
        int fontScale = (int)(config.fontScale*100);

        return fontScale;
    }

    /**
     * WebViewClient used to handle interesting URLs during auth flow.
     */
    private WebViewClient newClient() {
        return new WebViewClient() {

            /**
             * Detect mailto: links and open a compose screen if an account exists.
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The address is everything after "mailto:", so a link carrying a query such as
                // "?subject=" fails the pattern and opens nothing; either way the URL is consumed
                // here.
                if (url.startsWith(MAILTO_URL)) {
                    String emailAddress = url.substring(MAILTO_URL.length());
                    if (Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches()) {
                        // With no accounts configured, the link is swallowed without opening a
                        // compose screen.
                        if (EmailContent.count(GoogleOAuth2Activity.this, Account.CONTENT_URI) == 0) {
                            return true;
                        }
                        final Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("message/rfc822");
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
                        mActivity.startActivity(intent);
                    }
                    return true; // Do not allow built-in browser to deal with mailto: URLs
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            /**
             * Show the progress indicator once the permission approval is submitted.
             */
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // This uses the title the WebView reports when the approval URL starts loading,
                // expected to be the permission page just submitted, and swaps the page for the
                // progress views.
                String title = view.getTitle();
                if (title != null && title.contains(TITLE_REQUEST_PERMISSION_TEXT)) {
                    if (url.startsWith("https://accounts.google.com/o/oauth2/approval")) {
                        mWebView.setVisibility(View.GONE);
                        if (mProgressBar != null && mProgressText != null) {
                            mProgressBar.setVisibility(View.VISIBLE);
                            // When SetupData reports flow mode 3, a different progress message is
                            // shown.
                            if (SetupData.getFlowMode() == 3) {
                                mProgressText.setText(R.string.oauth_message_for_settings);
                            }
                            mProgressText.setVisibility(View.VISIBLE);
                            // Pins the progress bar so the final check in onPageFinished no longer
                            // hides it.
                            mDismissibleProgress = false;
                        }
                    }
                }
                super.onPageStarted(view, url, favicon);
            }

            /**
             * Detect entry of one of the final WebView states - success or failure.
             */
            @Override
            public void onPageFinished(WebView view, final String url) {
                // If we're fetching the OAuth tokens, then ignore all of these page state
                // changes.
                if (mTokenFetcherTask != null)  {
                    return;
                }
                final String title = view.getTitle();
                if (title == null)  {
                    // Nothing to see.  Move along.
                } else {
                    final CookieManager cookieManager = CookieManager.getInstance();
                    // The invalid-user check reads the URL and runs before any title check; it
                    // records result code 5 and finishes.
                    if (url != null && url.contains(TITLE_INVALID_USER_ERROR_TEXT)) {
                        mResultBundle.putInt("result_code", 5);
                        finish();
                        Log.e(TAG, "User doesn't exist: " + url);
                    } else if (title.contains(TITLE_SUCCESS_TEXT)) {
                        // For a title "Success code=4/abc" the code is "4/abc".
                        String code = title.substring(TITLE_SUCCESS_TEXT.length());
                        final String authToken = code;

                        // In the background, getInitialTokens fills mResultBundle and its return
                        // value becomes result_code. On 3 the account is saved, and the activity
                        // finishes only when onSaveComplete posts back to the UI thread; any other
                        // code finishes at once.
                        mTokenFetcherTask = new EmailAsyncTask<Void, Void, Void> (null) {
                            @Override
                            protected Void doInBackground(Void... params) {
                                final int resultCode = GmailAccountAuthenticator.getInitialTokens(
                                        mActivity, mUsername, authToken, mResultBundle);
                                mResultBundle.putInt("result_code", resultCode);
                                cookieManager.removeAllCookie();
                                if (3 == resultCode) {
                                    final AccountSetupSaver saver
                                            = new AccountSetupSaver(mActivity,
                                            new AccountSetupSaver.Callback() {
                                                @Override
                                                public void onSaveComplete() {
                                                    mActivity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            GoogleOAuth2Activity.this.finish();
                                                        }
                                                    });
                                                }
                                            });
                                    saver.saveAccount();
                                } else {
                                    GoogleOAuth2Activity.this.finish();
                                }
                                return null;
                            }
                        };

                        mTokenFetcherTask.executeParallel();
                    } else if (title.contains(TITLE_DENIED_ERROR_TEXT)) {
                        cookieManager.removeAllCookie();
                        finish();
                        Log.e(TAG, "User declined: " + title);
                    } else if (title.contains(TITLE_GOOGLE_ACCOUNTS_TEXT)) {
                        mWebView.requestFocus(View.FOCUS_DOWN);
                        mWebView.loadUrl(FOCUS_EMAIL_TEXTBOX_JAVASCRIPT);
                        mWebView.postDelayed(new Runnable () {
                            // The InputMethodManager is fetched when the Runnable is built, not
                            // when it runs; the null check covers a missing service.
                            final InputMethodManager imm =
                                    (InputMethodManager) getSystemService(
                                            Context.INPUT_METHOD_SERVICE);

                            @Override
                            public void run() {
                                if (imm != null) {
                                    imm.showSoftInput(mWebView, 0);
                                }
                            }
                        }, INPUT_DELAY_MSECS);
                    } else if (title.contains(TITLE_REQUEST_PERMISSION_TEXT)) {
                        mWebView.postDelayed(new Runnable () {
                            final InputMethodManager imm =
                                    (InputMethodManager) getSystemService(
                                            Context.INPUT_METHOD_SERVICE);

                            @Override
                            public void run() {
                                if (imm != null) {
                                    imm.hideSoftInputFromWindow(mWebView.getWindowToken(),
                                            InputMethodManager.HIDE_NOT_ALWAYS);
                                }
                            }
                        }, INPUT_DELAY_MSECS);
                    }
                }

                // After any finished page the spinner is hidden unless the approval step pinned
                // it.
                if (mProgressBar != null && mDismissibleProgress) {
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        };
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saving the WebView state here is what lets onCreate restore the current page instead of
        // reloading the URL.
        mWebView.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void finish() {
        /*
         * When told to finish we load about:blank to clear the WebView.
         */
        mWebView.post(new Runnable() {
            public void run() {
                mWebView.loadUrl("about:blank");
            }
        });
        CookieManager.getInstance().removeAllCookie();
        setAccountAuthenticatorResult(mResultBundle);
        super.finish();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the text zoom so a font-scale change delivered here takes effect in the open
        // page.
        mWebView.getSettings().setTextZoom(getWebViewFont());
    }

}
