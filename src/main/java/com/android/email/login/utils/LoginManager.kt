/*
 * Runs a background login check for one account and reports the outcome to a registered callback
 * through one shared manager. A caller sets the account with setAccount and registers a callback
 * with setRequestLoginCallback. It then calls startAccountCheck, which cancels any earlier
 * AccountCheckTask and starts a new one on that same Account object. The task checks the incoming
 * server settings, then the outgoing sender when the service uses SMTP. If that fails, it retries
 * with each of the account's server configs until one gives a final result, the 60-second deadline
 * passes or the task is cancelled. Its onSuccess turns the result into a numeric state for
 * reportProgress, which picks the callback method, and hands successful or policy-required
 * settings with the elapsed time to PushAccountConfig.
 */
package com.android.email.login.utils

import android.content.Context
import android.os.Looper
import android.os.Parcelable
import android.text.TextUtils
import com.android.email.EmailApplication
import com.android.email.mail.Sender
import com.android.email.mail.Store
import com.android.email.service.EmailServiceUtils
import com.android.email.utils.AccountUtils
import com.android.email.utils.LogUtils
import com.android.emailcommon.mail.MessagingException
import com.android.emailcommon.provider.Account
import com.android.emailcommon.provider.Policy
import com.android.emailcommon.provider.ServerConfig
import com.android.emailcommon.utility.EmailAsyncTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.lang.ref.SoftReference
import java.lang.ref.WeakReference

class LoginManager(private val context: Context?) {

