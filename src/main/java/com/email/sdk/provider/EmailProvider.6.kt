package com.email.sdk.provider

import com.email.sdk.api.Attachment
import com.email.sdk.api.Folder2
import com.email.sdk.coroutines.CoroutineContexts
import com.email.sdk.customUtil.io.AttachmentUri
import com.email.sdk.customUtil.sdk.Bundle2
import com.email.sdk.customUtil.sdk.ContentValues2
import com.email.sdk.customUtil.sdk.CursorBuilder
import com.email.sdk.customUtil.sdk.StringUtils
import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.customUtil.sdk.WarpCursor
import com.email.sdk.service.EmailServiceStub
import com.email.sdk.service.MailServiceProxy
import com.email.sdk.sync.SyncDispatcher
import com.email.sdk.utils.FileStorage
import com.email.sdk.utils.Logger2
import com.email.sdk.utils.nonNull
import com.squareup.sqldelight.db.SqlCursor
import kotlinx.coroutines.i0_2
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import java.util.concurrent.atomic.AtomicReference

class EmailProvider : IDataProvider {
    companion object {

        val instance: EmailProvider by lazy { EmailProvider() }

        private val logTag: String

        private lateinit var accountNotifierUri: Uri2

        private lateinit var attachmentIdRef: AtomicReference<Any?>
        private lateinit var attachmentProjectionHolder: AtomicReference<Any?>
        private lateinit var attachmentProjectionRef: AtomicReference<Any?>
        private lateinit var accountRef: AtomicReference<Any?>
        private lateinit var attachmentRef: AtomicReference<Any?>
    }

    private val seenKeys: MutableSet<String?> = HashSet()
    private val attachmentService: AttachmentService = AttachmentService2()
    private val mutex: Mutex = Mutex()

    private enum class ESyncParamsChanged {
        NONE, LOOKBACK_CHANGE, INTERVAL_CHANGE
    }

    private class QueryPair(val query: String, val attachments: String?)

