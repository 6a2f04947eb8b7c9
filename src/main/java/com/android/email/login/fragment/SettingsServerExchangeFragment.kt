/*
 * Drives the Exchange manual-setup screen in two modes. In setting mode it shows an existing
 * account's receive server values, with the account, server and port fields locked. Otherwise it
 * wraps a LoginHelper-backed login form whose advanced section exposes the same server fields.
 * createView inflates the binding, then initView builds the toolbar and the helper, initListeners
 * wires watchers and helper callbacks, restoreAccountData fills the fields from account and
 * receiveAuth, and setupAdvancedToggle applies the expand state; each later step uses what the
 * earlier ones created. Edits reach receiveAuth through the security popup, the certificate
 * selector and onEmailChanged, and saveAccountSettings copies the form back before loginViewModel
 * logs in.
 */
package com.android.email.login.fragment

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.res.Configuration
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.VisibleForTesting
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.databinding.DataBindingUtil
import com.android.email.R
import com.android.email.databinding.LoginSettingsExchangeFragmentBinding
import com.android.email.login.LoginNavigator
import com.android.email.login.utils.AccountMatcher
import com.android.email.login.utils.LoginHelper
import com.android.email.login.utils.LoginUtils
import com.android.email.utils.AccountUtils
import com.android.email.utils.ClickEventUtils
import com.android.email.utils.KeyboardUtils
import com.android.email.utils.LogUtils
import com.android.email.utils.ResourcesUtils
import com.android.email.utils.ViewUtils
import com.android.email.utils.ViewUtils.setThrottledClickListener
import com.android.email.utils.helper.EmailDialogDeleteHelper
import com.android.email.view.CertificateSelector
import com.android.emailcommon.provider.Account
import com.android.emailcommon.provider.HostAuth
import com.garberex.appcompat.cardlist.COUICardListHelper
import com.garberex.appcompat.poplist.PopupListItem
import com.garberex.appcompat.toolbar.COUIToolbar
import com.garberex.responsiveui.config.UIConfig
import com.google.android.material.appbar.AppBarLayout
import java.util.ArrayList

/**
 * Receives certificate choices through CertificateSelector.HostCallback and toolbar menu clicks
 * through onMenuItemClick.
 */
