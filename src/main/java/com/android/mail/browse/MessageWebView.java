package com.android.mail.browse;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The Huawei build's web views of a message. What its editors use of it: the chrome client that
 * answers a page's script dialogs at once, so that none shows over the editor.
 */
public class MessageWebView {

    /** Confirms the page's alerts, confirmations and prompts (a prompt gets its default value). */
    public static class JsResultWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                JsPromptResult result) {
            result.confirm(defaultValue);
            return true;
        }
    }
}
