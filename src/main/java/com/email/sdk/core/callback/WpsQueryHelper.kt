/*
 * Gives callers one entry point for reading and changing mail data held by EmailProvider. Methods
 * that return WpsLiveData go through getOrCreateLiveData, which caches instances in
 * WpsQueryHandler under the uri string plus an optional tag, so repeated calls with the same
 * inputs share one instance. The other readers query the provider directly, build a model from the
 * first row or from every row, and close the cursor in a finally block. The conversation writers
 * (delete, move, mark read or star) launch on the IO dispatcher and first call
 * groupConversationUris, so a single provider call covers each account and mailbox group.
 */
package com.email.sdk.core.callback

import batch.BatchOperation
import com.email.sdk.api.Attachment
import com.email.sdk.api.Conversation
import com.email.sdk.api.FileMessage
import com.email.sdk.api.Folder2
import com.email.sdk.coroutines.CoroutineContexts
import com.email.sdk.customUtil.io.AttachmentUri
import com.email.sdk.customUtil.jdk.FileNotFoundException
import com.email.sdk.customUtil.jdk.StringJoiner
import com.email.sdk.customUtil.sdk.AccountCursor
import com.email.sdk.customUtil.sdk.ContentValues2
import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.db.provider.OperationApplicationException
import com.email.sdk.mail.attachment.MailboxInfo
import com.email.sdk.mail.attachment.utils.AttachmentUtils
import com.email.sdk.mail.internet.MimeMessage
import com.email.sdk.mail.providers.Message
import com.email.sdk.provider.Alarm
import com.email.sdk.provider.ContactProvider
import com.email.sdk.provider.EmailContent
import com.email.sdk.provider.EmailProvider
import com.email.sdk.provider.FilterCondition
import com.email.sdk.provider.Mailbox
import com.email.sdk.provider.Projection
import com.email.sdk.utils.AccountUtils
import com.email.sdk.utils.CursorUtils
import com.email.sdk.utils.Logger2
import kotlinx.coroutines.Dispatchers
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import stringformat.StringFormatter

object WpsQueryHelper {

    /**
     * Fetch all accounts.
     */
    fun getAccountList(): WpsLiveData {
        // The same uri is both the cache key and the query uri, and no tag is passed, so every
        // caller shares one account list instance.
        val liveDataId = Uri2.parse(AccountUtils.uiAccountsUri)
        val liveData = getOrCreateLiveData(liveDataId) { _liveDataId, tagUri ->
            AccountListLiveData(_liveDataId, tagUri, liveDataId)
        }
        return liveData
    }

    /**
     * Fetch account by id.
     */
    fun getAccountLiveData(accountId: Long): WpsLiveData {
        // The uri embeds the account id, so each account gets its own cached instance.
        val accountLiveData = EmailProvider.getUri("uiaccount", accountId)
        val liveData = getOrCreateLiveData(accountLiveData) { _liveDataId, tagUri ->
            AccountLiveData(_liveDataId, tagUri, accountLiveData)
        }
        return liveData
    }

    /**
     * Get emails in a mailbox.
     *
     * @return Live data to holds [Conversation]s.
     */
    fun getConversationMessage(
        conversationUri: Uri2, previewListSync: Boolean
    ): WpsLiveData {
        // The tag is "true" or "false", so one conversation uri can hold two cached instances, for
        // example "<uri>_tag_true" and "<uri>_tag_false".
        val liveData = getOrCreateLiveData(conversationUri, previewListSync.toString()) { _liveDataId, tagUri ->
            ConversationMessageLiveData(
                _liveDataId, tagUri, conversationUri, previewListSync
            )
        }
        return liveData
    }

    fun getMessage(
        uid: Long,
        selection: String,
    ): Conversation? {
        // Only the first row that matches the selection becomes a Conversation. A null cursor or
        // an empty result gives null, and the cast requires the provider to return an
        // AccountCursor.
        val uri = EmailProvider.getUri("uimessages", uid)
        var message: Conversation? = null
        val cursor = EmailProvider.getInstance()
            .query(uri, Projection.conversationProjection(), selection, null, null) ?: return null
        try {
            if (CursorUtils.moveToFirst(cursor)) {
                message = Conversation(cursor as AccountCursor)
            }
        } finally {
            cursor.close()
        }
        return message
    }

