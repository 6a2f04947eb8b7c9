/*
 * Runs the pad version of the login for the 163.com, 126.com and yeah.net mail domains inside a
 * WebView. The constructor sets up the WebView and its loading and failure views, starts the login
 * page and hides a tip view while the soft keyboard is open. MyWebViewClient blocks navigation to
 * hosts outside those domains, switches between the page and the failure view, and injects scripts
 * that hide page elements and, on pads, reposition the login box. On the first finished page whose
 * URL contains "sid=", it reads the cookie, account and sid into a Bundle, merges that into the
 * shared data for NetsLoginFragment and navigates there. finish() detaches the WebView and sets
 * the field to null, so a later destroy() does nothing.
 */
package com.norvavio.multiwindow.ui.login.oauthview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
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

import androidx.fragment.app.FragmentActivity;

import com.android.email.R;
import com.velberia.email.activity.setup.ntes.NtesLoginHelper;
import com.velberia.email.provider.Utilities;
import com.velberia.emailcommon.WpsProvider;
import com.velberia.mail.utils.Utils;
import com.norvavio.mail.appcompat.app.WpsProgressBar;
import com.norvavio.mail.utils.KeyboardUtilKt;
import com.norvavio.mail.utils.OnKeyBoardShownListener;
import com.norvavio.multiwindow.action.platform.PlatFormUtilKt;
import com.norvavio.multiwindow.ui.login.OAuthAuthenticationFragment;
import com.norvavio.multiwindow.ui.login.netease.NetsLoginFragment;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pad端的网易登录
 */
public class PadNetsWebView extends OAuthBaseView {

    /**
     * Forwarded unchanged in the hand-off extras as "loginType".
     */
    private int mLoginType;
    /**
     * Starts as the constructor's email and builds the login URL; replaced only when
     * parsingCookies finds an account in the cookie.
     */
    private String mEmail;
    private boolean mFromAddAccount;
    /**
     * The sid, written both by shouldOverrideUrlLoading and by onPageFinished; the value from
     * onPageFinished is the one sent on.
     */
    private String mCode;
    /**
     * Set to true just before the hand-off, so later finished pages with "sid=" in the URL do not
     * navigate a second time.
     */
    private boolean mHandedOff;
    /**
     * Shared by the host check in isUrlHostInDomains and the substring check in
     * isUrlContainsDomain.
     */
    private static String[] mDomains = {"163.com", "126.com", "yeah.net"};
    private WpsProvider mLoginProvider;
    private WpsProvider mDefaultProvider;

    /**
     * Hides the first element with class g-foot; this and the two scripts below run after every
     * finished page.
     */
    private static String NTES_HIDE_FOOTER = "javascript:var footer = document.getElementsByClassName('g-foot');\n" +
            "if (footer != null) {\n" +
            "   footer[0].style.display = 'none';\n" +
            "}";
    private static String NTES_HIDE_AD = "javascript:var topDropImg = document.getElementsByClassName('g-top-img');\n" +
            "if (topDropImg != null) {\n" +
            "   topDropImg[0].style.display = 'none';\n" +
            "}";
    private static String NTES_HIDE_AD_PIC = "javascript:var topDropImg = document.getElementsByClassName('ico-gg-tag ico-login-gg-tag');\n" +
            "if (topDropImg != null) {\n" +
            "   topDropImg[0].style.display = 'none';\n" +
            "}";

    /**
     * Static, so every instance and the static client read the same flag; it is set at the end of
     * the constructor, after the login page load has already begun.
     */
    private static boolean isPad;

    RelativeLayout mFailLayout;

    WpsProgressBar progressBar;

    /**
     * Static nested class that holds its owner only weakly, so the WebView's client does not keep
     * this view alive; each callback does nothing once the owner is collected.
     */
    private static class MyWebViewClient extends WebViewClient {
        WeakReference<PadNetsWebView> padNetsWebViewRererence;

