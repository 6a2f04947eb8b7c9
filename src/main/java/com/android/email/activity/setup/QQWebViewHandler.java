/*
 * Owns the login WebView and wires it to its settings, a QQWebViewClient, a QQWebJsBridge and a
 * QQUIController, which all reach back through its getters and public fields. The constructor
 * configures the view, starts loading the login page, shows a countdown tip that hides itself
 * after TIMER_DURATION, and finds the load-fail and progress views. Scripts reach the page either
 * through evaluateJs and evaluateJsLater or through injectScript, which adds a script tag fetched
 * from the asset domain. A found auth code is handed with mailAddress to the login fragment set by
 * setLoginFragment, and destroy tears down the view, timer, pop windows and pending posts.
 */
package com.android.email.activity.setup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.Fragment;

import com.android.email.R;
import com.android.email.utils.LogUtils;

public class QQWebViewHandler implements QQWebViewCallback {
    private final String logTag = "QQWebViewHandler";
    // webView
    public WebView webView;

    // uiController
    public QQUIController uiController;

    // mailAddress
    public String mailAddress;

    // spcache
    public String spcache = "";

    // ts
    public String ts = "";

    // tipView
    public TextView tipView;

    // container
    public ViewGroup container;

    // handler
    private final Handler handler = new Handler();

    // the interval id
    @VisibleForTesting
    int intervalId = -1;

    // timer
    private final MyCountDownTimer countDownTimer;

    // context
    private final Context context;

    // load fail layout
    private RelativeLayout loadFailLayout;

    // progress bar
    private ProgressBar progressBar;

    // whether is reloading
    public boolean retrying;

    // login fragment
    private OAuthQQMailFragment loginFragment;

    public QQWebViewHandler(Context context, WebView webView, ViewGroup webViewContainer,
            String mailAddress) {
        this.context = context;
        this.webView = webView;
        this.mailAddress = mailAddress;
        // Ticks every 1000 ms across TIMER_DURATION; the tip counts down on each tick and hides
        // itself in onFinish.
        countDownTimer = new MyCountDownTimer(QQLoginConstants.TIMER_DURATION,
                1000);
        // QQUIController looks for the help button inside this qq_top_bar view.
        uiController = new QQUIController(context, this,
                webViewContainer.findViewById(R.id.qq_top_bar));
        initWebViewSettings();
        // showLoadFail, reached from page callbacks, uses loadFailLayout and progressBar, and
        // initLoadFailView below is the only place that sets them.
        loadLoginPage();
        initLoginView(webViewContainer);
        initLoadFailView(webViewContainer);
    }

