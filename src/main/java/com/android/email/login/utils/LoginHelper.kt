/*
 * Supports a login screen with one account field, an optional password field and an optional
 * show-password checkbox: it validates input, shows or hides the account suggestion popup, drives
 * the soft keyboard and opens follow-up pages. Call initAccountCache before setupListeners,
 * because setupListeners registers its keyboard listener only on a keyboard manager that already
 * exists. Text, focus, scroll and keyboard events all go through checkShowAccountPopup, which
 * restarts a 250 ms delayed showPopupRunnable, and that runnable calls showAccountPopup to create
 * or update the popup manager. Delayed runnables are posted on the account field, so release
 * removes them there along with the listeners and the popup.
 */
package com.android.email.login.utils

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.net.Uri
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import androidx.annotation.VisibleForTesting
import androidx.core.widget.NestedScrollView
import androidx.loader.app.LoaderManager

import com.android.email.EmailApplication
import com.android.email.R
import com.android.email.login.LoginNavigator
import com.android.email.login.callback.IActivityAccountPopupCallback
import com.android.email.login.fragment.BaseLoginFragment
import com.android.email.login.popupwindow.AccountPopupWindowManager
import com.android.email.utils.AccountUtils
import com.android.email.utils.KeyboardUtils
import com.android.email.utils.LogUtils
import com.android.email.utils.NetworkUtils
import com.android.email.utils.RegexUtils
import com.android.email.utils.ResourcesUtils
import com.android.email.utils.SoftKeyboardManager
import com.android.email.utils.dcs.DcsUtils
import com.android.email.utils.helper.DialogHelper
import com.android.email.widget.EmailAlertDialogBuilder
import com.android.emailcommon.provider.Account
import com.garberex.appcompat.edittext.COUIEditText

import java.lang.ref.WeakReference
import com.android.email.utils.isFlexibleSuitable
import com.android.email.utils.readStringExtra

/**
 * 登录页面辅助类，封装登录页通用工具方法和逻辑
 */
