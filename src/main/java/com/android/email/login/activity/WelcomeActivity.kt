/*
 * Decides where the email app goes at launch. If the privacy policy is already agreed, it routes
 * on the intent action and the FlowMode extra to calendar scheduling, the account chooser, the
 * add-account pages or the mail list. Otherwise it first takes the user through a chain of consent
 * dialogs. The step field records which dialog is showing. Back presses and dialog cancels move
 * between the dialogs, and onSaveInstanceState and handleCreate carry the step across recreation.
 * Approving in any dialog stores the consent in MailPrefs, clears cached login models and calls
 * handleIntent. Account routing first reads MailAppProvider's instance, then falls back to a
 * content-resolver count on the IO dispatcher.
 */
package com.android.email.login.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.SpannableString
import android.view.KeyEvent
import android.widget.TextView
import androidx.annotation.VisibleForTesting
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.android.email.R
import com.android.email.backup.BackUpUtils
import com.android.email.login.LoginNavigator
import com.android.email.login.callback.IWelcomeCallback
import com.android.email.login.repository.LoginAccountRepository
import com.android.email.oplusui.activity.BaseActivity
import com.android.email.oplusui.activity.PrivacyPolicyInfoActivity
import com.android.email.oplusui.utils.NavigationBarUtil.setActivityNavigationBarFit
import com.android.email.preferences.MailPrefs
import com.android.email.providers.MailAppProvider
import com.android.email.providers.UIProvider
import com.android.email.statement.StatementHelper
import com.android.email.statement.StatementHelper.OnSpanClickListener
import com.android.email.ui.MailActivity
import com.android.email.ui.PrivacyPolicyBottomSheetDialog
import com.android.email.utils.FeedbackUtils
import com.android.email.utils.LogUtils
import com.android.email.utils.ResourcesUtils
import com.android.email.utils.dcs.DcsUtils
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.garberex.appcompat.panel.COUIBottomSheetDialog
import com.garberex.appcompat.statement.COUILinkMovementMethod
import com.garberex.appcompat.statement.COUIUserStatementDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.android.email.utils.readIntExtra
import com.android.email.utils.readStringExtra

/**
 * 欢迎页。根据登录流程来源检查账号、展示合规弹窗，或直接跳转到添加账号页。
 */
