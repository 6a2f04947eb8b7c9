package com.email.sdk.provider

import com.email.sdk.customUtil.sdk.Bundle2
import com.email.sdk.customUtil.sdk.ContentValues2
import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.utils.CursorUtils
import com.squareup.sqldelight.db.SqlCursor

/**
 * The SDK's row of the Mailbox table: one folder of an account (inbox, drafts, outbox, sent, trash, junk,
 * the user's own folders, calendar and contacts), with its server id, parent and sync state.
 */
class Mailbox : EmailContent {
    var displayName: String? = null
    var serverId: String? = null
    var parentServerId: String? = null
    var parentKey: Long = -1L
    var accountKey: Long = 0
    var type: Int = 0
    var delimiter: Int = '/'.code
    var syncKey: String? = null
    var syncLookback: Int = 0
    var syncInterval: Int = 0
    var syncTime: Long = 0
    var flagVisible: Boolean = true
    var flags: Int = 0
    var visibleLimit: Int = 0
    var uiSyncStatus: Int = 0
    var uiLastSyncResult: Int = 0
    var totalCount: Int = 0
    var hierarchicalName: String? = null
    var lastFullSyncTime: Long = 0
    var messageCount: Int = 0

    constructor() : super() {
        baseUri = CONTENT_URI
    }

    constructor(cursor: SqlCursor) : this() {
        restore(cursor)
    }

    override fun restore(cursor: SqlCursor) {
        baseUri = CONTENT_URI
        id = CursorUtils.getLong(cursor, 0, -1)
        displayName = cursor.getString(1)
        serverId = cursor.getString(2)
        parentServerId = cursor.getString(3)
        parentKey = CursorUtils.getLong(cursor, 4, -1)
        accountKey = CursorUtils.getLong(cursor, 5, 0)
        type = CursorUtils.getInt(cursor, 6)
        delimiter = CursorUtils.getInt(cursor, 7)
        syncKey = cursor.getString(8)
        syncLookback = CursorUtils.getInt(cursor, 9)
        syncInterval = CursorUtils.getInt(cursor, 10)
        syncTime = CursorUtils.getLong(cursor, 11, 0)
        flagVisible = CursorUtils.getInt(cursor, 12) == 1
        flags = CursorUtils.getInt(cursor, 13)
        visibleLimit = CursorUtils.getInt(cursor, 14)
        uiSyncStatus = CursorUtils.getInt(cursor, 15)
        uiLastSyncResult = CursorUtils.getInt(cursor, 16)
        totalCount = CursorUtils.getInt(cursor, 17)
        hierarchicalName = cursor.getString(18)
        lastFullSyncTime = CursorUtils.getLong(cursor, 19, 0)
        messageCount = CursorUtils.getInt(cursor, 20)
    }

    override fun toContentValues(): ContentValues2 {
        val values = ContentValues2()
        values.put(DISPLAY_NAME, displayName)
        values.put(SERVER_ID, serverId)
        values.put(PARENT_SERVER_ID, parentServerId)
        values.put(PARENT_KEY, parentKey)
        values.put(ACCOUNT_KEY, accountKey)
        values.put(TYPE, type)
        values.put(DELIMITER, delimiter)
        values.put(SYNC_KEY, syncKey)
        values.put(SYNC_LOOKBACK, syncLookback)
        values.put(SYNC_INTERVAL, syncInterval)
        values.put(SYNC_TIME, syncTime)
        values.put(FLAG_VISIBLE, flagVisible)
        values.put(FLAGS, flags)
        values.put(VISIBLE_LIMIT, visibleLimit)
        values.put(UI_SYNC_STATUS, uiSyncStatus)
        values.put(UI_LAST_SYNC_RESULT, uiLastSyncResult)
        values.put(TOTAL_COUNT, totalCount)
        values.put(HIERARCHICAL_NAME, hierarchicalName)
        values.put(LAST_FULL_SYNC_TIME, lastFullSyncTime)
        values.put(MESSAGE_COUNT, messageCount)
        return values
    }

    /** Whether messages can be moved into this folder (the drafts, outbox and the non-mail folders take none). */
    fun canHaveMessagesMoved(): Boolean = type < TYPE_NOT_EMAIL && type != TYPE_DRAFTS && type != TYPE_OUTBOX

    fun isDrafts(): Boolean = type == TYPE_DRAFTS

    fun isOutbox(): Boolean = type == TYPE_OUTBOX

    fun isTrash(): Boolean = type == TYPE_TRASH

    override fun toString(): String = "[Mailbox $id: $displayName]"

    /** Whether the folder syncs with the server (one the server holds; a local-only folder counts -1). */
    val isSyncable: Boolean get() = totalCount >= 0

