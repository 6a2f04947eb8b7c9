package com.android.email.view.kk;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebViewClient;

import com.android.email.R;
import com.android.email.messageview.newlayout.ScrollNotifier;
import com.android.email.view.RigidWebView;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ConversationWebView extends RigidWebView implements ScrollNotifier {

    /**
     * The multiplier for touch events to get real pixel offsets. When a point on the screen is to
     * be translated to a corresponding point on the webpage, its x,y values should be multiplied by
     * this value, or the constant zoom scale.
     */
    private final float mDensity;

    /**
     * Copy-on-write lets a listener add or remove listeners while onScrollChanged iterates; adding
     * one twice has no extra effect.
     */
    private final Set<ScrollListener> mScrollListeners = new CopyOnWriteArraySet<ScrollListener>();

    /**
     * {@code true} if the user touch is being handled by the content in this view.
     */
    private boolean mHandlingTouch;
    /**
     * {@code true} if touches should be ignored.
     */
    private boolean mIgnoringTouch;

    /**
     * {@code true} if page zooming or scaling has occured.
     * <p>
     * This is used to post the scaled event once the touch gesture ends.
     */
    private boolean mPerformScaled = false;
    /**
     * The WebViewClient that receives notifications from the WebView that
     * we need to act on.
     */
    private WebViewClient mClient = null;

    private final int mViewportWidth;


    public ConversationWebView(Context context) {
        this(context, null);
    }

    public ConversationWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final Resources r = getResources();
        final int viewportWidth = r.getInteger(R.integer.conversation_webview_width);
        mViewportWidth = viewportWidth;
        mDensity = r.getDisplayMetrics().density;
    }

    @Override
    public void addScrollListener(ScrollListener listener) {
        mScrollListeners.add(listener);
    }

    public void removeScrollListener(ScrollListener listener) {
        mScrollListeners.remove(listener);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        for (ScrollListener listener : mScrollListeners) {
            listener.onNotifierScroll(t);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mHandlingTouch = true;
                break;
            case MotionEvent.ACTION_UP:
            // A cancel ends the gesture just like an up, so both flags are reset.
            case MotionEvent.ACTION_CANCEL:
                mHandlingTouch = false;
                mIgnoringTouch = false;
                // If anything was scaled, tell the client once the touch is done.
                if (mPerformScaled && mClient != null) {
                    mClient.onScaleChanged(this, getScale(), getScale());
                    mPerformScaled = false;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Disallow parent interception when using multiple touch.
                requestDisallowInterceptTouchEvent(true);
                break;
            default:
                break;
        }

        // When touches are ignored, the event is reported as handled and never reaches the
        // WebView.
        boolean handled = mIgnoringTouch || super.onTouchEvent(event);
        return handled;
    }

    /**
     * Return {@code true} if a touch gesture is currently in progress on this view,
     * {@code false} otherwise.
     */
    public boolean isHandlingTouch() {
        return mHandlingTouch;
    }

    /**
     * Save the fact that a 'scaled' event must be posted.
     */
    public void onScaleChanged() {
        mPerformScaled = true;
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        // Kept so onTouchEvent can send the deferred scale change to this client.
        mClient = client;
        super.setWebViewClient(client);
    }

    /**
     * Returns the configured viewport width.
     */
    public int getViewportWidth() {
        return mViewportWidth;
    }

    /**
     * Returns the initial screen-to-webpage scale factor (the display density).
     */
    public float getInitialScale() {
        return mDensity;
    }

    /**
     * Converts a length on the screen to the equivalent length on a web page inside this WebView.
     */
    public int screenPxToWebPx(int screenPx) {
        // The density cancels, leaving screenPx / scale. Example: with density 2 and scale 3, 300
        // screen px gives 300 / 2 * (2 / 3) = 100 web px. The result is truncated.
        float scaleFactor = getInitialScale() / getScale();
        return (int) (screenPx / getInitialScale() * scaleFactor);
    }
}
