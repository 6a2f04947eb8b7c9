/*
 * Drives a manual IMAP or POP3 server screen. In setting mode (isSettingMode()) it shows and edits
 * the server fields of an account. Otherwise it runs a login flow where an address and password
 * are typed and the server fields sit behind an expandable advanced block. createView runs
 * initView, initListeners, loadAccountSettings and setupLoginLayout in that order, so the
 * LoginHelper and text watchers exist before the account's values are written into the fields. The
 * account and its receive and send HostAuth objects are shared state: the security popups and
 * resetServerConfig write flags and defaults into them directly. saveAccountSettings then reads
 * every field back into them before loginManually hands the account to the view model.
 */
package com.android.email.login.fragment

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.VisibleForTesting
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import com.android.email.R
import com.android.email.databinding.LoginSettingsImapPop3FragmentBinding
import com.android.email.login.utils.AccountMatcher
import com.android.email.login.utils.LoginHelper
import com.android.email.service.EmailServiceUtils
import com.android.email.utils.ClickEventUtils
import com.android.email.utils.KeyboardUtils
import com.android.email.utils.LogUtils
import com.android.email.utils.ResourcesUtils
import com.android.email.utils.ViewUtils
import com.android.email.utils.dcs.DcsUtils
import com.android.email.utils.helper.EmailDialogDeleteHelper
import com.android.emailcommon.provider.Account
import com.android.emailcommon.provider.HostAuth
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.cardlist.COUICardListHelper
import com.garberex.appcompat.edittext.COUIEditText
import com.garberex.appcompat.poplist.PopupListItem
import com.garberex.appcompat.textviewcompatutil.COUITextViewCompatUtil
import com.garberex.responsiveui.config.UIConfig
import com.google.android.material.appbar.AppBarLayout

/**
 * Runs in one of two modes chosen by isSettingMode(). In setting mode the account, outgoing user
 * and outgoing password fields are read-only and loginHelper stays null. Otherwise a LoginHelper
 * is built, and methods throughout branch on it being present, so loginHelper != null is the test
 * for the login flow.
 */
class SettingsServerImapPop3Fragment : BaseLoginFragment() {

    /**
     * Holds the inflated layout from createView onward; every use goes through ?. or binding?.let,
     * so calls that arrive before the view exists change no views.
     */
    private var binding: LoginSettingsImapPop3FragmentBinding? = null
    /**
     * Stays false until onLoginStarted; while false, scheduleScrollReset returns without touching
     * advancedMode or the scroll position.
     */
    private var layoutReady = false
    /**
     * Only bit 0 is read, by hasAdvancedFlag, and a set bit makes setDefaultPort pick the
     * service's SSL port.
     */
    private var layoutFlags = 0  // 控件状态标志位
    /**
     * Set by the advanced-config link and cleared by scheduleScrollReset;
     * refreshAdvancedVisibility shows the security and certificate rows only while it is true, and
     * it survives recreation through onSaveInstanceState.
     */
    private var advancedMode = false  // 高级模式标志
    /**
     * Login-flow counterpart of advancedMode: true while the login button is hidden and the
     * advanced block is expanded; it starts from forceManualConfig in onCreate and is restored
     * from saved state.
     */
    private var loginAdvancedMode = false  // 登录页面高级模式标志
    /**
     * Created only in the login-flow branch of initView and released in onDestroyView; null means
     * setting mode.
     */
    private var loginHelper: LoginHelper? = null  // 登录页面辅助类
    /**
     * True from createView until the first resetServerConfig call consumes it or the login
     * fields have been filled.
     */
    private var isFistInitLayout = false
    /**
     * Receive protocol string, compared against "imap" and "pop3"; onCreate overwrites this
     * default from the fragment arguments, and most protocol branches here read it through
     * getProtocol().
     */
    private var mProtocol = "imap"
    /**
     * Outgoing user and password text read back from saved state in onCreate; loadAccountSettings
     * writes them into descriptionEdit and emailEdit after bindAccount has filled those fields, so
     * the restored text wins.
     */
    private var smtpAccount = ""
    private var smtpPwd = ""
    /**
     * Set by onCreate whenever a saved state bundle exists, even if the two keys were absent, in
     * which case empty strings are restored.
     */
    private var smtpRestored = false

    /**
     * Current incoming security label as shown on screen, or an empty string before the view
     * exists; applyImapDefaults and applyPop3Defaults pass it to HostAuth.getPortByLabel so the
     * port matches the shown security.
     */
    private val recvSecurityText: String
        get() = binding?.certificateAliasView?.text?.toString() ?: ""

    /**
     * Marks the layout as usable and then resets scrolling, which also drops advancedMode back to
     * false.
     */
    override fun onLoginStarted() {
        layoutReady = true
        scheduleScrollReset()
    }

    override fun onAccountLoaded(currAccount: Account) {
        // 清除登录输入框焦点
        if (loginHelper != null) {
            // Focus is cleared on both login inputs before the base class handles the loaded
            // account, and only in the login flow where these inputs are wired.
            binding?.layoutLogin?.let {
                it.etLoginAccount.clearFocus()
                it.passwordEditText.clearFocus()
            }
        }
        super.onAccountLoaded(currAccount)
    }

