package com.android.mail.ui;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.android.email.browse.ConversationMessage;
import com.android.email.providers.Attachment;
import com.huawei.mail.ui.HyperlinkAsyncTask;

/**
 * The Huawei build's secure (S/MIME) conversation page controller: its message web view, the
 * loading view over it and the "show pictures" prompt, as far as the page's script bridge
 * (HwViewMailJsBridge) and the S/MIME hooks (HwSecureConversationViewControllerEx) call it. The
 * script calls arrive on the web view's own thread; view changes are posted to the UI thread.
 */
public class SecureConversationViewController implements HyperlinkAsyncTask.Callback {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final WebView mWebView;
    private final View mLoadingView;
    private final View mImgPromptButton;
    private final ConversationMessage mMessage;
    private volatile String mLinkedBody;
    private volatile boolean mLinkingBody;

    public SecureConversationViewController(ConversationMessage message, WebView webView,
            View loadingView, View imgPromptButton) {
        mMessage = message;
        mWebView = webView;
        mLoadingView = loadingView;
        mImgPromptButton = imgPromptButton;
    }

    public ConversationMessage getMessage() {
        return mMessage;
    }

    /** Links the web, e-mail and phone addresses of the body in the background. */
    public void startHyperlinkTask(final String body) {
        mLinkingBody = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                new HyperlinkAsyncTask(SecureConversationViewController.this, body,
                        mWebView.getSettings().getLoadWithOverviewMode()).execute();
            }
        });
    }

    @Override
    public void onAddHyperlinkFinished(String processedText) {
        mLinkedBody = processedText;
    }

    /** The linked body once the task has made it; empty while linking or when nothing changed. */
    public String getLinkedBody() {
        return mLinkedBody == null ? "" : mLinkedBody;
    }

    public void setLinkingBody(boolean linking) {
        mLinkingBody = linking;
        if (!linking) {
            mLinkedBody = null;
        }
    }

    /**
     * The content uri of the message's inline image that the page shows under fakeUri (its
     * "cid:" reference), once the image is on the device; empty until then.
     */
    public String getPendingUpdateInlineImgContentUri(String fakeUri) {
        final ConversationMessage message = mMessage;
        if (message == null || TextUtils.isEmpty(fakeUri)) {
            return "";
        }
        final String cid = fakeUri.startsWith("cid:") ? fakeUri.substring(4) : fakeUri;
        for (Attachment attachment : message.getAttachments()) {
            if (cid.equals(attachment.contentId) && attachment.isPresentLocally()
                    && attachment.contentUri != null) {
                return attachment.contentUri.toString();
            }
        }
        return "";
    }

    /** Shows the "show pictures" prompt unless the message's pictures are always shown. */
    public void showImgPromptButtonIfNeeded() {
        final ConversationMessage message = mMessage;
        if (mImgPromptButton == null || message == null || message.alwaysShowImages) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mImgPromptButton.setVisibility(View.VISIBLE);
            }
        });
    }

    public int getWebViewWidthInDpInController() {
        return (int) (mWebView.getWidth() / getWebviewDensityInController());
    }

    public float getWebviewDensityInController() {
        return mWebView.getResources().getDisplayMetrics().density;
    }

    /** Zooms the page by the factor the script worked out to fit it to the view's width. */
    public void scalePage(final float scale) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mWebView.zoomBy(scale);
            }
        });
    }

    /** The page's height has changed: the web view is measured again. */
    public void setWebviewHeightOnUiThread() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mWebView.requestLayout();
            }
        });
    }

    public void dismissLoadingStatus() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    public void changeWebViewVisState(boolean visible) {
        mWebView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /*
     * What the page's S/MIME hook (HwSecureConversationViewFragmentExImpl) asks of it.
     */

    /** The page's root: the web view's ancestor that the conversation pager holds. */
    public View getRootView() {
        View view = mWebView;
        while (view.getParent() instanceof View
                && !(view.getParent() instanceof androidx.viewpager.widget.ViewPager)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The page's S/MIME bars (signature, encryption): this page shows none. */
    public View getLinearLayout(boolean signature) {
        return null;
    }

    /** The page's secured-message type view: none on this page. */
    public View getDisplayEmailTypeView() {
        return null;
    }

    /** Whether the page's load-more view shows: the page has none. */
    public boolean isLoadMoreViewVisible() {
        return false;
    }

    /** The menu's certificate check: the sender certificate's screen is not in the tree. */
    public void checkCertEvent() {
    }
}
