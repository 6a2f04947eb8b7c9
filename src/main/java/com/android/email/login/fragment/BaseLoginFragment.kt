/*
 * Abstract base fragment for the login screens that keeps the account being set up, its receive
 * and send host auths and the loading and error dialogs, and routes login-flow callbacks from the
 * shared LoginViewModel to the hosting activity through IActivityCallback. Subclasses supply their
 * layout through createView; onCreateView registers this fragment as the view model's callback and
 * onDestroyView removes it. Server errors become dialogs whose buttons either re-add the account
 * or open help. The loadingCanceled flag, set when a cancellable loading dialog is cancelled,
 * stops later loaded-account and progress callbacks from reaching the activity. State such as the
 * account and mode flags is saved and restored across recreation through the instance-state
 * bundle.
 */
package com.android.email.login.fragment

import android.app.Activity
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.Space

import androidx.annotation.VisibleForTesting
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.loader.app.LoaderManager

import com.android.email.EmailApplication
import com.android.email.R
import com.android.email.login.LoginNavigator
import com.android.email.login.callback.IActivityCallback
import com.android.email.login.callback.ILoadingDialogCallback
import com.android.email.login.callback.ILoginViewCallback
import com.android.email.login.utils.AccountListCacheManager
import com.android.email.login.utils.DeleteAccountHelper
import com.android.email.login.utils.LoginErrorDialogHelper
import com.android.email.login.viewmodel.LoginViewModel
import com.android.email.oplusui.utils.StatusBarUtil
import com.android.email.service.EmailServiceUtils
import com.android.email.utils.AccountUtils
import com.android.email.utils.FeedbackUtils
import com.android.email.utils.LogUtils
import com.android.email.utils.ResourcesUtils
import com.android.email.utils.dcs.DcsUtils
import com.android.email.utils.helper.DialogHelper
import com.android.email.utils.helper.EmailDialogDeleteHelper
import com.android.email.widget.EmailAlertDialogBuilder
import com.android.emailcommon.provider.Account
import com.android.emailcommon.provider.Credential
import com.android.emailcommon.provider.HostAuth
import com.android.emailcommon.provider.ServerConfig
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.garberex.appcompat.poplist.COUIPopupListWindow
import com.garberex.appcompat.poplist.PopupListItem
import com.garberex.appcompat.toolbar.COUIToolbar
import com.google.android.material.appbar.AppBarLayout

import java.nio.charset.Charset
import java.util.ArrayList
import com.android.email.utils.readLongExtra
import com.android.email.utils.readStringExtra

/**
 * Base class of login.
 */
abstract class BaseLoginFragment : BaseFragment(), ILoginViewCallback {
    private var loadingDialog: AlertDialog? = null
    private var loadingDialogBuilder: COUIAlertDialogBuilder? = null
    /**
     * Last loading type passed to showLoadingDialogOnMainThread; it is written there after the
     * dialog is set up.
     */
    private var loadingType = -1
    var activityCallback: IActivityCallback? = null
    var popupListWindow: COUIPopupListWindow? = null
    var forceManualConfig = false
    lateinit var loginViewModel: LoginViewModel
    var emailServiceInfo: EmailServiceUtils.EmailServiceInfo? = null
    var receiveAuth: HostAuth? = null
        private set
    var sendAuth: HostAuth? = null
        private set
    /**
     * Setting it to true also marks the current account as being in setting mode; setting it back
     * to false does not clear that mark on the account.
     */
    var settingMode = false
        set(value) {
            if (value) {
                account.setSettingMode(true)
            }
            field = value
        }
    var checkPending = false
    private var accountValues: ContentValues? = null
    private var receiveValues: ContentValues? = null
    var sendValues: ContentValues? = null
        private set
    var reLogin = false
    var useProtocol = false
    /**
     * Set to true when the cancellable loading dialog is cancelled, and reset by onLoadingStart
     * and by each new loading dialog; while true, onAccountLoaded and onProgressChanged return
     * early.
     */
    private var loadingCanceled = false
    var account = Account()
        set(value) {
            field = value.copy()
        }
    val accountListCache = AccountListCacheManager(EmailApplication.getApplication())
    protected var loginAccountValue: String? = null
        private set
    protected var loginPasswordValue: String? = null
        private set

