/*
 * Shows one web page in a fragment. The URL and action-bar title come from the fragment arguments,
 * and in night mode two known help pages are swapped for their dark variants before loading.
 * onInflateView2 inflates the binding and then calls loadArguments, which sets the title and
 * back-button state and passes the URL to setupWebView, so the binding must exist before
 * loadArguments runs. The start icon steps back through the WebView history before leaving the
 * fragment. onDestroyView stops and destroys the WebView and drops the binding.
 */
package com.norvavio.multiwindow.ui.setting;

import com.android.email.databinding.CantLoadMoreHelpActivityLayoutBinding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.android.email.R;
import com.velberia.mail.utils.ActionBarUtils;
import com.norvavio.mail.appcompat.app.WpsProgressBar;
import com.norvavio.multiwindow.ui.BaseFragment;

public class OnlyWebViewFragment extends BaseFragment {
    private static final String URL_QQ_AOUTH = "https://static.example/qq/QQ%20aouth.html";
    private static final String URL_QQ_AOUTH_NIGHT = "https://static.example/qq/dark.html";
    private static final String URL_ICLOUD_HELP_PAGE = "https://help.example/icloud-help-page/index.html";
    private static final String URL_ICLOUD_HELP_PAGE_NIGHT = "https://help.example/icloud-help-page/index.html#/dark";

    /**
     * Starts as true but is overwritten by needShowBackBtn() each time loadArguments runs.
     */
    private boolean showBackButton = true;
    public CantLoadMoreHelpActivityLayoutBinding mBinding;
    public WebView mWebView;
    public WpsProgressBar mWpsProgressBar;
    private String title;

    private void loadArguments() {
        // Stays null when the fragment has no arguments, so setupWebView is then called with a
        // null URL.
        String urlWeb = null;
        Bundle arguments = getArguments();
        if (arguments != null) {
            title = arguments.getString("actionbar_title_text");
            urlWeb = arguments.getString("url_web");
            // In night mode, swap known help pages for their dark variants
            if (ActionBarUtils.isNightMode()) {
                // Only exact string matches are swapped, so a URL with an extra query or fragment
                // loads unchanged.
                if (URL_QQ_AOUTH.equals(urlWeb)) {
                    urlWeb = URL_QQ_AOUTH_NIGHT;
                } else if (URL_ICLOUD_HELP_PAGE.equals(urlWeb)) {
                    urlWeb = URL_ICLOUD_HELP_PAGE_NIGHT;
                }
            }
        }

        // The flag and the title must be set before initActionBar reads them.
        showBackButton = needShowBackBtn();
        initActionBar();
        setupWebView(urlWeb);
    }

    public void setupWebView(String argumentUrl) {
        mWebView = mBinding.webView;
        mWpsProgressBar = mBinding.progressBar;
        mWebView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Returning false keeps every link the page follows loading inside this WebView instead of
        // handing it to another app.
        mBinding.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return false;
            }
        });
        WebSettings webSettings = mBinding.webView.getSettings();
        // JavaScript and DOM storage are enabled for the page. Wide viewport with overview mode
        // fits the page width to the screen, and pinch zoom works while the on-screen zoom buttons
        // stay hidden.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setBlockNetworkImage(false);
        webSettings.setDomStorageEnabled(true);
        mBinding.webView.loadUrl(argumentUrl);
    }

    protected void initActionBar() {
        setTitle(title);
        setStartIconVisible(showBackButton);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setThemeRes(R.style.DefaultTheme_Fragment);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Because the binding is cleared at the end of this block, a second call skips the
        // teardown.
        if (mBinding != null) {
            mBinding.webView.stopLoading();
            mBinding.webView.clearHistory();
            mBinding.webView.destroy();
            mBinding = null;
        }
    }

    @Override
    public View onInflateView2(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The view is not attached to its parent here; the root is returned so the caller can
        // attach it.
        mBinding = CantLoadMoreHelpActivityLayoutBinding.inflate(layoutInflater, viewGroup, false);
        loadArguments();
        return mBinding.getRoot();
    }


    @Override
    public void startIconClick(View view) {
        // Back navigation through the page history comes first, and the fragment pops only when no
        // history is left.
        if (mBinding.webView.canGoBack()) {
            mBinding.webView.goBack();
        } else {
            popBackStack();
        }
    }

}
