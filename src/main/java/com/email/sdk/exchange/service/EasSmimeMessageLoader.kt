/*
 * Fetches the body of one already-synced message from an Exchange ActiveSync server with an
 * ItemOperations request and hands the reply to an S/MIME parser. fetchMessageBody delegates to
 * performSyncMessageBody. That method looks up the local message row, builds a request whose shape
 * depends on the mailbox type, posts it, and parses the response stream. Outcomes reach the caller
 * through the SyncResult2 it passes in, as a numeric code and, on failure, an error, alongside the
 * Boolean return.
 */
package com.email.sdk.exchange.service

import com.email.sdk.customUtil.jdk.CertificateException
import com.email.sdk.customUtil.jdk.IOException
import com.email.sdk.exchange.EasResponse
import com.android.exchange.adapter.Serializer
import com.email.sdk.exchange.adapter.SmimeMessageParser
import com.email.sdk.provider.Account2
import com.email.sdk.provider.EmailContent
import com.email.sdk.provider.EmailContent.EmailMessage
import com.email.sdk.provider.Mailbox
import com.email.sdk.sync.MessageBodySync
import com.email.sdk.utils.CursorUtils
import com.email.sdk.utils.Logger2

/**
 * Bound to one mailbox: its local id scopes the message lookup and its server id goes into the
 * regular request.
 */
class EasSmimeMessageLoader(account: Account2, private val mailbox: Mailbox) : EasServerConnection(account) {
    companion object {
        private const val ITEM_OPERATIONS_TIMEOUT = 30000L
    }

    /**
     * Opens three nested elements before the options block, so the three end() calls after it must
     * stay matched with those starts; done() finishes the buffer before toByteArray is read.
     */
    private suspend fun buildMessageBodyRequest(serverId: String): Serializer {
        val s = Serializer.create()
        s.start(1285)
        s.start(1286)
        s.data(1287, "Mailbox")
        s.data(18, mailbox.serverId)
        s.data(13, serverId)
        s.start(1288)
        // Body preference options are only sent for protocol version 12.0 and later
        if (protocolVersion() < 12.0) {
            // Older versions get only this value; the else branch sends the same value after a
            // preference block.
            s.data(34, "2")
        } else {
            s.start(1093)
            s.data(1094, "4")
            s.end()
            s.data(34, "2")
        }
        s.end()
        s.end()
        s.end()
        s.done()
        return s
    }
    /**
     * Same shape as buildMessageBodyRequest, but the message is addressed by one field carrying
     * serverId and the mailbox server id is left out.
     */
    private suspend fun buildMessageBodyRequest4Search(serverId: String): Serializer {
        val s = Serializer.create()
        s.start(1285)
        s.start(1286)
        s.data(1287, "Mailbox")
        s.data(984, serverId)
        s.start(1288)
        // Body preference options are only sent for protocol version 12.0 and later
        if (protocolVersion() < 12.0) {
            s.data(34, "2")
        } else {
            s.start(1093)
            s.data(1094, "4")
            s.end()
            s.data(34, "2")
        }
        s.end()
        s.end()
        s.end()
        s.done()
        return s
    }
    private fun findLocalMessage(serverId: String): EmailMessage? {
        val dataProvider = EmailContent.getProvider()
        // Rows must match account, mailbox and server id together; the ids go in as strings, and a
        // null cursor yields null.
        val cursor = dataProvider.query(EmailMessage.CONTENT_URI,
            EmailMessage.CONTENT_PROJECTION,
            "accountKey=? AND " + "mailboxKey=? AND " + "syncServerId=?",
            arrayOf(account().id.toString() + "", mailbox.id.toString() + "", serverId),
                null
        ) ?: return null
        try {
            // If duplicates exist, only the first row is restored.
            if (CursorUtils.moveToFirst(cursor)) {
                return EmailMessage().apply { restore(cursor) }
            } else {
                // With no matching row, null is returned so the caller's null check fires.
                return null
            }
        } finally {
            // Runs even when restore throws, so the cursor is not left open.
            cursor.close()
        }
    }

    private suspend fun performSyncMessageBody(serverId: String, syncResult: MessageBodySync.SyncResult2): Boolean {
        val response: EasResponse
        // The lookup happens before any network call, so a missing row costs no request and sets
        // code 16.
        val emailMessage = findLocalMessage(serverId)
        if (emailMessage == null) {
            syncResult.setCode(16)
            syncResult.setError(Exception("Local message was not found"))
            return false
        }
        try {
            val serializer: Serializer
            // Type 8 is the search mailbox
            if (mailbox.type == Mailbox.TYPE_SEARCH) {
                serializer = buildMessageBodyRequest4Search(serverId)
            } else {
                serializer = buildMessageBodyRequest(serverId)
            }

            // Only IOException and CertificateException are caught here, mapping to codes 43 and
            // 42; any other exception propagates to the caller.
            response = sendPost("ItemOperations", serializer.toByteArray(), ITEM_OPERATIONS_TIMEOUT)
        } catch (e: IOException) {
            Logger2.warn("EasSmimeMessageLoader",
                    "IOException while loading eas large attachment from server: " + e.message)
            syncResult.setCode(43)
            syncResult.setError(e)
            return false
        } catch (ce: CertificateException) {
            Logger2.warn("EasSmimeMessageLoader",
                    "CertificateException while loading eas large attachment from server: " + ce.message)
            syncResult.setCode(42)
            syncResult.setError(ce)
            return false
        }
        // The body is parsed only for a 200 response whose isBodyOk is false. Any other status
        // sets code 43 and returns false.
        try {
        if (response.statusCode == 200 && !response.isBodyOk) {
            val stream = response.getContentStream()!!
            try {
                // The parser receives the restored local message together with the mailbox and
                // account.
                val parser = SmimeMessageParser.create(stream, mailbox, account(), emailMessage)
                parser.parse()
            } catch (e: Exception) {
                Logger2.error("EasSmimeMessageLoader", "ItemOperationsParser of performSyncMessageBody failed: " + e)
                // Any exception from creating or running the parser is reported as code 41.
                syncResult.setCode(41)
                syncResult.setError(e)
                return false
            }
        } else {
            syncResult.setCode(43)
            syncResult.setError(IOException("Unexpected ItemOperations response: " + response.statusCode))
            return false
        }
        // Code 0 marks success; no error is set on this path.
        syncResult.setCode(0)
        return true
        } finally {
            // Runs on every exit once a response exists, including the early returns inside the
            // try.
            response.close()
        }
    }

    /**
     * Returns true only on the path that sets code 0.
     */
    suspend fun fetchMessageBody(messageServerId: String, syncResult: MessageBodySync.SyncResult2): Boolean {
        return performSyncMessageBody(messageServerId, syncResult)
    }
}
