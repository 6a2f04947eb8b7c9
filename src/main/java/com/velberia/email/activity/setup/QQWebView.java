/*
 * Runs QQ Mail's web login inside an embedded WebView, steers it to the mailbox settings page, and
 * captures the password or authorization code the page shows, then verifies it and creates or
 * updates the mail account. MyWebViewClient rewrites or diverts navigations and, after each page
 * finishes, injects the Script snippets. Those snippets call back into InJavaScriptLocalObj, which
 * is registered as window.local_obj, and each resource request restarts a 200 ms timer on mHandler
 * that injects the dialog-handling script. A captured code flows through savePass, checkProvider
 * and onResult, then to onLoginSuccess or onLoginError. A token returned by the loader path
 * (initLoader, onLoadFinished) is either handed back to the activity or checked the same way.
 * State shared across these paths lives in fields: mEmail, mCode, mSpcache/mTs, pass and several
 * one-shot flags.
 */
package com.velberia.email.activity.setup;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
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

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.android.email.R;
import com.android.email.activity.setup.AccountSetupBasics;
import com.android.emailcommon.provider.Account;
import com.email.sdk.provider.Account2;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.service.EmailServiceProxy;
import com.velberia.email.activity.ActivityHelper;
import com.android.email.mail.internet.OAuthAuthenticator;
import com.velberia.email.provider.Utilities;
import com.android.email.service.EmailServiceUtils;
import com.velberia.email.statistics.ExceptionUtils;
import com.velberia.email.statistics.KingsoftAgent;
import com.velberia.email.statistics.KsoStatProxy;
import com.velberia.email.statistics.event.LoginStatusEvent;
import com.velberia.email.statistics.event.PageClickEvent;
import com.velberia.email.statistics.event.PageViewEvent;
import com.android.emailcommon.VendorPolicyLoader;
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
import com.norvavio.multiwindow.main.ui.toast.ToastHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import miuix.appcompat.app.WpsAlertDialog;

/**
 * Serves three roles for OAuthAuthenticationActivity: its web login action, the loader callback
 * for the token exchange, and the receiver of AccountSettingCheckTask results.
 */
public class QQWebView implements WebViewAction, LoaderManager.LoaderCallbacks<OAuthAuthenticator.AuthenticationResult>, AccountSettingCheckTask.CheckAccountResult {

    /**
     * Decides where each navigation goes, and injects the page scripts once a page has loaded.
     */
    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The pattern captures everything after "sid=" up to the next comma. The loop keeps
            // only the last match, and mCode persists between calls, so a URL without a sid leaves
            // the earlier value in place. For example, "...sid=ABCDEFGH12345678,..." sets mCode to
            // "ABCDEFGH12345678".
            String regEx = "sid=([^,]*),";
            Pattern pat = Pattern.compile(regEx);
            Matcher mat = pat.matcher(url);
            while (mat.find()) {
                mCode = mat.group(1);
            }
            // Once a sid is known, every navigation is replaced by the settings-list frame URL,
            // except the frame page itself, autoactivation steps and aq.qq.com pages. The sid sent
            // is mCode without its last 8 characters, so a 16-character code keeps its first 8.
            if (!TextUtils.isEmpty(mCode) && !url.startsWith("https://set1.mail.qq.com/cgi-bin/frame_html?t=frame_html&") && !url.contains("cgi-bin/autoactivation")
                && !url.contains("aq.qq.com")) {
                url = "https://set1.mail.qq.com/cgi-bin/frame_html?t=frame_html&sid="
                    + mCode.substring(0, mCode.length() - 8)
                    + "&url=/cgi-bin/setting4?fun=list";
            }
            // Pages on aq.qq.com, and http(s) pages whose host is not qq.com or one of its
            // subdomains, open in an external app through ACTION_VIEW. Returning true keeps them
            // out of this WebView.
            if (url.toLowerCase().contains("aq.qq.com") || isOutsideHost(url)) {
                openBrowser(url);
                return true;
            }
            // The WebView loads the URL, possibly rewritten above, and returning true stops it
            // from also loading the original one.
            view.loadUrl(url);

            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Runs the same rules as the String overload for newer WebView versions. An empty URL
            // returns false, so the WebView handles that navigation unchanged.
            String regEx = "sid=([^,]*),";
            Pattern pat = Pattern.compile(regEx);
            String url = request.getUrl().toString();
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            Matcher mat = pat.matcher(url);
            while (mat.find()) {
                mCode = mat.group(1);
            }
            if (!TextUtils.isEmpty(mCode) && !url.startsWith("https://set1.mail.qq.com/cgi-bin/frame_html?t=frame_html&") && !url.contains("cgi-bin/autoactivation")
                && !url.contains("aq.qq.com")) {
                url = "https://set1.mail.qq.com/cgi-bin/frame_html?t=frame_html&sid="
                    + mCode.substring(0, mCode.length() - 8)
                    + "&url=/cgi-bin/setting4?fun=list";
            }
            if (url.toLowerCase().contains("aq.qq.com") || isOutsideHost(url)) {
                openBrowser(url);
                return true;
            }
            view.loadUrl(url);