    fun getConversation(
        conversationListUri: Uri2,
    ): Conversation? {

        var message: Conversation? = null
        // Works like getMessage but with no selection, reading the first row of the given list
        // uri.
        val cursor = EmailProvider.getInstance()
            .query(conversationListUri, Projection.conversationProjection(), null, null, null) ?: return null
        try {
            if (CursorUtils.moveToFirst(cursor)) {
                message = Conversation(cursor as AccountCursor)
            }
        } finally {
            cursor.close()
        }
        return message
    }

    /**
     * Messages with a server id in the account's mailbox of type 4.
     */
    fun getSyncedMessages(accountId: Long): List<Conversation> {
        val list = ArrayList<Conversation>()
        // Returns an empty list rather than null when the account has no outbox mailbox or the
        // query returns no cursor.
        val mailbox = Mailbox.restoreMailboxOfType(accountId, Mailbox.TYPE_OUTBOX) ?: return list
        val uri = EmailProvider.getUri("uimessages", mailbox.id)
        // The selection keeps only rows whose syncServerId is set.
        val cursor = EmailProvider.getInstance()
            .query(uri, Projection.conversationProjection(), "syncServerId is not null ", null, null) ?: return list
        try {
            while (cursor.next()) {
                list.add(Conversation(cursor as AccountCursor))
            }
        } finally {
            cursor.close()
        }
        return list
    }

    fun getUiFilterRuleList(accountId: Long): WpsLiveData {
        // Each account id gives its own uri and so its own cached filter rule list.
        val uri = EmailProvider.getUri("uifilterrulelist", accountId)
        val liveData = getOrCreateLiveData(uri) { _liveDataId, tagUri ->
            UiFilterRuleListLiveData(_liveDataId, tagUri, uri)
        }
        return liveData
    }

    fun getSearchList(uri: Uri2): WpsLiveData {
        val liveData = getOrCreateLiveData(uri) { _liveDataId, tagUri ->
            SearchListLiveData(_liveDataId, tagUri, uri)
        }
        return liveData
    }

    /**
     * The cache is keyed by the uri alone, so the same uri always returns the same ListLiveData.
     */
    fun list(uri: Uri2): WpsLiveData {
        val liveData = getOrCreateLiveData(uri) { _liveDataId, tagUri ->
            ListLiveData(_liveDataId, tagUri, uri)
        }
        return liveData
    }

    fun loadContact(contactId: Long): WpsLiveData {
        val uri = ContactProvider.contactUri
        // Every contact shares one provider uri, so the contact id tag keeps the instances apart:
        // id 7 is cached as "<contactUri>_tag_7".
        val liveData = getOrCreateLiveData(uri, contactId.toString()) { _liveDataId, tagUri ->
            ContactByIdLiveData(_liveDataId, tagUri, uri, contactId)
        }
        return liveData
    }

    fun loadContact(uri: Uri2): WpsLiveData {
        // Untagged, so this instance is separate from any id-tagged instance cached under the same
        // uri.
        val liveData = getOrCreateLiveData(uri) { _liveDataId, tagUri ->
            ContactLiveData(_liveDataId, tagUri, uri)
        }
        return liveData
    }

    /**
     * Delete message.
     */
    fun deleteConversation(
        list: List<Conversation>,
    ) {
        // Runs in the background and returns before the delete happens; each group uri becomes one
        // delete operation, and they are applied together as one batch.
        CoroutineContexts.scope().launch(Dispatchers.IO) {
            val uris = groupConversationUris(list)

            deleteMessages(uris.map { BatchOperation.newDelete(it).build() })
        }
    }

    fun refreshData(
        folder: Folder2,
        isInbox: Boolean,
    ) {
        // The inbox uses its own refresh uri; every other folder uses the general one.
        val folderUri = if (isInbox) {
            folder.inboxRefreshUri
        } else {
            folder.refreshUri
        }
        CoroutineContexts.scope().launch(Dispatchers.IO) {
            // The query only triggers a refresh inside the provider. Its cursor is closed at once,
            // and a null result is ignored.
            EmailProvider.getInstance().query(folderUri, Projection.folderProjection(), null, null, null)?.close()
        }
    }

    /**
     * Fetch the full folder list of the account.
     */
    fun getFullFolders(accountId: Long): WpsLiveData {
        // Differs from getFolders only in the uifullfolders path segment, so the two lists are
        // cached separately.
        val foldersPath = Uri2.parse(
            StringFormatter.format(
                "content://com.email.sdk.provider/uifullfolders/%d",
                accountId
            )
        )
        val liveData = getOrCreateLiveData(foldersPath) { _liveDataId, tagUri ->
            FullFoldersLiveData(_liveDataId, tagUri, foldersPath)
        }
        return liveData
    }

