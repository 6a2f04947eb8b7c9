// Stand-in for the Samsung framework's members of the platform's WebView that the rich text editor calls (device
// framework, served by no registry): whether the view's activity is in multi-window mode, the platform's answer.
package com.samsung.android.webkit;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.webkit.WebView;

public class WebViewEx extends WebView {

    public WebViewEx(Context context) {
        super(context);
    }

    public WebViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Whether the activity showing this view shares the screen with another. */
    public boolean isMultiWindow() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity && ((Activity) context).isInMultiWindowMode();
    }
}
