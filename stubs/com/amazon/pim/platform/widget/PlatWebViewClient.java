// Stand-in for the Amazon PIM platform's PlatWebViewClient (served by no registry): what a PlatWebView tells its
// client; by default a link loads in the view and a page start needs nothing.
package com.amazon.pim.platform.widget;

import android.graphics.Bitmap;

public class PlatWebViewClient {
    /** True when the client handles the link itself (the view then does not load it). */
    public boolean overrideUrlLoading(PlatWebView view, String url) {
        return false;
    }

    public void pageStarted(PlatWebView view, String url, Bitmap favicon) {
    }
}