    /**
     * Fetch the folders of the account.
     */
    fun getFolders(accountId: Long): WpsLiveData {
        val foldersPath = Uri2.parse(StringFormatter.format("content://com.email.sdk.provider/uifolders/%d", accountId))
        val liveData = getOrCreateLiveData(foldersPath) { _liveDataId, tagUri ->
            FoldersLiveData(_liveDataId, tagUri, foldersPath)
        }
        return liveData
    }

    fun getFolder(folderId: Long): Folder2? {
        // Direct query with no caching; returns null when the folder has no row.
        val uri = Uri2.parse(StringFormatter.format("content://com.email.sdk.provider/uifolder/%d", folderId))
        var folder: Folder2? = null
        val cursor = EmailProvider.getInstance()
            .query(uri, Projection.folderProjection(), null, null, null) ?: return null
        try {
            if (CursorUtils.moveToFirst(cursor)) {
                folder = Folder2(cursor)
            }
        } finally {
            cursor.close()
        }
        return folder
    }

    /**
     * Fetch the mailbox with the given id.
     */
    fun getMailbox(mailboxId: Long): WpsLiveData {
        // The mailbox id is appended to the mailbox content uri, so each mailbox has its own
        // cached instance.
        val mailboxPath = Uri2.withAppendedId(Mailbox.CONTENT_URI, mailboxId)
        val liveData = getOrCreateLiveData(mailboxPath) { _liveDataId, tagUri ->
            MailboxLiveData(_liveDataId, tagUri, mailboxPath)
        }
        return liveData
    }

    fun getMailboxes(): List<MailboxInfo>? {
        val uri = Mailbox.CONTENT_URI
        val cursor = EmailProvider.getInstance().query(uri, Projection.mailboxProjection(), null, null, null)
        // The cursor is converted through CursorUtils instead of cast. A null result from either
        // the query or the conversion returns null.
        val mailboxCursor = (if (cursor == null) null else CursorUtils.toAccountCursor(cursor)) ?: return null
        val list = ArrayList<MailboxInfo>()
        try {
            while (mailboxCursor.moveToNext()) {
                list.add(MailboxInfo(mailboxCursor))
            }
        } finally {
            mailboxCursor.close()
        }
        return list
    }

    fun getMailboxesByType(accountId: Long, type: Int, order: String): WpsLiveData {
        // Numbers are concatenated straight into the clause; for example, type 3 and account 5
        // give "type =3 AND accountKey =5 ".
        val selection = "type =" + type + " AND accountKey =" + accountId + " "
        // This uri is the same for every call, so only the tag separates one account, type and
        // order combination from another.
        val uri = EmailProvider.getUri("mailbox", -1L)
        // The account id, type and order together make up the tag, so each combination gets its
        // own cached instance.
        val liveData = getOrCreateLiveData(uri, accountId.toString() + "_" + type + "_" + order) { _liveDataId, tagUri ->
            MailboxesByTypeLiveData(_liveDataId, tagUri, uri, selection, order)
        }
        return liveData
    }

    fun getChatMessageListLiveData(conversationId: Long, selection: String): WpsLiveData {
        val path = EmailProvider.getUri("chatmessages", conversationId)
        val liveData = getOrCreateLiveData(path, selection) { _liveDataId, tagUri ->
            ChatMessageListLiveData(_liveDataId, tagUri, path, selection)
        }
        return liveData
    }

    fun getAttachmentList(
        accountId: Long,
        keyword: String?,
        sortByPreview: Boolean,
        mAllInboxIds: String,
        limit: Int
    ): WpsLiveData {
        // 268435456 stands for all accounts
        val isAllAccounts = accountId == 268435456L
        // With sortByPreview the order is "previewTime desc,recvTime desc"; without it, it is just
        // "recvTime desc".
        val sortOrder = StringBuilder()
        if (sortByPreview) {
            sortOrder.append("previewTime desc")
            sortOrder.append(",")
        }
        sortOrder.append("recvTime")
        sortOrder.append(" desc")
        // A keyword is escaped, wrapped in % wildcards and quotes, and passed to the sender and
        // file name filter. Without one, the always-true " 1 = 1" keeps the " and " join valid.
        val keywordSelection = if (!keyword.isNullOrEmpty()) {
            AttachmentUtils.buildSenderFileNameFilter("'%" + AttachmentUtils.escapeSearchFilter(keyword) + "%'")
        } else {
            " 1 = 1"
        }
        // The inbox, account and keyword clauses must all hold.
        val selection = AttachmentUtils.buildAttachmentQuery(mAllInboxIds) + " and " +
            AttachmentUtils.buildAccountWhereClause(isAllAccounts, accountId) + " and " + keywordSelection
        val uri = Ref.ObjectRef<Uri2>()
        uri.element = EmailContent.Attachment2.CONTENT_URI
        // The tag is the full selection plus the sort order. limit is not part of the tag, so a
        // later call that differs only in limit gets the instance built with the earlier limit.
        val liveData = getOrCreateLiveData(uri.element, selection + "_" + sortOrder) { _liveDataId, tagUri ->
            AttachmentListLiveData(_liveDataId, tagUri, limit, uri, selection, sortOrder)
        }
        return liveData
    }

