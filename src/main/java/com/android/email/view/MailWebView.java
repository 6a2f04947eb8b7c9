/*
 * Shows an HTML email body in a WebView. The page is a fixed skeleton plus a bundled script, and
 * the view drives it only through named JavaScript calls. initView sets up zoom, dark mode and
 * scale and queues the script's init call. It then builds the skeleton on a background task and
 * hands it to the JavaScript interface to load. Content, images and orientation changes reach the
 * page as further script calls. The page reports back through showContent and viewImage;
 * showContent goes through MailWebViewHandler, which makes the view visible and, after a delay,
 * the footer view.
 */
package com.android.email.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.android.email.Email;
import com.android.email.R;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.emailcommon.utility.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

public class MailWebView extends RigidWebView {

    /**
     * These are shared mutable statics; initView picks one of them as initialScale, depending on
     * Email.useReducedScale.
     */
    private static float normalScale = 1.0F;
    private static float halfScale = 0.5F;

    private GestureDetector gestureDetector;
    private boolean scaling;
    private float initialScale;
    private MailWebViewHandler handler;
    private View footerView;

    /**
     * Receives URL overrides and image taps; both paths work when it is null.
     */
    private MailWebViewCallback callback;

    private MailWebViewInterface jsInterface;

    public interface MailWebViewCallback {

        boolean shouldOverrideUrl(WebView view, String url);

        void onImageClicked(String url);

    }

    public interface ScrollYChangedListener {
    }

    public MailWebView(Context context) {
        super(context);
        initView();
    }

    public MailWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MailWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private int getContentBlockMargin() {
        Context context = getContext();
        return context.getResources().getDimensionPixelSize(R.dimen.message_view_content_margin);
    }

    @Override
    public void destroy() {
        // The interface is torn down first, while the WebView it was built on has not yet been
        // destroyed.
        jsInterface.destroy2();
        super.destroy();
    }

    /**
     * Configures the WebView and loads the empty page skeleton together with the message script.
     */
    private void initView() {
        initialScale = Email.useReducedScale() ? halfScale : normalScale;
        // On API 33 and later this white background is replaced below with transparent, together
        // with allowing algorithmic darkening.
        this.setBackgroundColor(getResources().getColor(R.color.frament_backgroud_white_color));
        WebSettings s = getSettings();
        s.setSupportZoom(true);
        s.setBuiltInZoomControls(true);
        s.setDisplayZoomControls(false);
        s.setUseWideViewPort(true);
        s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        s.setLoadWithOverviewMode(true);

        // Pages loaded from file URLs get no access to other file URLs or to other origins.
        s.setAllowFileAccessFromFileURLs(false);
        s.setAllowUniversalAccessFromFileURLs(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            s.setAlgorithmicDarkeningAllowed(true);
            this.setBackgroundColor(Color.TRANSPARENT);
        }
        this.setInitialScale(1);

        this.setOverScrollMode(OVER_SCROLL_ALWAYS);
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
        // Both helpers refer back to this view: the handler through a weak reference, the
        // interface through its constructor argument and its inner-class link.
        this.handler = new MailWebViewHandler(this);
        this.jsInterface = new MailWebViewInterface(this);

        // The page receives the reciprocal of the scale, truncated to int: for example 0.5 gives 2
        // and 1.0 gives 1.
        int initialScale1 = (int) (1 / initialScale);
        // Recorded so onConfigurationChanged can tell a real orientation change from other
        // configuration changes.
        orientation = getResources().getConfiguration().orientation;
        // Passes the scale reciprocal, the screen width and height, whether the device is in
        // portrait, and two further numbers to the script's init function.
        jsInterface.callJavascript("init",
                initialScale1,
                Email.getScreenWidth(),
                Email.getScreenHeight(),
                orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT,
                0,
                10);

        jsInterface.callJavascript("document.body.style.paddingBottom=", 100);

        // The skeleton, including the asset read, is built off the UI thread, and loadHtml is
        // called from that background thread; onSuccess has nothing left to do.
        new EmailAsyncTask<Void, Void, Void>(null) {

            @Override
            protected Void doInBackground(Void... params) {
                // The head inlines message_view.js, and pre blocks wrap instead of overflowing;
                // the body holds one empty div marked viewId='content' and nothing else.
                String html = "<html>"
                        + " <head> "
                        + "<meta http-equiv='content-type' content='text/html;charset=utf-8;'> "
                        + "<style type='text/css'>" +
                        "    pre {" +
                        "          white-space: pre-wrap;" +
                        "        }" +
                        "</style>"
                        + getMessageViewScript()
                        + " </head>"
                        + " <body id='body' style='word-wrap:break-word;margin:0 0 0 0;'>"
                        + "        <div viewId='content'" +
                        "            style='word-wrap:break-word;'>" +
                        "        </div>"
                        + " </body>"
                        + "</html>";

                jsInterface.loadHtml(html);

                return null;
            }

            @Override
            protected void onSuccess(Void aVoid) {
            }
        }.executeParallel();
    }

    /**
     * Subclasses may override this to supply another script; it runs on the background task
     * started in initView, so an override must not touch views.
     */
    protected String getMessageViewScript() {
        return Utility.readAsset(getContext(), "message_view.js");
    }

    /**
     * Runs the page's printHtml function; separately, the interface exposes a printHtml(String)
     * method that writes a given string to a file.
     */
    public void printHtml3() {
        jsInterface.callJavascript("printHtml");
    }

    /**
     * Forwards the URL, a top position given as a string, and a width and height to the page's
     * showImage function unchanged.
     */
    public void showImage(String url, String top, int width, int height) {
        jsInterface.callJavascript("showImage", url, top, width, height);
    }