    /**
     * Fills only references that are still null, so a receiveAuth or sendAuth obtained earlier
     * keeps pointing at that same object even if account's host auths are replaced later.
     */
    fun ensureHostAuth() {
        if (receiveAuth == null) {
            receiveAuth = account.getOrCreateHostAuthRecv(EmailApplication.getApplication())
        }
        if (sendAuth == null) {
            sendAuth = account.getOrCreateHostAuthSend(EmailApplication.getApplication())
        }
    }

    @VisibleForTesting
    fun finishAndNavigate(deleteAccount: Boolean?, activity: Activity) {
        // A true delete result starts the add-account page with mode 1; false or null gives mode
        // 0. The activity is finished afterwards.
        LoginNavigator.startAddAccountPageMode(activity, if (deleteAccount == true) 1 else 0)
        activity.finish()
    }

    @VisibleForTesting
    open fun getAuthType(intent: Intent?): Int {
        return 0
    }

    protected open fun showTitleBar(
        rootView: View, titleStr: String, subtitleStr: String = "", isNeedAdjustStatusBar: Boolean = true
    ) {
        // The status bar placeholder is set up before the toolbar is looked up; a layout without
        // R.id.common_toolbar gets no title, action bar or back arrow.
        setupStatusBar(rootView, isNeedAdjustStatusBar)
        val titleBar = rootView.findViewById<COUIToolbar>(R.id.common_toolbar)
        if (titleBar != null) {
            titleBar.subtitle = subtitleStr
            titleBar.title = titleStr
            titleBar.setIsTitleCenterStyle(false)
            (activity as AppCompatActivity).setSupportActionBar(titleBar)
            (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
            titleBar.setNavigationIcon(com.oplus.sauaar.R.drawable.coui_back_arrow)
            titleBar.setNavigationOnClickListener { navigateBack() }
        }
    }

    protected open fun navigateBack() {
        activity?.onBackPressed()
    }

    protected open fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Default view is an invisible Space, so a subclass that does not override this shows
        // nothing.
        return Space(activity).also {
            it.visibility = View.GONE
        }
    }

    /**
     * After choosing a certificate.
     *
     * @param certAlias The name of certificate.
     */
    open fun onCertificateSelected(certAlias: String) {}

    /**
     * Called when the user cancels re-adding the account.
     */
    open fun onReAddCancelled() {}

    /**
     * Used to handle the logic after the user cancels the pop-up window.
     */
    open fun onDialogCancelled(isNativeSso: Boolean) {}

    /**
     * Callback when the account login is cancelled.
     */
    open fun onLoginFailedCancel() {}

    override fun onLoginSuccess() {}

    open fun onAuthCodeReceived(providerId: String?, code: String) {}

    open fun onLoginStarted() {}

    /**
     * Show the duplicate account dialog if the unsaved account already exists.
     *
     * @param account Account object.
     * @return True if the account is a duplicate.
     */
    override fun isAccountValid(account: Account): Boolean {
        if (!account.isSaved()) {
            val userName = account.emailAddress
            if (accountListCache.isDuplicateAccount(userName)) {
                showDuplicateAccountDialog()
                return true
            }
        }
        return false
    }

    override fun onAccountLoaded(account: Account) {
        // Ignored after the user cancelled the loading dialog, so a late result cannot resume a
        // flow the user abandoned.
        if (loadingCanceled) {
            return
        }
        if (activityCallback == null) {
            LogUtils.debug(tag, "onCheckLoginSuccess mActivityCallback is null, return")
            return
        }
        // In setting mode the account is only forwarded, without the creating-account progress
        // dialog.
        if (!settingMode) {
            showLoadingDialog(1, R.string.account_setup_creating_account_msg, null)
        }
        activityCallback!!.onAccountChanged(account)
    }