    companion object {
        const val TABLE_NAME = "Mailbox"
        @JvmField
        val CONTENT_URI: Uri2 = Uri2.parse(EmailContent.CONTENT_URI + "/mailbox")

        const val TYPE_INBOX = 0
        const val TYPE_MAIL = 1
        const val TYPE_PARENT = 2
        const val TYPE_DRAFTS = 3
        const val TYPE_OUTBOX = 4
        const val TYPE_SENT = 5
        const val TYPE_TRASH = 6
        const val TYPE_JUNK = 7
        const val TYPE_SEARCH = 8
        const val TYPE_STARRED = 9
        const val TYPE_NOT_EMAIL = 0x40
        const val TYPE_CALENDAR = 65
        const val TYPE_CONTACTS = 66

        const val NO_MAILBOX = -1L

        /** The sync extras' key of the mailbox ids a sync asks for. */
        const val SYNC_EXTRA_MAILBOX_ID = "__mailboxId__"
        const val SYNC_EXTRA_MAILBOX_COUNT = "__mailboxCount__"

        const val DISPLAY_NAME = "displayName"
        const val SERVER_ID = "serverId"
        const val PARENT_SERVER_ID = "parentServerId"
        const val PARENT_KEY = "parentKey"
        const val ACCOUNT_KEY = "accountKey"
        const val TYPE = "type"
        const val DELIMITER = "delimiter"
        const val SYNC_KEY = "syncKey"
        const val SYNC_LOOKBACK = "syncLookback"
        const val SYNC_INTERVAL = "syncInterval"
        const val SYNC_TIME = "syncTime"
        const val FLAG_VISIBLE = "flagVisible"
        const val FLAGS = "flags"
        const val VISIBLE_LIMIT = "visibleLimit"
        const val UI_SYNC_STATUS = "uiSyncStatus"
        const val UI_LAST_SYNC_RESULT = "uiLastSyncResult"
        const val TOTAL_COUNT = "totalCount"
        const val HIERARCHICAL_NAME = "hierarchicalName"
        const val LAST_FULL_SYNC_TIME = "lastFullSyncTime"
        const val MESSAGE_COUNT = "messageCount"

        @JvmField
        val CONTENT_PROJECTION = arrayOf(
            "_id", DISPLAY_NAME, SERVER_ID, PARENT_SERVER_ID, PARENT_KEY, ACCOUNT_KEY, TYPE, DELIMITER, SYNC_KEY,
            SYNC_LOOKBACK, SYNC_INTERVAL, SYNC_TIME, FLAG_VISIBLE, FLAGS, VISIBLE_LIMIT, UI_SYNC_STATUS,
            UI_LAST_SYNC_RESULT, TOTAL_COUNT, HIERARCHICAL_NAME, LAST_FULL_SYNC_TIME, MESSAGE_COUNT
        )

        /** The authority that syncs a folder of this type: calendar, contacts, else mail. */
        @JvmStatic
        fun typeToName(type: Int): String = when (type) {
            TYPE_CALENDAR -> "com.android.calendar"
            TYPE_CONTACTS -> "com.android.contacts"
            else -> "com.android.email.provider"
        }

        @JvmStatic
        fun restoreMailboxWithId(id: Long): Mailbox? =
            restoreContentWithId(CONTENT_URI, CONTENT_PROJECTION, id) { Mailbox() }

        /** The account's folder of this type (the first one, for a type that stands more than once), or null. */
        @JvmStatic
        fun restoreMailboxOfType(accountId: Long, type: Int): Mailbox? =
            restoreContents(CONTENT_URI, CONTENT_PROJECTION, "$ACCOUNT_KEY=? AND $TYPE=?",
                arrayOf(accountId.toString(), type.toString()), "_id ASC") { Mailbox() }.firstOrNull()

        /** The folder with this server id of the account of this display name (the name a relay uri gives), or null. */
        @JvmStatic
        fun findByServerId(accountName: String?, serverId: String?): Mailbox? =
            restoreContents(CONTENT_URI, CONTENT_PROJECTION,
                "$SERVER_ID=? AND $ACCOUNT_KEY IN (SELECT _id FROM ${Account2.TABLE_NAME} WHERE ${Account2.DISPLAY_NAME}=?)",
                arrayOf(serverId ?: "", accountName ?: ""), "_id ASC") { Mailbox() }.firstOrNull()

        /** An Exchange folder by its server id: the provider keeps Exchange server ids in the same column as the others. */
        @JvmStatic
        fun findExchangeByServerId(accountName: String?, serverId: String?): Mailbox? = findByServerId(accountName, serverId)

        /** The id of the account's folder of this type, or [NO_MAILBOX]. */
        @JvmStatic
        fun findMailboxOfType(accountId: Long, type: Int): Long = restoreMailboxOfType(accountId, type)?.id ?: NO_MAILBOX

        /** A new (unsaved) folder of a system type for the account: visible, not synced yet; unnamed, so the folder list names it by its type. */
        @JvmStatic
        fun newSystemMailbox(accountId: Long, type: Int): Mailbox {
            val mailbox = Mailbox()
            mailbox.accountKey = accountId
            mailbox.type = type
            mailbox.flagVisible = true
            mailbox.syncTime = 0
            return mailbox
        }

        /** The account of the mailbox with the given id; -1 when there is no such mailbox. */
        fun getAccountIdForMailbox(mailboxId: String?): Long =
            mailboxId?.toLongOrNull()?.let { restoreMailboxWithId(it)?.accountKey } ?: -1L

        /** The extras of a sync request for one mailbox. */
        @JvmStatic
        fun createSyncBundle(mailboxId: Long): Bundle2 {
            val bundle = Bundle2(2)
            bundle.putInt(SYNC_EXTRA_MAILBOX_COUNT, 1)
            bundle.putLong(syncExtraMailboxIdKey(0), mailboxId)
            return bundle
        }

        /** The mailbox ids that sync extras name (none for an account-wide sync). */
        @JvmStatic
        fun getMailboxIdsFromBundle(bundle: Bundle2): LongArray {
            val count = bundle.getInt(SYNC_EXTRA_MAILBOX_COUNT, 0)
            return LongArray(count) { bundle.getLong(syncExtraMailboxIdKey(it), NO_MAILBOX) }
        }

        private fun syncExtraMailboxIdKey(index: Int): String = SYNC_EXTRA_MAILBOX_ID + index
    }
}
