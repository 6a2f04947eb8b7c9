/*
 * Hosts a web login page inside an OAuthAuthenticationActivity and hands the session to
 * NtesLoginActivity. The constructor hides the WebView, configures it and loads the URL from
 * NtesLoginHelper for the given address. MyWebViewClient keeps navigation inside mDomain, switches
 * between the page and a retry layout on start and on main-frame failure, and runs scripts that
 * hide page parts after each load. When a finished URL carries sid=, it reads that URL's cookie,
 * may take a new address from it, and starts NtesLoginActivity before finishing the host activity.
 * mDomain is assigned only in init and is read by the URL filter and cookie parsing.
 */
package com.velberia.email.activity.setup.ntes;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.android.email.R;
import com.velberia.email.activity.setup.CheckTaskMonitor;
import com.velberia.email.activity.setup.OAuthAuthenticationActivity;
import com.velberia.email.activity.setup.WebViewAction;
import com.velberia.email.provider.Utilities;
import com.android.emailcommon.VendorPolicyLoader;
import com.velberia.emailcommon.mail.MessagingException;
import com.velberia.mail.utils.Utils;
import com.norvavio.mail.appcompat.app.WpsProgressBar;

/**
 * <p>
 * @Description 网易邮箱webview
 */

public class NtesWebView implements WebViewAction, CheckTaskMonitor {

    private RelativeLayout mFailLayout;
    private WpsProgressBar progressBar;
    private WebView mWebView;
    /**
     * Derived from mEmail in init; shouldOverrideUrlLoading and parsingCookies compare against it.
     */
    private String mDomain;
    private String mEmail;
    private boolean mFromAddAccount;
    private int mLoginType;
    /**
     * Set just before the hand-off so later finished pages do not start NtesLoginActivity again.
     */
    private boolean mHandedOff;
    /**
     * Host activity: it launches the next screen, is finished on hand-off, and is passed to SSL
     * error handling.
     */
    private final OAuthAuthenticationActivity mActivity;
    /**
     * Stored by setProvider and forwarded unchanged as extras on hand-off.
     */
    private VendorPolicyLoader.Provider mLoginProvider;
    private VendorPolicyLoader.Provider mDefaultProvider;
    //隐藏网易登录页 顶部广告
    private static String NTES_HIDE_AD = "javascript:var topDropImg = document.getElementsByClassName('g-top-img');\n"
            + "if (topDropImg != null) {\n"
            +"   topDropImg[0].style.display = 'none';\n"
            +"}";
    //隐藏网易登录页 尾部
    private static String NTES_HIDE_FOOTER = "javascript:var footer = document.getElementsByClassName('g-foot');\n"
            + "if (footer != null) {\n"
            +"   footer[0].style.display = 'none';\n"
            +"}";
    /**
     * Targets elements carrying both class names, in addition to the two scripts above.
     */
    private static String NTES_HIDE_AD_PIC = "javascript:var topDropImg = document.getElementsByClassName('ico-gg-tag ico-login-gg-tag');\n"
            + "if (topDropImg != null) {\n"
            +"   topDropImg[0].style.display = 'none';\n"
            +"}";

    public NtesWebView(OAuthAuthenticationActivity activity, WebView webView, View view, String email, int loginType) {
        mWebView = webView;
        mActivity = activity;
        mEmail = email;
        mLoginType = loginType;
        // Stays hidden until the first page starts loading, when loadStarted shows it.
        webView.setVisibility(View.GONE);
        initWebViewSettings(view);
        loadLoginPage();
    }

