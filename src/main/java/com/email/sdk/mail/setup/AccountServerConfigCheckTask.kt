/*
 * Runs a login check of an account's incoming and outgoing server settings on a background
 * coroutine and reports each stage to a callback. start() picks the manual path (check) or the
 * automatic path (autoCheck) from checkFlags. Both paths use checkIncoming, which validates
 * through MailStore and turns the result bundle into an optional MessagingException, and
 * checkOutgoing, which signals failure only by throwing. The wrapper methods catch those
 * exceptions and pass them on as returned values, and onCheckFinished maps the final value to a
 * LoginState. The account, setupData, fallbackAllowed and checkStartTime are shared and changed
 * across these steps.
 */
package com.email.sdk.mail.setup

import com.email.sdk.core.MailActionHandler
import com.email.sdk.coroutines.CoroutineContexts
import com.email.sdk.customUtil.sdk.Bundle2
import com.email.sdk.customUtil.sdk.ContentValues2
import com.android.emailcommon.mail.AuthenticationFailedException
import com.android.emailcommon.mail.CertificateValidationException
import com.android.emailcommon.mail.MessagingException
import com.email.sdk.mail.preferences.AccountPreferences
import com.email.sdk.mail.store.MailStore
import com.email.sdk.mail.store.RemoteStore
import com.email.sdk.provider.Account2
import com.email.sdk.provider.HostAuth as HostAuth2
import com.email.sdk.provider.Policy
import com.email.sdk.provider.Utilities
import com.email.sdk.service.MailServiceProxy
import com.email.sdk.utils.Logger2
import com.android.email.login.utils.AccountMatcher
import com.email.sdk.utils.ProviderUtils
import com.email.sdk.utils.getCurrentTimeMillis
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 配置服务器的登录收发测试异步类
 */
