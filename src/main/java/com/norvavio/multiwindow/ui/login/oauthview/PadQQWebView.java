/*
 * Runs QQ mail sign-in for tablets inside a WebView: it loads the QQ login page, injects the
 * scripts in Script after each page finishes, and hears back from those scripts through the
 * InJavaScriptLocalObj bridge registered as local_obj. Typed passwords and the shown authorization
 * code flow into savePass. For an authorization code, savePass calls checkProvider, which logs the
 * account in through LoginActualMultiConfigViewModel. The result returns through the LiveData
 * observers set up in initLoader and ends in a new account, a password update for an existing QQ
 * account, or a retry dialog. A main-looper Handler holds back the dialog scripts until resource
 * requests pause for 200 ms. setProvider and initLoader supply mProvider and the view model, which
 * checkProvider reads.
 */
package com.norvavio.multiwindow.ui.login.oauthview;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.email.R;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.service.EmailServiceProxy;
import com.email.sdk.provider.Account2;
import com.velberia.email.activity.ActivityHelper;
import com.velberia.email.activity.setup.DomainHelper;
import com.velberia.email.activity.setup.LoginServiceErrProm;
import com.velberia.email.activity.setup.SetupData;
import com.android.email.mail.internet.OAuthAuthenticator;
import com.velberia.email.provider.Utilities;
import com.android.email.service.EmailServiceUtils;
import com.velberia.email.statistics.ExceptionUtils;
import com.velberia.email.statistics.KingsoftAgent;
import com.velberia.email.statistics.KsoStatProxy;
import com.velberia.email.statistics.event.LoginStatusEvent;
import com.velberia.email.statistics.event.PageClickEvent;
import com.velberia.email.statistics.event.PageViewEvent;
import com.velberia.emailcommon.WpsProvider;
import com.velberia.emailcommon.mail.MessagingException;
import com.velberia.emailcommon.utility.Utility;
import com.velberia.log.utils.LogUtils;
import com.android.email.utils.AccountUtils;
import com.velberia.mail.utils.ClipboardUtils;
import com.velberia.mail.utils.ThreadPoolUtil;
import com.velberia.mail.utils.Utils;
import com.velberia.mailstat.EventId;
import com.norvavio.mail.appcompat.app.WpsProgressBar;
import com.norvavio.mail.appcompat.app.WpsProgressDialog;
import com.norvavio.multiwindow.action.platform.PlatFormUtilKt;
import com.norvavio.multiwindow.arch.IgnoreNullObserver;
import com.norvavio.multiwindow.main.ui.toast.ToastHelper;
import com.norvavio.multiwindow.ui.login.LoginBasicFragment;
import com.norvavio.multiwindow.ui.login.OAuthAuthenticationFragment;
import com.norvavio.multiwindow.ui.login.PadAccountSetupOptionsController;
import com.norvavio.multiwindow.ui.login.controller.AccountLoginResultBean;
import com.norvavio.multiwindow.ui.login.viewmodel.LoginActualMultiConfigViewModel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import miuix.appcompat.app.WpsAlertDialog;

/**
 * Builds on OAuthBaseView, which supplies the context, authenticationFragment, mWebView and
 * oAuthViewModel fields used throughout, and implements the PadWebViewAction calls the hosting
 * fragment makes.
 */
public class PadQQWebView extends OAuthBaseView implements PadWebViewAction {
    /**
     * Fixed desktop Firefox user-agent that initWebViewSettings puts in place of the WebView
     * default, so every request from this view identifies as that desktop browser.
     */
    private static final String USER_AGENT =
            "Mozilla/5.0 (X11; Ubuntu; Linux x86_64; rv:52.0) Gecko/20100101 Firefox/52.0";

    /**
     * Every injected script calls window.local_obj, so renaming this constant requires the same
     * change in all Script strings.
     */
    public static final String SCRIPT_NAME = "local_obj";
    public static final String FROM_ADD = "REFERRER_FROM_ADD";

    /**
     * Handler message code; shouldInterceptRequest reschedules it on each request, so
     * showAddLoginJs runs only once requests have paused for 200 ms.
     */
    public static final int ADD_LOGIN_JS = 0x01;

    /**
     * 密码来源类型
     */
    private static final int DEFAULT_PASS = 0x01;
    /**
     * Values passed to savePass: DEFAULT_PASS from the QQ login form, INDEPENDENT_PASS from the
     * independent-password forms, AUTHCODE_PASS from the shown authorization code; only
     * AUTHCODE_PASS goes on to a login attempt.
     */
    public static final int INDEPENDENT_PASS = 0x02;
    public static final int AUTHCODE_PASS = 0x03;

    /**
     * 授权异常时在浏览器中打开的地址
     */
    private String mb2Url = "https://aq.qq.com";


    /**
     * Last sid captured from a navigated URL by shouldOverrideUrlLoading; it persists across
     * navigations, so later URLs keep being rewritten with it.
     */
    private String mCode;
    /**
     * Last authorization code delivered by showPsw; a new code triggers savePass only when it
     * differs from this one.
     */
    private String mAuthCode;
    /**
     * Progress dialog shown while checkProvider waits; shouldDismiss reads it to tell whether a
     * login result is still awaited.
     */
    private WpsProgressDialog mAutoLoginProgress;

    /**
     * Address used for the login call and returned by both getMail methods; set by init,
     * initLoader and loginSave.
     */
    private String mEmail;


    /**
     * spcache 和 ts [独立版本]
     */
    private String mSpcache = "";
    /**
     * Kept by saveForm and written back into the independent form's hidden spcache and ts fields
     * by QQ_INDEPENDENT_LOGIN_SCRIPT; both stay empty until a non-empty value arrives.
     */
    private String mTs = "";

    /**
     * Last password given to savePass of any type; the failure dialog either submits it again or
     * copies it to the clipboard.
     */
    private String pass;

    /**
     * mFirstRetry chooses between the retry dialog and the final failure dialog; mFirstState,
     * mFirstView and mFirstSave make their statistics events fire at most once per instance.
     */
    private boolean mFirstRetry = true;
    private boolean mFirstState = true;
    private boolean mFirstView = true;
    private boolean mFirstSave = true;

    /**
     * Set by setProvider and passed to loginAccount; initLoader also reads mProvider.id, so
     * setProvider must run before an auth code reaches initLoader.
     */
    private WpsProvider mProvider;
    private WpsProvider mDefaultProvider;
    /**
     * From init: when true, a token result goes through checkProvider and duplicate accounts raise
     * toasts; when false, the tokens are returned to the caller.
     */
    private boolean mFromAddAccount;
    /**
     * Created in init; doAddAccountAndFinish uses it to create a new account, so init must run
     * before a login can succeed for a new address.
     */
    private PadAccountSetupOptionsController padAccountSetupOptionsController;

    /**
     * Top bar above the web view; its integer states come from the scripts through setTopBar, from
     * loadStarted (6) and from loadFailed (-1).
     */
    private final PadQQTopBarController barController;

    /**
     * Obtained in initLoader and null before that call; checkProvider and initLiveData both depend
     * on it.
     */
    LoginActualMultiConfigViewModel loginActualMultiConfigViewModel;

    /**
     * Bound to the main looper because the bridge methods run on the WebView's background bridge
     * thread and post their view and top-bar work here.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == ADD_LOGIN_JS) {
            showAddLoginJs();
        }
        return false;
    });

    /**
     * Assigned in initLoadViews; a tap on the fail layout starts a reload.
     */
    RelativeLayout mFailLayout;
    WpsProgressBar progressBar;

