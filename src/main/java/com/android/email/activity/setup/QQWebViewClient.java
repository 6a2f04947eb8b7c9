/*
 * Routes WebView events for the login flow. Injected script files are served from the app's
 * assets: the login script goes in when the login page finishes, the auth-code script when
 * manage-page resources load, and the settings script when a settings page finishes. Navigation to
 * the mobile home page, other than its login route, is cancelled and replaced by the settings page
 * with the same query string.
 */
package com.android.email.activity.setup;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.webkit.WebViewAssetLoader;

import com.android.email.utils.LogUtils;

public class QQWebViewClient extends WebViewClient {
    @VisibleForTesting
    QQWebViewHandler webViewHandler;
    @VisibleForTesting
    WebViewAssetLoader assetLoader;
    private final Context context;

    public QQWebViewClient(Context context, QQWebViewHandler webViewHandler) {
        this.context = context;
        this.webViewHandler = webViewHandler;

        // Requests to ASSETS_DOMAIN under /assets/ are answered from the app's assets folder, and
        // injectScript builds script URLs of exactly that form.
        this.assetLoader = new WebViewAssetLoader.Builder()
                .setDomain(QQLoginConstants.ASSETS_DOMAIN)
                .addPathHandler("/assets/", new WebViewAssetLoader.AssetsPathHandler(context))
                .build();
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        // Each resource load that matches injects the auth code script again.
        if (url.startsWith(QQLoginConstants.EMAIL_MANAGE_PAGE_BASE_URL)) {
            LogUtils.debug("QQWebViewClient",
                    "check auth code dialog status");
            webViewHandler.injectScript(QQLoginConstants.AUTH_CODE_PAGE_SCRIPT);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The web view is shown on every finished page, before any script is injected.
        webViewHandler.getUiController().showWebView();
        // The comparison is exact, so a login URL with any changed parameter gets no login script.
        if (QQLoginConstants.QQ_MAIL_LOGIN_PAGE.equals(url)) {
            webViewHandler.injectScript(QQLoginConstants.QQ_MAIL_LOGIN_PAGE_SCRIPT);
        } else if (url.endsWith(QQLoginConstants.ACCOUNT_SETTINGS_PAGE_END_URL)) {
            webViewHandler.loadSettingsPage();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Each navigation start hides the web view and the fail and progress views and sets step
        // SHOW_RESOURCE_LOAD_FAILED; onPageFinished shows the web view again.
        webViewHandler.showLoadFail();
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
    }

    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // The asset loader returns null for URLs outside its domain and path, and a null result
        // lets the WebView load them normally.
        return assetLoader.shouldInterceptRequest(request.getUrl());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        // Returning true cancels the original navigation; the settings load has already been
        // started by redirectToSettings, if the URL had a query.
        if (isWapHomeUrl(url)) {
            redirectToSettings(view, url);
            return true;
        }

        return super.shouldOverrideUrlLoading(view, request);
    }

    @VisibleForTesting
    void redirectToSettings(WebView view, String url) {
        // Keeps everything from '?' on. Example: WAP_MAIL_HOME_URL + "?a=1" gives "?a=1", which
        // goes in before "#/setting". With no '?', nothing is loaded, and the caller still cancels
        // the navigation.
        int startIndex = url.indexOf("?");
        if (startIndex == -1) {
            return;
        }

        String param = url.substring(startIndex);
        view.loadUrl(String.format(QQMailConstants.IMAP_PAGE_URL, param));
    }

    @VisibleForTesting
    boolean isWapHomeUrl(String url) {
        // WAP_MAIL_LOGIN_URL itself starts with WAP_MAIL_HOME_URL, so it has to be excluded
        // explicitly for the login route to load normally.
        return url.startsWith(QQLoginConstants.WAP_MAIL_HOME_URL)
                && !url.startsWith(QQLoginConstants.WAP_MAIL_LOGIN_URL);
    }
}
