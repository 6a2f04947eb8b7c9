/*
 * Runs the mail sign-in screen: as the user types an address, the screen changes shape by domain
 * into a password form, an auth-code form, a next-step form with no password field, or a form with
 * a protocol picker, and it then passes the credentials to loginViewModel.checkLogin.
 * changeViewForAccount is the hub. It runs at creation, from the input callbacks registered
 * through LoginHelper, after an auth code arrives and when microsoft365Button is pressed, and it
 * routes to one select*Service method that sets visibilities, hints, labels and emailIconRes.
 * emailIconRes then drives both the category icon and the help menu. The mode flags, category and
 * preset values survive recreation through onSaveInstanceState and onCreate. createView must bind
 * the views, toolbar and helper before the first view update, and it delays listener setup and
 * input restoration.
 */
package com.android.email.login.fragment

import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.content.Intent
import androidx.annotation.StringRes
import androidx.annotation.VisibleForTesting
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import com.android.email.R
import com.android.email.login.LoginNavigator
import com.android.email.login.activity.LoginActivity
import com.android.email.login.utils.LoginHelper
import com.android.email.login.utils.LoginUtils
import com.android.email.preferences.MailPrefs
import com.android.email.utils.AccountUtils
import com.android.email.utils.KeyboardUtils.hideSoftInput
import com.android.email.utils.KeyboardUtils.showSoftInput
import com.android.email.utils.LogUtils
import com.android.email.utils.RegexUtils
import com.android.email.utils.ResourcesUtils.getDimensionPixelSize
import com.android.email.utils.ResourcesUtils.getString
import com.android.email.utils.ResourcesUtils.getStringArray
import com.android.email.utils.ViewUtils
import com.android.email.utils.dcs.DcsUtils
import com.android.email.utils.helper.DialogHelper
import com.android.email.utils.helper.EmailDialogDeleteHelper
import com.android.email.widget.EmailAlertDialogBuilder
import com.android.emailcommon.provider.Account
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.cardlist.COUICardListSelectedItemLayout
import com.garberex.appcompat.dialog.adapter.ChoiceListAdapter
import com.garberex.appcompat.edittext.COUIEditText
import com.garberex.appcompat.textviewcompatutil.COUITextViewCompatUtil
import com.garberex.appcompat.toolbar.COUIToolbar
import com.garberex.responsiveui.config.UIConfig
import com.android.email.utils.readStringExtra

class LoginFragment : BaseLoginFragment(), View.OnClickListener, Toolbar.OnMenuItemClickListener {
    /**
     * Read from the arguments in onCreate and never written from saved state; createView falls
     * back to it when there is no restored account, and restoreInputs puts it in the account
     * field.
     */
    private var emailSuffix: String? = null
    /**
     * Compared with CATEGORY_OFFICE365 by isOffice365Domain; set from the arguments, overridden by
     * saved state, and forced to the office365 value when microsoft365Button is clicked.
     */
    private var category: String? = null
    /**
     * Preset account and password from the arguments; they are also saved under their own keys so
     * fillPrefilledInput can still offer them after recreation.
     */
    private var presetAccount: String? = null
    private var password: String? = null

    /**
     * True sends changeViewForAccount down the fixed exchange layout, whatever the domain; cleared
     * when the user picks microsoft365Button.
     */
    private var exchangeMode = false
    /**
     * Auth-code mode flags, one per provider; each one counts only while the account's domain
     * matches its provider, as checked in updateConfirmButton and isAuthCodeModeActive.
     */
    private var qqAuthMode = false
    private var netease163AuthMode = false
    private var netease126AuthMode = false
    /**
     * Domain that was last laid out, after changeViewForAccount has replaced it; used to skip
     * relayout when typing does not change the domain.
     */
    private var lastDomain: String? = null

    private lateinit var rootView: View
    private lateinit var scrollView: NestedScrollView
    private lateinit var loginContainer: ConstraintLayout
    private lateinit var accountInput: COUIEditText
    private lateinit var accountErrorText: TextView
    private lateinit var accountTipText: TextView
    private lateinit var passwordInput: COUIEditText
    private lateinit var seePasswordCheckBox: CheckBox
    private lateinit var manualSetButton: TextView
    private lateinit var office365ProtocolText: TextView
    private lateinit var office365ProtocolLayout: COUICardListSelectedItemLayout
    /**
     * Held so that onDestroyView can dismiss the protocol dialog if it is still showing when the
     * view is torn down.
     */
    private var alertDialog: AlertDialog? = null
    private lateinit var confirmButton: COUIButton
    private lateinit var inputAuthCodeButton: TextView
    private lateinit var microsoft365Button: TextView
    private lateinit var passwordLayout: COUICardListSelectedItemLayout
    private lateinit var emailIcon: ImageView
    /**
     * Records the service chosen by the last select*Service call; updateEmailIcon draws it and
     * updateHelpMenuVisibility decides from it, so every service branch must set it.
     */
    private var emailIconRes = R.drawable.login_email_other
    private lateinit var toolbar: COUIToolbar
    /**
     * Created in initViews; the email_switch_button lambda refers to it before that assignment,
     * which works because the lambda runs only on a later click.
     */
    private lateinit var loginHelper: LoginHelper

    override fun createView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        LogUtils.debug(TAG, "onBindView")
        rootView = inflater.inflate(R.layout.login_fragment_main, parent, false)
        initViews(rootView, savedInstanceState)
        showTitleBar(rootView, "")
        setupLoginHelper()

        // A restored account wins over the suffix argument, so after recreation the layout matches
        // what the user had typed, not the domain originally passed in.
        val accountDomain = loginAccountValue ?: emailSuffix
        // forceIconUpdate true bypasses the same-domain shortcut, so the first layout and icon are
        // always applied even when lastDomain is still null and the domain is null too.
        changeViewForAccount(accountDomain, forceIconUpdate = true, isServiceSwitched = false)

