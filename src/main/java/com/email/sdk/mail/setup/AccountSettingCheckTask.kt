/*
 * Tries candidate mail-server configurations for one email address until one validates, then saves
 * the account and reports through a LoginCallback. Construction filters and splits the provider
 * chains into up to four ProviderChecker groups. execute() launches CheckSettingTask coroutines
 * from the first group: its head alone, then all remaining entries at once. Each task validates
 * through MailStore and hands its outcome to onResult. Under a mutex, onResult either records the
 * failure and calls execute() again, or handles the success, runs an SMTP check and cancels the
 * other jobs. setCallback should come before results arrive, because notifyUI sends nothing while
 * callback is null.
 */
package com.email.sdk.mail.setup

import com.email.sdk.api.OAuthToken
import com.email.sdk.api.callback.LoginCallback
import com.email.sdk.coroutines.CoroutineContexts
import com.email.sdk.coroutines.CoroutineScopes
import com.email.sdk.customUtil.sdk.StringUtils
import com.email.sdk.mail.AccountInfo2
import com.android.emailcommon.mail.MessagingException
import com.email.sdk.mail.preferences.AccountPreferences
import com.email.sdk.mail.store.MailStore
import com.email.sdk.provider.Account2
import com.email.sdk.provider.HostAuth
import com.email.sdk.service.MailServiceProxy
import com.email.sdk.utils.Logger2
import com.email.sdk.utils.ProviderUtils
import com.email.sdk.utils.getCurrentTimeMillis
import com.velberia.email.activity.setup.DomainHelper
import com.velberia.email.statistics.ExceptionUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

/**
 * 处理账号信息
 */
