package com.email.sdk.exchange.service

import com.android.exchange.adapter.Serializer
import com.email.sdk.customUtil.io.InputStream
import com.email.sdk.customUtil.jdk.CertificateException
import com.email.sdk.customUtil.jdk.IOException
import com.email.sdk.customUtil.sdk.Bundle2
import com.email.sdk.exchange.EasResponse
import com.email.sdk.exchange.adapter.Parser
import com.email.sdk.provider.Account2
import com.email.sdk.provider.Mailbox
import com.email.sdk.provider.OperationResult
import com.email.sdk.utils.Logger2

/**
 * The SDK Exchange engine's sync of one mailbox of a kind (email, ...): one Sync command round (MS-ASCMD
 * Sync: the collection's sync key and id; after the first round the subclass's options and its changes to
 * send), posted through the account's connection, its answer read by the subclass's parser, the round's
 * result handed to the subclass.
 */
abstract class EasSyncHandler(
    protected val account: Account2,
    protected val mailbox: Mailbox?,
    protected val syncExtras: Bundle2
) : EasServerConnection(account) {

    /** The class of the collection, as Sync names it for a server before 12.0 ("Email"). */
    abstract fun getEmailType(): String

    /** The reader of the answer. */
    abstract suspend fun createParser(`is`: InputStream): Parser

    /** Commands of the kind beside the changes. */
    abstract suspend fun addExtraCommands(s: Serializer)

    /** The options of a round after the first: window size and what the server sends. */
    abstract suspend fun setNonInitialSyncOptions(s: Serializer, windowSize: Int)

    /** The client's changes to send (the Commands element). */
    abstract suspend fun setUpsyncCommands(s: Serializer)

    /** Hears the result of the round. */
    abstract fun handleSyncResult(syncResult: OperationResult)

    /** Posts the command with its WBXML body (sendPost's other name). */
    suspend fun sendHttpClientPost(command: String, body: ByteArray, timeout: Long): EasResponse =
        sendPost(command, body, timeout)

    /** Runs one round of the mailbox's sync; its result (also handed to handleSyncResult). */
    suspend fun performSync(): OperationResult {
        val box = mailbox ?: return OperationResult(RESULT_OTHER_FAILURE)
        val result = try {
            val syncKey = box.syncKey ?: "0"
            val s = Serializer.create()
            s.start(5).start(28).start(15) // Sync, Collections, Collection
            if (protocolVersion < 12.0) {
                s.data(16, getEmailType()) // Class
            }
            s.data(11, syncKey).data(18, box.serverId) // SyncKey, CollectionId
            if (syncKey != "0") {
                setNonInitialSyncOptions(s, WINDOW_SIZE)
                setUpsyncCommands(s)
                addExtraCommands(s)
            }
            s.end().end().end().done()
            val response = sendPost("Sync", s.toByteArray(), SYNC_TIMEOUT)
            try {
                when {
                    response.isUnauthorized -> OperationResult(RESULT_AUTHENTICATION_ERROR)
                    !response.isOk -> OperationResult(RESULT_OTHER_FAILURE)
                    response.isBodyOk -> OperationResult(1)
                    else -> OperationResult(if (createParser(response.getContentStream()!!).parse()) 0 else 1)
                }
            } finally {
                response.close()
            }
        } catch (e: IOException) {
            Logger2.d(TAG, "Sync of mailbox ${box.id} failed: ${e.message}")
            OperationResult(RESULT_OTHER_FAILURE)
        } catch (e: CertificateException) {
            Logger2.d(TAG, "Sync of mailbox ${box.id} failed: ${e.message}")
            OperationResult(RESULT_OTHER_FAILURE)
        }
        handleSyncResult(result)
        return result
    }

    companion object {
        private const val TAG = "EasSyncHandler"

        /** The handler of a mailbox's sync: the mail handler for a mail folder, none for calendar and contacts. */
        @JvmStatic
        fun create(account: Account2?, mailbox: Mailbox?, syncExtras: Bundle2): EasSyncHandler? {
            if (account == null || mailbox == null || mailbox.type >= Mailbox.TYPE_CALENDAR) {
                return null
            }
            return EasMailboxSyncHandler(account, mailbox, syncExtras)
        }
        private const val SYNC_TIMEOUT = 30 * 1000L

        /** The window of a round: ten times this many messages. */
        private const val WINDOW_SIZE = 10
        private const val RESULT_AUTHENTICATION_ERROR = -7
        private const val RESULT_OTHER_FAILURE = -99
    }
}
