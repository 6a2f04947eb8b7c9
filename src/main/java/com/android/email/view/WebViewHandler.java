/*
 * Posts HTML pages and script strings to a WebView on the looper passed to the constructor.
 * sendHtml and sendJavascript wrap the string in a Message with code 0 or 1, and handleMessage
 * then loads the page or evaluates the script on that looper's thread. After release, queued and
 * later messages are dropped.
 */
package com.android.email.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

public class WebViewHandler extends Handler {
    /**
     * Set only by release and read only in handleMessage; nothing resets it to false.
     */
    protected boolean released;
    private WebView webView;

    public WebViewHandler(final Looper looper, final WebView webView) {
        super(looper);
        this.webView = webView;
    }

    public void release() {
        released = true;
    }

    public void sendJavascript(final String script) {
        final Message msg = new Message();
        msg.obj = script;
        msg.what = 1;
        sendMessage(msg);
    }

    public void sendHtml(final String html) {
        final Message msg = new Message();
        msg.obj = html;
        msg.what = 0;
        sendMessage(msg);
    }

    @Override
    public void handleMessage(final Message msg) {
        super.handleMessage(msg);
        if (released) {
            return;
        }
        // Code 0 loads the string as the page body with a text/html, utf-8 type. Code 1 evaluates
        // it and ignores the result. Any other code does nothing.
        switch (msg.what) {
            case 0:
                if (webView != null) {
                    webView.loadDataWithBaseURL("http://", (String) msg.obj,
                            "text/html", "utf-8", null);
                }
                break;
            case 1:
                if (webView != null) {
                    webView.evaluateJavascript((String) msg.obj, null);
                }
                break;
            default:
                break;
        }
    }
}
