package com.android.email.view;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.webkit.WebView;

import com.amazon.kcp.pim.commonui.WebViewContextMenu;
import com.amazon.pim.metrics.EmailMetricsLoggingHelper;
import com.amazon.pim.platform.widget.PlatWebView;
import com.android.email.activity.MessageWebViewHandler;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.utility.EmailAsyncTask;

import java.util.List;

/**
 * WebView whose touch, scroll and fling handling goes through a MessageWebViewHandler when one is
 * set. It can also hold its vertical scroll position while locked.
 */
public class ScrollLockingWebView extends PlatWebView implements View.OnLongClickListener {
    private static String TAG = "ScrollLockingWebView";

    private Context mContext;
    private boolean mInitialLoad = true;
    public MessageWebViewHandler mWebViewHandler;
    private boolean mLockScroll;
    private int mLockScrollY;
    private WebViewContextMenu mWebViewContextMenu;

    public long mMessageId;
    public int mGroupPosition;

    /** The vertical velocity of the last fling over the message view list, which the list hands on to this view. */
    public float mForceFlingY;

    /** Whether the list may put this view back at its top after a fling it took over. */
    public boolean mResetPosition;

    /** Whether a new message was bound to this view and is still to be shown. */
    public boolean mBindNew;

    /** The message view list this view's page is shown in (set by its adapter). */
    private MessageViewListView mMainView;

    /** Told of a long press on a picture in the page. */
    private OnImagePressListener mOnImagePressListener;

    /** Hears of a long press on a picture of the page, with the picture's uri. */
    public interface OnImagePressListener {
        void onImageLongPressed(ScrollLockingWebView pressedView, Uri uri);
    }

    /** Lays the web view out again once the list it is shown in has taken a new height. */
    public static class RequestWebViewLayoutWorker implements Runnable {
        private final PlatWebView mWebView;
        private final int mHeight;
        private final boolean mForce;

        public RequestWebViewLayoutWorker(PlatWebView webView, int height, boolean force) {
            mWebView = webView;
            mHeight = height;
            mForce = force;
        }

        /** A forced request always lays the view out; another only when its height is not the list's. */
        @Override
        public void run() {
            if (mWebView != null && (mForce || mWebView.getHeight() != mHeight)) {
                mWebView.requestLayout();
            }
        }
    }

    public void setMainView(MessageViewListView mainView) {
        mMainView = mainView;
    }

    public void setOnItemPressListener(OnImagePressListener listener) {
        mOnImagePressListener = listener;
    }

    /** Whether text of the page is being selected (its handler's answer; none without one). */
    public boolean isTextBeingSelected() {
        return mWebViewHandler != null && mWebViewHandler.isTextBeingSelected();
    }

    public ScrollLockingWebView(Context context) {
        super(context);
        init(context);
    }

    public ScrollLockingWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScrollLockingWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * All constructors share this setup. Long presses go to onLongClick below. The context menu is
     * only built when the context is an Activity, so mWebViewContextMenu stays null otherwise.
     */
    private void init(Context context) {
        mContext = context;
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        setVerticalScrollBarEnabled(false);
        setOnLongClickListener(this);

        if (context instanceof Activity) {
            mWebViewContextMenu = new WebViewContextMenu((Activity) context);
            setOnCreateContextMenuListener(mWebViewContextMenu);
        }
    }