        public MyWebViewClient(PadNetsWebView padNetsWebView) {
            this.padNetsWebViewRererence = new WeakReference<>(padNetsWebView);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest url) {
            PadNetsWebView padNetsWebView = padNetsWebViewRererence.get();
            if (padNetsWebView == null) {
                return false;
            }
            // Captures the text between "sid=" and the next comma; the loop keeps the last match,
            // so for "...sid=a1,...sid=b2," mCode becomes "b2".
            Pattern regex = Pattern.compile("sid=([^,]*),");
            String url1 = url.getUrl().toString();
            // Returning true cancels the navigation, so pages on other hosts never load in this
            // WebView.
            if(!isUrlHostInDomains(url1)) {
                return true;
            }
            if (TextUtils.isEmpty(url1)) {
                return false;
            }
            Matcher matcher = regex.matcher(url1);
            while (matcher.find()) {
                padNetsWebView.mCode = matcher.group(1);
            }
            // Allowed URLs are loaded explicitly and true is returned, so every navigation goes
            // through this method's sid scan.
            view.loadUrl(url1);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Optional.ofNullable(padNetsWebViewRererence.get()).ifPresent(it-> {
                // Shows the WebView and hides the failure and progress views.
                it.loadStarted();
            });
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Errors from subframes or subresources are ignored; only a failed main page switches
            // to the failure layout.
            if (!request.isForMainFrame()) {
                return;
            }
            Optional.ofNullable(padNetsWebViewRererence.get()).ifPresent(it-> {
                it.loadFailed();
            });
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Optional.ofNullable(padNetsWebViewRererence.get()).ifPresent(it-> {
                Utilities.handleWebviewSslError(handler, it.context);
            });
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            PadNetsWebView padNetsWebView = padNetsWebViewRererence.get();
            if (padNetsWebView == null) {
                return;
            }
            view.evaluateJavascript(NTES_HIDE_FOOTER, null);
            view.evaluateJavascript(NTES_HIDE_AD, null);
            view.evaluateJavascript(NTES_HIDE_AD_PIC, null);
            if (isPad) {
                // Only on pads, the login box is moved down 50px and its width is set from the
                // current orientation.
                view.evaluateJavascript(getLoginDivJS(view.getContext().getResources().getConfiguration().orientation), null);
            }

            // Hand-off runs only once. Example: "...?sid=abc&x=1" gives mCode "abc".
            if (url.contains("sid=") && !padNetsWebView.mHandedOff) {
                // The cookie for the finished URL is read before any cookies are cleared below,
                // and it is passed on as the "cookie" extra.
                String cookie = Utils.getCookieFromUrl(url);
                String email = padNetsWebView.parsingCookies(cookie);
                if (email != null) {
                    padNetsWebView.mEmail = email;
                }
                // Takes the text after the first "sid=" up to the first "&"; an empty result stops
                // the hand-off.
                padNetsWebView.mCode = url.split("sid=")[1].split("&")[0];
                if (!TextUtils.isEmpty(padNetsWebView.mCode)) {
                    Intent intent = new Intent();
                    intent.putExtra("cookie", cookie);
                    intent.putExtra("code_sid", padNetsWebView.mCode);
                    intent.putExtra("email", padNetsWebView.mEmail);
                    intent.putExtra("provider", padNetsWebView.mLoginProvider);
                    intent.putExtra("default_provider", padNetsWebView.mDefaultProvider);
                    intent.putExtra("loginType", padNetsWebView.mLoginType);
                    padNetsWebView.mHandedOff = true;
                    // The same extras are merged into NetsLoginFragment's shared data and passed
                    // as navigation arguments.
                    padNetsWebView.authenticationFragment
                            .getSharedViewModel().getShareData(NetsLoginFragment.class).mergeData(intent.getExtras());
                    padNetsWebView.authenticationFragment.navigate(R.id.action_oauth_login_to_nets_login, intent.getExtras());

                    // On pads or J18 the WebView cookies are removed only after the cookie value
                    // has been copied into the extras.
                    if (PlatFormUtilKt.isPadOrJ18()) {
                        Utils.removeAllCookie(view.getContext());
                    }
                }
            }
        }
    }