class AccountServerConfigCheckTask (
    val setupData: SetupData,
    val checkFlags: Int,
    private var callback: ConfigCheckStateCallback?,
) {
    /** 标志-是否取消检测 */
    private var cancelled: Boolean = false
    /** 待检测的账户 */
    val account : Account2 = setupData.account!!
    /**
     * Holds the wall-clock start time set in start(). onCheckFinished overwrites it with the
     * elapsed milliseconds, e.g. a start of 1000 and a finish at 4500 leave 3500.
     */
    private var checkStartTime: Long = 0L
    /** 账户邮件地址 */
    private val emailAddress : String? = account.emailAddress
    /**
     * Receiving server address captured at construction. It is used as the message of the
     * security-policy exceptions built in checkIncoming.
     */
    val incomingAddress : String? = account.hostAuthRecv?.address
    /** 用户名 */
    private val incomingUsername: String? = if (account.hostAuthRecv == null) "" else account.hostAuthRecv?.login
    private val logTag : String = "AccountConfigCheckTask"
    /** 是否允许回退操作 */
    var fallbackAllowed : Boolean = false

    /**
     * Receives each stage. canGoBack carries fallbackAllowed, which check() sets to true only
     * while the outgoing server is being tested.
     */
    interface ConfigCheckStateCallback{
        fun onStateChanged(setupData: SetupData, progress: LoginState,  account: Account2, result: MessagingException?, canGoBack: Boolean)
    }

    /**
     * States emitted here are STATE_CHECK_INCOMING and STATE_CHECK_OUTGOING through notifyState,
     * and one final STATE_CHECK_OK, STATE_CHECK_ERROR, STATE_CHECK_SHOW_SECURITY,
     * STATE_AUTODISCOVER_RESULT or STATE_AUTODISCOVER_AUTH_DIALOG from onCheckFinished.
     */
    enum class LoginState{
        STATE_START,
        STATE_CHECK_AUTODISCOVER,
        STATE_CHECK_INCOMING,
        STATE_CHECK_OUTGOING,
        STATE_CHECK_OK,
        STATE_CHECK_SHOW_SECURITY,
        STATE_CHECK_ERROR,
        STATE_AUTODISCOVER_AUTH_DIALOG,
        STATE_AUTODISCOVER_RESULT,
        STATE_FINISH
    }

    /**
     * Every cancellation test in the task goes through here, so each one is logged with the
     * current flag.
     */
    private fun isCancelled() :Boolean{
        Logger2.d(logTag, "isCancelled:${cancelled},  ${this}")
        return cancelled
    }

    /**
     * A null result and a security-policy result both count as passing, because the policy case
     * leads to STATE_CHECK_SHOW_SECURITY rather than to an error.
     */
    private fun isNoErrorOrSecurity(ex: MessagingException?): Boolean{
        return if(ex == null) true else ex.getExceptionType() == MessagingException.SECURITY_POLICIES_REQUIRED
    }

    private fun reportProgress(targetAccount: Account2, progress: LoginState, result: MessagingException?){
        // The account is written back to setupData before the cancellation test, so this happens
        // even for a cancelled task.
        this@AccountServerConfigCheckTask.setupData.account = targetAccount
        if (isCancelled()) return
        if(callback != null){
            CoroutineContexts.appScope().launch {
                // Delivery is asynchronous on the app scope. fallbackAllowed is read when this
                // coroutine runs, not when reportProgress was called.
                callback?.onStateChanged(this@AccountServerConfigCheckTask.setupData, progress, account, result, fallbackAllowed)
            }
        }
    }

    /** 自动设置 */
    private suspend fun autoCheck(): MessagingException? {
        var result: MessagingException? = null
        //检测收件配置
        if((this@AccountServerConfigCheckTask.checkFlags and (1 shl 0) != 0)){
            // Bit 0 enables the incoming check. Bit 4 picks the automatic mode list [1, 9] over
            // the manual list [2, 10, 0] in checkIncomingWithRetry.
            val autoSetupIncoming = (this@AccountServerConfigCheckTask.checkFlags and (1 shl 4) != 0)
            notifyState(LoginState.STATE_CHECK_INCOMING)
            result = checkIncomingWithRetry(autoSetupIncoming)
            // Stops on a real failure. A security-policy result falls through, so the outgoing
            // server is still tested.
            if (!isNoErrorOrSecurity(result)) return result
        }
        val accountInfo = if (account.hostAuthRecv != null) MailServiceProxy.getAccountInfo(account.hostAuthRecv?.protocol) else null
        // This parses as (info present and unavailable) or (bit 1 clear). Either way the outgoing
        // check is skipped and the incoming result is returned.
        if(accountInfo != null && !accountInfo.isAvailable() || (this@AccountServerConfigCheckTask.checkFlags and (1 shl 1)) == 0){
            return result
        }
        // A cancellation here returns null, which drops any security result from the incoming
        // step.
        if (isCancelled()) return null
        Logger2.d(logTag, "Begin check of outgoing email settings")
        val autoSetupOutgoing: Boolean = (this@AccountServerConfigCheckTask.checkFlags and (1 shl 5)) != 0
        notifyState(LoginState.STATE_CHECK_OUTGOING)
        // Authentication errors are removed by ignoreRecoverableError when the account's
        // preference is disabled, so they do not fail the check.
        val outgoingResult = ignoreRecoverableError(checkOutgoingWithRetry(autoSetupOutgoing))
        // An outgoing error wins; otherwise the incoming result is kept. For example, an incoming
        // SECURITY_POLICIES_REQUIRED plus an outgoing success returns the security exception.
        return outgoingResult ?: result
    }

    /** 自动设置，收件*/
    private suspend fun autoCheckIncoming(): MessagingException? {
        var result: MessagingException? = null
        // A cancelled task yields null, which the retry loop treats as a pass.
        if (isCancelled()) {
            return null
        }
        // Turns a thrown MessagingException into a return value so the retry loop can compare
        // results. Other exception types still propagate.
        try {
            result = this@AccountServerConfigCheckTask.checkIncoming()
        }catch (ex: MessagingException){
            result = ex
            return result
        }
        return result
    }

    /** 自动设置，收件（带重试机制）*/
    private suspend fun checkIncomingWithRetry(autoSetupIncoming: Boolean): MessagingException? {
        var result: MessagingException? = null
        // When bit 7 is set, each failed attempt is followed by a second attempt that uses the
        // email address as the username.
        val tryAccountOnly = (this@AccountServerConfigCheckTask.checkFlags and (1 shl 7)) != 0
        val hostAuth: HostAuth2 = account.getOrCreateHostAuthRecv()
        val hostAddress:String? = hostAuth.getAddresses()?.get(0)
        val accountEmail: String? = account.emailAddress
        // Each mode value is written to hostAuth.attemptMode before its attempt, and at most two
        // attempts run per mode.
        val modes:IntArray = if(autoSetupIncoming) intArrayOf(1, 9) else intArrayOf(2, 10, 0)
        for(tryIndex:Int in modes.indices){
            if(tryIndex > 0){
                // From the second mode on, the username is reset to the first host address. This
                // replaces any email-address username left by an earlier retry.
                hostAuth.setUsername(hostAddress)
            }
            hostAuth.attemptMode = modes[tryIndex]
            result = this@AccountServerConfigCheckTask.autoCheckIncoming()
            // 手动模式的最后一种方式：有任何异常都以邮件地址重试
            val failed = if (!autoSetupIncoming && tryIndex == modes.size - 1) result != null else !isNoErrorOrSecurity(result)
            if(failed && tryAccountOnly){
                hostAuth.setUsername(accountEmail)
                hostAuth.attemptMode = modes[tryIndex]
                result = this@AccountServerConfigCheckTask.autoCheckIncoming()
            }
            // Returns on the first passing attempt; otherwise the loop ends with the last
            // attempt's error. For example, the automatic path with bit 7 set tries mode 1 twice,
            // then mode 9 twice.
            if(isNoErrorOrSecurity(result)) return result
        }
        return result
    }

    /** 自动设置，发件 */
    private suspend fun autoCheckOutgoing(): MessagingException? {
        if (isCancelled()) {
            return null
        }
        var result: MessagingException?
        try {
            // checkOutgoing signals failure only by throwing, so finishing the call means success
            // and yields null.
            this@AccountServerConfigCheckTask.checkOutgoing()
        }catch (ex: MessagingException){
            result = ex
            return result
        }
        return null
    }

    /** 自动设置，发件（带重试机制）*/
    private suspend fun checkOutgoingWithRetry(autoSetupOutgoing: Boolean): MessagingException? {
        var result: MessagingException? = null
        val tryAccountOnly = (this@AccountServerConfigCheckTask.checkFlags and (1 shl 7)) != 0
        val hostAuth: HostAuth2 = account.getOrCreateHostAuthSend()
        val hostAddress:String? = hostAuth.getAddresses()?.get(0)
        val accountEmail: String? = account.emailAddress
        // Mirrors checkIncomingWithRetry, but only null counts as success because the outgoing
        // check has no security-policy result.
        val modes:IntArray = if(autoSetupOutgoing) intArrayOf(1, 9) else intArrayOf(2, 10, 0)
        for(tryIndex:Int in modes.indices){
            if(tryIndex > 0){
                hostAuth.setUsername(hostAddress)
            }
            hostAuth.attemptMode = modes[tryIndex]
            result = this@AccountServerConfigCheckTask.autoCheckOutgoing()
            if(result != null && tryAccountOnly){
                hostAuth.setUsername(accountEmail)
                hostAuth.attemptMode = modes[tryIndex]
                result = this@AccountServerConfigCheckTask.autoCheckOutgoing()
            }
            if(result == null) return result
        }
        return result
    }

    /** 手动设置 */
    private suspend fun check():MessagingException?{
        var result : MessagingException? = null
        // In the manual path, the email-address retry in each step fires only on a thrown
        // MessagingException, not on an error returned by checkIncoming.
        val tryAccountOnly = (this@AccountServerConfigCheckTask.checkFlags and (1 shl 7)) != 0
        try{
            if(this@AccountServerConfigCheckTask.checkFlags and (1 shl 0) != 0){
                //收件检测
                if(this@AccountServerConfigCheckTask.isCancelled()) return result
                // fallbackAllowed stays false during the incoming step and is true while the
                // outgoing step runs. An outgoing exception therefore leaves it true for the error
                // filter below.
                this@AccountServerConfigCheckTask.fallbackAllowed = false
                Logger2.d(logTag, "Begin check of incoming email settings")
                notifyState(LoginState.STATE_CHECK_INCOMING)
                if(tryAccountOnly){
                    result = try {
                        this@AccountServerConfigCheckTask.checkIncoming()
                    } catch (ex: MessagingException) {
                        //失败后以邮件地址作为用户名重试
                        this@AccountServerConfigCheckTask.account.getOrCreateHostAuthRecv().setUsername(this@AccountServerConfigCheckTask.account.emailAddress)
                        this@AccountServerConfigCheckTask.checkIncoming()
                    }
                } else {
                    result = this@AccountServerConfigCheckTask.checkIncoming()
                }
                // Returning here skips the authentication filter below, so any incoming error or
                // security result is reported unchanged.
                if(result != null){
                    //检测异常
                    return result
                }
            }
            val accountInfo = if (account.hostAuthRecv != null) MailServiceProxy.getAccountInfo(account.hostAuthRecv?.protocol) else null
            // Protocol info marked unavailable, or a clear bit 1, ends the check as a success
            // without testing the outgoing server.
            if(accountInfo != null && !accountInfo.isAvailable()) return null
            if(((this@AccountServerConfigCheckTask.checkFlags) and (1 shl 1)) == 0)  return null
            //发件检测
            if(isCancelled()) return result
            Logger2.d(logTag, "Begin check of outgoing email settings")
            notifyState(LoginState.STATE_CHECK_OUTGOING)
            this@AccountServerConfigCheckTask.fallbackAllowed = true
            if(tryAccountOnly){
                try {
                    this@AccountServerConfigCheckTask.checkOutgoing()
                } catch (ex: MessagingException) {
                    //失败后以邮件地址作为用户名重试
                    this@AccountServerConfigCheckTask.account.getOrCreateHostAuthSend().setUsername(this@AccountServerConfigCheckTask.account.emailAddress)
                    this@AccountServerConfigCheckTask.checkOutgoing()
                }
            } else {
                this@AccountServerConfigCheckTask.checkOutgoing()
            }
            // Reached only if the outgoing step finished without throwing.
            this@AccountServerConfigCheckTask.fallbackAllowed = false
        }catch (messagingException: MessagingException){
            result = messagingException
        }catch (messagingException: Exception){
            // Any other exception is wrapped with type 0, so the caller always gets a
            // MessagingException.
            result = MessagingException(0, messagingException.message)
        }
        //异常处理
        if(result != null) {
            try {
                val excepType = result.getExceptionType()
                // AUTH_REQUIRED is dropped whenever the preference is disabled.
                // AUTHENTICATION_FAILED is dropped only when it was thrown during the outgoing
                // step, e.g. an outgoing login failure with the preference disabled makes the
                // check pass.
                if(excepType != MessagingException.AUTH_REQUIRED){
                    if(excepType == MessagingException.AUTHENTICATION_FAILED && fallbackAllowed && !Utilities.isPreferenceEnabled(this@AccountServerConfigCheckTask.account.emailAddress)) return null
                }else if (!Utilities.isPreferenceEnabled(this@AccountServerConfigCheckTask.account.emailAddress)) {
                    return null
                }
                result.printStackTrace()
            } catch (ignore: Exception) {}
            return result
        }
        return result
    }

    /** 校验收邮件服务器信息*/
    private suspend fun checkIncoming(): MessagingException?{
        // Validation results come back as a bundle rather than as exceptions, and a missing bundle
        // becomes a type-0 error.
        val store: MailStore = MailStore.getStore(this@AccountServerConfigCheckTask.account)
        val bundle : Bundle2? = store.validate()
        if(bundle == null){
            return MessagingException(0)
        }
        //是否支持push
        this@AccountServerConfigCheckTask.account.supportIdel = bundle.getBoolean("validate_bundle_idel", false)
        // Idle support and protocol version are copied onto the account before the result code is
        // examined, so they are set even on failure.
        this@AccountServerConfigCheckTask.account.protocolVersion = bundle.getString("validate_protocol_version")
        var resultCode = bundle.getInt("validate_result_code");
        val redirectAddress: String? = bundle.getString("validate_redirect_address")
        if(redirectAddress != null) {
            //更新服务器地址
            this@AccountServerConfigCheckTask.account.hostAuthRecv?.redirectAddress = redirectAddress
        }
        if(resultCode != MessagingException.CLIENT_CERTIFICATE_ERROR){
            MailActionHandler.instance.handleAction(true, 260, this@AccountServerConfigCheckTask.account.id)
        }
        // For an account that is already saved, a policy requirement is treated as success, so
        // only unsaved accounts get a security-policy result from here.
        if(resultCode == MessagingException.SECURITY_POLICIES_REQUIRED && this@AccountServerConfigCheckTask.account.isSaved()){
            resultCode = MessagingException.NO_ERROR
        }
        if(resultCode == MessagingException.NO_ERROR ){
            //无错误，清除安全设置
            val accountEmail:String = this@AccountServerConfigCheckTask.account.emailAddress!!
            AccountPreferences.getInstance(accountEmail).setSecurityPending(false);
            // Bit 16 (value 65536) of the account flags is cleared, and the fields from
            // toContentValues are written back through account.update.
            if(this@AccountServerConfigCheckTask.account.flags and (1 shl 16) == 65536){
                this@AccountServerConfigCheckTask.account.flags = this@AccountServerConfigCheckTask.account.flags and (1 shl 16).inv()
                val updateContentValue = this@AccountServerConfigCheckTask.toContentValues(this@AccountServerConfigCheckTask.account)
                this@AccountServerConfigCheckTask.account.update(updateContentValue)
                val actionHandler = MailActionHandler.instance
                actionHandler.handleAction(true, 64, this@AccountServerConfigCheckTask.account.id)
            }
        }
            //异常信息
            return if(resultCode == MessagingException.SECURITY_POLICIES_REQUIRED){
                // The policy from the bundle is stored on setupData for the security step, and the
                // returned exception carries the incoming address.
                setupData.setPolicy(bundle.get("validate_policy_set") as Policy?)
                MessagingException(resultCode!!, incomingAddress);
            }else if(resultCode == MessagingException.SECURITY_POLICIES_UNSUPPORTED){
                MessagingException(resultCode, incomingAddress, (bundle.get("validate_policy_set") as Policy).getUnsupportedPolicies()?.split("\u0001")?.toTypedArray())
            }else if(resultCode == MessagingException.NO_ERROR){
                null
            }else{
                MessagingException(resultCode, bundle.getString("validate_error_message"))
            }
    }

    /** 校验发送邮件服务器信息*/
    @Throws(AuthenticationFailedException::class, CertificateValidationException::class)
    private suspend fun checkOutgoing() {
        // Opens the remote store, checks its settings and opens it again. Any failure propagates
        // as an exception, and there is no result value to inspect.
        val store: RemoteStore = RemoteStore.create(this@AccountServerConfigCheckTask.account)
        store.open()
        store.checkSettings()
        store.open()
    }

    /**
     * Called only from autoCheck. Authentication errors become null when the account's preference
     * is disabled, and other errors pass through unchanged.
     */
    private fun ignoreRecoverableError(ex: MessagingException?): MessagingException? {
        if(ex != null){
            val excepType: Int = ex!!.getExceptionType()
            if((excepType == MessagingException.AUTH_REQUIRED || excepType == MessagingException.AUTHENTICATION_FAILED) && !Utilities.isPreferenceEnabled(this@AccountServerConfigCheckTask.account.emailAddress)){
                return null
            }
        }
        return ex
    }

    /**
     * Returns without reporting when cancelled, so in that case the callback never sees a final
     * state.
     */
    fun onCheckFinished(result: MessagingException?){
        if(this@AccountServerConfigCheckTask.isCancelled()) return
        // Converts the stored start time into the elapsed duration in place, so later reads of
        // checkStartTime in this method see the duration.
        this@AccountServerConfigCheckTask.checkStartTime = getCurrentTimeMillis() - this@AccountServerConfigCheckTask.checkStartTime
        val startTime = this@AccountServerConfigCheckTask.checkStartTime
        //上报账号配置日志
        if(result == null){
            // Success is reported with status 1 before STATE_CHECK_OK is sent.
            SetupReporter.report(setupData, emailAddress, startTime, ProviderUtils.toProtocolName(this@AccountServerConfigCheckTask.account.type), 1)
            this@AccountServerConfigCheckTask.reportProgress(this@AccountServerConfigCheckTask.account, LoginState.STATE_CHECK_OK, null)
            val accountId = setupData.account?.id ?: -1L
            MailActionHandler.instance.handleAction(true, 64, accountId)
        }else{
            var loginState = LoginState.STATE_CHECK_ERROR
            when(result.exceptionType){
                MessagingException.SECURITY_POLICIES_REQUIRED -> {
                    loginState = LoginState.STATE_CHECK_SHOW_SECURITY;
                    // A security-policy result is also reported with status 1, the same as
                    // success.
                    SetupReporter.report(setupData, emailAddress, this@AccountServerConfigCheckTask.checkStartTime, ProviderUtils.toProtocolName(this@AccountServerConfigCheckTask.account.type), 1)
                }
                MessagingException.AUTODISCOVER_AUTHENTICATION_RESULT ->{loginState = LoginState.STATE_AUTODISCOVER_RESULT}
                MessagingException.AUTODISCOVER_AUTHENTICATION_FAILED ->{loginState = LoginState.STATE_AUTODISCOVER_AUTH_DIALOG}
            }
            val accountEmailAddress = this@AccountServerConfigCheckTask.account.emailAddress
            // For OAuth addresses on OAuth accounts, an authentication failure goes to the auth
            // dialog state instead of the plain error state.
            if(AccountMatcher.isOAuthAddress(accountEmailAddress!!) && this@AccountServerConfigCheckTask.account.isOAuth() && result.exceptionType == MessagingException.AUTHENTICATION_FAILED){
                loginState = LoginState.STATE_AUTODISCOVER_AUTH_DIALOG
            }
            this@AccountServerConfigCheckTask.reportProgress(this@AccountServerConfigCheckTask.account, loginState, result)
        }
    }

    /** 通知监听器状态变化 */
    fun notifyState(vararg progress: LoginState){
        if (this.isCancelled()) return
        // Only the first state passed is reported, so at least one must be given.
        reportProgress(this@AccountServerConfigCheckTask.account, progress[0], null)
    }

    fun start(){
        // Runs on the IO dispatcher. Bit 6 of checkFlags selects autoCheck; when it is clear,
        // check runs.
        CoroutineContexts.appScope().launch(Dispatchers.IO) {
            checkStartTime = getCurrentTimeMillis()
            val checkResult : MessagingException?
            if((this@AccountServerConfigCheckTask.checkFlags and (1 shl 6)) == 0){
                //手动设置
                checkResult = check()
            }else{
                //自动设置
                checkResult = autoCheck()
            }
            // Runs on the same IO coroutine, and reportProgress then relaunches the callbacks on
            // the app scope.
            onCheckFinished(checkResult)
        }
    }

    /**
     * Collects the account fields that checkIncoming writes back after clearing a flag. Fields not
     * listed here are not part of that update.
     */
    fun toContentValues(account: Account2): ContentValues2{
        val contentValue : ContentValues2 = ContentValues2()
        contentValue.putString("displayName", account.displayName)
        contentValue.putString("senderName", account.senderName)
        contentValue.putString("signature", account.signature)
        contentValue.putInt("syncInterval", account.syncInterval)
        contentValue.putInt("flags", account.flags)
        contentValue.putInt("syncLookback", account.syncLookback)
        contentValue.putString("securitySyncKey", account.securitySyncKey)
        contentValue.putInt("type", account.type)
        return contentValue
    }
}
