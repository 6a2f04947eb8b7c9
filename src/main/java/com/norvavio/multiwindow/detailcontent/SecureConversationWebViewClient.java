/*
 * Sizes the message WebView to its content and finishes page loading on behalf of
 * SecureConversationViewController. Height reports arrive in onDomHeightAvailable, which is also
 * asked for by script when the scale changes, and set the layout height to the DOM height times
 * the scale. When the page finishes, downloaded inline images are pushed into it by script and
 * their map is cleared, then the controller and optional listener are told.
 */
package com.norvavio.multiwindow.detailcontent;

import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.email.sdk.api.Account2;
import com.velberia.mail.browse.MessageWebView;
import com.velberia.mail.ui.ConversationWebViewClient;
import com.velberia.mail.ui.SecureConversationViewController;

import java.util.Map;

import util.ToastUtils;

/**
 * 自定义WebViewClient
 */
public class SecureConversationWebViewClient extends ConversationWebViewClient {

    private final SecureConversationViewController mViewController;
    /**
     * The last rounded DOM height, or 0 before the first report.
     */
    private int webViewHeight;
    public float scale;
    private final WebviewPageFinishListener mListener;
    private final Map<String, String> mDownloadedInlines;

    public SecureConversationWebViewClient(Account2 account, Map<String, String> downloadedInlines,
                                           SecureConversationViewController viewController, WebviewPageFinishListener listener) {
        super(account);
        mDownloadedInlines = downloadedInlines;
        mViewController = viewController;
        mListener = listener;
    }


    public void onDomHeightAvailable(final MessageWebView view, float domHeight, float scale) {
        // Adding .5 before rounding biases the result upward: 100.2 becomes round(100.7), which is
        // 101.
        int newHeight = Math.round(domHeight + .5f);
        final boolean needsResize = (webViewHeight == 0 || webViewHeight != newHeight) || this.scale != scale;
        if (needsResize) {
            this.scale = scale;
            webViewHeight = newHeight;
            /*
            监听页面高度 修改webView的高度
             */
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            // A scale of 0 falls back to display density. Example: DOM height 500 at density 2.0
            // gives round(1000.5), which is 1001 px.
            if (this.scale == 0) {
                this.scale = view.getResources().getDisplayMetrics().density;
            }
            params.height = Math.round(domHeight * this.scale + .5f);
            view.setLayoutParams(params);
        }
    }


    @Override
    public void onPageCommitVisible(WebView view, String url) {
        super.onPageCommitVisible(view, url);
        if (mViewController != null) {
            mViewController.stopLoading();
            // One second after the page becomes visible, the height is checked again, and a
            // content height of 0 is passed on as true.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MessageWebView messageWebView = (MessageWebView) view;
                    if (!messageWebView.shouldCheckContentHeight()) {
                        return;
                    }
                    // 再次检测页面高度
                    int contentHeight = messageWebView.getContentHeight();
                    mViewController.loadContentHeight(contentHeight == 0);
                }
            }, 1000);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        mViewController.onPageFinished();
        // Each entry calls updateSrc with its escaped key and value. The map is then cleared so a
        // later page finish does not send them again.
        if (!mDownloadedInlines.isEmpty()) {
            for (Map.Entry<String, String> entry : mDownloadedInlines.entrySet()) {
                ToastUtils.loadJavascript(view, "javascript:updateSrc('" + escapeJsString(entry.getKey()) + "','" + escapeJsString(entry.getValue()) + "')");
            }
            mDownloadedInlines.clear();
        }
        mViewController.stopLoading();
        mViewController.pageFinished = true;
        if (mListener != null) {
            mListener.onPageFinish(view, url);
        }
    }

    // 转义JS字符串中的反斜杠和单引号
    private static String escapeJsString(String value) {
        // Backslashes are escaped first so the backslashes added before quotes are not doubled.
        // Example: it's becomes it\'s.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        mViewController.onRenderProcessGone();
        // The report records whether the renderer crashed, and the default handler's result is
        // returned.
        UIMessageBodySync.Companion.reportBodyLoadStatus(getAccount(),
                47,
                "onRenderProcessGone didCrash: " + detail.didCrash());
        return super.onRenderProcessGone(view, detail);
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        super.onScaleChanged(view, oldScale, newScale);
        // Only a MessageWebView that asks for updates gets the script. The new scale is passed
        // along so onDomHeightAvailable can resize.
        if (view instanceof MessageWebView && ((MessageWebView)view).shouldUpdateDomHeight()) {
            ToastUtils.loadJavascript(view, "javascript:mailJs.onDOMHeightAvailable(document.body.scrollHeight," + newScale + ")");
        }
    }

    public interface WebviewPageFinishListener {
        void onPageFinish(WebView view, String url);
    }

}
