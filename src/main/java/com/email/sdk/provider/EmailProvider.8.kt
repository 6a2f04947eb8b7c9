package com.email.sdk.provider

import com.email.sdk.customUtil.sdk.ContentValues2
import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.customUtil.sdk.UriMatcher2
import com.email.sdk.db.SQLiteException
import com.email.sdk.mail.attachment.utils.EmlAttachmentUtils
import com.email.sdk.utils.CursorChecker
import com.email.sdk.utils.CursorUtils
import com.email.sdk.utils.Logger2
import com.email.sdk.utils.Utility
import com.squareup.sqldelight.db.SqlCursor
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.sync.Mutex

class EmailProvider : IDataProvider {
    companion object Companion {
        private lateinit var lazyDefaults: Lazy<ContentValues2>

        private lateinit var defaultValues: ContentValues2

        private lateinit var uriMatcher: UriMatcher2

        // Table names keyed by the upper bits (match shr 12) of a URI match code
        private lateinit var cacheMap: HashMap<Int, String>

        private lateinit var authority: String

        private lateinit var logTag: String

        private var listNotifyUri: Uri2? = null
        private var accountUri: Uri2? = null
        private var folderUri: Uri2? = null
        private var searchNotifyUri: Uri2? = null
        private var accountBaseUri: Uri2? = null
        private var cachedFolderUri: Uri2? = null
        private var attachmentUri: Uri2? = null
        private var calendarUri: Uri2? = null
        private var settingsUri: Uri2? = null

        val instance: EmailProvider by lazy { EmailProvider() }

    }

    private var counter = AtomicInteger(-1)
    private val seenKeys: MutableSet<Any> = HashSet()
    private val attachmentService: AttachmentService = ProviderAttachmentService()
    private val attachmentService2 = attachmentService
    private val cache = ConcurrentHashMap<Any, Any>()
    private val mutex = Mutex()

    private class QueryPair {
        val query: String
        val selection: String?

        constructor(query: String, selection: String?) {
            this.query = query
            this.selection = selection
        }
    }

    /**
     * Equality and hash both cover authority, account and mailbox, so keys match only when all
     * three agree.
     */
    inner class AuthorityKey(
        private val mAuthority: String,
        val accountId: Long,
        val mailboxId: Long
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other == null) return false

            other as AuthorityKey

            if (mailboxId != other.mailboxId) return false
            if (accountId != other.accountId) return false
            if (mAuthority != other.mAuthority) return false

