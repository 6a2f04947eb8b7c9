package com.email.sdk.provider

/**
 * The columns the SDK's live data ask the provider for, one list per kind of row.
 */
object Projection {
    private val SEARCH = arrayOf(
        "_id", "conversationUri", "messageListUri", "subject", "snippet", "dateReceivedMs", "hasAttachments", "read",
        "seen", "starred", "conversationFlags", "accountUri", "senderInfo", "mailboxKey", "flagLoaded", "messageType",
        "syncServerId"
    )

    /** A search result's conversation row (api.Message3 reads it by these names). */
    fun searchProjection(): Array<String> = SEARCH.copyOf()

    private val ACCOUNT = arrayOf(
        "_id", "name", "accountManagerName", "senderName", "accountUri", "folderListUri", "fullFolderListUri",
        "allFolderListUri", "searchUri", "syncStatus", "signature", "flags", "syncLookback", "syncInterval"
    )

    private val FOLDER = arrayOf(
        "_id", "persistentId", "folderUri", "name", "hasChildren", "capabilities", "conversationListUri",
        "childFoldersListUri", "unseenCount", "unreadCount", "totalCount", "refreshUri", "syncStatus", "lastSyncResult",
        "type", "loadMoreUri", "parentUri", "lastMessageTimestamp", "accountKey", "flags", "syncInterval"
    )

    private val CONVERSATION = arrayOf(
        "_id", "conversationUri", "messageListUri", "subject", "snippet", "dateReceivedMs", "hasAttachments", "read",
        "seen", "starred", "conversationFlags", "accountUri", "senderInfo", "mailboxKey", "flagLoaded", "messageType",
        "syncServerId", "localMailboxKey"
    )

    private val ATTACHMENT = arrayOf(
        "_id", "_display_name", "_size", "uri", "contentType", "state", "destination", "downloadedSize", "contentUri",
        "thumbnailUri", "previewIntentUri", "providerData", "supportsDownloadAgain", "flags", "contentId",
        "downloadFailureReason", "isSign", "messageKey"
    )

    private val ATTACHMENT_BEAN = arrayOf(
        "_id", "mailboxKey", "messageKey", "fileName", "mimeType", "contentUri", "size", "uiDownloadedSize", "uiState",
        "recvTime", "senderDisplayName", "senderAddress"
    )

    private val MESSAGE = arrayOf(
        "_id", "serverMessageId", "messageUri", "conversationId", "subject", "snippet", "fromAddress", "toAddresses",
        "ccAddresses", "bccAddresses", "replyToAddress", "dateReceivedMs", "bodyHtml", "bodyText",
        "bodyEmbedsExternalResources", "refMessageId", "draftType", "appendRefMessageContent", "hasAttachments",
        "attachmentListUri", "messageFlags", "alwaysShowImages", "read", "seen", "starred", "quotedTextStartPos",
        "attachments", "customFrom", "messageAccountUri", "eventIntentUri", "spamWarningString", "spamWarningLevel",
        "spamWarningLinkType", "isLocal", "isGroup", "syncTime", "serverUid", "attachmentCount", "sendTime", "encoding",
        "protocolVersion", "folderName", "priority"
    )

    /** A message of the conversation view in the order mail.providers.Message reads it (43 columns by position). */
    fun messageProjection(): Array<String> = MESSAGE.copyOf()

    /** An account row of the account list (api.Account2 reads it by these names). */
    fun accountProjection(): Array<String> = ACCOUNT.copyOf()

    /** A folder row of an account's folder lists (api.Folder2 reads it by these names). */
    fun folderProjection(): Array<String> = FOLDER.copyOf()

    /** A conversation row of a message list (api.Conversation reads it by these names). */
    fun conversationProjection(): Array<String> = CONVERSATION.copyOf()

    /** An attachment row of a message (api.Attachment reads it by these names). */
    fun attachmentProjection(): Array<String> = ATTACHMENT.copyOf()

    /** A row of the attachment list (api.AttachmentBean reads it by these names). */
    fun attachmentBeanProjection(): Array<String> = ATTACHMENT_BEAN.copyOf()

    /** The Mailbox table's columns in the order Mailbox.restore reads them. */
    fun mailboxProjection(): Array<String> = Mailbox.CONTENT_PROJECTION.copyOf()

    /** The contact table's columns in the order ContactContent.restore reads them. */
    fun contactProjection(): Array<String> = ContactContent.ContactColumns.projection.copyOf()

    /** The Alarm table's columns in the order Alarm reads them. */
    fun alarmProjection(): Array<String> = Alarm.PROJECTION.copyOf()

    /** The Body table's columns in the order LocalBody reads them. */
    fun bodyProjection(): Array<String> = EmailContent.LocalBody.CONTENT_PROJECTION.copyOf()

    /** A row of an account's filter rule list: the rule with its first and second condition. */
    fun uiFilterRuleProjection(): Array<String> =
        arrayOf("_id", "name", "firsttype", "firstcontent", "secondtype", "secondcontent")

    /** The filter condition table's columns in the order FilterCondition.restore reads them. */
    fun filterConditionProjection(): Array<String> = arrayOf("_id", "type", "content")
}
