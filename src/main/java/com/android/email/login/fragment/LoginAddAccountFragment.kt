/*
 * Reads an email address, picks a login route from its domain and starts that route. Text typed
 * into edtAccount passes through onAddAccountClick and LoginHelper's check into submitAccount.
 * From there it either opens a login page, calls loginViewModel.checkLogin with an optional
 * protocol bundle, or asks reqLocalLoginConfig for a server config. A runnable posted 300 ms ahead
 * shows an adding-account dialog unless onLoadingStart removes it first. The typed address is
 * saved under "key_account", read back in onCreate and put into the field by focusAccountInput.
 */
package com.android.email.login.fragment

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import com.android.email.R
import com.android.email.login.LoginNavigator
import com.android.email.login.model.bean.LoginParamsBean
import com.android.email.login.utils.LoginHelper
import com.android.email.login.utils.LoginUtils
import com.android.email.login.viewmodel.LoginViewModel
import com.android.email.utils.AccountUtils
import com.android.email.utils.ClickEventUtils
import com.android.email.utils.KeyboardUtils
import com.android.email.utils.LogUtils
import com.android.email.utils.ViewUtils
import com.android.email.utils.dcs.LoginDcsUtils
import com.android.email.utils.helper.DialogHelper
import com.android.email.utils.helper.EmailDialogDeleteHelper
import com.android.emailcommon.provider.Account
import com.android.emailcommon.provider.ServerConfig
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.edittext.COUIEditText
import com.garberex.appcompat.textviewcompatutil.COUITextViewCompatUtil
import com.garberex.appcompat.toolbar.COUIToolbar
import com.garberex.responsiveui.config.UIConfig
import kotlin.jvm.JvmStatic
import com.android.email.utils.readIntExtra

class LoginAddAccountFragment : BaseLoginFragment() {

    private lateinit var btnAdd: COUIButton
    private lateinit var btnChooseEmail: TextView
    private lateinit var edtAccount: COUIEditText

    private lateinit var loginHelper: LoginHelper
    /**
     * Filled only from saved state in onCreate; on a fresh start it stays empty, so the field
     * opens blank.
     */
    private var initialAccount = ""
    private lateinit var scrollView: NestedScrollView

    private lateinit var loginContainer: ConstraintLayout
    private lateinit var layoutTitle: LinearLayout
    private lateinit var layoutContent: ConstraintLayout

    /**
     * requestLoginConfig posts this on btnAdd; onLoadingStart and onDestroyView remove it, so the
     * dialog appears only if no config result arrives within the delay.
     */
    private val addingAccountRunnable = Runnable {
        showAddingAccountDialog()
    }

    /**
     * The checks run in order and the first match wins: a domain in both the personal list and the
     * Office365 list opens the login page, not the Office365 route.
     */
    private fun submitAccount(account: String) {
        registerUiConfigListener()

        val domain = AccountUtils.parseDomain(account, true)
        if (LoginUtils.isPersonalMailDomain(domain)
            || LoginUtils.isPortalMailDomain(domain) || LoginUtils.isBusinessMailDomain(domain)
            || LoginUtils.isSchoolMailDomain(domain) || LoginUtils.isWebMailDomain(domain)
        ) {
            navigateToLogin(domain, account)//加载登录页
        } else if (LoginUtils.isOffice365Domain(domain)
            || LoginUtils.isMicrosoftMailDomain(domain)
        ) {
            startOffice365Login(account)
        } else if (LoginUtils.isAutoConfigDomain(domain)) {
            startAutoConfig(account)
        } else if (LoginUtils.isManualConfigDomain(domain)) {
            startManualConfig(account)
        } else {
            // Domains in no list fall through to a config lookup, which reads the field again
            // instead of using the account argument.
            requestLoginConfig()
        }
    }

    private fun getAccountText(): String {
        return edtAccount.couiEditTexttNoEllipsisText?.trim()?.toString() ?: ""
    }


    private fun setupTextWatcher() {
        loginHelper.setupListeners(scrollView, {
            // The untrimmed text is tested here, so a field holding only spaces enables the
            // button, while getAccountText would then pass "" to the login check.
            val contentLength = it.toString().isNotEmpty()
            if (btnAdd.isEnabled != contentLength) {
                btnAdd.isEnabled = contentLength
            }
        })
    }

    private fun setupToolbar(view: View) {
        showTitleBar(view, "")
        val toolbar = view.findViewById<COUIToolbar>(R.id.toolbar)
        val arg = arguments
        // Bundle.getInt yields 0 for a missing key, so only a nonzero LoginPageMode set by
        // newInstance shows the back arrow; with no arguments the icon is removed.
        if (arg != null && arg.getInt("LoginPageMode") != 0) {
            toolbar.setNavigationIcon(com.oplus.sauaar.R.drawable.coui_back_arrow)
            toolbar.setNavigationOnClickListener { onBackClick(it) }
        } else {
            toolbar.navigationIcon = null
        }
    }

