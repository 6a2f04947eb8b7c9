/*
 * Base for the web-based OAuth login screens hosted by an OAuthAuthenticationFragment. It borrows
 * the fragment's context and view lifecycle owner, and holds the shared view model, login type and
 * WebView. It also tears down and saves or restores the loaded page. onSaveInstanceState stores
 * the current URL under one Bundle key. restoreLoginStatus reloads that URL if the WebView shows a
 * different page.
 */
package com.norvavio.multiwindow.ui.login.oauthview;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.lifecycle.LifecycleOwner;

import com.velberia.ReleaseObjectUtil;
import com.norvavio.multiwindow.ui.login.OAuthAuthenticationFragment;
import com.norvavio.multiwindow.ui.login.viewmodel.OAuthViewModel;

public abstract class OAuthBaseView implements PadWebViewAction {

    OAuthAuthenticationFragment authenticationFragment;
    Context context;
    /**
     * This Bundle key is shared by onSaveInstanceState and restoreLoginStatus.
     */
    private static final String WEBVIEW_LOGIN_URL    = "WEBVIEW_LOGIN_URL";
    int mLoginType;
    protected OAuthViewModel oAuthViewModel;
    WebView mWebView;

    /**
     * context is read once here. The fragment should already be attached; otherwise getContext
     * returns null and context stays null.
     */
    public OAuthBaseView(OAuthAuthenticationFragment fragment) {
        authenticationFragment = fragment;
        context = authenticationFragment.getContext();
    }

    public LifecycleOwner getViewLifecycleOwner() {
        return authenticationFragment.getViewLifecycleOwner();
    }

    public void setOauthViewModel(OAuthViewModel oAuthViewModel) {
        this.oAuthViewModel = oAuthViewModel;
    }

    public void setLoginType(int loginType) {
        this.mLoginType = loginType;
    }
    public int getmLoginType() {
        return mLoginType;
    }

    public void onDestroyView() {
        ReleaseObjectUtil.onDestroyView(this, false, t -> {
            // Only WebView objects are torn down. Loading is stopped and child views removed
            // before destroy().
            if (t instanceof WebView) {
                WebView view = (WebView)t;
                view.stopLoading();
                view.removeAllViews();
                view.destroy();
            }
        });
    }

    public void onSaveInstanceState(Bundle instanceState) {
        // 保存网页是哪个页面
        if (mWebView != null) {
            String url = mWebView.getUrl();
            if (!TextUtils.isEmpty(url)) {
                instanceState.putString(WEBVIEW_LOGIN_URL, url);
            }
        }
    }

    public void restoreLoginStatus(Bundle savedInstanceState) {
        if (mWebView != null && savedInstanceState != null && savedInstanceState.containsKey(WEBVIEW_LOGIN_URL)) {
            String url = savedInstanceState.getString(WEBVIEW_LOGIN_URL);
            // The reload is skipped if the saved URL is empty or the WebView already shows that
            // page.
            if (!TextUtils.isEmpty(url) && !url.equals(mWebView.getUrl())) {
                // Reload the saved page once the WebView is ready
                mWebView.post(() -> {
                    // This is checked again because the posted task runs later, and by then the
                    // field may have been set to null.
                    if (mWebView != null) {
                        mWebView.loadUrl(url);
                    }
                });
            }
        }
    }
}
