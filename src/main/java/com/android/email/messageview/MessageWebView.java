/*
 * Extends the mail WebView to show one message body and links it to the page scripts (Controller,
 * Selection, AutoFit) through a JavaScript interface named MessageWebViewJSInterface. Most script
 * callbacks become messages on InnerHandler, tagged with the base URL that loadDataWithBaseURL
 * recorded, so work queued for an earlier load is dropped. Touch and scroll handlers track edge
 * state and call onLoadMore on an upward swipe without scrolling or on reaching the bottom, and
 * they pass each vertical scroll position to registered ScrollListeners. Text selection swaps the
 * platform action mode callback for one whose copy, share, dictionary and web search actions run
 * here, using the selected text the script last reported. Size changes can be throttled, and an
 * optional software layer draws through an offscreen bitmap until onRenderComplete's delay ends.
 */
package com.android.email.messageview;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Browser;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.android.email.Clock;
import com.android.email.EmailUtility;
import com.android.email.Log;
import com.android.email.R;
import com.android.email.Throttle;
import com.android.email.ViewPatternMatching;
import com.android.email.activity.ActivityHelper;
import com.android.email.activity.UiUtilities;
import com.android.emailcommon.mail.MessagingException;
import com.android.email.messageview.newlayout.HtmlConversationTemplates;
import com.android.email.browse.MailWebView;
import com.android.email.messageview.newlayout.MessageViewContainer;
import com.android.email.messageview.newlayout.ScrollNotifier;
import com.android.email.util.EmailFeature;
import com.android.emailcommon.utility.EmailLog;
import com.android.emailcommon.utility.Utility;
import com.android.emailcommon.utility.ViewFileLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageWebView extends MailWebView implements ScrollNotifier {

    /**
     * Prefix put in front of every debug log line from this view, so its lines can be found among
     * the output of other views.
     */
    private final String TAG = "MWV::";

    /**
     * True from ACTION_DOWN until ACTION_UP, CANCEL or OUTSIDE. resetMessageWebView clears it.
     */
    private boolean mIsTouchDown;
    /**
     * Set in onScrollChanged when the horizontal offset equals range minus extent.
     * resetMessageWebView sets it back to true, while the field itself starts false.
     */
    private boolean mIsRight;
    /**
     * Set in onScrollChanged once the view has scrolled down onto the last vertical offset. While
     * it stays true, every further scroll callback calls onLoadMore.
     */
    private boolean mIsBottom;
    /**
     * Becomes true when any scroll callback reports a nonzero horizontal position. Each new
     * touch-down clears it.
     */
    private boolean mIsHorizontalScrollChange = false;

    /**
     * Base URL of the latest load. InnerHandler compares it by reference with the message object,
     * and onSaveHtml uses it as the file name.
     */
    private String mBaseUrl = null;
    private boolean mBodyOpen = true;
    /**
     * Scale used as the autofit threshold in onScaleChanged. The constructor passes the density
     * through initialize, clean resets it to the density, and getInitialScale overwrites it in
     * overview mode.
     */
    private float mInitScale = 0;

    public final String MESSAGE_WEBVIEW_TAG = "MessageWebView";

    /**
     * Set by onUserVisibilityChanged. onDraw only paints through the offscreen bitmap while this
     * is true.
     */
    private boolean mVisible;
    /**
     * When true, onDraw also renders into mBitmap. The runnable scheduled by onRenderComplete
     * turns it off, and so does a failed bitmap allocation.
     */
    private boolean mUseSoftwareLayer;
    /**
     * Offscreen bitmap and its canvas, created lazily in onDraw at the view's size. destroyBitmap
     * drops both together.
     */
    private Bitmap mBitmap;
    private Canvas mCanvas;
    MessageViewContainer mMessageViewContainer;

    private boolean mUseCopyPasteFeature = true;
    /**
     * Finger position at ACTION_DOWN. Release compares against it to measure swipe distance.
     */
    private float mStartX = 1;
    private float mStartY = 1;
    /**
     * Last X seen during ACTION_MOVE. While mSnapScrollMode is 4 it stops updating, and events are
     * pinned to it.
     */
    private float mLastX = 1;
    /**
     * Vertical scroll position at touch-down. If it still matches at release, the content did not
     * scroll during the gesture.
     */
    private int mStartScrollY = 0;
    private int mSnapScrollMode = 0;

    private ViewPatternMatching mPMmanager = null;

    private boolean mDebug = false;

    private final Clock mClock = Clock.INSTANCE;

    /**
     * Size most recently passed to onSizeChanged when size-change throttling is on.
     * performSizeChange always hands this size to the superclass, so a dropped change still
     * updates what the next applied one uses.
     */
    private int mRealWidth = 0;
    private int mRealHeight = 0;
    /**
     * Clock time of the last applied size change. The starting value of -1 makes the first change
     * always look old enough to apply at once.
     */
    private long mLastSizeChangeTime = -1;

    /**
     * Set only when the constructing context is an Activity. URL handling, the out-of-memory exit
     * and the multi-window check do nothing or take the other branch while it is null.
     */
    private Activity mActivity;

    // EmailFeature.IsUseMessageWebViewSizeChange()
    private boolean mIgnoreNext;
    /**
     * While true, onTouchEvent consumes events without passing them to the WebView. Every release
     * or cancel clears it.
     */
    private boolean mIgnoringTouch;
    /**
     * Created in initialize only when size-change throttling is enabled. It runs
     * performSizeChangeDelayed on the main handler after a burst of size changes.
     */
    private Throttle mThrottle = null;

    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that builds the view. Script bridge calls post here to get back onto that thread.
     */
    private InnerHandler mHandler = new InnerHandler();
    public MessageWebViewListener mMessageWebViewListener;
    private boolean mHandlingTouch;
    private ActionMode mActionMode = null;
    private ActionMode.Callback mOriginActionModeCallback = null;
    /**
     * Text of the last non-caret selection reported by the script. shareVia, dictionary and
     * webSearch act only when it is non-empty.
     */
    private String mSelectedText = null;
    /**
     * Forces the landscape base viewport width in jsGetWidthByBaseViewport even when the device is
     * in portrait.
     */
    private boolean mUseLandViewport = false;
    private boolean mIsPLMCSSStyle = false;

    /**
     * Base viewport widths returned to the page script by jsGetWidthByBaseViewport.
     */
    public static int BASEVIEWPORT_PORT = 360;
    public static int BASEVIEWPORT_LAND = 640;
    public static int BASEVIEWPORT_DEFAULT = 980;
    public static float BASE_FONT_SCALE = 1.0f;
    private final float mDensity;
    private float mMagnification = 1;
    private float mInitMagnification = 1;
    /**
     * Allows a swipe to ask for more content. Touch-down sets it, and a second pointer clears it,
     * so pinch gestures never trigger onLoadMore.
     */
    private boolean mIsLoadMore = false;
    /**
     * Starts from a resource value and is replaced by the width jsLoad reports. getInitialScale
     * divides the container width by it.
     */
    private int mViewportWidth;
    /**
     * Scroll correction set through setDiff. It is applied once on the next geometry change at a
     * zoom of at least twice the initial scale, then reset to 0.
     */
    private int mDiff;

    /**
     * Single pattern compiled once from SelectionRemovalPatternMaker, matching any of its
     * alternatives.
     */
    private static final Pattern[] SELECTION_REMOVAL_PATTERNS = {
        Pattern.compile(SelectionRemovalPatternMaker.getPattern())
    };

    private static int PATTERNMATCHING_TIMEOUT = 200;

    public MessageWebView(Context context) {
        this(context, null);
    }

    /**
     * The density is read before initialize because initialize stores it as the initial scale.
     * mWebviewInitialDelay must be set here because it is final.
     */
    public MessageWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
        Resources r = getResources();
        mDensity = r.getDisplayMetrics().density;
        initialize(mDensity);
        mViewportWidth = r.getInteger(R.integer.conversation_webview_viewport_px);
        mWebviewInitialDelay = r.getInteger(R.integer.webview_initial_delay);
    }

    /**
     * Safe to call again because the handler and throttle are only created when missing. It also
     * sets the paging touch slop used by the load-more swipe test and registers the script bridge.
     */
    public final void initialize(float initScale) {
        if (mHandler == null) {
            mHandler = new InnerHandler();
        }

        // The throttle's runnable calls performSizeChangeDelayed, which marks the next quick size
        // change to be skipped.
        if (EmailFeature.IsUseMessageWebViewSizeChange() && mThrottle == null) {
            mThrottle = new Throttle(getClass().getName(), new Runnable() {
                @Override
                public void run() {
                    performSizeChangeDelayed();
                }
            }, Utility.getMainHandler(), 200, 300, 500);
        }

        if (EmailFeature.DEBUG_WEBVIEW) {
            setWebContentsDebuggingEnabled(true);
        }

        final ViewConfiguration configuration = ViewConfiguration.get(mContext);
        mTouchSlop = configuration.getScaledPagingTouchSlop();
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // Exposes only the @JavascriptInterface methods of MessageWebViewJavaInterface to page
        // scripts, under the name the Controller and Selection scripts call.
        addJavascriptInterface(new MessageWebViewJavaInterface(), "MessageWebViewJSInterface");
        mInitScale = initScale;
    }

    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    public void setMessageWebViewListener(MessageWebViewListener msListener) {
        mMessageWebViewListener = msListener;
    }

    /**
     * Clears per-message touch, edge and size-change state before another message is shown. Scale
     * state is left alone; clean resets that too.
     */
    public void resetMessageWebView() {
        mIsTouchDown = false;
        mIsRight = true;
        mIsBottom = false;
        mIsHorizontalScrollChange = false;
        mIgnoreNext = false;
        mLastSizeChangeTime = -1;
        mRealHeight = 0;
        mTouched = false;
        mLoadComplete = false;
    }

    /**
     * Full reset to the starting scale values. The initial scale returns to the screen density, as
     * in the constructor.
     */
    public void clean() {
        mCurScale = 0;
        mNewScale = 0;
        mInitScale = mDensity;
        mMagnification = 1;
        mInitMagnification = 1;
        resetMessageWebView();
    }

    /**
     * Records gesture state for load-more detection, optionally pins X for vertical snap
     * scrolling, and then passes the event to the WebView unless touches are being ignored. The
     * result is whatever the WebView returns, or true while ignoring.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result;
        final float curX = ev.getX();
        final float curY = ev.getY();
        int actionmasked = ev.getActionMasked();
        switch (actionmasked) {
            // A new gesture re-arms load-more and clears the horizontal-scroll flag. The scroll
            // position is saved so release can tell whether the content moved.
            case MotionEvent.ACTION_DOWN:
                mTouched = true;
                mIsTouchDown = true;
                mIsHorizontalScrollChange = false;
                mStartX = curX;
                mStartY = curY;
                mStartScrollY = this.mScrollY;
                mIsLoadMore = true;
                mHandlingTouch = true;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // Start minus current, so a positive diffY means the finger moved up. Example:
                // down at Y 800 and up at Y 700 gives 100; with a slop of 24, a diffX of 10 and an
                // unchanged scroll position, onLoadMore runs.
                float diffY = (mStartY - curY);
                float diffX = (mStartX - curX);
                // An upward vertical swipe without scrolling asks for more content
                if (mStartScrollY == this.mScrollY && diffY > mTouchSlop
                        && mIsLoadMore && Math.abs(diffX) < Math.abs(diffY)) {
                    onLoadMore();
                }
                mIsTouchDown = false;
                // When script word wrapping is on, each release schedules message 16, which makes
                // the script recompute for the current scale after 16 ms.
                if (EmailFeature.IsUseWordWrappingByScript()) {
                    mHandler.onScaleChanged(mBaseUrl);
                }
                mHandlingTouch = false;
                mIgnoringTouch = false;
                break;

            case MotionEvent.ACTION_MOVE:
                // In mode 4 the last X stays frozen, so the pinned location below stays fixed for
                // the whole gesture.
                if (mSnapScrollMode != 4) {
                    mLastX = curX;
                }
                break;

            // A second finger means a zoom or other multi-touch gesture. The gesture can no longer
            // trigger load-more, and parents are asked not to intercept it.
            case MotionEvent.ACTION_POINTER_DOWN:
                mIsLoadMore = false;
                requestDisallowInterceptTouchEvent(true);
                break;
        }

        // Snap to vertical scrolling: keep the last X position
        if (mSnapScrollMode == 4) {
            // Changes the event itself before the superclass sees it, so the WebView gets no
            // horizontal movement while mode 4 is active.
            ev.setLocation(mLastX, curY);
            if (EmailFeature.DEBUG_TOUCHEVENT) EmailLog.logd2("DEBUG_TOUCHEVENT", TAG + "onTouchEvent() action[" + actionmasked + " mSnapScrollMode[" + mSnapScrollMode + "] ev.setLocation(" + mLastX + ", " + curY + ");");
        }
        if (EmailFeature.DEBUG_TOUCHEVENT) EmailLog.logd2("DEBUG_TOUCHEVENT", TAG + "onTouchEvent() action[" + actionmasked + " ev.getX()[" + ev.getX() + "] ev.getY()[" + ev.getY() + "]");

        if (mIgnoringTouch) {
            result = true;
        } else {
            result = super.onTouchEvent(ev);
        }
        return result;
    }

    /**
     * Called by webview during horizontal or vertical over scrolling
     * @param scrollX Scroll X pos after over scroll
     * @param scrollY Scroll Y pos after over scroll
     * @param clampedX Whether over scroll has hit the end in the X direction
     * @param clampedY Whether webview has hit the end in the Y direction
     */
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // Only adds debug logging; the over-scroll handling itself is the superclass's.
        if (EmailFeature.DEBUG_WEBVIEW) {
            if (EmailFeature.DEBUG_WEBVIEW) EmailLog.logd2("DEBUG_WEBVIEW", TAG + "[" + mBaseUrl + "] onOverScrolled() - scrollX[" + scrollX + "] scrollY[" + scrollY + "] clampedX[" + clampedX + "] clampedY[" + clampedY + "]");
            if (EmailFeature.DEBUG_WEBVIEW) if (EmailFeature.DEBUG_VIEW_SAVE_LOG_FILE) ViewFileLogger.log("DEBUG_WEBVIEW", TAG + "[" + mBaseUrl + "] onOverScrolled() - scrollX[" + scrollX + "] scrollY[" + scrollY + "] clampedX[" + clampedX + "] clampedY[" + clampedY + "]");

        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    /**
     * Called by webview after the scroll is complete
     * @param l Scroll X pos after scroll
     * @param t Scroll Y pos after scroll
     * @param oldl Scroll X pos before scroll
     * @param oldt Scroll Y pos before scroll
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (EmailFeature.DEBUG_WEBVIEW) {
            EmailLog.logd2("DEBUG_WEBVIEW", TAG + "[" + mBaseUrl + "] onScrollChanged() - t[" + t + "] oldt[" + oldt + "]");
            if (EmailFeature.DEBUG_VIEW_SAVE_LOG_FILE) ViewFileLogger.log("DEBUG_WEBVIEW", TAG + "[" + mBaseUrl + "] onScrollChanged() - t[" + t + "] oldt[" + oldt + "]");
        }

        super.onScrollChanged(l, t, oldl, oldt);  // don't change this location

        // Any nonzero horizontal position marks the gesture as having moved horizontally.
        // Touch-down clears the flag again.
        if (l != 0) {
            mIsHorizontalScrollChange = true;
        }

        // check ScrollX - end
        int extent = computeHorizontalScrollExtent();
        int offset = computeHorizontalScrollOffset();
        int range = computeHorizontalScrollRange();
        if (((range - extent) == offset)) {
            if (l >= oldl) {
                mIsRight = true;
            }
        } else {
            mIsRight = false;
        }

        // Check ScrollY - end
        extent = computeVerticalScrollExtent();
        offset = computeVerticalScrollOffset();
        range = computeVerticalScrollRange();
        if ((range - extent) == offset && t != 0) {
            if (t > oldt) {
                mIsBottom = true;
            }
        } else {
            mIsBottom = false;
        }

        // Called on every scroll callback while at the bottom. onLoadMore itself checks whether a
        // load-more control is showing.
        if (mIsBottom) {
            onLoadMore();
        }

        // The set is copy-on-write, so listeners added during this loop don't disturb it.
        for (ScrollListener listener : mScrollListeners) {
            listener.onNotifierScroll(t);
        }
    }

    /**
     * Called when the view is resized.
     */
    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        if (EmailFeature.DEBUG_WEBVIEW) {
            EmailLog.logd2("DEBUG_WEBVIEW", "MWV::onSizeChanged() [" + mBaseUrl + "] w[" + w + "] h[" + h + "] ow[" + ow + "] oh[" + oh + "]");
            if (EmailFeature.DEBUG_VIEW_SAVE_LOG_FILE) ViewFileLogger.log("DEBUG_WEBVIEW", "MWV::onSizeChanged() [" + mBaseUrl + "] w[" + w + "] h[" + h + "] ow[" + ow + "] oh[" + oh + "]");
        }

        // With throttling on, the superclass only learns of a size through performSizeChange.
        // Quick repeats go to the throttle, and the change right after a delayed apply may be
        // skipped.
        if (EmailFeature.IsUseMessageWebViewSizeChange()) {
            // Remember the size; super.onSizeChanged is called from performSizeChange().
            mRealWidth = w;
            mRealHeight = h;

            final long now = mClock.getTime();
            // Example: applied at 1000 ms, a change at 1100 ms is recent and goes to the throttle.
            // The throttle later applies it at 1400 ms and sets mIgnoreNext, so a change at 1450
            // ms is dropped. A change at 1700 ms is applied at once.
            final boolean recentlySized = now - mLastSizeChangeTime < 200;
            // The flag is one-shot and is cleared here whether or not the change is then skipped.
            if (mIgnoreNext) {
                mIgnoreNext = false;

                // Skip the size change that follows a delayed one, if it came soon after.
                if (recentlySized) {
                    if (EmailFeature.DEBUG_WEBVIEW) EmailLog.logd2("DEBUG_WEBVIEW", TAG + "[" + mBaseUrl + "] onSizeChanged() - recentlySized");
                    if (EmailFeature.DEBUG_WEBVIEW) if (EmailFeature.DEBUG_VIEW_SAVE_LOG_FILE) ViewFileLogger.log("DEBUG_WEBVIEW", TAG + "[" + mBaseUrl + "] onSizeChanged() - recentlySized");
                    return;
                }
            }

            if (recentlySized) {
                // Repeated size changes are throttled into a delayed run.
                if (mThrottle != null) {
                    mThrottle.onEvent();
                }
            } else {
                // Otherwise, just make it happen immediately.
                performSizeChange(ow, oh);
            }
        } else {
            // Without the feature every size change goes straight to the superclass.
            super.onSizeChanged(w, h, ow, oh);
        }
    }

    /**
     * Receives heights from the resize path (InnerHandler message 1) but only logs them.
     */
    public void setContentHeight(int divHeight, int documentHeight, boolean callBySecResize) {
        if (EmailFeature.DEBUG_WEBVIEW) {
            EmailLog.logd2("DEBUG_WEBVIEW", TAG + "[" + mBaseUrl + "] setEmailWebViewContentHeight() - divHeight [" + divHeight + "] documentHeight [" + documentHeight + "] mRealHeight [" + mRealHeight + "] callBySecResize [" + callBySecResize + "]");
            if (EmailFeature.DEBUG_VIEW_SAVE_LOG_FILE) ViewFileLogger.log("DEBUG_WEBVIEW", TAG + "[" + mBaseUrl + "] setEmailWebViewContentHeight() - divHeight [" + divHeight + "] documentHeight [" + documentHeight + "] mRealHeight [" + mRealHeight + "] callBySecResize [" + callBySecResize + "]");
        }
    }

    /**
     * Hands the latest remembered size to the superclass and starts the 200 ms recent window from
     * now.
     */
    private void performSizeChange(int ow, int oh) {
        super.onSizeChanged(mRealWidth, mRealHeight, ow, oh);
        mLastSizeChangeTime = mClock.getTime();
        if (EmailFeature.DEBUG_WEBVIEW) {
            EmailLog.logd2("DEBUG_WEBVIEW", TAG + "[" + mBaseUrl + "] performSizeChange() - ow[" + ow + "] oh[" + oh + "] mRealWidth[" + mRealWidth + "] mRealHeight[" + mRealHeight + "]");
            if (EmailFeature.DEBUG_VIEW_SAVE_LOG_FILE) ViewFileLogger.log("DEBUG_WEBVIEW", TAG + "[" + mBaseUrl + "] performSizeChange() - ow[" + ow + "] oh[" + oh + "] mRealWidth[" + mRealWidth + "] mRealHeight[" + mRealHeight + "]");
        }
    }

    /**
     * Runs from the throttle. The current view size is passed as the old size, and the next size
     * change within 200 ms is marked to be skipped.
     */
    private void performSizeChangeDelayed() {
        mIgnoreNext = true;
        performSizeChange(getWidth(), getHeight());
    }

    public String getBaseURL() {
        return mBaseUrl;
    }

    /**
     * Keeps the caller's callback and starts a mode with a wrapping callback whose menu actions
     * call this view's methods. The listener is told the mode is on, and later off when it is
     * destroyed.
     */
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        // Kept so the destroy hook can forward to it. It is replaced on each new mode and cleared
        // when the mode ends.
        mOriginActionModeCallback = callback;
        MessageWebViewActionModeCallback fakingCallback = new MessageWebViewActionModeCallback(mContext,
                new MessageWebViewActionModeCallback.ActionHandler() {
                    @Override
                    public void selectAll() {
                        MessageWebView.this.selectAll();
                    }

                    @Override
                    public void copy() {
                        MessageWebView.this.copy();
                    }

                    @Override
                    public void shareVia() {
                        MessageWebView.this.shareVia();
                    }

                    @Override
                    public void dictionary() {
                        MessageWebView.this.dictionary();
                    }

                    @Override
                    public void webSearch() {
                        MessageWebView.this.webSearch();
                    }

                    // Forwards destruction to the callback the mode started with, then drops it,
                    // and tells the listener that action mode ended.
                    @Override
                    public void onDestroyActionMode(ActionMode mode) {
                        mActionMode = null;
                        mOriginActionModeCallback.onDestroyActionMode(mode);
                        mOriginActionModeCallback = null;
                        if(mMessageWebViewListener != null) {
                            mMessageWebViewListener.onActionMode(false);
                        }
                    }
                });
        mActionMode = super.startActionMode(fakingCallback);
        if(mMessageWebViewListener != null) {
            mMessageWebViewListener.onActionMode(true);
        }
        return mActionMode;
    }

    /**
     * Same wrapping as the one-argument form. It always asks the superclass for type 0, the
     * primary action mode, whatever type was passed in.
     */
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        mOriginActionModeCallback = callback;
        MessageWebViewActionModeCallback fakingCallback = new MessageWebViewActionModeCallback(mContext,
                new MessageWebViewActionModeCallback.ActionHandler() {
                    @Override
                    public void selectAll() {
                        MessageWebView.this.selectAll();
                    }

                    @Override
                    public void copy() {
                        MessageWebView.this.copy();
                    }

                    @Override
                    public void shareVia() {
                        MessageWebView.this.shareVia();
                    }

                    @Override
                    public void dictionary() {
                        MessageWebView.this.dictionary();
                    }

                    @Override
                    public void webSearch() {
                        MessageWebView.this.webSearch();
                    }

                    @Override
                    public void onDestroyActionMode(ActionMode mode) {
                        mActionMode = null;
                        mOriginActionModeCallback.onDestroyActionMode(mode);
                        mOriginActionModeCallback = null;
                        if(mMessageWebViewListener != null) {
                            mMessageWebViewListener.onActionMode(false);
                        }
                    }
                });
        mActionMode = super.startActionMode(fakingCallback, 0);
        if(mMessageWebViewListener != null) {
            mMessageWebViewListener.onActionMode(true);
        }
        return mActionMode;
    }

    /**
     * Finishing the mode runs the wrapper's onDestroyActionMode, which clears mActionMode and
     * notifies the listener.
     */
    public void clearActionMode() {
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    /**
     * The selection itself happens in the page script through its Controller command.
     */
    void selectAll() {
        evaluateJavascript("javascript:Controller.onCommand('selectAll')", null);
    }

    /**
     * Asks the Selection script for the current selection as JSON with "html" and "text" keys, and
     * puts both on the clipboard as one HTML clip. The callback runs once the script returns.
     */
    public void copy() {
        evaluateJavascript("javascript:Selection.onCopy()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String jsonResult) {
                try {
                    // A missing key makes getString throw JSONException, which is logged. A
                    // RuntimeException, such as from the clipboard, shows the text_is_too_large
                    // toast.
                    JSONObject jsonObj = new JSONObject(jsonResult);
                    String html = jsonObj.getString("html");
                    String text = jsonObj.getString("text");

                    if (html != null) {
                        // Samsung's extended clipboard is the platform's here: the HTML with its text.
                        android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                                mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setPrimaryClip(android.content.ClipData.newHtmlText(null, text, html));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (RuntimeException te) {
                    Toast.makeText(mContext, R.string.text_is_too_large, Toast.LENGTH_SHORT).show();
                    te.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the last reported selection as plain text through a chooser started in a new task,
     * because the context may not be an Activity. The action mode is finished afterwards either
     * way.
     */
    public void shareVia() {
        if (!TextUtils.isEmpty(mSelectedText)) {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_TEXT, mSelectedText);
            try {
                Intent i = Intent.createChooser(send, getContext().getString(17041878));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(i);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(mContext, R.string.application_not_found, Toast.LENGTH_SHORT).show();
                ex.printStackTrace();
            } catch (RuntimeException te) {
                // This toast uses mActivity as its context, unlike the application_not_found
                // toast, which uses mContext.
                Toast.makeText(mActivity, R.string.text_is_too_large, Toast.LENGTH_SHORT).show();
                te.printStackTrace();
            }

        }
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    /**
     * Passes the selection to a dictionary search action. In multi-window mode it starts an
     * activity in a new task; otherwise it sends a broadcast with extra flags.
     */
    void dictionary() {
        if (!TextUtils.isEmpty(mSelectedText)) {
            Intent intent = new Intent("com.sec.android.app.dictionary.SEARCH");
            if (mActivity != null && mActivity.isInMultiWindowMode()) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("keyword", mSelectedText);
                mContext.startActivity(intent);
            } else {
                // Including stopped packages lets the broadcast reach a receiver app that has not
                // been launched yet.
                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                intent.putExtra("keyword", mSelectedText);
                intent.putExtra("force", "true");
                mContext.sendBroadcast(intent);
            }
        }
    }

    /**
     * Starts a web search for the selection, with this app's package as the requesting
     * application. Missing handlers and runtime failures only show toasts, and the action mode is
     * finished afterwards.
     */
    public void webSearch() {
        if (!TextUtils.isEmpty(mSelectedText)) {
            Intent i = new Intent(Intent.ACTION_WEB_SEARCH);
            i.putExtra(SearchManager.EXTRA_NEW_SEARCH, true);
            i.putExtra(SearchManager.QUERY, mSelectedText);
            i.putExtra(Browser.EXTRA_APPLICATION_ID, getContext().getPackageName());
            try {
                getContext().startActivity(i);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(mContext, R.string.application_not_found, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            } catch (RuntimeException te) {
                Toast.makeText(mActivity, R.string.text_is_too_large, Toast.LENGTH_SHORT).show();
                te.printStackTrace();
            }
        }
        mActionMode.finish();
    }

    /**
        called by MessageWebViewJavaInterface
       @param jsonSelectionInfo     json formatted object that has
        isCaret
        selectedText
        selectedIndex
    */
    public String onSelectionChanged(String jsonSelectionInfo) {
        // Returns a JSON string to the script only for a caret that pattern matching resolves. It
        // returns null for other selections, for a null argument and on malformed JSON.
        String retVal = null;
        if (jsonSelectionInfo != null) {
            try {
                JSONObject jsonInfo = new JSONObject(jsonSelectionInfo);
                boolean isCaret = jsonInfo.getBoolean("isCaret");
                // With pattern method 1, a tap that leaves a caret is matched against known
                // patterns around selectedIndex. mSelectedText is left unchanged on this path.
                if (EmailFeature.getPatternMethod() == 1 && isCaret) {
                    String selectedText = jsonInfo.getString("selectedText");
                    int selectedIndex = jsonInfo.getInt("selectedIndex");
                    ViewPatternMatching.PatternMatchingResult patternData = onPatternMatching(selectedText, selectedIndex);

                    // The result is handed back to JavaScript as a JSON string.
                    JSONObject result = new JSONObject();
                    // A non-null match always goes back to the script with its offsets. Only a
                    // start offset of 0 or more also opens the matched data and schedules removal
                    // of the selection 100 ms later.
                    if (patternData != null) {
                        result.put("selectedText", patternData.mPatternData);
                        result.put("startOffset", patternData.mStartIndex);
                        result.put("endOffset", patternData.mEndIndex);
                        retVal = result.toString();
                        if(patternData.mStartIndex >= 0) {
                            if(mHandler != null) {
                                mHandler.onShouldOverrideUrlLoading(mBaseUrl, patternData.mPatternData);
                                mHandler.onRemoveSelection(mBaseUrl);
                            }
                        }
                    }
                } else {
                    // Any real selection, or a caret when pattern matching is off, is saved for
                    // the share, dictionary and web search actions.
                    mSelectedText = jsonInfo.getString("selectedText");
                }

                if (EmailFeature.DEBUG_WEBVIEW_JAVASCRIPT) EmailLog.logd2("DEBUG_WEBVIEW_JAVASCRIPT", TAG + "BaseUrl[" + mBaseUrl + "] onSelectionChanged[" + mSelectedText + "]");
                if (EmailFeature.DEBUG_WEBVIEW_JAVASCRIPT) if (EmailFeature.DEBUG_VIEW_SAVE_LOG_FILE) ViewFileLogger.log("DEBUG_WEBVIEW_JAVASCRIPT", TAG + "BaseUrl[" + mBaseUrl + "] onSelectionChanged[" + mSelectedText + "]");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return retVal;
    }

    /**
     * Makes the script receive the landscape base viewport width even in portrait orientation.
     */
    public void setLandViewport(boolean bUseLand) {
        mUseLandViewport = bUseLand;
    }

    public void setIsPLMCSSStyle(boolean isPLMCSSStyle) {
        mIsPLMCSSStyle = isPLMCSSStyle;
    }

    /**
     * The base URL is recorded before loading, so script callbacks fired during the load are
     * tagged with the new URL and older queued messages no longer match.
     */
    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        mBaseUrl = baseUrl;
        try {
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        } catch (OutOfMemoryError e) {
            if (mActivity != null) {
                EmailUtility.showToast(mActivity, R.string.notification_sendfail_message_OutOfMemoryError, Toast.LENGTH_LONG);
                mActivity.finish();
            }
        }
        // Debug builds also write the raw HTML to external storage.
        if (EmailFeature.DEBUG_SAVE_HTML) {
            onSaveHtml(data);
        }
    }

    /**
     * Writes the given HTML to a fixed folder on external storage, named after the base URL plus
     * ".html". A newly written file is then registered for sensitive-data protection. Write
     * failures are only logged, and the stream is always closed.
     */
    public void onSaveHtml(String data) {
        String targetDir = Environment.getExternalStorageDirectory().toString() + "/" + "Saved Email TEXT" + "/";
        String fileName = mBaseUrl + ".html";
        File file = null;

        FileOutputStream fos = null;
        try {
            File targetDirectory = new File(targetDir);
            if (!targetDirectory.isDirectory()) {
                targetDirectory.mkdirs();
            }

            // Utility.createNewFile chooses the actual file, which may not carry exactly the
            // requested name.
            file = Utility.createNewFile(targetDirectory, fileName);

            fos = new FileOutputStream(file);
            // getBytes uses the platform default charset.
            fos.write(data.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Register the file with SDP, if newly created file exists.
        boolean fileExists = false;
        // Registration happens only when a file object was made and exists on disk, so a failure
        // before file creation skips it.
        if (file != null && file.exists()) {
            fileExists = true;
        }

        if (fileExists) {
            Utility.registerSensitiveFileWithSdpIfNecessary(mContext, file.getAbsolutePath());
        }
    }

    /**
     * Maps the font size setting index to a dp size. Seven-font devices use 0–6 and 7–13 as the
     * same seven sizes, for example 2 or 9 gives 13. Other devices map 1–4 and 6–9 to 11, 15, 22
     * and 40. Any unlisted index, such as 0 or 5 there, keeps the default 11.
     */
    public int getFontSize() {
        int dpSize = 11;

    	if (EmailFeature.isSevenFontDevice()) {
            switch (UiUtilities.getDefaultFontSizeBySettings(mContext)) {
                case 0:
                case 7:
                    dpSize = 9;
                    break;
                case 1:
                case 8:
                    dpSize = 11;
                    break;
                case 2:
                case 9:
                    dpSize = 13;
                    break;
                case 3:
                case 10:
                    dpSize = 16;
                    break;
                case 4:
                case 11:
                    dpSize = 20;
                    break;
                case 5:
                case 12:
                    dpSize = 26;
                    break;
                case 6:
                case 13:
                    dpSize = 43;
                    break;
            }
        } else {
            switch (UiUtilities.getDefaultFontSizeBySettings(mContext)) {
                case 1:
                case 6:
                    dpSize = 11;
                    break;

                case 2:
                case 7:
                    dpSize = 15;
                    break;

                case 3:
                case 8:
                    dpSize = 22;
                    break;

                case 4:
                case 9:
                    dpSize = 40;
                    break;

            }
        }

        return dpSize;
    }

    /**
     * Only acts when hosted in an activity. mailto links go to a handler chooser or this app's
     * compose screen, depending on a feature flag, and every other URL goes to
     * ActivityHelper.openUrlInMessage.
     */
    void onShouldOverrideUrlLoading(String url) {
        if (mActivity != null) {
            // The scheme check ignores case, so "MAILTO:" links take this branch too.
            if (url != null && url.toLowerCase().startsWith("mailto:")) {
                try {
                    if (EmailFeature.isEnablePromptToSelectApp4EmailAddress()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        mActivity.startActivity(intent);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                        // Names the compose activity explicitly, so the mailto link is not offered
                        // to other apps.
                        intent.setClassName("com.android.email", "com.samsung.android.email.ui.activity.MessageCompose");
                        mActivity.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ActivityHelper.openUrlInMessage(mActivity, url, 0L);
            }
        }
    }

    /**
     * Records a scale change for InnerHandler message 16 to commit later. With autofit on, zooming
     * out below the initial scale after load asks the script to reload once, and mReloadComplete
     * stops repeats.
     */
    public void onScaleChanged(float oldScale, float newScale) {
        if (EmailFeature.IsUseCreateWebview()) {
            // mCurScale only catches up when message 16 runs, so every new scale is kept until
            // then.
            if (mCurScale != newScale) {
                mNewScale = newScale;
            }
            if (EmailFeature.IsUseAutofit() && mLoadComplete && mInitScale > newScale && !mReloadComplete) {
                evaluateJavascript("javascript:Controller.onReLoad()", null);
                mReloadComplete = true;
            }
        } else if (EmailFeature.IsUseAutofit() && mLoadComplete && mInitScale > newScale && !mReloadComplete) {
            evaluateJavascript("javascript:Controller.onReLoad()", null);
            mReloadComplete = true;
        }
    }

    /**
     * Always draws normally first. In software-layer mode while visible, it also renders the page
     * into an offscreen bitmap and paints that bitmap over the visible area.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mUseSoftwareLayer && mVisible && getWidth() > 0 && getHeight() > 0) {
            if (mBitmap == null) {
                try {
                    // Offscreen bitmap used while the software layer is active
                    mBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
                    if (mBitmap != null && !mBitmap.isRecycled()) {
                        mCanvas = new Canvas(mBitmap);
                    }
                } catch (OutOfMemoryError e) {
                    mBitmap = null;
                    mCanvas = null;
                    mUseSoftwareLayer = false;
                }
            }
            if (mBitmap != null && !mBitmap.isRecycled()) {
                final int x = getScrollX();
                final int y = getScrollY();
                mCanvas.save();
                // The translation by the negative scroll offset lines content up with bitmap
                // origin 0,0. The bitmap is then drawn back at the scroll offset, covering exactly
                // the visible area.
                mCanvas.translate(-x, -y);
                super.onDraw(mCanvas);
                mCanvas.restore();
                canvas.drawBitmap(mBitmap, x, y, null);
            }
        }
    }

    /**
     * Removing the pending runnable keeps it from touching drawing state after the WebView is
     * destroyed.
     */
    @Override
    public void destroy() {
        destroyBitmap();
        removeCallbacks(mNotifyPageRenderedInHardwareLayer);
        super.destroy();
    }

    /**
     * Only drops references; the bitmap is not recycled here.
     */
    private void destroyBitmap() {
        if (mBitmap != null) {
            mBitmap = null;
            mCanvas = null;
        }
    }

    /**
     * Runs script-bridge requests on the view's thread. Each posting method first removes pending
     * messages with the same code, so only the latest request of each kind survives.
     */
    class InnerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4: {
                    // The message object is the base URL at posting time, compared by reference
                    // with the current one. A request queued before a reload is logged and
                    // dropped.
                    if (mBaseUrl != msg.obj) {
                        Log.d(TAG, "MessageWebview Handler baseUrl is different" + msg.what);
                    } else {
                        String url = msg.getData().getString("PatternData");
                        MessageWebView.this.onShouldOverrideUrlLoading(url);
                    }
                }
                break;

                case 1: {
                    if (mBaseUrl != msg.obj) {
                        Log.d(TAG, "MessageWebview Handler baseUrl is different" + msg.what);
                    } else {
                        // The resize data goes through the bundle as a Parcelable; only its
                        // heights reach setContentHeight.
                        ResizeCallbackData data = msg.getData().getParcelable("ResizeCallbackData");

                        setContentHeight(data.mHeight, data.mDocumentHeight, true);

                        if (EmailFeature.DEBUG_WEBVIEW_JAVASCRIPT) {
                            EmailLog.logd2("DEBUG_WEBVIEW_JAVASCRIPT", "MWV::BaseUrl[" + mBaseUrl + "] jsResize() - currentViewport[" + data.mCurrentViewport + "]" + " width[" + data.mWidth + "] height[" + data.mHeight + "] documentWidth[" + data.mDocumentWidth + "] documentHeight[" + data.mDocumentHeight + "]");
                            if (EmailFeature.DEBUG_VIEW_SAVE_LOG_FILE) ViewFileLogger.log("DEBUG_WEBVIEW_JAVASCRIPT", "MWV::BaseUrl[" + mBaseUrl + "] jsResize() - currentViewport[" + data.mCurrentViewport + "]" + " width[" + data.mWidth + "] height[" + data.mHeight + "] documentWidth[" + data.mDocumentWidth + "] documentHeight[" + data.mDocumentHeight + "]");
                        }
                    }
                }
                break;

                // Message 8 clears the page's selection after a pattern match was opened.
                case 8: {
                    evaluateJavascript("javascript:Selection.onRemoveSelection()", null);
                }
                break;

                // Message 2 sends level 2 for detailed script debugging, level 1 for normal script
                // debugging, and nothing when both are off.
                case 2: {
                    if(EmailFeature.DEBUG_WEBVIEW_JAVASCRIPT_DETAIL) {
                        evaluateJavascript("javascript:Controller.setDebugLevel(2)", null);
                    } else if (EmailFeature.DEBUG_WEBVIEW_JAVASCRIPT) {
                        evaluateJavascript("javascript:Controller.setDebugLevel(1)", null);
                    }
                }
                break;
                // Message 16 tells the script the scale changed, commits the pending scale as
                // current, and schedules message 32 for a second notice 50 ms later.
                case 16: {
                    evaluateJavascript("Controller.onScaleChanged();", null);
                    mCurScale = mNewScale;
                    onInvalidate(mBaseUrl);
                }
                break;
                case 32: {
                    evaluateJavascript("Controller.onScaleChanged();", null);
                }
                break;
            }
        }

        /**
         * Sent to the front of the queue so the newest size is handled before other pending work.
         */
        void onResize(ResizeCallbackData data, String baseUrl) {
            removeMessages(1);
            Message msg = Message.obtain(this, 1, baseUrl);
            Bundle b = new Bundle();
            b.putParcelable("ResizeCallbackData", data);
            msg.setData(b);
            sendMessageAtFrontOfQueue(msg);
        }

        /**
         * Posted from jsLoad so the script debug level is set after each load.
         */
        void setDebugLevel(String baseUrl) {
            removeMessages(2);
            Message msg = Message.obtain(this, 2, baseUrl);
            sendMessage(msg);
        }

        /**
         * The matched data travels in the bundle under "PatternData", and the base URL is the
         * message object used for the stale check.
         */
        void onShouldOverrideUrlLoading(String baseUrl, String url) {
            removeMessages(4);
            Message msg = Message.obtain(this, 4, baseUrl);

            Bundle b = new Bundle();
            b.putString("PatternData", url);
            msg.setData(b);
            sendMessage(msg);
        }

        /**
         * Delayed 100 ms so the matched link is handled first.
         */
        void onRemoveSelection(String baseUrl) {
           removeMessages(8);
           Message msg = Message.obtain(this, 8, baseUrl);
           sendMessageDelayed(msg, 100);
        }

        /**
         * Delayed 16 ms after each release. Rapid releases collapse into one message because
         * earlier ones are removed.
         */
        void onScaleChanged(String baseurl) {
            removeMessages(16);

            Message msg = Message.obtain(this, 16, baseurl);
            sendMessageDelayed(msg, 16);
        }

        /**
         * Delayed 50 ms and also deduplicated, giving the script a second chance to apply the
         * scale.
         */
        void onInvalidate(String baseUrl) {
            removeMessages(32);

            Message msg = Message.obtain(this, 32, baseUrl);
            sendMessageDelayed(msg, 50);
        }
    }

    // Implement interface of JavaScript
    public class MessageWebViewJavaInterface {
        /**
         * @param viewportWidth The actual viewport width.
         * @param fontScale Current font scale of the client.
         */
        @JavascriptInterface
        public void jsLoad(int viewportWidth, int margin, float fontScale, float minimumFontSize) {
            // Runs on the script bridge thread, not the handler. The listener hears onLoad
            // directly, and the debug level is queued only when a listener is set.
            if (mMessageWebViewListener != null) {
                mMessageWebViewListener.onLoad();
                if (mHandler != null) {
                    mHandler.setDebugLevel(mBaseUrl);
                }
            }

            // The script's viewport width replaces the resource value before the container
            // recomputes its scale.
            mViewportWidth = viewportWidth;
            if (mMessageViewContainer != null) {
                mMessageViewContainer.initScale();
            }

            // From here onScaleChanged may ask the script to reload on zoom-out.
            mLoadComplete = true;

            if (mDebug) {
                EmailLog.logd2("MessageView", TAG + "BaseUrl[" + mBaseUrl + "] jsLoad() viewportWidth[" + viewportWidth + "] fontScale [" + fontScale + "] minimumFontSize [" + minimumFontSize + "]");
            }
            if (EmailFeature.DEBUG_VIEW_SAVE_LOG_FILE) ViewFileLogger.log("DEBUG_WEBVIEW_JAVASCRIPT", TAG + "BaseUrl[" + mBaseUrl + "] jsLoad() viewportWidth[" + viewportWidth + "] fontScale [" + fontScale + "] minimumFontSize [" + minimumFontSize + "]");
        }

        @JavascriptInterface
        public int jsGetWidthByBaseViewport() {
            // Landscape always gets 640. Portrait gets 640 only when the landscape viewport is
            // forced, otherwise 360. With no context the orientation check is skipped.
            return mContext != null ? (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? BASEVIEWPORT_LAND : (mUseLandViewport ? BASEVIEWPORT_LAND : BASEVIEWPORT_PORT)) : (mUseLandViewport ? BASEVIEWPORT_LAND : BASEVIEWPORT_PORT);
        }

        @JavascriptInterface
        public boolean jsIsPLMCSSStyle() {
            return mIsPLMCSSStyle;
        }

        @JavascriptInterface
        public void jsResize(int currentViewport,
                             final int width,
                             final int height,
                             int documentWidth,
                             final int documentHeight) {
            // Built on the bridge thread and handed to InnerHandler message 1, which drops it if
            // the view has since loaded another base URL.
            ResizeCallbackData data = new ResizeCallbackData(currentViewport, width, height, documentWidth, documentHeight);
            mHandler.onResize(data, mBaseUrl);
        }

        @JavascriptInterface
        public String jsSelectionChanged(String jsonSelectionInfo) {
            // Runs on the bridge thread, and the returned string goes straight back to the calling
            // script.
            return onSelectionChanged(jsonSelectionInfo);
        }

        @JavascriptInterface
        public void onConversationWebContentGeometryChange() {
        }

        @JavascriptInterface
        public void onWebContentGeometryChange(final int[] overlayTopStrs, final int[] overlayBottomStrs) {
            try {
                // Posted so the container updates and any scroll happen on the view's thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mMessageViewContainer != null) {
                            mMessageViewContainer.onGeometryChange(parsePositions(overlayTopStrs, overlayBottomStrs));
                            if (MessageWebView.this.mDiff != 0) {
                                // The ratio is truncated to an integer. Example: scale 2.4 over
                                // initial scale 1.1 is 2, so the view scrolls by mDiff once. A
                                // zoom below twice the initial scale moves nothing, but mDiff is
                                // still cleared.
                                int absDiff = (int)(getScale() / getInitialScale());
                                if (absDiff > 1) {
                                    scrollBy(0, MessageWebView.this.mDiff * (absDiff - 1));
                                }
                                MessageWebView.this.mDiff = 0;
                            }
                        }
                    }
                });
            } catch (Throwable t) {
                EmailLog.loge2("MWV::", t, "Error in MailJsBridge.onWebContentGeometryChange");
            }
        }

        /**
         * @return always an empty string.
         */
        @JavascriptInterface
        public String getTempMessageBodies() {
            return "";
        }

        @JavascriptInterface
        public String getMessageBody(String messageDomId) {
            String result = "";
            try {
                // Failures here, including a missing listener, are logged and leave the body as an
                // empty string.
                result = HtmlConversationTemplates.wrapMessageBody(mMessageWebViewListener.getMessageData());
            } catch (Throwable t) {
                EmailLog.loge2("MWV::", t, "Error in MailJsBridge.getMessageBody");
            }
            return result;
        }

        @JavascriptInterface
        public String getMessageSender(String messageDomId) {
            String result = "";
            try {
                // Always returns this fixed string, whatever DOM id is passed.
                result = "e.viewertest";
            } catch (Throwable t) {
                EmailLog.loge2("MWV::", t, "Error in MailJsBridge.getMessageSender");
            }
            return result;
        }

        @JavascriptInterface
        public void onContentReady() {
            // Posted so the listener hears onContentReady on the handler's thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(mMessageWebViewListener != null) {
                        mMessageWebViewListener.onContentReady();
                    }
                }
            });

        }
        @JavascriptInterface
        public float getScrollYPercent(){
            float scrollPercent = 0;
            try {
                // Returns the value last stored by calculateScrollYPercent, which is 0 before the
                // first call.
                scrollPercent = mWebViewYPercent;
            } catch (Throwable t) {
                EmailLog.loge2("MWV::", t, "Error in MailJsBridge.getScrollYPercent");
            }
            return scrollPercent;
        }

        @JavascriptInterface
        public void onMessageTransform(final String messageDomId, final String message) {
        }

        @JavascriptInterface
        public void onInlineAttachmentsParsed(String[] cids, String[] urls) {
        }
    }

    /**
     * Carries one resize report from the script. It travels as a Parcelable in the bundle for
     * message 1.
     */
    public class ResizeCallbackData implements Parcelable {
        /**
         * These defaults are always overwritten, because the only constructor sets every field.
         */
        public int mCurrentViewport = 0;
        public int mWidth = 1;
        public int mHeight = 2;
        public int mDocumentWidth = 3;
        public int mDocumentHeight = 4;

        public ResizeCallbackData(int currentViewport, int width, int height, int documentWidth, int documentHeight) {
            mCurrentViewport = currentViewport;
            mWidth = width;
            mHeight = height;
            mDocumentWidth = documentWidth;
            mDocumentHeight = documentHeight;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // A fixed marker int is written ahead of the five values.
            dest.writeInt(0xabcdef12);
            dest.writeInt(mCurrentViewport);
            dest.writeInt(mWidth);
            dest.writeInt(mHeight);
            dest.writeInt(mDocumentWidth);
            dest.writeInt(mDocumentHeight);
        }
    }

    /**
     * Joins its regular expressions into one alternation for SELECTION_REMOVAL_PATTERNS.
     */
    private static class SelectionRemovalPatternMaker {
        /**
         * The first five match font-size or margin declarations whose number has a fixed digit
         * form and a unit. The last matches a style span that sets both font-size and line-height.
         */
        private static final String[] PATTERNS = {
            "((font-size: )[0-9]+\\.[0-9]{2}(104)(pt))",
            "((margin-left: )[0-9]+\\.[0-9]{2}(104)(px;))",
            "((margin-right: )[0-9]+\\.[0-9]{2}(104)(px;))",
            "((margin-top: )[0-9]+\\.[0-9]{2}(104)(px))",
            "((margin-bottom: )[0-9]+\\.[0-9]{2}(104)(px;))",
            "((class=\"Apple-style-span\" style=\"([^>]*)font-size: )[0-9]+(px|pt|%|em)(; line-height: )[0-9]+(px|pt|%|em)(; \"))"
        };

        /**
         * Example: patterns A, B and C become "(A|B|C)". No separator follows the last element,
         * and an empty array would give "()".
         */
        public static String getPattern() {
            final StringBuffer result = new StringBuffer();

            for (int index = 0; index < PATTERNS.length; index++) {
                result.append(PATTERNS[index]);

                if (index != PATTERNS.length - 1)
                    result.append("|");
            }
            return "(" + result + ")";
        }
    }

    /**
     * 컨테이너와 webview가 통신할 방법을 정의한다.
     */
    public interface MessageWebViewListener {
        /**
         * Called from jsLoad on the script bridge thread, not posted to the handler.
         */
        void onLoad();

        /**
         * Called on the handler's thread after the script reports content ready.
         */
        void onContentReady();

        /**
         * Supplies the raw message body that getMessageBody wraps for the page.
         */
        String getMessageData();

        /**
         * True when an action mode starts through startActionMode, false when that mode is
         * destroyed.
         */
        void onActionMode(boolean isActionMode);
    }

    /**
     * Must be set before getInitialScale runs in overview mode, which reads the container width.
     */
    public void setMessageViewContainer(MessageViewContainer container) {
        mMessageViewContainer = container;
    }

    /**
     * Software-layer mode ends mWebviewInitialDelay milliseconds after rendering completes.
     * Nothing is scheduled when the mode is already off.
     */
    public void onRenderComplete() {
        if (mUseSoftwareLayer) {
            // Post a delayed message to turn off the software layer.
            postDelayed(mNotifyPageRenderedInHardwareLayer, mWebviewInitialDelay);
        }
    }

    /**
     * Turns off the software layer, drops the bitmap and redraws, so later frames skip the
     * offscreen copy.
     */
    private final Runnable mNotifyPageRenderedInHardwareLayer = new Runnable() {
        @Override
        public void run() {
            mUseSoftwareLayer = false;
            destroyBitmap();
            invalidate();  // trigger a redraw
        }
    };

    /**
     * onDraw uses the offscreen bitmap only while the user can see the view.
     */
    public void onUserVisibilityChanged(boolean visible) {
        mVisible = visible;
    }

    /**
     * Delay in milliseconds before switching back from the software layer.
     */
    private final int mWebviewInitialDelay;

    /**
     * {@link ScrollListener}들을 관리하는 컬렉션.
     */
    private final Set<ScrollListener> mScrollListeners =
            new CopyOnWriteArraySet<ScrollListener>();

    /**
     * {@link ScrollListener} 리스너를 등록한다.
     */
    @Override
    public void addScrollListener(ScrollListener l) {
        // Adding a listener twice has no effect, because the set ignores duplicates.
        mScrollListeners.add(l);
    }

    /**
     * mLoadComplete is set by jsLoad and cleared by resetMessageWebView. mReloadComplete limits
     * the autofit reload request.
     */
    private boolean mLoadComplete = false;
    private boolean mReloadComplete = false;
    /**
     * onLoadMore only notifies while this is true, meaning a load-more control is showing.
     */
    private boolean mShowingLoadMore = false;
    private OnBottomListener mOnBottomListener = null;

    /**
     * Notified by onLoadMore on an upward swipe without scrolling, or on scrolling at the bottom.
     */
    public interface OnBottomListener {
        public void onBottomReched();
    }

    public void setOnBottomListener(OnBottomListener l) {
        mOnBottomListener = l;
    }

    /**
     * Returns if the webview is currently handling a touch.
     */
    public boolean isHandlingTouch() {
        return mHandlingTouch;
    }

    /**
     * Starts from the resource value and becomes the width jsLoad reports.
     */
    public int getViewportWidth() {
        return mViewportWidth;
    }

    /**
     * In overview mode, the container width divided by the viewport width, also stored as
     * mInitScale. Example: 1080 / 980 ≈ 1.10. Without overview mode it returns the screen density.
     */
    public float getInitialScale() {
        final float scale;
        if (getSettings().getLoadWithOverviewMode()) {
            scale = (float) mMessageViewContainer.getWidth() / getViewportWidth();
            mInitScale = scale;
            if (mDebug) {
                EmailLog.logd2("MessageView", TAG + "BaseUrl[" + mBaseUrl + "] getInitialScale() scale[" + scale + "] getWidth()[" + getWidth() + "] getParentWidth()[" + mMessageViewContainer.getWidth());
            }
        } else {
            scale = mDensity;
        }

        return scale;
    }

    /**
     * Converts a screen length to page pixels with the initial scale. Example: 540 screen pixels
     * at scale 1.10 gives 490, truncated.
     */
    public int screenPxToWebPx(int screen) {
        return (int) (screen / getInitialScale());
    }

    /**
     * Pairs the top and bottom arrays by index. The top array sets the length, so the bottom array
     * must be at least as long.
     */
    public static MessageViewContainer.OverlayPosition[] parsePositions(final int[] overlayTopStrs, final int[] overlayBottomStrs) {
        final int length = overlayTopStrs.length;
        final MessageViewContainer.OverlayPosition[] positions = new MessageViewContainer.OverlayPosition[length];

        for (int i = 0; i < length; i++) {
            positions[i] = new MessageViewContainer.OverlayPosition(
                    overlayTopStrs[i], overlayBottomStrs[i]);
        }
        return positions;
    }

    /**
     * Scroll position as a fraction of scaled content height, stored for getScrollYPercent. It is
     * 0 when content fits the view and 1 when the last screen is in view.
     */
    public float calculateScrollYPercent() {
        float wvScrollYPercent = 0;
        int webViewScrollY = getScrollY();
        int realHeight = getHeight();

        int realWebHeight = (int)(getContentHeight() * getScale());

        // Example: content height 2000 at scale 1.5 gives 3000 pixels against a 1000-pixel view. A
        // scroll of 1500 gives 0.5, and a scroll of 2000 reaches the end and gives 1.
        if (realWebHeight == 0 || (realWebHeight <= realHeight)) {
            wvScrollYPercent = 0;
        } else {
            if(webViewScrollY + realHeight >= realWebHeight) {
                wvScrollYPercent = 1;
            } else {
                wvScrollYPercent = (float)webViewScrollY / realWebHeight;
            }
        }

        mWebViewYPercent = wvScrollYPercent;
        return wvScrollYPercent;
    }

    /**
     * Notifies only when a load-more control is showing and a bottom listener is set. Otherwise
     * touch and scroll triggers are ignored.
     */
    public void onLoadMore() {
        if(getShowingLoadMoreStatus() && mOnBottomListener != null) {
            mOnBottomListener.onBottomReched();
        }
    }

    public void setShowingLoadMoreStatus(boolean isShowing) {
        mShowingLoadMore = isShowing;
    }

    public boolean getShowingLoadMoreStatus() {
        return mShowingLoadMore;
    }

    /**
     * Consumed by the next geometry change from the script.
     */
    public void setDiff(int diff) {
        mDiff = diff;
    }

    /** WebView 현재 스케일 */
    float mCurScale = 0;
    /**
     * Scale reported by onScaleChanged and not yet committed. Message 16 copies it into mCurScale.
     */
    float mNewScale = 0;
    /**
     * Paging touch slop from ViewConfiguration. An upward swipe must exceed it to trigger
     * onLoadMore.
     */
    int mTouchSlop;

    /**
     * Written only by calculateScrollYPercent and read by the script through getScrollYPercent.
     */
    private float mWebViewYPercent;

    /**
     * Returns null when no pattern matcher is set or matching throws MessagingException.
     */
    ViewPatternMatching.PatternMatchingResult onPatternMatching(String selecteStr, int startPosition) {
        ViewPatternMatching.PatternMatchingResult result = null;
        try {
            if (mPMmanager != null) {
                result = mPMmanager.pmDataMatching(selecteStr, startPosition);
            }
        } catch (MessagingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Page head that loads the AutoFit, Selection and Controller scripts from app assets, with no
     * body opening.
     */
    final String JAVASCRIPT_LOAD = "<Html>\r\n" +
            "<Head>\r\n" +
            "<script src='file:///android_asset/messageview/AutoFit.js'></script>\r\n" +
            "<script src='file:///android_asset/messageview/Selection.js'></script>\r\n" +
            "<script src='file:///android_asset/messageview/Controller.js'></script>\r\n" +
            "</Head>\r\n";

    /**
     * Opening markup when autofit is off. The body calls Controller.onLoad(false) and content goes
     * in a word-wrapping div that JAVASCRIPT_END closes.
     */
    final String JAVASCRIPT_AUTOFIT_OFF =
            "<Html>\r\n" +
            "<Head>\r\n" +
            "<script src='file:///android_asset/messageview/AutoFit.js'></script>\r\n" +
            "<script src='file:///android_asset/messageview/Selection.js'></script>\r\n" +
            "<script src='file:///android_asset/messageview/Controller.js'></script>\r\n" +
            "</Head>\r\n" +
            "<Body onload='Controller.onLoad(false)'>\r\n" +
            "<Div id='MessageWebViewDiv' style='word-break:keep-all; word-wrap:break-word;'>\r\n";

    /**
     * Opening markup when autofit is on. It uses a device-width viewport, and the %d placeholder
     * must be filled with String.format before loading.
     */
    final String JAVASCRIPT_AUTOFIT_ON =
            "<Html>\r\n" +
            "<Head>\r\n" +
            "<script src='file:///android_asset/messageview/AutoFit.js'></script>\r\n" +
            "<script src='file:///android_asset/messageview/Selection.js'></script>\r\n" +
            "<script src='file:///android_asset/messageview/Controller.js'></script>\r\n" +
            "</Head>\r\n" +
            "<meta name='viewport' content='width=device-width'>\r\n" +
            "<Body onload='Controller.onLoad(true, %d)' style='word-break:keep-all; word-wrap:break-word;'>\r\n" +
            "<Div id='MessageWebViewDiv'>\r\n";

    /**
     * Closes the div, body and html opened by the autofit templates.
     */
    final String JAVASCRIPT_END =
            "\r\n</Div>\r\n" +
            "</Body>\r\n" +
            "</Html>";

    /**
     * Set on each touch-down and cleared by resetMessageWebView.
     */
    private boolean mTouched = false;

}