    /**
     * Wires the web view client and bridge before the first navigation: the top-bar controller is
     * built over R.id.qq_top_bar, the web view starts hidden, settings are applied and the login
     * page load starts at once.
     */
    public PadQQWebView(final OAuthAuthenticationFragment authenticationFragment, WebView mWebView,
                        View rootView, Bundle savedInstanceState) {
        super(authenticationFragment);
        this.mWebView = mWebView;
        barController = new PadQQTopBarController(context, this, rootView.findViewById(R.id.qq_top_bar));
        mWebView.setVisibility(View.GONE);
        initWebViewSettings(rootView);
        loadLoginPage();
    }


    /**
     * Scripts in Script need JavaScript enabled and the bridge added before any page loads. With
     * caching off and clearCache called before each top-level load, every visit fetches fresh
     * pages. A text zoom of 100 keeps the page's scaling independent of the system font size.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initWebViewSettings(View rootView) {
        initLoadViews(rootView);
        mWebView.setWebViewClient(new MyWebViewClient());
        WebSettings settings = mWebView.getSettings();
        // Together with clearCache(true) in loadLoginPage and loadIndependentPage, this makes each
        // visit load fresh pages.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        //设置webview推荐使用的窗口，使html界面自适应屏幕
        settings.setUseWideViewPort(true);
        //设置自适应屏幕
        settings.setLoadWithOverviewMode(true);
        //UA
        settings.setUserAgentString(USER_AGENT);
        // An HTTPS page may never load HTTP subresources in this view.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // 允许js执行
        settings.setJavaScriptEnabled(true);
        //设置缩放
        settings.setTextZoom(100);
        // 添加js-java 交互接口
        mWebView.addJavascriptInterface(new InJavaScriptLocalObj(), SCRIPT_NAME);
    }

    /**
     * Methods here are called from injected scripts through window.local_obj on the WebView bridge
     * thread. Those that touch views or the top bar post to mHandler or to the web view. Those
     * that only read or write fields do so directly.
     */
    final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSourceOnce(String source) {
            // Receives the page HTML once per document from the pageJSONScript in onPageFinished,
            // which sets window.sourceWatchDog, and sets the location hash to jump to the matching
            // section; pop3Info wins when both markers are present.
            if (source.contains("pop3Info")) {
                mainThreadEvaluateJavascript(mWebView, "javascript:window.location.hash='#pop3Info'");
            } else if (source.contains("IMAP/SMTP")) {
                mainThreadEvaluateJavascript(mWebView, "javascript:window.location.hash='#IMAP/SMTP'");
                KingsoftAgent.onEventHappened("WPSMAIL_QQ_AUTHCODE_12");
            }
        }

        @JavascriptInterface
        public void showPsw(String psw) {
            // Receives the innerHTML of the code element from QQ_POP_DIALOG_SCRIPT. Empty or the
            // literal "undefined" is dropped before anything is posted. On the main thread span
            // tags are stripped, so "<span>ab</span><span>cd</span>" becomes "abcd".
            if (TextUtils.isEmpty(psw) || "undefined".equals(psw)) {
                return;
            }
            mHandler.post(() -> {
                String replacePsw = psw.replaceAll("<span>", "");
                replacePsw = replacePsw.replaceAll("</span>", "");

                // A value made only of span tags is empty after stripping and gives an error toast
                // instead of a login.
                if (TextUtils.isEmpty(replacePsw)) {
                    Utility.showToast(R.string.error, Toast.LENGTH_LONG);
                } else {
                    // The pop-dialog script runs after every request pause and reports the same
                    // code again; the comparison calls savePass, and so checkProvider, only once
                    // per distinct code.
                    if (!replacePsw.equals(mAuthCode)) {
                        savePass(replacePsw, PadQQWebView.AUTHCODE_PASS);
                    }
                    mAuthCode = replacePsw;
                }
            });
        }

