/*
 * Runs a mailbox login inside a WebView, then walks the user through an SMS step and shows the
 * authorization code the server issues. The WebView client watches finished pages. On the
 * login-success URL it captures the cookie, mailbox address and sid, and replaces the WebView with
 * the request-code stage. Those captured values, plus configUrl, feed every request to
 * NeteaseRequestUtils, so no request can run before a sid has been seen. Next step chains
 * queryConfigInfo into queryAuthCode. A non-blank code, or whatever the fallback call returns,
 * inflates the show-code stage, and its login button hands the code back to the host activity and
 * tears everything down. Each stage lives in a ViewStub that is inflated when that stage starts.
 */
package com.android.email.login.oauth.netease

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.android.email.EmailApplication
import com.android.email.R
import com.android.email.base.BaseFragment
import com.android.email.login.LoginNavigator
import com.android.email.login.oauth.netease.request.AuthCodeRequest
import com.android.email.login.oauth.netease.request.ConfigInfoRequest
import com.android.email.login.oauth.netease.request.SmsCodeRequest
import com.android.email.oplusui.utils.StatusBarUtil
import com.android.email.utils.KeyboardUtils
import com.android.email.utils.LogUtils
import com.android.email.utils.NetworkUtils
import com.android.email.utils.ResourcesUtils
import com.android.email.utils.ViewUtils
import com.android.email.utils.dcs.LoginDcsUtils
import com.android.email.utils.helper.DialogHelper
import com.android.email.widget.EmailAlertDialogBuilder
import com.android.emailcommon.utility.Utility
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.garberex.appcompat.textviewcompatutil.COUITextViewCompatUtil
import com.garberex.appcompat.toolbar.COUIToolbar
import com.garberex.responsiveui.config.UIConfig
import com.google.android.material.appbar.AppBarLayout
import com.android.email.utils.isSmsSupported

/**
 * Acts as the click listener for its own views, and onClick routes by view id. Any clickable view
 * added in the init methods must register this instance, or its clicks only reach the log branch.
 */
class NeteaseOauthFragment : BaseFragment(), View.OnClickListener {
    private lateinit var rootView: View

    private lateinit var layoutContent: View

    private lateinit var appBarLayout: AppBarLayout

    private lateinit var layoutWebViewLogin: View

    private lateinit var flLoading: View

    private lateinit var layoutLoadFail: View

    private lateinit var layoutTopTips: View

    private lateinit var layoutWebViewContainer: FrameLayout

    /**
     * Nullable because destroyWebView drops it when the login stage ends and again on teardown.
     * Every use goes through a null check.
     */
    private var webView: WebView? = null

    private lateinit var layoutReqCode: View

    private lateinit var tvSendMessage: TextView

    private lateinit var tvSendNumber: TextView

    private lateinit var btnSendNow: COUIButton

    private lateinit var btnNextStep: COUIButton

    /**
     * Handler on the main looper, created on first use. It only carries showLoadFinishRunnable,
     * and onDestroy clears everything pending on it.
     */
    private val handlerLazy = lazy {
        Handler(Looper.getMainLooper())
    }

    /**
     * Posted 200 ms after a page finishes. showLoadingLayout and showLoadFailLayout both cancel
     * it, so the WebView is revealed only when no new page start or error follows within that
     * window.
     */
    private val showLoadFinishRunnable = Runnable {
        showLoadFinishLayout()
    }

    /**
     * Set by the fail layout and cleared by the loading layout, so a finish for a failed load
     * does not post showLoadFinishRunnable.
     */
    private var loadFailed = false

    // 邮箱供应商
    private var provider: String = ""

    // 邮箱地址
    private var emailAddress: String = ""

    // cookie
    private var cookie = ""

    // sid
    private var sid = ""

    // 授权码
    private var authCode = ""

    // 配置地址
    private var configUrl = "https://config.mail.163.com/"

