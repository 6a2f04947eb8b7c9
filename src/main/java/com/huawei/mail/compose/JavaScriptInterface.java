/*
 * Exposes methods that the editor page calls. getHTML stores the page's markup in the shared
 * HtmlContent and wakes the thread waiting on it, and onBodyChanged sets the edit flag. The other
 * methods scroll the caret rectangle into view or report the hosting view's state back to the
 * script.
 */
package com.huawei.mail.compose;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.android.baseutils.LogUtils;
import com.huawei.email.activity.AccountSettingsSignature;
import com.android.email.compose.ComposeActivity;
import com.huawei.emailcommon.utility.HwUtils;

public class JavaScriptInterface {
    private static final String TAG = "JavaScriptInterface";
    
    private WebView mWebView;
    
    private HtmlContent mHtmlContent;
    
    /**
     * Keeps the same HtmlContent the view synchronizes on, so both sides use one monitor.
     */
    public JavaScriptInterface(WebView webView, HtmlContent htmlContent) {
        mWebView = webView;
        synchronized (htmlContent) {
            mHtmlContent = htmlContent;
        }
    }
    
    /**
     * Bridge calls arrive off the UI thread, so the scroll request is posted to it; the view's
     * context must be an Activity or the cast throws.
     */
    @JavascriptInterface
    public void updateRangePosition(final int l,final  int t, final int r, final int b) {
        ((Activity)mWebView.getContext()).runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                //将页面返回的坐标按屏幕密度换算为像素后进行调用
                float density = mWebView.getContext().getResources().getDisplayMetrics().density;
                // With density 2.0, a page rectangle of 10,20,110,40 becomes 20,40,220,80 pixels.
                int left = (int) (l * density);
                int top = (int) (t * density);
                int right = (int) (r * density);
                int bottom = (int) (b * density);
                LogUtils.d("JavaScriptInterface", "updateRangePosition->left: " + left + " top: " + top + " right: " + right + " bottom: " +bottom);
                mWebView.requestRectangleOnScreen(new Rect(left,top,right,bottom));
            }
        });
    }
    
    @JavascriptInterface
    public void getHTML(String html) {
        synchronized (mHtmlContent) {
            mHtmlContent.mHtml = html;
            // The value is set and notify is called under the lock getHtml waits on, so the waiter
            // sees the new value.
            mHtmlContent.notify();
        }
    }
    
    @JavascriptInterface
    public void onBodyChanged() {
        // Stays true once set; nothing shown resets it.
        mHtmlContent.mChanged = true;
    }
    
    @JavascriptInterface
    public void showSoftInput() {
        HwUtils.showSoftInput(mWebView.getContext(), mWebView);
    }
    
    @JavascriptInterface
    public boolean isWebViewFocus() {
       return mWebView.hasFocus();
    }
    
    @JavascriptInterface
    public boolean isSettingSignature() {
        Context context = mWebView.getContext();
        // True when the view is hosted by the signature settings screen.
        if (context instanceof AccountSettingsSignature) {
            return true;
        } else {
            return false;
        }
    }
    
    @JavascriptInterface
    public boolean isEditingDraft() {
        Context context = mWebView.getContext();
        // Any context other than ComposeActivity reports false.
        if (context instanceof ComposeActivity) {
            return ((ComposeActivity) context).isEdittingDraft();
        } else {
            return false;
        }
    }
}