        @JavascriptInterface
        public void showSendMsgButton() {
            // Called by QQ_OPEN_DIALOG_SCRIPT after it opens the security dialog; the first call
            // records a page view and an exception upload, and every call posts top-bar state 4.
            if (mFirstView) {
                PageViewEvent pageViewEvent = new PageViewEvent("oauth", "qqsucceed");
                KsoStatProxy.getInstance().onEventHappened(pageViewEvent);
                mFirstView = false;
                ExceptionUtils.convertToJsonAndUpload("WPSMAIL_EXCEPTION_0F",
                        -50, null, null, mEmail, null, null);
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    barController.setTopBarState(4);
                }
            });
        }

        @JavascriptInterface
        public void showOpenISButton() {
            // QQ_OPEN_DIALOG_SCRIPT chains this onto the security dialog's close button, so
            // closing the dialog moves the bar to state 3.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    barController.setTopBarState(3);
                    KingsoftAgent.onEventHappened("WPSMAIL_OPT1A");
                }
            });
        }

        @JavascriptInterface
        public void saveBasePass(String basePass) {
            // Both independent-password forms call this; the password is kept only while the bar
            // is in state 1, the state QQ_INDEPENDENT_LOGIN_SCRIPT requests through setTopBar(1).
            if (barController.getState() == 1) {
                savePass(basePass, PadQQWebView.INDEPENDENT_PASS);
            }
        }

        @JavascriptInterface
        public void saveForm(String spcache, String ts) {
            // An empty incoming value keeps the stored one, so a later page with an empty field
            // does not erase spcache or ts; called from QQ_INDEPENDENT_UPDATE_FORM_SCRIPT.
            mSpcache = TextUtils.isEmpty(spcache) ? mSpcache : spcache;
            mTs = TextUtils.isEmpty(ts) ? mTs : ts;
        }

        @JavascriptInterface
        public String getSpcache() {
            // Read by QQ_INDEPENDENT_LOGIN_SCRIPT to refill the hidden form fields.
            return mSpcache;
        }

        @JavascriptInterface
        public String getTS() {
            return mTs;
        }

        @JavascriptInterface
        public String getMail() {
            // Fills the username input and the independent form's address fields; returns whatever
            // mEmail holds at call time.
            return mEmail;
        }

        @JavascriptInterface
        public void loginSave(String mail, String pass) {
            LogUtils.i("OAuthAuthenticationActivity", "loginSave", new Object[0]);
            if (!TextUtils.isEmpty(mail)) {
                LogUtils.i("OAuthAuthenticationActivity", "have mail", new Object[0]);
                mail = DomainHelper.isContainsDomain(mail) ? mail : mail + "@qq.com";
                mEmail = mail;
            }
            savePass(pass, PadQQWebView.DEFAULT_PASS);
        }

        @JavascriptInterface
        public void noticeApp(String page) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (page.equals("1")) {
                        KingsoftAgent.onEventHappened("WPSMAIL_QQ_AUTHCODE_10");
                    } else if (page.equals("2")) {
                        KingsoftAgent.onEventHappened("WPSMAIL_QQ_AUTHCODE_11");
                    }
                }
            });
        }

        @JavascriptInterface
        public void showToastFromJS(String text, String autoHidden) {
            // Acts only when autoHidden is "notclick", as QQ_MAIL_SETTING_SCRIPT sends for
            // settings-page tips: the text is shown as a toast and the bar hide is posted to the
            // main thread.
            if (autoHidden.equals("notclick")) {
                Utility.showToast(text, Toast.LENGTH_LONG);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        barController.hideTopBarFromHeight();
                    }
                });
            }
        }

        @JavascriptInterface
        public void wrongAuth() {
            // Opens mb2Url in an external app through ACTION_VIEW; QQ_OPEN_DIALOG_SCRIPT binds
            // this to the tips dialog's confirm button.
            Uri uri = Uri.parse(mb2Url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            authenticationFragment.startActivity(intent);
        }

        @JavascriptInterface
        public void setTopBar(final int type) {
            if (type == 0) {
                KingsoftAgent.onEventHappened("WPSMAIL_QQ_AUTHCODE_10");
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    barController.setTopBarState(type);
                }
            });
        }

        @JavascriptInterface
        public void setLastState() {
            int state = barController.getState();
            if (state == 6) {
                state = -1;
            }
            setTopBar(state);
        }

        @JavascriptInterface
        public void adjustWebViewZoomed() {

            mWebView.post(() -> {
                if (mWebView == null) {
                    return;
                }
                int height = mWebView.getContentHeight();
                int currentHeight = mWebView.getHeight();
                int currentBili = (int) (((float) currentHeight / (float) height) * 100);
                int scaleBili = (int) (mWebView.getScale() * 100);

                float dialogScale = currentBili >= scaleBili ? 2.1f : 1.0f;
                // Applies the chosen scale to whichever of the two security dialogs exists,
                // setting the standard and each vendor-prefixed transform property.
                String scale = "javascript:var popWin = document.getElementById(\"security-dialog_QMDialog\");\n"
                        + "if (popWin) {\n"
                        + "  popWin.style.transform = 'scale(" + dialogScale + ")';\n"
                        + "  popWin.style.webkitTransform  = 'scale(" + dialogScale + ")';\n"
                        + "  popWin.style.MozTransform  = 'scale(" + dialogScale + ")';\n"
                        + "  popWin.style.msTransform  = 'scale(" + dialogScale + ")';\n"
                        + "  popWin.style.OTransform   = 'scale(" + dialogScale + ")';\n"
                        + "}\n"
                        + "var popOpenWin = document.getElementById('security-dialogOpen_QMDialog');if (popOpenWin) {\n"
                        + "  popOpenWin.style.transform = 'scale(" + dialogScale + ")';\n"
                        + "  popOpenWin.style.webkitTransform  = 'scale(" + dialogScale + ")';\n"
                        + "  popOpenWin.style.MozTransform  = 'scale(" + dialogScale + ")';\n"
                        + "  popOpenWin.style.msTransform  = 'scale(" + dialogScale + ")';\n"
                        + "  popOpenWin.style.OTransform   = 'scale(" + dialogScale + ")';\n"
                        + "}\n";
                evaluateJavascript(mWebView, scale);
            });
        }
    }

    /**
     * Routes navigation inside or outside the app, switches the load views, injects the Script
     * bundle on each finished page, and drives the request-pause timer for the dialog scripts.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Pattern enterPattern = Pattern.compile("sid=([^,]*),");
            Matcher matcher = enterPattern.matcher(url);
            // Each match captures the text after "sid=" up to the next comma, and the last match
            // wins: "sid=ABCDEFGH12345678," sets mCode to "ABCDEFGH12345678".
            while (matcher.find()) {
                mCode = matcher.group(1);
            }
            // Once a sid is known, any navigation other than the settings frame, an autoactivation
            // page or the security host is redirected to the settings frame. The frame uses the
            // sid without its last 8 characters, so "ABCDEFGH12345678" sends "ABCDEFGH".
            if (!TextUtils.isEmpty(mCode) && !url.startsWith("https://set1.mail.qq" +
                    ".com/cgi-bin/frame_html?t=frame_html&") && !url.contains("cgi-bin/autoactivation")
                    && !url.contains("aq.qq.com")) {
                url = "https://set1.mail.qq.com/cgi-bin/frame_html?t=frame_html&sid=" +
                        mCode.substring(0, mCode.length() - 8) +
                        "&url=/cgi-bin/setting4?fun=list";
            }

            // Security-host pages and http(s) pages outside the QQ domain go to an external
            // browser; returning true keeps the WebView from loading them too.
            boolean isLink = url.toLowerCase().contains("aq.qq.com") || isOutsideHost(url);
            if (isLink) {
                openBrowser(url);
                return true;
            }

            // Loading the possibly rewritten URL here and returning true means the WebView never
            // loads the original target.
            view.loadUrl(url);
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Pattern enterPattern = Pattern.compile("sid=([^,]*),");
            String url = request.getUrl().toString();
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            Matcher matcher = enterPattern.matcher(url);
            while (matcher.find()) {
                mCode = matcher.group(1);
            }
            if (!TextUtils.isEmpty(mCode) && !url.startsWith("https://set1.mail.qq" +
                    ".com/cgi-bin/frame_html?t=frame_html&") && !url.contains("cgi-bin/autoactivation")
                    && !url.contains("aq.qq.com")) {
                url = "https://set1.mail.qq.com/cgi-bin/frame_html?t=frame_html&sid=" +
                        mCode.substring(0, mCode.length() - 8) +
                        "&url=/cgi-bin/setting4?fun=list";
            }

            boolean isLink = url.toLowerCase().contains("aq.qq.com") || isOutsideHost(url);
            if (isLink) {
                openBrowser(url);
                return true;
            }

            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Runs on every page start, redirects included, hiding the web view and setting bar
            // state 6 until the page finishes.
            loadStarted();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Maps the error code to a statistics reason (timeout, "connection" for proxy
            // authentication, "other" for the rest) before showing the fail layout.
            if (errorCode == ERROR_TIMEOUT) {
                KsoStatProxy.getInstance().onEventHappened(new LoginStatusEvent("oauth",
                        "fail", "qqoauth", "timeout"));
            } else if (errorCode == ERROR_PROXY_AUTHENTICATION) {
                KsoStatProxy.getInstance().onEventHappened(new LoginStatusEvent("oauth",
                        "fail", "qqoauth",
                        "connection"));
            } else {
                KsoStatProxy.getInstance().onEventHappened(new LoginStatusEvent("oauth",
                        "fail", "qqoauth", "other"));
            }
            loadFailed();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // On every finished page the whole bundle is injected, and each part first looks for
            // its own elements, so only the matching page reacts. The form-update script comes
            // before the independent login script, so spcache and ts are stored before they are
            // read back.
            barController.show();

            String pageJSONScript = "javascript:var pageBody = document.getElementsByTagName('html')[0];"
                    + "if (pageBody){"
                    + "var innerHTML = pageBody.innerHTML;\n"
                    + "if (innerHTML != null && window.sourceWatchDog == null) { \n"
                    + "   window.local_obj.showSourceOnce('<head>'+ innerHTML + '</head>');\n"
                    + "   window.sourceWatchDog = true;}}";

            // The IMAP scroll script has no "javascript:" prefix and works only because it is
            // appended after other script text.
            final StringBuilder builder = new StringBuilder(Script.QQ_INDEPENDENT_UPDATE_FORM_SCRIPT)
                    .append(pageJSONScript)
                    .append(Script.QQ_LOCATE_IMAP_SCROLL_SCRIPT);
            // 横屏时登录框不放大
            if (view.getContext().getResources()
                    .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // In landscape the login box keeps scale 1; in portrait QQ_LOGIN_SCRIPT scales it
                // by 2.5.
                builder.append(Script.QQ_LOGIN_SCRIPT_ORIENTATION);
            } else {
                builder.append(Script.QQ_LOGIN_SCRIPT);
            }
            builder.append(Script.QQ_INDEPENDENT_LOGIN_SCRIPT)
                    .append(Script.QQ_MAIL_SETTING_SCRIPT);

            mainThreadEvaluateJavascript(view, builder.toString());
            // When the mobile mail login page finishes, the bundled asset page is loaded in its
            // place, with loadStarted hiding the view first.
            if (url.contains("w.mail.qq.com/cgi-bin/loginpage?")) {
                loadStarted();
                loadIndependentPage();
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Called on a background thread for each resource request. Removing and re-sending
            // ADD_LOGIN_JS restarts a 200 ms timer: requests at 0, 50 and 120 ms lead to one
            // showAddLoginJs at about 320 ms. Returning the super result lets the WebView load the
            // resource normally.
            mHandler.removeMessages(ADD_LOGIN_JS);
            mHandler.sendEmptyMessageDelayed(ADD_LOGIN_JS, 200);
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            mHandler.removeMessages(ADD_LOGIN_JS);
            mHandler.sendEmptyMessageDelayed(ADD_LOGIN_JS, 200);
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return super.shouldOverrideKeyEvent(view, event);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {
            // The default implementation forwards main-frame errors to the legacy overload above,
            // so they still reach the statistics and loadFailed.
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            super.onFormResubmission(view, dontResend, resend);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                        WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // super is not called; whether the load proceeds or is cancelled is left entirely to
            // Utilities.handleWebviewSslError.
            Utilities.handleWebviewSslError(handler, context);
        }
    }

    /**
     * Non-http(s) schemes such as the file: asset page return false and stay in the web view. For
     * http(s) the result is true when there is no host, or when the host is neither the QQ domain
     * itself nor one of its subdomains. A host that only ends in those letters without the
     * preceding dot also counts as outside.
     */
    private static boolean isOutsideHost(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            return false;
        }
        String host = uri.getHost();
        return host == null
                || !(host.equalsIgnoreCase("qq.com") || host.toLowerCase().endsWith(".qq.com"));
    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW, started through the fragment.
     */
    private void openBrowser(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        authenticationFragment.startActivity(intent);
    }

    /**
     * A tap on the fail layout hides it through loadStarted and reloads the current page.
     */
    private void initLoadViews(View rootView) {
        mFailLayout = rootView.findViewById(R.id.webview_load_fail_layout);
        mFailLayout.setOnClickListener(v -> {
            loadStarted();
            mWebView.reload();
        });
        progressBar = rootView.findViewById(R.id.loading_process_bar);
    }

    /**
     * Hides the web view, the fail layout and the progress bar, and sets bar state 6.
     */
    private void loadStarted() {
        mWebView.setVisibility(View.GONE);
        mFailLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        barController.setTopBarState(6);
    }

    /**
     * Leaves only the fail layout visible; bar state -1.
     */
    private void loadFailed() {
        mWebView.setVisibility(View.GONE);
        mFailLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        barController.setTopBarState(-1);
    }

    /**
     * Clears the cache, then opens the QQ passport login frame, whose success target is the QQ
     * mail login. Called from the constructor, and again after a duplicate-account result once
     * cookies have been removed.
     */
    private void loadLoginPage() {
        mWebView.clearCache(true);
        mWebView.loadUrl("https://xui.ptlogin2.qq.com/cgi-bin/xlogin?appid=522005705&daid=4&s_url=https://" +
                "mail.qq.com/cgi-bin/login?vt=passport%26vm=wpt%26ft=loginpage%26target=" +
                "&style=25&low_login=1&proxy_url=https://mail.qq" +
                ".com/proxy.html&need_qr=0&hide_border=1&border_radius=0&self_regurl=http://zc.qq" +
                ".com/chs/index.html?type=1&app_id=11005?t=regist&pt_feedback_link=http://support" +
                ".qq.com/discuss/350_1.shtml&css=https://res.mail.qq.com/zh_CN/htmledition/style" +
                "/ptlogin_input24e6b9.css");
    }

    /**
     * Bundled asset page that onPageFinished loads in place of the mobile mail login page.
     */
    private void loadIndependentPage() {
        mWebView.clearCache(true);
        mWebView.loadUrl("file:///android_asset/qqIndependent.html");
    }

    @Override
    public String getMail() {
        return mEmail;
    }

    @Override
    public void init(String uiType, String email, boolean fromAddAccount) {
        mFromAddAccount = fromAddAccount;
        this.mEmail = email;
        padAccountSetupOptionsController = new PadAccountSetupOptionsController(authenticationFragment.requireActivity(),
                authenticationFragment);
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
    public void start() {

    }

    @Override
    public void destroy() {
        if (barController != null) {
            barController.destroy();
        }
        if (mWebView != null) {
            mainThreadEvaluateJavascript(mWebView, Script.QQ_QUIT);
            mWebView.stopLoading();
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void stop() {

    }

    @Override
    public void finish() {

    }

    public WebView getValue() {
        return mWebView;
    }

    @Override
    public void initLoader(String email, String authCode) {
        loginActualMultiConfigViewModel = authenticationFragment.getFragmentViewModel(
                LoginActualMultiConfigViewModel.class);
        this.mEmail = email;
        initLiveData();

        if (authCode != null) {
            Bundle bundle = new Bundle();
            bundle.putString("provider_id", mProvider.id);
            bundle.putString("authentication_code", authCode);
            bundle.putString("email_address", mEmail);
            oAuthViewModel.loginWithEmail(mProvider.id, authCode, mEmail);
        }
    }

    /**
     * Both observers follow the view lifecycle: token results go to handlerAuthTokenResult, and
     * account login beans are unpacked into onLoginResult's setup, exception and error-prompt
     * arguments.
     */
    private void initLiveData() {
        oAuthViewModel.getOAuthTokenLiveData().observe(getViewLifecycleOwner(), this::handlerAuthTokenResult);
        loginActualMultiConfigViewModel.getLoginAccountLiveData().observe(getViewLifecycleOwner(),
                new IgnoreNullObserver<AccountLoginResultBean>() {
                    @Override
                    protected void onChagned(AccountLoginResultBean bean) {
                        onLoginResult(bean.getSetup(), bean.getResult(), bean.getBean());
                    }
                });
    }

    /**
     * A null result sets result code 3 and finishes. A duplicate address while adding clears
     * cookies, reloads the login page and stays open. Adding otherwise validates the access token
     * through checkProvider and stays open until that result arrives. Any other case returns the
     * tokens with result code 1 and finishes.
     */
    private void handlerAuthTokenResult(OAuthAuthenticator.AuthenticationResult result) {
        if (result == null) {
            authenticationFragment.setResult(3, (Intent) null);
            // 展示token 错误措施
            Utility.showToast(R.string.oauth_error_description);
            LogUtils.e("OAuthAuthenticationActivity", "null oauth result");
        } else {
            if (result.mAccountDuplicateName != null && mFromAddAccount) {
                Utility.showToast(context.getString(R.string.account_duplicate_dlg_message_fmt,
                        result.mAccountDuplicateName), 2000);
                Utils.removeAllCookie(context);
                loadLoginPage();
                return;
            }
            if (mFromAddAccount) {
                // 添加账号,需要去校验
                checkProvider(result.accessToken);
                return;
            } else {
                Intent intent  = new Intent();
                intent.putExtra("accessToken", result.accessToken);
                intent.putExtra("refreshToken", result.refreshToken);
                intent.putExtra("expiresIn", result.expiresInSeconds);
                intent.putExtra("emailAddress", result.emailAddress);
                authenticationFragment.setResult(1, intent);
            }
        }
       authenticationFragment.finish();
    }

    /**
     * 登录成功
     */
    private void onLoginSuccess(SetupData setup) {
        KingsoftAgent.onEventHappened("WPSMAIL_QQ_AUTHCODE_09");
        KsoStatProxy.getInstance().onEventHappened(new LoginStatusEvent("oauth",
                "success", "qq", EventId.emptyString));

        doAddAccountAndFinish(setup);
        dismissProgressDialog(false);
        doSomeGather(true);
    }

    /**
     * 登录错误
     */
    private void onLoginError() {
        KingsoftAgent.onEventHappened("WPSMAIL_QQ_AUTHCODE_0A");
        KsoStatProxy.getInstance().onEventHappened(new LoginStatusEvent("oauth",
                "fail", "qq", EventId.emptyString));
        dismissProgressDialog(true);
        doSomeGather(false);
    }

    /**
     * 自动登录时添加新账号
     */
    private void doAddAccountAndFinish(SetupData setup) {
        // 邮箱已存在时只更新密码
        if (isEmailExists(setup)) {
            if (mFromAddAccount) {
                Utility.showToast(authenticationFragment.getString(R.string.account_duplicate_dlg_message_fmt, mEmail), 2000);
            }
            onCheckSettingsComplete(setup);

            return;
        }
        Account account = setup.getAccount();
        // 标记这个账户是否是第一次使用改变设置的
        account.setTemporary(false);
        populateSetupData(account.mSenderName, mEmail, setup);
        padAccountSetupOptionsController.createAccount(setup);
    }

    /**
     * Display name and email are both the address, and protocol defaults are applied after these
     * fields are set.
     */
    public void populateSetupData(String userName, String userAddress, SetupData setup) {
        Account acc = setup.getAccount();
        acc.setSenderName(userName);
        acc.setEmailAddress(userAddress);
        acc.setDisplayName(userAddress);
        com.android.email.activity.setup.AccountSetupBasics.setDefaultsForProtocol(context, acc);
    }

    /**
     * Runs on the common thread pool. It loads the stored account by address and copies the
     * receive and send passwords from the setup's host auths into the stored ones. It then writes
     * both, shows a toast, broadcasts the toast-bar status and refreshes the folder list. A
     * RemoteException is only printed, and the fragment is finished on the UI thread either way.
     */
    private void onCheckSettingsComplete(SetupData setupData) {
        ThreadPoolUtil.getCommonThreadPool().execute(() -> {
            Account account = setupData.getAccount();
            Account destAccount = Account.restoreAccountWithAddress(context, account.getEmailAddress());
            HostAuth recvAuth = destAccount.getOrCreateHostAuthRecv(context);
            HostAuth sendAuth = destAccount.getOrCreateHostAuthSend(context);
            recvAuth.mPassword = setupData.getAccount().getOrCreateHostAuthRecv(context).mPassword;
            sendAuth.mPassword = setupData.getAccount().getOrCreateHostAuthSend(context).mPassword;

            recvAuth.update(context, recvAuth.toContentValues());
            sendAuth.update(context, sendAuth.toContentValues());
            Utility.showToast(R.string.perference_change_pw_ok_tips, Toast.LENGTH_SHORT);
            final EmailServiceProxy service = EmailServiceUtils.getServiceForAccount(context, account.mId);
            ToastHelper.sendToastBarStatusBroadcast(true,
                    64, account.mId);
            try {
                service.updateFolderList(account.mId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            authenticationFragment.runOnUiThread(authenticationFragment::finish);
        });
    }

    /**
     * 检查输入的邮箱是否已经存在
     */
    private boolean isEmailExists(SetupData setup) {
        com.android.email.providers.Account[] accounts = AccountUtils.getAccounts(context);

        if (accounts == null || accounts.length == 0
                || TextUtils.isEmpty(mEmail)) {
            return false;
        }
        for (com.android.email.providers.Account account : accounts) {
            if (mEmail.equals(account.getAccountManagerAccount().name)) {
                final Account unifiedAccount = Account.
                        restoreAccountWithAddress(context, mEmail);
                if (unifiedAccount.mType == Account2.TYPE_QQ) {
                    final long accountId = account.accountKey();
                    setup.getAccount().mId = accountId;
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void setProvider(String email, WpsProvider provider, WpsProvider defaultProvider) {
        this.mProvider = provider;
        this.mDefaultProvider = defaultProvider;
    }

    /**
     * The progress dialog is closed only while the activity is alive. On error, the first failure
     * offers a retry that submits the last pass again as AUTHCODE_PASS. Later failures show a
     * different title and message, and their button copies pass to the clipboard and finishes. Any
     * button or cancel clears mFirstRetry, so at most one retry is offered per instance.
     */
    private void dismissProgressDialog(boolean error) {

        if (!ActivityHelper.isActivityDead(authenticationFragment.requireActivity())) {
            if (mAutoLoginProgress != null && mAutoLoginProgress.isShowing()) {
                mAutoLoginProgress.dismiss();
                mAutoLoginProgress = null;
            }
        }
        if (error) {
            WpsAlertDialog.Builder builder = new WpsAlertDialog.Builder(context);
            int messageRes = R.string.auto_login_fail_to_retry;
            int okRes = R.string.retry_login;
            if (!mFirstRetry) {
                messageRes = R.string.auto_login_fail;
                okRes = R.string.qq_auto_login_failed_dialog_positive_label;
                builder.setMessage(R.string.qq_auto_login_failed_dialog_message);
            }
            builder.setTitle(messageRes);
            builder.setPositiveButton(okRes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    if (mFirstRetry) {
                        savePass(pass, AUTHCODE_PASS);
                        if (!ActivityHelper.isActivityDead(authenticationFragment.requireActivity())) {
                            dialog.dismiss();
                        }
                    } else {
                        ClipboardUtils.copy(pass);
                        Utility.showToast(R.string.qq_auto_login_failed_cpy_pass_success, Toast.LENGTH_LONG);
                        if (!ActivityHelper.isActivityDead(authenticationFragment.requireActivity())) {
                            dialog.dismiss();
                        }
                        authenticationFragment.finish();
                    }
                    mFirstRetry = false;
                }
            });
            builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
                if (!ActivityHelper.isActivityDead(authenticationFragment.requireActivity())) {
                    dialog.dismiss();
                }
                mFirstRetry = false;
            });
            builder.setOnCancelListener(dialog -> mFirstRetry = false);
            if (!ActivityHelper.isActivityDead(authenticationFragment.requireActivity())) {
                builder.create().show();
            }
        }
    }

    /**
     * Builds a new dialog only when none is showing; it is indeterminate and ignores touches
     * outside it.
     */
    private void showProgressDialog() {
        if (mAutoLoginProgress == null || !mAutoLoginProgress.isShowing()) {
            mAutoLoginProgress = new WpsProgressDialog(context);
            mAutoLoginProgress.setIndeterminate(true);
            mAutoLoginProgress.setCanceledOnTouchOutside(false);
            mAutoLoginProgress.setMessage(authenticationFragment.getString(R.string.check_setup_data));
            mAutoLoginProgress.show();
        }
    }

    /**
     * True exactly when the dialog exists and is showing; onLoginResult uses this as "a login
     * attempt is awaiting its result".
     */
    protected boolean shouldDismiss() {
        return !(mAutoLoginProgress == null || !mAutoLoginProgress.isShowing());
    }


    /**
     * Sets the bar's password type to AUTHCODE_PASS and records the outcome under both statistics
     * channels.
     */
    private void doSomeGather(boolean success) {
        if (barController != null) {
            barController.setPswType(AUTHCODE_PASS);
        }
        if (success) {
            KingsoftAgent.onEventHappened("WPSMAIL_QQ_AUTHCODE_07");
            KsoStatProxy.getInstance().onEventHappened(new LoginStatusEvent("oauth",
                    "success", "qq", "AUTHCODE_PASS"));
        } else {
            KingsoftAgent.onEventHappened("WPSMAIL_QQ_AUTHCODE_08");
            KsoStatProxy.getInstance().onEventHappened(new LoginStatusEvent("oauth",
                    "fail", "qq", "AUTHCODE_PASS"));
        }
    }

    /**
     * QQ_POP_DIALOG_SCRIPT asks for a zoom adjustment when either security dialog exists. When
     * #qmdialog_container is present it reports the first code element's innerHTML to showPsw. It
     * also adds capturing touch listeners that replay touchstart, touchmove and touchend as
     * mousedown, mousemove and mouseup on the touched element.
     */
    private void handleDialogWindow() {
        mainThreadEvaluateJavascript(mWebView, Script.QQ_POP_DIALOG_SCRIPT);
    }

    /**
     * No-op for a null view, and the result callback is null so returned values are discarded;
     * WebView calls must be made on the UI thread, so bridge methods use the posting variant
     * below.
     */
    public void evaluateJavascript(final WebView view, final String script) {
        if (view != null) {
            view.evaluateJavascript(script, null);
        }
    }

    /**
     * Posting to the view's queue lets bridge-thread callers run scripts; the script runs later,
     * not before this method returns.
     */
    public void mainThreadEvaluateJavascript(final WebView view, final String script) {
        if (view != null) {
            view.post(() -> evaluateJavascript(view, script));
        }
    }

    /**
     * Only mail login URLs are read; a missing "account" query parameter keeps the current mEmail.
     */
    private void parseAccountFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (url.contains("mail.qq.com/cgi-bin/login")) {
            Uri uri = Uri.parse(url);
            String account = uri.getQueryParameter("account");
            mEmail = account == null ? mEmail : account;
        }
    }

    /**
     * Every call stores the password in pass. The first call while mb2Url points at the security
     * host records a click event and an upload. AUTHCODE_PASS records a one-time page view and
     * then always calls checkProvider. INDEPENDENT_PASS only records an event, and DEFAULT_PASS
     * does nothing more.
     */
    private void savePass(String authCode, int type) {
        if (mFirstState && mb2Url.contains("aq.qq.com")) {
            KsoStatProxy.getInstance().onEventHappened(new PageClickEvent("oauth", "qqoauth",
                    "qqweblogin"));
            mFirstState = false;
            ExceptionUtils.convertToJsonAndUpload("WPSMAIL_EXCEPTION_0F",
                    -49, null, null, mEmail, null, null);
        }
        pass = authCode;
        if (type == AUTHCODE_PASS) {
            if (mFirstSave) {
                PageViewEvent pageViewEvent = new PageViewEvent("accesstokengot", "qqoauth");
                KsoStatProxy.getInstance().onEventHappened(pageViewEvent);
                mFirstSave = false;
                ExceptionUtils.convertToJsonAndUpload("WPSMAIL_EXCEPTION_0F",
                        -51, null, null, mEmail, null, null);
            }
            checkProvider(authCode);
        } else if (type == INDEPENDENT_PASS) {
            KingsoftAgent.onEventHappened("WPSMAIL_OPT2B");
        }
    }

    /**
     * The dialog is shown before the login call so that onLoginResult, which acts only while it
     * shows, accepts a result even when loginAccount answers during the call. If the call returns
     * true and no dialog is showing, it is shown again.
     */
    private void checkProvider(String token) {
        // 这里去登录账号显示进度条
        showProgressDialog();
        boolean needWork = loginActualMultiConfigViewModel.loginAccount(
                mEmail, // 邮箱地址
                token, // 授权码
                2,
                mProvider,
                mDefaultProvider,
                0,
                null,
                5,
                true
        );
        if (needWork && !shouldDismiss()) {
            showProgressDialog();
        }

    }


    /**
     * Results arriving while no progress dialog shows are ignored. A null exception or
     * SECURITY_POLICIES_REQUIRED counts as success, and any other exception as an error. On pad or
     * J18 platforms cookies are cleared after every result, ignored ones included.
     */
    public void onLoginResult(SetupData data, MessagingException exception, LoginServiceErrProm.Result result) {
        if (shouldDismiss()) {
            // 账号密码验证, 数据校验成功
            if (exception == null) {
                onLoginSuccess(data);
            } else {
                if (exception.getExceptionType() == MessagingException.SECURITY_POLICIES_REQUIRED) {
                    onLoginSuccess(data);
                } else {
                    onLoginError();
                }
            }
        }
        if (PlatFormUtilKt.isPadOrJ18()) {
            Utils.removeAllCookie(context);
        }
    }

    /**
     * Checks run in order and the first match wins: the asset page gives 1, a URL ending in the
     * sid login path gives 2, qqlogin.html gives 0 and records an event, the settings frame gives
     * 3, and anything else gives -1.
     */
    private int getCurrentState(String url) {
        int state = -1;
        if (url.contains("qqIndependent.html")) {
            state = 0x01;
        } else if (url.endsWith("cgi-bin/login?sid=")) {
            state = 0x02;
        } else if (url.contains("qqlogin.html")) {
            state = 0x00;
            KingsoftAgent.onEventHappened("WPSMAIL_QQ_AUTHCODE_10");
        } else if (url.contains("cgi-bin/frame_html")) {
            state = 0x03;
        }
        return state;
    }

    /**
     * Run by the Handler after a request pause: the bar-open check is posted first, then the
     * pop-dialog script.
     */
    public void showAddLoginJs() {
        mainThreadEvaluateJavascript(mWebView, Script.QQ_SHOW_OPEN_DIALOG_BAR);
        handleDialogWindow();
    }


    /**
     * Maps each password type to a label; any other value gives "Unknown".
     */
    private String getPassDesc(int passType) {
        String result;
        switch (passType) {
            case DEFAULT_PASS:
                result = "QQ";
                break;
            case INDEPENDENT_PASS:
                result = "Independent";
                break;
            case AUTHCODE_PASS:
                result = "Authorization";
                break;
            default:
                result = "Unknown";
                break;
        }
        return result;
    }

    /**
     * Scripts injected into the QQ pages. The login, form and settings scripts act only when their
     * elements are found, which lets onPageFinished inject them on every page. They report back
     * through window.local_obj.
     */
    static class Script {
        /**
         * 横屏时使用的登录页脚本（登录框不放大）
         */
        private static final String QQ_LOGIN_SCRIPT_ORIENTATION =
                "javascript:var inputP = document.getElementById('p');\n"
                        + "var loginBtn = document.getElementById('login_button');\n"
                        + "var inputU = document.getElementById('u');\n"
                        + "var goToButton = document.querySelector('#switcher_plogin');\n"
                        + "if (goToButton){"
                        + "   goToButton.click();\n"
                        + "}\n"
                        + "var loginContainer = document.querySelector('#login.login');\n"
                        + "if (loginContainer){"
                        + "   loginContainer.style.transform = 'scale(1, 1) translate(0px, 0px)';\n"
                        + "   loginContainer.style.webkitTransform  = 'scale(1, 1) translate(0px, 0px)';\n"
                        + "   loginContainer.style.MozTransform  = 'scale(1, 1) translate(0px, 0px)';\n"
                        + "   loginContainer.style.msTransform  = 'scale(1, 1) translate(0px, 0px)';\n"
                        + "   loginContainer.style.OTransform   = 'scale(1, 1) translate(0px, 0px)';\n"
                        + "   loginContainer.style.transformOrigin = '50% 0% 0px';"
                        + "   loginContainer.style.webkitTransformOrigin = '50% 0% 0px';"
                        + "   loginContainer.style.MozTransformOrigin = '50% 0% 0px';"
                        + "   loginContainer.style.msTransformOrigin = '50% 0% 0px';"
                        + "   loginContainer.style.OTransformOrigin = '50% 0% 0px';"
                        + "}\n"
                        + "if (loginBtn && inputP && inputU) {\n"
                        + "    window.local_obj.setTopBar(0);\n "
                        + "    window.local_obj.noticeApp('1');\n"
                        + "    inputU.value = window.local_obj.getMail();\n"
                        + "    document.querySelector('#uin_tips').style.display = 'none';\n"
                        + "    loginBtn.onclick = function(event){\n"
                        + "        window.local_obj.loginSave(inputU.value, inputP.value);\n"
                        + "    };\n"
                        + "    inputP.onkeydown = function(event){\n"
                        + "        if (event.keyCode === 13 ){\n"
                        + "            window.local_obj.loginSave(inputU.value, inputP.value);\n"
                        + "        }\n"
                        + "    };\n"
                        + "}\n";

        /**
         * Switches to the password login and scales the login box 2.5 times from its top center.
         * Once the login button and both inputs exist, it reports bar state 0 and notice '1',
         * fills the username from getMail and hides #uin_tips. A button click or Enter (key 13) in
         * the password field then sends both values to loginSave.
         */
        private static final String QQ_LOGIN_SCRIPT =
                "javascript:var inputP = document.getElementById('p');\n"
                        + "var loginBtn = document.getElementById('login_button');\n"
                        + "var inputU = document.getElementById('u');\n"
                        + "var goToButton = document.querySelector('#switcher_plogin');\n"
                        + "if (goToButton){"
                        + "   goToButton.click();\n"
                        + "}\n"
                        + "var loginContainer = document.querySelector('#login.login');\n"
                        + "if (loginContainer){"
                        + "   loginContainer.style.transform = 'scale(2.5, 2.5) translate(0px, 0px)';\n"
                        + "   loginContainer.style.webkitTransform  = 'scale(2.5, 2.5) translate(0px, 0px)';\n"
                        + "   loginContainer.style.MozTransform  = 'scale(2.5, 2.5) translate(0px, 0px)';\n"
                        + "   loginContainer.style.msTransform  = 'scale(2.5, 2.5) translate(0px, 0px)';\n"
                        + "   loginContainer.style.OTransform   = 'scale(2.5, 2.5) translate(0px, 0px)';\n"
                        + "   loginContainer.style.transformOrigin = '50% 0% 0px';"
                        + "   loginContainer.style.webkitTransformOrigin = '50% 0% 0px';"
                        + "   loginContainer.style.MozTransformOrigin = '50% 0% 0px';"
                        + "   loginContainer.style.msTransformOrigin = '50% 0% 0px';"
                        + "   loginContainer.style.OTransformOrigin = '50% 0% 0px';"
                        + "}\n"
                        + "if (loginBtn && inputP && inputU) {\n"
                        + "    window.local_obj.setTopBar(0);\n "
                        + "    window.local_obj.noticeApp('1');\n"
                        + "    inputU.value = window.local_obj.getMail();\n"
                        + "    document.querySelector('#uin_tips').style.display = 'none';\n"
                        + "    loginBtn.onclick = function(event){\n"
                        + "        window.local_obj.loginSave(inputU.value, inputP.value);\n"
                        + "    };\n"
                        + "    inputP.onkeydown = function(event){\n"
                        + "        if (event.keyCode === 13 ){\n"
                        + "            window.local_obj.loginSave(inputU.value, inputP.value);\n"
                        + "        }\n"
                        + "    };\n"
                        + "}\n";

        /**
         * With the .username_immutable label, it requests bar state 1, fills the label and
         * clientaddr with the address, and refills spcache and ts from the bridge; a #btlogin
         * click or Enter on it sends #pp to saveBasePass. The #pwd and #submitBtn form sends
         * notice '2', and its submit sends #pwd to saveBasePass.
         */
        private static final String QQ_INDEPENDENT_LOGIN_SCRIPT =
                "javascript:var usernameLabel = document.querySelector('.username_immutable');\n"
                        + "if (usernameLabel) {"
                        + "    window.local_obj.setTopBar(1);\n "
                        + "    usernameLabel.innerHTML=window.local_obj.getMail();"
                        + "    document.querySelector('input[name=clientaddr]').value=window.local_obj.getMail();"
                        + "    var spcache = document.querySelector('input[name=spcache]');\n"
                        + "    var ts = document.querySelector('input[name=ts]');\n"
                        + "    spcache.value = window.local_obj.getSpcache();\n"
                        + "    ts.value = window.local_obj.getTS();\n"
                        + "    var pwd1 = document.getElementById('pp');\n"
                        + "    var submitBtn1 = document.getElementById('btlogin');\n"
                        + "    if (submitBtn1 && pwd1) {\n"
                        + "        submitBtn1.onclick = function(){"
                        + "           window.local_obj.saveBasePass(pwd1.value);\n"
                        + "        };\n"
                        + "        submitBtn1.onkeydown = function(event){\n"
                        + "            if (event.keyCode === 13 ){\n"
                        + "                window.local_obj.saveBasePass(pwd1.value);\n"
                        + "            }\n"
                        + "        };\n "
                        + "    }\n"
                        + "}"
                        + "var pwd = document.getElementById('pwd');\n"
                        + "var submitBtn = document.getElementById('submitBtn');\n"
                        + "if (submitBtn && pwd) {\n"
                        + "    window.local_obj.noticeApp('2');\n"
                        + "    submitBtn.onclick = function(){"
                        + "       window.local_obj.saveBasePass(pwd.value);\n"
                        + "    };\n"
                        + "}\n";

        /**
         * Copies spcache and ts out of #loginform into saveForm, but only when the spcache field
         * exists.
         */
        private static final String QQ_INDEPENDENT_UPDATE_FORM_SCRIPT = "javascript:var loginform = document.querySelector('#loginform');\n"
                + "if (loginform) {"
                + "    var spcache = loginform.querySelector('input[name=spcache]');\n"
                + "    var ts = loginform.querySelector('input[name=ts]');\n"
                + "    if (spcache)\n"
                + "       window.local_obj.saveForm(spcache.value, ts.value);\n"
                + "}\n";

        /**
         * Follows the settings page's top-title link, if present, and presses the independent
         * form's cancel element, if present.
         */
        private static final String QQ_QUIT = "javascript:"
                + "var quitNode = document.querySelector('#SetInfo a.toptitle[target=_parent]');"
                + "if (quitNode) {"
                + "    window.location.href = quitNode.href;\n"
                + "}\n"
                + "var independentQuitNode = document.querySelector('#loginform .login_cancel');"
                + "if (independentQuitNode) {"
                + "   independentQuitNode.click();"
                + "}\n";

        /**
         * Hides the div.top_announce element when the page has one.
         */
        public static final String QQ_HIDE_AD_SCRIPT =
                "javascript:var adNode = document.querySelector('div.top_announce');\n"
                        + "if (adNode) {\n"
                        + "     adNode.style.display = 'none';\n"
                        + "}\n";

        /**
         * Inspects the last link of the IMAP/SMTP row inside mainFrame. openSecurityTips sends
         * noticeApp('true') and sets the page-global isDialog to false. openSecurityDialog sends
         * 'true', and any other link sends 'false'. Without that row, an info-bar tip is shown
         * through showToastFromJS. isDialog is global and is read later by QQ_OPEN_DIALOG_SCRIPT.
         */
        public static final String QQ_MAIL_SETTING_SCRIPT =
                "javascript:var settingWindow = window.frames['mainFrame'];"
                        + "if (settingWindow) {"
                        + "var imapNode = settingWindow.document.getElementById('div_imap_smtp');\n"
                        + "var isDialog = true;\n"
                        + "if (imapNode && (imapNode.lastElementChild.nodeName.toLowerCase() == 'a') ){\n"
                        + "    var imapLast = imapNode.lastElementChild;\n"
                        + "    if (imapLast.outerHTML.indexOf('openSecurityTips') > 0){\n"
                        + "       window.local_obj.noticeApp('true');\n"
                        + "       isDialog = false;\n"
                        + "    } else if (imapLast.outerHTML.indexOf('openSecurityDialog') > 0){\n"
                        + "       window.local_obj.noticeApp('true');\n"
                        + "    } else {\n"
                        + "       window.local_obj.noticeApp('false');\n"
                        + "    }\n"
                        + "} else {\n"
                        + "    var tips = settingWindow.document.querySelector('p.infobar.infobar_tip');\n"
                        + "    if(tips){"
                        + "        window.local_obj.showToastFromJS(tips.textContent, 'notclick');\n"
                        + "    }"
                        + "}\n"
                        + "}\n ";

        /**
         * Without the mainFrame dialog functions it navigates to the settings link. When isDialog
         * is true it opens the IMAP/SMTP security dialog, notifies showSendMsgButton and chains
         * showOpenISButton onto the close button. Otherwise it opens the tips dialog and binds its
         * confirm button to wrongAuth.
         */
        public static final String QQ_OPEN_DIALOG_SCRIPT =
                "javascript:var settingButton = document.getElementById('frame_html_setting');"
                        + "if (settingButton){\n"
                        + "  var dialogFunc = window.document.getElementById('mainFrame').contentWindow.openSecurityDialog;"
                        + "  var tipFunc = window.document.getElementById('mainFrame').contentWindow.openSecurityTips;"
                        + "  if (!(dialogFunc || tipFunc)){"
                        + "    window.location.href = settingButton.href;"
                        + "  } else {"
                        + "    if (isDialog) {\n"
                        + "        dialogFunc('imap_smtp', 'openimap', 1 ,'IMAP/SMTP');\n"
                        + "        window.local_obj.showSendMsgButton();"
                        + "        var closeButton = document.getElementById('security-dialog_QMDialog__closebtn_');"
                        + "        if (closeButton){\n"
                        + "             var originCloseFunc = closeButton.onclick;\n"
                        + "             closeButton.onclick = function(event){\n"
                        + "                 originCloseFunc(event);\n"
                        + "                 window.local_obj.showOpenISButton();\n"
                        + "             }\n"
                        + "         }\n"
                        + "    } else {\n"
                        + "        tipFunc('genauthcode' , '' , '3' , '');\n"
                        + "        window.document.getElementById('security-dialogOpen_QMDialog_confirm').onclick = function(){"
                        + "            window.local_obj.wrongAuth();\n"
                        + "        }"
                        + "    }\n"
                        + "  }\n"
                        + "}\n";

        /**
         * 对话框容器为空时，顶栏切换到开启状态
         */
        public static final String QQ_SHOW_OPEN_DIALOG_BAR =
                "javascript:var dialogContainer = document.querySelector('#qmdialog_container');\n"
                        + "if(dialogContainer){\n"
                        + "   var count = dialogContainer.childElementCount;\n"
                        + "   if(count === 0) {\n"
                        + "      window.local_obj.setTopBar(3);\n"
                        + "    }"
                        + "}";

        /**
         * 获取授权码的脚本
         */
        private static final String QQ_POP_DIALOG_SCRIPT = "javascript:var popWin = document.getElementById(\"security-dialog_QMDialog\");\n"
                + "if (popWin) {\n"
                + "  window.local_obj.adjustWebViewZoomed();\n"
                + "}\n"
                + "var popOpenWin = document.getElementById('security-dialogOpen_QMDialog');"
                + "if (popOpenWin) {\n"
                + "  window.local_obj.adjustWebViewZoomed();\n"
                + "}\n"
                + "var codeSpan =document.getElementsByClassName(\"securePwd_cnt_left_num\"); \n"
                + "var containerSpan = document.getElementById(\"qmdialog_container\");\n"
                + "if (containerSpan) {\n"
                + "if (codeSpan && codeSpan[0] && ('innerHTML' in codeSpan[0])) {\n"
                + " window.local_obj.showPsw(codeSpan[0].innerHTML);\n"
                + "}\n"
                + "} "
                + "function touchHandler(event) {\n"
                + "    var touch = event.changedTouches[0];\n"
                + "    var simulatedEvent = document.createEvent('MouseEvent');\n"
                + "        simulatedEvent.initMouseEvent({\n"
                + "        touchstart: 'mousedown',\n"
                + "        touchmove: 'mousemove',\n"
                + "        touchend: 'mouseup'\n"
                + "    }[event.type], true, true, window, 1,\n"
                + "        touch.screenX, touch.screenY,\n"
                + "        touch.clientX, touch.clientY, false,\n"
                + "        false, false, false, 0, null);\n"
                + "    touch.target.dispatchEvent(simulatedEvent);\n"
                + "}\n"
                + "(function init() {\n"
                + "    document.addEventListener('touchstart', touchHandler, true);\n"
                + "    document.addEventListener('touchmove', touchHandler, true);\n"
                + "    document.addEventListener('touchend', touchHandler, true);\n"
                + "    document.addEventListener('touchcancel', touchHandler, true);\n"
                + "})();\n";

        /**
         * Relies on being appended after prefixed script text. Inside mainFrame with a scroll
         * container, it requests bar state 3 and scrolls to pop3Info, or to 1000 px without it.
         * Without the container it follows the settings link when present. Outside mainFrame it
         * requests bar state -1.
         */
        private static final String QQ_LOCATE_IMAP_SCROLL_SCRIPT =
                "var subWindow = window.frames['mainFrame'];\n"
                        + "if(subWindow){\n"
                        + "   var subConDoc = subWindow.document;\n"
                        + "   var frameET = subConDoc.getElementById('scrollContainer');\n"
                        + "   var popInfo = subConDoc.getElementById('pop3Info');\n"
                        + "   var settingButton = document.getElementById('frame_html_setting');"
                        + "   if(frameET) {\n"
                        + "      window.local_obj.setTopBar(3);\n"
                        + "       console.log('found'); \n"
                        + "      if (popInfo) {\n"
                        + "        console.log(popInfo.offsetTop); \n"
                        + "        frameET.scrollTop = popInfo.offsetTop;\n"
                        + "      } else {\n"
                        + "        frameET.scrollTop = 1000;\n"
                        + "      }\n"
                        + "    } else if(settingButton){\n"
                        + "      window.location.href = settingButton.href;"
                        + "      console.log('not found');\n"
                        + "    } else {"
                        + "      console.log('something else');\n"
                        + "    }\n"
                        + "} else {"
                        + "    window.local_obj.setTopBar(-1);"
                        + "}\n";

    }

}
