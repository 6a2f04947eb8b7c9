/*
 * Shows an account security web page, with a title about setting an app password, in the WebView
 * inherited from OnlyWebViewFragment. After the superclass builds the view, onViewCreated sets the
 * title, loads the page and installs two clients. One client shows or hides the progress bar as
 * the page loads. The other lets web links load in place and hands any other scheme to the system.
 */
package com.norvavio.multiwindow.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.email.R;
import com.velberia.log.utils.LogUtils;
import com.norvavio.multiwindow.ui.setting.OnlyWebViewFragment;

public class SetPasswordWebViewFragment extends OnlyWebViewFragment {

    private static final String URL = "https://account.live.com/proofs/EnableTfa";

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setActionBar(getString(R.string.set_account_app_password));
        // mWebView must be non-null after this call, because clients are set on it next without a
        // check.
        setupWebView(URL);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar can be null, for example after the release helper clears it, so it is
                // checked on every progress callback.
                if (mWpsProgressBar != null) {
                    if (newProgress == 100) {
                        mWpsProgressBar.setVisibility(View.GONE);
                    } else {
                        mWpsProgressBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                WebView.HitTestResult hitTestResult = view.getHitTestResult();
                // This block only logs the hit test and the current URLs when the navigation has
                // no tapped-link extra or has an unknown type. The decision below does not depend
                // on it.
                if (TextUtils.isEmpty(hitTestResult.getExtra())
                        || hitTestResult.getType() == WebView.HitTestResult.UNKNOWN_TYPE) {
                    LogUtils.i("重定向","重定向："+hitTestResult.getType()+ " && EXTRA() "+hitTestResult.getExtra());
                    LogUtils.i("重定向","GETURL: " + view.getUrl()
                            + "\ngetOriginalUrl() " + view.getOriginalUrl());
                }
                String url = request.getUrl().toString();
                LogUtils.i("重定向","Url：" + url);
                // http and https addresses return false so the WebView loads them itself; any
                // other scheme falls through to an ACTION_VIEW intent.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                // startActivity throws if no app handles the scheme. The exception is printed and
                // true is still returned, so the WebView neither loads the link nor crashes.
                try{
                    Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
    }

    private void setActionBar(String titleText) {
        setTitle(titleText);
    }
}