    private fun onBackClick(view: View) {
        KeyboardUtils.hideSoftInput(btnAdd)
        activity?.finish()
    }

    private fun onAddAccountClick(view: View) {
        // Repeated taps inside the rapid-click window are dropped, so one address is not submitted
        // twice.
        if (ClickEventUtils.isRapidClick) {
            return
        }
        KeyboardUtils.hideSoftInput(edtAccount)
        val account = getAccountText()
        // If LoginHelper rejects the address, nothing is sent and the keyboard stays hidden.
        if (!loginHelper.checkAccountBeforeLogin(account)) {
            return
        }
        submitAccount(account)
    }


    private fun onChooseEmailClick(view: View) {
        loginHelper.goToSetupPage()
    }

    private fun focusAccountInput(inputView: COUIEditText) {
        inputView.setText(initialAccount)
        inputView.setSelection(initialAccount.length)
        inputView.requestFocus()
        KeyboardUtils.showSoftInput(inputView)
    }

    private fun onViewReady() {
        setupTextWatcher()
    }

    private fun showAddingAccountDialog() {
        showLoadingDialog(1, R.string.login_adding_account, null)
    }

    private fun navigateToLogin(domain: String, account: String) {
        activity?.let {
            LoginNavigator.startLoginPage(
                it,
                domain,
                "",
                "",
                account
            )
            LoginDcsUtils.reportAddAccount(account, true)
        }
    }

    private fun startOffice365Login(account: String) {
        val bundle = Bundle().apply {
            // Only the Office365 and Microsoft route passes a bundle; the manual and auto-config
            // routes pass null to checkLogin.
            putInt("Office365Protocol", 0)
        }
        startLoginWithBundle(account, bundle)
    }

    private fun startManualConfig(account: String) {
        startLoginWithBundle(account, null)
    }

    private fun startAutoConfig(account: String) {
        startLoginWithBundle(account, null)
    }

    private fun startLoginWithBundle(account: String, bundle: Bundle?) {
        // With no attached activity the whole step is skipped, including the report.
        activity?.let {
            // The address is set and the password cleared before checkLogin runs, so no earlier
            // password is carried into this attempt.
            val recvAuth = getCurrentAccount().getOrCreateHostAuthRecv(it)
            recvAuth.mLogin = account
            recvAuth.mPassword = ""
            getCurrentAccount().setEmailAddress(recvAuth.mLogin)
            loginViewModel.checkLogin(getCurrentAccount(), false, null, bundle)
            LoginDcsUtils.reportAddAccount(account, true)
        }
    }

    /**
     * Returns early with a log line when the title layout is absent; otherwise its left margin is
     * recomputed, which onConfigurationChanged repeats after each configuration change.
     */
    private fun adjustTitleLayout(layoutTitle: View?) {
        if (layoutTitle == null) {
            LogUtils.debug(TAG, "View is  null")
            return
        }
        val params = layoutTitle.layoutParams
        EmailDialogDeleteHelper.updateLeftMargin(layoutTitle, params)
    }

    private fun initView(rootView: View) {
        scrollView = rootView.findViewById(R.id.scroll_view)
        loginContainer = rootView.findViewById(R.id.login_container)
        layoutContent = rootView.findViewById(R.id.layout_content)
        layoutTitle = rootView.findViewById(R.id.layout_title)

        adjustTitleLayout(layoutTitle)
        // Indents the content for the current window, and onUIConfigChanged updates that indent
        // later.
        ViewUtils.applyIndent(activity, layoutContent)
        val toolbarTitle = rootView.findViewById<TextView>(R.id.toolbar_title)
        toolbarTitle?.let { ViewUtils.setAddAccountTitleStyle(it) }
        val toolbarSubtitle = rootView.findViewById<TextView>(R.id.toolbar_subtitle)
        toolbarSubtitle?.let { ViewUtils.setAddAccountSubTitleStyle(it) }

        btnAdd = rootView.findViewById<COUIButton>(R.id.btn_add_account)
        configureAddButton(btnAdd)
        btnAdd.setOnClickListener { onAddAccountClick(it) }
        btnChooseEmail = rootView.findViewById<TextView>(R.id.btn_choose_email)
        btnChooseEmail.setOnClickListener { onChooseEmailClick(it) }
        edtAccount = rootView.findViewById(R.id.et_add_account)
        edtAccount.also {
            // Focus and the soft keyboard are requested 150 ms after the view is built, not at
            // once.
            it.postDelayed({
                focusAccountInput(it)
            }, 150)
        }
        registerUiConfigListener()
        COUITextViewCompatUtil.setPressRippleDrawable(btnChooseEmail)
        // LoginHelper must exist before onViewReady runs, because setupTextWatcher calls into it;
        // initView sets it before createView posts that call.
        loginHelper = LoginHelper(this, edtAccount)
        loginHelper.initAccountCache(this, rootView)
    }


