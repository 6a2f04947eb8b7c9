/*
 * Builds and starts the intents that move the user between the welcome, add-account,
 * choose-account, schedule, login, protocol-settings and help screens. Whether the policy was
 * agreed in MailPrefs decides if the no-account and account-manager entry points open the welcome
 * page or go straight on. Extras use plain string keys, so each receiving activity must read the
 * same literals. The schedule and choose-account builders also set the observer flag in
 * CommonEmailRepository, so building one of these intents changes shared state even if it is never
 * started. Most start helpers only wrap a builder and call startActivity.
 */
package com.android.email.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.annotation.VisibleForTesting
import com.android.email.login.activity.EmailChooseActivity
import com.android.email.login.activity.EmailScheduleActivity
import com.android.email.login.activity.LoginActivity
import com.android.email.login.activity.LoginAddAccountActivity
import com.android.email.login.activity.LoginHelpActivity
import com.android.email.login.activity.LoginSettingsProtocolActivity
import com.android.email.login.activity.WelcomeActivity
import com.android.email.login.model.bean.LoginParamsBean
import com.android.email.login.repository.CommonEmailRepository
import com.android.email.preferences.MailPrefs
import com.android.email.utils.FeedbackUtils
import com.android.email.utils.LogUtils
import com.android.email.utils.ObjectConstructInjector
import com.android.emailcommon.provider.HostAuth

/**
 * 登录页相关的跳转统一管理
 */
object LoginNavigator {
    private const val TAG = "LoginNavigator"