    @Override
    public void notifyPageStarted() {
        // mWebViewHandler may not be set yet, so it is null-checked here.
        if (mInitialLoad && mWebViewHandler != null) {
            // The flag is cleared before the callback, so onFirstMessageLoaded fires once until
            // resetFirstMessage sets it again.
            mInitialLoad = false;
            mWebViewHandler.onFirstMessageLoaded();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);

        if (mWebViewHandler != null) {
            mWebViewHandler.onWebViewSizeChanged(h);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Without a handler, fall back to the default touch handling.
        return (mWebViewHandler != null) ?
                mWebViewHandler.onWebViewTouchEvent(e) :
                bypassInterceptionTouchEvent(e);
    }

    /**
     * Lets the handler reach the stock WebView touch handling without re-entering this class's
     * onTouchEvent.
     */
    public boolean bypassInterceptionTouchEvent(MotionEvent e) {
        return super.onTouchEvent(e);
    }

    public void setWebViewHandler(MessageWebViewHandler webViewHandler) {
        mWebViewHandler = webViewHandler;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The handler must be set before any scroll happens. Only the horizontal positions are
        // passed to it.
        if (mWebViewHandler != null) {
            mWebViewHandler.onScrollChanged(l, oldl);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public void computeScroll() {
        // While locked, every scroll computation snaps back to the saved Y. Once the view can no
        // longer scroll down, the position is left alone.
        if (mLockScroll) {
            if (canScrollVertically(1)) {
                setScrollY(mLockScrollY);
            }
        } else if (mWebViewHandler == null
                || !mWebViewHandler.computeScroll(ViewGestureHelper.TargetViewType.WebView, this)) {
            // The default scroll computation runs only when the handler reports that it did not
            // handle the scroll.
            super.computeScroll();
        }
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent e) {
        // Leave generic motion events unconsumed
        return false;
    }

    /**
     * Adds up getTop() along the parent chain until it reaches a MessageDetailsConversationBody, the
     * message view list it is shown in, or the root. That ancestor's own top is not added. Example: top 40 inside a parent at 200 gives
     * 240.
     */
    public int getDistanceFromTop() {
        int top = getTop();
        View tempView = this;

        while (true) {
            ViewParent parent = tempView.getParent();

            if (parent == null || parent instanceof MessageDetailsConversationBody || parent == mMainView) {
                return top;
            } else {
                // Every parent before the stopping point is cast to View.
                tempView = (View)parent;
                top += tempView.getTop();
            }
        }
    }

    public int getMaxScrollPosition() {
        // Largest useful scrollY: scroll range minus visible height. Example: range 3000, height
        // 800, padding 20 and 20 gives 3000 - 760 = 2240.
        return super.computeVerticalScrollRange() - (getHeight() - getPaddingTop() - getPaddingBottom());
    }

    /**
     * After destroy() the WebView must not be used again.
     */
    public void destroyView() {
        this.setOnCreateContextMenuListener(null);
        this.stopLoading();
        this.freeMemory();
        this.destroy();
    }

    @Override
    public boolean onLongClick(View view) {
        // We want to make sure that the view that received the LongClick event was an image
        MessageWebViewHandler webViewHandler =  getWebViewHandler();
        WebView.HitTestResult hr = getHitTestResult();

        // With no hit result or no extra, the long press is not consumed.
        if (hr == null) {
            return false;
        }

        String extra = hr.getExtra();

        if (extra == null) {
            return false;
        }

        int type = hr.getType();

        // Only image hits are handled. Links and text return false, so the normal long-press
        // handling, such as the context menu, still runs.
        if (type == WebView.HitTestResult.IMAGE_TYPE ||
                type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            Uri uri = Uri.parse(extra);
            if (mOnImagePressListener != null) {
                mOnImagePressListener.onImageLongPressed(this, uri);
                return true;
            }
            String scheme = uri.getScheme();

            // Only content: URIs count as attachments. The second path segment is parsed as the
            // attachment id; for example, path segments [a, 42] give 42.
            if ("content".equals(scheme)) {
                List<String> pathSegments = uri.getPathSegments();

                if (pathSegments.size() < 2) {
                    return false;
                }

                long attachmentId;
                try {
                    attachmentId = Long.valueOf(pathSegments.get(1));
                } catch (NumberFormatException e) {
                    return false;
                }
                webViewHandler.onItemLongPressed(attachmentId);
                EmailMetricsLoggingHelper.incrementCounters(EmailMetricsLoggingHelper.Components.EMAIL_MESSAGE_DETAILS, EmailMetricsLoggingHelper.Events.MESSAGE_CONTENTS_LONG_PRESS, EmailMetricsLoggingHelper.MessageContentLongPress.LONG_PRESS_TARGET_ATTACHED_IMAGE);
                return true;
            }
            return false;
        }

        return false;
    }

    public MessageWebViewHandler getWebViewHandler() {
        return mWebViewHandler;
    }

    /**
     * Resets the flag that determines if this webview is loading the first message
     */
    public void resetFirstMessage() {
        // The flag is reset at once, but the account lookup runs off the UI thread. mMessageId is
        // read when the task runs, not when it is scheduled.
        mInitialLoad = true;

        EmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {

                // set the message's account name on the context menu
                if (mWebViewContextMenu != null) {
                    Account acc = Account.getAccountForMessageId(mContext, mMessageId);
                    // If no account is found, the menu keeps its previous account name.
                    if (acc != null) {
                        mWebViewContextMenu.setAccountName(acc.mEmailAddress);
                    }
                }
            }
        });
    }

    public int getWidthWithoutPadding() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    /**
     * Releases the lock set by lockScrollPosition.
     */
    public void onTouchIntercepted() {
        mLockScroll = false;
    }

    /**
     * Saves the current Y; from then on computeScroll keeps restoring it until onTouchIntercepted.
     */
    public void lockScrollPosition() {
        mLockScroll = true;
        mLockScrollY = getScrollY();
    }
}