    companion object {
        /**
         * Built on first access under a lock, so every caller shares one manager and therefore one
         * account, one callback and one tracked task.
         */
        private val sInstance: Lazy<LoginManager> = lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            LoginManager(EmailApplication.getApplication())
        }
        val instance: LoginManager by sInstance
    }

    /**
     * Receives the outcome chosen by reportProgress; one method is called per report, and none
     * when the state is not mapped or the callback is gone.
     */
    interface IReqLoginCallback {
        fun onLoginSuccess()
        fun onLoginError(ex: MessagingException?)
        fun onSecurityPoliciesRequired()
        fun onLoginFailed(
            error: String?,
            needOpenExchangeSetting: Boolean,
        )
    }

    /**
     * Held softly, so the callback can be reclaimed under memory pressure; reports made after that
     * are dropped without notice.
     */
    private var callbackRef: SoftReference<IReqLoginCallback>? = null
    /**
     * The task that the next startAccountCheck cancels; a finished task stays referenced here
     * until it is replaced.
     */
    private var accountCheckTask: AccountCheckTask? = null
    /**
     * An empty Account until setAccount replaces it; the task reads and rewrites this same object
     * while it runs.
     */
    private var account = Account()

    /**
     * Cancels the previous check with interruption before starting a fresh one, so only the newest
     * task started here is tracked; the returned task lets the caller cancel it too.
     */
    fun startAccountCheck(): EmailAsyncTask<*, *, *>? {
        accountCheckTask?.cancel(true)
        accountCheckTask = AccountCheckTask(WeakReference(this@LoginManager), account)
        accountCheckTask?.executeParallel()
        return accountCheckTask
    }

    /**
     * Maps a state to a callback: 6 to onLoginError, 5 to onLoginFailed, 4 to onLoginSuccess and 7
     * to onSecurityPoliciesRequired; any other value is only logged. Example: onSuccess sends 5
     * with the policy-required exception built in checkIncoming, whose data is true, so
     * onLoginFailed gets the trimmed message and needOpenExchangeSetting true.
     */
    fun reportProgress(newState: Int, ex: MessagingException?) {
        LogUtils.debug(
            "LoginManager",
            "reportProgress newState->" + newState + ". ex->" + (ex?.message) + "."
        )
        // Read once, so the same callback, or null, serves the whole branch.
        val callback = callbackRef?.get()
        when (newState) {
            6 -> callback?.onLoginError(ex)
            5 -> {
                // Without an exception, the failure is reported with an empty message and the flag
                // false.
                var message: String? = ""
                var needOpenExchangeSetting = false
                if (ex != null) {
                    message = ex.message
                    // A missing data value counts as false.
                    needOpenExchangeSetting = (ex.exceptionData as Boolean?) ?: false
                }
                callback?.onLoginFailed(message?.trim(), needOpenExchangeSetting)
            }

            4 -> callback?.onLoginSuccess()
            7 -> callback?.onSecurityPoliciesRequired()
        }
    }

    class AutoDiscoverResults protected constructor() :
        MessagingException(0)

    /**
     * Does the login check in the background and reports back through onSuccess, reaching the
     * manager only through a weak reference that onCancelled clears.
     */
    class AccountCheckTask(
        private val mCallbackRef: WeakReference<LoginManager>,
        private val mAccount: Account,
    ) : EmailAsyncTask<Void, Int, MessagingException>(null) {
        private val context: Context
        /**
         * Set to start time plus 60 seconds in doInBackground; isLoginSuccessful stops polling
         * once it passes and onSuccess derives the elapsed time from it, and both onSuccess and
         * onCancelled reset it to 0.
         */
        private var deadline = 0L

        init {
            context = EmailApplication.getApplication()
        }

        /**
         * A null config list counts the same as an empty one.
         */
        private fun hasServerConfigs(account: Account) =
            account.mServerConfigs?.isNotEmpty() ?: false
        /**
         * Returns true once the task is cancelled, after posting state 7 to the manager on the
         * main thread, directly when already there and otherwise through a coroutine on
         * Dispatchers.Main; callers then stop and return null.
         */
        private fun cancelTask(): Boolean =
            if (!isCancelled) {
                false
            } else {
                if (Thread.currentThread() == Looper.getMainLooper().thread) {
                    mCallbackRef.get()?.reportProgress(
                        7,
                        null
                    )
                } else {
                    GlobalScope.launch(context = Dispatchers.Main) {
                        mCallbackRef.get()?.reportProgress(
                            7,
                            null
                        )
                    }
                }
                true
            }


        /**
         * Decides whether a result is final, which stops the polling of further server configs. It
         * returns true when the deadline has passed, when the check succeeded (null), or when the
         * error is SECURITY_POLICIES_REQUIRED or AUTHENTICATION_FAILED. Example: an authentication
         * failure on the first config ends the loop and that exception is returned, while an error
         * of any other type moves on to the next config.
         */
        private fun isLoginSuccessful(loginFailedResult: MessagingException?): Boolean {
            LogUtils.debug("LoginManager",
                "endLogin,loginFailedResult：${loginFailedResult == null}")
            if (loginFailedResult != null) {
                LogUtils.debug("LoginManager",
                    "endLogin,loginFailedResult.SECURITY_POLICIES_REQUIRED=7;exceptionType->${loginFailedResult.exceptionType}")
            }

            // 超时 || 登录成功 || 需要安全策略 || 异常类型为5
            return (System.currentTimeMillis() >= deadline || loginFailedResult == null
                || (loginFailedResult.exceptionType
                == MessagingException.SECURITY_POLICIES_REQUIRED)
                || (loginFailedResult.exceptionType
                == MessagingException.AUTHENTICATION_FAILED))
        }

        /**
         * Checks the incoming store, then the outgoing sender, against mAccount's current
         * settings. It returns null on success or cancellation, otherwise the exception describing
         * the failure; on the way it updates mAccount in place from the server's reply.
         */
        private fun checkIncoming(protocol: String): MessagingException? {
            try {
                if (cancelTask()) {
                    return null
                }
                LogUtils.debug("LoginManager", "Begin check of incoming email settings")
                val inStore = Store.getInstance(mAccount, context)
                // Getting no result bundle from the store is reported as an exception of type 0.
                val resultBundle = inStore.checkSettings() ?: return MessagingException(
                    0
                )
                // Stored before applyEasFlags, which reads this version to choose the flags.
                mAccount.mProtocolVersion = resultBundle.getString("validate_protocol_version")
                applyEasFlags(mAccount, protocol)
                var resultCode = resultBundle.getInt("validate_result_code")
                LogUtils.debug("LoginManager", "doInBackground In.result = $resultCode.")
                val realAddress =
                    resultBundle.getString("validate_redirect_address", null)
                // A redirect address from the server replaces the receiving host address, so later
                // checks use it.
                if (realAddress != null) {
                    mAccount.mHostAuthRecv.mAddress = realAddress
                }
                val address = mAccount.mHostAuthRecv?.mAddress
                LogUtils.debug(
                    "LoginManager",
                    "CHECK_INCOMING.resultCode->$resultCode, mProtocolVersion->${mAccount.mProtocolVersion}, mAccount.isSaved->" +
                            "${mAccount.isSaved()}, " +
                            "redirectAddress->$realAddress."
                )
                // Try to recover from a missing Policy
                if (resultCode == MessagingException.SECURITY_POLICIES_REQUIRED
                    && mAccount.isSaved()
                ) {
                    // Applies only to an account that is already saved; an unsaved account still
                    // stops below so the policy can be stored on it.
                    resultCode = MessagingException.NO_ERROR
                }

                // Handle failures of the incoming check first, as we don't want to continue with an invalid connection.
                if (resultCode == MessagingException.SECURITY_POLICIES_REQUIRED) {
                    // Keeps the server's policy on the account and marks it held; the true data on
                    // the returned exception later sets needOpenExchangeSetting in reportProgress.
                    setSecurityPolicy(resultBundle.getParcelable("validate_policy_set"))
                    return MessagingException(resultCode, address, true)
                } else if (resultCode
                    == MessagingException.SECURITY_POLICIES_UNSUPPORTED
                ) {
                    val p =
                        resultBundle.getParcelable<Policy>("validate_policy_set")
                    val unsupported = p?.mProtocolPoliciesUnsupported
                    LogUtils.debug(
                        "LoginManager",
                        "SECURITY_POLICIES_UNSUPPORTED.unsupported->$unsupported"
                    )
                    val supported = unsupported?.split("\u0001")
                    return MessagingException(resultCode, address, supported)
                } else if (resultCode != MessagingException.NO_ERROR) {
                    val errorMessage =
                        resultBundle.getString("validate_error_message")
                    // Any other nonzero code is returned with the server's error message.
                    return MessagingException(resultCode, errorMessage)
                }
                LogUtils.debug("LoginManager", "CHECK_INCOMING.success resultCode->$resultCode")
                val hostAuthRecv = mAccount.mHostAuthRecv
                // The service info decides whether an outgoing check is needed; with no receiving
                // host it is null and the SMTP check is skipped.
                val info =
                    if (hostAuthRecv != null) {
                        LogUtils.debug(
                            "LoginManager",
                            "login mProtocol->" + hostAuthRecv.mProtocol
                        )
                        EmailServiceUtils.getServiceInfo(
                            context,
                            mAccount.mHostAuthRecv.mProtocol
                        )
                    } else {
                        null
                    }
                // Checked again because the task may have been cancelled while the incoming check
                // ran.
                if (cancelTask()) {
                    return null
                }
                LogUtils.debug("LoginManager",
                    "check outgoing.useSmtp->${info?.usesSmtp ?: false}")
                // Opening the sender is the test itself: an exception thrown by open is caught
                // below and returned as the result.
                if (info != null && info.usesSmtp) {
                    LogUtils.debug("LoginManager", "Begin check of outgoing email settings")
                    val outStore = Sender.getInstance(context, mAccount)
                    // Closing first, then opening and closing again, starts from no open
                    // connection and leaves none behind.
                    outStore.close() // close before open

                    LogUtils.debug("LoginManager", "close before open")
                    outStore.open()
                    LogUtils.debug("LoginManager", "open sender success")
                    outStore.close() //close after open
                }
                return null
            } catch (e: MessagingException) {
                LogUtils.error("LoginManager",
                    "Exception.exceptionType->${e.exceptionType}, msg->${e.message}")
                // Failures are returned rather than rethrown, so doInBackground can go on to the
                // next server config.
                return e
            }
        }

        /**
         * Ignores null and non-Policy values; the hold flag is added with or, so setting it twice
         * leaves it set.
         */
        private fun setSecurityPolicy(parcelable: Parcelable?) {
            if (parcelable != null && parcelable is Policy) {
                mAccount.mPolicy = parcelable
                mAccount.mFlags = (mAccount.mFlags
                    or Account.FLAGS_SECURITY_HOLD)
                LogUtils.debug("LoginManager","setSecurityPolicy.account->$mAccount")
            }
        }

        /**
         * Acts only for the eas protocol: it clears bit 0x100, then sets 0x100 alone, or 0x1980
         * (which includes 0x100) when the protocol version parses to 12.0 or more. Example:
         * version 14.1 gives base or 0x1980, while 2.5, null or an unparseable version gives base
         * or 0x100.
         */
        private fun applyEasFlags(account: Account, protocol: String) {
            if (TextUtils.equals("eas", protocol)) {
                // 先清除0x100位，再按协议版本重新设置
                val baseFlags = account.getFlags() and 0x100.inv()
                var flag: Int = baseFlags or 0x100
                LogUtils.debug("LoginManager",
                    "account.mProtocolVersion->${account.mProtocolVersion}")

                try {
                    val version = account.mProtocolVersion
                    if (version != null && version.toDouble() >= 12.0) {
                        flag = baseFlags or 0x1980
                    }
                } catch (e: NumberFormatException) {
                    // A version that is not a number keeps the 0x100 choice instead of failing the
                    // check.
                    LogUtils.error("LoginManager",
                        "Exception thrown parsing the protocol version: ${e.message}.")
                }
                account.setFlags(flag)
            }
        }

        /**
         * Runs one check with the current settings, then polls the account's server configs only
         * when that first result is not final. Example: with configs A, B and C, where the first
         * check and A fail with other error types and B succeeds, it applies A, then B, stops and
         * returns null without trying C.
         */
        override fun doInBackground(vararg params: Void): MessagingException? {
            //增加60秒变量，用于超时判定
            deadline = System.currentTimeMillis() + 60 * 1000
            var loginFailedResult: MessagingException? = null
            val protocol = mAccount.getProtocol(context)
            // Without a protocol no server is contacted, and an exception of type 0 is returned.
            if (protocol == null) {
                LogUtils.warn("LoginManager", "AccountCheckTask protocol is null")
                loginFailedResult = MessagingException(0)
            } else {
                loginFailedResult = checkIncoming(protocol)
                if (!hasServerConfigs(mAccount)
                    || isLoginSuccessful(loginFailedResult)
                ) {
                    LogUtils.debug("LoginManager", "NoPollingServerConfigs,login is successful?->${loginFailedResult == null}")
                } else {
                    LogUtils.debug("LoginManager", "Polling count?->${mAccount.mServerConfigs.size}")
                    // Iterates over a copy, so any change to mServerConfigs while configs are
                    // applied cannot disturb the loop.
                    val tempList: MutableList<Any> = ArrayList()
                    tempList.addAll(mAccount.mServerConfigs)
                    for (tempDefine in tempList) {
                        if (isCancelled) {
                            LogUtils.debug("LoginManager", "AccountCheckTask cancelled")
                            break
                        }
                        // Overwrites mAccount's settings with this config before checking; the
                        // last config tried stays applied when the loop ends.
                        ServerConfig.applyServerConfig(
                            mAccount, tempDefine as ServerConfig
                        )
                        loginFailedResult = checkIncoming(protocol)
                        if (isLoginSuccessful(loginFailedResult)) {
                            LogUtils.debug("LoginManager", "pollingServerConfigs,login is successful or required security")
                            break
                        }
                    }
                    LogUtils.debug("LoginManager", "PollingServerConfigs,login is successful?->${loginFailedResult == null}")
                }
            }
            // The last result wins: when every config fails, the failure from the last one tried
            // is returned.
            return loginFailedResult
        }

        /**
         * Resets the deadline and drops the manager reference, so nothing from this task reaches
         * the manager afterwards.
         */
        override fun onCancelled(ex: MessagingException?) {
            super.onCancelled(ex)
            deadline = 0L
            mCallbackRef.clear()
        }

        override fun onSuccess(loginFailedResult: MessagingException?) {
            super.onSuccess(loginFailedResult)
            LogUtils.debug("LoginManager", "AccountCheckTask #onSuccess.")
            // Gives the elapsed time of the check, since now plus 60000 minus the deadline equals
            // now minus the start time. Example: started at 1000 ms (deadline 61000) and finished
            // at 5000 gives 5000 + 60000 - 61000 = 4000 ms.
            val consumptionTime = System.currentTimeMillis() + 60 * 1000 - deadline
            deadline = 0L
            val manager = mCallbackRef.get()
            if (loginFailedResult != null) {
                // Any error other than a policy requirement reports state 6 and pushes nothing.
                var newState = 6
                if (loginFailedResult
                        .exceptionType
                    == MessagingException.SECURITY_POLICIES_REQUIRED
                ) {
                    // A policy requirement reports state 5 and, like a success, pushes the
                    // settings and timing.
                    newState = 5

                    val accountMail = mAccount.mEmailAddress
                    PushAccountConfig.instance.push(
                        accountMail,
                        mAccount.getOrCreateHostAuthRecv(context),
                        mAccount.getOrCreateHostAuthSend(context),
                        consumptionTime
                    )
                }
                manager?.reportProgress(
                    newState, loginFailedResult
                )
            } else {
                // Success is reported before the settings are pushed.
                manager?.reportProgress(4, null)
                val accountMail = mAccount.mEmailAddress

                val incoming = mAccount.getOrCreateHostAuthRecv(context)
                val outgoing = mAccount.getOrCreateHostAuthSend(context)
                PushAccountConfig.instance.push(
                    accountMail,
                    incoming,
                    outgoing,
                    consumptionTime
                )
            }
        }
    }

    /**
     * Calls prepareForLogin on the new account after storing it; a task already running keeps the
     * account it was started with.
     */
    fun setAccount(account: Account) {
        this@LoginManager.account = account
        account.prepareForLogin()
    }

    /**
     * Returns the manager for chaining; the callback replaces any earlier one and is held only
     * softly.
     */
    fun setRequestLoginCallback(callback: IReqLoginCallback) = this.apply {
        callbackRef = SoftReference(callback)
        LogUtils.debug("LoginManager",
            "setRequestLoginCallBack,callback empty?->${callbackRef!!.get() == null}")
    }
}
