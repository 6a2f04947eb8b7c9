/*
 * Runs Microsoft OAuth sign-in inside an embedded WebView and turns the result into an email
 * address. startSignIn loads the provider's authorization URL. MyWebViewClient then watches
 * navigation for the provider's redirect URI and either reports the OAuth error or hands the
 * authorization code to startOAuthTokenLoader. resolveEmail reads the address from the ID token
 * payload and falls back to a profile request made with the access token. Cookies are cleared when
 * the activity is created, and the WebView is cleared and destroyed in onDestroy.
 */
package com.android.email.login.fragment

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.loader.app.LoaderManager
import com.android.email.R
import com.android.email.activity.setup.AccountSettingsUtils
import com.android.email.mail.internet.OAuthAuthenticator
import com.android.email.oplusui.utils.StatusBarUtil
import com.android.email.utils.LogUtils
import com.android.email.utils.helper.EmailDialogDeleteHelper
import com.android.emailcommon.VendorPolicyLoader
import com.garberex.appcompat.toolbar.COUIToolbar
import com.google.android.material.appbar.AppBarLayout
import java.nio.charset.StandardCharsets
import org.json.JSONObject

class OAuthMicrosoftEmailFragment : OAuthBaseFragment(), LoaderManager.LoaderCallbacks<OAuthAuthenticator.AuthenticationResult> {

