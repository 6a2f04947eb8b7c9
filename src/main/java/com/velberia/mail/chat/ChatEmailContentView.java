/*
 * Shows one message body either as a five-line EllipsizeText preview or as HTML in a WebView
 * inside this LinearLayout. build picks the mode and creates the WebView on first use. update then
 * shows the chosen child, hides the other and records it in mChild, which setText and the click
 * and long-click setters address. So build must come first: before it, mChild is null, setText
 * does nothing and listeners reach only the container.
 */
package com.velberia.mail.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.android.email.R;
import com.velberia.mail.browse.MessageWebViewController;

/**
 * mods , content of the every item , maybe an EllipsizeText or a webview
 */
public class ChatEmailContentView extends LinearLayout {
    private static final int WEBVIEW = 1;
    private static final int TEXTVIEW = 2;

    /**
     * The child currently shown: null until build, then either mEllipsizeText or mWebview.
     */
    private View mChild;
    private Context mContext;
    private int mContentPaddingLR;
    private EllipsizeText mEllipsizeText;
    private WebView mWebview;
    private boolean viewType;
    /**
     * Movement in pixels that still counts as a tap for the WebView touch listener.
     */
    private int mTouchSlop;
    public ChatEmailContentView(Context context) {
        this(context, null);
    }

    public ChatEmailContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        ViewConfiguration vg = ViewConfiguration.get(context);
        mTouchSlop = vg.getScaledTouchSlop();
    }

    private void initView() {
        // Expects a child with id chat_content already inflated into this layout. The WebView is
        // created in code and appended after it, full width and wrapping its content.
        mEllipsizeText = (EllipsizeText) findViewById(R.id.chat_content);
        mWebview = new WebView(mContext);
        addView(mWebview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void build(boolean isSet) {
        setViewType(isSet);
        // Finds the preview text by id, so the view must already be inflated, and adds the
        // WebView. This runs only while no mode has been chosen yet.
        if (mChild == null) {
            initView();
        }

        mContentPaddingLR = getResources().getDimensionPixelSize(R.dimen.chat_text_padding);
        if (isSet) {
            EllipsizeText textView = mEllipsizeText;
            // Adds 2 px to each line and multiplies the spacing by 1.2.
            textView.setLineSpacing(2.0f, 1.2f);
            textView.setMaxLines(5);
            this.setPadding(mContentPaddingLR, mContentPaddingLR, mContentPaddingLR, 0);
            update(TEXTVIEW);
        } else {
            // WebView mode uses no side padding and a 1 px top inset.
            this.setPadding(0, 1, 0, 0);
            update(WEBVIEW);
        }
    }

    private void update(int type) {
        if (type == TEXTVIEW) {
            mChild = mEllipsizeText;
            mWebview.setVisibility(View.GONE);
            mEllipsizeText.setVisibility(View.VISIBLE);
        } else if (type == WEBVIEW) {
            mChild = mWebview;
            mEllipsizeText.setVisibility(View.GONE);
            mWebview.setVisibility(View.VISIBLE);
        }
    }

    public void setViewType(boolean isRead) {
        this.viewType = isRead;
    }

    public boolean getViewType() {
        return viewType;
    }

    public View getEmailContentView() {
        return mChild;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void setText(CharSequence text) {
        // Text mode sets the text, capped at five lines. WebView mode clears the previous page and
        // cache, then loads the text wrapped into an HTML page by MessageWebViewController; a null
        // text leaves the WebView cleared and empty.
        if (mChild instanceof EllipsizeText) {
            EllipsizeText tv = (EllipsizeText) mChild;
            tv.setMaxLines(5);
            tv.setText(text);
        } else if (mChild instanceof WebView) {
            WebView webview = (WebView) mChild;
            webview.clearView();
            webview.clearCache(true);
            webview.getSettings().setBlockNetworkImage(false);
            webview.getSettings().setJavaScriptEnabled(Boolean.FALSE);
            webview.getSettings().setLayoutAlgorithm(
                    WebSettings.LayoutAlgorithm.NORMAL);
            webview.getSettings().setRenderPriority(
                    WebSettings.RenderPriority.HIGH);
            webview.setBackgroundColor(getResources().getColor(
                    android.R.color.white));
            Resources mResources = mContext.getResources();
            float WD = mResources.getDisplayMetrics().widthPixels;
            float density = mResources.getDisplayMetrics().density;
            int iwebWidth = (int) WD;
            int paddingWeb = (int) (mResources.getDimensionPixelSize(R.dimen.chat_view_chat_content_style_padding)
                    * 2 * density + 0.5);
            int paddingItem = (int) (mResources.getDimensionPixelSize(R.dimen.chat_view_item_margin)
                    * 2 * density + 0.5);
            // Before layout getWidth() is 0, so the width hint is the screen width minus twice the
            // content padding and twice the item margin, each scaled again by density and rounded.
            // Example: width 1080, padding 8, margin 12 and density 3 give 1080 - 48 - 72 = 960.
            // After layout, the view's own width is used.
            int widthConfigHint = 0;
            if (getWidth() == 0) {
                widthConfigHint = iwebWidth - paddingWeb - paddingItem;
            } else {
                widthConfigHint = getWidth();
            }

            MessageWebViewController mController = new MessageWebViewController(1.0f,
                    widthConfigHint, widthConfigHint);
            if (text != null) {
                String htmlContent = mController.getHtmlContent(mContext, text.toString(), false);

                webview.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
            }
        }
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        super.setOnLongClickListener(l);
        // A long-click listener set before build stays on the container only, because mChild is
        // still null.
        if (mChild != null) {
            mChild.setOnLongClickListener(l);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        // In text mode the child gets the listener directly. The WebView instead gets a touch
        // listener that turns taps into performClick on this container, which runs the listener
        // stored by super. The choice follows the current mChild, so switching mode later does not
        // move it.
        if (mChild instanceof EllipsizeText) {
            mChild.setOnClickListener(l);
        } else if (mChild instanceof WebView) {
            WebView webview = (WebView) mChild;
            webview.setOnTouchListener(new WebviewClickListener());
        }
    }

    /**
     * Tells a tap from a drag by recording the down position and, on up, treating a move beyond
     * the touch slop on either axis as a drag. Example: with a slop of 24 px, lifting 10 px right
     * and 5 px down counts as a tap. It returns false, so the WebView still handles the touch
     * itself, such as for scrolling.
     */
    private class WebviewClickListener implements OnTouchListener{
        private float lastX, lastY;

        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.lastX = ev.getX();
                    this.lastY = ev.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    float xOffset = ev.getX() - lastX;
                    float yOffset = ev.getY() - lastY;
                    if(Math.abs(xOffset) > mTouchSlop || Math.abs(yOffset) > mTouchSlop) {
                       // A drag only resets the stored position; no click is fired.
                       lastX = -1f;
                       lastY = -1f;
                    } else {
                        performClick();
                    }
                    break;
            }
            return false;
        }
    }

    /**
     * Returns the WebView even while the text preview is shown, and null before build.
     */
    public WebView getWebview() {
        return mWebview;
    }
}