            return true;
        }

        /**
         * Each new page hides the WebView, the failure layout and the progress bar, and sets the
         * top bar to state 6 until later callbacks change it.
         */
        @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
            loadStarted();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return super.shouldOverrideKeyEvent(view, event);
        }

        /**
         * Reports the failure as a LoginStatusEvent with reason timeout, connection (error code
         * -5) or other, then shows the retry layout.
         */
        @Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (errorCode == WebViewClient.ERROR_TIMEOUT) {
                KsoStatProxy.getInstance()
                        .onEventHappened(new LoginStatusEvent("oauth", "fail", "qqoauth", "timeout"));
            } else if (errorCode == -5) {
                KsoStatProxy.getInstance()
                        .onEventHappened(new LoginStatusEvent("oauth", "fail", "qqoauth", "connection"));
            } else {
                KsoStatProxy.getInstance()
                        .onEventHappened(new LoginStatusEvent("oauth", "fail", "qqoauth", "other"));
            }
            loadFailed();
        }

        @TargetApi(23)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            super.onFormResubmission(view, dontResend, resend);
        }

        @TargetApi(23)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }

        /**
         * Every SSL error is passed to Utilities.handleWebviewSslError together with the activity,
         * which decides whether the load continues.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError e) {
            Utilities.handleWebviewSslError(handler, mActivity);
        }

        /**
         * All fragments are joined into one script. A leading "javascript:" in the middle of the
         * text parses as a JS statement label, so the joined text is still valid. Each fragment
         * checks that its elements exist first, so only the fragment matching the current page
         * acts. The inline fragment sends the page HTML to showSourceOnce at most once per window,
         * using window.sourceWatchDog as its flag.
         */
        @Override public void onPageFinished(WebView view, String url) {

            barController.show();
            StringBuilder builder = new StringBuilder();
            builder.append(Script.QQ_INDEPENDENT_UPDATE_FORM_SCRIPT);
            builder.append("javascript:var pageBody = document.getElementsByTagName('html')[0];" +
                "if (pageBody){" +
                "var innerHTML = pageBody.innerHTML;\n" +
                "if (innerHTML != null && window.sourceWatchDog == null) { \n" +
                "   window.local_obj.showSourceOnce('<head>'+ innerHTML + '</head>');\n" +
                "   window.sourceWatchDog = true;" +
                "}" +
                "}");
            builder.append(Script.QQ_LOCATE_IMAP_SCROLL_SCRIPT);
            builder.append(Script.QQ_LOGIN_SCRIPT);
            builder.append(Script.QQ_INDEPENDENT_LOGIN_SCRIPT);
            builder.append(Script.QQ_MAIL_SETTING_SCRIPT);

            mainThreadEvaluateJavascript(view, builder.toString());
            // On the w.mail.qq.com login page the app switches to the bundled qqIndependent.html
            // page. The independent-login script later refills that page from mSpcache and mTs,
            // which saveForm captured.
            if (url.contains("w.mail.qq.com/cgi-bin/loginpage?")) {
                loadStarted();
                loadIndependentPage();
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // This callback runs for every resource. Removing the pending message before
            // re-sending it debounces the dialog script: requests at 0, 150 and 300 ms make it
            // fire once, at about 500 ms. This callback runs off the main thread, and Handler send
            // and remove calls are thread-safe.
            mHandler.removeMessages(ADD_LOGIN_JS);
            mHandler.sendEmptyMessageDelayed(ADD_LOGIN_JS, 200);
            return super.shouldInterceptRequest(view, url);
        }

        @TargetApi(21)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Same debounce as the String overload.
            mHandler.removeMessages(ADD_LOGIN_JS);
            mHandler.sendEmptyMessageDelayed(ADD_LOGIN_JS, 200);
            return super.shouldInterceptRequest(view, request);
        }
    }

    final class InJavaScriptLocalObj {
        /// Warning: Do not remove, use by javascript.
        @SuppressWarnings("AcronymName") @JavascriptInterface
        public void noticeApp(String mark) {
            // Only the marks "1" and "2" produce an analytics event; any other value, such as
            // "true" or "false", records nothing.
            mHandler.post(new Runnable() {
                @Override public void run() {
                    if (mark.equals("1")) {
                        KingsoftAgent.onEventHappened("WPSMAIL_QQ_AUTHCODE_10");
                    } else if (mark.equals("2")) {
                        KingsoftAgent.onEventHappened("WPSMAIL_QQ_AUTHCODE_11");
                    }
                }
            });
        }

        /// Warning: Do not remove, use by javascript.
        @SuppressWarnings("AcronymName") @JavascriptInterface public void wrongAuth() {
            // Opens mb2Url in an external viewer through ACTION_VIEW.
            Uri uri = Uri.parse(mb2Url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            mActivity.startActivity(intent);
        }

        /// Warning: Do not remove, use by javascript.
        @SuppressWarnings("AcronymName") @JavascriptInterface public void saveForm(String spcache, String ts) {
            // An empty argument keeps the previous value, so a page that lacks one of the hidden
            // fields does not erase what an earlier page captured.
            mSpcache = TextUtils.isEmpty(spcache) ? mSpcache : spcache;
            mTs = TextUtils.isEmpty(ts) ? mTs : ts;
        }

        /// Warning: Do not remove, use by javascript.
        @SuppressWarnings("AcronymName") @JavascriptInterface public String getSpcache() {
            // Read back by QQ_INDEPENDENT_LOGIN_SCRIPT to refill the hidden spcache field, as
            // getTS does for ts.
            return mSpcache;
        }

        /// Warning: Do not remove, use by javascript.
        @SuppressWarnings("AcronymName") @JavascriptInterface public String getTS() {
            return mTs;
        }

        /// Warning: Do not remove, use by javascript.
        @SuppressWarnings("AcronymName") @JavascriptInterface public String getMail() {
            // Used by the login scripts to prefill the username field and label. It returns null
            // if init or loginSave has not set mEmail yet.
            return mEmail;
        }

        /// Warning: Do not remove, use by javascript.
        @SuppressWarnings("AcronymName") @JavascriptInterface public void saveBasePass(String pass) {
            // Acts only while the top bar is in BASE_CODE state. The value is stored as
            // INDEPENDENT_PASS, which savePass records without starting an account check.
            if (barController.getState() == TopBarController.BASE_CODE) {
                savePass(pass, INDEPENDENT_PASS);
            }
        }

        /// Warning: Do not remove, use by javascript.
        @SuppressWarnings("AcronymName") @JavascriptInterface public void setTopBar(final int state) {
            // The LOGIN event is recorded at once on the bridge thread. The bar change itself is
            // posted to the main thread, because views may only be touched there.
            if (state == TopBarController.LOGIN) {
                KingsoftAgent.onEventHappened("WPSMAIL_QQ_AUTHCODE_10");
            }
            mHandler.post(new Runnable() {
                @Override public void run() {
                    barController.setTopBarState(state);
                }
            });
        }

        @SuppressWarnings("AcronymName") @JavascriptInterface public void setLastState() {
            // Re-applies the current bar state, except that LOADING becomes NONE so the bar does
            // not stay in its loading look.
            int currentState = barController.getState();
            setTopBar((currentState == TopBarController.LOADING) ? TopBarController.NONE : currentState);
        }

        /// Warning: Do not remove, use by javascript.
        @SuppressWarnings("AcronymName") @JavascriptInterface public void showPsw(String codeStr) {
            // Rejects empty input and the text "undefined", which is what a missing JS value
            // becomes as a string. Span tags are then stripped, so
            // "<span>abcd</span><span>efgh</span>" becomes "abcdefgh". Only a code different from
            // mAuthCode is sent on. This matters because the debounced dialog script reads the
            // code span again after every burst of requests.
            if (!TextUtils.isEmpty(codeStr) && !"undefined".equals(codeStr)) {
                mHandler.post(() -> {
                    String code = codeStr.replaceAll("<span>", "");
                    code = code.replaceAll("</span>", "");
                    if (TextUtils.isEmpty(code)) {
                        Utility.showToast(R.string.error, Toast.LENGTH_LONG);
                    } else {
                        if (!code.equals(mAuthCode)) {
                            savePass(code, AUTHCODE_PASS);
                        }
                        mAuthCode = code;
                    }
                });
            }
        }

        /// Warning: Do not remove, use by javascript.
        @SuppressWarnings("AcronymName") @JavascriptInterface
        public void showSourceOnce(String source) {
            // If both markers appear, pop3Info takes priority over IMAP/SMTP, and only the
            // IMAP/SMTP case records an event.
            if (source.contains("pop3Info")) {
                mainThreadEvaluateJavascript(mWebView, "javascript:window.location.hash='#pop3Info'");
            } else if (source.contains("IMAP/SMTP")) {
                mainThreadEvaluateJavascript(mWebView, "javascript:window.location.hash='#IMAP/SMTP'");
                KingsoftAgent.onEventHappened("WPSMAIL_QQ_AUTHCODE_12");
            }
        }

        /// Warning: Do not remove, use by javascript.
        @SuppressWarnings("AcronymName") @JavascriptInterface
        public void showToastFromJS(String tips, String clickMode) {
            // Only the "notclick" mode does anything. It shows the page's tip text and collapses
            // the top bar on the main thread.
            if (clickMode.equals("notclick")) {
                Utility.showToast(tips, Toast.LENGTH_LONG);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        barController.hideTopBarFromHeight();
                    }
                });
            }
        }

        /// Warning: Do not remove, use by javascript.
        @SuppressWarnings("AcronymName") @JavascriptInterface public void showSendMsgButton() {
            // The page-view event and the upload happen only on the first call. The bar switches
            // to state 4 on every call.
            if (mFirstView) {
                KsoStatProxy.getInstance().onEventHappened(new PageViewEvent("oauth", "qqsucceed"));
                mFirstView = false;
                ExceptionUtils.convertToJsonAndUpload("WPSMAIL_EXCEPTION_0F",-50,null,null,mEmail,null,null);
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    barController.setTopBarState(4);
                }
            });
        }

        /// Warning: Do not remove, use by javascript.
        @SuppressWarnings("AcronymName") @JavascriptInterface public void showOpenISButton() {
            // Switches the bar to state 3 and records an event, both on the main thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    barController.setTopBarState(3);
                    KingsoftAgent.onEventHappened("WPSMAIL_OPT1A");

                }
            });
        }

        /// Warning: Do not remove, use by javascript.
        @SuppressWarnings("AcronymName") @JavascriptInterface public void loginSave(String account, String pwd) {
            LogUtils.i("OAuthAuthenticationActivity", "loginSave");
            if (!TextUtils.isEmpty(account)) {
                LogUtils.i("OAuthAuthenticationActivity", "have mail");
                mEmail = !DomainHelper.isContainsDomain(account)?account+"@qq.com":account;
            }
            savePass(pwd, DEFAULT_PASS);
        }

        /// Warning: Do not remove, use by javascript.
        @SuppressWarnings("AcronymName") @JavascriptInterface public void adjustWebViewZoomed() {
            // Compares the visible share of the content, as a percentage, with the current scale
            // times 100. For example, height 1000 over content 2000 gives 50; at scale 1.0 that is
            // below 100, so the dialogs stay at scale 1.0, but at scale 0.4 (40) they are enlarged
            // to 2.1. A content height of 0 gives an infinite ratio that casts to
            // Integer.MAX_VALUE, which also selects 2.1. The work is posted to mWebView because it
            // reads view sizes, and evaluateJavascript is called directly because it already runs
            // on the main thread.
            mWebView.post(() -> {
                int contentHeight = mWebView.getContentHeight();
                boolean fits = (int) ((float) mWebView.getHeight() / contentHeight * 100.0F)
                        < (int) (mWebView.getScale() * 100.0F);
                float scale = 1.0F;
                if (!fits) {
                    scale = 2.1F;
                }
                String javascript = "javascript:var popWin = document.getElementById(\"security-dialog_QMDialog\");\n"
                    + "if (popWin) {\n"
                    + "  popWin.style.transform = 'scale(" + scale + ")';\n"
                    + "  popWin.style.webkitTransform  = 'scale(" + scale + ")';\n"
                    + "  popWin.style.MozTransform  = 'scale(" + scale + ")';\n"
                    + "  popWin.style.msTransform  = 'scale(" + scale + ")';\n"
                    + "  popWin.style.OTransform   = 'scale(" + scale + ")';\n"
                    + "}\n"
                    + "var popOpenWin = document.getElementById('security-dialogOpen_QMDialog');if (popOpenWin) {\n"
                    + "  popOpenWin.style.transform = 'scale(" + scale + ")';\n"
                    + "  popOpenWin.style.webkitTransform  = 'scale(" + scale + ")';\n"
                    + "  popOpenWin.style.MozTransform  = 'scale(" + scale + ")';\n"
                    + "  popOpenWin.style.msTransform  = 'scale(" + scale + ")';\n"
                    + "  popOpenWin.style.OTransform   = 'scale(" + scale + ")';\n"
                    + "}\n";
                evaluateJavascript(mWebView, javascript);
            });
        }
    }

    /**
     * JavaScript snippets that inspect the QQ pages and report back through window.local_obj.
     */
    static class Script {
        /**
         * Sets the bar to state 3 when the dialog container exists but has no children.
         */
        public static final String QQ_SHOW_OPEN_DIALOG_BAR = "javascript:var dialogContainer = document.querySelector('#qmdialog_container');\n"
            + "if(dialogContainer){\n"
            + "   var count = dialogContainer.childElementCount;\n"
            + "   if(count === 0) {\n"
            + "      window.local_obj.setTopBar(3);\n"
            + "    }}";

        public static final String QQ_HIDE_AD_SCRIPT = "javascript:var adNode = document.querySelector('div.top_announce');\n"
            + "if (adNode) {\n"
            + "     adNode.style.display = 'none';\n"
            + "}\n";

        /**
         * Inspects the IMAP/SMTP section inside mainFrame and reports a mark to noticeApp.
         * isDialog is declared at the top level of the evaluated text, so it becomes a page
         * global. If the section has no trailing link, the page's info-bar tip is shown as a toast
         * instead.
         */
        public static final String QQ_MAIL_SETTING_SCRIPT = "javascript:var settingWindow = window.frames['mainFrame'];"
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
            + "}\n "
            ;

        public static final String QQ_OPEN_DIALOG_SCRIPT = "javascript:var settingButton = document.getElementById('frame_html_setting');"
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
         * When either security dialog is present, it asks the app to rescale it. When the dialog
         * container exists, it passes the first code span's HTML to showPsw. It also converts
         * touch events into synthetic mouse events, so page handlers that listen only for mouse
         * events still respond to touch.
         */
        private static final String QQ_POP_DIALOG_SCRIPT = "javascript:var popWin = document.getElementById(\"security-dialog_QMDialog\");\n"
            + "if (popWin) {\n"
            + "  window.local_obj.adjustWebViewZoomed();\n"
            + "}\n"
            + "var popOpenWin = document.getElementById('security-dialogOpen_QMDialog');if (popOpenWin) {\n"
            + "  window.local_obj.adjustWebViewZoomed();\n"
            + "}\n"
            + "var codeSpan =document.getElementsByClassName(\"securePwd_cnt_left_num\"); \n"
            + "var containerSpan = document.getElementById(\"qmdialog_container\");\n"
            + "if (containerSpan) {\n"
                + "if (codeSpan && codeSpan[0] && ('innerHTML' in codeSpan[0])) {\n"
                    + " window.local_obj.showPsw(codeSpan[0].innerHTML);\n"
                + "}\n"
            + "} function touchHandler(event) {\n"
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
            + "})();\n"
            ;

        /**
         * Used by destroy to log out: it follows the settings page's parent-target link, or clicks
         * the independent login form's cancel button.
         */
        private static final String QQ_QUIT = "javascript:var quitNode = document.querySelector('#SetInfo a.toptitle[target=_parent]');"
            + "if (quitNode) {"
            + "    window.location.href = quitNode.href;\n"
            + "}\n"
            + "var independentQuitNode = document.querySelector('#loginform .login_cancel');"
            + "if (independentQuitNode) {"
            + "   independentQuitNode.click();"
            + "}\n";

        /**
         * Inside mainFrame, it finds the scroll container, sets bar state 3 and scrolls to
         * pop3Info, or to a fixed offset of 1000 when pop3Info is absent. Without the container it
         * follows the settings button. Without mainFrame at all, it sets bar state -1. This
         * fragment has no "javascript:" prefix because it is only ever appended after other
         * fragments.
         */
        private static final String QQ_LOCATE_IMAP_SCROLL_SCRIPT = "var subWindow = window.frames['mainFrame'];\n"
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

        /**
         * Captures the hidden spcache and ts inputs of #loginform through saveForm, so they can be
         * restored on the bundled independent-login page.
         */
        private static final String QQ_INDEPENDENT_UPDATE_FORM_SCRIPT = "javascript:var loginform = document.querySelector('#loginform');\n"
            + "if (loginform) {"
            + "    var spcache = loginform.querySelector('input[name=spcache]');\n"
            + "    var ts = loginform.querySelector('input[name=ts]');\n"
            + "    if (spcache)\n"
            + "       window.local_obj.saveForm(spcache.value, ts.value);\n"
            + "}\n";

        /**
         * Switches to the password login form, enlarges the login box 2.5 times from its top
         * centre, and, once the username, password and button all exist, prefills the username.
         * Clicking the button or pressing Enter (keyCode 13) in the password field reports the
         * typed credentials through loginSave.
         */
        private static final String QQ_LOGIN_SCRIPT =  "javascript:var inputP = document.getElementById('p');\n"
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
            + "    window.local_obj.setTopBar(0);\n"
            + "     window.local_obj.noticeApp('1');\n"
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
            + "}\n"
            ;

        /**
         * The first part fills the page that has an immutable username label: it sets the
         * username, the clientaddr field and the saved spcache/ts values, then hooks the btlogin
         * button. The second part hooks a separate #pwd/#submitBtn form. Both report the password
         * through saveBasePass.
         */
        private static final String QQ_INDEPENDENT_LOGIN_SCRIPT = "javascript:var usernameLabel = document.querySelector('.username_immutable');\n"
            + "if (usernameLabel) {"
            + "    window.local_obj.setTopBar(1);\n"
            + "     usernameLabel.innerHTML=window.local_obj.getMail();"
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
            + "        };\n"
            + "     }\n"
            + "}"
            + "var pwd = document.getElementById('pwd');\n"
            + "var submitBtn = document.getElementById('submitBtn');\n"
            + "if (submitBtn && pwd) {\n"
            + "    window.local_obj.noticeApp('2');\n"
            + "    submitBtn.onclick = function(){"
            + "       window.local_obj.saveBasePass(pwd.value);\n"
            + "    };\n"
            + "}\n"
            ;



    }
    /**
     * Must match the window.local_obj name that every Script snippet calls.
     */
    public static final String SCRIPT_NAME = "local_obj";
    public static final String FROM_ADD = "REFERRER_FROM_ADD";
    /**
     * Replaces the WebView's default user agent for every request this view makes.
     */
    private static final String USER_AGENT = "Mozilla/5.0 (X11; Ubuntu; Linux x86_64; rv:52.0) Gecko/20100101 Firefox/52.0";
    /**
     * Password kinds passed to savePass; only AUTHCODE_PASS starts a settings check.
     */
    private static final int DEFAULT_PASS = 1; // Provider password
    public static final int INDEPENDENT_PASS = 2; // independent QQ
    public static final int AUTHCODE_PASS = 3; // Authorization Code
    /**
     * Message code for the debounced dialog-script injection, handled by mHandler.
     */
    public static final int ADD_LOGIN_JS = 1; //Add login js delay
    private final TopBarController barController;
    WebView mWebView;
    private final OAuthAuthenticationActivity mActivity;
    private String mEmail;
    /**
     * Last sid value captured from a navigation URL; it is never cleared.
     */
    private String mCode;
    private RelativeLayout mFailLayout;
    private WpsProgressBar progressBar;
    private boolean mFromAddAccount;
    private WpsProgressDialog mAutoLoginProgress;
    /**
     * Last value given to savePass; the failure dialog reuses it for a retry or copies it to the
     * clipboard.
     */
    private String pass;
    private String mSpcache = "";
    private String mTs = "";
    /**
     * True until the first failure dialog is answered or cancelled. It picks the retry variant of
     * that dialog over the copy variant.
     */
    private boolean mFirstRetry = true;
    private boolean mFirstState = true;
    private boolean mFirstView = true;
    private boolean mFirstSave = true;
    /**
     * Last authorization code read from the page, used to skip repeated checks of the same code.
     */
    private String mAuthCode;
    /**
     * Opened by wrongAuth and tested by savePass; this class never reassigns it.
     */
    private String mb2Url = "https://aq.qq.com";
    private VendorPolicyLoader.Provider mProvider;
    private VendorPolicyLoader.Provider mDefaultProvider;
    /**
     * The bar controller is built before the WebView is set up because the client callbacks use
     * it. The client and the JS bridge are attached before loadLoginPage, so the first page load
     * already uses them. mHandler, although declared last, is set up by its field initializer
     * before this body runs.
     */
    public QQWebView(OAuthAuthenticationActivity activity, WebView webview, View rootView) {
        mWebView = webview;
        mActivity = activity;
        barController = new TopBarController(activity, this, rootView.findViewById(R.id.qq_top_bar));
        mWebView.setVisibility(View.GONE);
        initWebViewSettings(rootView);
        loadLoginPage();
    }

    @Override public void finish() {
    }

    @Override public void start() {
    }

    @Override public void stop() {
    }

    /**
     * JavaScript must be on for the injected scripts. Pages are never cached. Pinch zoom works
     * without on-screen controls. Mixed content is blocked, and text zoom is fixed at 100% so
     * system font settings do not change page layout.
     */
    private void initWebViewSettings(View rootView) {
        initLoadViews(rootView);
        mWebView.setWebViewClient(new MyWebViewClient());
        WebSettings settings = mWebView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUserAgentString(USER_AGENT);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setJavaScriptEnabled(true);
        settings.setTextZoom(100);
        mWebView.addJavascriptInterface(new InJavaScriptLocalObj(), QQWebView.SCRIPT_NAME);
    }

    /**
     * Clearing the cache first means every restart, including the one after a duplicate account,
     * fetches the login page fresh.
     */
    private void loadLoginPage() {
        mWebView.clearCache(true);
        final String url = "https://xui.ptlogin2.qq.com/cgi-bin/xlogin?"
                + "appid=522005705&daid=4&s_url=https://mail.qq.com/cgi-bin/login?vt=passport%26vm=wpt%26ft=loginpage%26target="
                + "&style=25&low_login=1&proxy_url=https://mail.qq.com/proxy.html&need_qr=0&hide_border=1&border_radius=0&"
                + "self_regurl=http://zc.qq.com/chs/index.html?type=1&app_id=11005?t=regist&pt_feedback_link=http://support.qq.com/discuss/350_1.shtml&"
                + "css=https://res.mail.qq.com/zh_CN/htmledition/style/ptlogin_input24e6b9.css";
        mWebView.loadUrl(url);
    }

    /**
     * Loads the bundled independent-login page, which QQ_INDEPENDENT_LOGIN_SCRIPT fills in once it
     * finishes loading.
     */
    private void loadIndependentPage() {
        mWebView.clearCache(true);
        mWebView.loadUrl("file:///android_asset/qqIndependent.html");
    }

    private void initLoadViews(final View rootView) {
        mFailLayout = (RelativeLayout) rootView.findViewById(R.id.webview_load_fail_layout);
        // Tapping the failure layout shows the loading state again and reloads whatever page
        // failed.
        mFailLayout.setOnClickListener(v -> {
            loadStarted();
            mWebView.reload();
        });
        progressBar = (WpsProgressBar) rootView.findViewById(R.id.loading_process_bar);
    }


    /**
     * Loading state: everything in the content area is hidden and the top bar shows state 6.
     */
    private void loadStarted() {
        mWebView.setVisibility(View.GONE);
        mFailLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        barController.setTopBarState(6);
    }

    /**
     * Failure state: only the retry layout is visible and the top bar gets state -1.
     */
    private void loadFailed() {
        mWebView.setVisibility(View.GONE);
        mFailLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        barController.setTopBarState(-1);
    }

    @Override public String getMail() {
        return mEmail;
    }

    /**
     * Only fromAddAccount and providerUrl are kept; providerUrl becomes the initial mEmail.
     */
    @Override
    public void init(final String providerId, final String providerUrl, boolean fromAddAccount, boolean fromLogin, boolean isAccountAdded) {
        mFromAddAccount = fromAddAccount;
        mEmail = providerUrl;
    }

    @Override
    public boolean isAccountAdded() {
        return mFromAddAccount;
    }

    @Override
    public boolean canGoBack() {
        return mWebView.canGoBack();
    }

    @Override
    public void goBack() {
        mWebView.goBack();
    }

    /**
     * mHandler is cleared last so a pending ADD_LOGIN_JS message does not run against the
     * destroyed WebView.
     */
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

    public WebView getValue() {
        return mWebView;
    }

    /**
     * Starts the token exchange only when an auth code is present. setProvider must have run
     * first, because mProvider.id is read here. Loader id 1 is the only id onCreateLoader handles.
     */
    @Override
    public void initLoader(final String email, final String authCode) {
        mEmail = email;
        if (authCode != null) {
            Bundle bundle = new Bundle();
            bundle.putString("provider_id", mProvider.id);
            bundle.putString("authentication_code", authCode);
            bundle.putString("email_address", email);
            mActivity.getLoaderManagerX().initLoader(1, bundle, this);
        }
    }

    @Override
    public Loader<OAuthAuthenticator.AuthenticationResult> onCreateLoader(int i, Bundle bundle) {
        // The email comes from mEmail, which initLoader has just set, not from the bundle's
        // email_address entry.
        if (i == 1) {
            String providerId = bundle.getString("provider_id");
            String code = bundle.getString("authentication_code");
            return mActivity.getLoaderInstance(providerId, code, mEmail);
        }
        return null;
    }

    /**
     * A null result finishes the activity with result code 3. A duplicate account found while
     * adding shows a toast, clears cookies and restarts the login without finishing. When adding,
     * the access token goes through checkProvider as the password and the activity stays open for
     * onResult. Otherwise the tokens are returned with result code 1 and the activity finishes.
     */
    @Override
    public void onLoadFinished(Loader<OAuthAuthenticator.AuthenticationResult> loader, OAuthAuthenticator.AuthenticationResult authenticationResult) {
        if (authenticationResult == null) {
            mActivity.setResult(3, null);
            Utility.showToast(R.string.oauth_error_description);
            LogUtils.e("OAuthAuthenticationActivity", "null oauth result");
        } else {
            if (authenticationResult.mAccountDuplicateName != null && mFromAddAccount) {
                String message = mActivity.getString(R.string.account_duplicate_dlg_message_fmt,
                    authenticationResult.mAccountDuplicateName);
                Utility.showToast(message, 2000);
                Utils.removeAllCookie(mActivity);
                loadLoginPage();
                return;
            }
            if (mFromAddAccount) {
                checkProvider(authenticationResult.accessToken);
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("accessToken", authenticationResult.accessToken);
            intent.putExtra("refreshToken", authenticationResult.refreshToken);
            intent.putExtra("expiresIn", authenticationResult.expiresIn);
            intent.putExtra("emailAddress", authenticationResult.emailAddress);
            mActivity.setResult(1, intent);
        }
        mActivity.finish();
    }

    /**
     * The account is added or updated before the progress dialog is dismissed, and the success
     * events are recorded last.
     */
    private void onLoginSuccess(SetupData setupData) {
        KingsoftAgent.onEventHappened("WPSMAIL_QQ_AUTHCODE_09");
        KsoStatProxy.getInstance().onEventHappened(new LoginStatusEvent("oauth", "success", "qq", EventId.emptyString));
        doAddAccountAndFinish(setupData);
        dismissProgressDialog(false);
        doSomeGather(true);
    }

    /**
     * Passing true makes dismissProgressDialog show the retry-or-copy dialog.
     */
    private void onLoginError() {
        KingsoftAgent.onEventHappened("WPSMAIL_QQ_AUTHCODE_0A");
        KsoStatProxy.getInstance().onEventHappened(new LoginStatusEvent("oauth", "fail", "qq", EventId.emptyString));
        dismissProgressDialog(true);
        doSomeGather(false);
    }

    private void doAddAccountAndFinish(final SetupData setupData) {
        // An existing QQ account with this address gets only its passwords replaced, through
        // onCheckSettingsComplete; the duplicate toast appears only in the add-account flow.
        // Otherwise the checked account is made permanent, given its identity, and created through
        // AccountSetupOptionsController.
        if (isEmailExists(setupData)) {
            if (mFromAddAccount) {
                String message = mActivity.getString(R.string.account_duplicate_dlg_message_fmt, mEmail);
                Utility.showToast(message, 2000);
            }
            onCheckSettingsComplete(setupData);
            return;
        }
        Account account = setupData.getAccount();
        account.setTemporary(false);
        populateSetupData(account.mSenderName, mEmail, setupData);
        AccountSetupOptionsController optionsController = new AccountSetupOptionsController(mActivity, setupData, false);
        optionsController.createAccount(mActivity, setupData, false);
    }

    /**
     * The address is used as both the email address and the display name, then the protocol
     * defaults are applied.
     */
    public void populateSetupData(String userName, String userAddress, SetupData setupData) {
        Account account = setupData.getAccount();
        account.setSenderName(userName);
        account.setEmailAddress(userAddress);
        account.setDisplayName(userAddress);
        AccountSetupBasics.setDefaultsForProtocol(mActivity, account);
    }

    private void onCheckSettingsComplete(SetupData setupData) {
        // Runs on a pool thread. It loads the stored account by address and copies only the
        // receive and send passwords from the newly checked HostAuth records onto the stored ones.
        // It then saves them, shows a toast, broadcasts a toast-bar status, asks the mail service
        // to refresh the folder list, and finishes the activity.
        ThreadPoolUtil.getCommonThreadPool().execute(() -> {
            Account oldAccount = setupData.getAccount();
            Account dbAccount = Account.restoreAccountWithAddress(mActivity, oldAccount.getEmailAddress());
            HostAuth oldHostAuthFrom = dbAccount.getOrCreateHostAuthRecv(mActivity);
            HostAuth oldHostAuthTo = dbAccount.getOrCreateHostAuthSend(mActivity);
            HostAuth hostAuthFrom = oldHostAuthFrom;
            HostAuth hostAuthTo = oldHostAuthTo;
            HostAuth newHostAuthFrom = setupData.getAccount().getOrCreateHostAuthRecv(mActivity);
            HostAuth newHostAuthTo = setupData.getAccount().getOrCreateHostAuthSend(mActivity);
            hostAuthFrom.mPassword = newHostAuthFrom.mPassword;
            hostAuthTo.mPassword = newHostAuthTo.mPassword;
            hostAuthFrom.update(mActivity, hostAuthFrom.toContentValues());
            hostAuthTo.update(mActivity, hostAuthTo.toContentValues());
            Utility.showToast(R.string.perference_change_pw_ok_tips, Toast.LENGTH_SHORT);
            EmailServiceProxy service = EmailServiceUtils.getServiceForAccount(mActivity, oldAccount.mId);
            ToastHelper.sendToastBarStatusBroadcast(true, 64, oldAccount.mId);
            try {
                service.updateFolderList(oldAccount.mId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            mActivity.finish();
        });
    }

    /**
     * A match needs an account-manager account named exactly mEmail whose stored account type is
     * TYPE_QQ. On a match, that account's id is written into the setupData account, which
     * onCheckSettingsComplete relies on. No accounts or an empty mEmail gives false.
     */
    private boolean isEmailExists(SetupData setupData) {
        com.android.email.providers.Account[] ksoAccounts = AccountUtils.getAccounts(mActivity);
        if (ksoAccounts == null || ksoAccounts.length == 0 || TextUtils.isEmpty(mEmail)) {
            return false;
        }
        for (int i = 0; i < ksoAccounts.length; i++) {
            com.android.email.providers.Account ksoAccount = ksoAccounts[i];
            if (mEmail.equals(ksoAccount.getAccountManagerAccount().name)) {
                Account account = Account.restoreAccountWithAddress(mActivity, mEmail);
                if (account.mType == Account2.TYPE_QQ) {
                    setupData.getAccount().mId = ksoAccount.getId();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The URL argument is ignored; the two providers are what checkProvider and initLoader use.
     */
    @Override public void setProvider(String mProviderUrl, VendorPolicyLoader.Provider provider, VendorPolicyLoader.Provider defaultProvider) {
        mProvider = provider;
        mDefaultProvider = defaultProvider;
    }

    @Override
    public void onLoaderReset(Loader<OAuthAuthenticator.AuthenticationResult> loader) {
    }

    /**
     * The progress dialog is dismissed only while the activity is alive. On error, the first
     * failure offers a retry, which sends pass again as AUTHCODE_PASS. Later failures offer to
     * copy pass to the clipboard and then finish the activity. Every button and cancel sets
     * mFirstRetry to false, so a second failure shows the copy variant.
     */
    private void dismissProgressDialog(final boolean doError) {
        if (!ActivityHelper.isActivityDead(mActivity) && mAutoLoginProgress != null && mAutoLoginProgress.isShowing()) {
            mAutoLoginProgress.dismiss();
            mAutoLoginProgress = null;
        }
        if (doError) {
            int titleId = R.string.auto_login_fail_to_retry;
            int positiveId = R.string.retry_login;
            WpsAlertDialog.Builder builder = new WpsAlertDialog.Builder(mActivity);
            if (!mFirstRetry) {
                builder.setMessage(R.string.qq_auto_login_failed_dialog_message);
                titleId = R.string.auto_login_fail;
                positiveId = R.string.qq_auto_login_failed_dialog_positive_label;
            }
            builder.setTitle(titleId);
            builder.setPositiveButton(positiveId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int id) {
                    if (mFirstRetry) {
                        savePass(pass, AUTHCODE_PASS);
                        if (!ActivityHelper.isActivityDead(mActivity)) {
                            dialog.dismiss();
                        }
                    } else {
                        ClipboardUtils.copy(pass);
                        Utility.showToast(R.string.qq_auto_login_failed_cpy_pass_success, Toast.LENGTH_LONG);
                        if (!ActivityHelper.isActivityDead(mActivity)) {
                            dialog.dismiss();
                        }
                        mActivity.finish();
                    }
                    mFirstRetry = false;
                }
            });
            builder.setNegativeButton(R.string.cancel, (dialog, id) -> {
                if (!ActivityHelper.isActivityDead(mActivity)) {
                    dialog.dismiss();
                }
                mFirstRetry = false;
            });
            builder.setOnCancelListener(dialog -> mFirstRetry = false);
            if (!ActivityHelper.isActivityDead(mActivity)) {
                builder.create().show();
            }
        }
    }

    /**
     * Does nothing if a dialog is already showing, so repeated calls from checkProvider create
     * only one dialog. Touching outside the dialog does not cancel it.
     */
    private void showProgressDialog() {
        if (mAutoLoginProgress != null && mAutoLoginProgress.isShowing()) {
            return;
        }
        mAutoLoginProgress = new WpsProgressDialog(mActivity);
        mAutoLoginProgress.setIndeterminate(true);
        mAutoLoginProgress.setCanceledOnTouchOutside(false);
        mAutoLoginProgress.setMessage(mActivity.getString(R.string.check_setup_data));
        mAutoLoginProgress.show();
    }

    /**
     * onResult also uses this as its "check in progress" test, so results that arrive after the
     * dialog is gone are ignored.
     */
    protected boolean shouldDismiss() {
        return mAutoLoginProgress != null && mAutoLoginProgress.isShowing();
    }

    /**
     * Sets the top bar's password type to 3 and records the authorization-code result.
     */
    private void doSomeGather(boolean result) {
        if (barController != null) {
            barController.setPswType(3);
        }

        if (result) {
            KingsoftAgent.onEventHappened("WPSMAIL_QQ_AUTHCODE_07");
            KsoStatProxy.getInstance().onEventHappened(new LoginStatusEvent("oauth", "success", "qq", "AUTHCODE_PASS"));
        } else {
            KingsoftAgent.onEventHappened("WPSMAIL_QQ_AUTHCODE_08");
            KsoStatProxy.getInstance().onEventHappened(new LoginStatusEvent("oauth", "fail", "qq", "AUTHCODE_PASS"));
        }
    }

    private void handleDialogWindow() {
        mainThreadEvaluateJavascript(mWebView, Script.QQ_POP_DIALOG_SCRIPT);
    }

    public void evaluateJavascript(WebView webView, String javascript) {
        webView.evaluateJavascript(javascript, null);
    }

    /**
     * WebView's evaluateJavascript must run on the UI thread. Posting to the view lets bridge
     * methods and background callbacks call this method safely from any thread.
     */
    public void mainThreadEvaluateJavascript(final WebView webView, final String javascript) {
        webView.post(() -> evaluateJavascript(webView, javascript));
    }

    private void parseAccountFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (url.contains("mail.qq.com/cgi-bin/login")) {
            Uri uri = Uri.parse(url);
            String account = uri.getQueryParameter("account");
            mEmail = (account == null) ? mEmail :  account;
        }
    }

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

    private void openBrowser(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        mActivity.startActivity(intent);
    }

    private void savePass(String pwd, int type) {
        // The first call of any kind records a click event and an upload; mFirstState keeps them
        // from repeating.
        if (mFirstState && mb2Url.contains("aq.qq.com")) {
            KsoStatProxy.getInstance().onEventHappened(new PageClickEvent("oauth", "qqoauth", "qqweblogin"));
            mFirstState = false;
            ExceptionUtils.convertToJsonAndUpload("WPSMAIL_EXCEPTION_0F",-49,null,null,mEmail,null,null);
        }
        pass = pwd;
        // Only an authorization code starts a settings check. The very first code also records the
        // token-got view. INDEPENDENT_PASS only records an event, and DEFAULT_PASS is only stored
        // in pass.
        if (type == AUTHCODE_PASS) {
            if (mFirstSave) {
                KsoStatProxy.getInstance().onEventHappened(new PageViewEvent("accesstokengot", "qqoauth"));
                mFirstSave = false;
                ExceptionUtils.convertToJsonAndUpload("WPSMAIL_EXCEPTION_0F",-51,null,null,mEmail,null,null);
            }
            checkProvider(pwd);
        } else if (type == INDEPENDENT_PASS) {
            KingsoftAgent.onEventHappened("WPSMAIL_OPT2B");
        }
    }

    private void checkProvider(String pass) {
        // The progress dialog is shown before the check starts because onResult drops any result
        // that arrives while no dialog is showing. If excute reports the task started and the
        // dialog has been dismissed meanwhile, it is shown again.
        showProgressDialog();
        AccountSettingCheckTask settingCheckTask = new AccountSettingCheckTask(mEmail,
                pass,
            2,
                mProvider,
                mDefaultProvider,
                mActivity.getApplicationContext(),
            0,
            null,
            5,
            true);
        settingCheckTask.setCheckAccountResult(this);
        if (settingCheckTask.excute()) {
            if (!shouldDismiss()) {
                showProgressDialog();
            }
        }
    }

    @Override
    public void onResult(SetupData setupData, MessagingException e, LoginServiceErrProm.Result errResult) {
        // No progress dialog means no check is pending, so stale or repeated results are dropped.
        if (!shouldDismiss()) {
            return;
        }
        if (e == null) {
            onLoginSuccess(setupData);
        } else if (e.getExceptionType() == MessagingException.SECURITY_POLICIES_REQUIRED) {
            onLoginSuccess(setupData);
        } else {
            onLoginError();
        }
    }

    private int getCurrentState(String url) {
        if (url.contains("qqIndependent.html")) {
            return 1;
        }
        if (url.endsWith("cgi-bin/login?sid=")) {
            return 2;
        }
        if (url.contains("qqlogin.html")) {
            KingsoftAgent.onEventHappened("WPSMAIL_QQ_AUTHCODE_10");
            return 0;
        }
        if (url.contains("cgi-bin/frame_html")) {
            return 3;
        }
        return -1;
    }

    /**
     * Triggered by the debounced ADD_LOGIN_JS message. It updates the bar for an empty dialog
     * container, then runs the dialog and code-reading script.
     */
    public void showAddLoginJs() {
        mainThreadEvaluateJavascript(mWebView, Script.QQ_SHOW_OPEN_DIALOG_BAR);
        handleDialogWindow();
    }

    private String getPassDesc(int type) {
        String passDesc = "Unknown";
        switch(type) {
            case AUTHCODE_PASS:
                passDesc = "Authorization";
                break;
            case INDEPENDENT_PASS:
                passDesc = "Independent";
                break;
            case DEFAULT_PASS:
                passDesc = "QQ";
                break;
            default:
                break;
        }

        return passDesc;
    }

    /**
     * Bound to the main looper, so its messages and posted runnables can update views. Returning
     * false marks the message as not fully handled by this callback.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == ADD_LOGIN_JS) {
            showAddLoginJs();
        }
        return false;
    });
}