    /**
     * Page mode 0 comes from the no-account path and mode 1 from the add-more and account-manager
     * paths. NEW_TASK is always set because startAddAccountPageMode launches through the
     * application context. When clearTask is true, CLEAR_TASK is added as well, so the target task
     * is emptied before the page opens.
     */
    private fun createAddAccountIntent(context: Context, pageMode: Int, clearTask: Boolean = false): Intent {
        return Intent(context, LoginAddAccountActivity::class.java).apply {
            putExtra("LoginPageMode", pageMode)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (clearTask) {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
        }
    }

    @JvmStatic
    fun createNoAccountIntent(context: Context): Intent {
        // Policy agreed opens add-account in mode 0; otherwise it opens welcome flow mode 2 with
        // no account type.
        val intent = if (MailPrefs.get().isPolicyAgreed()) {
            LogUtils.debug(TAG, "No account , Go add account page.")
            createAddAccountIntent(context, 0)
        } else {
            LogUtils.debug(TAG, "No account , Not agree policy .Go welcome page.")
            createNaviIntent(context, 2, null)
        }
        // Applied to both branches, so either target opens in a new task with any activities above
        // it cleared.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        return intent
    }

    @JvmStatic
    @JvmOverloads
    fun startAddAccountPage(context: Activity) {
        // Uses the defaults: page mode 0 and no task clearing.
        startAddAccountPageMode(context)
    }

    @JvmStatic
    @JvmOverloads
    fun startAddAccountPageMode(
        context: Activity,
        pageMode: Int = 0,
        clearTask: Boolean = false
    ) {
        LogUtils.debug(TAG, "Go add account page . pageMode ${pageMode}.")
        try {
            // Launches from the application context, so the NEW_TASK flag is required. Any
            // Throwable is logged and swallowed, and the caller gets no sign that the launch
            // failed.
            context.applicationContext.startActivity(createAddAccountIntent(context, pageMode, clearTask))
        } catch (t: Throwable) {
            LogUtils.debug(TAG, "Go add account page error: ${t.message}")
        }
    }


    @JvmStatic
    fun startAddMoreAccountPage(context: Context) {
        LogUtils.debug(TAG, "Go add account page for add more account.")
        // Uses mode 1 and the caller's context, and has no try/catch, unlike
        // startAddAccountPageMode.
        context.startActivity(createAddAccountIntent(context, 1))
    }

    @JvmStatic
    fun createScheduleIntent(context: Context, fromSchedule: String?, isOuterExchange: Boolean): Intent {
        val intent = ObjectConstructInjector.newIntent(context, EmailScheduleActivity::class.java)
        intent.putExtra("FROM_SCHEDULE", fromSchedule)
        intent.putExtra("IsOuterExchange", isOuterExchange)
        // Side effect: the repository's observer flag is set as soon as the intent is built,
        // before it is started.
        CommonEmailRepository.getInstance().setCurrentObserverFlag(isOuterExchange, fromSchedule)
        // An outer Exchange flow gets a fresh task with the caller's task cleared; otherwise it
        // stacks on the current task.
        if (isOuterExchange) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
        return intent
    }

    /**
     * Flow mode 2 comes from the no-account path with a null type, and mode 3 comes from the
     * account manager with its account type.
     */
    private fun createNaviIntent(context: Context, flowMode: Int, accountType: String?): Intent {
        val intent = Intent(context, WelcomeActivity::class.java).apply {
            putExtra("FlowMode", flowMode)
            putExtra("FlowAccountType", accountType)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        return intent
    }

    @JvmStatic
    fun createChooseAccountIntent(
        context: Context,
        account: String? = "",
        password: String? = "",
        isOuterExchange: Boolean = false,
        fromSchedule: String? = ""
    ): Intent {
        val intent = ObjectConstructInjector.newIntent(context, EmailChooseActivity::class.java)
        intent.putExtra("LoginEmailAccount", account)
        intent.putExtra("LoginEmailPassword", password)
        intent.putExtra("IsOuterExchange", isOuterExchange)
        intent.putExtra("FROM_SCHEDULE", fromSchedule)
        // Same shared-state side effect as createScheduleIntent.
        CommonEmailRepository.getInstance().setCurrentObserverFlag(isOuterExchange, fromSchedule)
        // Only the outer Exchange flow that does not come from "CALENDAR" clears the task. For
        // example, (true, "CALENDAR") adds no flags, while (true, "") from createAccountIntent
        // adds both.
        if (isOuterExchange && "CALENDAR" != fromSchedule) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
        return intent
    }

    @JvmStatic
    fun createLoginIntent(context: Context): Intent {
        val intent = ObjectConstructInjector.newIntent(context, LoginActivity::class.java)
        // Marks the login as protocol-driven and passes protocol 2 as an Int extra.
        intent.putExtra("LoginUseProtocol", true)
        intent.putExtra("LoginEmailProtocol", 2)
        return intent
    }


    @JvmStatic
    fun createAccountIntent(context: Context, accountType: String): Intent {
        // There are three outcomes. Without policy agreement it opens welcome mode 3 carrying
        // accountType. For "com.android.exchange" it opens choose-account with isOuterExchange
        // true and empty credentials. Any other type opens add-account in mode 1.
        return if (!MailPrefs.get().isPolicyAgreed()) {
            LogUtils.debug(TAG, "Account manager create account , Not agree policy .Go welcome page.")
            createNaviIntent(context, 3, accountType)
        } else {
            if ("com.android.exchange" == accountType) {
                LogUtils.debug(TAG, "Account manager create account , Eas account .Go login page.")
                createChooseAccountIntent(context, "", "", true)
            } else {
                LogUtils.debug(TAG, "Account manager create account , Go add account page.")
                createAddAccountIntent(context, 1)
            }
        }
    }

    @JvmStatic
    fun startScheduleActivity(activity: Activity?, fromSchedule: String?, isOuterExchange: Boolean) {
        // A null activity is silently ignored.
        if (activity != null) {
            activity.startActivity(createScheduleIntent(activity, fromSchedule, isOuterExchange))
        }
    }

    @JvmStatic
    fun startChooseAccountActivity(
        activity: Activity?,
        account: String? = "",
        password: String? = "",
        isOuterExchange: Boolean = false,
        fromSchedule: String? = ""
    ) {
        // A null activity is silently ignored, so no intent is built and the repository flag is
        // left unchanged.
        if (activity != null) {
            activity.startActivity(createChooseAccountIntent(activity, account, password, isOuterExchange, fromSchedule))
        }

    }

    /**
     * Passes the activity through unchanged, which may be null.
     */
    fun sendFeedback(activity: Activity?) {
        FeedbackUtils.startFeedbackHelper(activity)
    }

    /**
     * 打开登录帮助页面
     */
    fun openLoginHelpPage(activity: Activity?, url: String) {
        if (activity != null) {
            val intent = Intent(activity, LoginHelpActivity::class.java)
            intent.putExtra("url", url)
            // The result returns to the activity's onActivityResult under request code 2002; a
            // null activity does nothing.
            activity.startActivityForResult(intent, 2002)
        }
    }

    fun startLoginPage(context: Activity, suffix: String?, protocol: String?, company: String? = null, account: String? = "", password: String? = "") {
        // Logs only suffix, protocol and company, never the account or password.
        LogUtils.debug(TAG, "Go login page, suffix:" + suffix + ", protocol:" + protocol + ", category:" + company + ".")
        context.startActivity(createLoginIntentWithCredentials(context, suffix, protocol, company, account, password))
    }

    /**
     * 用 LoginParamsBean 中的登录参数进入登录页面
     */
    fun startLoginPageWithParams(activity: Activity, params: LoginParamsBean) {
        // Copies every LoginParamsBean field under the same keys the other login builders use, so
        // LoginActivity reads all entry paths the same way.
        val intent = ObjectConstructInjector.newIntent(activity, LoginActivity::class.java).apply {
            putExtra("LoginEmailAccount", params.account)
            putExtra("LoginEmailPassword", params.password)
            putExtra("LoginUseProtocol", params.useProtocol)
            putExtra("LoginHostAuthRecv", params.recvAuth)
            putExtra("LoginHostAuthSend", params.sendAuth)
            putExtra("LoginEmailProtocol", params.protocolType)
            putExtra("LoginForceManualConfig", params.forceManualConfig)
            putExtra("LoginEmailSuffix", params.suffix)
            putExtra("IsOuterExchange", params.isOuterExchange)
            putExtra("FROM_SCHEDULE", params.fromSchedule)
        }
        activity.startActivity(intent)
    }

    @JvmStatic
    fun startLoginSettingsProtocolPage(activity: Activity, account: String?, password: String?, receiveHostAuth: HostAuth?, sendHostAuth: HostAuth?) {
        // Passes the credentials and both receive and send HostAuth objects on to the protocol
        // settings page.
        val intent = ObjectConstructInjector.newIntent(activity, LoginSettingsProtocolActivity::class.java).apply {
            putExtra("LoginEmailAccount", account)
            putExtra("LoginEmailPassword", password)
            putExtra("LoginHostAuthRecv", receiveHostAuth)
            putExtra("LoginHostAuthSend", sendHostAuth)
        }
        activity.startActivity(intent)
    }

    @VisibleForTesting
    fun createLoginIntentWithCredentials(
        context: Context,
        suffix: String?,
        protocol: String?,
        category: String?,
        account: String?,
        password: String?
    ): Intent {
        // startLoginPage reaches this with company as category, which is stored under
        // "LoginEmailCategory".
        val intent = ObjectConstructInjector.newIntent(context, LoginActivity::class.java)
        intent.putExtra("LoginEmailSuffix", suffix)
        intent.putExtra("LoginEmailProtocol", protocol)
        intent.putExtra("LoginEmailCategory", category)
        intent.putExtra("LoginEmailAccount", account)
        intent.putExtra("LoginEmailPassword", password)
        return intent
    }

}
