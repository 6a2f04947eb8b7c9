/*
 * Builds and handles Exchange ActiveSync requests for one email mailbox: upsync deletions and
 * fetches, the sync options block, and single-message body downloads through ItemOperations.
 * setUpsyncCommands first calls addDeletedItems, which fills deletedIds and may open the
 * "Commands" tag, then passes the updated flag to addFetchCommands so the tag is opened at most
 * once by them. The collected ids stay in deletedIds until handleSyncResult sees a non-negative
 * status and sendDeletedIds removes them locally. serverIds is shared by the option and command
 * builders and is emptied only when a sync result reports status 1.
 */
package com.email.sdk.exchange.service

import com.email.sdk.customUtil.io.InputStream
import com.email.sdk.customUtil.jdk.CertificateException
import com.email.sdk.customUtil.jdk.IOException
import com.email.sdk.customUtil.sdk.Bundle2
import com.email.sdk.customUtil.sdk.StringUtils
import com.email.sdk.exchange.EasResponse
import com.email.sdk.exchange.adapter.EmailSyncParser
import com.email.sdk.exchange.adapter.ItemOperationsParser
import com.android.exchange.adapter.Serializer
import com.email.sdk.mail.attachment.AttachmentCancelException
import com.email.sdk.mail.preferences.AccountPreferences
import com.email.sdk.provider.Account2
import com.email.sdk.provider.EmailContent
import com.email.sdk.provider.EmailProvider
import com.email.sdk.provider.IDataProvider
import com.email.sdk.provider.Mailbox
import com.email.sdk.provider.MessageRemover
import com.email.sdk.provider.OperationResult
import com.email.sdk.sync.MessageBodySync
import com.email.sdk.utils.Logger2
import com.email.sdk.utils.moveToFirst
import com.email.sdk.utils.moveToNext
import java.util.ArrayList

/**
 * Sync adapter for EAS
 *
 */
