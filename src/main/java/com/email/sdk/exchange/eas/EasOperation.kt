package com.email.sdk.exchange.eas

import com.android.emailcommon.provider.Account
import com.android.exchange.adapter.Serializer
import com.email.sdk.core.AppContextProvider
import com.email.sdk.customUtil.sdk.Bundle2
import com.email.sdk.customUtil.sdk.ContentValues2
import com.email.sdk.exchange.EasResponse
import com.email.sdk.provider.Account2
import com.email.sdk.provider.Mailbox
import com.email.sdk.sync.SyncDispatcher
import com.email.sdk.utils.runBlocking
import org.apache.http.HttpEntity

/**
 * The base of the SDK Exchange engine's commands. A command names itself, writes its request (a
 * WBXML document, the program's adapter.Serializer) and reads the answer; the request is sent by the
 * program's Exchange engine (com.android.exchange.eas.EasOperation, over the account's connection),
 * for the program's account of the SDK account's id. Beside it, what is called from outside the
 * engine: the sync request of some of an account's mailboxes.
 */
abstract class EasOperation(
    /** The id of the account the command runs for. */
    val accountId: Long
) {
    constructor(account: Account2) : this(account.id)

    /** A command run as a step of another, for the same account. */
    constructor(parentOperation: EasOperation) : this(parentOperation.accountId)

    /** The command's request sent by the program's engine, this command's body and reading its answer. */
    private inner class ProgramOperation(account: Account) :
        com.android.exchange.eas.EasOperation(AppContextProvider.getContext(), account) {
        override fun getCommand(): String? = getCommandName()

        override fun getRequestEntity(): HttpEntity =
            runBlocking { this@EasOperation.getRequestEntity() as HttpEntity }

        override fun handleResponse(response: com.android.exchange.EasResponse): Int =
            runBlocking { this@EasOperation.handleResponse(EasResponse.fromProgramResponse(response)) }

        fun entity(s: Serializer): HttpEntity = makeEntity(s)

        fun deviceInformation(s: Serializer) = addDeviceInformationToSerlializer(s)
    }

    private val program: ProgramOperation? by lazy {
        Account.restoreAccountWithId(AppContextProvider.getContext(), accountId)?.let { ProgramOperation(it) }
    }

    /** The command name of the request url, such as "Settings". */
    abstract fun getCommandName(): String?

    /** The request body: makeEntity of the finished document. */
    abstract suspend fun getRequestEntity(): Any?

    /** Reads the server's answer (HTTP 200); the command's result. */
    abstract suspend fun handleResponse(response: EasResponse?): Int

    /** The request body of a finished document. */
    protected fun makeEntity(s: Serializer): Any = program!!.entity(s)

    /** Writes the device information (model, OS, friendly name, user agent) into the request. */
    protected fun addDeviceInformationToSerializer(s: Serializer) {
        program!!.deviceInformation(s)
    }

    /** Whether a command's result ends the work it is a step of (a negative RESULT_ value). */
    protected fun isFatal(result: Int): Boolean = com.android.exchange.eas.EasOperation.isFatal(result)

    /** The account's row values, to store it after a change of its flags. */
    protected fun getAccountValues(account: Account2): ContentValues2 = account.toContentValues()

    /**
     * Sends the command and reads its answer: the command's result, or the program engine's RESULT_
     * value for a request that failed (an account that is gone: RESULT_OTHER_FAILURE).
     */
    suspend fun performOperation(): Int =
        program?.performOperation() ?: com.android.exchange.eas.EasOperation.RESULT_OTHER_FAILURE

    companion object {
        /** Asks for a sync of these mailboxes of the account, through the SDK's sync dispatcher. */
        @JvmStatic
        fun syncMailboxes(accountId: Long, mailboxIds: List<Long>) {
            val extras = Bundle2(mailboxIds.size + 1)
            extras.putInt(Mailbox.SYNC_EXTRA_MAILBOX_COUNT, mailboxIds.size)
            mailboxIds.forEachIndexed { index, mailboxId ->
                extras.putLong(Mailbox.SYNC_EXTRA_MAILBOX_ID + index, mailboxId)
            }
            SyncDispatcher.requestSync(accountId, extras)
        }
    }
}
