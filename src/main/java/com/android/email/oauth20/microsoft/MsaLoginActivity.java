/*
 * Signs a user in through an OAuth authorization page shown in an embedded WebView, then hands the
 * result to the presenter. onCreate gets an AuthorizationRequest from MsaLoginPresenter and builds
 * the authorize URL from it. It loads that URL into a WebView, which stays hidden behind the
 * reminder layout until the first page finishes. AuthorizationWebViewClient watches each
 * navigation. It closes the screen on an access-denied error. When the desktop end URI is reached,
 * it passes that URI to AuthorizationRequest.onEndUri and then disables the WebView. Cookies are
 * wiped in onDestroy, and a result for request code 101 either opens the conversation list or
 * closes the screen.
 */
package com.android.email.oauth20.microsoft;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.android.baseutils.LogUtils;
import com.android.email.EmailApplication;
import com.android.email.R;
import com.android.email.oauth20.LoginBaseActivity;
import com.android.email.oauth20.OAuth2Utils;
import com.microsoft.live.AuthorizationRequest;
import com.microsoft.live.Config;
import com.microsoft.live.OAuth;

import java.util.Comparator;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MsaLoginActivity extends LoginBaseActivity{
    private static final String TAG = "msalive->MsaLoginActivity";

    private WebView mWebView;
    private MsaLoginPresenter mPresenter;
    /**
     * Set once in onCreate; if the presenter returns null, the activity finishes before any
     * WebView exists, so later code can rely on this being non-null.
     */
    private AuthorizationRequest mAuthRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter gets the application context plus this activity as its view, and
        // getAuthRequest below starts the sign-in from this activity.
        mPresenter = new MsaLoginPresenter(EmailApplication.getApplication(), this);
        displayAuthLoginMsg(1);
        mAuthRequest = mPresenter.getAuthRequest(this);
        if (mAuthRequest == null) {
            LogUtils.w(TAG, "retrieve mAuthRequest exceptionally.");
            finish();
            return;
        }

        // The WebView is created in code and placed into the R.id.weblayout container, so the
        // layout file only supplies the container.
        mWebView = new WebView(this);
        mWebView.setWebViewClient(new AuthorizationWebViewClient());

        WebSettings websettings = mWebView.getSettings();
        // JavaScript is enabled for the sign-in page, and LOAD_NO_CACHE makes each attempt fetch
        // fresh pages rather than reuse cached ones.
        websettings.setJavaScriptEnabled(true);
        websettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        websettings.setTextSize(WebSettings.TextSize.NORMAL);

        RelativeLayout webViewLayout = (RelativeLayout) this.findViewById(R.id.weblayout);
        webViewLayout.addView(mWebView);

        // Loading starts before the view is sized and hidden; it remains GONE until onPageFinished
        // makes it visible.
        mWebView.loadUrl(getRequestUri());

        mWebView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        mWebView.setVisibility(View.GONE);
    }


    /**
     * Builds the authorize URL from the base URI in Config; Uri.Builder percent-encodes each
     * value, and the locale parameter is the default locale's toString, for example en_US.
     */
    private String getRequestUri() {
        String displayType = mAuthRequest.getDisplayParameter();
        String responseType = OAuth.ResponseType.CODE.toString().toLowerCase(Locale.US);
        String locale = Locale.getDefault().toString();
        Uri uri = Config.INSTANCE.getOAuthAuthorizeUri()
                .buildUpon()
                .appendQueryParameter("client_id", mAuthRequest.clientId)
                .appendQueryParameter("scope", mAuthRequest.scope)
                .appendQueryParameter("display", displayType)
                .appendQueryParameter("response_type", responseType)
                .appendQueryParameter("locale", locale)
                .appendQueryParameter("redirect_uri", mAuthRequest.redirectUri)
                .build();
        return uri.toString();
    }

    @Override
    public void display(boolean displayWebView, String refreshTimes) {
        // The reminder layout is shown before the base class updates the display.
        mReminderLayout.setVisibility(View.VISIBLE);
        super.display(displayWebView, refreshTimes);
    }

    @Override
    protected void onDestroy() {
        LogUtils.i(TAG, "onDestroy");
        super.onDestroy();
        // Cookies are wiped when the screen is destroyed, so the next login WebView does not start
        // with the previous session's cookies.
        clearCookies();
    }

    /**
     * Removes all WebView cookies.
     */
    private void clearCookies() {
        // createInstance must run before CookieSyncManager.getInstance on older platforms, and
        // sync flushes the removal there.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        // API 21 and later use the asynchronous removeAllCookies with no callback; older releases
        // only have removeAllCookie.
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.removeAllCookies(null);
        } else {
            cookieManager.removeAllCookie();
        }
        CookieSyncManager.getInstance().sync();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only request code 101 is handled; any other code is passed to the superclass and
            // then ignored.
            case 101:
                processPermissionCheck(resultCode);
                break;
            default:
        }
    }

    private void processPermissionCheck(int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            // Permission granted: continue to the conversation list.
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            // showConversationList runs on a single-use background thread; shutdown lets the
            // queued task finish and then ends the thread.
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    mPresenter.showConversationList();
                }
            });
            executorService.shutdown();
        } else {
            // Permission denied: close this screen.
            finish();
        }
    }

    private class AuthorizationWebViewClient extends WebViewClient {
        public AuthorizationWebViewClient() {
            super();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Uri uri = Uri.parse(url);
            // Query parameters may carry the authorization code, so they are not logged.
            LogUtils.d(TAG, "onPageStarted->url: " + uri.getScheme() + "://" + uri.getAuthority() + uri.getPath());
            // The error query parameter is read on every page start, so a denial at any step of
            // the flow closes the screen.
            String errorCode = uri.getQueryParameter("error");
            if (OAuth2Utils.isAccessDenied(errorCode)) {
                LogUtils.i(TAG, "finish : access denied.");
                finish();
            }

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The first finished page hides the reminder and reveals the WebView; later pages
            // repeat this harmlessly.
            mReminderLayout.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);

            Uri uri = Uri.parse(url);
            // Only scheme, authority and path are compared, so the end URI matches whatever query
            // it carries, such as a code or an error.
            boolean reachedEndUri = MsaLoginActivity.UriComparator.INSTANCE.
                    compare(uri, Config.INSTANCE.getOAuthDesktopUri()) == 0;

            if (!reachedEndUri) {
                return;
            }

            // Hands the redirect URI back to the SDK request, which ends the authorization and
            // reports the result to the presenter's LiveAuthListener.
            mAuthRequest.onEndUri(uri);
            mWebView.setVisibility(View.GONE);

            displayAuthLoginMsg(2);

            // After the end URI, the clients are detached and JavaScript is turned off, so further
            // loads are not handled; clearCache(true) also clears disk files.
            mWebView.setWebChromeClient(null);
            mWebView.setWebViewClient(null);
            mWebView.getSettings().setJavaScriptEnabled(false);
            mWebView.clearCache(true);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Load errors are only logged; the screen stays open on the failed page.
            LogUtils.d(TAG, "onReceivedError: " + description + " failingUrl: " + failingUrl);
        }
    }

    private enum UriComparator implements Comparator<Uri> {
        INSTANCE;
        @Override
        public int compare(Uri lhs, Uri rhs) {
            String[] lhsComponents = {lhs.getScheme(), lhs.getAuthority(), lhs.getPath()};
            String[] rhsComponents = {rhs.getScheme(), rhs.getAuthority(), rhs.getPath()};
            for (int ii = 0; ii < lhsComponents.length; ii++) {
                int component = lhsComponents[ii].compareTo(rhsComponents[ii]);
                if (component != 0) {
                    return component;
                }
            }
            return 0;
        }
    }

    @Override
    public String getEmailAddress() {
        // Returns the address the presenter stored in doLogin; until then it is null.
        return mPresenter.getEmailAddress();
    }


    // Shows the refreshing hint.
    @Override
    public void displayLoginTips() {
        // Passes false for displayWebView together with the localized refreshing text.
        display(false, getResources().getString(R.string.refreshing));
    }
}