class AccountSettingCheckTask(
    private val email: String,
    private val password: String?,
    type: Int,
    providerBase: AccountInfo2?,
    defaultProvider: AccountInfo2?,
    private val checkType: Int,
    private val oauthToken: OAuthToken?
) {
    companion object {
        private val providerTypes = arrayListOf(1, 5, 9, 14, 2, 6, 10, 13)
    }

    /**
     * Receives every login outcome through notifyUI; while null, outcomes are dropped.
     */
    private var callback: LoginCallback? = null

    /**
     * Set by cancel() and by the first successful result; onResult and check() read it and stop
     * early, and nothing here clears it.
     */
    private val cancelFlag = AtomicBoolean(false)

    /**
     * One entry per failed receive check (stage "1") or failed SMTP check (stage "2"); it is
     * filled and read only while onResult holds the mutex.
     */
    private val failSetups = ArrayList<FailSetup>()
    private val mutex = Mutex()

    /**
     * Account type that classifyProviders keeps; the value 3 keeps every type.
     */
    private val protocolType: Int

    /**
     * Groups in trial order; execute() only ever works on index 0 and drops groups once they are
     * exhausted.
     */
    private val providerCheckers = ArrayList<ProviderChecker>()
    /**
     * Launched jobs keyed by receive host address, so that a hostname failure can cancel the other
     * jobs for the same host and a success can cancel all of them.
     */
    private val pendingJobs = mutableMapOf<String, MutableCollection<Job>>()
    /**
     * The first provider handed to createCheckTask; findMatchingFailSetup matches failure ids
     * against it.
     */
    private var provider: AccountInfo2? = null
    /**
     * Checks launched in the current round that have not yet been accounted for; a failure is only
     * reported to the UI once it drops to zero.
     */
    private val taskCount: AtomicInteger = AtomicInteger(0)

    /**
     * protocolType must be assigned before classifyProviders runs, because the filter there reads
     * it; checkType 15 and 17 override the type passed in.
     */
    init {
        when (checkType) {
            15 -> {
                protocolType = 2
            }
            17 -> {
                protocolType = 0
            }
            else -> protocolType = type
        }
        classifyProviders(providerBase, defaultProvider)
    }

    fun setCallback(callback: LoginCallback?) {
        this.callback = callback
        // An empty provider list means no check can ever run, so the callback gets exception type
        // 24 as soon as it is attached.
        if (providerCheckers.isEmpty()) {
            notifyUI(null, MessagingException(24, "no useful provider error", null))
        }
    }

    fun cancel() {
        this.cancelFlag.set(true)
    }

    /**
     * Returns false only when there are no groups; otherwise it returns true, even when no task
     * was launched.
     */
    fun execute(): Boolean {
        if (noProvidersLeft()) return false

        val list = ArrayList<CheckSettingTask>()

        //获取当前要使用的checker
        if (providerCheckers.isEmpty()) return false
        // Example: for a group A→B→C, the first call launches only A (taskCount 1). If A fails,
        // the next call finds the cursor on B and launches B and C concurrently (taskCount 2).
        var checker = providerCheckers[0]
        // An exhausted group is removed, and the next group is tried only if some provider
        // somewhere is still unused.
        if (checker.isExhausted()) {
            providerCheckers.remove(checker)
            if (!allProvidersUsed()) return this.execute()
        } else {
            if (checker.isAtStart()) {
                // At the head, next() cannot return null, because a group is only created from a
                // non-null head.
                val info = checker.next()!!
                val task = createCheckTask(info)
                if (task != null) {
                    list.add(task)
                    Logger2.info("AccountSettingCheckTask", "First try check Provider :$task")
                }
            } else {
                var info = checker.next()
                while (info != null) {
                    val task = createCheckTask(info)
                    if (task != null) {
                        list.add(task)
                        Logger2.info("AccountSettingCheckTask", "Concurrent try check Provider :$task")
                    }
                    info = checker.next()
                }
            }
        }

        // Overwrites, rather than adds to, the count for this round.
        taskCount.set(list.size)

        for (task in list) {
            val host = task.account?.hostAuthRecv?.address
            // Tasks without a receive host are never launched or registered in pendingJobs.
            if (StringUtils.isEmpty(host)) continue

            Logger2.info("AccountSettingCheckTask", "mPool submit :$task")
            // The job is registered under its host so that check() and cancelAllJobs() can find it
            // later.
            val jobs = pendingJobs.getOrPut(host!!) { ArrayList() }
            jobs.add(CoroutineContexts.scope().launch {
                task.run(host)
            })
        }
        return true
    }

    fun isCancelled(): Boolean {
        return cancelFlag.get()
    }

    suspend fun onResult(
        setupData: SetupData,
        result: MessagingException?,
        provider: AccountInfo2,
        failureBase: SetupFailureBase?,
        elapsedTime: Long
    ) {
        // A late result arriving after a success or an external cancel() changes no state.
        if (isCancelled()) {
            Logger2.error("AccountSettingCheckTask", "AccountSettingCheckTask is canceled")
            return
        }
        mutex.lock()
        try {
            // Results from concurrent tasks are serialised here, so taskCount, failSetups and the
            // follow-up execute() are never touched by two results at once.
            //出错
            if (result != null && result.exceptionType != MessagingException.SECURITY_POLICIES_REQUIRED) {
                // A SECURITY_POLICIES_REQUIRED result takes the success branch; any other
                // exception accounts for one finished check.
                taskCount.decrementAndGet()

                Logger2.info("AccountSettingCheckTask", "AccountCheck onResult is error : type = " + result.exceptionType + " ; data = " + result.exceptionData + ", taskCount:" + taskCount.get() + "=====" + taskCount::class.simpleName)
                recordFailure(provider, "1", result, failureBase, setupData)

                //全部都不成功
                if (allProvidersUsed()) {
                    // Example: if B and C are both in flight and nothing is unused, B's failure
                    // leaves taskCount at 1 and no report is sent; C's failure brings it to 0 and
                    // triggers reportFailure.
                    if (taskCount.get() <= 0) reportFailure(provider, result, failureBase, setupData)
                } else {
                    //还有未使用的provider，继续检测
                    this.execute()
                }
            } else {
                Logger2.info("AccountSettingCheckTask", "AccountCheck onResult is success $provider")
                //包含eas的即为exchange的域名
                val incomingUri = provider.incomingUri!!
                // A receive URI containing "eas" is reported as Exchange (1); otherwise it is
                // reported as 0.
                val isEas = if (incomingUri.contains("eas")) 1 else 0
                // With checkType 0, the provider's own id is reported; otherwise an id is derived
                // from checkType.
                var providerId = if (checkType == 0) provider.providerId.toString() else DomainHelper.domainTypeToProviderType(checkType).toString()

                SetupReporter.report(setupData, email, elapsedTime, providerId, isEas)

                // Cancelling first makes any concurrent result that arrives later return early,
                // both in check() and at the top of this method.
                this@AccountSettingCheckTask.cancel()
                ExceptionUtils.convertToJsonAndUpload(DomainHelper.getLoginEventType(checkType, false), -1, "Login Success!", null, email, javaClass.simpleName, provider)

                // Saves or restores the account and tells the callback about the success before
                // SMTP is checked.
                handleLoginResult(setupData, result)

                //检查smtp
                val account: Account2? = setupData.account
                var protocol: String? = account?.hostAuthRecv?.protocol
                val proxy = MailServiceProxy.getAccountInfo(protocol)
                // The SMTP check only runs for protocols whose service proxy reports SMTP use.
                if (proxy != null && proxy.usesSmtp()) {
                    val s = getCurrentTimeMillis()
                    // A null result means SMTP passed; the time is measured around this call
                    // alone.
                    val smtpResult = AccountSmtpCheck(setupData).runSmtpCheck(false)
                    val e = getCurrentTimeMillis() - s

                    // An SMTP failure is only recorded here; the UI has already been told that
                    // login succeeded.
                    if (smtpResult != null) {
                        //2 - smtp检测失败
                        recordFailure(provider, "2", smtpResult, failureBase, setupData)
                    } else {
                        //上报：smtp  检测成功
                        providerId = if (checkType == 0) provider.providerId.toString() else DomainHelper.domainTypeToProviderType(checkType).toString()
                        SetupReporter.report(setupData, email, e, providerId, 1)
                    }
                }

                // Cancels every job registered in pendingJobs.
                this@AccountSettingCheckTask.cancelAllJobs()

                // Earlier failures from other providers, and an SMTP failure, are reported
                // together with the success.
                if (failSetups.size > 0) {
                    var providerId = if (checkType == 0) provider.providerId.toString() else DomainHelper.domainTypeToProviderType(checkType).toString()
                    SetupReporter.reportFailures(failSetups.map { it.exception }, email, elapsedTime, providerId)
                }
            }
        } finally {
            // Mutex.unlock throws IllegalStateException when the mutex is not locked; the catch
            // absorbs it.
            try {
                mutex.unlock()
            } catch (e: IllegalStateException) {
                // unlock throws when the mutex was never locked
            }
        }
    }

    private fun createCheckTask(providerInfo: AccountInfo2): CheckSettingTask? {
        // Only the first call sets provider; later calls leave it alone.
        if (provider == null) provider = providerInfo

        // Building a CheckSettingTask already marks providerInfo as used, so a provider whose task
        // is discarded still counts towards allProvidersUsed.
        val checkTask = CheckSettingTask(providerInfo)

        if (!checkTask.hasAccount()) {
            Logger2.error("AccountSettingCheckTask", "execute CheckSettingTask: $checkTask")
            return null
        }

        return CheckSettingTask(providerInfo)
    }

    /**
     * One validation attempt against a single provider entry, run as a coroutine launched by
     * execute().
     */
    inner class CheckSettingTask(mProvider: AccountInfo2) {

        val provider: AccountInfo2 = mProvider

        /**
         * Checked by hasAccount() and passed to MailStore in check().
         */
        val account: Account2?
        val setupData: SetupData = SetupData()
        private var host: String? = null
        /**
         * Stays at -1 until check() runs; during check() it briefly holds a start timestamp.
         */
        private var elapsedTime: Long = -1L

        init {
            provider.isUsed = true
            setupData.username = email
            // With an OAuth token no password is stored; buildAccount fills the credential from
            // the token instead.
            setupData.password = if (oauthToken == null) password else null
            account = buildAccount(setupData, provider, oauthToken)
            // A second Account2 built from the same provider. check() validates with account, but
            // writes the IDLE support and protocol version into this one, and handleLoginResult
            // saves this one.
            setupData.account = buildAccount(setupData, provider, oauthToken)
        }

        fun hasAccount(): Boolean {
            return account != null
        }

        override fun toString(): String {
            return "CheckSettingTask{" +
                    "mProvider=" + provider +
                    ", mAccount=" + account +
                    ", mSetupData=" + setupData +
                    '}'
        }

        /**
         * The host argument is the key under which the job sits in pendingJobs; the result always
         * goes to onResult with no failure base.
         */
        suspend fun run(host: String) {
            account!!.type = checkType
            this.host = account?.hostAuthRecv?.address
            val result = check(host)
            this@AccountSettingCheckTask.onResult(setupData, result, provider, null, elapsedTime)
        }

        /**
         * Returns null on success or when cancelled, otherwise the exception that describes the
         * failure.
         */
        suspend fun check(host: String): MessagingException? {
            // Holds the start timestamp until the code after the store call, or the catch below,
            // turns it into a duration.
            elapsedTime = getCurrentTimeMillis()
            try {
                // Returning null here looks like a success, but onResult also checks cancellation
                // first, so nothing is reported.
                if (isCancelled()) {
                    Logger2.error("AccountSettingCheckTask", "AccountSettingCheckTask is cancelled")
                    return null
                }

                val mailStore = MailStore.getStore(account!!)

                val total = AtomicInteger(0)
                val errorDetail = AtomicReference("")
                val idel = AtomicBoolean(false)
                val protocolVersion = AtomicReference("")

                // validate() runs on the IO dispatcher. A MessagingException is returned as a
                // value and rethrown after await, so the catch below still computes elapsedTime.
                CoroutineContexts.scope().async(Dispatchers.IO) {
                    try {
                        val bundle = mailStore.validate()
                        // If validate() returns no bundle, total stays 0, which falls into the
                        // generic error branch below as MessagingException(0, "").
                        if (bundle != null) {
                            val idleTemp = bundle.getBoolean("validate_bundle_idel", false)
                            val protocolVersionTemp = bundle.getString("validate_protocol_version", "")
                            bundle.getString("validate_redirect_address", "")
                            // A result code of -1 means success; any other code becomes an
                            // exception.
                            total.set(bundle.getInt("validate_result_code"))
                            errorDetail.set(bundle.getString("validate_error_message", ""))
                            idel.set(idleTemp)
                            protocolVersion.set(protocolVersionTemp)
                        }
                        null
                    } catch (ex: MessagingException) {
                        ex
                    }
                }.await()?.let {
                    throw it
                }

                elapsedTime = getCurrentTimeMillis() - elapsedTime
                setupData.account?.supportIdel = idel.get()
                setupData.account?.protocolVersion = protocolVersion.get()
                // The log names code 22 an unknown hostname.
                if (total.get() == 22) {
                    Logger2.error("AccountSettingCheckTask", "unknown hostname exception:$host")

                    // Result code 22 (unknown hostname) cancels every other pending job registered
                    // for this host. Those jobs never reach onResult, so they are taken off taskCount.
                    val self = currentCoroutineContext()[Job]
                    mutex.withLock {
                        // Excludes the current job and jobs that have already finished, so only
                        // jobs still running for this host are cancelled and subtracted.
                        val others = pendingJobs[host]?.filter { it !== self && it.isActive }
                        this@AccountSettingCheckTask.cancelJobs(others)
                        taskCount.addAndGet(-(others?.size ?: 0))
                    }
                    return MessagingException(total.get(), host)
                } else if (total.get() == 7) {
                    return MessagingException(total.get(), host)
                } else if (total.get() == 8) {
                    return MessagingException(total.get(), host)
                } else if (total.get() != -1) {
                    return MessagingException(total.get(), errorDetail.get())
                } else {
                    Logger2.info(
                        "AccountSettingCheckTask",
                        "success & cancel = " + isCancelled()
                    )
                }
                return null
            } catch (ex: MessagingException) {
                // Here elapsedTime still holds the start timestamp, because the subtraction above
                // was skipped.
                elapsedTime = getCurrentTimeMillis() - elapsedTime
                Logger2.info("AccountSettingCheckTask", "account setting check exception " + ex.message)
                return ex
            }
        }


    }


    /**
     * 建立provider链表集合
     * @param providerBase
     * @param defaultProvider
     */
    private fun classifyProviders(providerBase: AccountInfo2?, defaultProvider: AccountInfo2?) {
        // Walks each chain and relinks matching nodes into a verified and an unverified sublist by
        // rewriting next pointers, keeping their order. Example: a base chain A(verified)
        // B(unverified) C(wrong type) D(verified) gives A→D and B. Only the next of an already
        // visited node is rewritten, so following getNext() from the current node still walks the
        // original chain.
        var verifiedBaseTmpHead: AccountInfo2? = null
        var verifiedBaseTmpTail: AccountInfo2? = null
        var unVerifiedBaseTmpHead: AccountInfo2? = null
        var unVerifiedBaseTmpTail: AccountInfo2? = null
        var verifiedBase = providerBase
        while (verifiedBase != null) {
            val type = verifiedBase.accountType
            // Provider type 3 accepts every account type.
            if (type == protocolType || protocolType == 3) {
                //验证过
                if (verifiedBase.verified == 1) {
                    if (verifiedBaseTmpTail == null) {
                        verifiedBaseTmpTail = verifiedBase
                        verifiedBaseTmpHead = verifiedBaseTmpTail
                    } else {
                        verifiedBaseTmpTail.next = verifiedBase
                        verifiedBaseTmpTail = verifiedBaseTmpTail.getNext()
                    }
                } else { //未验证过
                    if (unVerifiedBaseTmpTail == null) {
                        unVerifiedBaseTmpTail = verifiedBase
                        unVerifiedBaseTmpHead = unVerifiedBaseTmpTail
                    } else {
                        unVerifiedBaseTmpTail.next = verifiedBase
                        unVerifiedBaseTmpTail = unVerifiedBaseTmpTail.getNext()
                    }
                }
            }
            verifiedBase = verifiedBase.getNext()
        }


        var verifiedDefaultTmpHead: AccountInfo2? = null
        var verifiedDefaultTmpTail: AccountInfo2? = null
        var unVerifiedDefaultTmpHead: AccountInfo2? = null
        var unVerifiedDefaultTmpTail: AccountInfo2? = null

        var defaultBase = defaultProvider
        // Same split as above, applied to the default chain.
        while (defaultBase != null) {
            val type = defaultBase.accountType
            if (type == protocolType || protocolType == 3) {
                if (defaultBase.verified == 1) {

                    if (verifiedDefaultTmpTail == null) {
                        verifiedDefaultTmpTail = defaultBase
                        verifiedDefaultTmpHead = verifiedDefaultTmpTail
                    } else {
                        verifiedDefaultTmpTail.next = defaultBase
                        verifiedDefaultTmpTail = verifiedDefaultTmpTail.getNext()
                    }
                } else {

                    if (unVerifiedDefaultTmpTail == null) {
                        unVerifiedDefaultTmpTail = defaultBase
                        unVerifiedDefaultTmpHead = unVerifiedDefaultTmpTail
                    } else {
                        unVerifiedDefaultTmpTail.next = defaultBase
                        unVerifiedDefaultTmpTail = unVerifiedDefaultTmpTail.getNext()
                    }
                }
            }
            defaultBase = defaultBase.getNext()
        }

        // Cuts each tail off, so that a kept node no longer links on to a skipped node or to
        // another group.
        verifiedBaseTmpTail?.next = null
        unVerifiedBaseTmpTail?.next = null
        verifiedDefaultTmpTail?.next = null
        unVerifiedDefaultTmpTail?.next = null

        // The order of adding is the trial order: verified base, unverified base, verified
        // default, unverified default.
        if (verifiedBaseTmpHead != null) {
            providerCheckers.add(ProviderChecker(verifiedBaseTmpHead))
        }

        if (unVerifiedBaseTmpHead != null) {
            providerCheckers.add(ProviderChecker(unVerifiedBaseTmpHead))
        }

        if (verifiedDefaultTmpHead != null) {
            providerCheckers.add(ProviderChecker(verifiedDefaultTmpHead))
        }

        if (unVerifiedDefaultTmpHead != null) {
            providerCheckers.add(ProviderChecker(unVerifiedDefaultTmpHead))
        }

        Logger2.debug("AccountSettingCheckTask", "VerifiedBaseProvider is null : " + (verifiedBaseTmpHead == null))
        Logger2.debug("AccountSettingCheckTask", "UnVerifiedBaseProvider is null : " + (unVerifiedBaseTmpHead == null))
        Logger2.debug("AccountSettingCheckTask", "VerifiedDefaultProvider is null : " + (verifiedDefaultTmpHead == null))
        Logger2.debug("AccountSettingCheckTask", "UnVerifiedDefaultProvider is null : " + (unVerifiedDefaultTmpHead == null))
    }

    /**
     * Cursor over one relinked chain; provider stays the head, while cursor moves on with each
     * next().
     */
    private class ProviderChecker(val provider: AccountInfo2) {
        private var cursor: AccountInfo2? = provider

        /**
         * The first call returns the head; each later call returns the cursor and advances it;
         * returns null once the chain is exhausted.
         */
        fun next(): AccountInfo2? {
            val info = cursor
            return when {
                isAtStart() -> {
                    cursor = cursor?.getNext()
                    provider
                }
                info != null -> {
                    cursor = info.getNext()
                    info
                }
                else -> null
            }
        }

        fun isExhausted(): Boolean = cursor == null

        fun isAtStart(): Boolean = provider == cursor
    }

    /**
     * Returns the index of the first failure whose id equals the first-tried provider's id;
     * otherwise 0 when failures exist, or -1 when there are none. Example: failures for ids "5"
     * and "9" with provider id "9" give 1.
     */
    private fun findMatchingFailSetup(): Int {
        for (i in failSetups.indices) {
            val failSetup = failSetups[i]
            if (failSetup.accountId != null && failSetup.accountId == provider!!.id) return i
        }

        return if (failSetups.size == 0) -1 else 0
    }

    /**
     * Builds an unsaved, temporary Account2 whose receive and send HostAuth come from the
     * provider's URIs, after the templates are expanded with the username.
     */
    private fun buildAccount(setupData: SetupData, provider: AccountInfo2, oauthToken: OAuthToken?): Account2 {
        val account = Account2()
        account.isTemporary = true
        account.emailAddress = setupData.username
        account.type = checkType

        provider.expandTemplates(setupData.username)

        val recv = account.getOrCreateHostAuthRecv()
        HostAuth.setHostAuthFromUri(recv, provider.incomingUri)
        recv.setCredentials(provider.incomingUsername, setupData.password)
        // An explicit address or a non-zero port from the provider overrides the values parsed
        // from the URI.
        if (provider.recv_address != null) {
            recv.address = provider.recv_address
        }
        if (provider.recvPort != 0) {
            recv.port = provider.recvPort
        }

        try {
            // A null or non-numeric id throws here and becomes providerId -1.
            val id = provider.id!!.toInt()
            recv.providerId = id
        } catch (e: Exception) {
            recv.providerId = -1
        }
        recv.providerFrom = provider.from

        val send = account.getOrCreateHostAuthSend()
        HostAuth.setHostAuthFromUri(send, provider.outgoingUri)
        send.setCredentials(provider.outgoingUsername, setupData.password)
        if (provider.send_address != null) {
            send.address = provider.send_address
        }

        if (provider.sendPort != 0) {
            send.port = provider.sendPort
        }

        send.providerId = recv.providerId
        send.providerFrom = recv.providerFrom
        if (oauthToken != null) {
            // Per the code's own comments, checkType 4 is Google and every other type is Outlook.
            if (checkType == 4) {
                //google
                provider.oauth = "Gmail"
            } else {
                //outlook
                provider.oauth = "Outlook"
            }

            val credential = recv.getOrCreateCredential()
            if (credential != null) {
                credential.provider = provider.oauth
                credential.accessToken = oauthToken.accessToken
                credential.refreshToken = oauthToken.refreshToken
                // expiresIn is in seconds: 3600 gives now + 3,600,000 ms.
                credential.expiresAt = getCurrentTimeMillis() + oauthToken.expiresIn * 1000L

                // The send side shares the receive credential and gets FLAG_OAUTH.
                send.setCredential(credential)
                send.flags = send.flags or HostAuth.FLAG_OAUTH
            }
        }
        return account
    }

    /**
     * Skips exhausted groups and walks each remaining group from its head; the first provider not
     * yet marked isUsed makes the result false.
     */
    private fun allProvidersUsed(): Boolean {
        for (checker in providerCheckers) {
            if (checker.isExhausted()) continue
            var info: AccountInfo2? = checker.provider
            while (info != null) {
                if (!info.isUsed) return false
                info = info.getNext()
            }
        }
        return true
    }

    /**
     * checker.provider is non-null, so this is true exactly when providerCheckers is empty.
     */
    private fun noProvidersLeft(): Boolean {
        for (checker in providerCheckers) {
            if (checker.provider != null) return false
        }
        return true
    }

    private fun notifyUI(setupData: SetupData?, result: MessagingException?) {
        if (callback != null) {
            // Delivered asynchronously on CoroutineScopes, so the callback may run after the
            // caller has returned.
            CoroutineScopes.scope().launch {
                callback!!.onLoginResult(setupData, result)
                Logger2.info("AccountSettingCheckTask", "result = " + (result == null))
            }
        }
    }


    private fun onLoginSuccess(setupData: SetupData) {
    }

    abstract class SetupFailureBase

    /**
     * Inserts an account that has not been saved yet; otherwise updates the stored row.
     */
    private fun saveAccount(saveAccount: Account2) {
        if (!saveAccount.isSaved()) {
            saveAccount.save()
        } else {
            saveAccount.update(saveAccount.toContentValues())
        }
    }

    /**
     * type is the stage string: "1" for a receive check and "2" for an SMTP check.
     */
    private fun recordFailure(
        provider: AccountInfo2,
        type: String,
        e: MessagingException,
        failureBase: SetupFailureBase?,
        setupData: SetupData
    ) {
        val id = provider.id
        val loginError = LoginError(id, type, e.exceptionType.toString(), e.message)
        failSetups.add(FailSetup(id, e, provider.from, failureBase, setupData, loginError))
    }

    /**
     * Tells the UI about the failure matched by findMatchingFailSetup, which is not necessarily e.
     * If nothing matches, an entry is built from e, with its exceptionData joined by ";". Upload
     * errors are printed and swallowed.
     */
    private fun reportFailure(
        provider: AccountInfo2,
        e: MessagingException,
        failureBase: SetupFailureBase?,
        setupData: SetupData
    ) {
        var index = findMatchingFailSetup()
        if (index < 0 || index >= failSetups.size) {
            Logger2.error("AccountSettingCheckTask", "Get failed setup info OOB:$index:${failSetups.size}")
            val id = provider.id
            val data = e.exceptionData as Array<*>
            val bracket = data.joinToString(";")
            val loginError = LoginError(id, "1", e.exceptionType.toString(), bracket)
            failSetups.add(FailSetup(id, e, provider.from, failureBase, setupData, loginError))
            index = 0
        }
        val failSetup = failSetups[index]

        notifyUI(failSetup.setupData, failSetup.exception)
        try {
            ExceptionUtils.convertToJsonAndUpload(
                DomainHelper.getLoginEventType(checkType, false),
                failSetup.exception.exceptionType,
                failSetup.exception.message,
                failSetup.exception.stackTraceToString(),
                email,
                failSetup.exception.message,
                provider
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun handleLoginResult(setupData: SetupData, result: MessagingException?) {
        var result = result
        // SECURITY_POLICIES_REQUIRED is normalised to a null result, so the UI sees a success.
        if (result == null || result!!.exceptionType == MessagingException.SECURITY_POLICIES_REQUIRED) {
            result = null
            val account: Account2? = setupData.account
            val emailAddress = account!!.emailAddress
            var saveAccount: Account2? = null
            if (emailAddress != null) {
                // An account already stored under this address replaces setupData.account, and the
                // method returns after notifying, without saving.
                saveAccount = Account2.restoreAccountWithAddress(emailAddress)
            }
            if (account.isSaved()) {
                notifyUI(setupData, result)
            } else if (saveAccount != null) {
                setupData.account = saveAccount

                notifyUI(setupData, result)
                return
            } else if (account.hostAuthRecv == null) {
                throw IllegalStateException("in AccountSetupOptions with null mHostAuthRecv")
            }
            val onDemand = account.flags
            // Clears bit 256 of the account flags.
            var defaultFlags = onDemand and 256.inv()
            var emailStr = email.lowercase(Locale.ROOT)
            account.emailAddress = emailStr
            account.displayName = emailStr

            try {
                var flag = false
                if (emailStr.contains("@")) {
                    if (emailStr.length > 1) {
                        emailStr = emailStr.split("@")[0]
                        flag = true
                    }
                }
                if (!flag) {
                    if (emailStr.contains("\\")) {
                        val slicedStr = emailStr.split("\\")
                        if (slicedStr.size == 2) {
                            emailStr = emailStr.split("\\")[1]
                        }
                    }
                }
                account.senderName = emailStr
            } catch (e: Exception) {
            }

            // For EAS, a protocol version of 12.0 or higher sets bit 128: "14.1" sets it and "2.5"
            // does not. Non-numeric text is only logged.
            if ("eas".equals(account.hostAuthRecv?.protocol)) {
                try {
                    val version = account.protocolVersion!!.toDouble()

                    if (version >= 12.0) {
                        defaultFlags = defaultFlags or 128
                    }

                } catch (ex: NumberFormatException) {
                    Logger2.error("AccountSettingCheckTask", ex.message + "  thrown parsing the protocol version.")
                }
                account.syncLookback = 3
                account.syncInterval = Account2.CHECK_INTERVAL_PUSH
            } else {

                account.syncLookback = 7
                account.syncInterval = 15

            }

            account.flags = defaultFlags
            // The session mode is stored per address: 1 for protocols containing "pop", otherwise
            // 2.
            val sessionMode = if (account.hostAuthRecv!!.protocol!!.contains("pop")) 1 else 2

            val prefs = AccountPreferences.getInstance(account.emailAddress!!)
            prefs.setSessionMode(sessionMode)

            // The policy is copied only when setupData holds one.
            if (setupData.getPolicy() != null) {
                account.policy = setupData.getPolicy()
            }

            saveAccount(account)
        }
        Logger2.debug("AccountSettingCheckTask", "login success")

        onLoginSuccess(setupData)
        notifyUI(setupData, result)
    }

    /**
     * Equality and hash cover every field except the failure base, which the hash replaces with 0,
     * so the two stay consistent.
     */
    class FailSetup(
        val accountId: String?,
        val exception: MessagingException,
        private val failType: Int?,
        bean: SetupFailureBase?,
        val setupData: SetupData,
        val loginError: LoginError
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is FailSetup) return false

            if (accountId != other.accountId) return false
            if (exception != other.exception) return false
            if (failType != other.failType) return false
            if (setupData != other.setupData) return false
            if (loginError != other.loginError) return false

            return true
        }

        override fun hashCode(): Int {
            var result = accountId?.hashCode() ?: 0
            result = 31 * result + exception.hashCode()
            result = 31 * result + (failType?.hashCode() ?: 0)
            result = 31 * result + 0 // bean
            result = 31 * result + setupData.hashCode()
            result = 31 * result + loginError.hashCode()
            return result
        }

        override fun toString(): String {
            return "FailSetup(id=" + accountId + ", exce=" + exception + ", type=" + failType + ", bean=" + null + ", setupData=" + setupData + ", loginError=" + loginError + ")"
        }
    }

    /**
     * Value object with equality over all four fields.
     */
    class LoginError(
        val accountId: String?,
        val errorStage: String,
        val errorType: String,
        val errorMsg: String?
    ) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is LoginError) return false

            if (accountId != other.accountId) return false
            if (errorStage != other.errorStage) return false
            if (errorType != other.errorType) return false
            if (errorMsg != other.errorMsg) return false

            return true
        }

        override fun hashCode(): Int {
            var result = accountId?.hashCode() ?: 0
            result = 31 * result + errorStage.hashCode()
            result = 31 * result + errorType.hashCode()
            result = 31 * result + (errorMsg?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "LoginError(id=" + accountId + ", errorStage=" + errorStage + ", errorType=" + errorType + ", errorMsg=" + errorMsg + ")"
        }
    }

    /**
     * A null list does nothing; each job is cancelled cooperatively.
     */
    private fun cancelJobs(list: Collection<Job>?) {
        if (list == null) return
        for (job in list) {
            job.cancel()
        }
    }

    /**
     * Iterates every host key in pendingJobs and cancels that host's jobs.
     */
    private fun cancelAllJobs() {
        for (key in pendingJobs.keys) {
            cancelJobs(pendingJobs[key])
        }
    }
}