    override fun onAccountCreated(account: Account) {
        // Applies the ContentValues stored by setServerValues, so that call must come first; any
        // value set still null is skipped. The passed account, not the field, receives
        // accountValues.
        if (settingMode) {
            accountValues?.let { account.update(EmailApplication.getApplication(), it) }
            receiveValues?.let { receiveAuth?.update(EmailApplication.getApplication(), it) }
            sendValues?.let { sendAuth?.update(EmailApplication.getApplication(), it) }
        }
    }

    override fun onServerError(errCode: Int, errMsg: String?) {
        LogUtils.debug(tag, "onLoginFailed.errCode->$errCode,errMsg->$errMsg,isReLogin->$reLogin")
        val activity = activity ?: return
        // && binds tighter than ||, so the re-add dialog appears when reLogin is set and the code
        // is 1, 11, 13 or 14, or, regardless of reLogin, when the code is 31 and the account id
        // still restores. Example: reLogin false and code 1 falls through to the generic error
        // dialog.
        if (reLogin && isAccountInvalidError(errCode) || isPublicKeyErrorWithAccount(errCode)) {
            LogUtils.debug(tag, "login fail showing re-add account dialog")
            showReAddAccountForError(errCode)
        } else {
            val builder: COUIAlertDialogBuilder = EmailAlertDialogBuilder(activity)
            // A null or empty message leaves the dialog with only its title.
            if (!errMsg.isNullOrEmpty()) {
                builder.setMessage(errMsg)
            }
            val helpText = LoginErrorDialogHelper.getHelpText(errCode)
            // The negative button is added only when the helper returns non-empty text for this
            // code.
            if (helpText.isNotEmpty()) {
                builder.setNegativeButton(helpText) { _: DialogInterface?, _: Int -> handleLoginFailNegativeButton(errCode, account) }
            }
            builder.setTitle(LoginErrorDialogHelper.getErrorTitleRes(errCode))
                .setCancelable(false)
                .setPositiveButton(LoginErrorDialogHelper.getButtonText(errCode)) { _: DialogInterface?, _: Int -> handleLoginErrorDialogCancel(errCode) }
                .show()
        }
    }

    override fun onErrorCode(errorCode: Int?) {}

    @VisibleForTesting
    fun showReAddAccountForError(errCode: Int) {
        // Code 31 picks the public-key re-login message; every other code picks the
        // invalid-account message.
        val messageResId = if (errCode == 31) {
            R.string.account_public_key_error_login_agin
        } else {
            R.string.account_invalid_and_login_again
        }
        showReAddAccountDialog(messageResId)
    }

    @VisibleForTesting
    fun handleLoginErrorDialogCancel(errCode: Int) {
        // Code 18 goes to onDialogCancelled with false; every other code runs onLoginFailedCancel
        // and records a cancel event.
        if (errCode == 18) {
            onDialogCancelled(false)
        } else {
            onLoginFailedCancel()
            DcsUtils.trackEvent("Login", "login_fail_dialog_cancel", null)
        }
    }