class SettingsServerExchangeFragment : BaseLoginFragment(), CertificateSelector.HostCallback,
    Toolbar.OnMenuItemClickListener {
    /**
     * Assigned only in showTitleBar; updateHelpMenuVisibility reads it, so the title bar must be
     * shown first, which initView does before restoreAccountData runs.
     */
    private lateinit var toolbar: COUIToolbar
    /**
     * Null until createView inflates the layout; most methods skip their view work while it is
     * null.
     */
    private var binding: LoginSettingsExchangeFragmentBinding? = null
    /**
     * Set by onLoginStarted; while true, each schedulePagePositionReset call scrolls the page back
     * to the top.
     */
    private var scrollPending = false
    /**
     * Whether the advanced server section is expanded; starts from forceManualConfig, is
     * overridden by saved state in onCreate and is flipped by the expand text.
     */
    private var advancedMode = false
    /**
     * True from createView until restoreAccountData has set the account text, so the first
     * onEmailChanged in that window returns without resetting the server config and clears the
     * flag.
     */
    private var layoutInitialized: Boolean = false
    /**
     * Fallback account text from the keySuffix argument, used when neither a saved login value nor
     * a non-empty account email exists.
     */
    private var keySuffix = ""
    private var fromSchedule: String? = null
    /**
     * Created in initView only outside setting mode; several methods take their setting-mode path
     * when it is null.
     */
    var loginHelper: LoginHelper? = null
    /**
     * Read from the IsOuterExchange argument; it hides the service switch and is required for the
     * help menu item to show.
     */
    var isOuterExchangeMode = false

    /**
     * Both label getters return null whenever binding is null.
     */
    val securityDescView: TextView?
        get() = binding?.tvRecvSecurityDes

    @get:VisibleForTesting
    val securityTypeView: TextView?
        get() = binding?.tvRecvSecurityType

    override fun createView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = DataBindingUtil.inflate<LoginSettingsExchangeFragmentBinding>(
            inflater,
            R.layout.login_settings_exchange_fragment,
            container,
            false
        )
        this.binding = binding

        // Falls back to the base view when the inflated binding gives no root.
        val rootView: View = binding?.root ?: super.createView(
            inflater, container, savedInstanceState
        )
        layoutInitialized = true
        // scrollPending is false on a first creation, so this only scrolls when the view is
        // rebuilt after onLoginStarted.
        schedulePagePositionReset()
        initView(rootView)
        initListeners()
        restoreAccountData()
        setupAdvancedToggle()
        return rootView
    }

    /**
     * Hides the help item first, then shows it only in outer Exchange mode when the typed account
     * has a non-empty domain that LoginUtils.isQqDomain accepts; with outer mode off the item
     * stays hidden whatever the address.
     */
    private fun updateHelpMenuVisibility() {
        toolbar.menu?.findItem(R.id.help_and_suggestion)?.isVisible = false
        val loginAccountValue = loginHelper?.getAccountText()
        if (loginAccountValue != null) {
            val domain = AccountUtils.getAtDomain(loginAccountValue, true)
            if (isOuterExchangeMode && !TextUtils.isEmpty(domain) && LoginUtils.isQqDomain(domain)) {
                toolbar.menu?.findItem(R.id.help_and_suggestion)?.isVisible = true
            }
        }
    }

    /**
     * Setting mode greys out and disables the account, server and port fields under a titled bar;
     * login mode shows an untitled bar and builds a LoginHelper around the embedded login layout.
     */
    private fun initView(rootView: View) {
        // Returns without any setup when inflation gave no binding, so the non-null assertion
        // below cannot throw.
        val bindingVal: LoginSettingsExchangeFragmentBinding? = binding ?: return
        with(bindingVal!!) {
            serverEditText.setJustShowFocusLine(true)
            securityLayout.isBaselineAligned = true

            if (isSettingMode()) {
                etSettingServerAccount.isFocusable = false
                serverEditText.isFocusable = false
                portEditText.isFocusable = false
                etSettingServerAccount.isFocusableInTouchMode = false
                serverEditText.isFocusableInTouchMode = false
                portEditText.isFocusableInTouchMode = false
                etSettingServerAccount.isEnabled = false
                serverEditText.isEnabled = false
                portEditText.isEnabled = false
                etSettingServerAccount.setTextColor(
                    ResourcesUtils.getColor(
                        R.color.login_settings_edit_disable_color
                    )
                )
                serverEditText.setTextColor(
                    ResourcesUtils.getColor(
                        R.color.login_settings_edit_disable_color
                    )
                )
                portEditText.setTextColor(
                    ResourcesUtils.getColor(
                        R.color.login_settings_edit_disable_color
                    )
                )
                showTitleBar(
                    rootView,
                    ResourcesUtils.getString(R.string.manual_configuration_title),
                    ResourcesUtils.getString(R.string.login_setup_exchange_title)
                )
            } else {
                showTitleBar(rootView, "")
                // The helper owns the login layout's account, password and show-password views; it
                // is stored in the field only after its error and cache setup.
                val loginHelper = LoginHelper(
                    this@SettingsServerExchangeFragment,
                    layoutLogin.etLoginAccount,
                    layoutLogin.passwordEditText,
                    layoutLogin.seePasswordCheckBox
                )
                loginHelper.initErrorMessageHelper(
                    layoutLogin.tvAccountErrMsg,
                    layoutLogin.tvAccountTipMsg
                )
                loginHelper.initAccountCache(this@SettingsServerExchangeFragment, rootView)
                layoutLogin.passwordEditText.setHint(R.string.account_setup_basics_password_label)
                this@SettingsServerExchangeFragment.loginHelper = loginHelper
            }

            // Paired with unregisterUiConfigListener in onDestroyView.
            registerUiConfigListener()
            ViewUtils.applyIndent(activity, svManualSettingRoot)
            applyCardBackgrounds()
            configureAddButton(saveButton)
        }
    }

    private fun applyCardBackgrounds() {
        binding?.let {
            COUICardListHelper.setItemCardBackground(it.securityLayout, 1)
            COUICardListHelper.setItemCardBackground(it.settingsCard, 2)
            COUICardListHelper.setItemCardBackground(it.certificateSelector, 3)
        }
    }

    /**
     * Setting mode pushes the account and receive auth values into the fields through
     * setServerValues; both modes then bind the account, take the security label and certificate
     * from receiveAuth, and login mode also fills the login layout's account and password.
     */
    private fun restoreAccountData() {
        checkPending = true
        // Runs before receiveAuth is dereferenced below.
        ensureHostAuth()
        if (isSettingMode()) {
            // init by passed in values
            val accountValues = account.toContentValues()
            val recvAuthValues = receiveAuth!!.toContentValues()
            // No send auth is edited on this screen, so an empty set is passed for it.
            val sendAuthValues = ContentValues()
            setServerValues(accountValues, recvAuthValues, sendAuthValues)
        }
        updateAccountFieldState()
        binding?.apply {
            if (!isSettingMode()) {
                // set default protocol and port 443
                receiveAuth!!.protocol = "eas"
                receiveAuth!!.port = 443
            }
            loginViewModel.bindAccount(
                1, this@apply,
                account
            )
            // Starts from the SSL label; updateSecurityType just below replaces it from the
            // receiveAuth flags.
            tvRecvSecurityType.text = resources.getString(
                R.string.account_setup_incoming_security_ssl_label
            )
            certificateSelector.setHostCallback(this@SettingsServerExchangeFragment)

            updateSecurityType(tvRecvSecurityType, tvRecvSecurityDes)

            certificateSelector.setCertificate(receiveAuth!!.mClientCertAlias)

            // Account text priority is saved loginAccountValue, then a non-empty account email,
            // then keySuffix; example: with no saved value and email "", the field shows
            // keySuffix.
            loginHelper?.let { loginHelper ->
                val account = loginAccountValue ?: account.emailAddress?.let {
                    if (it.isNotEmpty()) {
                        account.emailAddress
                    } else {
                        keySuffix
                    }
                } ?: keySuffix

                // A non-empty saved loginPasswordValue wins; otherwise the stored receive password, or
                // "" when that is null.
                val password = loginPasswordValue?.let {
                    if (it.isNotEmpty()) {
                        loginPasswordValue
                    } else {
                        this@SettingsServerExchangeFragment.account.mHostAuthRecv?.mPassword ?: ""
                    }
                } ?: (this@SettingsServerExchangeFragment.account.mHostAuthRecv?.mPassword ?: "")

                layoutLogin.etLoginAccount.setText(account)
                // Cleared after the account text is set, so any later account change resets the
                // server config in onEmailChanged.
                layoutInitialized = false
                loginHelper.onAccountRestored()
                layoutLogin.passwordEditText.setText(password)
                updateManualButton()
                loginHelper.updatePasswordHint()
                updateHelpMenuVisibility()
            }
            updateLoginButton()
        }
    }

    /**
     * Only OAuth accounts are changed: the password field is locked and greyed, the stored receive
     * password is cleared in setting mode, and saving is enabled only for addresses
     * AccountMatcher.isGmailAddress accepts.
     */
    private fun updateAccountFieldState() {
        if (account.isOAuthAccount()) {
            binding?.apply {
                if (isSettingMode()) {
                    account.mHostAuthRecv.mPassword = null
                }
                etSettingServerPwd.isFocusable = false
                etSettingServerPwd.isFocusableInTouchMode = false
                etSettingServerPwd.setTextColor(
                    ResourcesUtils.getColor(
                        R.color.login_settings_edit_disable_color
                    )
                )
                saveButton.isEnabled = AccountMatcher.isGmailAddress(
                    account
                        .emailAddress
                )
            }
        }
    }

    /**
     * Masks the receiveAuth flags to the SSL, TLS and trust-all bits and picks a label; example:
     * SSL|TRUST_ALL gives the trust-certificates label, SSL alone the SSL label, and TLS alone
     * falls to the else label.
     */
    private fun updateSecurityType(securityTip: TextView, securityDesc: TextView) {
        val security = receiveAuth!!.flags and (HostAuth.FLAG_SSL or HostAuth.FLAG_TLS or HostAuth.FLAG_TRUST_ALL)
        securityTip.text = when (security) {
            HostAuth.FLAG_SSL -> resources.getString(R.string.account_setup_incoming_security_ssl_label)
            HostAuth.FLAG_SSL or HostAuth.FLAG_TRUST_ALL ->
                resources.getString(R.string.account_setup_incoming_security_ssl_trust_certificates_label)

            HostAuth.FLAG_NONE ->
                resources.getString(R.string.account_setup_incoming_security_none_label)

            else ->
                resources.getString(R.string.account_setup_incoming_security_none_label)
        }

        // The description shows only when trust-all is combined with SSL or TLS; every other mask
        // hides it.
        securityDesc.visibility = if (security == (HostAuth.FLAG_SSL or HostAuth.FLAG_TRUST_ALL) || security == (HostAuth.FLAG_TLS or HostAuth.FLAG_TRUST_ALL)) View.VISIBLE else View.GONE
    }

    /**
     * Login mode only: adds the service switch to the app bar, hides the server and advanced
     * layouts, shows the login layout and wires the expand text.
     */
    private fun setupAdvancedToggle() {
        if (isSettingMode()) {
            // do not need this
            return
        }

        setupServiceSwitch(binding?.root)

        binding?.apply {
            setAdvancedMode(advancedMode)
            serverLayout.visibility = View.GONE
            advancedLayout.visibility = View.GONE
            layoutLogin.apply {
                rootLayout.visibility = View.VISIBLE
                loginButton.isVisible = !advancedMode
                loginButton.setOnClickListener(
                    this@SettingsServerExchangeFragment::onLoginClick
                )
                // The login button's visibility is the toggle state: hiding it means advanced
                // mode, and advancedMode is kept in step so onSaveInstanceState stores it.
                expandText.setOnClickListener {
                    loginButton.isVisible = !loginButton.isVisible
                    advancedMode = loginButton.isGone
                    setAdvancedMode(advancedMode)
                }
            }
        }
    }

    /**
     * Shows or hides all advanced cards and the progress layout together; expanded, the scroll
     * root gets a bottom margin of login_setting_confirm_height and the expand text reads as hide,
     * otherwise the margin is 0.
     */
    private fun setAdvancedMode(advancedMode: Boolean) {
        binding?.apply {
            val visibility = if (advancedMode) View.VISIBLE else View.GONE
            authCard.visibility = visibility
            advancedTip.visibility = visibility
            securityLayout.visibility = visibility
            settingsCard.visibility = visibility
            certificateSelector.visibility = visibility
            progressLayout.visibility = visibility

            if (advancedMode) {
                val offset = ResourcesUtils.getDimensionPixelOffset(
                    R.dimen
                        .login_setting_confirm_height
                )
                ViewUtils.setBottomMargin(svManualSettingRoot, offset)
                layoutLogin.expandText.text = ResourcesUtils.getString(R.string.conversation_detail_hide)
            } else {
                ViewUtils.setBottomMargin(svManualSettingRoot, 0)
                layoutLogin.expandText.text =
                    ResourcesUtils.getString(R.string.login_advanced_config_expand)
            }
        }
    }

    /**
     * Any edit to the account, password or server address fields re-evaluates the buttons, and the
     * LoginHelper's account and password callbacks are mirrored into the server fields.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun initListeners() {
        binding?.apply {
            addChangeWatcher(etSettingServerAccount)
            addChangeWatcher(etSettingServerPwd)
            addChangeWatcher(etRecvServerAddress)
            settingsCard.setThrottledClickListener {
                onSecurityClick(it)
            }
            // Consumes every touch, so nothing beneath the progress layout reacts while it is
            // visible.
            progressLayout.setOnTouchListener { _, _ -> true }
            saveButton.setOnClickListener(this@SettingsServerExchangeFragment::onNextClick)

            loginHelper?.setupListeners(svManualSettingRoot, {
                // onEmailChanged runs only when the text really differs, so mirroring the same
                // value does not reset the server config.
                if (etSettingServerAccount.text?.toString() != it?.toString()) {
                    onEmailChanged(it?.toString() ?: "")
                }
                etSettingServerAccount.setText(it)

                updateManualButton()
                loginHelper?.updatePasswordHint()
            }, {
                etSettingServerPwd.setText(it)
                updateManualButton()
            })
        }
    }

    private fun onSecurityClick(view: View?) {
        showSecurityPopup()
    }

    private fun onNextClick(view: View?) {
        attemptLogin()
    }

    private fun onLoginClick(view: View?) {
        attemptLogin()
    }

    /**
     * Does nothing without an attached activity; the list is anchored to the security type label,
     * and the card is marked selected while the popup shows.
     */
    @VisibleForTesting
    fun showSecurityPopup() {
        if (activity == null) {
            return
        }

        showPopupList(buildSecurityItems(), securityTypeView) { _, _, position, _ ->
            onPopupItemSelected(position)
        }

        setPopupDismissListener()
    }

    /**
     * Marks the current choice by matching the label text to index 0 (none), 1 (SSL) or 2 (SSL
     * trusting certificates), treating any other text as 0; that index is compared with each
     * entry's position in email_security_eas_array.
     */
    @VisibleForTesting
    fun buildSecurityItems(): ArrayList<PopupListItem> {
        val typeNames = ResourcesUtils.getStringArray(
            R.array.email_security_eas_array
        )
        val currentSecurity = securityTypeView?.text.toString()

        val checkedIndex = when (currentSecurity) {
            ResourcesUtils.getString(R.string.account_setup_incoming_security_none_label) -> 0

            ResourcesUtils.getString(R.string.account_setup_incoming_security_ssl_label) -> 1

            ResourcesUtils
                .getString(R.string.account_setup_incoming_security_ssl_trust_certificates_label) -> 2

            else -> 0
        }

        val popupListItems = ArrayList<PopupListItem>()
        for ((index, name) in typeNames.withIndex()) {
            popupListItems.add(
                PopupListItem(null, name, true, checkedIndex == index, true)
            )
        }

        return popupListItems
    }

    /**
     * Turns the chosen title back into flags with HostAuth.getSecurityFlags and stores them on
     * receiveAuth; the label is updated too, because saveAccountSettings recomputes the flags from
     * that label text.
     */
    private fun onPopupItemSelected(position: Int) {
        // A missing popup or item list gives an empty title.
        val typeName = popupListWindow?.itemList?.get(position)?.title ?: ""
        val newFlags = HostAuth.getSecurityFlags(requireContext(), typeName)
        val serviceAuth = receiveAuth!!
        serviceAuth.setSecurity(newFlags)

        securityTypeView?.text = typeName
        securityDescView?.apply {
            visibility = if (newFlags == (HostAuth.FLAG_SSL or HostAuth.FLAG_TRUST_ALL) || newFlags == (HostAuth.FLAG_TLS or HostAuth.FLAG_TRUST_ALL)) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        setPopupCheckedIndex(position)
    }

    @VisibleForTesting
    fun setPopupDismissListener() {
        with(popupListWindow) {
            if (this != null) {
                // A popup already showing marks the card as selected; dismissal clears it
                // through the listener.
                if (isShowing) {
                    binding?.settingsCard?.setIsSelected(true)
                }
                setOnDismissListener {
                    clearSelectedLayout(this@SettingsServerExchangeFragment)
                }
            }
        }
    }

    /**
     * With forceManualConfig and a helper present, the login button also follows each edit.
     */
    private fun addChangeWatcher(editText: TextView) {
        editText.addTextChangedListener(object : BaseLoginFragment.DefaultTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                updateLoginButton()
                if (loginHelper != null && forceManualConfig) {
                    updateManualButton()
                }
            }
        })
    }

    /**
     * Both buttons and attemptLogin treat an account that already has server configuration as
     * ready for manual login.
     */
    private fun canLogin(): Boolean {
        return account.hasServerConfig()
    }

    /**
     * With forceManualConfig only server config counts; otherwise the helper's canCanLogin
     * decides, falling back to canLogin in setting mode where no helper exists.
     */
    private fun updateLoginButton() {
        binding?.let {
            val enabled = if (forceManualConfig) {
                canLogin()
            } else {
                loginHelper?.canCanLogin() ?: canLogin()
            }
            it.saveButton.isEnabled = enabled
        }
    }

    /**
     * Same rule as updateLoginButton, except that with no helper the button is disabled instead of
     * falling back to canLogin.
     */
    private fun updateManualButton() {
        binding?.layoutLogin?.let {
            val enabled = if (forceManualConfig) {
                canLogin()
            } else {
                loginHelper?.canCanLogin() ?: false
            }
            it.loginButton.isEnabled = enabled
        }
    }

    /**
     * Ignores rapid repeat clicks and hides the keyboard. In login mode the helper validates the
     * account text first; an account with server config then logs in with the form values, and one
     * without goes through automatic settings with the typed address. Setting mode always uses the
     * form values.
     */
    fun attemptLogin() {
        if (ClickEventUtils.isRapidClick) {
            return
        }
        binding?.let {
            KeyboardUtils.hideSoftInput(it.saveButton)
        }

        if (loginHelper != null) {
            loginHelper?.let { loginHelper ->
                loginHelper.clearFocusState()
                val accountStr = loginHelper.getAccountText()
                if (!loginHelper.checkAccountBeforeLogin(accountStr)) {
                    return
                }

                if (canLogin()) {
                    loginWithManualSettings()
                } else {
                    loginWithAutoSettings(accountStr)
                }
            }
        } else {
            loginWithManualSettings()
        }
    }

    /**
     * Writes the typed account and password into the receive auth, copies the login as the email
     * address and hands the account to loginViewModel.checkLogin; the mode is 2 when useProtocol
     * is set and 0 otherwise.
     */
    private fun loginWithAutoSettings(account: String) {
        LogUtils.debug(TAG, "loginWithCheckSetting")
        val recvAuth = this.account.getOrCreateHostAuthRecv(requireContext())
        recvAuth.mLogin = account
        recvAuth.mPassword = loginHelper?.getPasswordText()
        this.account.setEmailAddress(recvAuth.mLogin)

        val checkMode: Int = if (useProtocol) {
            2
        } else {
            0
        }
        loginViewModel.checkLogin(this.account, false, checkMode)
    }

    private fun loginWithManualSettings() {
        // The form must be written into account before prepareAccount and manualLogin read it.
        saveAccountSettings()

        LogUtils.debug(TAG, "loginWithManualSetting")

        loginViewModel.prepareAccount(account, isSettingMode())
        loginViewModel.login(account)
    }

    override fun onRetry() {
        // The request names this page's account, also when no login has run on it yet.
        loginViewModel.setLoginAccount(account)
        loginViewModel.showAccountInfo()
    }

    /**
     * Closes the helper's popup whenever the page is hidden.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        LogUtils.debug(TAG, "login.onHiddenChanged hidden->$hidden")
        if (hidden) {
            loginHelper?.hidePopupWindow()
        }
    }

    /**
     * Marks that the page should return to the top and requests that scroll now.
     */
    override fun onLoginStarted() {
        scrollPending = true
        schedulePagePositionReset()
    }

    /**
     * Clears focus from the login fields before the base class handles the loaded account.
     */
    override fun onAccountLoaded(currAccount: Account) {
        if (loginHelper != null) {
            binding?.let {
                val loginLayout = it.layoutLogin
                loginLayout.etLoginAccount.clearFocus()
                loginLayout.passwordEditText.clearFocus()
            }
        }
        super.onAccountLoaded(currAccount)
    }

    /**
     * In login mode a changed address sets receiveAuth's login to it and clears its address, flags
     * and certificate, so server settings from the previous address are not reused; the account
     * names follow the address and the label shows the flags-0 choice.
     */
    fun onEmailChanged(account: String) {
        if (loginHelper == null) {
            return
        }

        if (layoutInitialized) {
            layoutInitialized = false
            LogUtils.debug(TAG, "resetServerConfig in init layout, return")
            return
        }

        // reset login, host address, security and certificate
        receiveAuth?.let {
            it.login = account
            it.address = ""
            it.flags = 0
            it.mClientCertAlias = null
        }
        binding?.let {
            this.account.applyAccountNames(account, account)
            updateSecurityType(it.tvRecvSecurityType, it.tvRecvSecurityDes)
            loginViewModel.bindAccount(1, it, this.account)
        }
    }

    /**
     * Copies the form into account and receiveAuth: names from the account and server fields, the
     * login from portEditText or the email when that is empty, then password, address, flags from
     * the security label and the certificate alias. Any exception is logged and swallowed, so
     * callers proceed with whatever was written.
     */
    fun saveAccountSettings() {
        try {
            ensureHostAuth()
            val email = binding?.etSettingServerAccount?.couiEditTexttNoEllipsisText
            val host = binding?.serverEditText?.couiEditTexttNoEllipsisText
            val login = binding?.portEditText?.couiEditTexttNoEllipsisText
            account.applyAccountNames(email?.toString(), host?.toString())

            val receiveAuth = receiveAuth!!
            receiveAuth.login =
                if (login?.isNotEmpty() == true) login else email
            receiveAuth.mPassword = binding?.etSettingServerPwd?.couiEditTexttNoEllipsisText
            receiveAuth.address = binding?.etRecvServerAddress?.couiEditTexttNoEllipsisText
            receiveAuth.flags = HostAuth.getSecurityFlags(requireContext(),
                binding?.tvRecvSecurityType?.text.toString()
            )
            receiveAuth.mClientCertAlias = binding?.certificateSelector?.certificate

            receiveAuth.setLogin(receiveAuth.login, receiveAuth.mPassword)
            receiveAuth.setConnection(
                receiveAuth.protocol,
                receiveAuth.address, receiveAuth.port,
                receiveAuth.flags
            )

            // Only rows already saved are written to the provider; new ones stay in memory.
            if (account.isSaved()) {
                account.update(context, account.toContentValues())
            }
            if (receiveAuth!!.isSaved()) {
                receiveAuth!!.update(context, receiveAuth!!.toContentValues())
            }
        } catch (e: Exception) {
            LogUtils.error(TAG, "exception happen when saveAccountSettings : ${e.message}!")
        }
    }

    /**
     * Re-shows the helper's popup after a configuration change, only once a view exists.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        binding?.let {
            loginHelper?.reshowPopupWindow()
        }
    }

    /**
     * Re-applies the responsive indent to the scroll root and, in login mode, flushes pending data
     * binding.
     */
    override fun onUIConfigChanged(uiConfig: UIConfig, diff: Int) {
        super.onUIConfigChanged(uiConfig, diff)
        binding?.let {
            ViewUtils.applyConfigIndentParams(uiConfig, diff, it.svManualSettingRoot)
            if (!isSettingMode()) {
                it.executePendingBindings()
            }
        }
    }

    /**
     * Undoes the UI config registration made in initView and releases the helper.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        unregisterUiConfigListener()
        loginHelper?.release()
    }

    /**
     * Stores the expand state and, in login mode, the typed account and password under fixed keys.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putBoolean("loginAdvancedMode", advancedMode)

        loginHelper?.let { loginHelper ->
            outState.putString("loginAccount", loginHelper.getAccountText())
            outState.putString("loginPwd", loginHelper.getPasswordText())
        }
    }

    /**
     * The argument keys read here must match those newInstance writes; saved state overrides the
     * forceManualConfig default for advancedMode.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        advancedMode = forceManualConfig
        keySuffix = arguments?.getString("keySuffix") ?: ""
        isOuterExchangeMode = arguments?.getBoolean(
            "IsOuterExchange"
        ) ?: false
        fromSchedule = arguments?.getString("FROM_SCHEDULE") ?: ""

        savedInstanceState?.let {
            advancedMode = it.getBoolean("loginAdvancedMode")
        }
    }

    /**
     * Clearing the menu before inflating keeps repeated calls from stacking items; the fragment
     * becomes the menu click listener.
     */
    override fun showTitleBar(
        rootView: View,
        titleStr: String,
        subtitleStr: String,
        isNeedBack: Boolean
    ) {
        setupStatusBar(rootView, isNeedBack)

        toolbar = rootView.findViewById(R.id.common_toolbar)
        toolbar.apply {
            menu?.clear()
            subtitle = subtitleStr
            title = titleStr
            setIsTitleCenterStyle(false)

            setNavigationIcon(com.oplus.sauaar.R.drawable.coui_back_arrow)
            setNavigationOnClickListener(this@SettingsServerExchangeFragment::onBackClick)
            inflateMenu(R.menu.login_fragment_menu)
            setOnMenuItemClickListener(this@SettingsServerExchangeFragment)
        }
    }

    /**
     * Opens the login help page for the help item; every click is reported as handled.
     */
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.help_and_suggestion) {
            LogUtils.debug(TAG, "exchange Go to login help page.")
            KeyboardUtils.hideSoftInput(binding?.root)
            LoginNavigator.openLoginHelpPage(
                activity,
                "http://help.example/mailboxqq/help.html"
            )
        }
        return true
    }

    /**
     * Inflates the service switch row with the Exchange icon and inserts it just before the app
     * bar's last child; outer Exchange mode hides the arrow and switch area, otherwise tapping the
     * area sends the helper to the setup page. Nothing happens without an app bar.
     */
    @VisibleForTesting
    fun setupServiceSwitch(rootView: View?) {
        // add arrow icon and listen
        val appBar = rootView?.findViewById(R.id.app_bar_layout) as AppBarLayout?
        if (appBar != null) {
            val searchBar = LayoutInflater.from(appBar.context)
                .inflate(R.layout.layout_switch_email_service, appBar, false)
            val icon: ImageView = searchBar.findViewById(R.id.email_category_icon)
            icon.setImageResource(R.drawable.login_email_service_exchange)
            val layoutParams = icon.layoutParams as ConstraintLayout.LayoutParams
            EmailDialogDeleteHelper.updateLeftMargin(icon, layoutParams)

            val imgArrow: ImageView = searchBar.findViewById(R.id.img_arrow)
            val switchArea: View = searchBar.findViewById(R.id.email_switch_button)

            if (isOuterExchangeMode) {
                imgArrow.visibility = View.GONE
                switchArea.visibility = View.GONE
            } else {
                imgArrow.visibility = View.VISIBLE
                switchArea.visibility = View.VISIBLE
                switchArea.setOnClickListener(this@SettingsServerExchangeFragment::onSwitchServiceClick)
            }
            appBar.addView(searchBar, appBar.childCount - 1)
        }
    }

    private fun onSwitchServiceClick(view: View?) {
        loginHelper?.goToSetupPage()
    }

    private fun onBackClick(view: View?) {
        navigateBack()
    }

    /**
     * Clears the selected look that setPopupDismissListener gave the card while the popup showed.
     */
    private fun clearSelectedLayout(fragment: SettingsServerExchangeFragment) {
        fragment.binding?.settingsCard?.setIsSelected(false)
    }

    /**
     * Posts the scroll so it runs after the pending layout pass; without scrollPending it does
     * nothing.
     */
    private fun schedulePagePositionReset() {
        if (scrollPending) {
            binding?.apply {
                svManualSettingRoot.post {
                    LogUtils.debug(TAG, "resetPagePosition")
                    // scroll top
                    svManualSettingRoot.scrollTo(0, 0)
                }
            }
        }
    }

    /**
     * Stores the alias on receiveAuth and shows it in the selector, from which saveAccountSettings
     * reads it back.
     */
    override fun onCertificateSelected(certAlias: String) {
        super.onCertificateSelected(certAlias)
        LogUtils.debug(TAG, "onCertificateChanged : $certAlias")
        receiveAuth!!.mClientCertAlias = certAlias
        binding?.certificateSelector?.setCertificate(certAlias)
    }

    companion object {

        /**
         * Packs the arguments under the keys onCreate reads; the defaults give an empty suffix,
         * non-outer mode and no schedule source.
         */
        fun newInstance(
            keySuffix: String? = "",
            isOuterExchange: Boolean = false,
            fromSchedule: String? = null
        ): SettingsServerExchangeFragment {
            return SettingsServerExchangeFragment().apply {
                arguments = Bundle().apply {
                    putString("keySuffix", keySuffix)
                    putBoolean("IsOuterExchange", isOuterExchange)
                    putString("FROM_SCHEDULE", fromSchedule)
                }
            }
        }
    }
}