    fun getAttachmentLiveDataFromId(attachmentId: Long): WpsLiveData {
        val uri = EmailContent.Attachment2.CONTENT_URI
        // Deleted attachments are excluded; the attachment id is the tag, so each attachment is
        // cached on its own.
        val selection = "_id = " + attachmentId + " and isDeleted = 0"
        val liveData = getOrCreateLiveData(uri, attachmentId.toString()) { _liveDataId, tagUri ->
            AttachmentLiveData(_liveDataId, tagUri, uri, selection)
        }
        return liveData
    }

    fun getAttachmentsLiveDataFromMessageUri(attachmentListUri: Uri2, excludeInline: Boolean): WpsLiveData {
        // When inline attachments are excluded, only rows with no contentId and flags not equal to
        // 1024 remain. With a null selection, the instance is untagged, so the two variants are
        // cached apart.
        val selection = if (!excludeInline) {
            null
        } else {
            "contentId IS NULL and flags != 1024"
        }
        val liveData = getOrCreateLiveData(attachmentListUri, selection) { _liveDataId, tagUri ->
            AttachmentsLiveData(_liveDataId, tagUri, attachmentListUri, selection)
        }
        return liveData
    }

    fun getAttachment(attachmentUri: Uri2): Attachment? {
        val cursor = EmailProvider.getInstance()
            .query(attachmentUri, Projection.attachmentProjection(), null, null, null)
        var attachment: Attachment? = null
        // Only the first row is read; a null cursor or failed conversion gives null.
        val attachmentCursor = (if (cursor == null) null else CursorUtils.toAccountCursor(cursor)) ?: return null
        try {
            if (attachmentCursor.next()) {
                attachment = Attachment(attachmentCursor)
            }
        } finally {
            attachmentCursor.close()
        }
        return attachment
    }

    fun getAlarm(eventId: Long): Alarm? {
        val uri = Alarm.PROJECT_BASE_URI
        // The event id is bound through selectionArgs instead of being concatenated into the
        // selection.
        val selectionArgs = arrayOf(eventId.toString())
        val cursor = EmailProvider.getInstance()
            .query(uri, Projection.alarmProjection(), "eventKey=?", selectionArgs, null) ?: return null
        var alarm: Alarm? = null
        try {
            if (CursorUtils.moveToFirst(cursor)) {
                alarm = Alarm(cursor)
            }
        } finally {
            cursor.close()
        }
        return alarm
    }

    fun getBody(messageId: Long): EmailContent.LocalBody? {
        val uri = EmailContent.LocalBody.CONTENT_URI
        // Finds the body by its messageKey and returns the first match, or null.
        val selectionArgs = arrayOf(messageId.toString())
        val cursor = EmailProvider.getInstance()
            .query(uri, Projection.bodyProjection(), "messageKey=?", selectionArgs, null) ?: return null
        var body: EmailContent.LocalBody? = null
        try {
            if (CursorUtils.moveToFirst(cursor)) {
                body = EmailContent.LocalBody(cursor)
            }
        } finally {
            cursor.close()
        }
        return body
    }

    fun getUiMessage(messageId: Long): Message? {
        val uri = EmailProvider.getUri("uimessage", messageId)
        val cursor = EmailProvider.getInstance()
            .query(uri, Projection.messageProjection(), null, null, null) ?: return null
        var message: Message? = null
        try {
            if (CursorUtils.moveToFirst(cursor)) {
                // The message is built from the first row with false as its second argument.
                message = Message(cursor as AccountCursor, false)
            }
        } finally {
            cursor.close()
        }
        return message
    }