    /**
     * The order matters: initView creates loginHelper, and initListeners registers the server text
     * watchers and the helper's mirroring callbacks. Only then does loadAccountSettings write
     * values into the fields, so those writes reach the watchers. setupLoginLayout runs last
     * because it clicks the advanced link, whose handler refreshes fields from the account loaded
     * before it.
     */
    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.login_settings_imap_pop3_fragment, container, false)
        // If data binding yields no binding, the base view is returned and every binding-based
        // step below does nothing.
        val view = binding?.root ?: super.createView(inflater, container, savedInstanceState)
        isFistInitLayout = true

        // Does nothing unless onLoginStarted has already set layoutReady.
        scheduleScrollReset()

        initView(view)
        initListeners()
        loadAccountSettings()
        setupLoginLayout()

        return view
    }

    /**
     * Leaves advanced mode and scrolls the root back to the top; the scroll is posted to the
     * view's queue, so it runs later on the UI thread instead of inside this call.
     */
    private fun scheduleScrollReset() {
        if (!layoutReady) return
        advancedMode = false
        binding?.let { binding ->
            binding.svManualSettingRoot.post {
                LogUtils.debug(TAG, "resetPagePosition")
                binding.svManualSettingRoot.scrollTo(0, 0)
            }
        }
    }

    private fun initView(view: View) {
        binding?.let { binding ->
            if (isSettingMode()) {
                // In setting mode the account name and outgoing user and password fields are made
                // unfocusable, disabled and drawn in the disabled color, so they show stored
                // values without accepting edits.
                binding.etSettingServerAccount.isFocusable = false
                binding.outgoingUsernameEdit.isFocusable = false
                binding.outgoingPasswordEdit.isFocusable = false
                binding.etSettingServerAccount.isFocusableInTouchMode = false
                binding.outgoingUsernameEdit.isFocusableInTouchMode = false
                binding.outgoingPasswordEdit.isFocusableInTouchMode = false
                binding.etSettingServerAccount.isEnabled = false
                binding.outgoingUsernameEdit.isEnabled = false
                binding.outgoingPasswordEdit.isEnabled = false
                binding.etSettingServerAccount.setTextColor(ResourcesUtils.getColor(R.color.login_settings_edit_disable_color))
                binding.outgoingUsernameEdit.setTextColor(ResourcesUtils.getColor(R.color.login_settings_edit_disable_color))
                binding.outgoingPasswordEdit.setTextColor(ResourcesUtils.getColor(R.color.login_settings_edit_disable_color))

                // The subtitle follows the protocol: the IMAP string for "imap", the POP3 string
                // for anything else.
                showTitleBar(view, ResourcesUtils.getString(R.string.manual_configuration_title), ResourcesUtils.getString(if (getProtocol() == "imap") R.string.imap else R.string.pop3))
            } else {
                showTitleBar(view, "")

                // The helper is given the login account, password and show-password inputs of the
                // embedded login layout, and later passes their text to this fragment through the
                // callbacks given to setupListeners.
                val helper = LoginHelper(
                    this,
                    binding.layoutLogin.etLoginAccount,
                    binding.layoutLogin.passwordEditText,
                    binding.layoutLogin.seePasswordCheckBox
                )

                helper.initErrorMessageHelper(
                    binding.layoutLogin.tvAccountErrMsg,
                    binding.layoutLogin.tvAccountTipMsg
                )

                helper.initAccountCache(this, view)

                // Set the hint text for password
                binding.layoutLogin.passwordEditText.setHint(R.string.account_setup_basics_password_label)
                // Assigned only here, after the helper's setup calls, so loginHelper is non-null
                // only in the login flow.
                loginHelper = helper
            }
            // Both branches register the UI config listener, which onDestroyView removes again,
            // and indent the scroll root.
            registerUiConfigListener()
            ViewUtils.applyIndent(activity, binding.svManualSettingRoot)
            configureAddButton(binding.actionButton)
        }
    }

    /**
     * Wires several things: the four server fields to the Next-button check, the advanced link,
     * and the three popup rows. In the login flow it also wires the callbacks that copy the login
     * inputs into the server account and password fields.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun initListeners() {
        binding?.let { binding ->
            addServerWatcher(binding.etSettingServerAccount)
            addServerWatcher(binding.etSettingServerPwd)
            addServerWatcher(binding.etRecvServerAddress)
            addServerWatcher(binding.etSendServerAddress)

            // 高级设置，默认展开
            binding.tvAdvancedConfig.setOnClickListener {
                LogUtils.debug(TAG, "tvAdvancedConfig.setOnClickListener")
                // Once opened, advanced mode is left only through scheduleScrollReset; ports and
                // security labels are refreshed before the advanced rows are made visible.
                advancedMode = true
                refreshServerFields()
                refreshAdvancedVisibility()
                DcsUtils.trackEvent("Login", "login_manual_advanced", null)
            }

            // 安全类型，按钮事件触发
            with(ViewUtils) {
                // Each row opens its selection popup through ViewUtils.setThrottledClickListener.
                binding.incomingSecurityList.setThrottledClickListener { showIncomingSecurityPopup() }
                binding.outgoingSecurityList.setThrottledClickListener { showOutgoingSecurityPopup() }
                binding.serverCard.setThrottledClickListener { showDeletePolicyPopup() }
            }

            // Returning true consumes every touch on the confirm layout, so views beneath it do
            // not react.
            binding.loginConfirmLayout.setOnTouchListener { _, _ -> true }
            binding.actionButton.setOnClickListener { attemptLogin() }

            loginHelper?.setupListeners(binding.svManualSettingRoot, { editable: Editable? ->
                if (binding.etSettingServerAccount.text?.toString() != editable?.toString()) {
                    // A changed address clears the server configuration before it is copied in;
                    // when the server account field already holds the same text, no reset happens
                    // and the current server settings stay.
                    resetServerConfig(editable?.toString() ?: "")
                }
                // The two callbacks mirror the login inputs into etSettingServerAccount and
                // etSettingServerPwd, whose watchers then refresh the Next button.
                binding.etSettingServerAccount.setText(editable)
                updateLoginButton()
                // 刷新密码hint状态
                loginHelper?.updatePasswordHint()
            }, { editable: Editable? ->
                binding.etSettingServerPwd.setText(editable)
                updateLoginButton()
            })
        }
    }

    /**
     * Each change re-evaluates the Next button; the login button is also updated here, but only in
     * the login flow with forceManualConfig set.
     */
    private fun addServerWatcher(view: TextView) {
        view.addTextChangedListener(object : BaseLoginFragment.DefaultTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                refreshNextButton()
                // Without forceManualConfig the login button is kept current by the login-input
                // callbacks registered in initListeners instead.
                if (loginHelper != null && forceManualConfig) updateLoginButton()
            }
        })
    }

    /**
     * Login flow only: adds the protocol switch bar, hides the account group and server parent
     * layouts, and shows the embedded login layout with its own login button.
     */
    private fun setupLoginLayout() {
        if (isSettingMode()) return  // 设置时，手动处理

        addSwitchServiceView(binding?.root)

        binding?.let { binding ->
            binding.tvAdvancedConfig.performClick()
            // The performClick above runs the advanced link handler, turning advancedMode on and
            // refreshing the fields; this call then shows or hides the whole advanced block
            // according to loginAdvancedMode.
            setAdvancedVisibility(loginAdvancedMode)

            binding.accountGroupLayout.visibility = View.GONE
            binding.serverParentLayout.visibility = View.GONE

            val accountPasswordBinding = binding.layoutLogin
            accountPasswordBinding.rootLayout.visibility = View.VISIBLE
            // The login button and the advanced block alternate: the button is visible exactly
            // when setAdvancedVisibility has hidden the block.
            accountPasswordBinding.loginButton.visibility = if (loginAdvancedMode) View.GONE else View.VISIBLE
            accountPasswordBinding.loginButton.setOnClickListener { attemptLogin() }

            accountPasswordBinding.expandText.setOnClickListener {
                // For example, with the button visible a tap hides it, sets loginAdvancedMode to
                // true and expands the advanced block; a second tap reverses all three.
                accountPasswordBinding.loginButton.visibility = if (accountPasswordBinding.loginButton.visibility == View.VISIBLE) View.GONE else View.VISIBLE
                loginAdvancedMode = accountPasswordBinding.loginButton.visibility == View.GONE
                setAdvancedVisibility(loginAdvancedMode)
            }
        }
    }

    /**
     * Builds the switch bar from layout_switch_email_service, sets the protocol icon, and sends
     * taps on the switch button to loginHelper.goToSetupPage().
     */
    private fun addSwitchServiceView(view: View?) {
        view?.findViewById<AppBarLayout>(R.id.app_bar_layout)?.let {
            val switchServiceView = LayoutInflater.from(it.context).inflate(R.layout.layout_switch_email_service, it, false)
            val iconView = switchServiceView.findViewById<ImageView>(R.id.email_category_icon)
            // The icon's layout params are cast to ConstraintLayout.LayoutParams, so the icon must
            // sit in a ConstraintLayout for this cast to succeed.
            iconView.layoutParams.let { params ->
                EmailDialogDeleteHelper.updateLeftMargin(iconView, params as ConstraintLayout.LayoutParams)
            }
            iconView.setImageResource(if (getProtocol() == "imap") R.drawable.login_email_service_imap else R.drawable.login_email_service_pop3)
            switchServiceView.findViewById<View>(R.id.email_switch_button).setOnClickListener {
                loginHelper?.goToSetupPage()
            }
            // Inserted before the app bar's last child; with two children it lands at index 1.
            it.addView(switchServiceView, it.childCount - 1)
        }
    }

    /**
     * Shows or hides the advanced block in one step. Unlike refreshAdvancedVisibility it also
     * covers the account layout, the incoming and outgoing cards and the confirm layout. It
     * touches serverCard only for "pop3", and it also sets the scroll root's bottom margin and the
     * expand link text.
     */
    private fun setAdvancedVisibility(visible: Boolean) {
        binding?.let { binding ->
            val visibility = if (visible) View.VISIBLE else View.GONE
            binding.accountLayout.visibility = visibility
            binding.titleLabelView.visibility = visibility
            binding.recvSecurityTypeView.visibility = visibility
            binding.incomingCard.visibility = visibility
            binding.certificateCard.visibility = visibility
            binding.securityCard.visibility = visibility
            binding.incomingSecurityList.visibility = visibility
            if (getProtocol() == "pop3") {
                binding.serverCard.visibility = visibility
            }
            binding.footerView.visibility = visibility
            binding.outgoingCard.visibility = visibility
            binding.loginConfirmCard.visibility = visibility
            binding.outgoingSecurityList.visibility = visibility
            binding.recvSecurityLayout.visibility = visibility
            binding.loginConfirmLayout.visibility = visibility

            if (visible) {
                // A bottom margin of login_setting_confirm_height leaves room for the confirm area
                // while the block is expanded; collapsing sets it back to 0.
                ViewUtils.setBottomMargin(binding.svManualSettingRoot, ResourcesUtils.getDimensionPixelOffset(R.dimen.login_setting_confirm_height))
                binding.layoutLogin.expandText.text = ResourcesUtils.getString(R.string.conversation_detail_hide)
            } else {
                ViewUtils.setBottomMargin(binding.svManualSettingRoot, 0)
                binding.layoutLogin.expandText.text = ResourcesUtils.getString(R.string.login_advanced_config_expand)
            }
        }
    }

    /**
     * Prepares the shared HostAuth objects, snapshots them in setting mode, locks the password
     * where needed, resolves the service info and fills the fields; in the login flow it also
     * restores the login inputs.
     */
    private fun loadAccountSettings() {
        ensureHostAuth()
        // In setting mode the snapshot is taken here at load; in the login flow
        // saveAccountSettings takes it just before saving.
        if (isSettingMode()) {
            // store off a new local copy
            setServerValues(
                account.toContentValues(),
                receiveAuth!!.toContentValues(),
                sendAuth!!.toContentValues()
            )
        }
        disablePasswordIfLocked()
        // Must precede the refresh calls below, because refreshServerFields, getDefaultPort and
        // updateSecurityDescriptions read emailServiceInfo.
        emailServiceInfo = EmailServiceUtils.getServiceInfo(context, getProtocol())
        binding?.let { binding ->
            if (isSettingMode()) {
                updateServerHint(getProtocol())
            }
            // bindAccount fills the fields from the account first; the refresh calls then adjust
            // ports, security labels and card visibility on top of those values.
            loginViewModel.bindAccount(1, binding, account)
            refreshServerFields()
            refreshAdvancedVisibility()
            refreshNextButton()
            // Runs only after a restore from saved state, overriding what bindAccount put into the
            // outgoing user and password fields.
            if (smtpRestored) {
                binding.descriptionEdit.setText(smtpAccount)
                binding.emailEdit.setText(smtpPwd)
            }
            loginHelper?.let { helper ->
                val accountText = if (!loginAccountValue.isNullOrEmpty()) loginAccountValue else account.emailAddress ?: ""
                val pwdText = if (!loginPasswordValue.isNullOrEmpty()) loginPasswordValue else account.mHostAuthRecv.mPassword ?: ""
                binding.layoutLogin.etLoginAccount.setText(accountText)
                // Cleared right after the account text is set and before onAccountRestored, so
                // later address changes go through resetServerConfig normally.
                isFistInitLayout = false
                helper.onAccountRestored()
                // The password is set after onAccountRestored, and the button and hint are
                // refreshed only once both inputs are filled.
                binding.layoutLogin.passwordEditText.setText(pwdText)
                updateLoginButton()
                helper.updatePasswordHint()
            }
        }
    }

    /**
     * Makes the password field read-only when the account does not allow editing it.
     */
    private fun disablePasswordIfLocked() {
        // Only accounts for which isOAuthAccount() is true are affected; all others keep an
        // editable password field.
        if (account.isOAuthAccount()) {
            binding?.let { binding ->
                if (isSettingMode()) {
                    // In setting mode the stored receive password is cleared as well, before the
                    // field is locked.
                    account.mHostAuthRecv.mPassword = null
                }
                binding.etSettingServerPwd.isFocusable = false
                binding.etSettingServerPwd.isFocusableInTouchMode = false
                binding.etSettingServerPwd.setTextColor(ResourcesUtils.getColor(R.color.login_settings_edit_disable_color))
                // For these accounts the action button here depends only on
                // AccountMatcher.isMatched(emailAddress); later watcher callbacks can change it
                // again through refreshNextButton.
                binding.actionButton.isEnabled = AccountMatcher.isMatched(account.emailAddress)
            }
        }
    }

    /**
     * Any protocol other than "imap" or "pop3" leaves the current hint unchanged.
     */
    private fun updateServerHint(protocol: String) {
        ensureHostAuth()
        if (protocol == "imap") {
            binding?.etRecvServerAddress?.setTopHint(resources.getText(R.string.imap_server_input_hint))
        } else if (protocol == "pop3") {
            binding?.etRecvServerAddress?.setTopHint(resources.getText(R.string.pop3_server_input_hint))
        }
    }

    /**
     * Updates the server fields in the UI based on the current protocol and service information.
     */
    private fun refreshServerFields() {
        // Protocol defaults come first, so the port they write is then replaced by the receive
        // HostAuth's port when one is stored.
        applyProtocolDefaults()

        binding?.let { binding ->
            ensureHostAuth()
            emailServiceInfo?.let {
                // Services that offer a path prefix show the stored domain; offerLocalDeletes is
                // consulted only when offerPrefix is false.
                if (it.offerPrefix) {
                    val incomingServer = receiveAuth!!.mDomain
                    if (!TextUtils.isEmpty(incomingServer)) {
                        // The stored domain starts with the "/" that saveAccountSettings adds, so
                        // substring(1) shows only the prefix: "/INBOX" is shown as "INBOX".
                        binding.incomingServerEdit.setText(incomingServer!!.substring(1))
                    }
                } else if (it.offerLocalDeletes) {
                    // Policy 2 selects the delete label; 0 and any other value show the never
                    // label.
                    val titleId = when (account.getDeletePolicy()) {
                        0 -> R.string.account_setup_incoming_delete_policy_never_label
                        2 -> R.string.account_setup_incoming_delete_policy_delete_label
                        else -> R.string.account_setup_incoming_delete_policy_never_label
                    }
                    binding.serverTitleView.setText(titleId)
                }
            }

            // A port of -1 means none is stored, and the default from setDefaultPort is written
            // instead.
            val recvPort = receiveAuth!!.mPort
            if (recvPort != -1) {
                binding.etRecvServerPort.setText(recvPort.toString())
            } else {
                setDefaultPort(binding.etRecvServerPort)
            }
            // 发件服务器
            sendAuth!!.let {
                // Same rule for the send side: -1 falls back to the default port of the receive
                // service info.
                val port = it.mPort
                if (port != -1) {
                    binding.etSendServerPort.setText(port.toString())
                } else {
                    setDefaultPort(binding.etSendServerPort)
                }
            }

            updateSecurityDescriptions()
        }
    }

    /**
     * Applies IMAP-specific defaults.
     */
    private fun applyImapDefaults() {
        // Switches the account's receive side to IMAP and picks the port matching the currently
        // shown security label, then refreshes the service info, the hint and the port field.
        account.let {
            it.mHostAuthRecv.apply {
                mProtocol = "imap"
                mPort = HostAuth.getPortByLabel(requireContext(), "imap", recvSecurityText)
            }
            // Uses getProtocol(), not the HostAuth value just set, so the service info follows the
            // fragment's protocol.
            emailServiceInfo = EmailServiceUtils.getServiceInfo(context, getProtocol())
            binding?.let { binding ->
                binding.etRecvServerAddress.setTopHint(resources.getText(R.string.imap_server_input_hint))
                binding.etRecvServerPort.setText(it.mHostAuthRecv.mPort.toString())
            }
        }
    }

    /**
     * Applies POP3-specific defaults.
     */
    private fun applyPop3Defaults() {
        // Same steps as applyImapDefaults, with "pop3" and the POP3 hint.
        account.let {
            it.mHostAuthRecv.apply {
                mProtocol = "pop3"
                mPort = HostAuth.getPortByLabel(requireContext(), "pop3", recvSecurityText)
            }
            emailServiceInfo = EmailServiceUtils.getServiceInfo(context, getProtocol())
            binding?.let { binding ->
                binding.etRecvServerAddress.setTopHint(resources.getText(R.string.pop3_server_input_hint))
                binding.etRecvServerPort.setText(it.mHostAuthRecv.mPort.toString())
            }
        }
    }

    /**
     * Applies SMTP-specific defaults.
     */
    private fun applySmtpDefaults() {
        // Fixes the send side to SMTP on port 25 without looking at the outgoing security label.
        account.mHostAuthSend.apply {
            mProtocol = "smtp"
            mPort = 25
        }
    }

    /**
     * If the receive HostAuth already names "imap" or "pop3", only the hint and port field are
     * updated. Any other value, such as an unset protocol, gets the fragment protocol's defaults
     * plus the SMTP defaults.
     */
    private fun applyProtocolDefaults() {
        binding?.let { binding ->
            account.let {
                val mailProtocol = it.mHostAuthRecv.mProtocol
                if (mailProtocol == "imap") {
                    binding.etRecvServerAddress.setTopHint(resources.getText(R.string.imap_server_input_hint))
                    binding.etRecvServerPort.setText(it.mHostAuthRecv.mPort.toString())
                } else if (mailProtocol == "pop3") {
                    binding.etRecvServerAddress.setTopHint(resources.getText(R.string.pop3_server_input_hint))
                    binding.etRecvServerPort.setText(it.mHostAuthRecv.mPort.toString())
                } else {
                    if (getProtocol() == "imap") {
                        applyImapDefaults()
                    } else {
                        applyPop3Defaults()
                    }
                    applySmtpDefaults()
                }
            }
        }
    }

    /**
     * Writes the port from getDefaultPort, using the SSL variant when layout flag bit 0 is set.
     */
    private fun setDefaultPort(view: EditText) {
        view.setText(getDefaultPort(hasAdvancedFlag()).toString())
    }

    private fun getDefaultPort(useSsl: Boolean): Int {
        // Without service info the plain port for the protocol is used, whatever useSsl says: 143
        // for "imap", 110 otherwise.
        val info = emailServiceInfo ?: return if (getProtocol() == "imap") 143 else 110
        return if (useSsl) info.portSsl else info.port
    }

    private fun hasAdvancedFlag(): Boolean {
        // For example layoutFlags 3 gives true and 2 gives false.
        return (layoutFlags and 1) != 0
    }

    /**
     * Maps the receive and send HostAuth flags to the labels shown in certificateAliasView and
     * selectionHintView, and shows each trust-certificates note only for an SSL or TLS combination
     * with trust-all.
     */
    private fun updateSecurityDescriptions() {
        binding?.let { binding ->
            // 更新接收服务器安全类型显示
            ensureHostAuth()
            var recvSecurity = receiveAuth?.mFlags ?: 0
            emailServiceInfo?.let {
                if (it.defaultSsl) {
                    // Services with defaultSsl get the SSL bit added for display on the incoming
                    // side; the send side has no such step.
                    recvSecurity = recvSecurity or HostAuth.FLAG_SSL
                }
            }
            // 只保留安全类型部分
            recvSecurity = recvSecurity and (HostAuth.FLAG_SSL or HostAuth.FLAG_TLS or HostAuth.FLAG_TRUST_ALL)

            // The mask above removes every other bit, so only SSL, TLS and trust-all decide the
            // label and the note.
            val isTrustCertificates = recvSecurity == (HostAuth.FLAG_SSL or HostAuth.FLAG_TRUST_ALL) || recvSecurity == (HostAuth.FLAG_TLS or HostAuth.FLAG_TRUST_ALL)

            // 根据安全类型获取相应的描述
            val recvSecurityHint = when (recvSecurity) {
                // Example: stored TLS on a defaultSsl service becomes SSL plus TLS, which matches
                // no case, so the hint is 0 and the label keeps its previous text.
                HostAuth.FLAG_NONE -> R.string.account_setup_incoming_security_none_label
                HostAuth.FLAG_SSL -> R.string.account_setup_incoming_security_ssl_label
                HostAuth.FLAG_TLS -> R.string.account_setup_incoming_security_tls_label
                HostAuth.FLAG_SSL or HostAuth.FLAG_TRUST_ALL -> R.string.account_setup_incoming_security_ssl_trust_certificates_label
                HostAuth.FLAG_TLS or HostAuth.FLAG_TRUST_ALL -> R.string.account_setup_incoming_security_tls_trust_certificates_label
                else -> 0
            }

            // A zero hint leaves the view's text as it was rather than blanking it.
            if (recvSecurityHint != 0) binding.certificateAliasView.setText(recvSecurityHint)
            binding.tvRecvSecurityDes.visibility = if (isTrustCertificates) View.VISIBLE else View.GONE

            // 更新发送服务器安全类型显示
            var sendSecurity = sendAuth?.mFlags ?: 0
            // 只保留安全类型部分
            sendSecurity = sendSecurity and (HostAuth.FLAG_SSL or HostAuth.FLAG_TLS or HostAuth.FLAG_TRUST_ALL)

            val isSendTrustCertificates = sendSecurity == (HostAuth.FLAG_SSL or HostAuth.FLAG_TRUST_ALL) || sendSecurity == (HostAuth.FLAG_TLS or HostAuth.FLAG_TRUST_ALL)

            // 根据安全类型获取相应的描述
            val sendSecurityHint = when (sendSecurity) {
                HostAuth.FLAG_NONE -> R.string.account_setup_incoming_security_none_label
                HostAuth.FLAG_SSL -> R.string.account_setup_incoming_security_ssl_label
                HostAuth.FLAG_TLS -> R.string.account_setup_incoming_security_tls_label
                HostAuth.FLAG_SSL or HostAuth.FLAG_TRUST_ALL -> R.string.account_setup_incoming_security_ssl_trust_certificates_label
                HostAuth.FLAG_TLS or HostAuth.FLAG_TRUST_ALL -> R.string.account_setup_incoming_security_tls_trust_certificates_label
                else -> 0
            }
            // The send side reuses the incoming label strings, so both popups and getSecurityIndex
            // see the same texts.
            if (sendSecurityHint != 0) binding.selectionHintView.setText(sendSecurityHint)
            binding.tvSendSecurityDes.visibility = if (isSendTrustCertificates) View.VISIBLE else View.GONE
        }
    }

    /**
     * Toggles the advanced-only rows by advancedMode, hides the advanced link while it is on and
     * switches the section title; in advanced mode securityCard is shown for "imap" and serverCard
     * for any other protocol.
     */
    private fun refreshAdvancedVisibility() {
        binding?.let { binding ->
            binding.tvAdvancedConfig.visibility = if (advancedMode) View.GONE else View.VISIBLE
            val visibility = if (advancedMode) View.VISIBLE else View.GONE
            binding.titleLabelView.text = if (advancedMode) {
                ResourcesUtils.getString(R.string.perference_setup_recv_tag)
            } else {
                ResourcesUtils.getString(R.string.account_setup_incoming_server_label)
            }
            binding.certificateCard.visibility = visibility
            binding.incomingSecurityList.visibility = visibility
            binding.loginConfirmCard.visibility = visibility
            binding.outgoingSecurityList.visibility = visibility
            binding.recvSecurityLayout.visibility = visibility
            binding.footerView.visibility = visibility
            if (advancedMode) {
                ensureHostAuth()
                if (getProtocol() == "imap") {
                    binding.serverCard.visibility = View.GONE
                    binding.securityCard.visibility = View.VISIBLE
                } else {
                    binding.securityCard.visibility = View.GONE
                    binding.serverCard.visibility = View.VISIBLE
                }
            } else {
                binding.securityCard.visibility = View.GONE
                binding.serverCard.visibility = View.GONE
            }
        }
        // Backgrounds are recomputed after every visibility change, because the incoming security
        // row's style depends on whether serverCard is visible.
        updateCardBackgrounds()
    }

    private fun updateCardBackgrounds() {
        binding?.let { binding ->
            COUICardListHelper.setItemCardBackground(binding.incomingCard, 1)
            COUICardListHelper.setItemCardBackground(binding.certificateCard, 2)
            COUICardListHelper.setItemCardBackground(binding.securityCard, 2)
            // Style 2 while serverCard is visible, 3 when it is hidden.
            COUICardListHelper.setItemCardBackground(
                binding.incomingSecurityList,
                if (binding.serverCard.visibility == View.VISIBLE) 2 else 3
            )
            COUICardListHelper.setItemCardBackground(binding.serverCard, 3)
            COUICardListHelper.setItemCardBackground(
                binding.outgoingCard,
                if (advancedMode) 1 else 3
            )
            // card list 背景
            COUICardListHelper.setItemCardBackground(binding.loginConfirmCard, 2)
            COUICardListHelper.setItemCardBackground(binding.outgoingSecurityList, 3)
            // 按压事件背景
            COUITextViewCompatUtil.setPressRippleDrawable(binding.tvAdvancedConfig)
        }
    }

    /**
     * The Next button follows canLogin() when forceManualConfig is set, otherwise the helper's
     * canCanLogin(), falling back to canLogin() in setting mode where there is no helper.
     */
    @VisibleForTesting
    fun refreshNextButton() {
        getNextButton()?.let {
            val canLogin =if (forceManualConfig) {
                canLogin()
            } else {
                loginHelper?.canCanLogin() ?: canLogin()
            }
            it.isEnabled = canLogin
        }
    }

    /**
     * Rapid repeat taps are ignored. In the login flow the typed account is checked first. A
     * matched or configured account logs in with the entered settings, and anything else goes
     * through loginWithCheckedSetting. In setting mode the fields are always saved and logged in
     * directly.
     */
    fun attemptLogin() {
        if (ClickEventUtils.isRapidClick) return
        binding?.actionButton?.let { KeyboardUtils.hideSoftInput(it)}
        loginHelper?.let { helper ->
            helper.clearFocusState()
            val loginAccount = helper.getAccountText()
            // A failed check ends the attempt before anything is saved.
            if (!helper.checkAccountBeforeLogin(loginAccount)) return
            if (canLogin()) {
                loginManually()
            } else {
                loginWithCheckedSetting(loginAccount)
            }
        } ?: run {
            loginManually()
        }
    }

    /**
     * Saving must come first: prepareAccount and login receive the account only after
     * saveAccountSettings has copied the fields into it.
     */
    private fun loginManually() {
        saveAccountSettings()
        LogUtils.debug(TAG, "loginWithManualSetting")
        loginViewModel.prepareAccount(account, isSettingMode())
        loginViewModel.login(account)
    }

    /**
     * Puts the typed account into the receive login and the email address and the typed password
     * into the receive password, then asks the view model to check the login.
     */
    private fun loginWithCheckedSetting(loginAccount: String) {
        LogUtils.debug(TAG, "loginWithCheckSetting useProtocol = $useProtocol")
        account.mHostAuthRecv.mLogin = loginAccount
        val recvAuth = account.mHostAuthRecv
        recvAuth.mPassword = loginHelper?.getPasswordText()
        // 更新用户名
        account.setEmailAddress(account.mHostAuthRecv.mLogin)
        // useProtocol false gives 0; otherwise "imap" gives 3 and any other protocol 4.
        val protocolType = when {
            !useProtocol -> 0
            getProtocol() == "imap" -> 3
            else -> 4
        }
        loginViewModel.checkLogin(account, false, protocolType)
    }

    /**
     * Same rule as the Next button, except that with no helper the button stays disabled instead
     * of falling back to canLogin().
     */
    private fun updateLoginButton() {
        binding?.layoutLogin?.loginButton?.let {
            it.isEnabled = if (forceManualConfig) {
                canLogin()
            } else {
                loginHelper?.canCanLogin() == true
            }
        }
    }

    @VisibleForTesting
    fun canLogin(): Boolean {
        // A matched email address is enough; otherwise the account must report hasServerConfig().
        return if (AccountMatcher.isMatched(account.emailAddress)) true else account.hasServerConfig()
    }

    @VisibleForTesting
    fun getNextButton(): COUIButton? {
        return binding?.actionButton
    }

    /**
     * Copies every field back into the account and both HostAuth objects, then writes each one
     * already saved to the database; unsaved ones change only in memory.
     */
    fun saveAccountSettings() {
        try {
            // get host configuration from UI fields
            ensureHostAuth()
            // Login flow only: the snapshot is taken here, matching the one loadAccountSettings
            // takes at load in setting mode.
            if (!isSettingMode()) {
                // store off a new local copy
                setServerValues(
                    account.toContentValues(),
                    receiveAuth!!.toContentValues(),
                    sendAuth!!.toContentValues()
                )
            }
            val account = account
            // Account names come from the server account field and the outgoing user field.
            account.applyAccountNames(
                binding?.etSettingServerAccount?.getCouiEditTexttNoEllipsisText()?.toString(),
                binding?.outgoingUsernameEdit?.getCouiEditTexttNoEllipsisText()?.toString()
            )

            // The delete policy is read back from the label text: the delete label stores 2, the
            // never label or any other text stores 0.
            if (emailServiceInfo != null && emailServiceInfo?.offerLocalDeletes == true) {
                val policyText = binding?.serverTitleView?.text.toString()
                val deletePolicy = when (policyText) {
                    resources.getString(R.string.account_setup_incoming_delete_policy_never_label)-> 0
                    resources.getString(R.string.account_setup_incoming_delete_policy_delete_label) -> 2
                    else -> 0
                }
                account.setDeletePolicy(deletePolicy)
            }

            val textAccount = binding?.etSettingServerAccount?.getCouiEditTexttNoEllipsisText()
            val textPwd = binding?.outgoingPasswordEdit?.getCouiEditTexttNoEllipsisText()
            receiveAuth?.apply {
                mLogin = if (textPwd.isNullOrEmpty()) textAccount else textPwd
                mPassword = binding?.etSettingServerPwd?.getCouiEditTexttNoEllipsisText()
                mAddress = binding?.etRecvServerAddress?.getCouiEditTexttNoEllipsisText()
                // Receive security comes from the visible label text, not from the HostAuth's
                // current flags.
                val securityFlags = HostAuth.getSecurityFlags(requireContext(), binding?.certificateAliasView?.text.toString())

                // 获取端口文本并转换为端口号
                mPort = try {
                    // A port that fails to parse falls back by protocol; for example an empty
                    // field throws NumberFormatException and gives 143 for "imap" or 110
                    // otherwise.
                    binding?.etRecvServerPort?.getCouiEditTexttNoEllipsisText().toString().trim().toInt()
                } catch (e: Exception) {
                    if (TextUtils.equals(mProtocol, "imap")) {
                        143
                    } else {
                        110
                    }
                }

                // 处理入站路径前缀
                emailServiceInfo?.let { info ->
                    if (info.offerPrefix) {
                        val inPathStr = binding?.incomingServerEdit?.getCouiEditTexttNoEllipsisText().toString().trim()
                        if (!TextUtils.isEmpty(inPathStr)) {
                            // Stored with a leading "/", which refreshServerFields strips again;
                            // an empty prefix leaves mDomain as it was.
                            mDomain = "/$inPathStr"
                        }
                    }
                }

                // 更新状态
                setLogin(mLogin, mPassword)
                // setConnection receives the flags derived from the label above.
                setConnection(mProtocol, mAddress, mPort, securityFlags)
            }

            // An empty outgoing user field falls back to the same login value computed for the
            // receive side, and an empty outgoing password field falls back to the receive
            // password field.
            sendAuth?.apply {
                mAddress = binding?.etSendServerAddress?.getCouiEditTexttNoEllipsisText()
                val sendLogin = binding?.descriptionEdit?.getCouiEditTexttNoEllipsisText()
                mLogin = sendLogin
                if (TextUtils.isEmpty(sendLogin)) {
                    mLogin = if (textPwd.isNullOrEmpty()) textAccount else textPwd
                    mPassword = binding?.etSettingServerPwd?.getCouiEditTexttNoEllipsisText()
                }
                val sendPassword = binding?.emailEdit?.getCouiEditTexttNoEllipsisText()
                mPassword = sendPassword
                if (TextUtils.isEmpty(sendPassword)) {
                    mPassword = binding?.etSettingServerPwd?.getCouiEditTexttNoEllipsisText()
                }
                mFlags = HostAuth.getSecurityFlags(requireContext(), binding?.selectionHintView?.text.toString())
                // A port that fails to parse keeps 25.
                var port = 25
                try {
                    port = binding?.etSendServerPort?.getCouiEditTexttNoEllipsisText().toString().trim().toInt()
                } catch (e: Exception) {
                }
                mPort = port
                setLogin(mLogin, mPassword)
                setConnection(mProtocol, mAddress, mPort, mFlags)
                // The send side never keeps a path prefix.
                mDomain = null
            }
            // commit the changes to the local database
            if (account.isSaved()) {
                // For a saved account the HostAuth references are pointed at the edited objects
                // before the account row is updated.
                account.mHostAuthRecv = receiveAuth
                account.mHostAuthSend = sendAuth
                account.update(context, account.toContentValues())
            }
            // Each HostAuth row is written only if already saved; one that is not saved keeps its
            // edits in memory for later creation.
            if (receiveAuth!!.isSaved()) {
                receiveAuth!!.update(context, receiveAuth!!.toContentValues())
            }
            if (sendAuth!!.isSaved()) {
                sendAuth!!.update(context, sendAuth!!.toContentValues())
            }
        } catch (e: Exception) {
            // Any exception stops the remaining steps and is only logged; edits already applied in
            // memory stay, and the caller gets no signal.
            LogUtils.error(TAG, "exception happen when saveAccountSettings:" + e.message + "!")
        }
    }

    /**
     * 显示删除策略选择的弹窗，用户选择后更新删除策略。
     */
    @VisibleForTesting
    fun showDeletePolicyPopup() {
        if (activity == null) return
        // Choosing an item writes its title into the policy label and sets policy 0 or 2 on the
        // account; a title matching neither label changes only the text.
        showPopupList(buildDeletePolicyItems(), getDeletePolicyView(), { _, _, position, _ ->
            val item = popupListWindow?.itemList?.get(position)
            val newText = item?.title ?: ""
            getDeletePolicyView()?.setText(newText)

            when (newText) {
                resources.getString(R.string.account_setup_incoming_delete_policy_never_label) ->
                    account.setDeletePolicy(0)
                resources.getString(R.string.account_setup_incoming_delete_policy_delete_label) ->
                    account.setDeletePolicy(2)
            }
            setPopupCheckedIndex(position)
        })
        // Runs after showPopupList so the selection highlight reflects the popup window as it is
        // after that call.
        configureDeletePopup()
    }

    /**
     * 弹窗设置
     */
    @VisibleForTesting
    fun configureDeletePopup() {
        // Marks the row selected while the window is showing and clears the mark when the window
        // is dismissed.
        popupListWindow?.let { window ->
            if (window.isShowing) {
                binding?.serverCard?.setIsSelected(true)
            }
            window.setOnDismissListener {
                binding?.serverCard?.setIsSelected(false)
            }
        }
    }

    @VisibleForTesting
    fun getDeletePolicyView(): TextView? = binding?.serverTitleView

    /**
     * Function for Delete Policy
     */
    @VisibleForTesting
    fun buildDeletePolicyItems(): ArrayList<PopupListItem> {
        val policies = ResourcesUtils.getStringArray(R.array.pop_del_policy_arrays)
        val policyTextView = getDeletePolicyView()
        // The checked index is 1 for the delete label and 0 for the never label or unknown text.
        // It is a position in pop_del_policy_arrays, unlike the policy values 0 and 2 stored on
        // the account.
        val policy = when (policyTextView?.text.toString()) {
            ResourcesUtils.getString(R.string.account_setup_incoming_delete_policy_never_label) -> 0
            ResourcesUtils.getString(R.string.account_setup_incoming_delete_policy_delete_label) -> 1
            else -> 0
        }

        return ArrayList<PopupListItem>().apply {
            policies.forEachIndexed { index, title ->
                add(PopupListItem(null, title, true, policy == index, true))
            }
        }
    }

    /**
     * 显示安全类型选择的弹窗，用户选择后更新安全类型和端口。
     */
    @VisibleForTesting
    fun showIncomingSecurityPopup() {
        // Returns early when the fragment is not attached to an activity.
        if (activity == null) return
        val sourceView = getRecvSecurityView()
        val securityText = sourceView?.text.toString()
        val popupItems = buildSecurityItems(securityText)

        showPopupList(popupItems, getRecvSecurityView(), { _, _, position, _ ->
            val item = popupListWindow?.itemList?.get(position)
            val newText = item?.title ?: ""
            // The chosen title becomes HostAuth flags, and the port follows protocol and flags
            // through HostAuth.getDefaultPort, overwriting any typed port.
            val securityValue = HostAuth.getSecurityFlags(requireContext(), newText)
            val port = HostAuth.getDefaultPort(getProtocol(), securityValue)

            getRecvSecurityView()?.setText(newText)
            // The trust-certificates note is shown only for SSL or TLS combined with trust-all.
            getRecvSecurityDesView()?.visibility = if (securityValue == (HostAuth.FLAG_SSL or HostAuth.FLAG_TRUST_ALL) || securityValue == (HostAuth.FLAG_TLS or HostAuth.FLAG_TRUST_ALL)) View.VISIBLE else View.GONE
            getRecvPortInput()?.setText(port.toString())
            // Stored on the account right away, before saveAccountSettings runs.
            account.mHostAuthRecv.setSecurity(securityValue)
            setPopupCheckedIndex(position)
        })
        configureIncomingPopup()
    }

    /**
     * 弹窗设置
     */
    @VisibleForTesting
    fun configureIncomingPopup() {
        popupListWindow?.let { window ->
            if (window.isShowing) {
                binding?.incomingSecurityList?.setIsSelected(true)
            }
            window.setOnDismissListener {
                binding?.incomingSecurityList?.setIsSelected(false)
            }
        }
    }

    @VisibleForTesting
    fun getRecvSecurityView(): TextView? = binding?.certificateAliasView

    fun getRecvSecurityDesView(): TextView? = binding?.tvRecvSecurityDes

    @VisibleForTesting
    fun getRecvPortInput(): COUIEditText? = binding?.etRecvServerPort

    /**
     * 显示安全类型选择的弹窗，用户选择后更新安全类型和端口。
     */
    @VisibleForTesting
    fun showOutgoingSecurityPopup() {
        if (activity == null) return
        val sourceView = getSendSecurityView()
        val securityText = sourceView?.text.toString()
        val popupItems = buildSecurityItems(securityText)

        showPopupList(popupItems, getSendSecurityView(), { _, _, position, _ ->
            val item = popupListWindow?.itemList?.get(position)
            val newText = item?.title ?: ""
            val securityValue= HostAuth.getSecurityFlags(requireContext(), newText)
            // Outgoing ports are fixed: 465 when the flags include SSL, otherwise 25, so TLS
            // choices also get 25.
            val port = if (HostAuth.isSsl(securityValue)) 465 else 25

            getSendSecurityView()?.setText(newText)
            getSendSecurityDesView()?.visibility = if (securityValue == (HostAuth.FLAG_SSL or HostAuth.FLAG_TRUST_ALL) || securityValue == (HostAuth.FLAG_TLS or HostAuth.FLAG_TRUST_ALL)) View.VISIBLE else View.GONE
            getSendPortInput()?.setText(port.toString())
            // Stored on the send HostAuth right away, like the incoming choice.
            account.mHostAuthSend.setSecurity(securityValue)
            setPopupCheckedIndex(position)
        })

        configureOutgoingPopup()
    }

    /**
     * 弹窗设置
     */
    @VisibleForTesting
    fun configureOutgoingPopup() {
        popupListWindow?.let { window ->
            if (window.isShowing) {
                binding?.outgoingSecurityList?.setIsSelected(true)
            }
            window.setOnDismissListener {
                binding?.outgoingSecurityList?.setIsSelected(false)
            }
        }
    }

    @VisibleForTesting
    fun getSendSecurityView(): TextView? = binding?.selectionHintView

    @VisibleForTesting
    fun getSendSecurityDesView(): TextView? = binding?.tvSendSecurityDes

    @VisibleForTesting
    fun getSendPortInput(): COUIEditText? = binding?.etSendServerPort

    /**
     * Function for port security
     */
    @VisibleForTesting
    fun buildSecurityItems(checkItem: String): ArrayList<PopupListItem> {
        val securityMenuArrays = getSecurityOptions()

        // The checked index comes from the label text; if it is at or beyond the list size, as
        // with a TLS label in the limited list, no item is checked.
        val securityTextIndex = getSecurityIndex(checkItem)

        return ArrayList<PopupListItem>().apply {
            securityMenuArrays.forEachIndexed { index, item ->
                add(PopupListItem(null, item, true, securityTextIndex == index, true))
            }
        }
    }

    @VisibleForTesting
    fun getSecurityOptions(): Array<String> {
        var securityMenuArrays = resources.getStringArray(R.array.email_security_array)

        emailServiceInfo?.let {
            // Services with limitSecurityOptions drop both TLS labels by comparing item text.
            if (it.limitSecurityOptions) {
                // Without the two TLS options, as the Exchange list; the others keep their indexes.
                securityMenuArrays = securityMenuArrays.filter { item ->
                    item != resources.getString(R.string.account_setup_incoming_security_tls_label) &&
                    item != resources.getString(R.string.account_setup_incoming_security_tls_trust_certificates_label)
                }.toTypedArray()
            }
        }

        return securityMenuArrays
    }

    /**
     * Function for port security
     */
    @VisibleForTesting
    fun getSecurityIndex(securityContent: CharSequence): Int {
        // Unknown text, including an empty label, maps to 0.
        return when (securityContent) {
            resources.getString(R.string.account_setup_incoming_security_none_label) -> 0
            resources.getString(R.string.account_setup_incoming_security_ssl_label) -> 1
            resources.getString(R.string.account_setup_incoming_security_ssl_trust_certificates_label) -> 2
            resources.getString(R.string.account_setup_incoming_security_tls_label) -> 3
            resources.getString(R.string.account_setup_incoming_security_tls_trust_certificates_label) -> 4
            else -> 0
        }
    }

    fun getProtocol(): String = mProtocol

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        // The "LoginEmailProtocol" argument is required; newInstance sets it, and without it the
        // !! throws.
        mProtocol = bundle?.getString("LoginEmailProtocol")!!
        // Login advanced mode starts expanded when forceManualConfig is set, unless saved state
        // overrides it below.
        loginAdvancedMode = forceManualConfig

        savedInstanceState?.let {
            advancedMode = it.getBoolean("advancedMode")
            loginAdvancedMode = it.getBoolean("loginAdvancedMode")
            // getString with a default returns "" when the key is missing.
            smtpAccount = it.getString("smtpAccount", "") // Default to "" if not found
            smtpPwd = it.getString("smtpPwd", "") // Default to "" if not found
            smtpRestored = true
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the listener registered in initView and lets the helper release its resources.
        unregisterUiConfigListener()
        loginHelper?.release()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        LogUtils.debug(TAG, "login.onHiddenChanged hidden->$hidden")
        // Only hiding closes the helper's popup; showing again does not reopen it here.
        if (hidden) {
            loginHelper?.hidePopupWindow()
        }
    }

    /**
     * Stores both advanced flags and the outgoing user and password text that onCreate restores;
     * in the login flow it also stores the current login account and password.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        LogUtils.debug(TAG, "onSaveInstanceState")
        // To save the state of advancedMode flag
        outState.putBoolean("advancedMode", advancedMode)
        outState.putBoolean("loginAdvancedMode", loginAdvancedMode)
        binding?.let {
            outState.putString("smtpAccount", it.descriptionEdit.getCouiEditTexttNoEllipsisText())
            outState.putString("smtpPwd", it.emailEdit.getCouiEditTexttNoEllipsisText())

            // 保存登录页面输入的账号密码
            loginHelper?.let { helper ->
                outState.putString("loginAccount", helper.getAccountText())
                outState.putString("loginPwd", helper.getPasswordText())
            }
        }
    }

    /**
     * After the base class handles the new account, sendValues, when present, is applied back onto
     * sendAuth; a missing port or flags value becomes 0.
     */
    override fun onAccountCreated(currAccount: Account) {
        super.onAccountCreated(currAccount)
        sendValues?.let { values ->
            sendAuth?.apply {
                setConnection(values.getAsString(HostAuth.PROTOCOL), values.getAsString(HostAuth.ADDRESS),
                    values.getAsInteger(HostAuth.PORT) ?: 0, values.getAsInteger(HostAuth.FLAGS) ?: 0)
                mLogin = values.getAsString(HostAuth.LOGIN)
                mPassword = values.getAsString(HostAuth.PASSWORD)
            }
        }
    }

    /**
     * 应用 UIConfig
     */
    override fun onUIConfigChanged(uiConfig: UIConfig, changes: Int) {
        super.onUIConfigChanged(uiConfig, changes)
        binding?.let { binding ->
            ViewUtils.applyConfigIndentParams(uiConfig, changes, binding.svManualSettingRoot)
            // Pending bindings are executed only in the login flow.
            if (!isSettingMode()) {
                binding.executePendingBindings()
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        binding?.let {
            // After a configuration change the helper redisplays its popup, but only while the
            // view exists.
            loginHelper?.reshowPopupWindow()
        }
    }

    /**
     * Resets the server configuration fields based on the latest account input.
     *
     * This method updates the server host, ports, security settings and account names
     * when the user types a new email address in the login fields.
     *
     * @param account The currently entered email address.
     */
    fun resetServerConfig(account: String) {
        // Only reset if we have a login flow.
        if (loginHelper == null) return
        if (isFistInitLayout) {
            isFistInitLayout = false
            LogUtils.debug(TAG, "resetServerConfig in init layout, return")
            return
        }
        // Reset receive server configuration
        receiveAuth?.apply {
            // Here account is the typed address string, not the fragment's Account; the Account is
            // reached through this.account below.
            mLogin = account
            // Addresses, flags and certificate aliases are cleared on both sides, and the receive
            // domain is set to an empty string.
            mAddress = ""
            mFlags = 0
            mClientCertAlias = null
            mDomain = ""
        }

        // Reset send server configuration
        sendAuth?.apply {
            mAddress = ""
            mFlags = 0
            mClientCertAlias = null
        }

        // Reset account names
        this.account.applyAccountNames(account, account)

        // Update security descriptions and protocol defaults
        updateSecurityDescriptions()
        // updateSecurityDescriptions ran just before with flags now 0, so the label shows the none
        // label, or SSL on a defaultSsl service. applyImapDefaults or applyPop3Defaults then picks
        // the port for that label, unconditionally unlike applyProtocolDefaults.
        if (getProtocol() == "imap") {
            applyImapDefaults()
        } else {
            applyPop3Defaults()
        }
        // The send side is reset to SMTP on port 25.
        applySmtpDefaults()

        // Update binding values
        binding?.let { binding ->
            loginViewModel.bindAccount(1, binding, this.account)
            // After rebinding, the path prefix and outgoing user and password fields are emptied.
            binding.incomingServerEdit.setText("")
            binding.descriptionEdit.setText("")
            binding.emailEdit.setText("")
        }
    }

    companion object {
        /**
         * @param protocol mail protocol: imap, pop3
         */
        fun newInstance(protocol: String): SettingsServerImapPop3Fragment {
            val args = Bundle()
            // Stored under the key onCreate reads with !!, so fragments built here always carry a
            // protocol.
            args.putString("LoginEmailProtocol", protocol)
            val fragment = SettingsServerImapPop3Fragment()
            fragment.arguments = args
            return fragment
        }
    }

}
