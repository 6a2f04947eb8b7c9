package com.email.sdk.service

import android.content.ContentResolver
import com.email.sdk.customUtil.sdk.Bundle2
import com.email.sdk.provider.HostAuth
import com.email.sdk.provider.Mailbox
import com.email.sdk.sync.SyncDispatcher

/**
 * The SDK's service stub, the base of its protocol stubs (EasEmailServiceStub): the service's
 * commands ([IEmailService]) handed to the stub's operations, which a protocol's stub overrides.
 * The SDK holds no IMAP or POP3 store under this base (the program's own ImapService and
 * Pop3Service do that work), so a sync here is asked of the platform for the account through
 * [SyncDispatcher], and what needs a store answers as a service that has none: no validation
 * result, no search results, no attachment loaded.
 */
open class EmailServiceStub : IEmailService {

    /** The account's settings checked on its server; null: no store here to check them. */
    open suspend fun validateAccount(hostAuth: HostAuth?): Bundle2? = null

    open fun deleteAttachments(accountId: Long) {
    }

    override fun deleteAccountPIMData(account: String?) {
    }

    override fun pushModify(accountId: Long) {
    }

    override suspend fun updateFolderList(accountId: Long) {
        SyncDispatcher.requestSync(accountId, Bundle2())
    }

    /** A sync of one mailbox of the account. */
    open fun startSync(accountId: Long, mailboxId: Long, syncExtras: Bundle2) {
        syncExtras.putAll(Mailbox.createSyncBundle(mailboxId))
        SyncDispatcher.requestSync(accountId, syncExtras)
    }

    /** A sync of the whole account; the result comes later, through the sync. */
    open fun startFullSync(accountId: Long, syncExtras: Bundle2?): Bundle2? {
        SyncDispatcher.requestSync(accountId, syncExtras ?: Bundle2())
        return null
    }

    override suspend fun loadAttachment(callback: IEmailServiceCallback?, attachmentId: Long, background: Boolean) {
    }

    /** A search on the server; the number of messages found. */
    open fun searchMessages(accountId: Long, request: SearchRequest?, mailboxId: Long): Int = 0

    open fun syncMailbox(mailboxId: Long, manual: Boolean, deltaMessageCount: Int) {
    }

    open fun respondToMeeting(messageId: Long, response: Int) {
    }

    override fun getStatus(accountId: Long, request: SearchRequest?, requestId: Long): Int =
        searchMessages(accountId, request, requestId)

    override fun sync(accountId: Long, extras: Bundle2?): Bundle2? = startFullSync(accountId, extras)

    /** The account's outbox is sent by a sync of it. */
    override fun sendMail(accountId: Long) {
        val outbox = Mailbox.restoreMailboxOfType(accountId, Mailbox.TYPE_OUTBOX) ?: return
        startSync(accountId, outbox.id, Bundle2())
    }

    override fun manualSync(accountId: Long, mailboxId: Long, extraValues: Bundle2) =
        startSync(accountId, mailboxId, extraValues)

    override suspend fun validate(hostAuth: HostAuth?): Any? = validateAccount(hostAuth)

    override fun sendMeetingResponse(messageId: Long, response: Int) = respondToMeeting(messageId, response)

    companion object {
        /** The sync extras' key of a sync that the user asked for. */
        @JvmStatic
        fun manualKey(): String = ContentResolver.SYNC_EXTRAS_MANUAL

        /** The sync extras' key of a sync that runs even where the account's sync settings say no. */
        @JvmStatic
        fun forceKey(): String = ContentResolver.SYNC_EXTRAS_IGNORE_SETTINGS
    }
}