    fun getFilterConditions(uri: Uri2, selection: String, sortOrder: String): List<FilterCondition>? {
        val cursor = EmailProvider.getInstance()
            .query(uri, Projection.filterConditionProjection(), selection, null, sortOrder) ?: return null
        val list = ArrayList<FilterCondition>()
        try {
            // A fresh FilterCondition restores each row, so the list keeps the cursor's order. A
            // null cursor gives null rather than an empty list.
            while (cursor.next()) {
                val condition = FilterCondition()
                condition.restore(cursor)
                list.add(condition)
            }
        } finally {
            cursor.close()
        }
        return list
    }

    fun loadMessageFromFile(fileUri: AttachmentUri): FileMessage? {
        var fileMessage: FileMessage? = null
        try {
            // Only FileNotFoundException is caught, and it leaves the result null. The id given to
            // FileMessage is the hash code of the file uri.
            val input = fileUri.openInputStream()
            val message = MimeMessage()
            message.parse(input)
            fileMessage = FileMessage(message, fileUri.hashCode())
        } catch (e: FileNotFoundException) {
            // A missing file yields no message.
        }
        return fileMessage
    }

    /**
     * Move the mail to the target folder.
     */
    fun moveConversation(
        list: List<Conversation>,
        newFolderId: Long,
        values: ContentValues2? = null
    ) {
        CoroutineContexts.scope().launch(Dispatchers.IO) {
            // When the caller passes values, mailboxKey is put into that same object, and the
            // update also writes any other columns it holds.
            val contentValues = values ?: ContentValues2(1)
            contentValues.put("mailboxKey", newFolderId)
            // One update per account and mailbox group; each group uri carries its member ids in
            // the "ids" parameter.
            for (uri in groupConversationUris(list)) {
                EmailProvider.getInstance().update(uri, contentValues, null, null)
            }
        }
    }

    fun markRead(list: List<Conversation>, read: Boolean, source: Int) {
        // markRead and markStar share readStarOperation and differ only in which flag column is
        // written.
        readStarOperation(list, false, read, source)
    }

    fun markStar(list: List<Conversation>, star: Boolean, source: Int) {
        readStarOperation(list, true, star, source)
    }

    private fun readStarOperation(list: List<Conversation>, isStar: Boolean, value: Boolean, source: Int) {
        CoroutineContexts.scope().launch(Dispatchers.IO) {
            val contentValues = ContentValues2(1)
            // A single column is written: flagFavorite for star, flagSeen for read, set to value
            // for every group.
            contentValues.put(if (isStar) "flagFavorite" else "flagSeen", value)
            for (uri in groupConversationUris(list)) {
                EmailProvider.getInstance().update(uri, contentValues, null, null)
            }
        }
    }

    /**
     * Query notification message.
     */
    fun queryNotificationMessages(
        notifyUri: Uri2,
        accountId: Long
    ): WpsLiveData {
        // The live data reads the account uri, but it is cached under the notify uri tagged with
        // the account id.
        val accountUri = EmailProvider.getUri("uiaccount", accountId)
        // Update maps
        WpsQueryHandler.setNotificationUri(notifyUri.toString(), notifyUri.toString())
        // Registration happens before the lookup, so the notify uri is known to WpsQueryHandler
        // even when a cached instance is returned.
        val liveData = getOrCreateLiveData(notifyUri, accountId.toString()) { _liveDataId, tagUri ->
            NotificationMessageLiveData(
                _liveDataId,
                tagUri,
                accountUri
            )
        }
        return liveData
    }

    /**
     * Get account ids of valid account
     * @param accountNotifyUri account uri
     * @return live data
     */
    fun getNotificationAccountIds(accountNotifyUri: Uri2): WpsLiveData {
        // Update maps
        WpsQueryHandler.setNotificationUri(
            accountNotifyUri.toString(),
            accountNotifyUri.toString()
        )
        // No tag is used, so each notify uri maps to a single account id instance.
        val liveData = getOrCreateLiveData(accountNotifyUri) { _liveDataId, tagUri ->
            NotificationAccountIdsLiveData(
                _liveDataId,
                tagUri
            )
        }
        return liveData
    }