    private inner class AuthorityKey(private val mAuthority: String, val accountId: Long, val mailboxId: Long) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other == null) return false
            val k = other as AuthorityKey
            return when {
                mailboxId != k.mailboxId -> false
                accountId != k.accountId -> false
                mAuthority != k.mAuthority -> false
                else -> true
            }
        }

        override fun hashCode(): Int {
            // (authority.hashCode()*31 + hash(mailboxId))*31 + hash(accountId)
            val hMailbox = (mailboxId xor (mailboxId ushr 32)).toInt()
            val hAccount = (accountId xor (accountId ushr 32)).toInt()
            var h = mAuthority.hashCode()
            h = h * 31 + hMailbox
            h = h * 31 + hAccount
            return h
        }
    }

    private fun deleteLargeBodies(byAccount: Boolean, key: String?) {
        var cur: WarpCursor? = null
        try {
            val sql = if (byAccount) "select htmlContent, textContent from Body where Body.messageKey in (select _id from Message where turncated='1' and accountKey = ?)" else "select htmlContent, textContent from Body where Body.messageKey in (select _id from Message where turncated='1' and _id = ?)"
            cur = getMessageDatabase().rawQuery(sql, args = arrayOf<Any?>(key))
            if (cur.nonNull().getCount() == 0) {
                cur.close()
                return
            } else {
                val toDelete = ArrayList<String>()
                while (cur.moveToNext()) {
                    var v = cur.getString(2)
                    if (v != null && !StringUtils.isEmpty(v)) {
                        toDelete.add(v)
                    }
                    v = cur.getString(3)
                    if (v != null && !StringUtils.isEmpty(v)) {
                        toDelete.add(v)
                    }
                }
                FileStorage.deleteFiles(toDelete)
            }
        } catch (e: Exception) {
            Logger2.e(logTag, "delete large body exception")
        } finally {
            cur?.close()
        }
    }

    private fun applyToMessageIds(vals: ContentValues2, acctId: Long, msgIds: String?) {
        if (StringUtils.isEmpty(msgIds)) return
        val parts = msgIds?.split(",")?.toTypedArray()
        if (parts.isNullOrEmpty()) return
        for (idStr in parts) {
            val msgId = idStr.toLong()
            applyFlagUpdate(msgId, acctId, vals, true)
        }
    }

    private fun deleteOrphanBodies(type: Int, accountId: String?) {
        if (type == 8193) {
            if (accountId != null) {
                deleteLargeBodies(false, accountId)
            }
            getMessageDatabase().execSQL("delete from Body where messageKey=$accountId")
        } else if (hasBodyTable()) {
            // Orphan body cleanup
            val bodyOrphans = "delete from Body where messageKey in (select messageKey from Body except select _id from Message)"
            getMessageDatabase().execSQL(bodyOrphans)
        }
    }

    private fun applyFlagUpdate(messageId: Long, accountId: Long, values: ContentValues2?, flag: Boolean) {
        values!!
        when {
            values.containsKey("flagRead") ||
                values.containsKey("read") ||
                values.containsKey("rawFolders") ||
                values.containsKey("starred") ||
                values.containsKey("mailboxKey") -> { notifyMailboxMessage(messageId, accountId, flag) }
            values.containsKey("flagFavorite") || values.containsKey("starred") ->
                notifyMessageFavorite(messageId, accountId, flag)

            values.containsKey("snippet") ||
                values.containsKey("snippet") ||
                values.containsKey("flagAttachment") ||
                values.containsKey("hasAttachments") ||
                values.containsKey("flagLoaded") ->
                if (flag) {
                    notifyFolderChange(messageId, accountId)
                }
        }
    }

    private fun querySystemEvents(
        accountId: Uri2,
        selection: String?,
        args: Array<Any?>?
    ): SqlCursor {
        val acctId = try {
            accountId.getLastPathSegment()!!.toLong()
        } catch (e: Exception) {
            e.printStackTrace()
            0L
        }
        val selExpr = if (StringUtils.isEmpty(selection)) {
            "accountKey=$acctId"
        } else selection + " AND accountKey=" + acctId
        val q = "select  Event._id AS _id,messageKey,allDay,rrule,dtstamp,dtstart,originalInstanceTime,duration,dtend,eventLocation,sync_data4,title,attendees,organizer,exdate,exrule,rdate,sync_data2,description,eventTimezone,method,eventState,sequence from Event left join Message on Event.messageKey=Message._id where " + selExpr
        return getMessageDatabase().rawQuery(q, args = args)
    }

    private fun refreshCachedAccount(id: Long?) {
        if (id == null) return
        notifyAccountChange(accountNotifierUri, id)
    }

    private fun fixParentKeys() {
        Logger2.d(logTag, "Fixing parent keys")
        getMessageDatabase().execSQL("update Mailbox set parentKey=(select _id from Mailbox as b where Mailbox.parentServerId=b.serverId and Mailbox.parentServerId not null and Mailbox.accountKey=b.accountKey)")
        getMessageDatabase().execSQL("update Mailbox set parentKey=-1 where parentKey=0 or parentKey is null")
    }

    private fun buildAccountQuery(
        projection: Array<String?>?,
        whereSql: String
    ): String {
        val extras = ContentValues2()
        val acctId = whereSql.toLong()
        val wanted = projection?.toList()?.toSet() ?: HashSet()
        if (wanted.contains("capabilities")) {
            extras.put("capabilities", getAccountCapabilities(acctId))
        }
        if (wanted.contains("mimeType")) {
            extras.put("mimeType", "application/email-ls")
        }
        val inboxId = Mailbox.findMailboxIdByType(acctId, 0)
        if (wanted.contains("default_inbox") && (inboxId == null || inboxId != -1L)) {
            val uri = inboxId?.let { uiUriString("uifolder", it) }
            extras.put("default_inbox", uri)
        }
        if (wanted.contains("syncStatus")) {
            if (inboxId == null || inboxId != -1L) {
                extras.put("syncStatus", 0)
            } else {
                extras.put("syncStatus", 8)
            }
        }
        if (wanted.contains("type")) {
            val info = MailServiceProxy.getServiceInfoForAccount(acctId)
            val typeString = info?.getType() ?: "unknown"
            extras.put("type", typeString)
        }
        if (wanted.contains("protocol")) {
            extras.put("protocol", Account2.getProtocol(acctId))
        }
        return buildSelectColumns(getAccountProjectionMap(), projection, extras).append(" FROM Account WHERE _id=?").toString()
    }

    private fun readAccountRows(cursor: WarpCursor, builder: CursorBuilder, id: Long?, projection: Array<String>?) {
        val idIndex = cursor.getColumnIndex("_id")
        val typeIndex = cursor.getColumnIndex("type")
        val nameIndex = cursor.getColumnIndex("name")
        val capabilitiesIndex = cursor.getColumnIndex("capabilities")
        val persistentIdIndex = cursor.getColumnIndex("persistentId")
        val loadMoreUriIndex = cursor.getColumnIndex("loadMoreUri")
        val type = Account2.getProtocol(id)
        val info = MailServiceProxy.getServiceInfo(type)
        while (cursor.next()) {
            val row = builder.newRow()
            val mailboxType = cursor.getInt(typeIndex) ?: 0
            val folderType = Folder2.typeFromMailboxType(mailboxType)
            for (col in projection!!) {
                val colIndex = cursor.getColumnIndex(col)
                if (colIndex == -1) {
                    row.add(null)
                } else {
                    val value = cursor.getString(colIndex)
                    val handled = when (colIndex) {
                        nameIndex -> {
                            row.add(Folder2.displayName(mailboxType, value))
                            true
                        }
                        capabilitiesIndex -> {
                            row.add(getBytesAt(info, folderType, cursor.getLong(idIndex)))
                            true
                        }
                        persistentIdIndex -> {
                            row.add(value?.let { io.ktor.util.e_2.c(it) } ?: "")
                            true
                        }
                        loadMoreUriIndex -> {
                            if (folderType != 8 && (info != null && !info.supportsLoadMore())) {
                                row.add(null)
                                true
                            } else {
                                false
                            }
                        }
                        else -> false
                    }
                    if (!handled) row.add(value)
                }
            }
        }
    }

    private fun buildAttachmentQuery(projection: Array<String?>?, idString: String): String {
        // Fails on a non-numeric id before the query is built
        idString.toLong()
        val extras = ContentValues2(1)
        extras.put("supportsDownloadAgain", 1)
        return buildSelectColumns(getAttachmentProjectionMap(), projection, extras).append(" FROM ")
            .append("Attachment")
            .append(" WHERE ")
            .append("_id")
            .append(" =? ")
            .toString()
    }

    private fun startSync(accountId: Long, pushOnly: Boolean) {
        val extras = Bundle2()
        val keys = EmailServiceStub.SyncExtraKeys
        extras.putBoolean(keys.syncFlagKey(), true)
        extras.putBoolean(keys.syncOptionKey(), true)
        extras.putBoolean("expedited", true)
        extras.putBoolean("__push_only__", pushOnly)
        extras.putString("callback_uri", EmailContent.getCallbackUri().toString())
        extras.putString("callback_method", "sync_status")
        SyncDispatcher.requestSync(accountId, extras)
    }

    private fun buildMailboxQuery(projection: Array<String?>?, whereSql: String): String {
        val folderId = whereSql.toLong()
        val extras = ContentValues2(3)
        if (SearchHolder.current() != null && folderId == SearchHolder.current()!!.getMailboxId()) {
            extras.put("loadMoreUri", uiUriString("uiloadmore", folderId))
            extras.put("capabilities", 32)
            return buildSelectColumns(getMailboxProjectionMap(), projection, extras).append(" FROM Mailbox WHERE _id=?").toString()
        }
        val mailbox = Mailbox.restoreById(folderId)
        if (mailbox != null) {
            val protocol = Account2.getProtocol(mailbox.getAccountKey())
            val info = MailServiceProxy.getServiceInfo(protocol!!)
            if (info != null && info.supportsLoadMore()) {
                extras.put("loadMoreUri", uiUriString("uiloadmore", folderId))
            }
            extras.put("capabilities", getBytesAt(info, mailbox.getType(), folderId))
            val needPersistent = projection?.any { StringUtils.isEqual(it, "persistentId") } ?: true
            if (needPersistent) {
                val persistentId = mailbox.getServerId()
                extras.put("persistentId", persistentId?.let { io.ktor.util.e_2.c(it) })
            }
        }
        return buildSelectColumns(getMailboxProjectionMap(), projection, extras).append(" FROM Mailbox WHERE _id=?").toString()
    }

    private fun restartSyncIfNeeded(values: ContentValues2?, accountId: Long, changeFlags: ESyncParamsChanged): Boolean {
        if (changeFlags == ESyncParamsChanged.NONE) return false
        val newInterval = values!!.getAsInteger("syncInterval")
        val intervalChangedPushOnly = newInterval != null && newInterval == -2 && changeFlags == ESyncParamsChanged.INTERVAL_CHANGE
        val acct = Account2.findById(accountId) ?: return false
        if ("eas".equals(acct.getProtocol(), ignoreCase = true) && !EmailContent.isEmptySyncKey(acct.getSyncKey())) {
            startSync(accountId, intervalChangedPushOnly)
            return true
        }
        return false
    }

    private fun buildMessageQuery(projection: Array<String?>?, whereSql: String): QueryPair {
        val messageId = whereSql.toLong()
        val message = EmailContent.EmailMessage.restoreById(messageId)
        val extras = ContentValues2()
        val selectionFragment = if (message != null) {
            val attachments = EmailContent.EmailAttachment.restoreForMessage(messageId, true, false)
            val attSelection = if (attachments.isNotEmpty()) {
                val attList = ArrayList<Attachment>()
                for (a in attachments) {
                    if (a != null) {
                        val att = Attachment()
                        att.setId(a.getId())
                        att.setName(a.getFileName())
                        att.setContentUri(if (a.getContentUri() != null) AttachmentUri(a.getContentUri()!!) else null)
                        att.setContentType(a.getMimeType())
                        att.setSize(a.getSize())
                        att.setUri(uiUri("uiattachment", a.getId()))
                        att.setFlags(a.getFlags())
                        att.setContentId(a.getContentId())
                        att.setSign(a.getSign())
                        attList.add(att)
                    }
                }
                extras.put("attachments", "@?")
                Attachment.toJson(attList)
            } else null
            if (message.getQuotedTextInfo() != 0) {
                // Bit 0x1000000 marks appending the referenced message, the low 24 bits hold the quote start
                if (message.getQuotedTextInfo() and 0x1000000 != 0) {
                    extras.put("appendRefMessageContent", 1)
                } else {
                    extras.put("appendRefMessageContent", 0)
                }
                extras.put("quotedTextStartPos", message.getQuotedTextInfo() and 0xffffff)
            }
            if (message.getFlags() and 4 != 0) {
                extras.put("eventIntentUri", "content://ui.email2.android.com/event/" + message.getId())
            }
            extras.put("attachmentListUri", uiUri("uiattachments", messageId).buildUpon().appendQueryParameter("MessageLoaded", if (message.getFlagLoaded() == 1) "true" else "false").build().toString())
            attSelection
        } else null
        return QueryPair(
            buildSelectColumns(getMessageProjectionMap(), projection, extras).append(" FROM Message LEFT JOIN Body ON messageKey=Message._id WHERE Message._id=?").toString(),
            selectionFragment
        )
    }

    private fun runSearchQuery(accountId: Long, mailboxId: Long) {
        Logger2.d(logTag, "runSearchQuery. account: $accountId mailbox id: $mailboxId")
        CoroutineContexts.scope().launch(i0_2.a()) {
            executeSearch(accountId, mailboxId)
        }
    }
}
