/*
 * Object exposed to a web view's JavaScript through methods annotated with @JavascriptInterface,
 * which page script can call. In this form each method only logs that it was entered, then returns
 * an empty string, 0 or nothing. The controller passed to the constructor is kept in a protected
 * field.
 */
package com.android.mail.ui;

import android.webkit.JavascriptInterface;

import com.android.baseutils.LogUtils;

public class MailJsBridge {
    private static final String TAG = "MailJsBridge";
    protected SecureConversationViewController mCallback;

    public MailJsBridge(SecureConversationViewController cb) {
        mCallback = cb;
    }

    @JavascriptInterface
    public void onWebContentGeometryChange(String[] overlayTopStrs, String[] overlayBottomStrs) {
        // The log text names the parameters but not their values, so the array contents are never
        // written to the log.
        LogUtils.d(TAG, "onWebContentGeometryChange-> overlayTopStrs=, overlayBottomStrs");
    }

    @JavascriptInterface
    public String getTempMessageBodies() {
        LogUtils.d(TAG, "getTempMessageBodies->enter, return empty string");
        // Script calling this always receives an empty string, whatever message bodies exist.
        return "";
    }

    @JavascriptInterface
    public String getMessageBody(String domId) {
        LogUtils.d(TAG, "getMessageBody->enter, return empty string");
        return "";
    }

    @JavascriptInterface
    public String getMessageSender(String domId) {
        LogUtils.d(TAG, "getMessageSender->enter, return empty string");
        return "";
    }

    @JavascriptInterface
    public void onContentReady() {
        LogUtils.d(TAG, "onContentReady->enter");
    }

    @JavascriptInterface
    public float getScrollYPercent() {
        LogUtils.d(TAG, "getScrollYPercent->enter");
        // Always returns 0, whatever the web view's actual scroll position is.
        return 0;
    }

    @JavascriptInterface
    public void onMessageTransform(String messageDomId, String transformText) {
        LogUtils.d(TAG, "onMessageTransform->enter");
    }

    @JavascriptInterface
    public void onInlineAttachmentsParsed(String[] urls, String[] messageIds) {
        LogUtils.d(TAG, "onInlineAttachmentsParsed->enter");
    }
}