    private fun handleLoginFailNegativeButton(errCode: Int, account: Account) {
        // Codes not listed here, such as 12 or 16, do nothing when the negative button is clicked.
        when (errCode) {
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 14, 17, 18 -> {
                LogUtils.debug(tag, "Ignore login failed negative button click for $errCode.")
                DcsUtils.trackEvent("Login", "login_fail_dialog_manual", null)
            }
            // Only this branch starts the feedback helper; the branches that take a URL open a
            // help page for their group of codes.
            15 -> FeedbackUtils.startFeedbackHelper(activity)
            19 -> LogUtils.debug(tag, "Ignore login failed negative button click for $errCode.")
            20, 21, 22 -> LoginNavigator.openLoginHelpPage(activity, "http://help-pages.example/mailboxqq/help.html")
            23, 26 -> LoginNavigator.openLoginHelpPage(activity, "http://help-pages.example/mailbox126/help.html")
            24, 27 -> LoginNavigator.openLoginHelpPage(activity, "http://help-pages.example/mailbox163/help.html")
            25, 28 -> LogUtils.debug(tag, "We will do nothing for NET YEAP.")
            29 -> LoginNavigator.openLoginHelpPage(activity, "http://help-pages.example/mailboxsina/help.html")
        }
    }

    override fun onLoadingStart() {
        // Despite its name, it dismisses any loading dialog that is showing and clears the cancel
        // flag; a failure during dismissal is logged and swallowed.
        val dialog = loadingDialog
        if (dialog != null) {
            runCatching {
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
            }.onFailure { LogUtils.error(tag, "dismissLoadingDialog Error ") }
        }
        loadingCanceled = false
    }

    override fun onProgressChanged(email: String, progress: Int) {
        if (loadingCanceled) {
            return
        }
        // Progress is forwarded with false as the third argument, while the OK button in
        // onLoginError passes true.
        activityCallback?.onLoginResult(email, progress, false)
    }

    override fun onLoginFailed(emailAddress: String, providerId: String) {
        activityCallback?.onAccountInfoUpdated(emailAddress, providerId)
    }

    override fun onLoginError(type: Int, errMsg: String?) {
        val activity = activity ?: return
        EmailAlertDialogBuilder(activity).setTitle(LoginErrorDialogHelper.getErrorTitleRes(type))
            .setMessage(errMsg).setPositiveButton(R.string.ok) { _: DialogInterface?, _: Int ->
                activityCallback?.onLoginResult(account.mEmailAddress, account.mHostAuthRecv.mPort, true)
            }
            .setNegativeButton(R.string.cancel_action, null).setCancelable(false).show()
    }

