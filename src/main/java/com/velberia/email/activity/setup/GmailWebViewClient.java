/*
 * Makes each link a page follows load again in the same WebView.
 */
package com.velberia.email.activity.setup;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class GmailWebViewClient extends WebViewClient {

	private static final String TAG = "GmailWebViewClient";

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return false;
	}

}