    private void initWebViewSettings(View view) {
        initLoadViews(view);
        // Set before loading so the first page already goes through the URL filter and load
        // callbacks.
        mWebView.setWebViewClient(new MyWebViewClient());
        // webview的相关设置
        WebSettings settings = mWebView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 设置缩放
        settings.setSupportZoom(true);
        //设置内置的缩放控件， 若为false, 则该WabView不可缩放
        settings.setBuiltInZoomControls(true);
        //缩放控件是否显示
        settings.setDisplayZoomControls(false);
        //设置使用宽视图
        settings.setUseWideViewPort(true);
        //自适应屏幕
        settings.setLoadWithOverviewMode(true);
        // 加载图片
        settings.setLoadsImagesAutomatically(true);
        // 支持DOM存储
        settings.setDomStorageEnabled(true);
        // 缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 混合内容 兼容模式
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        //设置js可用
        settings.setJavaScriptEnabled(true);
        // 设置字体大小
        settings.setTextZoom(100);
    }

    private void loadLoginPage() {
        // 清除web缓存
        mWebView.clearCache(true);
        // The login URL is chosen by NtesLoginHelper from the address.
        String loginUrl = NtesLoginHelper.getLoginUrl(mEmail);
        mWebView.loadUrl(loginUrl);
    }

    private void initLoadViews(View view) {
        mFailLayout = view.findViewById(R.id.webview_load_fail_layout);
        // Tapping the failure layout shows the WebView again and reloads the page that failed.
        mFailLayout.setOnClickListener(view2 -> {
            loadStarted();
            mWebView.reload();
        });
        progressBar = view.findViewById(R.id.loading_process_bar);
    }