    override fun showLoadingDialog(loadingType: Int, msgId: Int, callback: ILoadingDialogCallback?) {
        // Dialogs must be built on the main thread; from any other thread the work is posted to
        // the activity's UI thread, and nothing happens when the fragment has no activity.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showLoadingDialogOnMainThread(loadingType, msgId, callback)
        } else {
            activity?.runOnUiThread { showLoadingDialogOnMainThread(loadingType, msgId, callback) }
        }
    }

    private fun showLoadingDialogOnMainThread(loadingType: Int, msgId: Int, callback: ILoadingDialogCallback?) {
        // Returns when the activity is gone or finishing, or when no context is available.
        if (activity == null || activity!!.isFinishing) {
            return
        }
        val context = context ?: return
        // Dismisses any dialog already shown so that only one loading dialog is on screen at a
        // time.
        onLoadingStart()
        loadingCanceled = false
        when (loadingType) {
            // Type 1 builds a progress dialog with no cancel control.
            1 -> {
                loadingDialogBuilder = DialogHelper.createProgressDialog(context, msgId)
                loadingDialog = loadingDialogBuilder?.create()
            }
            // Type 2 adds a cancel control; both it and the dialog's cancel listener set
            // loadingCanceled and notify the optional callback.
            2 -> {
                loadingDialogBuilder = DialogHelper.createProgressDialogWithCancel(context, msgId
                ) { _: View? ->
                    LogUtils.info(tag, "showLoading--cancel--dismiss")
                    loadingCanceled = true
                    if (callback != null) {
                        callback.onDismiss()
                    }
                }
                loadingDialog = loadingDialogBuilder?.create()
                loadingDialog?.setOnCancelListener { dialog: DialogInterface? ->
                    LogUtils.debug(tag, "showLoading--cancel--dismiss")
                    loadingCanceled = true
                    callback?.onDismiss()
                }
            }
        }
        if (loadingDialog != null) {
            // The dialog is made non-cancellable after the cancel listener is attached, so back
            // presses and outside touches do not dismiss it; only the type 2 cancel control can.
            loadingDialog!!.setCancelable(false)
            loadingDialog!!.setCanceledOnTouchOutside(false)
            loadingDialog!!.show()
            if (loadingDialogBuilder != null) {
                loadingDialogBuilder!!.updateViewAfterShown()
            }
        }
        // Called even when no dialog was created, in which case it receives null.
        DialogHelper.bindProgressAnimation(loadingDialog)
        this.loadingType = loadingType
    }

    fun showDuplicateAccountDialog() {
        val activity = activity ?: return
        // When the intent's FROM_SCHEDULE extra equals CALENDAR, the calendar-sync message is
        // shown instead of the already-logged-in one.
        val fromSchedule = readStringExtra(activity.intent, "FROM_SCHEDULE")
        val messageResId = if (fromSchedule == "CALENDAR") {
            R.string.account_not_support_sync_schedule_calendar
        } else {
            R.string.account_has_login
        }
        LogUtils.debug(tag, "showDuplicateAccountDialog fromSchedule $fromSchedule")
        EmailAlertDialogBuilder(activity)
            .setTitle(messageResId)
            .setCancelable(false)
            .setPositiveButton(R.string.duplicate_account_cancel) { _: DialogInterface, _: Int -> }
            .show()
    }

    fun isSettingMode(): Boolean {
        return settingMode
    }

    fun getCurrentAccount(): Account {
        return account
    }

    @VisibleForTesting
    fun isAccountInvalidError(errorCode: Int): Boolean {
        return errorCode == 1 || errorCode == 11 || errorCode == 13 || errorCode == 14
    }

    @VisibleForTesting
    fun isPublicKeyErrorWithAccount(errorCode: Int): Boolean {
        // The account is looked up in the provider before the code is checked, so this query runs
        // for every error code; the result is true only for code 31 with a restorable account.
        val duplicateId = Account.restoreAccountWithId(requireContext(), account.mId)
        return errorCode == 31 && duplicateId != null
    }

    /**
     * Stores the values that onAccountCreated applies in setting mode; call it before account
     * creation completes.
     */
    fun setServerValues(accountValue: ContentValues, recvValues: ContentValues, sendValues: ContentValues) {
        accountValues = accountValue
        receiveValues = recvValues
        this.sendValues = sendValues
    }

    @VisibleForTesting
    fun showReAddAccountDialog(messageId: Int) {
        val activity = activity ?: return
        // Cancelling calls onReAddCancelled; confirming deletes the current account and, once the
        // delete listener reports back, finishes the activity and reopens the add-account page
        // with the delete result.
        DeleteAccountHelper.showLoginFailedDialog(activity, messageId,
            { _: DialogInterface?, _: Int -> onReAddCancelled() },
            { _: DialogInterface?, _: Int ->
                DeleteAccountHelper.deleteAccount(activity, account, object : DeleteAccountHelper.DeleteAccountListener {
                    override fun onSuccess(isDeleteSuccess: Boolean?) {
                        finishAndNavigate(isDeleteSuccess, activity)
                    }
                })
            })
    }

    open fun onOAuthResult(intent: Intent?, resultCode: Int) {
        // Result codes 1 and 4 continue the OAuth login; any other code is passed to the view
        // model as a state to display.
        if (resultCode != 1 && resultCode != 4) {
            loginViewModel.showState(resultCode)
        } else {
            val currAccount = getCurrentAccount()
            if (intent != null) {
                // Both the receive and the send host auth get the same tokens; the auths are
                // created on the account if missing.
                setOAuthCredential(intent, currAccount.getOrCreateHostAuthRecv(EmailApplication.getApplication()))
                setOAuthCredential(intent, currAccount.getOrCreateHostAuthSend(EmailApplication.getApplication()))
                val email = readStringExtra(intent, "email")
                LogUtils.debug(tag, "setAuthToken.email empty->" + email.isNullOrEmpty())
                // When the intent carries an email, it becomes the sender name, address and
                // display name.
                if (email != null) {
                    currAccount.mSenderName = email
                    currAccount.setEmailAddress(email)
                    currAccount.setDisplayName(email)
                }
            }
            // For the two provider ids checked in isOffice365Provider, the server config is looked
            // up by the address's domain and the method returns without calling checkLogin.
            if (isOffice365Provider(intent)) {
                val address = currAccount.emailAddress
                val domain = AccountUtils.parseDomain(address, true)
                val authType = getAuthType(intent)
                LogUtils.debug(tag, "Start find server config for $domain when update auth token.")
                loginViewModel.reqLocalConfig(address, domain, authType, true)
                return
            }
            loginViewModel.checkLogin(currAccount, false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // The account is restored before settingMode below, so that setting the flag also
            // marks the restored account.
            val savedAccount = savedInstanceState.getParcelable<Account>("account")
            if (savedAccount != null) {
                account = savedAccount
            }
        }

        if (savedInstanceState != null) {
            settingMode = savedInstanceState.getBoolean("SettingMode")
            reLogin = savedInstanceState.getBoolean("re_login")
            useProtocol = savedInstanceState.getBoolean("useProtocol")
            // Both default to an empty string when the key is missing from the bundle.
            loginAccountValue = savedInstanceState.getString("loginAccount", "")
            loginPasswordValue = savedInstanceState.getString("loginPwd", "")
            forceManualConfig = savedInstanceState.getBoolean("forceManualConfig")
        }

        val loaderManager = LoaderManager.getInstance(this)
        // Loads existing accounts into the cache that isAccountValid uses for its duplicate check.
        accountListCache.loadExistingAccounts(loaderManager, 2)
        loginViewModel = LoginViewModel.getInstance(requireActivity())
    }

    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The view model is fetched again because onCreateView can run again for the same fragment
        // instance; binding happens before the subclass builds its view.
        loginViewModel = LoginViewModel.getInstance(requireActivity())
        bindViewModel()
        return createView(inflater, container, savedInstanceState)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Registers this fragment as the view model's callback again each time it becomes visible.
        if (!hidden) {
            bindViewModel()
        }
    }

    private fun bindViewModel() {
        loginViewModel.setCallback(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The popup window, the loading dialog and the view model callback are released when the
        // view goes away, so no dialog or callback outlives it.
        popupListWindow?.dismiss()
        popupListWindow = null
        onLoadingStart()
        loginViewModel.removeCallback(this)
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // These keys must match the ones read back in onCreate.
        outState.putParcelable("account", account)
        outState.putBoolean("SettingMode", settingMode)
        outState.putBoolean("re_login", reLogin)
        outState.putBoolean("useProtocol", useProtocol)
        outState.putBoolean("forceManualConfig", forceManualConfig)
    }

    override fun onTipShown(tip: String?, isPolicies: Boolean) {
        val activity = activity ?: return
        val isDefaultDisablePolicyFunction = ResourcesUtils.getBoolean(R.bool.default_disable_policy_function)
        LogUtils.debug(tag, "on login security required : " + isDefaultDisablePolicyFunction + ".")
        // When the resource flag disables policy handling, the account proceeds straight to
        // creation without asking the user about the security policies.
        if (isDefaultDisablePolicyFunction) {
            showLoadingDialog(1, R.string.account_setup_creating_account_msg, null)
            activityCallback?.onAccountChanged(account)
        } else {
            EmailAlertDialogBuilder(activity).setTitle(getString(R.string.account_setup_security_required_title))
                .setCancelable(false).setMessage(getString(R.string.account_setup_security_policies_required_fmt, tip))
                .setNegativeButton(R.string.cancel) { _: DialogInterface?, _: Int -> }
                .setPositiveButton(R.string.confirm) { _: DialogInterface?, _: Int ->
                    showLoadingDialog(1, R.string.account_setup_creating_account_msg, null)
                    // Only the confirm button continues account creation; cancel just closes the
                    // dialog.
                    activityCallback?.onAccountChanged(account)
                }.show()
        }
    }

    /**
     * Check the popup item at the given index and dismiss the popup.
     */
    @VisibleForTesting
    fun setPopupCheckedIndex(checkedIndex: Int) {
        // Example: with three items and index 1, only the second item is checked; an index outside
        // 0 to 2 leaves every item unchecked. Nothing happens when no popup is showing.
        if (popupListWindow != null) {
            var i = 0
            popupListWindow!!.itemList.forEach {
                it.isChecked = i == checkedIndex
                i++
            }
            val adapter = popupListWindow!!.adapter
            // The adapter is refreshed only when it is a BaseAdapter, so the check marks appear
            // before the window is dismissed.
            if (adapter != null && adapter is BaseAdapter) {
                adapter.notifyDataSetChanged()
            }
            popupListWindow!!.dismiss()
        }
    }

    /**
     * Adjust the layout of the add button.
     *
     * @param addButton Add button.
     */
    fun configureAddButton(addButton: COUIButton?) {
        // A null button is logged and left unchanged.
        if (addButton == null) {
            LogUtils.debug(tag, "addButton is  null")
            return
        }
        EmailDialogDeleteHelper.updateDialogWidth(addButton, addButton.layoutParams)
    }

    @VisibleForTesting
    fun createPopupListWindow(): COUIPopupListWindow {
        // Kept separate so tests can supply their own popup window.
        return COUIPopupListWindow(context)
    }

    protected fun setupStatusBar(rootView: View, isNeedAdjustStatusBar: Boolean) {
        if (isNeedAdjustStatusBar) {
            // Does nothing when isNeedAdjustStatusBar is false; otherwise a status bar placeholder
            // is created and tied to the layout's app bar.
            statusBarHelper.setPlaceholderView(StatusBarUtil.createStatusBarView(context))
            statusBarHelper.appBarLayout = rootView.findViewById<AppBarLayout>(R.id.app_bar_layout)
            statusBarHelper.refreshPlaceholder()
        }
    }

    protected fun Account.applyAccountNames(email: String?, displayName: String?) {
        // Example: email a@b and displayName "" give display name a@b and sender name a@b.
        mDisplayName = if (displayName.isNullOrEmpty()) email else displayName
        mSenderName = email
    }

    /**
     * Initial implementation of TextWatcher
     * to avoid implementing 3 methods every time.
     */
    abstract class DefaultTextWatcher : TextWatcher {
        /**
         * Subclasses only need to implement afterTextChanged.
         */
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }


    @VisibleForTesting
    fun showPopupList(items: ArrayList<PopupListItem>, view: View?, itemListener: AdapterView.OnItemClickListener) {
        val window = createPopupListWindow()
        window.setItemList(items)
        window.setDismissTouchOutside(true)
        window.setOnItemClickListener(itemListener)
        window.show(view)
        // The window is kept so that setPopupCheckedIndex and onDestroyView can reach it later.
        popupListWindow = window
    }

    @VisibleForTesting
    fun isOffice365Provider(intent: Intent?): Boolean {
        // Returns false for a null intent or for any other provider id.
        intent?.also {
            val providerId = readStringExtra(it, "providerId")
            return "office365-eas" == providerId || "office365-imap" == providerId
        }
        return false
    }

    /**
     * Store the OAuth tokens carried by the intent into the credential of the host auth.
     */
    private fun setOAuthCredential(intent: Intent?, hostAuth: HostAuth) {
        intent?.also {
            try {
                // Reuses the host auth's stored credential, or creates one and attaches it to the
                // host auth; the token fields are overwritten from the intent, with expiration 0
                // when the extra is missing.
                val credential = (hostAuth.getCredential(requireContext()) ?: Credential().also { c -> hostAuth.mCredential = c }).also {
                    it.mProviderId = readStringExtra(intent, "providerId")
                    it.mAccessToken = readStringExtra(intent, "accessToken")
                    it.mRefreshToken = readStringExtra(intent, "refreshToken")
                    it.mExpiration = readLongExtra(intent, "expiresIn", 0)
                }
                // Only a credential that is already saved is written back here; a new one is left
                // for the host auth save below.
                if (credential.isSaved()) {
                    credential.update(EmailApplication.getApplication(), credential.toContentValues())
                }
                val email = readStringExtra(it, "email")
                if (!email.isNullOrEmpty()) {
                    // The access token is used as the login secret only when a non-empty email is
                    // present.
                    hostAuth.setLogin(email, credential.mAccessToken)
                }
                // Any failure while reading the credential or writing the host auth is logged and
                // swallowed, so the caller keeps going with whatever was set.
                if (hostAuth.isSaved()) hostAuth.update(EmailApplication.getApplication(), hostAuth.toContentValues()) else hostAuth.save(EmailApplication.getApplication())
            } catch (e: Exception) {
                LogUtils.error(tag, "setOAuth fail")
            }
        }
    }

    fun fillAccountConfig(
        info: ServerConfig?,
        inputUserName: String, inputPassword: String,
        auth: HostAuth?, outgoingAuth: HostAuth?,
        useProtocol: Boolean,
    ) {

        try {
            this.useProtocol = useProtocol
            // The display name is set to the address only when it is empty, so a name chosen
            // earlier is kept.
            account.setEmailAddress(inputUserName)
            if (account.mDisplayName.isNullOrEmpty()) {
                account.mDisplayName = inputUserName
            }
            auth?.let {
                account.mHostAuthRecv = it
            }
            outgoingAuth?.let {
                account.mHostAuthSend = it
            }
            // ensureHostAuth fills only null references, so auths assigned to the account just
            // above are used only if receiveAuth or sendAuth were still null.
            ensureHostAuth()
            sendAuth!!.apply {
                // The send login and password are cleared, while the receive auth gets the entered
                // credentials.
                mLogin = ""// set usernames to ""
                mPassword = ""
            }
            receiveAuth!!.apply {
                mLogin = inputUserName
                mPassword = String(inputPassword.toByteArray(Charset.forName("UTF-8")), Charset.forName("UTF-8"))
                // Without a server config only the credentials are filled, and the connection
                // settings stay as they were.
                if (info != null) {
                    LogUtils.debug(tag, "Start fill data with local config.")
                    emailServiceInfo = EmailServiceUtils.getServiceInfo(EmailApplication.getApplication(), info.recvProtocol)
                    setConnection(info.recvProtocol,
                        info.recvAddress,
                        info.recvPort,
                        info.recvFlags)
                    setLogin(inputUserName, mPassword)

                    // The port from the config is replaced by the service's default port: the SSL
                    // port when the receive flags include FLAG_SSL, the plain port otherwise.
                    mPort = if ((mFlags and HostAuth.FLAG_SSL) != 0) {
                        emailServiceInfo!!.portSsl
                    } else {
                        emailServiceInfo!!.port
                    }
                    // The send connection is filled from the config only when the receive
                    // protocol's service uses SMTP.
                    if (emailServiceInfo!!.usesSmtp) {
                        sendAuth!!.setConnection(info.sendProtocol, info.sendAddress, info.sendPort, info.sendFlags)
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception, such as a missing service info, is logged and stops filling at that
            // step without reaching the caller.
            LogUtils.error(tag, "WOW,Exception happen!" + e.message + ".")
        }
    }

    companion object
}