    // Views.
    private var webView: WebView? = null
    /**
     * Root view, built once; later onCreateView calls return this same instance together with the
     * WebView it already holds.
     */
    private var containerLayout: LinearLayout? = null
    /**
     * Loading overlay, hidden as soon as a page finishes or fails to load.
     */
    private var loadingView: FrameLayout? = null
    private var appBarLayout: AppBarLayout? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (containerLayout == null) {
            if (webView == null) {
                webView = WebView(inflater.context).apply {
                    webViewClient = MyWebViewClient()
                    // JavaScript stays on for the sign-in pages and is turned off again in
                    // clearWebView.
                    settings.javaScriptEnabled = true
                }
            }
            (inflater.inflate(R.layout.microsoft_webview_login, container, false) as LinearLayout).apply {
                containerLayout = this
                initHeaderViews(this)
                loadingView = findViewById(R.id.fl_loading)
                // The WebView is created in code and added into the inflated container rather than
                // declared in the layout.
                findViewById<FrameLayout>(R.id.microsoft_login_webview_container).addView(webView)

                // 设置toolbar
                setupToolbar()
            }
        }
        return containerLayout
    }

    private fun initHeaderViews(microsoftWebViewLogin: ViewGroup) {
        with(microsoftWebViewLogin) {
            val categoryIcon = microsoftWebViewLogin.findViewById<ImageView>(R.id.email_category_icon)
            categoryIcon.setImageResource(R.drawable.login_email_service_outlook)
            val params = categoryIcon.layoutParams as ConstraintLayout.LayoutParams
            EmailDialogDeleteHelper.updateLeftMargin(categoryIcon, params)

            // The switch button opens the stop-authorization dialog instead of leaving the screen
            // directly.
            findViewById<View>(R.id.email_switch_button).setOnClickListener {
                showStopAuthDialog()
            }
        }
    }

    private fun setupToolbar() {
        containerLayout?.run {
            appBarLayout = findViewById(R.id.app_bar_layout)
            statusBarHelper.apply {
                setPlaceholderView(StatusBarUtil.createStatusBarView(context))
                setAppBarLayout(appBarLayout)
                refreshPlaceholder()
            }
            // The layout must contain app_bar_layout, or the !! throws.
            appBarLayout!!.findViewById<COUIToolbar>(R.id.common_toolbar)?.apply {
                setNavigationIcon(com.oplus.sauaar.R.drawable.coui_back_arrow)
                setNavigationOnClickListener {
                    activity?.onBackPressed()
                }
            }
        }
    }

    override fun startSignIn(oAuthProvider: VendorPolicyLoader.OAuthProvider, loginHint: String?) {
        val authUri = AccountSettingsUtils.buildAuthUri(oAuthProvider, loginHint)
        LogUtils.debug(TAG, "providerId->${oAuthProvider.id} uri->$authUri" )
        webView?.loadUrl(authUri.toString())
    }

    private inner class MyWebViewClient : WebViewClient() {

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // The query string is dropped so that only the part before '?' is compared, e.g.
            // "redirect?code=x" gives "redirect".
            val idx = url.indexOf('?')
            val endPoint = if (idx == -1) url else url.substring(0, idx)
            // With no provider the comparison is against null, so no URL is intercepted.
            val handled = TextUtils.equals(endPoint, getOAuthProvider()?.redirectUri)
            if (handled) {
                val uri = Uri.parse(url)
                val oauthErr = uri.getQueryParameter("error")
                // An error parameter takes precedence over any code; finishForOAuthFailed receives
                // the fixed value 8 together with the error text.
                if (oauthErr != null) {
                    LogUtils.debug(TAG, "webview.auth error->$oauthErr")
                    finishForOAuthFailed(8, oauthErr)
                } else {
                    // second step is getting the access Token
                    LogUtils.debug(TAG, "webview.auth url->$endPoint")
                    val code = uri.getQueryParameter("code")
                    // The code is passed on as-is, so it is null when the redirect carries neither
                    // parameter.
                    startOAuthTokenLoader(code)
                }
            }
            // Returning true keeps the WebView from loading the redirect URI, while every other
            // URL loads normally.
            return handled
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            loadingView?.visibility = View.GONE
            LogUtils.debug(TAG, "onPageFinished : $url")
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            super.onReceivedError(view, request, error)
            // The overlay is also hidden on a load error so that it does not stay on screen.
            loadingView?.visibility = View.GONE
            LogUtils.debug(TAG, "onReceivedError.err->${error.description} code->${error.errorCode}")
        }
    }

    override fun resolveEmail(accessToken: String?, idToken: String?): String? {
        var resolvedEmail: String? = null
        if (idToken != null) {
            try {
                // An ID token is a set of dot-separated segments whose second segment is the
                // payload, e.g. "h.p.s" splits to ["h","p","s"] and "p" is decoded.
                val parts = idToken.split('.')
                LogUtils.debug(TAG, "userParts.length->${parts.size}")
                if (parts.size >= 2) {
                    // Token segments use the URL-safe base64 alphabet, hence the URL_SAFE flag.
                    val content = Base64.decode(parts[1].toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)
                    val deText = String(content, StandardCharsets.UTF_8)
                    LogUtils.debug(TAG, "deText-》$deText")
                    val jsonToken = JSONObject(deText)
                    // optString returns "" for a missing key, so it is the empty check that
                    // triggers the fallback to preferred_username.
                    resolvedEmail = jsonToken.optString("email")
                    if (resolvedEmail == null || resolvedEmail.isEmpty()) {
                        resolvedEmail = jsonToken.optString("preferred_username")
                    }
                }
            } catch (e: Exception) {
                LogUtils.error(TAG, "idToken Err->$e.message")
            }
        }
        if (resolvedEmail.isNullOrEmpty()) {
            // The profile request is made only when the token yielded no address.
            val authResp = OAuthAuthenticator.fetchAccountResponse(accessToken)
            if (authResp != null) {
                try {
                    val profileObj = JSONObject(authResp)
                    val emails = profileObj.optJSONObject("emails")
                    // A missing "emails" object gives null and a missing "account" key gives "",
                    // so the result may be null or empty.
                    resolvedEmail = emails?.optString("account")
                } catch (e : Exception) {
                    LogUtils.error(TAG, "requestEmail.err->${e.message}")
                }
            }
        }
        return resolvedEmail
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // All stored cookies are removed before the base class runs, so the sign-in page does not
        // see an earlier session.
        CookieSyncManager.createInstance(activity)
        CookieManager.getInstance().removeAllCookie()
        super.onActivityCreated(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        clearWebView()
    }

    //清除webview相关缓存
    private fun clearWebView() {
        webView?.stopLoading()
        webView?.clearCache(true)
        // Cookie removal is asynchronous, and its callback ignores the result.
        CookieManager.getInstance().removeAllCookies { value: Boolean -> onCookiesRemoved(value) }
        webView?.settings?.allowContentAccess = false
        webView?.settings?.allowFileAccess = false
        // Content access, file access and JavaScript are all switched off before the WebView is
        // destroyed.
        webView?.settings?.javaScriptEnabled = false
        webView?.removeAllViews()
        webView?.destroy()
    }

    // Nothing to do once the cookies are removed.
    private fun onCookiesRemoved(cookiesRemoved: Boolean) {
    }

    companion object {
        fun newInstance(scene: String?, account: String?): OAuthMicrosoftEmailFragment {
            return OAuthMicrosoftEmailFragment().apply {
                // The scene and account travel in the fragment arguments built by createArguments.
                arguments = createArguments(scene, account)
            }
        }
    }
}