class EasMailboxSyncHandler(
    account: Account2,
    mailbox: Mailbox?,
    syncExtras: Bundle2
) :
    EasSyncHandler(account, mailbox, syncExtras) {
    companion object {
        /**
         * Second projection column, appended after the id column in addDeletedItems so that index
         * 1 holds the message's server id.
         */
        private val syncServerIdProjection = arrayOf("syncServerId")
        /**
         * Bound to a message id in queryMessageSynced.
         */
        private val selection = "sourceMessageKey=?"

        /**
         * Returns true if a body row references the given message id as its source message.
         */
        @Throws(IOException::class)
        private fun queryMessageSynced(provider: IDataProvider, contentId: Long): Boolean {
            // Looks up body rows whose sourceMessageKey equals contentId.
            val cursor = provider.query(
                EmailContent.LocalBody.CONTENT_URI,
                EmailContent.ID_PROJECTION,
                selection,
                arrayOf(contentId.toString()), null
            )
            // moveToFirst is true only when at least one row matched; a null cursor counts as no
            // match. The cursor is closed whether or not the move throws.
            return if (cursor != null) {
                try {
                    cursor.moveToFirst()
                } finally {
                    cursor.close()
                }
            } else {
                false
            }
        }
    }
    /**
     * Local message ids written as deletes by addDeletedItems, kept until sendDeletedIds removes
     * them after a sync result.
     */
    private val deletedIds = ArrayList<Long>()
    /**
     * Server ids waiting to be fetched. While it is non-empty, setNonInitialSyncOptions writes
     * only the options block and addFetchCommands writes one fetch per entry.
     */
    private val serverIds = ArrayList<String>()

    /**
     * Writes a fetch command for each pending server id. [needsCommandsTag] tells whether the
     * "Commands" tag still has to be opened; the returned value is the updated flag.
     */
    private suspend fun addFetchCommands(serializer: Serializer, needsCommandsTag: Boolean): Boolean {
        // Local copy so the flag can be cleared and handed back to the caller.
        var needsCommandsTag = needsCommandsTag

        // With nothing to fetch, no tag is opened or closed and the flag is returned unchanged.
        if (serverIds.isEmpty()) {
            return needsCommandsTag
        }
        if (needsCommandsTag) {
            // Open the "Commands" tag if no deletion has opened it yet
            serializer.start(22)
            needsCommandsTag = false
        }

        // One fetch element per pending server id, in list order.
        for (serverId in serverIds) {
            serializer.start(10).data(13, serverId).end()
        }
        // Close the "Commands" tag
        serializer.end()
        // Is false whenever at least one fetch was written.
        return needsCommandsTag
    }

    /**
     * Builds an ItemOperations fetch for one message in this handler's mailbox. The three nested
     * elements opened here are closed by the three end calls before done.
     */
    private suspend fun buildMessageBodyRequest(serverId: String, bodyType: Int): Serializer {
        val s = Serializer.create()
        s.start(1285)
        s.start(1286)
        s.data(1287, "Mailbox")
        s.data(18, mailbox?.serverId)
        s.data(13, serverId)

        // For protocol 12.0 and above a body-preference element is written: bodyType 1 and 4 get
        // their own values, and any other bodyType leaves the element empty. Older protocols get
        // the two fixed option values instead.
        s.start(1288)
        if (protocolVersion >= 12.0) {
            s.start(1093)
            if (bodyType == 1) {
                s.data(1094, "2")
            } else if (bodyType == 4) {
                s.data(34, "1")
                s.data(35, "8")
                s.data(1094, "4")
                s.data(1096, "0")
            }
            s.end()
        } else {
            s.data(34, "0")
            s.data(25, "7")
        }
        s.end()
        s.end()
        s.end()
        s.done()
        return s
    }

    /**
     * Same structure as buildMessageBodyRequest, but the message is named by a single tag carrying
     * serverId instead of the mailbox server id plus message id, and the body type is fixed.
     */
    private suspend fun buildMessageBodyRequest4Search(serverId: String): Serializer {
        val s = Serializer.create()
        s.start(1285)
        s.start(1286)
        s.data(1287, "Mailbox")
        s.data(984, serverId)

        s.start(1288)
        if (protocolVersion >= 12.0) {
            s.start(1093)
            s.data(1094, "2")
            s.end()
        } else {
            s.data(34, "0")
            s.data(25, "7")
        }
        s.end()
        s.end()
        s.end()
        s.done()
        return s
    }

    override fun handleSyncResult(syncResult: OperationResult) {
        // A complete sync drops the pending fetch ids
        if (syncResult.status == 1) {
            // Status 1 clears every pending fetch, so the next options block is built normally.
            serverIds.clear()
        }

        // Remove the collected deleted messages locally
        if (syncResult.status >= 0) {
            // Any non-negative status, including 1, removes locally the messages that were sent as
            // deletes.
            sendDeletedIds()
        }
    }

    override fun getEmailType(): String {
        return "Email"
    }

    override suspend fun createParser(`is`:InputStream): EmailSyncParser {
        // Throws if mailbox is null. createParser needs this handler to be built with a mailbox.
        val parser = EmailSyncParser.create(`is`, mailbox!!, account)

        // The account preference with key 4 decides whether everything is fetched
        val accountPreferences = AccountPreferences.getInstance(account.emailAddress!!)
        // Fetch-all is on only when body load mode 4 equals 1; the same check removes the
        // truncation size in setNonInitialSyncOptions.
        parser.setFetchAll(accountPreferences.getBodyLoadMode(4) == 1)
        return parser
    }

    override suspend fun addExtraCommands(s: Serializer) {
        // No extra commands for email
    }

    override suspend fun setNonInitialSyncOptions(s: Serializer, windowSize: Int) {
        // The early return skips the window size, lookback and truncation settings while fetches
        // are pending.
        if (serverIds.isNotEmpty()) {
            // Pending fetches: only send the options
            s.start(23)
            s.data(34, "0")
            s.data(25, "7")
            s.end()
            return
        }
        if (protocolVersion >= 12.0) {
            s.data(30, "0")
        }
        s.tag(19)

        // Window size is ten times the given value, capped at 512
        var max = windowSize * 10
        // Example: windowSize 51 gives 510, which is sent as is; 52 gives 520, which is capped to
        // 512; 53 gives 530, which is over 522 and throws.
        if (max >= 512) {
            if (max > 522) throw IOException("Max window size reached and still no data")
            max = 512
        }
        s.data(21, max.toString())
        // Sync options
        s.start(23)
        s.data(24, getLookbackCode())
        // Default truncation is 5000. The fetch-all preference clears it so no body-preference
        // block is written, and the Sent mailbox sets it to 1000000, which applies even when
        // fetch-all is on.
        var truncationSize = "5000"
        val accountPreferences = AccountPreferences.getInstance(account.emailAddress!!)
        if (accountPreferences.getBodyLoadMode(4) == 1) {
            truncationSize = ""
        }

        if (mailbox?.type == Mailbox.TYPE_SENT) {
            truncationSize = "1000000"
        }

        // The truncation block is written only for protocol 12.0 and above; older protocols get no
        // truncation setting here.
        if (!StringUtils.isEmpty(truncationSize) && protocolVersion >= 12.0) {
            s.start(1093)
            s.data(1094, "2")
            s.data(1095, truncationSize)
            s.end()
        }
        s.end()
    }

    /**
     * Deletions must run first: their returned flag tells addFetchCommands whether the "Commands"
     * tag is still unopened.
     */
    override suspend fun setUpsyncCommands(s: Serializer) {
        // Handle deletions first
        val canFetchIds = addDeletedItems(s, deletedIds, true)
        // Handle fetches
        addFetchCommands(s, canFetchIds)
    }

    /**
     * Writes delete commands for the mailbox's messages that no body references and collects
     * their ids. Returns true if the "Commands" tag was not opened.
     */
    protected suspend fun addDeletedItems(
        s: Serializer,
        deletedIds: ArrayList<Long>,
        canFetchIds: Boolean
    ): Boolean {
        // Reads the id and server id of every message in this mailbox.
        val cr = EmailProvider.getInstance()
        val c = cr.query(
                EmailContent.EmailMessage.CONTENT_URI,
                EmailContent.EmailMessage.ID_PROJECTION + syncServerIdProjection, "mailboxKey=" + mailbox?.id,
                null,
                null
        )
        var canFetchIds = canFetchIds
        // Cleared up front, so ids not yet removed by sendDeletedIds are replaced by this pass.
        deletedIds.clear()
        // With a null cursor, no commands are written and the incoming flag is returned.
        if (c == null) return canFetchIds
        try {
            while (c.moveToNext()) {
                // Rows without a server id have never reached the server and get no delete
                // command.
                val serverId = c.getString(1)
                if (serverId == null) {
                    continue
                }
                // Skip messages still referenced by a body's source message key
                if (queryMessageSynced(cr, c.getLong(0) ?: 0L)) {
                    continue
                }
                // The tag is opened only for the first delete written; later rows see the flag
                // already false.
                if (canFetchIds) {
                    s.start(22)
                    canFetchIds = false
                }
                s.start(9)
                        .data(13, serverId)
                        .end()
                // A null id is stored as 0.
                deletedIds.add(c.getLong(0) ?: 0L)
            }
            // The tag opened here is closed only if some delete opened it.
            if (!canFetchIds) {
                s.end()
            }
        } finally {
            c.close()
        }
        return canFetchIds
    }

    /**
     * Remove the messages in the deletedIds list from the local message table
     */
    fun sendDeletedIds() {
        // Nothing to remove when no deletes were collected or the list was already sent.
        if (deletedIds.isEmpty()) return
        // Copies the boxed list into a primitive array for MessageRemover, passing the count
        // alongside.
        val elements = LongArray(deletedIds.size)
        var i = 0
        for (id in deletedIds) {
            elements[i++] = id
        }
        MessageRemover.remove(EmailContent.EmailMessage.CONTENT_URI, elements, deletedIds.size)
        // Clearing prevents the same ids from being removed again on a later result.
        deletedIds.clear()
    }

    fun getLookbackCode(): String {
        // A mailbox lookback of 0 means the account lookback is used. A null mailbox yields null,
        // which falls through to the default.
        val syncScope = if (mailbox?.syncLookback == 0) {
            account.syncLookback
        } else {
            mailbox?.syncLookback
        }
        // Values 1 to 5 map to the same code and 7 maps to "0".
        when (syncScope) {
            1 -> return "1"
            2 -> return "2"
            3 -> return "3"
            4 -> return "4"
            5 -> return "5"
            7 -> return "0"
        }
        // Any other value, including null, gives "3".
        return "3"
    }

    /**
     * Fetch the body of the given message with an ItemOperations request
     *
     */
    suspend fun performSyncMessageBody(
        serverId: String,
        mailbox: Mailbox,
        account: Account2,
        bodyType: Int,
        result: MessageBodySync.SyncResult2
    ): Boolean {
        // Building and sending are inside one try, so an IOException from either sets code 3 and a
        // CertificateException sets code 33, both returning false before any response exists.
        val resp = try {
            // Search mailboxes use the request that names the message by its server id alone, and
            // bodyType is ignored for them.
            val request = if (mailbox.type == Mailbox.TYPE_SEARCH)
                buildMessageBodyRequest4Search(serverId)
            else
                buildMessageBodyRequest(serverId, bodyType)

            val bytes = request.toByteArray()

            // Uses a 30000 ms timeout.
            sendHttpClientPost("ItemOperations", bytes, 30000L)
        } catch (e: IOException) {
            Logger2.e(
                "EasMailboxSyncHandler",
                "sendHttpClientPost of performSyncMessageBody failed for : $e"
            )
            result.setCode(3)
            result.setError(e)
            return false
        } catch (e: CertificateException) {
            Logger2.e("EasMailboxSyncHandler", "sendHttpClientPost of performSyncMessageBody failed for : $e")
            result.setCode(33)
            result.setError(e)
            return false
        }
        try {
            val code = resp.statusCode
            // The body is parsed only when the status equals the OK status and isBodyOk is false.
            // Every other combination sets code 32 with the status code and message.
            if (code == EasResponse.getOkStatus() && !resp.isBodyOk) {
                val `is` = resp.getContentStream()!!
                try {
                    // The parser takes serverId, mailbox and account, and parse does the work; its
                    // result is not read here.
                    val parser = ItemOperationsParser(`is`, serverId, mailbox, account)
                    parser.parse()
                } catch (e: IOException) {
                    Logger2.e(
                        "EasMailboxSyncHandler",
                        "ItemOperationsParser of performSyncMessageBody failed: $e"
                    )
                    e.printStackTrace()
                    // Only an IOException whose text and the receive host both match the two fixed
                    // strings returns true; every other IOException sets code 3.
                    return try {
                        // An empty stream from this host counts as success
                        if ("com.velberia.exchange.adapter.Parser\$EmptyStreamException" == e.toString()
                            && "ex.qq.com" == account.hostAuthRecv?.address
                        ) {
                            true
                        } else {
                            result.setCode(3)
                            result.setError(e)
                            false
                        }
                    } catch (npe: NullPointerException) {
                        Logger2.e("EasMailboxSyncHandler", "ItemOperationsParser of NullPointerException ")
                        // A NullPointerException while making that check sets code 41 but keeps
                        // the IOException as the error.
                        result.setCode(41)
                        result.setError(e)
                        false
                    }
                } catch (e: AttachmentCancelException) {
                    Logger2.e(
                        "EasMailboxSyncHandler",
                        "ItemOperationsParser of performSyncMessageBody failed: $e"
                    )
                    // A cancelled attachment gets its own code, 34, apart from the catch-all code
                    // 41 that follows.
                    result.setCode(34)
                    result.setError(e)
                    return false
                } catch (e: Exception) {
                    Logger2.e(
                        "EasMailboxSyncHandler",
                        "ItemOperationsParser of performSyncMessageBody failed: $e"
                    )
                    result.setCode(41)
                    result.setError(e)
                    return false
                }
            } else {
                val message = "ItemOperations failed, status code: $code, message: ${resp.statusMessage}"
                Logger2.e(
                    "EasMailboxSyncHandler",
                    message
                )
                result.setCode(32)
                result.setError(Exception(message))
                return false
            }
        } finally {
            // The response is closed on every path after it has been received, including the early
            // returns inside the try.
            resp.close()
        }
        // Reached only after the parser finished without throwing.
        return true
    }

}
