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
}
