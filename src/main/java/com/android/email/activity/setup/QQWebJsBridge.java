/*
 * Exposes methods that injected page scripts call, registered by QQWebViewHandler under the page
 * name local_obj, to read and store login values and to move the UI step. JavascriptInterface
 * methods run on the WebView's bridge thread, so calls that change views or the controller are
 * posted to QQWebViewHandler's Handler, while plain field reads and writes on the handler happen
 * directly. The spcache, ts, mail address and interval id stored here are shared with
 * QQWebViewHandler, and an auth code found by the page ends the flow through fillAuthCode.
 */
package com.android.email.activity.setup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.VisibleForTesting;

import com.android.email.EmailApplication;
import com.android.email.R;
import com.android.email.utils.LogUtils;
import com.android.email.utils.dcs.LoginDcsUtils;

public class QQWebJsBridge {
    // viewHandler
    @VisibleForTesting
    QQWebViewHandler webViewHandler;
    private final Context context;

    public QQWebJsBridge(Context context, QQWebViewHandler webViewHandler) {
        this.context = context;
        this.webViewHandler = webViewHandler;
    }

    private void collapseTopBar() {
        webViewHandler.getUiController().collapseTopBar();
    }

    /**
     * Called from the bridge thread, so the measuring and the script run inside a runnable posted
     * to the handler thread.
     */
    @JavascriptInterface
    public void adjustWebViewZoomed() {
        LogUtils.debug("QQWebJsBridge", "adjustWebViewZoomed-->");
        webViewHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                WebView webView = webViewHandler.getWebView();
                int height = webView.getHeight();
                int contentHeight = webView.getContentHeight();
                // Both sides are percentages. Example: height 1000 and contentHeight 800 give 125;
                // a scale of 1.5 gives 150, so 125 < 150 and 1.7 is chosen. A contentHeight of 0
                // makes the float division infinite, which casts to Integer.MAX_VALUE, so 2.1 is
                // chosen.
                int zoomedContentHeight = (int) ((float) height / contentHeight * 100);
                int zoomedWebViewScale = (int) (webViewHandler.getWebView().getScale() * 100);
                float scale;
                if (zoomedContentHeight >= zoomedWebViewScale) {
                    scale = 2.1F;
                } else {
                    scale = 1.7F;
                }
                // Writes the chosen scale into the standard and vendor-prefixed transform styles
                // of both dialog nodes; a node that is not present is skipped.
                String script = "javascript:var popWin = document.getElementById(\"security-dialog_QMDialog\");\n"
                        + "if (popWin) {\n"
                        + "  popWin.style.transform = 'scale(" + scale + ")';\n"
                        + "  popWin.style.webkitTransform  = 'scale(" + scale + ")';\n"
                        + "  popWin.style.MozTransform  = 'scale(" + scale + ")';\n"
                        + "  popWin.style.msTransform  = 'scale(" + scale + ")';\n"
                        + "  popWin.style.OTransform   = 'scale(" + scale + ")';\n"
                        + "}\n"
                        + "var popOpenWin = document.getElementById('security-dialogOpen_QMDialog');"
                        + "if (popOpenWin) {\n"
                        + "  popOpenWin.style.transform = 'scale(" + scale + ")';\n"
                        + "  popOpenWin.style.webkitTransform  = 'scale(" + scale + ")';\n"
                        + "  popOpenWin.style.MozTransform  = 'scale(" + scale + ")';\n"
                        + "  popOpenWin.style.msTransform  = 'scale(" + scale + ")';\n"
                        + "  popOpenWin.style.OTransform   = 'scale(" + scale + ")';\n"
                        + "}\n";
                webViewHandler.evaluateJs(webView, script);
            }
        });
    }

    /**
     * These getters hand the handler's current values to page scripts: spcache and ts start as
     * empty strings, and mailAddress is the constructor value or the last one set by
     * setLoginEmail.
     */
    @JavascriptInterface
    public String getMail() {
        LogUtils.debug("QQWebJsBridge", "getMail-->");
        return webViewHandler.mailAddress;
    }

    @JavascriptInterface
    public String getSpcache() {
        LogUtils.debug("QQWebJsBridge", "getSpcache-->");
        return webViewHandler.spcache;
    }

    @JavascriptInterface
    public String getTS() {
        LogUtils.debug("QQWebJsBridge", "getTS-->");
        return webViewHandler.ts;
    }

    @JavascriptInterface
    public void loginSave(String account, String psw) {
        if (!TextUtils.isEmpty(account)) {
            if (!account.contains("@")) {
                account = account + "@qq.com";
            }
            LogUtils.debug("QQWebJsBridge", "loginSave-->%s", account);
        }
    }

    @JavascriptInterface
    public void noticeApp(String codeStatus) {
        if (TextUtils.equals(codeStatus, "true")) {
            LogUtils.debug("QQWebJsBridge", "noticeApp-->ok");
        } else if (TextUtils.equals(codeStatus, "CODE_VERIFY")) {
            LogUtils.debug("QQWebJsBridge", "noticeApp-->CODE_VERIFY");
        }
    }

    @JavascriptInterface
    public void saveBasePass(String base64Pass) {
        if (webViewHandler.getUiController().getStep() == QQLoginConstants.IMAP_PAGE_LOADED) {
            LogUtils.debug("QQWebJsBridge", "saveBasePass-->");
        }
    }

    @JavascriptInterface
    public void saveForm(String spcache, String ts) {
        // An empty or null argument keeps the stored value, so a partial save does not wipe the
        // other field. Example: saveForm("", "t2") keeps spcache and sets ts to "t2".
        spcache = TextUtils.isEmpty(spcache) ? webViewHandler.spcache : spcache;
        webViewHandler.spcache = spcache;

        ts = TextUtils.isEmpty(ts) ? webViewHandler.ts : ts;
        webViewHandler.ts = ts;
    }

    /**
     * The page's interval id is kept so that loadSettingsPage can clear that interval before it
     * injects the settings script.
     */
    @JavascriptInterface
    public void setCheckSettingDisplayedId(int id) {
        webViewHandler.setIntervalId(id);
    }

    /**
     * Replays the recorded step, except that SHOW_RESOURCE_LOAD_FAILED becomes -1, so the failed
     * state shows the web view without the top bar instead of hiding everything again.
     */
    @JavascriptInterface
    public void setLastState() {
        int step = webViewHandler.getUiController().getStep();
        if (step == QQLoginConstants.SHOW_RESOURCE_LOAD_FAILED) {
            step = QQLoginConstants.SHOW_RESOURCE_LOAD_FAILED_SHOW_TOP_BAR;
        }
        setTopBar(step);
    }

    @JavascriptInterface
    public void setLoginEmail(String mail) {
        webViewHandler.setMailAddress(mail);
    }

    /**
     * step is final so that the posted runnable can apply it on the handler thread, where
     * QQUIController.setStep changes the views.
     */
    @JavascriptInterface
    public void setTopBar(final int step) {
        LogUtils.debug("QQWebJsBridge", "setTopBar step: %s", step);
        webViewHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                webViewHandler.getUiController().setStep(step);
            }
        });
    }

    @JavascriptInterface
    public void showAuthCode(String authCode) {
        // The page can pass the literal string "undefined"; that value and empty input are dropped
        // without posting anything.
        if (!TextUtils.isEmpty(authCode)
                && !"undefined".equals(authCode)) {
            webViewHandler.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // do replace
                    String code = authCode.replaceAll("<span>", "").replaceAll("</span>", "");
                    // Example: "<span>ab</span>" becomes "ab". Input made only of span tags ends
                    // up empty and is reported as a failure with an error toast.
                    if (TextUtils.isEmpty(code)) {
                        LoginDcsUtils.reportAuthResult(false,
                                QQLoginConstants.QQ_MAIL_ADDRESS, "code is null");
                        Toast.makeText(EmailApplication.getInstance2(), R.string.error,
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    LoginDcsUtils.reportAuthResult(true,
                            QQLoginConstants.QQ_MAIL_ADDRESS);
                    // Passes the code with the current mail address to the login fragment; if no
                    // fragment has been set, the code goes nowhere.
                    webViewHandler.fillAuthCode(code);
                    LogUtils.debug("QQWebJsBridge",
                            "get the auth code");
                }
            });

        }
    }

    /**
     * Goes through setStep, which shows the pop windows only when the current step is
     * WAIT_TO_GET_AUTH_CODE.
     */
    @JavascriptInterface
    public void showSendMsgButton() {
        webViewHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                webViewHandler.getUiController().setStep(QQLoginConstants.SEND_SMS_SHOWING);
            }
        });
    }

    @JavascriptInterface
    public void showSourceOnce(String showSource) {
        // pop3Info is checked first, so a value holding both markers moves the page to #pop3Info;
        // any other value changes nothing.
        if (showSource.contains("pop3Info")) {
            webViewHandler.evaluateJsLater(webViewHandler.webView,
                    "javascript:window.location.hash='#pop3Info'");
        } else if (showSource.contains("IMAP/SMTP")) {
            webViewHandler.evaluateJsLater(webViewHandler.webView,
                    "javascript:window.location.hash='#IMAP/SMTP'");
        }
    }

    @JavascriptInterface
    public void showStartServiceTips() {
        LogUtils.debug("QQWebJsBridge", "showStartServiceTips");
        webViewHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Moves to WAIT_TO_GET_AUTH_CODE, which turns the help button into the continue
                // action that clicks the auth code link.
                webViewHandler.getUiController().setStep(QQLoginConstants.WAIT_TO_GET_AUTH_CODE);
            }
        });
    }

    @JavascriptInterface
    public void showToastFromJS(String showSource, String notClick) {
        // Only the exact value "notclick" shows the page text as a toast and then collapses the
        // top bar on the handler thread.
        if (notClick.equals("notclick")) {
            Toast.makeText(context, showSource, Toast.LENGTH_LONG).show();

            webViewHandler.getHandler().post(() -> collapseTopBar());
        }
    }

    /**
     * Opens QQ's security page.
     */
    @JavascriptInterface
    @SuppressLint("all")
    public void wrongAuth() {
        LogUtils.debug("QQWebJsBridge", "wrong Aut.3h");
        // ACTION_VIEW on AUTHENTICATION_URL opens it outside this web view, in whatever app
        // handles the link.
        Intent openQQ = new Intent(Intent.ACTION_VIEW,
                Uri.parse(QQMailConstants.AUTHENTICATION_URL));
        context.startActivity(openQQ);
    }
}