    /**
     * Hides both the failure layout and the progress bar, so a retried load shows the page
     * directly.
     */
    private void loadStarted() {
        if (mWebView != null){
            mWebView.setVisibility(View.VISIBLE);
        }
        mFailLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    private void loadFailed() {
        if (mWebView != null){
            mWebView.setVisibility(View.GONE);
        }
        mFailLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void initLoader(String username, String password) {
        // no use
    }

    @Override
    public void reportProgress(int code, MessagingException exception, int value) {
        // no use
    }

    @Override
    public void finish() {
        // The null check lets finish run more than once; after the first run the field is null,
        // and loadStarted, loadFailed and destroy skip the WebView.
        if (mWebView == null) {
            return;
        }

        ViewParent mParentView = mWebView.getParent();
        if (mParentView != null) {
            ((ViewGroup) mParentView).removeView(mWebView);
        }
        // JavaScript is turned off before release so no scripts keep running in the detached view.
        mWebView.getSettings().setJavaScriptEnabled(false);
        mWebView.removeAllViews();
        mWebView = null;
    }

    @Override
    public void start() {
        // no use
    }

    @Override
    public void stop() {
        // no use
    }

    @Override
    public String getMail() {
        return mEmail;
    }

    @Override
    public void init(String inputAddr, String inputPass, boolean addAccount,
                     boolean isMaintenance, boolean advanced) {
        // Only addAccount is kept; the typed address and password are ignored, and the domain
        // comes from the constructor's address.
        mFromAddAccount = addAccount;
        mDomain = Utils.getDomain(mEmail);

    }

    @Override
    public boolean isAccountAdded() {
        return mFromAddAccount;
    }

    @Override
    public boolean canGoBack() {
        // Unlike finish and destroy, this and goBack assume the WebView is still set.
        return mWebView.canGoBack();
    }

    @Override
    public void goBack() {
        mWebView.goBack();
    }

    @Override
    public void destroy() {
        // Stops and destroys the WebView but leaves the field set, unlike finish.
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.removeAllViews();
            mWebView.destroy();
        }
    }

    public WebView getValue() {
        return mWebView;
    }

    /**
     * 设置登录的供应商
     */
    @Override
    public void setProvider(String providerName, VendorPolicyLoader.Provider loginProvider, VendorPolicyLoader.Provider defaultProvider) {
        mLoginProvider = loginProvider;
        mDefaultProvider = defaultProvider;
    }

    /**
     * Handles navigation filtering, load-state display, SSL errors and the hand-off check for the
     * login WebView.
     */
    private class MyWebViewClient extends WebViewClient {

        /**
         * Any URL not containing mDomain is blocked by returning true. In-domain URLs load in this
         * same view.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            // A URL passes when mDomain appears anywhere in its text; anything else is swallowed
            // and not loaded.
            if (!url.contains(mDomain)) {
                return true;
            }

            if (TextUtils.isEmpty(url)) {
                return false;
            }
            // In-domain URLs are loaded explicitly in this same view, and true tells the WebView
            // the request is handled.
            view.loadUrl(url);
            return true;
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Runs on every page start, which reveals the WebView on the first load and clears a
            // previous failure view.
            loadStarted();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError webResourceError) {
            super.onReceivedError(view, request, webResourceError);
            // This is called for subresources too; only a failing main page swaps the page for the
            // fail layout.
            if (!request.isForMainFrame()) {
                return;
            }
            loadFailed();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Whether to proceed or cancel is decided by Utilities using the host activity.
            Utilities.handleWebviewSslError(handler, mActivity);
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            //隐藏网易登录页 尾部和顶部广告
            view.evaluateJavascript(NTES_HIDE_FOOTER, null);
            view.evaluateJavascript(NTES_HIDE_AD, null);
            //隐藏广告标识图片
            view.evaluateJavascript(NTES_HIDE_AD_PIC, null);
            // Hand-off runs only once. Later pages after a hand-off are ignored.
            if (url.contains("sid=") && !mHandedOff) {

                // The cookie belongs to the URL that carried the sid, so it carries the session of
                // that login.
                String cookie = Utils.getCookieFromUrl(url);
                String parsingEmail = parsingCookies(cookie);

                //cookie中解析出用户邮箱时，采用新获取的邮箱
                if (parsingEmail != null) {
                    mEmail = parsingEmail;
                }


                // The sid is the text after the first "sid=" up to the next '&'; for
                // "...?sid=abc&x=1" this gives "abc".
                String codeSid = url.split("sid=")[1];
                String code = codeSid.split("&")[0];
                // An empty sid leaves mHandedOff false, so a later page with a sid can still start
                // the hand-off.
                if (!TextUtils.isEmpty(code)) {
                    Intent intent = new Intent(mActivity, NtesLoginActivity.class);
                    intent.putExtra("cookie", cookie);
                    intent.putExtra("code_sid", code);
                    intent.putExtra("email", mEmail);
                    intent.putExtra("provider", mLoginProvider);
                    intent.putExtra("default_provider", mDefaultProvider);
                    intent.putExtra("loginType", mLoginType);
                    // Set before starting the activity so any further onPageFinished call skips
                    // this block.
                    mHandedOff = true;
                    mActivity.startActivity(intent);
                    // The host activity closes once NtesLoginActivity is started, since that
                    // screen continues the setup.
                    mActivity.finish();
                }
            }
        }
    }

    /**
     * 解析 cookie 中 用户信息
     * cookie.contains("P_INFO")  --> 用户信息
     * item.contains(domain) --> 匹配捕获当前domain的用户信息
     * String email = item.replace("P_INFO=", "") --> 得到当前用户邮箱地址
     *
     * @param cookie 网页cookie
     * @return :email
     */
    private String parsingCookies(String cookie) {
        if (!TextUtils.isEmpty(cookie)) {
            String replaceCookie = cookie.replaceAll("\\s*", "");
            String[] split = replaceCookie.split(";");
            for (String item : split) {
                if (item.contains("P_INFO")) {
                    String[] split1 = item.split("\\|");
                    for (String s : split1) {
                        if (s.contains(mDomain)) {
                            String email = s.replace("P_INFO=", "");
                            //解析出的cookie 存在
                            if (!TextUtils.isEmpty(email.split("@")[0])) {
                                return email;
                            }
                        }
                    }
                }
            }
        }
        // Null means no matching address, and the caller then keeps the current mEmail.
        return null;
    }
}
