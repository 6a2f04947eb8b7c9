/*
 * Shows a help web page, whose address comes from the "url" intent extra, in a WebView under a
 * toolbar with a cancel icon. onCreate sets the layout, then init sets up the toolbar and
 * status-bar placeholder and loads the page. A loading overlay stays visible until
 * CustomWebViewClient reports that the page finished or failed. Scripts on the page can call
 * jumpFeedbackPage through the "androidJs" bridge, and every navigation the page starts is handed
 * to an outside activity instead of loading in place. Back steps through WebView history before
 * closing, and onDestroy detaches the bridge and destroys the WebView.
 */
package com.android.email.login.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import com.android.email.R
import com.android.email.login.LoginNavigator
import com.android.email.oplusui.activity.BaseActivity
import com.android.email.oplusui.utils.StatusBarUtil
import com.android.email.utils.LogUtils
import com.android.email.utils.StringUtils
import com.garberex.appcompat.toolbar.COUIToolbar
import com.google.android.material.appbar.AppBarLayout
import com.android.email.utils.readStringExtra
import com.android.email.utils.startOutActivity

class LoginHelpActivity : BaseActivity() {

    companion object {
        private const val TAG = "LoginHelpActivity"
    }

    private var appBarLayout: AppBarLayout? = null
    private var webView: WebView? = null
    private var loadingLayout: FrameLayout? = null
    private var toolbar: COUIToolbar? = null

    @SuppressLint("SetJavaScriptEnabled")
    private fun loadHelpPage(webUrl: String?) {
        webView = findViewById(R.id.webview)
        if (null != webView) {
            webView!!.webViewClient = CustomWebViewClient()
            val settings: WebSettings = webView!!.settings
            // Wide viewport plus overview mode fit the page to the screen width, and pinch zoom
            // stays enabled while the on-screen zoom buttons are hidden.
            settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
            settings.useWideViewPort = true
            settings.loadWithOverviewMode = true
            settings.setSupportZoom(true)
            settings.builtInZoomControls = true
            settings.displayZoomControls = false
            settings.blockNetworkImage = false
            settings.javaScriptEnabled = true
            // JavaScript is enabled so page scripts can reach JsInterface under the name
            // "androidJs". If the "url" extra was missing, loadUrl receives an empty string.
            webView!!.addJavascriptInterface(JsInterface(), "androidJs")
            webView!!.loadUrl(webUrl.orEmpty())
        }
    }

    /**
     * loadingLayout must be assigned before loadHelpPage starts the load, because the client
     * callbacks hide it when loading ends.
     */
    private fun init() {
        val url = readStringExtra(intent, "url")
        initToolbar()
        loadingLayout = findViewById(R.id.fl_loading)
        loadHelpPage(url)
    }

    private fun initToolbar() {
        appBarLayout = findViewById(R.id.app_bar_layout)
        val placeholderHelper = getStatusBarPlaceholderHelper()
        placeholderHelper.setPlaceholderView(
            StatusBarUtil.createStatusBarView(
                this@LoginHelpActivity
            )
        )
        placeholderHelper.setAppBarLayout(appBarLayout)
        placeholderHelper.refreshPlaceholder()
        // appBarLayout is dereferenced with !!, so the layout must contain R.id.app_bar_layout or
        // this throws.
        toolbar = appBarLayout!!.findViewById(R.id.common_toolbar)
        if (null != toolbar) {
            toolbar!!.setNavigationIcon(R.drawable.ic_cancel)
            toolbar!!.setTitle(R.string.login_help_title)
            setSupportActionBar(toolbar)
            toolbar!!.setNavigationOnClickListener { v: View? ->
                this@LoginHelpActivity.onBackPressed()
            }
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        // Back pages through WebView history first. Only when there is nothing left does it set
        // result code 2001 and finish. Super is never called, so this path is the only way Back
        // closes the screen.
        if ((null != webView) && (true == webView!!.canGoBack())) {
            if (null != webView) {
                webView!!.goBack()
            }
        } else {
            this@LoginHelpActivity.setResult(2001)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        immersiveLayout()
        setContentView(R.layout.login_activity_help)
        init()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The bridge is removed before destroy so no page script can call into the activity during
        // teardown.
        webView?.removeJavascriptInterface("androidJs")
        webView?.removeAllViews()
        webView?.destroy()
    }

    private inner class JsInterface {
        @JavascriptInterface
        fun jumpFeedbackPage() {
            LogUtils.debug(TAG, "jump to feedback page.")
            LoginNavigator.sendFeedback(this@LoginHelpActivity)
        }
    }

    private inner class CustomWebViewClient: WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // Both the finish and error callbacks hide the overlay, so it does not stay up after a
            // failed load.
            loadingLayout?.let { it.visibility = View.GONE }
            LogUtils.debug(TAG, "onPageFinished : $url")
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            super.onReceivedError(view, request, error)
            loadingLayout?.let { it.visibility = View.GONE }

            val err = error.description
            val code = error.errorCode
            LogUtils.debug(TAG, "onReceivedError.err->$err code->$code")
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Returning true for every URL keeps the WebView on its first page. Each link is
            // opened with ACTION_VIEW in another app.
            return openUrlExternally(url)
        }

        private fun openUrlExternally(url: String): Boolean {
            LogUtils.debug(TAG, "should override url loading, url: $url")
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            this@LoginHelpActivity.startOutActivity(intent)
            return true
        }
    }
}