        // initListeners runs before restoreInputs and fillPrefilledInput inside this delayed
        // block, so any callbacks registered by loginHelper.setupListeners are already live when
        // those calls write text into the fields.
        rootView.postDelayed(
            {
                initListeners()
                restoreInputs()
                fillPrefilledInput()
                updateHelpMenuVisibility()
            },
            DURATION_ANIM_SLIDE_FADE_OUT,
        )
        return rootView
    }

    /**
     * Binds every lateinit view field; all later methods assume this has run, because touching one
     * of these fields earlier throws UninitializedPropertyAccessException.
     */
    private fun initViews(rootView: View, savedInstanceState: Bundle?) {
        scrollView = rootView.findViewById(R.id.scroll_view)
        loginContainer = rootView.findViewById(R.id.login_container)
        accountInput = rootView.findViewById(R.id.et_login_account)
        accountErrorText = rootView.findViewById(R.id.tv_account_err_msg)
        accountTipText = rootView.findViewById(R.id.tv_account_tip_msg)
        emailIcon = rootView.findViewById(R.id.email_category_icon)
        val layoutParams = emailIcon.layoutParams as ConstraintLayout.LayoutParams
        EmailDialogDeleteHelper.updateLeftMargin(emailIcon, layoutParams)
        passwordInput = rootView.findViewById(R.id.et_login_pwd)
        seePasswordCheckBox = rootView.findViewById(R.id.cb_login_see_pwd)
        manualSetButton = rootView.findViewById(R.id.btn_manual_set)
        office365ProtocolText = rootView.findViewById(R.id.tv_office365_protocol)
        office365ProtocolLayout = rootView.findViewById(R.id.login_office365_protocol)
        confirmButton = rootView.findViewById(R.id.btn_login_confirm)
        inputAuthCodeButton = rootView.findViewById(R.id.btn_input_auth_code)
        passwordLayout = rootView.findViewById(R.id.single_card_pwd)
        ViewUtils.applyIndent(activity, scrollView)
        microsoft365Button = rootView.findViewById(R.id.btn_setup_microsoft365)
        // Only the protocol label is restored here from the view-level state; the mode flags and
        // category come back in onCreate.
        if (savedInstanceState != null) {
            office365ProtocolText.text = savedInstanceState.getString(ARGUMENT_OFFICE365_PROTOCOL)
        }
        rootView.findViewById<View>(R.id.email_switch_button).setOnClickListener {
            loginHelper.goToSetupPage()
        }
        // The helper takes both inputs and the visibility checkbox, so password visibility and
        // focus handling pass through it instead of the fields directly.
        loginHelper = LoginHelper(this, accountInput, passwordInput, seePasswordCheckBox)
        registerUiConfigListener()

        COUITextViewCompatUtil.setPressRippleDrawable(manualSetButton);
        COUITextViewCompatUtil.setPressRippleDrawable(inputAuthCodeButton);
        COUITextViewCompatUtil.setPressRippleDrawable(microsoft365Button);
    }

    /**
     * Registers click handling for the five action views on this fragment's onClick; the two
     * lambdas handed to setupListeners re-lay out the screen for an account change and recheck
     * only the confirm button for other input changes.
     */
    private fun initListeners() {
        confirmButton.setOnClickListener(this)
        manualSetButton.setOnClickListener(this)
        inputAuthCodeButton.setOnClickListener(this)
        microsoft365Button.setOnClickListener(this)
        office365ProtocolLayout.setOnClickListener(this)
        loginHelper.setupListeners(scrollView, {
            changeViewForAccount(accountText, forceIconUpdate = false, isServiceSwitched = false)
        }, {
            updateConfirmButton(accountText, false)
        })
    }

    /**
     * Decides whether sign-in can start. Exchange mode, and an active auth-code mode whose domain
     * matches, need a valid address plus a non-empty password. The listed known domains need only
     * a valid address, because their forms hide or do not require the password. Every other domain
     * needs both. Example: for an address that isGmailDomain accepts, with an empty password, the
     * third branch applies and the button is enabled.
     */
    private fun updateConfirmButton(account: String?, includeLoginPassword: Boolean) {
        val domain = AccountUtils.getAtDomain(account)
        // Callers that force an icon update use the restored password value, because at creation
        // time the input may still be empty until restoreInputs runs.
        val password = if (includeLoginPassword) loginPasswordValue else passwordText
        val enable: Boolean = if (exchangeMode) {
            isValidEmail(account) && isNotEmpty(password)
        } else if (qqAuthMode && isQqDomain(domain)
            || netease163AuthMode && is163Domain(domain)
            || netease126AuthMode && is126Domain(domain)
        ) {
            isValidEmail(account) && isNotEmpty(password)
        } else if (isQqDomain(domain)
            || isGmailDomain(domain)
            || isOutlookDomain(domain)
            || is163Domain(domain)
            || is126Domain(domain)
            || isOffice365Domain(domain)
        ) {
            isValidEmail(account)
        } else {
            isValidEmail(account) && isNotEmpty(password)
        }
        confirmButton.isEnabled = enable
    }

    /**
     * Reconfigures the form for the typed account. Exchange mode short-circuits to one fixed
     * layout. Otherwise an unchanged domain only refreshes the two buttons, and a new domain picks
     * a service and updates the buttons, icon and help menu.
     */
    private fun changeViewForAccount(
        account: String?,
        forceIconUpdate: Boolean,
        isServiceSwitched: Boolean,
    ) {
        LogUtils.debug(TAG, "Change view for account . forced : $forceIconUpdate.")
        if (exchangeMode) {
            if (forceIconUpdate) {
                selectExchangeService()
                updateEmailIcon()
            }
            updateConfirmButton(account, forceIconUpdate)
            LogUtils.debug(TAG, "Change view for account exchange.")
            return
        }

        var domain = AccountUtils.getAtDomain(account)
        // The shortcut needs all three to hold; an auth-code arrival (isServiceSwitched) or a
        // forced update always runs the full relayout.
        if (!forceIconUpdate && !isServiceSwitched && domain == lastDomain) {
            updateConfirmButton(account, forceIconUpdate)
            updateAuthCodeButton(account)
            LogUtils.debug(TAG, "No need to change view via same domain : $domain.")
            return
        }
        // A recognized domain is stored on the hosting LoginActivity; an unrecognized one, unless
        // it qualifies as the office365 path, is swapped for the activity's last stored suffix, or
        // an empty string when there is none.
        if (!LoginUtils.isOtherDomain(domain)) {
            (activity as? LoginActivity)?.emailSuffix = domain
        } else if (!isOffice365Domain(domain)) {
            domain = (activity as? LoginActivity)?.emailSuffix ?: ""
        }
        selectServiceByDomain(domain, isServiceSwitched)

        updateConfirmButton(account, forceIconUpdate)
        updateAuthCodeButton(account)
        updateEmailIcon()
        updateHelpMenuVisibility()
        // Stores the domain after substitution, so an unrecognized domain whose raw value differs
        // from the stored suffix never matches at the shortcut check and is laid out again on each
        // call.
        lastDomain = domain
        LogUtils.debug(TAG, "Change view for account $domain.")
    }

    /**
     * Enabled only for a valid address whose domain is QQ, 126 or 163; this sets enabled state
     * only, and visibility is left to the select methods.
     */
    private fun updateAuthCodeButton(account: String?) {
        if (!isValidEmail(account)) {
            inputAuthCodeButton.isEnabled = false
            return
        }
        val domain = AccountUtils.getAtDomain(account)
        val enable = (isQqDomain(domain)
                || is126Domain(domain)
                || is163Domain(domain))
        inputAuthCodeButton.isEnabled = enable
    }

    /**
     * Checks run in a fixed order and the first match wins; a domain that matches none leaves
     * every view exactly as the previous service set it, including emailIconRes.
     */
    @VisibleForTesting
    fun selectServiceByDomain(domain: String, isServiceSwitched: Boolean) {
        when {
            isQqDomain(domain) -> selectQqService(isServiceSwitched)
            is163Domain(domain) -> select163Service(isServiceSwitched)
            is126Domain(domain) -> select126Service(isServiceSwitched)
            isGmailDomain(domain) -> selectGmailService()
            isOutlookDomain(domain) -> selectOutlookService()
            isSinaDomain(domain) -> selectSinaService()
            is139Domain(domain) -> select139Service()
            isOffice365Domain(domain) -> selectOffice365Service()
        }
    }

    //选择Gmail邮箱服务
    @VisibleForTesting
    fun selectGmailService() {
        // Next-step form: password card and every secondary button hidden, tip text shown, and the
        // confirm button labeled as a next action and anchored below the password card.
        accountTipText.text = getString(R.string.new_gmail_auth_code_notice)
        passwordInput.setVisibility(View.GONE)
        passwordLayout.visibility = passwordInput.visibility
        seePasswordCheckBox.setVisibility(View.GONE)
        microsoft365Button.setVisibility(View.GONE)
        office365ProtocolLayout.setVisibility(View.GONE)
        manualSetButton.setVisibility(View.GONE)
        inputAuthCodeButton.visibility = View.GONE
        microsoft365Button.visibility = View.GONE
        office365ProtocolLayout.visibility = View.GONE
        confirmButton.text = getString(R.string.next_action)
        updateConfirmButtonLayout(false)
        emailIconRes = R.drawable.login_email_service_gmail
    }

    //选择qq邮箱服务
    @VisibleForTesting
    fun selectQqService(isServiceSwitched: Boolean) {
        // pwdFlag is true only when both QQ auth-code preferences are off, and in that case the
        // auth-code button is hidden.
        val pwdFlag = !MailPrefs.get().isQqAuthCodeEnabled() && !MailPrefs.get().isQqSecondaryAuthCodeEnabled()
        if (isServiceSwitched) {
            qqAuthMode = !qqAuthMode
        }
        qqAuthMode = true
        // configureAuthCodeInput receives the same flag and sets this visibility again, so its
        // result is what remains.
        inputAuthCodeButton.visibility = if (pwdFlag) View.GONE else View.VISIBLE
        if (qqAuthMode) {
            // No domain is passed, so isAuthCodeRequired falls back to the typed account's domain;
            // a QQ domain yields the QQ password-or-auth-code hint.
            configureAuthCodeInput(pwdFlag)
        } else {
            showAuthCodeNotice(R.string.new_qq_auth_code_notice)
            placeCursorBeforeAt()
        }
        emailIconRes = R.drawable.login_email_service_qq
    }

    //选择163邮箱服务
    @VisibleForTesting
    fun select163Service(isServiceSwitched: Boolean) {
        // Hidden unless the 163 auth-code preference is enabled; the 126 branch below follows the
        // same pattern with its own preference and flag.
        val pwdFlag = !MailPrefs.get().isAuthCode163Enabled()
        if (isServiceSwitched) {
            netease163AuthMode = !netease163AuthMode
        }
        netease163AuthMode = true
        inputAuthCodeButton.visibility = if (pwdFlag) View.GONE else View.VISIBLE
        if (netease163AuthMode) {
            configureAuthCodeInput(pwdFlag, "163.*")
        } else {
            showAuthCodeNotice(R.string.new_netease_auth_code_notice)
            placeCursorBeforeAt()
        }
        emailIconRes = R.drawable.login_email_service_163
    }

    //选择126邮箱服务
    @VisibleForTesting
    fun select126Service(isServiceSwitched: Boolean) {
        val pwdFlag = !MailPrefs.get().isAuthCode126Enabled()
        if (isServiceSwitched) {
            netease126AuthMode = !netease126AuthMode
        }
        netease126AuthMode = true
        inputAuthCodeButton.visibility = if (pwdFlag) View.GONE else View.VISIBLE
        if (netease126AuthMode) {
            configureAuthCodeInput(pwdFlag, "126.*")
        } else {
            showAuthCodeNotice(R.string.new_netease_auth_code_notice)
            placeCursorBeforeAt()
        }
        emailIconRes = R.drawable.login_email_service_126
    }

    @VisibleForTesting
    fun showAuthCodeNotice(@StringRes tip: Int) {
        // Layout without a password field: the tip carries the notice text, the auth-code button
        // is forced visible with the input label, and the confirm button uses the continue label.
        accountTipText.text = getString(tip)
        passwordInput.visibility = View.GONE
        passwordLayout.visibility = passwordInput.visibility
        seePasswordCheckBox.visibility = View.GONE
        manualSetButton.visibility = View.GONE
        office365ProtocolLayout.visibility = View.GONE
        inputAuthCodeButton.text = getString(R.string.input_auth_code)
        inputAuthCodeButton.visibility = View.VISIBLE
        microsoft365Button.visibility = View.GONE
        confirmButton.text = getString(R.string.oauth_login_continue_qq)
        updateConfirmButtonLayout(false)
    }

    @VisibleForTesting
    fun select139Service() {
        // Shows the password field with the auth-code hint, and clears the tip, since no notice
        // applies to this service.
        accountTipText.text = null
        passwordInput.setHint(getString(R.string.account_setup_basics_password_label_authcode))
        passwordInput.visibility = View.VISIBLE
        passwordLayout.visibility = passwordInput.visibility
        seePasswordCheckBox.visibility = View.VISIBLE
        manualSetButton.visibility = View.GONE
        inputAuthCodeButton.visibility = View.GONE
        microsoft365Button.visibility = View.GONE
        office365ProtocolLayout.visibility = View.GONE
        confirmButton.text = getString(R.string.signin)
        updateConfirmButtonLayout(false)
        emailIconRes = R.drawable.login_email_service_139
    }

    /**
     * A null domain is taken from the current account text; true only for 163 and 126, which then
     * get the plain auth-code hint instead of the password-or-auth-code hint.
     */
    private fun isAuthCodeRequired(domain: String?): Boolean {
        val domain = domain ?: AccountUtils.getAtDomain(accountText)
        return (is163Domain(domain) || is126Domain(domain))
    }

    /**
     * Shared password form for the auth-code providers: the field and the visibility toggle are
     * shown, the manual and protocol options are hidden, and the confirm button reads sign in.
     */
    @VisibleForTesting
    fun configureAuthCodeInput(
        hideAuthCodeinput: Boolean,
        domain: String? = null,
    ) {
        accountTipText.text = null
        val hintRes = if (isAuthCodeRequired(domain)) {
            R.string.account_setup_basics_password_label_authcode
        } else {
            R.string.qq_pwd_or_qq_auth_code
        }
        passwordInput.setHint(getString(hintRes))
        passwordInput.visibility = View.VISIBLE
        passwordLayout.visibility = passwordInput.visibility
        seePasswordCheckBox.visibility = View.VISIBLE
        manualSetButton.visibility = View.GONE
        office365ProtocolLayout.visibility = View.GONE
        inputAuthCodeButton.text = getString(R.string.oauth_login_continue_qq)
        inputAuthCodeButton.visibility = if (hideAuthCodeinput) View.GONE else View.VISIBLE
        microsoft365Button.visibility = View.GONE
        confirmButton.text = getString(R.string.signin)
        updateConfirmButtonLayout(false)
    }

    /**
     * Fixed exchange layout; unlike the other password forms it keeps microsoft365Button visible
     * so the user can switch to the office365 path.
     */
    @VisibleForTesting
    fun selectExchangeService() {
        accountTipText.text = null
        passwordInput.setHint(getString(R.string.account_setup_basics_password_label))
        passwordInput.visibility = View.VISIBLE
        passwordLayout.visibility = passwordInput.visibility
        seePasswordCheckBox.visibility = View.VISIBLE
        manualSetButton.visibility = View.GONE
        inputAuthCodeButton.visibility = View.GONE
        microsoft365Button.visibility = View.VISIBLE
        office365ProtocolLayout.visibility = View.GONE
        confirmButton.text = getString(R.string.signin)
        updateConfirmButtonLayout(false)
        emailIconRes = R.drawable.login_email_service_exchange
    }

    @VisibleForTesting
    fun isGmailDomain(domain: String): Boolean {
        return LoginUtils.isGmailDomain(domain)
    }

    @VisibleForTesting
    fun isOutlookDomain(domain: String): Boolean {
        return LoginUtils.isOutlookDomain(domain)
    }

    @VisibleForTesting
    fun isOffice365Domain(domain: String): Boolean {
        // True only after the office365 category is chosen, and only for domains LoginUtils treats
        // as other, so known providers never take this path.
        return category == CATEGORY_OFFICE365 && LoginUtils.isOtherDomain(domain)
    }

    @VisibleForTesting
    fun selectOutlookService() {
        accountTipText.text = getString(R.string.new_outlook_auth_code_notice)
        passwordInput.setVisibility(View.GONE)
        passwordLayout.visibility = passwordInput.visibility
        seePasswordCheckBox.setVisibility(View.GONE)
        manualSetButton.setVisibility(View.GONE)
        inputAuthCodeButton.visibility = View.GONE
        microsoft365Button.visibility = View.GONE
        office365ProtocolLayout.visibility = View.GONE
        confirmButton.text = getString(R.string.next_action)
        updateConfirmButtonLayout(false)
        emailIconRes = R.drawable.login_email_service_outlook
    }

    @VisibleForTesting
    fun isSinaDomain(domain: String): Boolean {
        return LoginUtils.isSinaDomain(domain)
    }

    /**
     * Focus is cleared only for resultCode 1; the result is still passed on to the base class in
     * every case.
     */
    override fun onOAuthResult(data: Intent?, resultCode: Int) {
        if (1 == resultCode) {
            accountInput.clearFocus()
            passwordInput.clearFocus()
        }
        super.onOAuthResult(data, resultCode)
    }

    /**
     * Focus is dropped from both inputs before the base class handles the loaded account.
     */
    override fun onAccountLoaded(currAccount: Account) {
        accountInput.clearFocus()
        passwordInput.clearFocus()
        super.onAccountLoaded(currAccount)
    }

    @VisibleForTesting
    fun selectSinaService() {
        accountTipText.text = null
        passwordInput.setHint(getString(R.string.qq_pwd_or_qq_auth_code))
        passwordInput.visibility = View.VISIBLE
        passwordLayout.visibility = passwordInput.visibility
        seePasswordCheckBox.visibility = View.VISIBLE
        manualSetButton.visibility = View.GONE
        inputAuthCodeButton.visibility = View.GONE
        microsoft365Button.visibility = View.GONE
        office365ProtocolLayout.visibility = View.GONE
        confirmButton.text = getString(R.string.signin)
        updateConfirmButtonLayout(false)
        emailIconRes = R.drawable.login_email_service_sina
    }

    @VisibleForTesting
    fun selectOffice365Service() {
        // The only branch that changes the tip and error views' own visibility. The password card
        // is INVISIBLE rather than GONE, so its space stays in the layout while the confirm button
        // is anchored to the protocol row instead.
        accountErrorText.visibility = View.GONE
        accountTipText.visibility = View.VISIBLE
        accountTipText.text = getString(R.string.new_outlook_auth_code_notice)
        passwordInput.visibility = View.GONE
        passwordLayout.visibility = View.INVISIBLE
        seePasswordCheckBox.visibility = View.GONE
        manualSetButton.visibility = View.GONE
        inputAuthCodeButton.visibility = View.GONE
        microsoft365Button.visibility = View.GONE
        office365ProtocolLayout.visibility = View.VISIBLE
        confirmButton.text = getString(R.string.next_action)
        updateConfirmButtonLayout(true)
        emailIconRes = R.drawable.login_email_service_office365
    }

    /**
     * Puts the cursor at the end of the local part. For example "ab@x" splits to "ab", so the
     * cursor goes to index 2, right before the @.
     */
    private fun placeCursorBeforeAt() {
        val position = accountText.split("@")[0].length
        accountInput.setSelection(position, position)
        loginHelper.scheduleAccountFocus()
    }

    /**
     * Clears focus and the keyboard, then validates the account. Only a passing account is written
     * into the receive host auth and the account address before checkLogin.
     */
    private fun attemptLogin(forceAuthMode: Boolean?) {
        loginHelper.clearFocusState()
        hideSoftInput(rootView)

        val account = accountText
        if (!loginHelper.checkAccountBeforeLogin(account)) {
            return
        }

        // mLogin must be set before checkLogin is reached, because isAuthCodeModeActive reads the
        // domain from this same host auth when forceAuthMode is null.
        val recvAuth = getCurrentAccount().getOrCreateHostAuthRecv(requireContext())
        recvAuth.mLogin = account
        recvAuth.mPassword = passwordText
        getCurrentAccount().setEmailAddress(recvAuth.mLogin)
        val domain = AccountUtils.getAtDomain(account)
        // A null forceAuthMode, as from the confirm button, defers to the current mode flags; the
        // auth-code button passes false explicitly.
        loginViewModel.checkLogin(
            getCurrentAccount(), forceAuthMode ?: isAuthCodeModeActive(),
            null, buildProtocolArguments(domain)
        )
    }

    @VisibleForTesting
    fun buildProtocolArguments(domain: String): Bundle? {
        var bundle: Bundle? = null
        if (isOffice365Domain(domain)) {
            bundle = Bundle()
            bundle.putInt("Office365Protocol", office365ProtocolIndex)
        }
        return bundle
    }

    /**
     * A null account keeps what the user typed. isServiceSwitched true forces the full relayout
     * even when the domain is unchanged.
     */
    override fun onAuthCodeReceived(account: String?, authcode: String) {
        if (account != null) {
            accountInput.setText(account)
        }
        passwordInput.setText(authcode)
        changeViewForAccount(accountText, false, true)
    }

    /**
     * True when one of the three auth-code flags is set and the saved login's domain belongs to
     * that same provider; a set flag for another provider does not count.
     */
    private fun isAuthCodeModeActive(): Boolean {
        val domain = AccountUtils.getAtDomain(getCurrentAccount().getOrCreateHostAuthRecv(requireContext()).mLogin)
        return (qqAuthMode && isQqDomain(domain)
                || netease163AuthMode && is163Domain(domain)
                || netease126AuthMode && is126Domain(domain))
    }

    /**
     * Without a restored account the suffix is shown with the cursor at the start, so the user
     * types the local part in front of it.
     */
    private fun restoreInputs() {
        if (loginAccountValue == null) {
            accountInput.setText(emailSuffix)
            accountInput.setSelection(0)
        } else {
            accountInput.setText(loginAccountValue)
        }
        passwordInput.setText(loginPasswordValue)
        loginHelper.setPasswordVisible(seePasswordCheckBox.isChecked)
        accountInput.requestFocus()
        showSoftInput(accountInput)
    }

    private fun fillPrefilledInput() {
        presetAccount?.let {
            // A restored or empty account leaves both inputs untouched
            if (loginAccountValue != null || it.isEmpty()) return
            accountInput.setText(it)
            loginHelper.placeCursorBeforeDomain()
        }
        // Reached only when presetAccount is null or was just applied; a non-empty preset password
        // is used only if no password was restored.
        password?.takeIf {!it.isEmpty() && loginPasswordValue == null }?.let {
            passwordInput.setText(it)
        }
    }

    override fun onErrorCode(errorCode: Int?) {
        // Only error code 6 is handled here; all other codes are ignored by this override.
        if (errorCode == 6) {
            DialogHelper.showUpdateGoogleServiceDialog(activity)
        }
    }

    /**
     * Trimmed, and an empty string when the field yields null, so callers can split and validate
     * without null checks.
     */
    private val accountText: String
        get() {
            val account = accountInput.couiEditTexttNoEllipsisText
            return if (account != null) account.trim() else ""
        }

    override fun navigateBack() {
        hideSoftInput(confirmButton)
        activity?.finish()
    }

    /**
     * RegexUtils.isEmail decides the result, including for a null account.
     */
    private fun isValidEmail(account: String?): Boolean {
        return RegexUtils.isEmail(account)
    }

    /**
     * False for null and for an empty string; whitespace counts as content.
     */
    private fun isNotEmpty(text: String?): Boolean {
        return text != null && 0 < text.length
    }

    /**
     * Returns true for any item, so clicks on other menu items are consumed as well.
     */
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        if (item != null) {
            when (item.itemId) {
                R.id.help_and_suggestion -> {
                    LogUtils.debug(TAG, "Go to login help page.")
                    hideSoftInput(rootView)
                    openHelpPage()
                }
            }
        }
        return true
    }

    /**
     * Only the five provider families that updateHelpMenuVisibility shows the menu for open a
     * page; any other domain does nothing.
     */
    private fun openHelpPage() {
        val account = accountText
        val domain = AccountUtils.getAtDomain(account, true)
        LogUtils.debug(TAG, "Go get help for $domain.")
        when {
            isQqDomain(domain) -> {
                LoginNavigator.openLoginHelpPage(
                    activity,
                    "http://mail-front-test.example/mailboxqq/help.html"
                )
            }
            is126Domain(domain) -> {
                LoginNavigator.openLoginHelpPage(
                    activity,
                    "http://mail-front-test.example/mailbox126/help.html"
                )
            }
            is163Domain(domain) -> {
                LoginNavigator.openLoginHelpPage(
                    activity,
                    "http://mail-front-test.example/mailbox163/help.html"
                )
            }
            is139Domain(domain) -> {
                LoginNavigator.openLoginHelpPage(
                    activity,
                    "http://mail-front-test.example/mailbox139/help.html"
                )
            }
            isSinaDomain(domain) -> {
                LoginNavigator.openLoginHelpPage(
                    activity,
                    "http://mail-front-test.example/mailboxsina/help.html"
                )
            }
        }
    }

    @VisibleForTesting
    fun is163Domain(domain: String): Boolean {
        return LoginUtils.isAccount163Domain(domain)
    }

    @VisibleForTesting
    fun is126Domain(domain: String): Boolean {
        return LoginUtils.isAccount126Domain(domain)
    }

    @VisibleForTesting
    fun is139Domain(domain: String): Boolean {
        return LoginUtils.isAccount139Domain(domain)
    }

    @VisibleForTesting
    fun isQqDomain(domain: String): Boolean {
        return LoginUtils.isQqDomain(domain)
    }

    /**
     * Unlike accountText this is not trimmed, so leading or trailing spaces in a password are
     * kept.
     */
    private val passwordText: String
        get() {
            val text = passwordInput.couiEditTexttNoEllipsisText
            return text ?: ""
        }

    /**
     * Keyed on emailIconRes, not on the domain, so the menu follows the service last laid out; for
     * example, a 139 service shows it and a gmail one hides it.
     */
    private fun updateHelpMenuVisibility() {
        val isRequired = when (emailIconRes) {
            R.drawable.login_email_service_163,
            R.drawable.login_email_service_qq,
            R.drawable.login_email_service_126,
            R.drawable.login_email_service_139,
            R.drawable.login_email_service_sina -> true
            else -> false
        }
        // Relies on showTitleBar having stored the toolbar; the menu or item may be missing, in
        // which case nothing changes.
        toolbar.getMenu()?.findItem(R.id.help_and_suggestion)?.isVisible = isRequired
    }

    /**
     * 绑定邮箱的icon.
     */
    private fun updateEmailIcon() {
        emailIcon.setImageResource(emailIconRes)
    }

    /**
     * The protocol label is saved with a safe cast, so a label whose text is not a plain String is
     * stored as null.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        LogUtils.debug(TAG, "onSaveInstanceState ")
        outState.putBoolean(MODE_EXCHANGE, exchangeMode)
        outState.putBoolean(MODE_INPUT_AUTH_QQ, qqAuthMode)
        outState.putBoolean(MODE_INPUT_AUTH_163, netease163AuthMode)
        outState.putBoolean(MODE_INPUT_AUTH_126, netease126AuthMode)
        outState.putString(ARGUMENT_LOGIN_ACCOUNT, accountText)
        outState.putString(ARGUMENT_LOGIN_PASSWORD, passwordText)
        outState.putString(ARGUMENT_CATEGORY, category)
        outState.putString(
            ARGUMENT_OFFICE365_PROTOCOL, office365ProtocolText.text as? String
        )
        outState.putString(ARGUMENT_ACCOUNT, presetAccount)
        outState.putString(ARGUMENT_PASSWORD, password)
    }

    /**
     * Arguments are read first and saved state then overrides category, the preset values and the
     * mode flags; emailSuffix always comes from the arguments.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        LogUtils.debug(TAG, "onCreate savedInstanceState ${savedInstanceState != null} ")
        val arguments = arguments
        emailSuffix = arguments?.getString(ARGUMENT_EMAIL_SUFFIX)
        val emailProtocol = arguments?.getString(ARGUMENT_EMAIL_PROTOCOL)
        category = arguments?.getString(ARGUMENT_EMAIL_CATEGORY)
        presetAccount = arguments?.getString(ARGUMENT_EMAIL_ACCOUNT)
        password = arguments?.getString(ARGUMENT_EMAIL_PASSWORD)
        if (savedInstanceState != null) {
            exchangeMode = savedInstanceState.getBoolean(MODE_EXCHANGE)
            qqAuthMode = savedInstanceState.getBoolean(MODE_INPUT_AUTH_QQ)
            netease163AuthMode = savedInstanceState.getBoolean(MODE_INPUT_AUTH_163)
            netease126AuthMode = savedInstanceState.getBoolean(MODE_INPUT_AUTH_126)
            category = savedInstanceState.getString(ARGUMENT_CATEGORY)
            presetAccount = savedInstanceState.getString(ARGUMENT_ACCOUNT)
            password = savedInstanceState.getString(ARGUMENT_PASSWORD)
        }
        // The "Exchange" protocol argument sets exchangeMode only when no state was saved.
        if (savedInstanceState == null) {
            exchangeMode = "Exchange" == emailProtocol
        }
    }

    /**
     * Closes LoginHelper's popup while the fragment is hidden.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        LogUtils.debug(TAG, "login.onHiddenChanged hidden->${hidden}")
        if (hidden) {
            loginHelper.hidePopupWindow()
        }
    }

    /**
     * Asks LoginHelper to show its popup again after a configuration change.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        loginHelper.reshowPopupWindow()
    }

    /**
     * Clears the menu before inflating it so repeated calls do not add duplicate items, then
     * stores the toolbar for updateHelpMenuVisibility.
     */
    override fun showTitleBar(
        rootView: View,
        title: String,
        subTitle: String,
        isLink: Boolean
    ) {
        setupStatusBar(rootView, isLink)
        val toolBar: COUIToolbar = rootView.findViewById(R.id.common_toolbar)
        toolBar.menu?.clear()
        toolBar.subtitle = subTitle
        toolBar.title = title
        toolBar.setIsTitleCenterStyle(false)
        // 设置导航图标为返回图标
        toolBar.setNavigationIcon(com.oplus.sauaar.R.drawable.coui_back_arrow)
        toolBar.setNavigationOnClickListener { this.navigateBack() }
        toolBar.inflateMenu(R.menu.login_fragment_menu)
        toolBar.setOnMenuItemClickListener(this)
        this.toolbar = toolBar
    }

    /**
     * Maps the label to a number by matching strings: the auto label gives 0, the IMAP/POP3 label
     * gives 1, the exchange label gives 2, and any other text falls back to 0.
     */
    private val office365ProtocolIndex: Int
        get() {
            var protocol = 0
            val protocolStr = office365ProtocolText.text
            val autoStr = getString(R.string.office365_protocol_auto)
            if (protocolStr != autoStr) {
                val imapStr = getString(R.string.imap_or_pop3_name)
                protocol = if (protocolStr == imapStr) {
                    1
                } else {
                    val exchangeStr = getString(R.string.exchange)
                    if (protocolStr == exchangeStr) 2 else 0
                }
            }
            return protocol
        }

    /**
     * Same text matching as office365ProtocolIndex, as a one-hot array indexed by that number;
     * unmatched text preselects the first, auto, entry.
     */
    private fun getOffice365ProtocolChecked(): BooleanArray {
        val text = office365ProtocolText.text
        return when {
            text == getString(R.string.office365_protocol_auto) -> {
                booleanArrayOf(true, false, false)
            }
            text == getString(R.string.imap_or_pop3_name) -> {
                booleanArrayOf(false, true, false)
            }
            text == getString(R.string.exchange) -> {
                booleanArrayOf(false, false, true)
            }
            else -> {
                booleanArrayOf(true, false, false)
            }
        }
    }

    /**
     * Dismisses the dialog, unregisters the UI-config listener, removes the scroll listener and
     * releases the helper, so nothing outlives the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        alertDialog?.dismiss()
        alertDialog = null
        hideSoftInput(rootView)
        unregisterUiConfigListener()
        scrollView.setOnScrollChangeListener(null as NestedScrollView.OnScrollChangeListener?)
        loginHelper.release()
    }

    /**
     * Opens manual setup for the current account; fromPopup tells the helper whether the request
     * came from the manual button or elsewhere.
     */
    override fun onDialogCancelled(fromPopup: Boolean) {
        loginHelper.goManualSetup(activity, getCurrentAccount(), fromPopup)
    }

    /**
     * Both sign-in buttons record the same tracking event; they differ only in forcing auth mode
     * off for the auth-code button.
     */
    override fun onClick(v: View) {
        if (v == confirmButton) {
            attemptLogin(null)
            DcsUtils.trackEvent("Login", "login_click_login", null)
        } else if (v == inputAuthCodeButton) {
            attemptLogin(false)
            DcsUtils.trackEvent("Login", "login_click_login", null)
        } else if (v == microsoft365Button) {
            // Leaving exchange mode and setting the office365 category lets isOffice365Domain
            // match an unrecognized domain, so the forced relayout keeps that domain instead of
            // using the stored suffix and picks selectOffice365Service.
            exchangeMode = false
            category = CATEGORY_OFFICE365
            changeViewForAccount(
                accountText,
                true,
                false
            )
        } else if (v == office365ProtocolLayout) {
            showProtocolDialog()
        } else if (v == manualSetButton) {
            hideSoftInput(rootView)
            onDialogCancelled(true)
        } else {
            LogUtils.debug(TAG, "Unhand click event.")
        }
    }

    /**
     * Does nothing when the fragment is detached. The current label preselects a row, and picking
     * a row writes that entry's text back to the label, which office365ProtocolIndex then maps.
     */
    private fun showProtocolDialog() {
        val context = context ?: return
        val entries =
            getStringArray(R.array.office365_protocol_entries)
        val summaries =
            getStringArray(R.array.office365_protocol_summaries)
        val checked = getOffice365ProtocolChecked()
        val adapter =
            ChoiceListAdapter(
                context,
                com.oplus.sauaar.R.layout.coui_select_dialog_singlechoice,
                entries,
                summaries,
                checked,
                false
            )
        val listener =
            DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
                office365ProtocolText.text = entries[which]
                dialog.dismiss()
            }
        val builder = EmailAlertDialogBuilder(
            context,
            com.oplus.sauaar.R.style.COUIAlertDialog_BottomAssignment
        )
        builder.setTitle(R.string.office365_protocol_dialog_title)
        builder.setAdapter(
            adapter,
            listener
        )
        builder.setNegativeButton(
            R.string.cancel_action,
            null
        )
        hideSoftInput(rootView)
        alertDialog = builder.show()
    }

    /**
     * The margin and the constraint are switched together: the office365 layout anchors the
     * confirm button below the protocol row, and every other layout anchors it below the password
     * card.
     */
    private fun updateConfirmButtonLayout(isOffice365: Boolean) {
        val topMargin: Int =
            if (isOffice365) getDimensionPixelSize(R.dimen.login_confirm_office365_margin_top)
            else getDimensionPixelSize(R.dimen.login_confirm_margin_top)
        ViewUtils.setTopMargin(confirmButton, topMargin)
        val topToBottom = if (isOffice365)
            R.id.login_office365_protocol
            else R.id.single_card_pwd
        // The modified params are assigned back so ConstraintLayout applies the new anchor.
        val layoutParams = confirmButton.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.topToBottom = topToBottom
        confirmButton.layoutParams = layoutParams
        configureAddButton(confirmButton)
    }

    override fun onUIConfigChanged(uiConfig: UIConfig, screenType: Int) {
        super.onUIConfigChanged(uiConfig, screenType)
        ViewUtils.applyConfigIndentParams(uiConfig, screenType, scrollView)
    }

    /**
     * Must run after initViews has created loginHelper and bound the tip and error views.
     */
    private fun setupLoginHelper() {
        loginHelper.initAccountCache(this, rootView)
        loginHelper.initErrorMessageHelper(accountErrorText, accountTipText)
    }

    /**
     * A null intent or any provider id other than the two office365 ids gives 0; a matching id
     * gives the chosen protocol index.
     */
    override fun getAuthType(intent: Intent?): Int {
        var protocol = 0
        val providerId: String? =
            if (intent == null) null else readStringExtra(intent, "providerId")
        if (PROVIDER_ID_OFFICE365_EAS == providerId
            || PROVIDER_ID_OFFICE365_IMAP == providerId
        ) {
            protocol = office365ProtocolIndex
        }
        return protocol
    }

    companion object {
        /**
         * Keys for arguments and saved state; newInstance and onCreate must use the same
         * LoginEmail* keys for the arguments to arrive.
         */
        private const val PROVIDER_ID_OFFICE365_EAS = "office365-eas"
        private const val PROVIDER_ID_OFFICE365_IMAP = "office365-imap"
        private const val MODE_EXCHANGE = "ExchangeMode"
        private const val MODE_INPUT_AUTH_QQ = "InputAuthModeQQ"
        private const val MODE_INPUT_AUTH_163 = "InputAuthMode163"
        private const val MODE_INPUT_AUTH_126 = "InputAuthMode126"
        private const val ARGUMENT_CATEGORY = "argument_category"
        private const val ARGUMENT_OFFICE365_PROTOCOL = "office365_protocol"
        private const val ARGUMENT_ACCOUNT = "argument_account"
        private const val ARGUMENT_PASSWORD = "argument_password"
        private const val ARGUMENT_LOGIN_ACCOUNT = "loginAccount"
        private const val ARGUMENT_LOGIN_PASSWORD = "loginPwd"
        private const val ARGUMENT_EMAIL_SUFFIX = "LoginEmailSuffix"
        private const val ARGUMENT_EMAIL_PROTOCOL = "LoginEmailProtocol"
        private const val ARGUMENT_EMAIL_CATEGORY = "LoginEmailCategory"
        private const val ARGUMENT_EMAIL_ACCOUNT = "LoginEmailAccount"
        private const val ARGUMENT_EMAIL_PASSWORD = "LoginEmailPassword"
        private const val CATEGORY_OFFICE365 = "office365"
        /**
         * Delay in milliseconds before createView registers listeners and restores inputs.
         */
        private const val DURATION_ANIM_SLIDE_FADE_OUT = 150L

        /**
         * Every argument may be null; onCreate reads each one back with a nullable getString.
         */
        fun newInstance(
            emailSuffix: String?,
            emailProtocol: String?,
            category: String?,
            account: String?,
            password: String?,
        ): LoginFragment {
            val args = Bundle()
            args.putString(ARGUMENT_EMAIL_SUFFIX, emailSuffix)
            args.putString(ARGUMENT_EMAIL_PROTOCOL, emailProtocol)
            args.putString(ARGUMENT_EMAIL_CATEGORY, category)
            args.putString(ARGUMENT_EMAIL_ACCOUNT, account)
            args.putString(ARGUMENT_EMAIL_PASSWORD, password)
            val fragment = LoginFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
