/*
 * Runs the Office 365 OAuth sign-in inside an embedded WebView and turns the provider's redirect
 * into either a failure or an authorization code for the token loader. onCreateView builds the
 * WebView once, with JavaScript and DOM storage on, and places it in the inflated layout.
 * startSignIn then loads the authorization URI, and MyWebViewClient watches every navigation for
 * the provider's redirect URI, which it consumes instead of loading. resolveEmail reads the
 * address from the ID token's claims and falls back to the user-info response. Cookies are cleared
 * in onActivityCreated, and onDestroy tears the WebView down.
 */
package com.android.email.login.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.loader.app.LoaderManager

import com.android.email.R
import com.android.email.activity.setup.AccountSettingsUtils
import com.android.email.mail.internet.OAuthAuthenticator
import com.android.email.oplusui.utils.StatusBarUtil
import com.android.email.utils.LogUtils
import com.android.email.utils.ObjectConstructInjector
import com.android.email.utils.helper.DialogHelper
import com.android.email.utils.helper.EmailDialogDeleteHelper
import com.android.email.widget.EmailAlertDialogBuilder
import com.android.emailcommon.VendorPolicyLoader
import com.garberex.appcompat.toolbar.COUIToolbar
import com.google.android.material.appbar.AppBarLayout

import org.json.JSONObject

