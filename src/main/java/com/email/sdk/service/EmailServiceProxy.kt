/*
 * Forwards each IEmailService call to one stub chosen at construction: the Exchange stub when the
 * intent's action matches the Exchange protocol action, otherwise the generic stub. Every override
 * except getStatus wraps its call in a ProxyTask and passes it to a ServiceProxy runner, labelled
 * with the operation's name. Values from sync, getStatus and validate travel through the shared
 * pendingResult field, which each writes and then reads back.
 */
package com.email.sdk.service

import com.email.sdk.customUtil.sdk.Bundle2 as Bundle
import com.email.sdk.customUtil.sdk.Intent2
import com.email.sdk.exchange.ExchangeProtocol
import com.email.sdk.provider.HostAuth
import com.email.sdk.utils.Logger2

/**
 *
 * 封装 exchangeService stub、 account移动服务的接口方法
 */

class EmailServiceProxy(_intent: Intent2) : ServiceProxy(_intent), IEmailService {

    /**
     * Set once in init and never reassigned here, so the !! dereferences below depend on init
     * having run.
     */
    private var service: IEmailService? = null
    /**
     * One field shared by sync, getStatus and validate, so what a reader sees is whatever the last
     * of them wrote.
     */
    private var pendingResult: Any? = null
    init {
        // An intent whose action equals ExchangeProtocol.getIntentAction() gets
        // EasEmailServiceStub, and any other action gets EmailServiceStub.
        service = if (ExchangeProtocol.getIntentAction() == _intent.getAction()) {
            EasEmailServiceStub()
        } else {
            EmailServiceStub()
        }
    }

    override suspend fun loadAttachment(callback: IEmailServiceCallback?, attachmentId: Long, background: Boolean) {
        runSuspendTask(object : ProxyTask {
            override suspend fun run() {
                service!!.loadAttachment(callback, attachmentId, background)
            }
        }, "loadAttachment")
    }

    /**
     * Runs on the caller's thread with no ProxyTask, and the stored value is cast back to Int,
     * with null mapping to 0.
     */
    override fun getStatus(accountId: Long, request: SearchRequest?, requestId: Long): Int {
        pendingResult = service!!.getStatus(accountId, request, requestId)
        return if (pendingResult == null) 0 else pendingResult as Int
    }

    override fun sync(accountId: Long, extras: Bundle?): Bundle? {
        runTask(object : ProxyTask {
            override suspend fun run() {
                Logger2.debug("EmailServiceProxy", "EmailServiceProxy sync... " + service)
                pendingResult = service!!.sync(accountId, extras)
            }
        }, "sync")
        // Returns null when nothing is stored, and otherwise casts the stored value back to
        // Bundle.
        return if (pendingResult == null) null else pendingResult as Bundle
    }

    override fun sendMail(accountId: Long) {
        runTask(object : ProxyTask {
            override suspend fun run() {
                service!!.sendMail(accountId)
            }
        }, "sendMail")
    }

    override fun deleteAccountPIMData(account: String?) {
        runTask(object : ProxyTask {
            override suspend fun run() {
                service!!.deleteAccountPIMData(account)
            }
        }, "deleteAccountPIMData")
    }

    override fun manualSync(accountId: Long, mailboxId: Long, syncExtras: Bundle) {
        runTask(object : ProxyTask {
            override suspend fun run() {
                service!!.manualSync(accountId, mailboxId, syncExtras)
            }
        }, "manualSync")
    }

    override suspend fun validate(auth: HostAuth?): Any? {
        // Cleared first so that a value left by an earlier sync, getStatus or validate call is not
        // taken as this validation's result.
        pendingResult = null
        runSuspendTaskForResult(object : ProxyTask {
            override suspend fun run() {
                // A HostAuth whose id is 0 or below never reaches the service, which leaves
                // pendingResult null.
                if (auth!!.id > 0) {
                    pendingResult = service!!.validate(auth)
                }
            }
        }, "validate")
        // A null result, for example when auth.id = 0, yields a new Bundle with
        // validate_result_code 0, so the caller always receives a Bundle.
        if (pendingResult == null) {
            val results = Bundle()
            results.putInt("validate_result_code", 0)
            return results
        } else {
            val result = pendingResult as Bundle
            Logger2.info("EmailServiceProxy", "validate returns " + result.getInt("validate_result_code"))
            return result
        }


    }

    override fun pushModify(accountId: Long) {
        runTask(object : ProxyTask {
            override suspend fun run() {
                service!!.pushModify(accountId)
            }
        }, "pushModify")
    }

    override suspend  fun updateFolderList(accountId: Long) {
        runTask(object : ProxyTask {
            override suspend fun run() {
                service!!.updateFolderList(accountId)
            }
        }, "updateFolderList")
    }

    override fun sendMeetingResponse(messageId: Long, response: Int) {
        runTask(object : ProxyTask {
            override suspend fun run() {
                service!!.sendMeetingResponse(messageId, response)
            }
        }, "sendMeetingResponse")
    }

    /** A sync of one mailbox of the account: the service's manual sync of that folder. */
    fun startSync(accountId: Long, mailboxId: Long, syncExtras: Bundle) = manualSync(accountId, mailboxId, syncExtras)

    /** A search on the server (the service's remote search); the number of messages found. */
    fun searchMessages(accountId: Long, request: SearchRequest?, mailboxId: Long): Int =
        getStatus(accountId, request, mailboxId)

    /** The account is gone: its data in the other providers (contacts, calendar) is deleted. */
    fun onAccountDeleted(emailAddress: String?) = deleteAccountPIMData(emailAddress)

    companion object

}
