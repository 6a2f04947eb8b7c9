/*
 * Turns HTML into an editable document in a WebView and reads the edited HTML back out.
 * loadHtmlData marks the first body tag contentEditable, or wraps a fragment in an editor page,
 * before loading. Init registers a JavaScriptInterface that shares mHtmlContent, so getHtmlByJS
 * asks the page for its markup and getHtml then blocks on that object until the page's callback
 * fills it, and strips the editable marker. The first focus gain snapshots the body on a
 * background thread, and later getHtml calls set the dirty flag by comparing against that
 * snapshot.
 */
package com.huawei.mail.compose;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.baseutils.LogUtils;
import com.android.mail.browse.MessageWebView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class EditableWebView extends WebView implements View.OnFocusChangeListener {
    /**
     * Shared with the JavaScriptInterface; its monitor carries the HTML hand-off between the page
     * callback and getHtml.
     */
    private HtmlContent mHtmlContent = new HtmlContent();
    
    private MessageWebView.JsResultWebChromeClient mChromeClient = new MessageWebView.JsResultWebChromeClient();
    
    /**
     * HTML captured on the first focus gain; it stays null until then, and getHtml compares later
     * reads against it.
     */
    private String mOriginalBody;
    
    /**
     * Written only by getHtml.
     */
    private boolean mIsBodyDirty;
    
    //notes: 光标是否获得焦点
    private boolean mIsFocusChanged;
    
    public EditableWebView(Context context) {
        super(context);
        Init();
    }

    public EditableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init();
    }

    public EditableWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Init();
    }

    public void loadHtmlData(String htmlData) {
        loadDataWithBaseURL(null, insetContentEditableTag(htmlData), "text/html", "utf-8", null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void Init() {
        setSoundEffectsEnabled(false);
        // JavaScript is needed both for the editor page script and for calls through the
        // "aliasInHtml" bridge that getHtmlByJS relies on.
        getSettings().setJavaScriptEnabled(true);
        synchronized (mHtmlContent) {
            addJavascriptInterface(new JavaScriptInterface(this, mHtmlContent), "aliasInHtml");
        }
        
        setWebViewClient(new WebViewClient() {
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from navigating when a link in the body is
                // followed, so the edited content stays loaded.
                return true;
            }
            
        });
        
        setWebChromeClient(mChromeClient);
        
        setOnFocusChangeListener(this);
    }

    private String insetContentEditableTag(String data) {
        // Only the first body tag, in any letter case, is rewritten.
        Pattern insetSelect = Pattern.compile("<\\s*body[^>]*>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        Matcher hasEditTag = insetSelect.matcher(data);
        if (hasEditTag.find()) {
            // Any existing contentEditable attribute, quoted or not, is removed first so the tag
            // ends up with exactly one.
            String bodyTagContent = hasEditTag.group().replaceAll("\\s+(?i)contentEditable\\s*=\\s*\"?(?i)true\"?", "").replaceAll(
                    "\\s+(?i)contentEditable\\s*=\\s*\"?(?i)false\"?", "");
            try {
                // The first "body" in the tag text is the tag name, so <body id="main"> becomes
                // <body contentEditable=true id="main">.
                bodyTagContent = bodyTagContent.replaceFirst("(?i)body", "body contentEditable=true");
                String contains = hasEditTag.group();
                // indexOf lands on the matched tag, because any earlier copy of the same text
                // would itself have been the first match.
                int containNeedPutIndex = data.indexOf(contains);
                int nextStart = containNeedPutIndex + contains.length();
                String preStr = data.substring(0, containNeedPutIndex);
                String nextStr = data.substring(nextStart);
                data = preStr + bodyTagContent + nextStr;
            } catch (PatternSyntaxException ex) {
                LogUtils.e("EditableWebView", "insetContentEditableTag->replace html failed, PatternSyntaxException ex: ", ex);
            } catch (Exception ex) {
                LogUtils.e("EditableWebView", "insetContentEditableTag->replace bodyTagContent failed, Exception ex: ", ex);
            }
        } else {
            // Without a body tag the input is treated as a fragment and spliced in just before
            // </body> of a page whose body is already editable and which loads the editor script.
            String includeBodyTag = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; " 
                    + "charset=UTF-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, "
                    + "user-scalable=no, maximum-scale=1.0\"><script src=\"file:///android_asset/htmleditor/html_script.js\"></script></head>"
                    + "<body id=\"main\" style=\"margin:0;padding:0\" onload=\"load()\" dir=\"auto\" contentEditable=true>" 
                    + "</body></html>";
            int putIndex = includeBodyTag.indexOf("</body>");
            String preStr = includeBodyTag.substring(0, putIndex);
            String nextStr = includeBodyTag.substring(putIndex);
            data = preStr + data + nextStr;
        }
        return data;
    }

    /**
     * Clears the previous result before asking the page, so a following getHtml waits for fresh
     * markup instead of returning stale text; call this first.
     */
    public void getHtmlByJS() {
        synchronized (mHtmlContent) {
            mHtmlContent.mHtml = null;
            loadUrl("javascript:window.aliasInHtml.getHTML(document.documentElement.outerHTML);");
        }
    }
    
    /**
     * Blocks the calling thread until JavaScriptInterface.getHTML stores the markup and notifies.
     * Without a prior getHtmlByJS it returns the previous result, or waits for the next page
     * callback if there is none. It also updates mIsBodyDirty.
     */
    public String getHtml() {
        String body = null;
        synchronized (mHtmlContent) {
            while (mHtmlContent.mHtml == null) {
                try {
                    mHtmlContent.wait();
                } catch (Exception e) {
                    LogUtils.e("EditableWebView", "getHtml-->Exception");
                    continue;
                }
                break;
            }
            body = mHtmlContent.mHtml;
        }
        
        String html = removeContentEditableTag(body);
        // TextUtils.equals treats two nulls as equal and a null against text as different.
        mIsBodyDirty = !TextUtils.equals(mOriginalBody, html);
        
        return html;
    }

    /**
     * True only after a first focus gain, and only once the page script has reported an edit
     * through onBodyChanged.
     */
    public boolean isBodyChanged(){
        return mIsFocusChanged && mHtmlContent.mChanged;
    }
    
    public boolean isBodyDirty() {
        // Before a first focus gain the dirty flag is ignored and false is returned.
        return mIsFocusChanged? mIsBodyDirty : false;
    }
    
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus does nothing.
        if (!hasFocus) {
            return;
        }
        
        mIsFocusChanged = true;
        
        getHtmlByJS();
        // getHtml blocks, so the snapshot is taken off the calling thread. Once it is taken the
        // listener is removed, and later focus gains skip this method.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (null == mOriginalBody) {
                    mOriginalBody = getHtml();
                    setOnFocusChangeListener(null);
                }
            }
        }).start();
        loadUrl("javascript:setCursorAtBodyBeginIfNeed()");
    }
    
    /**
     * Reverses insetContentEditableTag on the first body tag only: <body contentEditable="true"
     * id="main"> becomes <body id="main">. Input with no body tag is returned unchanged.
     */
    private String removeContentEditableTag(String body) {
        Pattern removeSelect = Pattern.compile("<\\s*body[^>]*>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        Matcher hasEditTag = removeSelect.matcher(body);
        if (hasEditTag.find()) {
            String contains = hasEditTag.group();
            String bodyTagContent = contains.replaceAll("\\s+(?i)contentEditable\\s*=\\s*\"?(?i)true\"?", "").replaceAll(
                    "\\s+(?i)contentEditable\\s*=\\s*\"?(?i)false\"?", "");
            int containNeedPutIndex = body.indexOf(contains);
            int nextStart = containNeedPutIndex + contains.length();
            String preStr = body.substring(0, containNeedPutIndex);
            String nextStr = body.substring(nextStart);
            body = preStr + bodyTagContent + nextStr;
            LogUtils.d("EditableWebView", "removeContentEditableTag---->html = " + body);
        }

        return body;
    }
    
    public boolean isFocusChanged() {
        return mIsFocusChanged;
    }
    
    @Override
    public void destroy() {
        // JavaScript is switched off and the view is detached from its parent before the WebView
        // itself is torn down.
        getSettings().setJavaScriptEnabled(false);
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        super.destroy();
    }
    
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // WebView still handles the event but reports it as unconsumed, so it can be passed on.
        super.onGenericMotionEvent(event);
        return false;
    }
    
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
            int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // The vertical delta and position are passed as zero, so only horizontal over-scroll is
        // applied here.
        return super.overScrollBy(deltaX, 0, scrollX, 0, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }
    
}
