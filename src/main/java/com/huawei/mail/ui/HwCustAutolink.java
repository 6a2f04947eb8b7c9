/*
 * Default link hook: shouldOverrideUrlLoading always returns false, so every conversation link is
 * left to the caller.
 */
package com.huawei.mail.ui;

import android.app.Activity;
import android.webkit.WebView;

import com.android.email.view.kk.AbstractConversationWebViewClient;

public class HwCustAutolink {
    public boolean shouldOverrideUrlLoading(AbstractConversationWebViewClient object, WebView view, String url, Activity mActivity) {
        return false;
    }
}