    /**
     * Used by handleSendSms. applySendInfo overwrites this and sendNumber with server values that
     * are non-blank and different.
     */
    private var sendMessageContent: String = "9988"

    private var sendNumber: String = "1069 8163 0163 222"

    /**
     * Built once by createLoadingDialog and shared by all requests until releaseLoadingDialog
     * nulls it.
     */
    private var alertDialog: AlertDialog? = null

    private var upgradeDialog: AlertDialog? = null

    companion object {
        /**
         * Stores the values under the keys onCreate reads back. A null argument is accepted here
         * and turns into the text null in onCreate.
         */
        fun newInstance(provider: String?, emailAddress: String?): NeteaseOauthFragment {
            val accountFragment = NeteaseOauthFragment()
            val bundle = Bundle()
            bundle.putString("email_address", emailAddress)
            bundle.putString("provider", provider)
            accountFragment.arguments = bundle
            return accountFragment
        }
    }

    private fun initContentLayout() {
        layoutContent = rootView.findViewById(R.id.fl_content)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        // Created on the application context and attached to layoutWebViewContainer in code.
        // destroyWebView reverses both steps, and bindViews must already have run so the container
        // exists.
        webView = WebView(EmailApplication.getApplication()).also {
            it.setBackgroundColor(
                ResourcesUtils.getColor(R.color.qq_webview_bg_color)
            )
            layoutWebViewContainer.addView(it, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            ))
            it.webViewClient = CustomWebViewClient()
            it.webChromeClient = NeteaseWebChromeClient()
            val settings = it.settings
            // JavaScript stays enabled because hideNoNeedPart injects a script with
            // evaluateJavascript. textZoom 100 keeps page text at its own size whatever the system
            // font scale.
            settings?.apply {
                cacheMode = android.webkit.WebSettings.LOAD_NO_CACHE
                setSupportZoom(true)
                builtInZoomControls = true
                displayZoomControls = false
                useWideViewPort = true
                loadWithOverviewMode = true
                loadsImagesAutomatically = true
                domStorageEnabled = true
                //设置混合模式
                mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                javaScriptEnabled = true
                textZoom = 100 // 设置字体比例为 100%
            }
        }
    }

    private fun loadLoginPage() {
        webView?.apply {
            // Clearing the cache and every cookie first means the cookie read in onPageFinished
            // can only come from this login attempt.
            clearCache(true)
            CookieManager.getInstance().removeAllCookies(null)
            loadUrl(NeteaseOauthUtils.getLoginUrl(provider))
        }
    }

    private fun queryAuthCode(imapEnable: Boolean) {
        // Without a network this returns early. It still closes the loading dialog, because
        // queryConfigInfo opened it before calling here.
        if (!checkNetworkEnable()) {
            LogUtils.debug(TAG, "queryAuthCode abandon via no network and imapEnable: $imapEnable")
            hideLoadingDialog()
            return
        }
        LogUtils.debug(TAG, "queryAuthCode imapEnable: $imapEnable.")
        // Sends the cookie, address, sid and configUrl captured in onPageFinished. The callbacks
        // arrive later and close the dialog on every path.
        NeteaseRequestUtils.requestAuthCode(cookie, emailAddress, sid,
            configUrl, imapEnable, object : AuthCodeRequest.CallBack {
                override fun onError(code: Int, msg: String?) {
                    LogUtils.debug(TAG, "queryAuthCode failed and code: $code, msg: $msg.")
                    LoginDcsUtils.reportAuthResult(false, emailAddress, code.toString())
                    hideLoadingDialog()
                    // Codes 500 and 462 open showUpLimitDialog, 450 shows the verify-failed toast,
                    // and any other code shows the generic sync-fail toast.
                    when (code) {
                        500, 462 -> showUpLimitDialog()
                        450 -> {
                            Utility.showToast(context, ResourcesUtils.getString(R.string.netease_message_verify_failed))
                        }

                        else -> {
                            showSyncFailToast()
                        }
                    }
                }

                override fun onSuccess(aCode: String) {
                    LogUtils.debug(TAG, "queryAuthCode success and aCode is blank: ${aCode.isBlank()}, imapEnable: $imapEnable.")
                    // 只有 code 不为空的时候才返回成功，避免浪费用户的剩余次数
                    if (aCode.isBlank() and imapEnable) {
                        LoginDcsUtils.reportAuthResult(false, emailAddress, "code is null")
                        queryAuthCode(false)
                    } else {
                        LoginDcsUtils.reportAuthResult(true, emailAddress)
                        authCode = aCode
                        showAuthCodeLayout()
                        hideLoadingDialog()
                    }
                }
            })
    }

    private fun queryConfigInfo() {
        // Unlike queryAuthCode, this returns before showLoadingDialog, so the early exit has
        // nothing to close.
        if (!checkNetworkEnable()) {
            LogUtils.debug(TAG, "queryConfigInfo abandon via no network")
            return
        }
        LogUtils.debug(TAG, "queryConfigInfo")
        // The dialog stays open across both requests. It is closed either by this onError or by
        // queryAuthCode.
        showLoadingDialog()
        NeteaseRequestUtils.requestConfigInfo(cookie, emailAddress, sid,
            configUrl, object : ConfigInfoRequest.CallBack {
                override fun onError(code: Int, msg: String?) {
                    LogUtils.debug(TAG, "queryConfigInfo failed and code: $code, msg: $msg.")
                    LoginDcsUtils.reportAuthResult(false, emailAddress, "queryConfigInfo failed and code: $code, msg: $msg.")
                    hideLoadingDialog()
                    showSyncFailToast()
                }

                override fun onImapEnable(imapEnable: Boolean) {
                    LogUtils.debug(TAG, "queryConfigInfo success and ImapEnable: $imapEnable")
                    // Chains straight into the auth-code request, reporting whether IMAP is
                    // already enabled.
                    queryAuthCode(imapEnable)
                }
            })
    }

    private fun querySmsCode() {
        if (!checkNetworkEnable()) {
            LogUtils.debug(TAG, "querySmsCode abandon via no network")
            return
        }
        LogUtils.debug(TAG, "querySmsCode")
        // The dialog stays up until the SMS-code request answers, whether it succeeds or fails.
        showLoadingDialog()
        NeteaseRequestUtils.requestSmsCode(cookie, emailAddress, sid,
            configUrl, object : SmsCodeRequest.CallBack {
                override fun onError(code: Int, msg: String?) {
                    LogUtils.debug(TAG, "querySmsCode failed and code: $code, msg: $msg")
                    hideLoadingDialog()
                    showSyncFailToast()
                }

                override fun onSmsCode(code: String?, number: String?) {
                    LogUtils.debug(TAG, "querySmsCode success and code: $code, number: $number")
                    hideLoadingDialog()
                    // Only updates the on-screen text and number. The defaults remain when the
                    // server sends nothing usable.
                    applySendInfo(code, number)
                }
            })
    }

    private fun showAuthCodeLayout() {
        hideRequestCodeLayout()
        // The show-code stub can only be inflated once, because an inflated ViewStub leaves the
        // hierarchy. Any exception from inflating or binding is logged here instead of crashing.
        try {
            initShowCodeLayout()
        } catch (e: Throwable) {
            LogUtils.debug(TAG, "showAuthCodeLayout error: ${e.message}")
        }
    }

    private fun showLoadFinishLayout() {
        // A runnable posted before hideWebViewLogin can still run, because destroyWebView nulls
        // the field without removing callbacks. This check keeps it from showing an empty
        // container.
        if (webView != null) {
            LogUtils.debug(TAG, "Try to show load finish layout.")
            showWebViewLayout()
        } else {
            LogUtils.debug(TAG, "Show load finish layout failed via webview is null.")
        }
    }

    private fun showLoadFailLayout() {
        // The flag stops the next onPageFinished from posting the reveal, and removing the
        // callback cancels a reveal that is already queued.
        loadFailed = true
        getHandler().removeCallbacks(showLoadFinishRunnable)
        KeyboardUtils.hideSoftInput(rootView)
        // Pairs of view and target visibility. The three layout methods each set the same four
        // views, so exactly one of loading, fail or WebView is shown.
        arrayOf(
            layoutWebViewContainer to View.GONE,
            layoutTopTips to View.GONE,
            layoutLoadFail to View.VISIBLE,
            flLoading to View.GONE,
        ).forEach {
            it.first.visibility = it.second
        }
    }

    private fun showWebViewLayout() {
        KeyboardUtils.hideSoftInput(rootView)
        arrayOf(
            layoutWebViewContainer to View.VISIBLE,
            layoutTopTips to View.VISIBLE,
            layoutLoadFail to View.GONE,
            flLoading to View.GONE,
        ).forEach {
            it.first.visibility = it.second
        }
    }

    /**
     * If the context is gone, createLoadingDialog builds nothing and the show is skipped through
     * the null-safe call.
     */
    private fun showLoadingDialog() {
        createLoadingDialog()
        alertDialog?.show()
    }

    private fun hideLoadingDialog() {
        alertDialog?.dismiss()
    }

    private fun showLoadingLayout() {
        // A new load clears the failure flag and any pending reveal from the previous page.
        loadFailed = false
        getHandler().removeCallbacks(showLoadFinishRunnable)
        KeyboardUtils.hideSoftInput(rootView)
        arrayOf(
            flLoading to View.VISIBLE,
            layoutWebViewContainer to View.GONE,
            layoutTopTips to View.GONE,
            layoutLoadFail to View.GONE,
        ).forEach {
            it.first.visibility = it.second
        }
    }

    private fun showSmsRequestLayout() {
        // The WebView is destroyed before the request-code stub is inflated, and the SMS-code
        // query runs only after the views it fills exist.
        hideWebViewLogin()
        initRequestCodeLayout()
        querySmsCode()
    }

    private fun showUpLimitDialog() {
        // Does nothing when the fragment has no context. Both buttons close the dialog, and only
        // the positive one opens the help page for this provider.
        context?.let {
            EmailAlertDialogBuilder(it).setTitle(
                ResourcesUtils.getStringWithArgs(
                    R.string.netease_max_code_limit, provider
                )
            ).setNegativeButton(
                R.string.cancel
            ) { dialog, _ ->
                LogUtils.debug(TAG, "showUpLimitDialog cancel button click.")
            }.setPositiveButton(
                R.string.get_helper
            ) { dialog, _ ->
                LogUtils.debug(TAG, "showUpLimitDialog go help button click.")
                LoginNavigator.openLoginHelpPage(activity, NeteaseOauthUtils.getLoginHelpUrl(provider))
            }.setCancelable(false).show()
        }
    }

    private fun hideWebViewLogin() {
        destroyWebView()
        layoutWebViewLogin.visibility = View.GONE
    }

    private fun hideRequestCodeLayout() {
        layoutReqCode.visibility = View.GONE
    }

    /**
     * Runs the script from NeteaseOauthUtils on the loaded login page. Only the script's result is
     * logged; nothing else depends on it.
     */
    private fun hideNoNeedPart(webView: WebView) {
        webView.evaluateJavascript(
            NeteaseOauthUtils.getHideElementsScript()
        ) {
            LogUtils.debug(TAG, "hideNoNeedPart callback: $it")
        }
    }

    private fun createLoadingDialog() {
        // Builds the dialog only once and only while a context exists. It is non-cancelable and
        // ignores outside touches, so it closes only through hideLoadingDialog or
        // releaseLoadingDialog.
        if (alertDialog == null) {
            LogUtils.debug(TAG, "Now create loading dialog via null.")
            context?.let {
                alertDialog = COUIAlertDialogBuilder(it, R.style.COUIAlertDialog_List_Custom).setTitle(
                    ResourcesUtils.getString(R.string.check_setup_data)
                ).setCancelable(false).create()
                alertDialog!!.setCanceledOnTouchOutside(false)
            }
        }
    }

    private fun bindViews(rootView: View) {
        // Fills the lateinit fields the layout switchers use. It must run before initWebView and
        // before any WebView callback.
        layoutWebViewLogin = rootView.findViewById(R.id.layout_webview_login)
        flLoading = rootView.findViewById(R.id.fl_loading)
        layoutTopTips = rootView.findViewById(R.id.rl_top_tips)
        layoutWebViewContainer = rootView.findViewById(R.id.fl_webview_container)
        layoutLoadFail = rootView.findViewById(R.id.layout_load_fail)
        // Tapping the fail layout retries the load through onClick and handleReloadLoginPage.
        layoutLoadFail.setOnClickListener(this)
    }

    private fun initNextStepPhoneLayout() {
        // The phone variant is the only one with btn_send_now. On the tablet path btnSendNow is
        // never assigned, so that button's click never fires.
        rootView.findViewById<ViewStub>(R.id.vs_next_step).inflate()
        btnSendNow = rootView.findViewById(R.id.btn_send_now)
        rootView.findViewById<TextView>(R.id.tv_protips).text = ResourcesUtils.getString(
            R.string.netease_send_message_tips
        )
        btnSendNow.setOnClickListener(this)
    }

    /**
     * Inflates the same tips TextView id, but with tablet wording and no send button.
     */
    private fun initNextStepTabletLayout() {
        rootView.findViewById<ViewStub>(R.id.vs_next_step_tablet).inflate()
        rootView.findViewById<TextView>(R.id.tv_protips).text = ResourcesUtils.getString(
            R.string.netease_send_message_tips_tablet
        )
    }

    private fun initRequestCodeLayout() {
        rootView.findViewById<ViewStub>(R.id.vs_request_code).inflate()
        layoutReqCode = rootView.findViewById(R.id.layout_req_code)
        // Both titles are formatted with an empty argument. The message and number below start
        // with the same values as the field defaults until applySendInfo replaces them.
        rootView.findViewById<TextView>(R.id.tv_message_title).text = ResourcesUtils.getStringWithArgs(
            R.string.netease_edit_message, ""
        )
        tvSendMessage = rootView.findViewById(R.id.tv_message)
        tvSendMessage.text = "9988"
        rootView.findViewById<TextView>(R.id.tv_number_title).text = ResourcesUtils.getStringWithArgs(
            R.string.netease_send_to, ""
        )
        tvSendNumber = rootView.findViewById(R.id.tv_number)
        tvSendNumber.text = "1069 8163 0163 222"
        // Chooses the phone or tablet next-step stub depending on whether the device can send SMS.
        if (context.isSmsSupported()) {
            initNextStepPhoneLayout()
        } else {
            initNextStepTabletLayout()
        }
        // Looked up only after one of the next-step stubs is inflated. Tapping it starts
        // queryConfigInfo.
        btnNextStep = rootView.findViewById(R.id.btn_next_step)
        btnNextStep.setOnClickListener(this)
    }

    private fun initShowCodeLayout() {
        rootView.findViewById<ViewStub>(R.id.vs_show_code).inflate()
        // Shows authCode in the form returned by formatAuthCode. Copying and saving use the raw
        // authCode.
        rootView.findViewById<TextView>(R.id.tv_code).text = NeteaseOauthUtils.formatAuthCode(authCode)
        val tvCopy = rootView.findViewById<TextView>(R.id.tv_copy)
        COUITextViewCompatUtil.setPressRippleDrawable(tvCopy)
        tvCopy.setOnClickListener(this)
        val tvSaveNote = rootView.findViewById<TextView>(R.id.tv_save_note)
        COUITextViewCompatUtil.setPressRippleDrawable(tvSaveNote)
        tvSaveNote.setOnClickListener(this)
        // 仅在支持保存到便签时显示入口
        tvSaveNote.visibility = if (NeteaseOauthUtils.isInsertNoteSupported()) View.VISIBLE else View.GONE
        // The login button leads to handleLogin, which returns authCode to the activity.
        rootView.findViewById<COUIButton>(R.id.btn_login).setOnClickListener(this)
    }

    private fun initToolbar() {
        appBarLayout = rootView.findViewById(R.id.app_bar_layout)
        // The status-bar placeholder and app bar are handed to statusBarHelper before
        // refreshPlaceholder so it can size the placeholder.
        statusBarHelper.setPlaceholderView(StatusBarUtil.createStatusBarView(context))
        statusBarHelper.setAppBarLayout(appBarLayout)
        statusBarHelper.refreshPlaceholder()
        appBarLayout.findViewById<COUIToolbar>(R.id.common_toolbar).apply {
            setNavigationIcon(com.oplus.sauaar.R.drawable.coui_back_arrow)
            setTitle(R.string.oauth_login_continue_qq)
            // Back navigation runs the full teardown, which also finishes the host activity.
            setNavigationOnClickListener {
                closeFragment()
            }
        }
    }

    private fun initViews() {
        // Order matters: views are bound before the WebView is added to its container, and the
        // page loads last.
        bindViews(rootView)
        initWebView()
        loadLoginPage()
    }

    override fun onClick(v: View?) {
        // A null view or an unknown id falls through to the log branch.
        when (v?.id) {
            R.id.layout_load_fail -> handleReloadLoginPage()

            R.id.btn_send_now -> handleSendSms()

            R.id.btn_next_step -> queryConfigInfo()

            R.id.tv_copy -> handleCopyCode()

            R.id.tv_save_note -> handleSaveCodeToNote()

            R.id.btn_login -> handleLogin()

            else -> LogUtils.debug(TAG, "Unhandled click event.")
        }
    }

    private fun applySendInfo(code: String?, number: String?) {
        code?.let {
            // Each value is replaced only if it is non-blank and different. For example, a null
            // code keeps the current message and a blank number keeps the current number.
            if (it.isNotBlank() and (sendMessageContent != it)) {
                sendMessageContent = it
                tvSendMessage.text = sendMessageContent
            }
        }
        number?.let {
            if (it.isNotBlank() and (sendNumber != it)) {
                sendNumber = it
                tvSendNumber.text = sendNumber
            }
        }
    }

    private fun handleCopyCode() {
        LogUtils.debug(TAG, "handleCopyCode")
        NeteaseOauthUtils.copyAuthCodeToClipboard(authCode)
        Utility.showToast(context, ResourcesUtils.getString(R.string.netease_code_copy_success))
    }

    private fun handleLogin() {
        LogUtils.debug(TAG, "handleLogin")
        // The result carries the address under email and the auth code under accessToken, with
        // result code 5.
        val intent = Intent()
        intent.putExtra(
            "email", emailAddress
        )
        intent.putExtra(
            "accessToken", authCode
        )
        activity?.setResult(
            5, intent
        )
        // Runs the same teardown as onDestroy, which finishes the activity so the result is
        // delivered.
        onDestroy()
    }

    private fun handleReloadLoginPage() {
        if (!checkNetworkEnable()) {
            LogUtils.debug(TAG, "handleReloadLoginPage abandon reload via no network .")
            return
        }
        LogUtils.debug(TAG, "handleReloadLoginPage")
        // Switching to the loading layout first clears loadFailed, so the reload can reveal the
        // page when it finishes.
        showLoadingLayout()
        webView?.reload()
    }

    private fun handleSaveCodeToNote() {
        LogUtils.debug(TAG, "handleSaveCodeToNote")
        NeteaseOauthUtils.saveAuthCodeToNote(authCode, provider)
    }

    private fun handleSendSms() {
        LogUtils.debug(TAG, "handleSendSms")
        NeteaseOauthUtils.sendAuthCodeSms(
            context, sendMessageContent, sendNumber
        )
    }

    private fun checkNetworkEnable(): Boolean {
        val checkResult = NetworkUtils.isNetworkConnected(context)
        if (checkResult) {
            LogUtils.debug(TAG, "checkNetworkEnable Network is ok.")
        } else {
            // When offline this shows the network-unavailable dialog; callers only use the
            // returned flag.
            DialogHelper.showNetworkUnavailableDialog(activity)
        }
        return checkResult
    }

    private fun releaseLoadingDialog() {
        // Nulling the field lets a later createLoadingDialog build a fresh dialog and makes a
        // second call harmless.
        alertDialog?.dismiss()
        alertDialog = null
    }

    private fun getHandler(): Handler {
        return handlerLazy.value
    }

    private fun destroyWebView() {
        // JavaScript is turned off and the view is detached from the container before destroy.
        webView?.let {
            try {
                it.stopLoading()
                it.settings.javaScriptEnabled = false
                it.removeAllViews()
                layoutWebViewContainer.removeView(it)
                it.destroy()
            } catch (throwable: Throwable) {
                LogUtils.debug(TAG, "destroyWebView error: ${throwable.message}")
            }
        }
        // The field is nulled even if a step threw, so later null checks treat the WebView as
        // gone.
        webView = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument becomes the text null here, because toString on a null String? gives
        // that text.
        emailAddress = arguments?.getString("email_address").toString()
        provider = arguments?.getString("provider").toString()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // initContentLayout runs before registerUIConfigListener because onUIConfigChanged reads
        // the lateinit layoutContent.
        rootView = inflater.inflate(R.layout.fragment_login_auth_netease, container, false)
        initToolbar()
        initContentLayout()
        registerUIConfigListener()
        // Applies status-bar insets to the content view; it needs layoutContent from
        // initContentLayout.
        ViewUtils.applyStatusBarInsets(activity, layoutContent, 0)
        initViews()
        return rootView
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (null != upgradeDialog && upgradeDialog!!.isShowing) {
            upgradeDialog!!.dismiss()
        }
    }

    fun closeFragment() {
        // Delegates to onDestroy rather than popping the fragment, so closing always ends the host
        // activity.
        onDestroy()
    }

    override fun onDestroy() {
        // Pending reveals are dropped first so none of them can touch views after teardown.
        getHandler().removeCallbacksAndMessages(null)
        // The check allows teardown before onCreateView has assigned rootView.
        if (this::rootView.isInitialized) {
            KeyboardUtils.hideSoftInput(rootView)
        }
        unregisterUIConfigListener()
        destroyWebView()
        releaseLoadingDialog()
        // destroyWebView and releaseLoadingDialog null their fields, so a second pass through here
        // after a manual call finds nothing left to release.
        activity?.finish()
        super.onDestroy()
    }

    override fun onUIConfigChanged(uiConfig: UIConfig, diff: Int) {
        super.onUIConfigChanged(uiConfig, diff)
        // Re-applies the responsive indent to layoutContent on every UI config change.
        ViewUtils.applyConfigIndentParams(uiConfig, diff, layoutContent, 0)
    }

    private fun showSyncFailToast() {
        Utility.showToast(context, ResourcesUtils.getString(R.string.toast_bar_fail_synchronization))
    }

    private inner class CustomWebViewClient : WebViewClient() {
        /**
         * Android also reports sub-resource errors here; whatever the request, the check below
         * decides whether to show the fail layout.
         */
        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            super.onReceivedError(view, request, error)
            LogUtils.info(TAG, "onReceivedError error: ${error?.errorCode} / ${error?.description}")
            // ERROR_UNKNOWN is only logged and the page stays. A null error counts as a failure.
            if (error == null || error.errorCode != WebViewClient.ERROR_UNKNOWN) {
                showLoadFailLayout()
            }
        }

        override fun onReceivedSslError(
            view: WebView?,
            handler: SslErrorHandler?,
            error: SslError?
        ) {
            // The superclass call keeps the default SSL handling, which cancels the load; the fail
            // layout is then shown.
            super.onReceivedSslError(view, handler, error)
            LogUtils.debug(TAG, "onReceivedSslError")
            showLoadFailLayout()
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            LogUtils.debug(TAG, "onPageStarted")
            // Every navigation start resets to the loading layout, which cancels any pending
            // reveal from the previous page.
            showLoadingLayout()
        }

        override fun shouldOverrideUrlLoading(
            view: WebView,
            request: WebResourceRequest
        ): Boolean {
            // Both overloads delegate to handleUrlOverride, so the newer and older callback paths
            // handle URLs the same way.
            val url = request.url.toString()
            return handleUrlOverride(view, url)
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return handleUrlOverride(view, url)
        }

        override fun onPageFinished(view: WebView, url: String) {
            LogUtils.debug(TAG, "onPageFinished")
            // Login pages get the hiding script. The success branch runs only while sid is still
            // empty, so the SMS stage starts once.
            if (NeteaseOauthUtils.isLoginUrl(url)) {
                hideNoNeedPart(view)
            } else if (NeteaseOauthUtils.isLoginSuccessUrl(url)
                && TextUtils.isEmpty(sid)
            ) {
                // The cookie is read for the success URL and parsed for the address; if parsing
                // returns null, the address from the arguments is kept.
                cookie = CookieManager.getInstance().getCookie(url)
                NeteaseOauthUtils.parseAddressFromCookie(cookie)?.let { address ->
                    emailAddress = address
                    LogUtils.debug(
                        TAG, "onPageFinished update address: ${
                            LogUtils.anonymizeAccount(emailAddress)
                        }."
                    )
                }
                // A success URL without a sid falls through to the normal reveal, and a later
                // success page can try again.
                sid = NeteaseOauthUtils.getSid(url)
                if (!TextUtils.isEmpty(sid)) {
                    // configUrl is derived from the possibly updated address before the requests
                    // that use it can run.
                    configUrl = NeteaseOauthUtils.getConfigUrl(emailAddress)
                    LogUtils.debug(TAG, "onPageFinished sid is not empty, try to show request code view.")
                    showSmsRequestLayout()
                    // Returning here skips posting the reveal, since the WebView has just been
                    // destroyed.
                    return
                }
            }
            // A load that has already failed keeps the fail layout on screen instead of scheduling
            // the reveal.
            if (!loadFailed) {
                getHandler().postDelayed(showLoadFinishRunnable, 200L)
            }
        }

        private fun handleUrlOverride(view: WebView, url: String): Boolean {
            // Every branch ends in returning true, so the WebView never navigates on its own. URLs
            // that are not Netease URLs are only logged and dropped.
            if (!NeteaseOauthUtils.isNeteaseUrl(url)) {
                LogUtils.debug(TAG, "Override url Loading abandon via not netease url and url: $url")
            } else if (NeteaseOauthUtils.isLoginUrl(url) or
                NeteaseOauthUtils.isLoginSuccessUrl(url)
            ) {
                LogUtils.debug(TAG, "Override url Loading by webView and url: $url")
                // Login and success URLs are reloaded in this WebView so onPageFinished can see
                // them.
                view.loadUrl(url)
            } else {
                LogUtils.debug(TAG, "Override url Loading by outside application and url: $url")
                // Other Netease URLs go to openUrl with the activity and never load inside the
                // login view.
                NeteaseOauthUtils.openUrl(activity, url)
            }
            return true
        }
    }

    private inner class NeteaseWebChromeClient : WebChromeClient() {
        override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
            // Console output is logged only when logging is on, with the email domain stripped
            // from the message.
            if (LogUtils.isLogEnabled()) {
                LogUtils.debug(TAG, "On console message: %s",
                    LogUtils.stripEmailDomain(consoleMessage.message()))
            }
            // Returning true marks the message as handled, so WebView does not log it again
            // itself.
            return true
        }
    }
}
