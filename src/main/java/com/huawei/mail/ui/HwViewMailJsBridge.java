/*
 * Exposes methods to JavaScript running in the conversation WebView through @JavascriptInterface.
 * Apart from checkImgSrc, each method forwards straight to mCallback, the controller passed to the
 * constructor, so hyperlinking, inline image lookup, page scaling and height updates are driven by
 * the page script calling in. WebView runs these calls on its own background thread rather than
 * the UI thread, and several methods log the thread id.
 */
package com.huawei.mail.ui;

import android.webkit.JavascriptInterface;

import com.android.baseutils.LogUtils;
import com.android.mail.ui.MailJsBridge;
import com.android.mail.ui.SecureConversationViewController;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HwViewMailJsBridge extends MailJsBridge {
    private static final String TAG = "HwViewMailJsBridge";
    /**
     * Case-insensitive and anchored at the end, so photo.JPG matches while photo.jpg?x=1 does not.
     */
    private static final Pattern IMG_PATTERN = Pattern.compile(".(png|jpg|jpeg|gif|bmp)$", Pattern.CASE_INSENSITIVE);

    public HwViewMailJsBridge(SecureConversationViewController callback) {
        super(callback);
    }

    @JavascriptInterface
    public final void linkBody(String body) {
        LogUtils.d(TAG, "linkBody->thread id=" + Thread.currentThread().getId());
        // Hands the body sent by the page to the controller's hyperlink task.
        mCallback.startHyperlinkTask(body);
    }

    @JavascriptInterface
    public final String getLinkedBody() {
        return mCallback.getLinkedBody();
    }

    @JavascriptInterface
    public final String getPendingUpdateInlineImgContentUri(String fakeUri) {
        LogUtils.d(TAG, "getPendingUpdateInlineImgContentUri->thread id="
                + Thread.currentThread().getId() + ", cid=" + fakeUri);
        return mCallback.getPendingUpdateInlineImgContentUri(fakeUri);
    }

    @JavascriptInterface
    public final void showImgPromptButton() {
        LogUtils.d(TAG, "showImgPromptButtonIfNeeded->thread id=" + Thread.currentThread().getId());
        mCallback.showImgPromptButtonIfNeeded();
    }

    @JavascriptInterface
    public final int getWebviewWidthInDp() {
        LogUtils.d(TAG, "getWebviewWidthInDp->thread id=" + Thread.currentThread().getId());
        return mCallback.getWebViewWidthInDpInController();
    }

    @JavascriptInterface
    public final void scalePageToFitScreen(float scale) {
        LogUtils.d(TAG, "scalePageToFitScreen->thread id=" + Thread.currentThread().getId());
        mCallback.scalePage(scale);
    }

    @JavascriptInterface
    public final float getWebviewDensity() {
        LogUtils.d(TAG, "getWebviewDensity->thread id=" + Thread.currentThread().getId());
        return mCallback.getWebviewDensityInController();
    }

    @JavascriptInterface
    public final void setWebviewHeight() {
        mCallback.setWebviewHeightOnUiThread();
    }

    @JavascriptInterface
    public final int checkImgSrc(String content) {
        // Returns 1 when the content ends in one of the listed image extensions, otherwise 0.
        Matcher imgm = IMG_PATTERN.matcher(content);
        return imgm.find() ? 1 : 0;
    }

    @JavascriptInterface
    public final void notifyReplaceBodyFinished() {
        // Clears the controller's linking flag once the page reports that it has replaced the
        // body.
        mCallback.setLinkingBody(false);
    }
}