    @Override
    public String getMail() {
        return mEmail;
    }

    @Override
    public void init(String formatMail, String code, boolean fromAddAccount) {
        this.mFromAddAccount = fromAddAccount;
    }

    @Override
    public void initLoader(String formatMail, String code) {

    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public boolean canGoBack() {
        return mWebView.canGoBack();
    }

    @Override
    public void goBack() {
        mWebView.goBack();
    }

    @Override
    public void destroy() {
        // Does nothing after finish(), because finish() sets mWebView to null.
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.removeAllViews();
            mWebView.destroy();
        }
    }

    @Override
    public void finish() {
        if (mWebView == null) return;

        final ViewParent parent = mWebView.getParent();
        // The WebView is removed from its parent before it is released.
        if (parent != null) ((ViewGroup) parent).removeView(mWebView);

        // 退出时调用此方法，移除绑定的服务，否则某些特定系统会报错
        mWebView.getSettings().setJavaScriptEnabled(false);
        mWebView.removeAllViews();
        mWebView = null;
    }

    public WebView getValue() {
        return mWebView;
    }

    @Override
    public void setProvider(String userName, WpsProvider provider, WpsProvider defaultProvider) {
        mLoginProvider = provider;
        mDefaultProvider = defaultProvider;
    }

    /**
     * Matches the exact domain or any subdomain, ignoring case: "mail.163.com" matches through
     * ".163.com", but "x163.com" does not, because a dot must come before the domain.
     */
    private static boolean isUrlHostInDomains(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        for (String domain : mDomains) {
            if (host.equals(domain) || host.endsWith("." + domain)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A plain substring test, so a domain anywhere in the string counts, including in a path or a
     * value.
     */
    private static boolean isUrlContainsDomain(String url) {

        if(TextUtils.isEmpty(url)) {
            return false;
        }

        for(String str:mDomains) {
            if(url.contains(str)) {
                return true;
            }
        }
        return false;
    }
    /**
     * 解析Cookie
     * @param cookie
     * @return 返回当前Cookie 账号字段
     */
    private String parsingCookies(String cookie) {

        if(!TextUtils.isEmpty(cookie)) {
            // All whitespace is removed first, so entries split on ";" and "|" have no leading
            // spaces.
            String mCookie = cookie.replaceAll("\\s*", "");

            for(String str: mCookie.split(";")) {//全匹配找到P_INFO

                if(str.contains("P_INFO")) {
                    for (String s : str.split("\\|")) {

                        // The first "|" segment that contains one of the domains and has text
                        // before its "@" is returned with "P_INFO=" removed; a segment with an
                        // empty name is skipped and the search goes on.
                        if(isUrlContainsDomain(s)) {
                            s = s.replace("P_INFO=", "");

                            String ent = s.split("@")[0];
                            if(!TextUtils.isEmpty(ent)) {
                                return s;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * 1. 将登录框下移50px
     * 2. 横屏时，缩小登录框宽度
     * @param orientation 方向
     * @return 返回JavaScript
     */
    private static String getLoginDivJS(int orientation) {
        // Landscape gives the login box 50% of the page width and any other orientation gives 80%;
        // it is also shifted down 50px and centered.
        return "javascript:var loginDiv = document.querySelector('#loginDiv.loginUrs');\n" +
                "if (loginDiv){" +
                "   loginDiv.style.transform = 'translate(0px, 50px)';\n" +
                "   loginDiv.style.webkitTransform  = 'translate(0px, 50px)';\n" +
                "   loginDiv.style.MozTransform  = 'translate(0px, 50px)';\n" +
                "   loginDiv.style.msTransform  = 'translate(0px, 50px)';\n" +
                "   loginDiv.style.OTransform   = 'translate(0px, 50px)';\n" +
                "   loginDiv.style.width = '" + (orientation == Configuration.ORIENTATION_LANDSCAPE ? "50" : "80") + "%';\n" +
                "   loginDiv.style.margin = '0 auto';\n" +
                "}\n";
    }

    private void initKeyBoard(OAuthAuthenticationFragment addAccountAuthenticationFragment) {
        // 软键盘弹出时隐藏提示
        FragmentActivity activity = addAccountAuthenticationFragment.requireActivity();

        View content = activity.findViewById(android.R.id.content);
        View tipView = activity.findViewById(R.id.net_oauth_tip);

        // The listener is installed only when both the content view and the tip view exist in the
        // activity.
        if (content != null && tipView != null) {
            KeyboardUtilKt.setOnKeyBoardShownListener(content, new WebViewOnKeyBoardShownListener(tipView));
        }
    }

    /**
     * Hides the tip while the keyboard is shown and shows it again when the keyboard closes; it
     * holds the tip view weakly and does nothing once it is gone.
     */
    private static class WebViewOnKeyBoardShownListener implements OnKeyBoardShownListener {
        WeakReference<View> tipViewRefs;

        WebViewOnKeyBoardShownListener(View tipView) {
            if (tipView != null)
                tipViewRefs = new WeakReference<>(tipView);
        }

        @Override
        public void onShownChanged(boolean isShow, int keyboardHeight) {
            if (tipViewRefs != null) {
                final View tipView = tipViewRefs.get();
                if (tipView != null) {
                    tipView.setVisibility(isShow ? View.GONE : View.VISIBLE);
                }
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public PadNetsWebView(OAuthAuthenticationFragment addAccountAuthenticationFragment, WebView view, View mainView, String email, int mLoginType, Bundle mArguments) {
        super(addAccountAuthenticationFragment);
        this.mWebView = view;
        this.mEmail = email;
        this.mLoginType = mLoginType;
        // Stays hidden until onPageStarted calls loadStarted.
        view.setVisibility(View.GONE);

        // The client and the failure views must be set up before loadLoginPage starts the first
        // load, or its callbacks would not reach them.
        initWebViewSettings(mainView);
        loadLoginPage();
        initKeyBoard(addAccountAuthenticationFragment);

        isPad = addAccountAuthenticationFragment.isPadOrJ18();
    }

    private void initWebViewSettings(View mainView) {
        initLoadViews(mainView);
        mWebView.setWebViewClient(new MyWebViewClient(this));
        WebSettings settings = mWebView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setSupportZoom(true);
        // 设置出现缩放工具(可手动放大放小)
        settings.setBuiltInZoomControls(true);
        // 隐藏WebView缩放按钮
        settings.setDisplayZoomControls(false);
        // 自适应屏幕
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Together with no caching and a cleared cache before loading, pages come from the network
        // and HTTP content is never mixed into HTTPS pages.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setJavaScriptEnabled(true);
        settings.setTextZoom(100);
    }

    private void loadLoginPage() {
        // Clears the memory cache and the disk cache before building the login URL from mEmail and
        // loading it.
        mWebView.clearCache(true);
        String urlStr = NtesLoginHelper.getLoginUrl(mEmail);
        mWebView.loadUrl(urlStr);
    }

    private void initLoadViews(View mainView) {
        mFailLayout = mainView.findViewById(R.id.webview_load_fail_layout);
        // A tap on the failure layout retries: it shows the WebView again and reloads the current
        // page.
        mFailLayout.setOnClickListener((v) -> {
            loadStarted();
            mWebView.reload();
        });
        progressBar = mainView.findViewById(R.id.loading_process_bar);
    }

    /**
     * Called from onPageStarted and before a retry, so the progress bar is hidden as soon as a
     * load starts.
     */
    private void loadStarted() {
        if (mWebView != null) {
            mWebView.setVisibility(View.VISIBLE);
        }
        if (mFailLayout != null) {
            mFailLayout.setVisibility(View.GONE);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void loadFailed() {
        if (mWebView != null)
            mWebView.setVisibility(View.GONE);
        if (mFailLayout != null) {
            mFailLayout.setVisibility(View.VISIBLE);
            // The progress bar is hidden only when the failure layout was found.
            progressBar.setVisibility(View.GONE);
        }
    }
}