    /**
     * Clears the web view's disk cache and removes every cookie from the process-wide
     * CookieManager; the result callback is ignored.
     */
    private void clearWebData() {
        webView.clearCache(true);
        CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean aBoolean) {
                // no callback
            }
        });
    }

    private void initLoginView(ViewGroup webViewContainer) {
        if (webViewContainer == null) {
            LogUtils.error(logTag, "exception happen when initQQLoginView!");
            // closeFragment acts only once setLoginFragment has supplied a fragment.
            closeFragment();
            return;
        }
        container = webViewContainer.findViewById(R.id.qq_login_get_code_tip);
        container.setVisibility(View.VISIBLE);
        tipView = container.findViewById(R.id.tip);
        countDownTimer.start();
    }

    private void initLoadFailView(ViewGroup webViewContainer) {
        if (webViewContainer == null) {
            LogUtils.error(logTag, "exception happen when initLoadingOrFailedView!");
            closeFragment();
            return;
        }
        loadFailLayout = webViewContainer.findViewById(R.id.layout_webview_load_fail);
        loadFailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the fail layout clears retrying, hides the views through showLoadFail
                // and reloads the current page.
                retrying = false;
                showLoadFail();
                webView.reload();
            }
        });
        progressBar = webViewContainer.findViewById(R.id.loading_process_bar);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebViewSettings() {
        if (webView == null) {
            LogUtils.error(logTag, "exception happen when initQQWebViewSettings.");
            return;
        }

        WebSettings settings = webView.getSettings();
        // No HTTP cache is used, and loadLoginPage clears the cache as well, so pages are fetched
        // fresh.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);
        // disable file system access for this web view
        settings.setAllowFileAccess(false);
        // disable loading content via content provider for this web view
        settings.setAllowContentAccess(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDomStorageEnabled(true);
        settings.setTextZoom(100);
        settings.setUserAgentString(QQMailConstants.DEFAULT_USER_AGENT);

        webView.setWebChromeClient(new MyWebChromeClient());
        webView.setWebViewClient(new QQWebViewClient(context, this));
        // Page scripts reach QQWebJsBridge through the global name local_obj.
        webView.addJavascriptInterface(new QQWebJsBridge(context, this),
                "local_obj");
    }

    private class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            hideTipView();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Rounds the time left up to whole seconds: 1500 ms gives 1 + 1 = 2, and 500 ms gives
            // 0 + 1 = 1.
            int second = (int) (millisUntilFinished / 1000) + 1;
            updateTip(second);
        }

        public void cancelTimer() {
            this.cancel();
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Page console output goes to the debug log after passing through stripEmailDomain.
            LogUtils.debug(logTag, "show the js log-> %s",
                    LogUtils.stripEmailDomain(consoleMessage.message()));
            return super.onConsoleMessage(consoleMessage);
        }
    }

    /**
     * Stops, empties and destroys the web view, then cancels the timer, closes the pop windows and
     * drops every pending handler post, so queued bridge runnables never run afterwards.
     */
    public void destroy() {
        if (webView != null) {
            webView.getSettings().setAllowContentAccess(false);
            webView.getSettings().setAllowFileAccess(false);
            clearWebData();
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
        }
        if (countDownTimer != null) {
            countDownTimer.cancelTimer();
        }
        if (uiController != null) {
            uiController.dismissPopWindows();
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Posting to the web view's queue lets callers on other threads, such as the bridge thread,
     * run evaluateJavascript on the view's thread.
     */
    public void evaluateJsLater(WebView webview, String script) {
        webview.post(new Runnable() {
            @Override
            public void run() {
                evaluateJs(webview, script);
            }
        });
    }

    public void closeFragment() {
        // Only acts after setLoginFragment; it destroys this handler's resources first, then calls
        // the fragment's onDestroy directly.
        if (loginFragment != null) {
            destroy();
            loginFragment.onDestroy();
        }
    }

    public QQUIController getUiController() {
        return uiController;
    }

    public Handler getHandler() {
        return handler;
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Hides the web view, the fail layout and the progress bar. setStep then makes the web view
     * visible through showTopBar before its SHOW_RESOURCE_LOAD_FAILED case hides it again, which
     * leaves the top bar showing.
     */
    public void showLoadFail() {
        webView.setVisibility(View.GONE);
        loadFailLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        uiController.setStep(QQLoginConstants.SHOW_RESOURCE_LOAD_FAILED);
    }

    /**
     * The tag's src is ASSETS_DOMAIN/assets/<name>, which QQWebViewClient's asset loader serves
     * from the app, and the page needs a head element. Example: SETTINGS_PAGE_SCRIPT gives
     * .../assets/qq_account_settings.js.
     */
    public void injectScript(String scriptFileName) {
        String jsAssetsPath = "javascript: (function() { var script = document.createElement('script');"
                + "script.type = 'text/javascript';"
                + "script.src = 'https://appassets.qq.com/assets/%s';"
                + "document.getElementsByTagName('head').item(0).appendChild(script);"
                + "})()";
        webView.loadUrl(String.format(jsAssetsPath, scriptFileName));
    }

    public void evaluateJs(WebView webView, String script) {
        // A null argument falls back to the handler's own web view.
        if (webView == null) {
            webView = this.webView;
        }

        webView.evaluateJavascript(script, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                LogUtils.debug(logTag, "onReceiveValue-->" + value);
            }
        });
    }

    public void loadLoginPage() {
        // Clears the cache and loads QQ_MAIL_LOGIN_PAGE, the exact URL that QQWebViewClient
        // compares against to inject the login script.
        webView.clearCache(true);
        webView.loadUrl(QQLoginConstants.QQ_MAIL_LOGIN_PAGE);
    }

    public void loadSettingsPage() {
        // -1 means the page never reported an interval. The id is not reset after clearing, so a
        // later call clears the same id again.
        if (intervalId != -1) {
            webView.loadUrl(String.format("javascript:clearInterval(%d)",
                    intervalId));
        }
        injectScript(QQLoginConstants.SETTINGS_PAGE_SCRIPT);
    }

    public void fillAuthCode(String authCode) {
        // Without a fragment, the code is dropped.
        if (loginFragment != null) {
            loginFragment.finishWithToken(authCode, mailAddress);
        }
    }

    // update the time
    public void updateTip(int second) {
        // Fills the tip string with the seconds left; before initLoginView sets tipView, updates
        // are skipped.
        if (tipView != null) {
            tipView.setText(context.getResources().getString(R.string.qq_login_get_code_tip,
                    second));
        }
    }

    public void hideTipView() {
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    public void setIntervalId(int intervalId) {
        this.intervalId = intervalId;
    }

    public void setMailAddress(String mailAddress) {
        this.mailAddress = mailAddress;
    }

    public void setLoginFragment(Fragment loginFragment) {
        // The cast throws ClassCastException for any fragment that is not an OAuthQQMailFragment;
        // null is accepted.
        this.loginFragment = (OAuthQQMailFragment) loginFragment;
    }
}