    // 将该邮箱标记为已读
    fun markFolderAsRead(folder: Folder2) {
        // Unlike the other writers, this runs the update on the calling thread.
        val values = ContentValues2(1)
        values.put("flagSeen", true)
        val uri = EmailContent.EmailMessage.CONTENT_URI
        val mailboxId = folder.id
        val resoler = EmailProvider.getInstance()

        // Only ids that are not valid, or whose extracted type is 9, are handled; any other id
        // leaves the messages unchanged.
        if (!EmailProvider.isValidId(mailboxId) || EmailProvider.extractType(mailboxId) == 9) {
            // An account key of type 10 marks every unread message of that account; a key that is
            // not an account key is matched against mailboxKey instead.
            if (EmailProvider.isAccountKey(mailboxId) && EmailProvider.extractType(mailboxId) == 10) {
                val accountId = EmailProvider.extractAccountId(mailboxId).toString()
                resoler.update(
                    uri,
                    values,
                    "flagSeen = 0 AND accountKey = ?",
                    arrayOf(accountId)
                )
            } else if (!EmailProvider.isAccountKey(mailboxId)) {
                resoler.update(
                    uri,
                    values,
                    "flagSeen = 0 AND mailboxKey = ?",
                    arrayOf(mailboxId.toString())
                )
            }
        }
    }

    internal fun deleteMessages(operations: List<BatchOperation>) {
        try {
            // Failures are logged and not rethrown, so callers such as deleteConversation never
            // see them.
            EmailProvider.getInstance().applyBatch(operations)
        } catch (e: OperationApplicationException) {
            Logger2.error("WpsQueryHelper", e.stackTraceToString())
        } catch (e: Exception) {
            Logger2.error("WpsQueryHelper", e.stackTraceToString())
        }
    }

    /**
     * Groups conversations by account and mailbox and returns one uri per group
     * carrying the joined ids in its "ids" query parameter.
     */
    internal fun groupConversationUris(conversations: Collection<Conversation?>): List<Uri2> {
        // Both maps use the same "accountId:mailboxId" key, so a uri and its id list stay paired.
        val uriMap = HashMap<String, Uri2>()
        val idMap = HashMap<String, StringJoiner>()
        for (conversation in conversations) {
            if (conversation == null) {
                continue
            }
            // Null conversations and conversations without a uri are skipped and contribute no id.
            val uri = conversation.uri ?: continue
            val mailboxId = conversation.mailboxId
            // The account id is path segment 1 of the normalized account uri; a missing account
            // uri puts "null" into the key.
            val accountId = conversation.accountUri?.normalizeScheme()?.getPathSegments()?.get(1)
            val key = accountId + ":" + mailboxId
            if (uriMap[key] == null) {
                // Only the first conversation's uri is kept for each group; later members add just
                // their ids.
                uriMap[key] = uri
            }
            var joiner = idMap[key]
            if (joiner == null) {
                joiner = StringJoiner(",", "", "")
                idMap[key] = joiner
            }
            // For example, messages 40 and 41 in the same account and mailbox produce a single uri
            // with ids=40,41.
            joiner.add(
                if (conversation.id.toString() == conversation.messageId) conversation.id.toString()
                else conversation.messageId
            )
        }
        val uris = ArrayList<Uri2>()
        for (key in uriMap.keys) {
            val uri = uriMap[key] ?: continue
            val joiner = idMap[key] ?: continue
            // The output follows HashMap iteration order, not the input order.
            uris.add(uri.buildUpon().appendQueryParameter("ids", joiner.toString()).build())
        }
        return uris
    }

    /**
     * Returns the cached live data for the uri and tag, or creates and caches a new one.
     */
    private fun getOrCreateLiveData(
        uri: Uri2,
        tag: String? = null,
        create: (String, String) -> WpsLiveData?
    ): WpsLiveData {
        // The uri string names the cache bucket; the tag tells entries inside it apart, and a null
        // or empty tag makes tagUri equal the uri string.
        val liveDataId = uri.toString()
        val tagUri = if (!tag.isNullOrEmpty()) {
            liveDataId + "_tag_" + tag
        } else {
            liveDataId
        }
        val cached = WpsQueryHandler.getLiveDataList(liveDataId)
        var liveData: WpsLiveData? = null
        if (cached != null) {
            // The loop does not stop at a match, so if several entries share the tagUri, the last
            // one wins.
            for (item in cached) {
                if (item.tagUri == tagUri) {
                    liveData = item
                }
            }
        }
        if (liveData == null) {
            // create must return non-null, because the !! throws otherwise. The new instance is
            // added to the bucket so that later calls reuse it.
            liveData = create(liveDataId, tagUri)!!
            WpsQueryHandler.addLiveData(liveDataId, liveData)
        }
        return liveData
    }

}