class LoginHelper(
    fragment: BaseLoginFragment,
    private val etAccount: COUIEditText,
    private val passwordEditText: COUIEditText? = null,
    private val checkBox: CheckBox? = null
) {

    /**
     * Held weakly so the helper does not keep the fragment alive; when the reference is cleared,
     * showPopupRunnable treats the fragment as not shown and scheduleAccountFocus goes on as if it
     * were visible.
     */
    var weakFragment: WeakReference<BaseLoginFragment>? = WeakReference(fragment)
        private set
    /** Acount合规弹窗manager **/
    var popupWindowManager: AccountPopupWindowManager? = null

    /** 软键盘监听Manager **/
    var softKeyboardManager: SoftKeyboardManager? = null
    /**
     * Kept as a field so release can remove the same listener instance that setupListeners added.
     */
    private var softKeyboardStateListener: SoftKeyboardManager.SoftKeyboardStateListener? = null

    // Activity引用
    var activity: Activity? = fragment.activity
    // 错误消息辅助类
    private var errorMessageHelper: ErrorMessageHelper? = null
    /**
     * Both watchers are stored only so release can pass the exact instances to
     * removeTextChangedListener.
     */
    private var accountTextWatcher: TextWatcher? = null
    private var passwordTextWatcher: TextWatcher? = null

    /**
     * 启动后预缓存登录账户
     */
    val cacheAccountsManager: AccountListCacheManager by lazy {
        // Created on first access, for example from initAccountCache or from the duplicate check
        // in checkAccountBeforeLogin.
        AccountListCacheManager(EmailApplication.getApplication())
    }

    /**
     * Pixel threshold for isPopupSpaceEnough, read from resources the first time it is needed.
     */
    val popupWindowMinHeight: Int by lazy {
        ResourcesUtils.getDimensionPixelOffset(R.dimen.account_popup_window_min_height)
    }

    /**
     * 显示账号合规建议弹窗的运行回调。
     */
    val showPopupRunnable: Runnable by lazy {
        // Posted 250 ms after checkShowAccountPopup; by then focus or visibility may have changed,
        // so both are checked again before the popup is shown with the current account text.
        Runnable {
            var isFragmentShow = false
            weakFragment?.let {
                it.get()?.let { fragment ->
                    isFragmentShow = !fragment.isHidden
                }
            }
            if (etAccount.hasFocus() and isFragmentShow) {
                showAccountPopup(getAccountText())
            }
        }
    }

    /**
     * The accessors below return the same fields the constructor received and are used inside the
     * class as well.
     */
    @get:VisibleForTesting
    val accountField: COUIEditText
        get() = etAccount

    @get:VisibleForTesting
    val passwordField: COUIEditText?
        get() = passwordEditText

    /**
     * Opens the keyboard for whichever field has focus at run time, falling back to the password
     * field when the account field has lost focus during the 350 ms delay.
     */
    private val keyboardOpenRunnable = Runnable {
        LogUtils.debug(TAG, "mKeyboardOpenRunnable.run .")
        KeyboardUtils.showSoftInputWithFlags(
        if (etAccount.hasFocus()) {
            etAccount
        } else {
            passwordEditText
        }
        , 0)
    }

    /**
     * Posted by scheduleAccountFocus with a 150 ms delay and removed again in release.
     */
    private val requestFocusRunnable = Runnable {
        LogUtils.debug(TAG, "requestFocusRunnable.run .")
        etAccount.requestFocus()
    }

    /**
     * 获取账号文本（去除省略号并去空格）
     */
    fun getAccountText() = etAccount.getCouiEditTexttNoEllipsisText()?.trim()?.toString() ?: ""

    /**
     * 获取密码文本（去除空格）
     */
    fun getPasswordText() = passwordEditText?.getCouiEditTexttNoEllipsisText()?.trim()?.toString() ?: ""

    /**
     * 初始化账户缓存
     */
    fun initAccountCache(fragment: BaseLoginFragment, rootView: View) {
        cacheAccountsManager.loadExistingAccounts(LoaderManager.getInstance(fragment), 1)
        softKeyboardManager = createSoftKeyboardManager(rootView)
    }

    /**
     * 初始化错误消息辅助类
     */
    fun initErrorMessageHelper(tvAccountErrMsg: TextView, tvAccountTipMsg: TextView) {
        // Kept so that release can release the helper; nothing else in this class uses it.
        errorMessageHelper = ErrorMessageHelper.create(etAccount, tvAccountErrMsg, tvAccountTipMsg)
    }

    /**
     * 设置所有监听器
     */
    fun setupListeners(
        scrollView: NestedScrollView,
        onAccountChanged: ((Editable?) -> Unit)? = null,
        onPasswordChanged: ((Editable?) -> Unit)? = null
    ) {
        // Each edit clears the error mark, passes the text to the caller and restarts the delayed
        // popup check, so the suggestions follow the typed text.
        etAccount.addTextChangedListener(object : BaseLoginFragment.DefaultTextWatcher() {
            /**
             * 账号文本变化
             * @param s
             */
            override fun afterTextChanged(s: Editable?) {
                etAccount.setErrorState(false)
                onAccountChanged?.invoke(s)
                checkShowAccountPopup()
            }

        }.also { accountTextWatcher = it })

        // Gaining focus clears the error and schedules the keyboard and popup; losing focus
        // validates the text, as handled in updateAccountErrorState.
        etAccount.setOnFocusChangeListener { _, hasFocus ->
            LogUtils.debug(TAG, "mEtLoginAccount hasFocus : $hasFocus.")
            updateAccountErrorState(hasFocus)
        }

        passwordEditText?.addTextChangedListener(object : BaseLoginFragment.DefaultTextWatcher() {
            /**
             * Password文本变化
             * @param s
             */
            override fun afterTextChanged(s: Editable?) {
                onPasswordChanged?.invoke(s)
            }

        }.also { passwordTextWatcher = it })

        // Only gaining focus matters here; losing focus leaves the pending keyboard runnable as it
        // is.
        passwordEditText?.setOnFocusChangeListener { _, hasFocus ->
            LogUtils.debug(TAG, "mEtLoginPwd hasFocus : $hasFocus")
            if (hasFocus) {
                scheduleKeyboardOpen()
            }
        }

        // Checked shows the password in plain text, unchecked masks it again.
        checkBox?.setOnCheckedChangeListener { _, isChecked ->
            setPasswordVisible(isChecked)
        }

        // Any scroll closes the popup, because after a scroll it would no longer sit next to the
        // account field.
        scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, _, _, _ ->
            LogUtils.debug(TAG, "Hide popup window via onScrollChange.")
            popupWindowManager?.dismissPopup()
        })

        // 软键盘监听器
        softKeyboardStateListener = object : SoftKeyboardManager.SoftKeyboardStateListener {
            /**
             * Kb打开
             * @param kBheight
             */
            override fun onKeyboardShown(kBheight: Int) {
                LogUtils.debug(TAG, "onSoftKeyboardOpened")
                onKeyboardOpened()
            }

            /**
             * Kb关闭
             */
            override fun onKeyboardHidden() {
                LogUtils.debug(TAG, "onSoftKeyboardClosed")
                onKeyboardClosed()
            }
        }
        // A no-op when initAccountCache has not yet created the manager, in which case keyboard
        // events never reach this helper.
        softKeyboardManager?.addListener(softKeyboardStateListener)
    }

    /**
     * 软键盘打开时触发
     */
    @VisibleForTesting
    fun onKeyboardOpened() {
        // When a manager exists but its popup is hidden, the show is retried; otherwise only the
        // margin is updated, which does nothing while no manager exists, so the first popup is
        // never created from this path.
        if (popupWindowManager != null && !popupWindowManager!!.isShowing()) {
            // 收到键盘开启消息后，尝试显示账号合规弹窗
            checkShowAccountPopup()
        } else {
            updatePopupWindowVisibility(activity)
        }
    }

    /**
     * 软键盘关闭时触发
     */
    @VisibleForTesting
    fun onKeyboardClosed() {
        // Retries the popup only when the activity reports isFlexibleSuitable and a hidden popup
        // manager exists; in every other case the popup's margin is removed.
        if (activity != null && activity!!.isFlexibleSuitable
            && popupWindowManager != null && !popupWindowManager!!.isShowing()
        ) {
            // 收到键盘关闭消息后，尝试显示账号合规弹窗
            checkShowAccountPopup()
        } else {
            // 调整弹窗的展示隐藏情况
            popupWindowManager?.recyclerViewApplyMargin(false)
        }
    }

    /**
     * 账户获取焦点时，判断账户输入框错误状态
     */
    @VisibleForTesting
    fun updateAccountErrorState(hasFocus: Boolean) {
        // Focus gained: schedule the keyboard, clear any error mark and try the popup. Focus lost:
        // an empty field is never marked, while "abc" is marked because it fails the email
        // pattern.
        if (hasFocus) {
            scheduleKeyboardOpen()
            accountField.setErrorState(false)
            checkShowAccountPopup()
        } else {
            val accountText = getAccountText()
            accountField.setErrorState(
                accountText.isNotEmpty() && !RegexUtils.isEmail(accountText)
            )
        }
    }

    /**
     * 隐藏Popup
     */
    fun hidePopupWindow() {
        popupWindowManager?.dismissPopup()
    }

    /**
     * 处理配置变化后重新显示 PopupWindow。
     */
    fun reshowPopupWindow() {
        LogUtils.debug(TAG, "reshow popup window for config change.")
        popupWindowManager?.dismissPopup()
        checkShowAccountPopup()
    }

    /**
     * 移动账号输入框的文本光标：
     * 如果账号@之前的部分为空，光标移到最前，否则移到末尾。
     */
    fun placeCursorBeforeDomain() {
        // An empty account only schedules focus, so the cursor position is left unchanged.
        val account = getAccountText()
        if (account.isEmpty()) {
            scheduleAccountFocus()
            return
        }
        val afterAccount = account.split("@")
        val accountLength = if (afterAccount[0].isEmpty()) 0 else account.length
        accountField.setSelection(accountLength)
        scheduleAccountFocus()
    }

    /** After a saved account is put back into the account field: the cursor goes before its domain. */
    fun onAccountRestored() {
        placeCursorBeforeDomain()
    }

    /** Before a login starts: the fields give up their focus and the account popup closes. */
    fun clearFocusState() {
        // Focus is cleared on both fields first, so the focus listeners run before the popup is
        // dismissed.
        accountField.clearFocus()
        passwordField?.clearFocus()
        hidePopupWindow()
    }

    /**
     * 设置密码可见性
     */
    fun setPasswordVisible(visible: Boolean) {
        // Does nothing when there is no password field; the same transformation instances are
        // reused on each toggle.
        passwordField?.apply {
            transformationMethod = if (visible) {
                LogUtils.debug(TAG, "HideReturnsTransformationMethod")
                HideReturnsTransformationMethod.getInstance()
            } else {
                LogUtils.debug(TAG, "PTransformationMethod")
                PasswordTransformationMethod.getInstance()
            }
        }
    }

    /**
     * 密码非空且账号为有效邮箱格式时，才可以登录
     * @return true 满足登录条件， false 不满足登录条件
     */
    fun canCanLogin(): Boolean {
        // Both values are trimmed, so a password made only of spaces counts as empty and keeps the
        // result false.
        val password = getPasswordText()
        val account = getAccountText()
        return password.isNotEmpty() && RegexUtils.isEmail(account)
    }

    /**
     * 登录前进行校验
     *  1、账号格式是否有效
     *  2、重复账号
     *  3、网络异常
     *  4、GMS启用状态
     * @return true 满足登录条件， false 不满足登录条件
     */
    fun checkAccountBeforeLogin(account: String): Boolean {
        // An empty account passes this format check and goes on to the later checks. The first
        // check that fails shows its own dialog and returns false, so each call shows at most one
        // dialog.
        if (account.isNotEmpty() && !RegexUtils.isEmail(account)) {
            showInvalidAccountDialog()
            return false
        }
        if (cacheAccountsManager.isDuplicateAccount(account)) {
            showDuplicateAccountDialog()
            return false
        }
        if (!NetworkUtils.isNetworkConnected(activity)) {
            activity?.let { DialogHelper.showNetworkUnavailableDialog(it) }
            return false
        }
        // The GMS check runs last, and only for Gmail domains, so other domains never query the
        // package manager.
        if (LoginUtils.isGmailDomain(AccountUtils.parseDomain(account))
            && !isGoogleServiceEnabled()
        ) {
            DialogHelper.showOpenGoogleServiceDialog(activity) { _, _ -> openGmsAppDetails() }
            return false
        }

        return true
    }

    /**
     * 判断popup window是否有足够的空间展示
     */
    @VisibleForTesting
    fun isPopupSpaceEnough(activity: Activity?): Boolean{
        // With a null activity the decor rect stays empty with bottom 0. Example: decor bottom
        // 2000, field bottom 1400 and minimum 500 give 600 ≥ 500, so the result is true.
        val decorView: Rect = Rect()
        activity?.window?.decorView?.getGlobalVisibleRect(decorView)
        val etHolder: Rect = Rect()
        accountField.getGlobalVisibleRect(etHolder)
        return decorView.bottom - etHolder.bottom >= popupWindowMinHeight
    }

    /**
     * 账号输入框有焦点时延迟显示账号弹窗，否则隐藏弹窗
     */
    fun checkShowAccountPopup() {
        // Returns early while the activity is missing, finishing or destroyed, so no popup is
        // posted onto a dying window.
        if (activity == null || activity!!.isDestroyed || activity!!.isFinishing) {
            LogUtils.info(TAG, "checkShowAccountPopupWindow activity is not run")
            return
        }
        val userAccountEdit = accountField
        // Removing the pending runnable before posting it again debounces typing: three keystrokes
        // 100 ms apart lead to one popup check, 250 ms after the last one.
        userAccountEdit.removeCallbacks(showPopupRunnable)
        if (userAccountEdit.hasFocus()) {
            userAccountEdit.postDelayed(showPopupRunnable, 250)
        } else {
            popupWindowManager?.dismissPopup()
        }
    }

    /**
     * 根据账号的后缀更新密码框的hint
     */
    fun updatePasswordHint() {
        // Empty input or an empty domain leaves the current hint in place instead of resetting it.
        val account = getAccountText()
        if (account.isEmpty()) { return }
        val accountAtDomain = AccountUtils.getAtDomain(account, true)
        if (accountAtDomain.isEmpty()) { return }
        // QQ and Sina domains get the password-or-auth-code hint, 163 and 126 domains get the
        // auth-code hint, and every other domain gets the plain password hint.
        val passwordHint = when {
            LoginUtils.isQqDomain(accountAtDomain) || LoginUtils.isSinaDomain(accountAtDomain) -> R.string.qq_pwd_or_qq_auth_code
            LoginUtils.isAccount163Domain(accountAtDomain) || LoginUtils.isAccount126Domain(accountAtDomain) -> R.string.account_setup_basics_password_label_authcode
            else -> R.string.account_setup_basics_password_label
        }
        passwordField?.setHint(passwordHint)
    }

    /**
     * 创建软键盘管理器
     */
    @VisibleForTesting
    fun createSoftKeyboardManager(rootView: View) = SoftKeyboardManager(rootView, false)

    /**
     * 尝试显示账号合规弹窗。确保账号合规弹窗在页面处于焦点状态并且当前可显示时才能展示出来。
     */
    @VisibleForTesting
    fun showAccountPopup(input: String) {
        // Does nothing without an activity. The manager is created once, together with the
        // selection callback, and its maximum height is reset to Int.MAX_VALUE on every call.
        activity?.let {
            if (popupWindowManager == null) {
                popupWindowManager = AccountPopupWindowManager(it, etAccount).also { popup ->
                    popup.setCallback(object : IActivityAccountPopupCallback {
                        /**
                         * 合规popup点击Account时触发
                         * (1.填写account -2.focus Password)
                         * @param account
                         */
                        override fun onPopupAccountSelected(account: String) {
                            etAccount.setText(account)
                            // Picking a suggestion fills in the account, and that text change
                            // starts the watcher's popup check again before focus moves to the
                            // password field.
                            focusPasswordField()
                        }
                    })
                    popup.setMaxHeight(Int.MAX_VALUE)
                }
            } else {
                popupWindowManager?.setMaxHeight(Int.MAX_VALUE)
            }

            // When there is not enough room, the method returns before passing the input on, so an
            // already visible popup keeps its earlier content.
            if (!isPopupSpaceEnough(it)) {
                return@let
            }

            popupWindowManager?.onInputChanged(input)
            updatePopupWindowVisibility(it)
        }
    }

    /**
     * 自动打开软键盘
     */
    @VisibleForTesting
    fun scheduleKeyboardOpen() {
        etAccount.removeCallbacks(keyboardOpenRunnable)
        // Restarting the 350 ms delay means repeated focus changes open the keyboard only once.
        etAccount.postDelayed(keyboardOpenRunnable, 350)
    }

    /**
     * 安排账号字段获取焦点
     */
    fun scheduleAccountFocus() {
        // Like checkShowAccountPopup, this skips an inactive activity and also a fragment that is
        // currently hidden.
        if (activity == null || activity!!.isDestroyed || activity!!.isFinishing) {
            LogUtils.info(TAG, "requestAccountFocus activity is not run")
            return
        }
        if (weakFragment != null && weakFragment?.get()?.isHidden == true) {
            LogUtils.info(TAG, "requestAccountFocus weakFragment is hidden")
            return
        }
        etAccount.removeCallbacks(requestFocusRunnable)
        etAccount.postDelayed(requestFocusRunnable, 150)
    }

    /**
     * 将焦点转移到密码字段，并移动光标到末尾
     */
    @VisibleForTesting
    fun focusPasswordField() {
        passwordField?.let {
            // Only a visible password field takes focus, and its cursor is placed after the last
            // character.
            if (it.isShown) {
                it.requestFocus()
                it.setSelection(getPasswordText().length)
            }
        }
    }

    /**
     * 更新 PopupWindow 的可见性，根据当前显示模式和键盘状态
     */
    @VisibleForTesting
    fun updatePopupWindowVisibility(activity: Activity?) {
        // The margin is applied when the activity is in multi-window mode or the keyboard is
        // reported open, and removed otherwise.
        val isSplitMode = activity != null && activity.isInMultiWindowMode
        val keyboardOpened = softKeyboardManager != null && softKeyboardManager!!.isKeyboardOpened
        val shouldShow = isSplitMode || keyboardOpened
        // 调用 AccountPopupWindowManager 方法时需要先检查对象是否为 null
        popupWindowManager?.recyclerViewApplyMargin(shouldShow)
    }

    /**
     * 显示无效账户对话框
     */
    @VisibleForTesting
    fun showInvalidAccountDialog() {
        activity?.let {
            // A non-cancelable dialog with a single button that only closes it.
            EmailAlertDialogBuilder(it)
                .setTitle(R.string.login_account_input_error_tip)
                .setCancelable(false)
                .setPositiveButton(R.string.duplicate_account_cancel, null)
                .show()
        }
    }

    /**
     * 显示重复账号对话框
     */
    @VisibleForTesting
    fun showDuplicateAccountDialog() {
        activity?.let {
            // Launches whose intent extra "FROM_SCHEDULE" equals "CALENDAR" get the calendar sync
            // message; all others get the account-already-logged-in message.
            val fromSchedule = readStringExtra(it.intent, "FROM_SCHEDULE")
            val warningResId = if (fromSchedule == "CALENDAR") {
                R.string.account_not_support_sync_schedule_calendar
            } else {
                R.string.account_has_login
            }
            // 重复账号提示
            LogUtils.debug(TAG, "showDuplicateAccountDialog fromSchedule $fromSchedule")
            EmailAlertDialogBuilder(it)
                .setTitle(warningResId)
                .setCancelable(false)
                .setPositiveButton(R.string.duplicate_account_cancel) { _, _ -> }
                .show()
        }
    }

    /**
     * 跳转到手动设置页，useInputOnly 为 false 时优先使用已有账户的收件服务器信息
     */
    fun goManualSetup(activity: Activity?, account: Account, useInputOnly: Boolean) {
        // A null activity returns before anything is launched or tracked.
        if (activity == null) {
            LogUtils.debug(TAG, "goManualSetup activity is null return")
            return
        }
        // With useInputOnly false, a non-empty stored login wins over the field, while an empty or
        // missing login falls back to the typed account; the password follows the same rule with
        // the stored access token.
        val address = if (!useInputOnly) {
            account.mHostAuthRecv?.mLogin?.takeIf { it.isNotEmpty() } ?: getAccountText()
        } else {
            getAccountText()
        }
        val password = if (!useInputOnly) {
            account.mHostAuthRecv?.mCredential?.mAccessToken?.takeIf { it.isNotEmpty() } ?: getPasswordText()
        } else {
            getPasswordText()
        }
        // Server settings are passed on only when useInputOnly is false, so the manual settings
        // page starts from the saved host data.
        val recvAuth = if (!useInputOnly) account.mHostAuthRecv else null
        val sendAuth = if (!useInputOnly) account.mHostAuthSend else null
        // The address is anonymized before it is logged.
        LogUtils.debug(TAG, "goManualSetup for " + LogUtils.anonymizeAccount(address))
        LoginNavigator.startLoginSettingsProtocolPage(activity, address, password, recvAuth, sendAuth)
        DcsUtils.trackEvent("Login", "login_manual_advanced", null)
    }

    /**
     * 跳转到邮箱设置页
     */
    fun goToSetupPage() {
        // The current trimmed field values are passed along; the call does nothing while no
        // activity is attached.
        activity?.let {
            LoginNavigator.startChooseAccountActivity(
                activity = it,
                account = getAccountText(),
                password = getPasswordText()
            )
        }
    }

    /**
     * 检查设备是否启用了 GMS。
     */
    @VisibleForTesting
    fun isGoogleServiceEnabled(): Boolean {
        val pm: PackageManager? = activity?.packageManager
        // Without a package manager, or without the package, the state is -1, which matches neither
        // accepted value, so the result is false.
        val state = try {
            pm?.getApplicationEnabledSetting(GOOGLE_SERVICE_PACKAGE) ?: -1
        } catch (e: IllegalArgumentException) {
            -1
        }
        LogUtils.debug(TAG, "isGoogleServiceEnabled state = $state")
        // The default state counts as enabled, so only an explicit disabled state, or the -1
        // fallback above, leads to false.
        return (PackageManager.COMPONENT_ENABLED_STATE_DEFAULT == state
                || PackageManager.COMPONENT_ENABLED_STATE_ENABLED == state)
    }

    /**
     * 调用系统应用详情页，展示 GMS 服务应用信息。
     */
    @VisibleForTesting
    fun openGmsAppDetails() {
        // Builds a "package:" URI for the GMS package, so the settings screen opens that app's
        // detail page.
        val packageURI = Uri.fromParts(SCHEME_PACKAGE, GOOGLE_SERVICE_PACKAGE, null)
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.setData(packageURI)
        activity?.startActivity(intent)
    }

    /**
     * 移除键盘定时runnable
     */
    fun removeKeyboardOpenCallbacks() {
        // Removes only the keyboard runnable; the pending popup and focus runnables are left in
        // place.
        etAccount.removeCallbacks(keyboardOpenRunnable)
    }

    /**
     * 清理资源
     */
    fun release() {
        // After this the popup and keyboard managers are null, so later popup, margin and keyboard
        // calls that reach them do nothing.
        errorMessageHelper?.release()
        popupWindowManager?.dismissPopup()
        popupWindowManager = null
        // The listener is removed before detach, and the manager is then set to null, so no
        // keyboard event can reach the helper afterwards.
        softKeyboardManager?.removeListener(softKeyboardStateListener)
        softKeyboardManager?.detach()
        softKeyboardManager = null
        // All three delayed runnables are removed from the account field, since they were posted
        // on it and would otherwise run after release.
        accountField.apply {
            this.removeCallbacks(showPopupRunnable)
            this.removeCallbacks(requestFocusRunnable)
            this.removeTextChangedListener(accountTextWatcher)
            this.onFocusChangeListener = null
            this.removeCallbacks(keyboardOpenRunnable)
        }
        passwordField?.apply {
            this.removeTextChangedListener(passwordTextWatcher)
            this.onFocusChangeListener = null
        }
    }

    /**
     * GOOGLE_SERVICE_PACKAGE is used both for the enabled-state query and for the settings page
     * URI.
     */
    companion object {
        private const val TAG = "LoginHelper"
        private const val SCHEME_PACKAGE = "package"
        private const val GOOGLE_SERVICE_PACKAGE = "com.google.android.gms"
    }
}
