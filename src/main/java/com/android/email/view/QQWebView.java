/*
 * A WebView that drives a webmail sign-in flow: it clears cookies, loads a bundled login page, and
 * in onPageFinished classifies each loaded URL and steers to the next page. The flow runs from a
 * redirect to the mobile login page, through a session id cut from the URL, to a settings page
 * where a bundled script runs. Bundled pages and scripts report back through the JavaScript
 * bridge, whose methods forward values to the callback, which also receives page types and load
 * progress. Scripts are queued through a Handler that holds the view weakly and keeps only the
 * latest pending script.
 */
package com.android.email.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.email.Email;
import com.android.emailcommon.utility.LogUtils;
import com.android.emailcommon.utility.UsageStatsManager;
import com.android.emailcommon.utility.Utility;

import java.lang.ref.WeakReference;

public class QQWebView extends WebView {

    private QQWebViewCallback callback;
    private View errorView;
    private QQWebViewHandler handler;
    /**
     * Set after the first redirect from page type 1, so later loads of that page are not
     * redirected again.
     */
    boolean loginRedirected;
    private String emailAddress;
    /**
     * HTML is dumped only when this and the debug flag are both true.
     */
    private boolean dumpHtml = false;

    private class QQWebChromeClient extends WebChromeClient {
        public QQWebChromeClient() {
            super();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress is reported together with the page type of the URL being loaded.
            String currentUrl = view.getUrl();
            int currentPage = classifyPage(currentUrl);
            callback.onPageProgress(currentPage, newProgress);
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * Receives flow events from the bridge and the clients, and decides URL overrides.
     */
    public interface QQWebViewCallback {
        public void onMailSettingUrl(String url);

        public void onAuthCodeFetched2(String authCode2);

        public void onPageType(int pageType);

        public void onSecurityDialog(boolean isShown);

        public void onTargetButtonType(int type);

        public void onPageProgress(int currentPage, int newProgress);

        public boolean shouldOverrideUrl(WebView view, String url);
    }

    // Maps a URL to the step of the login flow it belongs to, or -1 if unknown
    private int classifyPage(String url) {
        // Checks run in order and the first match wins; type 4 needs all three conditions, for
        // example a login URL ending in vt=passport that contains errtype=4.
        if (Utility.isNullOrEmpty(url)) return -1;
        if (url.contains("w.mail.qq.com/cgi-bin/loginpage?f=xhtml")) return 1;
        if (url.contains("mail.qq.com/cgi-bin/frame_html?sid=")) return 2;
        if (url.contains("set1.mail.qq.com/cgi-bin/frame_html?t=frame_html")) return 3;
        if (url.contains("w.mail.qq.com/cgi-bin/loginpage?ad=false&f=xhtml&aliastype=") && url.endsWith("vt=passport") && url.contains("errtype=4")) return 4;
        if (url.contains("aq.qq.com/cn2/") || url.contains("aq.qq.com/v2/")) return 5;
        if (url.contains("file:///android_asset/qq_login.html")) return 6;
        if (url.contains("file:///android_asset/qq_login_independent.html")) return 7;
        return -1;
    }

    /**
     * Holds the view weakly so queued messages do not keep a destroyed view alive; message 1
     * carries a script to run.
     */
    public static class QQWebViewHandler extends Handler {
        private final WeakReference<QQWebView> owner;

        private QQWebViewHandler(QQWebView aHtmlWebView) {
            this.owner = new WeakReference<>(aHtmlWebView);
        }

        public void postScript(String script) {
            postScriptDelayed(script, 0);
        }

        public void postScriptDelayed(String script, long delayMillis) {
            QQWebView view = owner.get();
            if (view == null) return;
            // Dropping pending message 1 means only the latest script survives; two posts inside
            // the delay run just the second.
            removeMessages(1);
            Message msg = Message.obtain(this, 1);
            msg.obj = script;
            sendMessageDelayed(msg, delayMillis);
        }

        @Override
        public void handleMessage(Message msg) {
            QQWebView view = owner.get();
            if (view == null) return;
            switch (msg.what) {
                case 1:
                    view.runJavascript((String) msg.obj);
                    break;
            }
        }
    }

    final class QQMailJSInterface {
        @JavascriptInterface
        public void log(String str) {
            if (Email.DEBUG) Log.d("QQMailJSInterface", "print QQ Mail login log -- " + str);
        }

        @JavascriptInterface
        public void onAuthCodeFetched(String authCode2) {
            callback.onAuthCodeFetched2(authCode2);
        }

        @JavascriptInterface
        public void onEmailAddressFetched(String address) {
            // Kept for getEmailAddress.
            emailAddress = address;
        }

        @JavascriptInterface
        public void onMailSettingUrlFetched(String url) {
            callback.onMailSettingUrl(url);
        }

        @JavascriptInterface
        public void onSecurityDialogShow(boolean isShown) {
            callback.onSecurityDialog(isShown);
        }

        @JavascriptInterface
        public void getTargetButtonType(int type) {
            callback.onTargetButtonType(type);
        }
    }

    public QQWebView(Context context) {
        super(context);
        init();
    }

    public QQWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QQWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public boolean canGoBack() {
        // Always false, so callers relying on canGoBack never step back through the flow's pages.
        return false;
    }

    /**
     * Every construction wipes all cookies so each run starts signed out, then wires the clients,
     * enables JavaScript and file-URL access for the bundled pages, registers the bridge and loads
     * the bundled login page.
     */
    private void init() {
        CookieSyncManager.createInstance(getContext());
        CookieManager.getInstance().removeAllCookie();
        handler = new QQWebViewHandler(this);
        setWebViewClient(new QQWebViewClient());
        setWebChromeClient(new QQWebChromeClient());
        WebSettings settings = getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccessFromFileURLs(true);
        addJavascriptInterface(new QQMailJSInterface(), "QQMailJSInterface");
        loadUrl("file:///android_asset/qq_login.html");
    }

    public static final String buildAutoFillScript(String address) {
        // Keep the address from breaking out of the quoted JavaScript strings
        String quoted = address == null ? null
                : address.replace("\\", "\\\\").replace("'", "\\'")
                        .replace("\n", "\\n").replace("\r", "\\r");
        // For example O'Neil becomes O\'Neil inside the quotes; a null address is concatenated as
        // the text null.
        return "javascript: "
                + "var inputTextView = document.getElementById('username'); "
                + "var inputTextViewLabel = document.getElementById('username_label'); "
                + " if(inputTextView){ "
                + "     inputTextViewLabel.textContent = " + "'" + quoted + "'" + "; "
                + "      inputTextView.value = " + "'" + quoted + "'; }";
    }

    private class QQWebViewClient extends WebViewClient {
        /**
         * Taken from a type 4 URL and used when the type 7 page finishes.
         */
        String clientUin;

        @Override
        public void onPageFinished(WebView view, final String url) {
            if (Email.DEBUG && dumpHtml) {
                // The dump runs on its own thread so network reading stays off the UI thread.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Utility.writeToFile(Utility.getUrlContent(url), "/sdcard/Android/data/com.android.email/qq_login_html.html");
                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
            int currentPage = classifyPage(url);
            if (Email.DEBUG) Log.e("QQWebView", " onPageFinished url = " + url + "  currentPage=" + currentPage);
            if (currentPage == 1 && !loginRedirected) {
                loadUrl("https://w.mail.qq.com/cgi-bin/loginpage?f=xhtml&kvclick=loginpage|app_push|enter|android&ad=false&f=xhtml");
                loginRedirected = true;
            } else if (currentPage == 4) {
                // Remember the account from the "clientuin=" parameter to prefill the local login page
                int index1 = url.indexOf("clientuin=");
                // 10 is the length of "clientuin=", so ...clientuin=12345&x yields 12345; an '&'
                // must follow the value or substring throws.
                int index2 = url.indexOf("&", index1 + 10);
                clientUin = url.substring(index1 + 10, index2);
                loadUrl("file:///android_asset/qq_login_independent.html");
            } else if (currentPage == 7) {
                handler.postScript(buildAutoFillScript(clientUin));
                UsageStatsManager.getInstance().submitUsageIfEnabled("QQhelp_independent_pwd_login_P", String.valueOf(1));
            } else if (currentPage == 2) {
                int index = url.indexOf("sid=");
                // Takes exactly the 16 characters after "sid=", 4 being its length; a shorter URL
                // makes substring throw.
                String sid = url.substring(index + 4, index + 20);
                loadUrl("https://set1.mail.qq.com/cgi-bin/setting4?fun=list&acc=1&sid=" + sid);
            } else if (currentPage == 3) {
                runJavascript(Utility.readAsset(getContext(), "qq_mail_setting.js"));
                float scale = view.getScale();
                // The scale call goes through the handler, so it runs after the settings script
                // has been submitted.
                String script = "javascript: setWebViewDefaultScale( " + scale + ");";
                handler.postScript(script);
            }
            // Every finished page is reported, including unknown ones as -1.
            callback.onPageType(currentPage);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (Email.DEBUG) Log.d("QQWebView", "xia  ---- onPageStarted url = " + url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String url) {
            // Swaps this view for errorView, which setErrorView must have supplied.
            super.onReceivedError(view, errorCode, description, url);
            LogUtils.debugIfEnabled("QQWebView", "onReceivedError errorCode=" + errorCode + ", description = " + description + "  failingUrl=" + url);
            QQWebView.this.setVisibility(GONE);
            errorView.setVisibility(VISIBLE);
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            String script = "javascript: onWebViewScaleChanged( " + newScale + ");";
            // The 50 ms delay with replacement collapses rapid zoom changes into the latest scale.
            handler.postScriptDelayed(script, 50);
            super.onScaleChanged(view, oldScale, newScale);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (Email.DEBUG) Log.d("QQWebView", " shouldOverrideUrlLoading  url= " + url);
            if (callback != null) {
                return callback.shouldOverrideUrl(view, url);
            }
            return false;
        }
    }

    public void runJavascript(String code) {
        evaluateScript(this, code);
    }

    private void evaluateScript(WebView webView, String code) {
        // The script's result is ignored.
        webView.evaluateJavascript(code, null);
    }

    public void setDefaultAddress(String address) {

    }

    @Override
    public void destroy() {
        // Clients are detached first so no callbacks fire during teardown.
        setWebChromeClient(null);
        setWebViewClient(null);
        stopLoading();
        removeAllViews();
        super.destroy();
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void loadSecurityCenter() {
        loadUrl("https://aq.qq.com/");
    }

    public void showUserGuide() {
        // The guide button exists only on the settings page, type 3.
        int currentPage = classifyPage(getUrl());
        if (currentPage == 3) {
            runJavascript("javascript: onUserGuideButtonClick();");
        }
    }

    public void setErrorView(View aErrorView) {
        errorView = aErrorView;
        // Clicking the error view restores this view and restarts at the bundled login page;
        // loginRedirected stays as it was.
        errorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                errorView.setVisibility(GONE);
                setVisibility(VISIBLE);
                loadUrl("file:///android_asset/qq_login.html");
            }
        });
    }

    public void setWebViewCallback(QQWebViewCallback callback) {
        this.callback = callback;
    }
}
