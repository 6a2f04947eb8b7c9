// Stand-in for the Amazon PIM platform's PlatWebView (the device platform's web view, served by no registry): the
// platform's own WebView, its settings wrapped as the platform hands them on and its client told of page loads.
package com.amazon.pim.platform.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class PlatWebView extends WebView {
    /** The web view's settings, as the platform's callers set them. */
    public static class PlatWebSettings {
        private final WebSettings mSettings;

        PlatWebSettings(WebSettings settings) {
            mSettings = settings;
        }

        public void setTextZoom(int textZoom) {
            mSettings.setTextZoom(textZoom);
        }

        public void setSupportZoom(boolean support) {
            mSettings.setSupportZoom(support);
        }

        public void setBuiltInZoomControls(boolean enabled) {
            mSettings.setBuiltInZoomControls(enabled);
        }

        public void setDisplayZoomControls(boolean enabled) {
            mSettings.setDisplayZoomControls(enabled);
        }

        @SuppressWarnings("deprecation")
        public void setHighRenderPriority() {
            mSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        }
    }

    public PlatWebView(Context context) {
        super(context);
    }

    public PlatWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlatWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PlatWebSettings getWebSettings() {
        return new PlatWebSettings(getSettings());
    }

    /** The client is told of link loads and page starts; this view's own {@link #notifyPageStarted()} runs first. */
    public void setWebViewClient(final PlatWebViewClient client) {
        super.setWebViewClient(client == null ? null : new WebViewClient() {
            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return client.overrideUrlLoading(PlatWebView.this, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                notifyPageStarted();
                client.pageStarted(PlatWebView.this, url, favicon);
            }
        });
    }

    /** Called as a page starts loading; subclasses hook in here. */
    public void notifyPageStarted() {
    }

    /**
     * The device's fling velocity for the next {@link #flingScroll}: this host's web view takes the velocity in
     * flingScroll itself, so it keeps none.
     */
    public void setVelocity(float velocity) {
    }
}
