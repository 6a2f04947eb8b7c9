/*
 * Shows one article page in a WebView, with a progress bar while loading and a tap-to-retry layout
 * when loading fails. It registers itself with the activity's action bar controller, so back
 * presses step back through the page history before leaving the fragment. The mWebViewLoadFailed
 * flag is shared by the error callback, the finish callback, the retry path and the back handler
 * to keep the failed state consistent.
 */
package com.velberia.info.view;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.email.R;
import com.velberia.info.InfoActivity;

/**
 * Special Web Page of Article
 */
public class InformationDetailFragment extends Fragment implements InfoActionBarController.ActionBarBackListener {
    private InfoActionBarController mInfoActionBarController;
    public static final String ARG_URL_FROM_WEBVIEW = "url";
    private String contentUrl;
    private WebView mWebView;
    private ProgressBar loadingBar;
    private boolean mWebViewLoadFailed = false;//webview load fail switch
    private RelativeLayout mLoadFailLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be an InfoActivity whose controller already exists, and the arguments must
        // carry the address under ARG_URL_FROM_WEBVIEW.
        mInfoActionBarController = ((InfoActivity) getActivity()).getInfoActionBarController();
        mInfoActionBarController.setActionBarBackListener(this);
        // get url data.
        contentUrl = getArguments().getString(ARG_URL_FROM_WEBVIEW);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.information_detail_layout, container, false);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.loading_process_bar);
        mWebView = (WebView) rootView.findViewById(R.id.infomation_detail_webview);
        mLoadFailLayout = (RelativeLayout) rootView.findViewById(R.id.webview_load_fail_layout);
        initWebView();
        return rootView;
    }

    private void initWebView() {
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(contentUrl);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps link navigation inside this WebView.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                onLoadFinished();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                // Marks the failure, hides the page and the progress bar, and shows a layout that
                // reloads the same address when tapped.
                mWebViewLoadFailed = true;
                mWebView.setVisibility(View.GONE);
                loadingBar.setVisibility(View.GONE);
                mLoadFailLayout.setVisibility(View.VISIBLE);
                mLoadFailLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refreshWebView(contentUrl);
                    }
                });
            }
        });
    }

    private void refreshWebView(String url) {
        // Clears the failure state before reloading so that the next onPageFinished shows the
        // WebView again.
        mWebViewLoadFailed = false;
        mLoadFailLayout.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
        mWebView.loadUrl(url);
        mWebView.clearHistory();
    }

    private void onLoadFinished() {
        // onPageFinished also fires after a failed load, so the flag keeps the WebView hidden
        // behind the failure layout; the progress bar is hidden in both cases.
        if (!mWebViewLoadFailed) {
            mWebView.setVisibility(View.VISIBLE);
        }
        loadingBar.setVisibility(View.GONE);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the title each time the fragment comes back to the front.
        mInfoActionBarController.showActionBar(InfoActionBarController.NORMAL_DETAIL_FRAGMENT);
    }

    @Override
    public boolean onActionBarBackPressed() {
        // Steps back inside the page history and returns false so the controller neither pops nor
        // finishes; in the failed state, or with no history, it returns true to leave.
        if (mWebView != null && mWebView.canGoBack() && !mWebViewLoadFailed) {
            mWebView.goBack();
            return false;
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            // Nulling the field lets onActionBarBackPressed skip the destroyed WebView.
            mWebView.destroy();
            mWebView = null;
        }
    }

}