class OAuthOffice365Fragment : OAuthBaseFragment(),
    LoaderManager.LoaderCallbacks<OAuthAuthenticator.AuthenticationResult> {

    private var webView: WebView? = null
    private var rootLayout: LinearLayout? = null
    private var loadingView: FrameLayout? = null
    private var appBarLayout: AppBarLayout? = null

    /**
     * Holds the dialog built by showSslErrorDialog so it stays reachable after show() returns.
     */
    private var sslErrorDialog: AlertDialog? = null

    /**
     * Builds and shows a dialog that cannot be dismissed by back or outside taps, so the user must
     * pick one of the two buttons and the caller's listeners decide the outcome.
     */
    private fun showSslErrorDialog(
        context: Context,
        negativeListener: DialogInterface.OnClickListener,
        positiveListener: DialogInterface.OnClickListener
    ) {
        sslErrorDialog = EmailAlertDialogBuilder(context)
            .setCancelable(false)
            .setTitle(R.string.webview_sslerror_handle_hitmessage)
            .setNegativeButton(R.string.cancel, negativeListener)
            .setPositiveButton(R.string.webview_sslerror_handle_continue, positiveListener)
            .show()
    }

    /**
     * Order matters: loading is stopped and content settings are turned off before destroy(),
     * because the WebView cannot be used once destroyed. Cookie removal runs asynchronously, and
     * its callback ignores the result.
     */
    private fun releaseWebView() {
        webView?.stopLoading()
        webView?.clearCache(true)
        CookieManager.getInstance().removeAllCookies { value: Boolean? -> null }
        webView?.settings?.setAllowContentAccess(false)
        webView?.settings?.setAllowFileAccess(false)
        webView?.settings?.setJavaScriptEnabled(false)
        webView?.removeAllViews()
        webView?.destroy()
    }

    /**
     * Shows the Office 365 icon and adjusts its left margin. The switch button asks for
     * confirmation through showStopAuthDialog rather than leaving at once.
     */
    private fun setupEmailIcon(rootView: View) {
        val emailIcon = rootView.findViewById<ImageView>(R.id.email_category_icon)
        emailIcon.setImageResource(R.drawable.login_email_office365)
        val layoutParams = emailIcon.layoutParams as ConstraintLayout.LayoutParams
        EmailDialogDeleteHelper.updateLeftMargin(emailIcon, layoutParams)
        rootView.findViewById<View>(R.id.email_switch_button).setOnClickListener { view ->
            showStopAuthDialog()
        }
    }

    /**
     * Returns early when rootLayout is not inflated yet, so it must run after the inflate in
     * onCreateView. The status bar placeholder is set before refreshPlaceholder so the refresh
     * sees it.
     */
    private fun setupToolbar() {
        val contentLayout = rootLayout ?: return
        val layout = contentLayout.findViewById<AppBarLayout?>(R.id.app_bar_layout)
        appBarLayout = layout
        layout?.apply {
            statusBarHelper.setPlaceholderView(
                StatusBarUtil.createStatusBarView(context)
            )
            statusBarHelper.setAppBarLayout(appBarLayout)
            statusBarHelper.refreshPlaceholder()
            val toolbar: COUIToolbar? = findViewById(R.id.common_toolbar)
            toolbar?.apply {
                setNavigationIcon(com.oplus.sauaar.R.drawable.coui_back_arrow)
                // The back arrow behaves the same as the system back key.
                setNavigationOnClickListener { v ->
                    this@OAuthOffice365Fragment.activity?.onBackPressed()
                }
            }
        }
    }

    /**
     * Only loads the URI; the result comes back later through
     * MyWebViewClient.shouldOverrideUrlLoading when the page redirects. Does nothing if the
     * WebView has not been created.
     */
    override fun startSignIn(oAuthProvider: VendorPolicyLoader.OAuthProvider, loginHint: String?) {
        val uri = AccountSettingsUtils.buildAuthUri(oAuthProvider, loginHint)
        LogUtils.debug(TAG, "requestAuthCode providerId->${oAuthProvider.id}, uri->$uri")
        webView?.loadUrl(uri.toString())
    }

    /**
     * Tries the ID token first and accepts its "email" claim, or "preferred_username" when that
     * claim is missing or empty, because optString returns an empty string for missing keys. Any
     * parse failure is logged and swallowed, so email stays empty and the access token lookup runs
     * next. The fallback reads emails.account and can return null or an empty string.
     */
    override fun resolveEmail(accessToken: String?, idToken: String?): String? {
        var email: String? = null
        if (idToken != null) {
            try {
                // The id token is dot separated; its second part holds the Base64 encoded claims.
                val userParts = idToken.split('.')
                LogUtils.debug(TAG, "userParts.length->${userParts.size}")
                // A token with fewer than two parts has no claims section and skips straight to
                // the fallback.
                if (userParts.size >= 2) {
                    val enBytes = userParts[1].toByteArray()
                    // URL_SAFE is used because the claims part uses the URL-safe Base64 alphabet;
                    // NO_WRAP matches its lack of line breaks.
                    val deBytes = Base64.decode(enBytes, Base64.URL_SAFE or Base64.NO_WRAP)
                    val deText = String(deBytes)
                    LogUtils.debug(TAG, "deText->$deText")
                    val jsonObject: JSONObject = ObjectConstructInjector.parseJsonObject(deText)
                    email = jsonObject.optString("email")
                    if (email.isNullOrEmpty()) {
                        email = jsonObject.optString("preferred_username")
                    }
                }
            } catch (e: Throwable) {
                LogUtils.error(TAG, "idToken Err->${e.message}")
            }
        }
        if (email.isNullOrEmpty()) {
            val userInfo = OAuthAuthenticator.getUserInfo(accessToken)
            if (userInfo != null) {
                try {
                    val jsonObject: JSONObject = ObjectConstructInjector.parseJsonObject(userInfo)
                    val emails: JSONObject? = jsonObject.optJSONObject("emails")
                    email = emails?.optString("account")
                } catch (e: Throwable) {
                    LogUtils.error(TAG, "requestEmail.err->${e.message}")
                }
            }
        }
        return email
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Clears stored cookies before the base setup runs, so the sign-in page starts without an
        // earlier session.
        CookieSyncManager.createInstance(activity)
        CookieManager.getInstance().removeAllCookies(null)
        super.onActivityCreated(savedInstanceState)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // On a later call the existing root layout is returned as it is, and the WebView is
        // created only once per fragment instance.
        if (null == rootLayout) {
            if (null == webView) {
                webView = WebView(inflater.context).apply {
                    webViewClient = MyWebViewClient()
                    // The SuppressLint annotation above exists for this line.
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                }
            }

            rootLayout = inflater.inflate(
                R.layout.microsoft_webview_login,
                container,
                false
            ) as LinearLayout

            rootLayout?.apply {
                setupEmailIcon(this)
                loadingView = findViewById(R.id.fl_loading)
                // The WebView is built in code and added to this container, not declared in the
                // layout file.
                findViewById<FrameLayout>(R.id.microsoft_login_webview_container).addView(webView)
                setupToolbar()
            }
        }
        return rootLayout
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after the base onDestroy and clears cookies, cache and settings before destroying
        // the WebView.
        releaseWebView()
    }

    private inner class MyWebViewClient : WebViewClient() {

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // The loading overlay is hidden both when a page finishes and on a resource error;
            // HTTP errors only log and leave it as it is.
            loadingView?.visibility = View.GONE
            LogUtils.debug(TAG, "onPageFinished(url->$url)")
        }

        override fun onReceivedError(
            view: WebView,
            request: WebResourceRequest,
            error: WebResourceError
        ) {
            super.onReceivedError(view, request, error)
            loadingView?.visibility = View.GONE

            LogUtils.debug(
                TAG,
                "onReceivedError(code->${error.errorCode}, err->${error.description}"
            )
        }

        override fun onReceivedHttpError(
            view: WebView?,
            request: WebResourceRequest?,
            errorResponse: WebResourceResponse?
        ) {
            super.onReceivedHttpError(view, request, errorResponse)
            val statusCode = errorResponse?.statusCode
            var reasonPhrase = errorResponse?.reasonPhrase
            LogUtils.debug(
                TAG,
                "onReceivedHttpError(statusCode:$statusCode, reasonPhrase:$reasonPhrase)"
            )
        }

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            LogUtils.debug(TAG, "onReceivedSslError($error)")
            // Only logs and defers to the default handling.
            super.onReceivedSslError(view, handler, error)
        }

        /**
         * Strips the query before comparing. For example, "<redirectUri>?code=abc" gives baseUrl
         * equal to redirectUri, and the method returns true so the WebView never loads the
         * redirect. If no provider is available, the comparison is against null and fails, so the
         * page loads normally.
         */
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val url: String = request.url.toString()
            val position = url.indexOf('?')
            var baseUrl = if (position == -1) url else url.substring(0, position)
            LogUtils.info(TAG, "baseUrl:$baseUrl, redirectUri:${getOAuthProvider()?.redirectUri}")
            if (TextUtils.equals(baseUrl, getOAuthProvider()?.redirectUri)) {
                val uri: Uri = Uri.parse(url)
                val error = uri.getQueryParameter("error")
                val errorDesc = uri.getQueryParameter("error_description")
                // An "error" parameter wins even when a code is also present.
                if (error != null) {
                    LogUtils.debug(TAG, "WebView.auth, error->$error, errorDesc->$errorDesc")
                    finishForOAuthFailed(
                        9,
                        "error->$error, errorDesc->$errorDesc"
                    )
                } else {
                    LogUtils.debug(TAG, "WebView.auth, url->$baseUrl")
                    val code: String? = uri.getQueryParameter("code")
                    // The code may be null if the redirect carries neither "error" nor "code"; it
                    // is passed on unchanged.
                    startOAuthTokenLoader(code)
                }
                return true
            }
            return false
        }
    }

    companion object {

        /**
         * Arguments come from the base class helper, so the base fragment reads the email and
         * login hint from them.
         */
        fun newInstance(emailAddress: String?, loginHint: String?): OAuthOffice365Fragment {
            return OAuthOffice365Fragment().apply {
                arguments = OAuthBaseFragment.createArguments(emailAddress, loginHint)
            }
        }
    }
}