    /**
     * Starts undefined, is set in initView and is updated on each orientation change.
     */
    int orientation = android.content.res.Configuration.ORIENTATION_UNDEFINED;

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Only an actual orientation change is forwarded; the page gets true for portrait and
        // false for any other value.
        if (newConfig.orientation != orientation) {
            jsInterface.callJavascript("fitOrientationChanged", newConfig.orientation
                    == android.content.res.Configuration.ORIENTATION_PORTRAIT);
            orientation = newConfig.orientation;
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Keeps the vertical scroll position at 0 so the WebView does not scroll by itself.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The vertical offset is forced back to 0 before the change is passed on, so this view
        // never stays scrolled vertically; horizontal offsets pass through unchanged.
        this.setScrollY(0);
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * Passes touch events to the external gesture detector and to the double-tap zoom detector.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The optional external detector and the double-tap detector each see every event; the
        // WebView's own handling runs only when neither one consumed it.
        boolean handled = false;
        if (gestureDetector != null) {
            handled = gestureDetector.onTouchEvent(event);
        }
        if (tapDetector.onTouchEvent(event)) {
            handled = true;
        }
        if (!handled) {
            handled = super.onTouchEvent(event);
        }
        return handled;
    }

    public void setContent(String content) {
        if (content != null) {
            // Single quotes become the entity &#39;, so "it's" is sent as "it&#39;s"; a null
            // content reaches the page unchanged.
            content = content.replaceAll("'", "&#39;");
        }
        jsInterface.callJavascript("setContent", content);
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    /**
     * Tracks whether a multi-touch gesture is in progress.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The raw action is matched, so the pointer cases cover the second finger only; lifting
        // every finger, or lifting the second one, clears the scaling flag.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                scaling = false;
                break;
            case MotionEvent.ACTION_POINTER_2_UP:
                scaling = false;
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_POINTER_2_DOWN:
                // The flag is set once per multi-touch gesture, on the first event that has two or
                // more pointers.
                if (event.getPointerCount() > 1 && !scaling) {
                    float dist = event.getY(1) - event.getY(0);
                    float scale = getScale();
                    scaling = true;
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * A no-argument Handler posts to the looper of the thread that creates it, here the thread
     * building the view; the weak reference lets a discarded view be collected while messages are
     * still pending.
     */
    private static class MailWebViewHandler extends Handler {
        private static final int MSG_SHOW = 1;
        private static final int MSG_SHOW_FOOTER = 2;
        private final WeakReference<MailWebView> viewRef;

        private MailWebViewHandler(MailWebView messageWebView) {
            viewRef = new WeakReference<>(messageWebView);
        }

        /**
         * Does nothing once the view has been collected.
         */
        public void scheduleShow() {
            final MailWebView webView = viewRef.get();
            if (webView == null) {
                return;
            }
            sendEmptyMessage(MSG_SHOW);
        }

        public void scheduleShowFooter() {
            final MailWebView webView = viewRef.get();
            if (webView == null) {
                return;
            }
            // The footer appears 500 ms after the web view has been made visible.
            sendEmptyMessageDelayed(MSG_SHOW_FOOTER, 500);
        }

        @Override
        public void handleMessage(Message msg) {
            final MailWebView webView = viewRef.get();
            if (webView == null) {
                return;
            }
            switch (msg.what) {
                case MSG_SHOW:
                    webView.setVisibility(View.VISIBLE);
                    scheduleShowFooter();
                    break;
                case MSG_SHOW_FOOTER:
                    // footerView is not null-checked, so setFooterView must be called before the
                    // page triggers showContent.
                    webView.footerView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    private class MailWebViewInterface extends WebViewInterface {

        public MailWebViewInterface(WebView webView) {
            super("MailWebViewInterface", webView);
        }

        @Override
        protected void onZoomChanged(WebView view, float oldScale, float newScale) {
            // A zoom change triggers a new layout pass of this view.
            MailWebView.this.requestLayout();
        }

        @Override
        public boolean shouldOverrideUrl(WebView view, String url) {
            // Without a callback the WebView is left to load every URL itself (false).
            if (MailWebView.this.callback != null) {
                return MailWebView.this.callback.shouldOverrideUrl(view, url);
            }
            return false;
        }

        @android.webkit.JavascriptInterface
        public void printHtml(String html) {
            try {
                // Writes the string in the platform default charset to a fixed path, replacing any
                // earlier file; any failure is only printed.
                File file = new File("/sdcard/Android/data/com.android.email/message.html");
                OutputStream stream = new FileOutputStream(file);
                try {
                    stream.write(html.getBytes());
                } finally {
                    stream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @android.webkit.JavascriptInterface
        public void showContent() {
            MailWebView.this.handler.scheduleShow();
        }

        @android.webkit.JavascriptInterface
        public void viewImage(final String url) {
            // Image taps are dropped when no callback is set.
            if (MailWebView.this.callback != null) {
                MailWebView.this.callback.onImageClicked(url);
            }
        }

    }

    public void setMailWebViewCallback(MailWebViewCallback callback) {
        this.callback = callback;
    }

    public void setScrollYChangedListener(ScrollYChangedListener l) {
    }

    GestureDetector tapDetector = new GestureDetector(getContext(), new GestureDetector
            .SimpleOnGestureListener() {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Double tap toggles zoom: above 1.1 it zooms by a factor of 0.1 (out), otherwise by 2
            // (in); for example, at scale 1.0 a double tap doubles the zoom.
            if (getScale() > 1.1) {
                zoomBy(0.1f);
            } else {
                zoomBy(2f);
            }
            return true;
        }
    });
}