            return true
        }

        override fun hashCode(): Int {
            var result = mAuthority.hashCode()
            result = 31 * result + mailboxId.hashCode()
            result = 31 * result + accountId.hashCode()
            return result
        }

    }

    override fun query1(
        uri: Uri2?,
        bindArgs: Array<String>?,
        sql: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): SqlCursor? {
        uri?.let {
            var uri2 = it.normalize()
            val selectionArgs2 = Utility.toBindArgs(selectionArgs)
            // Non-zero when the returned cursor is registered for notifications on uri2
            var columnIndex: Int = 1
            // Unmatched URIs throw IllegalArgumentException; only URIs ending in "/-1" get a
            // second match attempt.
            val match = try {
                findColumnIndex(uri2, "query")
            } catch (e2: IllegalArgumentException) {
                // A trailing id of -1 is matched again as 0; single-item lookups then yield no cursor
                val uri2Str = uri2.toString()
                if (!uri2Str.endsWith("/-1")) {
                    throw e2
                }
                // Drops the trailing "-1" and appends "0", so ".../message/-1" is matched again as
                // ".../message/0".
                val trimmedUri2 = Uri2.parse(uri2Str.substring(0, uri2Str.length - 2) + "0")
                when (findColumnIndex(trimmedUri2, "query")) {
                    1, 4097, 8193, 12289, 16385, 20481, 24577, 28673, 40961, 45057 -> return null
                    else -> { }
                }
                throw e2
            }
            if (isDelegatedMatch(match)) {
                return queryDelegated(uri2, bindArgs, sql, selectionArgs, sortOrder)
            }
            if (isEmlAttachmentMatch(match)) {
                return EmlAttachmentUtils.getInstance().queryAttachment(uri2)
            }
            val queryParameter = uri2.getQueryParameter("limit")
            // The upper bits select the table and the low 12 bits the kind of access, e.g. 8193
            // shr 12 = 2 and 8192 shr 12 = 2 share a table.
            val tableName = cacheMap[match shr 12]
            var cursor: SqlCursor? = null
            try {
                when (match) {
                    // Codes whose low 12 bits are zero address a whole table, filtered only by the
                    // caller's selection.
                    0, 4096, 8192, 12288, 16384, 20480, 24576, 28672, 45056, 61440, 69632, 73728, 77824, 81920, 86016, 90112, 94208, 1048576 -> {
                        cursor = getMessageDatabase().selectWithDefaults(tableName, bindArgs, sql, selectionArgs2, null, null, sortOrder, queryParameter)
                        // Notifications for this match are registered on the URI without its query
                        // parameters, such as "limit".
                        if (match == 12288) {
                            uri2 = uri2.buildUpon().clearQuery().build()
                        }
                    }
                    // Codes ending in 1 address one row, whose id is the second path segment.
                    1, 4097, 8193, 12289, 16385, 20481, 24577, 28673, 45057, 61441, 69633, 77825, 81921, 86017, 90113, 94209, 1048577 -> {
                        // Parsing and reprinting normalizes the id, e.g. "007" becomes "7"; a
                        // non-numeric segment throws NumberFormatException, which is rethrown
                        // below.
                        val id = java.lang.Long.parseLong(uri2.getPathSegments()[1]!!).toString()
                        cursor = getMessageDatabase().selectWithDefaults(tableName, bindArgs, selectionWithId(id, sql), selectionArgs2, null, null, sortOrder, queryParameter)
                    }
                    4098 -> {
                        cursor = queryMailboxCounts(uri2)
                        columnIndex = 0
                    }
                    4100 -> {
                        cursor = queryMailboxInfo(uri2)
                        columnIndex = 0
                    }
                    8196 -> {
                        cursor = getMessageDatabase().selectWithDefaults("MessageMove", bindArgs, sql, selectionArgs2, null, null, sortOrder, queryParameter)
                        columnIndex = 0
                    }
                    8197 -> {
                        cursor = getMessageDatabase().selectWithDefaults("MessageStateChange", bindArgs, sql, selectionArgs2, null, null, sortOrder, queryParameter)
                        columnIndex = 0
                    }
                    4099 -> {
                        cursor = maxMessageId(uri2)
                        columnIndex = 0
                    }
                    12290 -> {
                        // The message key is the third path segment here, not the second.
                        val messageKey = java.lang.Long.parseLong(uri2.getPathSegments()[2]!!)
                        cursor = getMessageDatabase().selectWithDefaults("Attachment", bindArgs, combineSelection("messageKey=" + messageKey, sql), selectionArgs2, null, null, sortOrder, queryParameter)
                    }
                    36864 -> {
                        cursor = queryMessages(uri2, bindArgs)
                        columnIndex = 0
                    }
                    36865, 36866, 36867, 36870, 36871, 36873, 36874, 36878, 36879, 36881, 36882, 36883, 36886 -> {
                        // Only a case-insensitive "true" counts; a missing parameter means false.
                        val isSeen = "TRUE".equals(uri2.getQueryParameter("seen"), ignoreCase = true)
                        cursor = dispatchQuery(match, uri2, bindArgs, sql, isSeen, false)
                        columnIndex = 0
                    }

                    36868 -> {
                        cursor = queryFixedProjection(bindArgs)
                        columnIndex = 0
                    }
                    36869 -> {
                        val folderId = java.lang.Long.parseLong(uri2.getLastPathSegment()!!)
                        cursor = if (folderId == Companion.encodeId(268435456L, 0)) queryVirtualFolder() else {
                            val mailbox = Mailbox.findById(folderId)
                            // A type 32 mailbox is swapped for the account's type 0 mailbox; a
                            // missing mailbox is passed on as null.
                            queryFolder(if (mailbox != null && mailbox.type == 32) getMailboxOfType(mailbox.accountKey, 0) else mailbox, 0)
                        }
                        columnIndex = 0
                    }
                    36872 -> {
                        cursor = queryProjectionList(bindArgs)
                        cursor?.apply {
                            // Registers on listNotifyUri instead of the request URI; throws if
                            // listNotifyUri was never set.
                            CursorUtils.setNotificationUri(this, uri2, listNotifyUri!!)
                        }
                        columnIndex = 0
                    }
                    36875 -> {
                        cursor = querySearchResults(uri2, bindArgs, sql)
                        cursor?.apply {
                            CursorUtils.setNotificationUri(this, uri2, searchNotifyUri!!)
                        }
                        columnIndex = 0
                    }
                    36877 -> {
                        cursor = queryForTarget(resolveUriTarget(uri2))
                        columnIndex = 0
                    }
                    36885 -> {
                        cursor = openMessageCursor(uri2, bindArgs, sql)
                        columnIndex = 0
                    }
                    40960, 40961 -> {
                        if (bindArgs != null) {
                            // The caller's array is rewritten in place, so these two columns come
                            // back as empty strings.
                            bindArgs.indices.forEach { index ->
                                when {
                                    bindArgs[index].equals(
                                        "htmlContentUri",
                                        ignoreCase = true
                                    ) -> {
                                        bindArgs[index] = "'' as htmlContentUri"
                                    }

                                    bindArgs[index].equals("textContentUri", ignoreCase = true) -> {
                                        bindArgs[index] = "'' as textContentUri"
                                    }
                                }
                            }
                        }
                        cursor = getMessageDatabase().selectWithDefaults(tableName, bindArgs, sql, selectionArgs2, null, null, sortOrder, queryParameter)
                        // Unlike most special cases, this one keeps the default registration on
                        // the request URI.
                        columnIndex = 1
                    }
                    1048578 -> {
                        // columnIndex stays 1 here, so the result is also registered on the
                        // request URI.
                        cursor = querySystemEvents(uri2, sql, selectionArgs2)
                    }
                    else -> {
                        throw IllegalArgumentException("Unknown URI $uri2")
                    }
                }
            } catch (e: SQLiteException) {
                // Rethrown without a stack trace; other runtime errors are printed first.
                throw e
            } catch (e: RuntimeException) {
                e.printStackTrace()
                throw e
            } finally {
                // Also runs when an exception is propagating, so a failed query logs a null result
                // too.
                if (cursor == null) {
                    Logger2.d(logTag, "Query returning null for uri: $uri2, selection: $sql")
                }
            }
            if (columnIndex != 0 && cursor != null) {
                // A failure to register notifications is logged and the cursor is still returned.
                try {
                    CursorUtils.setNotificationUri(cursor, uri2, uri2)
                } catch (e3: Exception) {
                    Logger2.d(logTag, "${uri2.getAuthority()} SecurityException : ${e3.message}")
                    e3.printStackTrace()
                }
            }
            // Checked after registration, so a discarded cursor may already have been registered.
            if (CursorChecker.shouldDiscard(cursor)) {
                cursor = null
            }
            return cursor
        } ?: throw RuntimeException("query uri is null!!")
    }

}