    override fun createView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(
            R.layout.fragment_add_account,
            container,
            false /* attachToRoot */
        )
        initView(view)
        setupToolbar(view)
        // Posted so the watcher is attached after initView and setupToolbar have finished and the
        // view is queued for layout.
        view.post { onViewReady() }
        return view
    }

    private fun requestLoginConfig() {
        val inputAccount = getAccountText()
        val loginDomain = AccountUtils.parseDomain(inputAccount, true)
        // Gives the config lookup 300 ms before the adding-account dialog is shown.
        btnAdd.postDelayed(addingAccountRunnable, 300)
        loginViewModel.reqLocalLoginConfig(inputAccount,
            loginDomain,
            object : LoginViewModel.IReqLoginConfigCallback {
                // On failure the user is sent to the setup page and the attempt is reported as
                // unsuccessful.
                override fun onFailed(errorCode: Int, failedReason: String?) {
                    // Both callbacks call onLoadingStart first, which cancels the pending dialog
                    // runnable.
                    onLoadingStart()
                    loginHelper.goToSetupPage()
                    LoginDcsUtils.reportAddAccount(inputAccount, false)
                }

                override fun onSuccess(config: ServerConfig?) {
                    onLoadingStart()
                    activity?.let {
                        // "eas" maps to 2 and "pop3" to 4; any other value, including a null
                        // config or "imap", maps to 3.
                        val protocol = when (config?.recvProtocol) {
                            "eas" -> 2
                            "pop3" -> 4
                            else -> 3
                        }
                        LoginNavigator.startLoginPageWithParams(
                            it,
                            LoginParamsBean(
                                account = inputAccount,
                                protocolType = protocol
                            )
                        )
                        LoginDcsUtils.reportAddAccount(inputAccount, true)
                    }
                }
            })
    }

    override fun onAccountLoaded(currAccount: Account) {
        // Focus is cleared from the input before the base class handles the loaded account.
        edtAccount.clearFocus()
        super.onAccountLoaded(currAccount)
    }

    override fun onErrorCode(integer: Int?) {
        // Only error code 6 gets a response, a dialog about Google services; every other code is
        // ignored here.
        if (integer == 6) {
            DialogHelper.showUpdateGoogleServiceDialog(activity)
        }
    }

    override fun onLoadingStart() {
        btnAdd.removeCallbacks(addingAccountRunnable)
        super.onLoadingStart()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // After a configuration change the popup is shown again and the button and title layout
        // are reset for the new configuration.
        loginHelper.reshowPopupWindow()
        configureAddButton(btnAdd)
        adjustTitleLayout(layoutTitle)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.apply {
            // getString with a default returns "" when the key is missing or holds null.
            initialAccount = this.getString("key_account", "")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        unregisterUiConfigListener()
        // Removes a still-pending dialog runnable so it cannot run after the view is destroyed.
        btnAdd.removeCallbacks(addingAccountRunnable)
        loginHelper.release()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        LogUtils.debug(TAG, "login.onHiddenChanged hidden->$hidden")
        // Only hiding closes the popup; showing the fragment again does not reopen it.
        if (hidden) loginHelper.hidePopupWindow()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The untrimmed text is saved, so onCreate restores exactly what was typed.
        outState.putString("key_account", edtAccount.couiEditTexttNoEllipsisText)
    }

    override fun onStop() {
        super.onStop()
        // The keyboard is hidden whenever the fragment stops, whether or not the input has focus.
        KeyboardUtils.hideSoftInput(edtAccount)
    }

    override fun onUIConfigChanged(uiConfig: UIConfig, windowSizeClass: Int) {
        super.onUIConfigChanged(uiConfig, windowSizeClass)
        ViewUtils.applyConfigIndentParams(uiConfig, windowSizeClass, layoutContent)
    }

    companion object {
        @JvmStatic
        fun newInstance(intent: Intent): LoginAddAccountFragment {
            // A missing extra gives 0, the mode that hides the back arrow in setupToolbar.
            val mode = readIntExtra(
                intent,
                "LoginPageMode",
                0
            )
            return LoginAddAccountFragment().apply {
                arguments = Bundle().apply {
                    putInt("LoginPageMode", mode)
                }
            }
        }
    }

    override fun onDialogCancelled(isLoginCancelledByOnStop: Boolean) {
        // A cancelled loading dialog sends the user to manual setup, along with whether onStop
        // caused the cancellation.
        loginHelper.goManualSetup(activity, getCurrentAccount(), isLoginCancelledByOnStop)
    }
}