@Suppress("HardCodeSDK", "HardCodeColor")
class WelcomeActivity : BaseActivity(), IWelcomeCallback,
    PrivacyPolicyBottomSheetDialog.DialogOnKeyDownListener {

    /**
     * Set to true when the user statement sheet's dismiss animation starts and back to false when
     * it ends. basicFunctionListener reads it to ignore taps during that window.
     * handleDialogCancel reads it to choose between finishing and re-showing the notice.
     */
    private var animatingDismiss = false

    /**
     * Built once by showUserNoticeDialog and reused on later shows. onConfigurationChanged
     * relayouts it and onDestroy dismisses it.
     */
    @get:SuppressLint("ScreencaptureDetector")
    var userStatementDialog: COUIBottomSheetDialog? = null

    /**
     * Kept so that updateViewAfterShown can be called on it when the cached restricted dialog is
     * shown again.
     */
    var restrictedDialogBuilder: COUIAlertDialogBuilder? = null

    /**
     * Null until the first showRestrictedDialog. After that it is re-shown instead of rebuilt.
     */
    var restrictedDialog: AlertDialog? = null

    /**
     * Kept for updateViewAfterShown when the cached basic dialog is shown again.
     */
    var basicDialogBuilder: COUIAlertDialogBuilder? = null

    /**
     * Null until the first showBasicFunctionDialog. After that it is re-shown instead of rebuilt.
     */
    var basicDialog: AlertDialog? = null

    /**
     * 协议弹窗步骤：0-首次进入欢迎页；1-展示用户须知弹窗；3-展示受限制功能弹窗；4-展示基础功能弹窗。
     * 对应伴随对象中的 TAG_STEP_* 常量。
     */
    var step: Int = TAG_STEP_INIT

    /**
     * Only TAG_STEP_DONE has an effect. handleApprovePolicy passes it, so routing starts right
     * after consent. Every other value is ignored.
     */
    override fun onPolicyStepChanged(newStep: Int) {
        if (newStep == TAG_STEP_DONE) {
            handleIntent()
        }
    }

    //region 业务被执行
    /**
     * 使用协程异步检查账号。
     */
    @VisibleForTesting
    fun runAsyncCheckAccount() {
        // Runs on Main so that checkAccount's navigation and finish happen on the UI thread.
        // lifecycleScope cancels the work if the activity is destroyed before the query returns.
        lifecycleScope.launch(Dispatchers.Main) {
            checkAccount()
        }
    }

    /**
     * Suspends for the IO count, then opens the mail list or the add-account page and finishes. A
     * count of 0, which includes a failed query, always leads to the add-account page.
     */
    @VisibleForTesting
    suspend fun checkAccount() {
        val accountCount = queryAccountCount()
        LogUtils.debug(TAG, "checkAccount: count=$accountCount")
        if (accountCount > 0) {
            navigateToMail()
        } else {
            LoginNavigator.startAddAccountPage(this)
            finish()
        }
    }

    /**
     * 查询IO线程中的账号数量。
     * @return 账号数量，查询失败时为0
     */
    @VisibleForTesting
    suspend fun queryAccountCount(): Int {
        // The switch to IO keeps the content query off the main thread. The count comes back on
        // the caller's dispatcher.
        return withContext(Dispatchers.IO) {
            var count = 0
            try {
                // When query returns null, ?.use yields null, the also block is skipped and count
                // stays 0. use closes the cursor once its row count has been read, so a cursor
                // with 2 rows gives a count of 2.
                ResourcesUtils.getContentResolver().query(
                    MailAppProvider.getAccountsUri(),
                    UIProvider.ACCOUNTS_PROJECTION, null, null, null
                )?.use { 
                    it.count 
                }?.also {
                   count = it
                }
            } catch (e: Exception) {
                // Any exception is logged and swallowed, so the caller sees 0 and routes to
                // account creation.
                LogUtils.error(TAG, "queryAccountCount Error: ${e.message}")
            }
            return@withContext count
        }
    }

    @VisibleForTesting
    fun checkAccountAndRoute() {
        // Fast path: if the provider instance already reports accounts, navigate synchronously
        // with no query. If the instance is null or reports zero accounts, fall back to the
        // asynchronous count.
        val account = MailAppProvider.getInstance()
        if (account != null && account.getAccountCount() > 0) {
            LogUtils.debug(TAG, "checkAccount: There is cache account, go mail page.")
            navigateToMail()
        } else {
            runAsyncCheckAccount()
        }
    }

    @VisibleForTesting
    fun navigateToMail() {
        MailActivity.startMailActivity(this)
        // Zero animations make the switch to the mail list happen without a visible transition.
        overridePendingTransition(0, 0)
        finish()
    }

    @VisibleForTesting
    fun handleIntent() {
        // Checks run in a fixed order. The calendar case must come before the plain CREATE_ACCOUNT
        // check, because both match the same action and the plain branch would otherwise catch
        // calendar launches.
        val intent = intent
        val fromSchedule = readStringExtra(intent, "FROM_SCHEDULE")
        LogUtils.debug(TAG, "handleIntent: fromSchedule is $fromSchedule")
        if (intent.action == ACTION_CREATE_ACCOUNT
                && LOGIN_FROM_CALENDAR == fromSchedule) {
            LogUtils.debug(TAG, "handleIntent: It is start by action CREATE_ACCOUNT. fromSchedule calendar")
            LoginNavigator.startScheduleActivity(this, fromSchedule, true)
            finish()
            return
        }

        if (intent.action == ACTION_CREATE_ACCOUNT) {
            LogUtils.debug(TAG, "handleIntent: It is start by action CREATE_ACCOUNT.")
            LoginNavigator.startChooseAccountActivity(this, isOuterExchange = true)
            finish()
            return
        }
        // FlowMode defaults to 0 when absent. Mode 1 opens add-account mode 1, mode 2 opens the
        // plain add-account page, and mode 3 defers to goAddAccountByManager. Mode 0 and any other
        // value fall through to the account check.
        val flowMode = readIntExtra(intent, "FlowMode", 0)
        LogUtils.debug(TAG, "handleIntent: flowMode is $flowMode")
        when (flowMode) {
            1 -> {
                LoginNavigator.startAddAccountPageMode(this, 1)
                finish()
            }
            2 -> {
                LoginNavigator.startAddAccountPage(this)
                finish()
            }
            3 -> {
                goAddAccountByManager(intent)
                finish()
            }
            else -> {
                // No finish here. navigateToMail or checkAccount finishes the activity once a
                // destination is known.
                checkAccountAndRoute()
            }
        }
    }

    @VisibleForTesting
    fun showWelcomePage(step: Int) {
        // Inflates the welcome layout first, then picks the dialog. Step 3 shows the restricted
        // dialog and step 4 shows the basic dialog. Any other value, including the initial 0 and
        // the user-notice 1, shows the user notice sheet.
        setContentView(R.layout.activity_welcome)
        LogUtils.debug(TAG, "asWelcomePage: step=$step")
        when (step) {
            TAG_STEP_RESTRICTED -> {
                showRestrictedDialog()
            }
            TAG_STEP_BASIC -> {
                showBasicFunctionDialog()
            }
            else -> showUserNoticeDialog()
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        LogUtils.debug(TAG, "onBackPressed")
        // From the restricted or basic dialog, back returns to the user notice and resets step.
        // From any other step it finishes the activity without calling super. onDialogKeyDown also
        // leads here.
        val isRestricted = step == TAG_STEP_RESTRICTED
        val isBasic = step == TAG_STEP_BASIC
        LogUtils.debug(TAG, "onBackPressed: $isRestricted|${step == TAG_STEP_USER}")
        when {
            isRestricted -> {
                restrictedDialog?.dismiss()
                showUserNoticeDialog()
                step = TAG_STEP_USER
            }
            isBasic -> {
                basicDialog?.dismiss()
                showUserNoticeDialog()                
                step = TAG_STEP_USER
            }
            else -> {
                //结束运行不属于父类处理
                finish()
            }
        }
    }

    @VisibleForTesting
    fun goAddAccountByManager(emailIntent: Intent) {
        // A FlowAccountType of "com.android.exchange" opens the account chooser with
        // isOuterExchange set. Any other value, null included, opens add-account mode 1. The
        // caller finishes the activity afterward.
        val accountType = readStringExtra(emailIntent, "FlowAccountType")
        LogUtils.debug(TAG, "goAddAccountByManager: account type is $accountType")
        if ("com.android.exchange" == accountType) {
            LoginNavigator.startChooseAccountActivity(this, isOuterExchange = true)
        } else {
            LoginNavigator.startAddAccountPageMode(this, 1)
        }
    }

    //endregion

    //region Build弹窗/展示弹窗/弹窗内的点击事件
    /**
     * 构造基础功能弹框，以及其中事件
     */
    private fun buildBasicFunctionDialog() {
        // The privacy policy title is passed as the clickable keyword, with a listener that opens
        // PrivacyPolicyInfoActivity. StatementHelper turns the text, keywords and listeners into
        // the spannable message.
        val messageKeywords = mutableListOf<String>()
        messageKeywords.add(getString(R.string.setting_privacy_personal_police))

        val messageKeywordsListeners = mutableListOf<OnSpanClickListener>()
        messageKeywordsListeners.add(object : OnSpanClickListener {
            override fun onSpanClick() {
                PrivacyPolicyInfoActivity.start(this@WelcomeActivity, "privacy_policy_info")
            }
        })

        // The message is the basic-function text, the permission note, and
        // voice_reminder_detail_info formatted with the privacy policy title. This is how the
        // keyword text actually appears in the message.
        val content = StringBuilder()
            .append(ResourcesUtils.getString(R.string.basic_function_message_u_3)).append("\n")
            .append(SpannableString(ResourcesUtils.getString(R.string.only_request_permission_when_use_function)))
            .append("\n")
            .append(
                ResourcesUtils.getStringWithArgs(
                    R.string.voice_reminder_detail_info,
                    getString(R.string.setting_privacy_personal_police)
                )
            )
        val formattedContent = StatementHelper.getSpannableStringBuilder(
            this,
            content.toString(),
            messageKeywords,
            messageKeywordsListeners
        )

        val dialogBuilder = COUIAlertDialogBuilder(this)
        // show() both creates and displays the dialog. The dialog and its builder are stored so
        // later calls re-show them instead of rebuilding.
        dialogBuilder.run {
            setIsForceCenterInLargeScreen(true)
            setTitle(getString(R.string.basic_function_title))
            setMessage(formattedContent)
            // Agreeing here stores consent with isRestricted set to true, then routes through
            // handleApprovePolicy.
            setPositiveButton(getString(R.string.guide_start)) { _, _ ->
                DcsUtils.trackBooleanEvent("Privacy", "privacy_user_basic_function", true)
                handleApprovePolicy(true)
            }
            // Back and cancel both go through handleDialogCancel, which normally returns to the
            // user notice sheet.
            setNegativeButton(getString(R.string.back)) { _, _ ->
                basicDialog?.dismiss()
                handleDialogCancel()
            }
            setOnCancelListener {
                handleDialogCancel()
            }
            basicDialog = this.show()
            basicDialogBuilder = this
            // The message view is looked up only after show(), when the dialog content exists. The
            // link movement method makes the keyword spans respond to taps.
            basicDialog?.findViewById<TextView>(android.R.id.message)?.movementMethod =
                COUILinkMovementMethod
        }

    }

    /**
     * 展示直接进入基础功能弹框
     */
    @VisibleForTesting
    fun showBasicFunctionDialog() {
        // The first call builds and shows the dialog, and later calls re-show the cached one and
        // refresh it through the builder. Either way step becomes BASIC, so a back press returns
        // to the user notice.
        LogUtils.debug(TAG, "showBasicFunctionDialog")
        if (basicDialog == null) {
            buildBasicFunctionDialog()
        } else {
            basicDialog?.show()
            basicDialogBuilder?.updateViewAfterShown()
        }
        step = TAG_STEP_BASIC
    }

    /**
     * 展示受限制用户弹框
     */
    @VisibleForTesting
    fun showRestrictedDialog() {
        // Same pattern as the basic dialog: build on first use, otherwise re-show and refresh.
        // step becomes RESTRICTED.
        LogUtils.debug(TAG, "showRestrictedDialog")
        if (restrictedDialog == null) {
            buildRestrictedDialog()
        } else {
            restrictedDialog?.show()
            restrictedDialogBuilder?.updateViewAfterShown()
        }
        step = TAG_STEP_RESTRICTED
    }

    /**
     * 构造出受限制用户弹框，以及弹框的点击事件
     */
    private fun buildRestrictedDialog() {
        // Same keyword and listener setup as the basic dialog, but the text opens with the refusal
        // message.
        val messageKeywords = mutableListOf<String>()
        messageKeywords.add(getString(R.string.setting_privacy_personal_police))

        val messageKeywordsListeners = mutableListOf<OnSpanClickListener>()
        messageKeywordsListeners.add(object : OnSpanClickListener {
            override fun onSpanClick() {
                PrivacyPolicyInfoActivity.start(this@WelcomeActivity, "privacy_policy_info")
            }
        })

        val content = StringBuilder()
            .append(ResourcesUtils.getString(R.string.refuse_agreement_message_u_3)).append("\n")
            .append(SpannableString(ResourcesUtils.getString(R.string.only_request_permission_when_use_function)))
            .append("\n")
            .append(
                ResourcesUtils.getStringWithArgs(
                    R.string.voice_reminder_detail_info,
                    getString(R.string.setting_privacy_personal_police)
                )
            )

        val formattedContent = StatementHelper.getSpannableStringBuilder(
            this,
            content.toString(),
            messageKeywords,
            messageKeywordsListeners
        )
        val dialogBuilder = COUIAlertDialogBuilder(this).apply {
            setIsForceCenterInLargeScreen(true)
            setTitle(getString(R.string.email_privacy_protection_restricted_dialog_title))
            setMessage(formattedContent)

            // Agreeing from the restricted dialog also stores consent with isRestricted set to
            // true.
            setPositiveButton(getString(R.string.guide_start)) { _, _ ->
                DcsUtils.trackBooleanEvent("Privacy", "privacy_user_basic_function", true)
                handleApprovePolicy(true)
            }

            // The quit button ends the activity without storing consent.
            setNegativeButton(getString(R.string.quite)) { _, _ ->
                basicDialog?.dismiss()
                finish()
            }

            // Cancelling the dialog goes through handleDialogCancel: it re-shows the user notice,
            // or finishes if the sheet is mid-dismiss.
            setOnCancelListener {
                handleDialogCancel()
            }
            restrictedDialog = this.show()
            restrictedDialogBuilder = this
            restrictedDialog?.findViewById<TextView>(android.R.id.message)?.movementMethod =
                COUILinkMovementMethod
        }
    }

    /**
     * Builds the first consent sheet with two kinds of clickable text. The basic-function phrase
     * in the statement opens the basic dialog, and the privacy policy title in the protocol text
     * opens the policy page.
     */
    private fun buildUserStatementDialog(): COUIBottomSheetDialog {
        val OnClickPrivacyPolicyListener = object : OnSpanClickListener {
            override fun onSpanClick() {
                PrivacyPolicyInfoActivity.start(this@WelcomeActivity, "privacy_policy_info")
            }
        }
        val basicFunctionListener = object : OnSpanClickListener {
            override fun onSpanClick() {
                // Taps that arrive while the sheet's dismiss animation runs are only logged and
                // change nothing.
                if (animatingDismiss.not()) {
                    userStatementDialog?.dismiss()
                    showBasicFunctionDialog()
                    LogUtils.debug(TAG, "onSpanClick basicDialog?.show()")

                } else {
                    LogUtils.debug(TAG, "onSpanClick click too fast")
                }
            }
        }

        // The basic-function phrase is the keyword in the statement text.
        // user_agreement_message_u_3 is formatted with that same phrase, so the phrase is present
        // to become clickable.
        val titleKeyWords = mutableListOf<String>()
        titleKeyWords.add(ResourcesUtils.getString(R.string.user_agreement_basic_function))
        val titleKeywordsListeners = mutableListOf<OnSpanClickListener>()
        titleKeywordsListeners.add(basicFunctionListener)

        val messageKeywords = mutableListOf<String>()
        messageKeywords.add(ResourcesUtils.getString(R.string.setting_privacy_personal_police))
        val messageKeywordsListeners = mutableListOf<OnSpanClickListener>()
        messageKeywordsListeners.add(OnClickPrivacyPolicyListener)

        //弹出的消息框text
        val message = StringBuilder()
            .append(SpannableString(ResourcesUtils.getStringWithArgs(R.string.user_agreement_message_u_3, getString(R.string.user_agreement_basic_function)))).append("\n")
            .append(SpannableString(ResourcesUtils.getString(R.string.only_request_permission_when_use_function))).append("\n")
            .append(SpannableString(ResourcesUtils.getString(R.string.user_agreement_if_agree_u))).append("\n")

        val userStatementDialog = COUIUserStatementDialog(this)
        userStatementDialog.run {
            setLogoDrawable(ResourcesUtils.getDrawable(R.drawable.ic_email))
            setTitleText(ResourcesUtils.getString(R.string.welcome_to_use))
            setAppName(ResourcesUtils.getString(R.string.app_name))
            setBottomButtonText(ResourcesUtils.getString(R.string.guide_agree_and_start))
            setExitButtonText(ResourcesUtils.getString(R.string.email_privacy_protection_dialog_refuse))
            setStatement(
                StatementHelper.getSpannableStringBuilder(
                    this@WelcomeActivity,
                    message.toString(),
                    titleKeyWords,
                    titleKeywordsListeners
                )
            )

            // The protocol line uses the same formatted privacy text and keyword as the two alert
            // dialogs.
            setProtocolText(
                StatementHelper.getSpannableStringBuilder(
                    this@WelcomeActivity, ResourcesUtils.getStringWithArgs(R.string.voice_reminder_detail_info, getString(R.string.setting_privacy_personal_police)),
                    messageKeywords,
                    messageKeywordsListeners
                )
            )
            setOnButtonClickListener(object : COUIUserStatementDialog.OnButtonClickListener {
                // Full agreement: records consent with isRestricted set to false, then routes.
                override fun onBottomButtonClick() {
                    DcsUtils.trackBooleanEvent("Privacy", "privacy_user_notice", true)
                    handleApprovePolicy(false)
                }

                // Refusal does not leave. It swaps the sheet for the restricted dialog and sets
                // step to RESTRICTED.
                override fun onExitButtonClick() {
                    this@WelcomeActivity.userStatementDialog?.dismiss()
                    showRestrictedDialog()
                }
            })

            // The two callbacks bracket the dismiss animation by setting and clearing
            // animatingDismiss.
            setAnimationListener(object : COUIBottomSheetDialog.OnAnimationListener {
                override fun onDismissAnimationStart() {
                    animatingDismiss = true
                    LogUtils.debug(TAG, "initUserStatementDialog onDismissAnimationStart")
                    super.onDismissAnimationStart()
                }

                override fun onDismissAnimationEnd() {
                    animatingDismiss = false
                    LogUtils.debug(TAG, "initUserStatementDialog onDismissAnimationEnd")
                    super.onDismissAnimationEnd()
                }
            })
            // Cancelling the user notice sheet finishes the activity, since there is no earlier
            // dialog to return to.
            setOnCancelListener {
                finish()
            }
        }
        return userStatementDialog
    }

    @VisibleForTesting
    fun showUserNoticeDialog() {
        // The sheet is built once and reused. step becomes USER, which onBackPressed treats as the
        // last stage before finishing.
        LogUtils.debug(TAG, "showUserNoticeDialog")
        if (userStatementDialog == null) {
            userStatementDialog = buildUserStatementDialog()
        }
        userStatementDialog?.show()
        step = TAG_STEP_USER
    }

    private fun handleDialogCancel() {
        // Shared by the basic dialog's back button and cancel and by the restricted dialog's
        // cancel. If the user notice sheet is still mid-dismiss, the activity finishes; otherwise
        // the notice is shown again.
        if (!animatingDismiss) {
            LogUtils.debug(TAG, "dismissDialogAndShowUserNotice setOnCancelListener showUserNoticeDialog")
            showUserNoticeDialog()
        } else {
            LogUtils.debug(TAG, "dismissDialogAndShowUserNotice setOnCancelListener finish activity")
            finish()
        }
    }
    //endregion

    //region 状态处理/检查账号/勾选最终阶段确定
    @VisibleForTesting
    fun checkForBackupAndRestore() {
        // Acts only when consent is stored and a backup restore has just finished. The flag is
        // cleared before routing, so later resumes do not route again. The navigation bar fit is
        // applied on every resume.
        if (MailPrefs.getInstance().isPolicyAgreed
            && BackUpUtils.isBackupRestoreFinish) {
            LogUtils.debug(TAG, "checkForBackupAndRestore: finish backup and restore")
            BackUpUtils.isBackupRestoreFinish = false
            handleIntent()
        }
        setActivityNavigationBarFit(true)
    }

    /**
     * 同意隐私等后做的事情
     *@param isRestricted
     */
    @VisibleForTesting
    fun handleApprovePolicy(isRestricted: Boolean) {
        // isRestricted is true from the basic and restricted dialogs and false from the notice
        // sheet's agree button. Both preferences are written and login models cleared before
        // onPolicyStepChanged starts routing.
        LogUtils.debug(TAG, "handleApprovePolicy: isRestricted=$isRestricted")
        MailPrefs.getInstance().isPolicyAgreed = true
        MailPrefs.getInstance().isRestricted = isRestricted
        // 清除账号相关model
        LoginAccountRepository.clearAll()
        onPolicyStepChanged(TAG_STEP_DONE)
        FeedbackUtils.initFeedbackUid(true)
    }
    //endregion

    /**
     * 跟随Activity配置变化更新弹窗布局
     */
    @VisibleForTesting
    fun updateDialogsForConfig(newConfig: Configuration) {
        // Only the user notice sheet is updated for the new configuration; the two alert dialogs
        // are left as they are.
        userStatementDialog?.apply {
            updateLayoutWhileConfigChange(newConfig)
            updateFollowHandPanelLocation()
        }
    }

    //region 系统回调/响应

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateDialogsForConfig(newConfig)
    }


    /**
     * Every key event reported by the dialog is handled as a back press, whatever the key code.
     */
    override fun onDialogKeyDown(keyCode: Int, event: KeyEvent) {
        onBackPressed()
    }

    /**
     * The transition is disabled before super.onCreate. Immersive layout is applied before
     * handleCreate shows any dialog or routes.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Disable the animation when open and close WelcomeActivity.
        overridePendingTransition(0, 0)
        super.onCreate(savedInstanceState)
        // 进入沉浸式布局
        immersiveLayout()
        handleCreate(savedInstanceState)
    }

    @VisibleForTesting
    fun handleCreate(savedInstanceState: Bundle?) {
        // When the system check fails, this returns with no routing and no dialogs.
        LogUtils.debug(TAG, "WelcomeActivity onCreate")
        // 非欧加系统时不继续处理
        if (!checkOplusSystem()) {
            LogUtils.debug(TAG, "It is not Oplus System . Finish.")
            return
        }

        // 接收已保存的step，没有保存时为初始状态
        step = savedInstanceState?.getInt(TAG_STEP) ?: TAG_STEP_INIT
        // Example: on a first launch there is no bundle, so step is 0. With consent stored,
        // handleIntent routes; without it, the user notice is shown. A recreated activity saved
        // with step 3 re-shows the restricted dialog even if consent is stored.
        val isWelcomePage = (step == TAG_STEP_INIT)

        // 已同意协议且处于初始状态时直接处理Intent，否则展示对应弹窗
        if (MailPrefs.getInstance().isPolicyAgreed and isWelcomePage) {
            handleIntent()
        } else {
            showWelcomePage(step)
        }
    }

    /**
     * The dialogs are dismissed on destroy so their windows do not outlive the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        basicDialog?.dismiss()
        restrictedDialog?.dismiss()
        userStatementDialog?.dismiss()
    }

    override fun onResume() {
        super.onResume()
        checkForBackupAndRestore()
    }

    // 保存当前的Step状态
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The saved step lets handleCreate re-show the same dialog after recreation.
        outState.putInt(TAG_STEP, step)
    }

    override fun onNewIntent(intent: Intent?) {
        overridePendingTransition(0, 0)
        // Replacing the intent means the next handleIntent call, after consent or a finished
        // restore, reads the new action and extras. Nothing here routes on its own.
        setIntent(intent)
        super.onNewIntent(intent)
    }
    //endregion

    @Suppress("HardCodeSDK", "HardCodeColor")
    companion object {
        //region 关键变量
        const val TAG_STEP = "TAG_STEP"
        /**
         * TAG_STEP_DONE is only passed to onPolicyStepChanged. Within this class, step is assigned
         * only the INIT, USER, RESTRICTED and BASIC values or whatever value was saved in the
         * bundle.
         */
        const val TAG_STEP_DONE = 1
        const val TAG_STEP_RESTRICTED = 3
        const val TAG_STEP_BASIC = 4
        private const val TAG_STEP_INIT = 0
        private const val TAG_STEP_USER = 1
        private const val TAG = "WelcomeActivity"
        /**
         * Intent action that sends launches straight to the account chooser, or to scheduling when
         * paired with the calendar marker.
         */
        private const val ACTION_CREATE_ACCOUNT = "com.android.email.CREATE_ACCOUNT"
        /**
         * Compared against the FROM_SCHEDULE string extra in handleIntent.
         */
        private const val LOGIN_FROM_CALENDAR = "CALENDAR"
        //endregion
    }
}
