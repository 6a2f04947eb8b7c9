package com.email.sdk.api

import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.provider.EmailProvider

/**
 * The search screen's queries on the SDK provider: a folder's messages that hold the keyword in the
 * searched fields (the account's server search results included), and the next page of the
 * account's server search.
 */
class MailQueries {
    companion object {
        /** The messages of the folder (uimessages/<folder>) whose [searchType] fields hold [keyword]. */
        fun createSearchQuery(accountUri: Uri2?, keyword: String, searchType: String?, folderId: Long): Uri2 =
            EmailProvider.getUri("uimessages", folderId).buildUpon()
                .appendQueryParameter("searchFilter", keyword)
                .appendQueryParameter("searchtype", searchType)
                .appendQueryParameter("accountKey", accountUri?.getId())
                .appendQueryParameter("addSearchBoxMessage", "1")
                .build()

        /**
         * The account's server search (uisearch/<account>) from [offset], of the messages older than
         * [startTime]; [isNew] starts a new search, [requestTag] names the request.
         */
        fun createLoadMoreQuery(
            accountId: Long, folderId: Long, keyword: String, offset: Int, requestTag: String,
            isNew: Boolean, searchType: String?, startTime: String
        ): Uri2 {
            val builder = EmailProvider.getUri("uisearch", accountId).buildUpon()
                .appendQueryParameter("query", keyword)
                .appendQueryParameter("offset", offset.toString())
                .appendQueryParameter("startTime", startTime)
            if (isNew) {
                builder.appendQueryParameter("init", "init")
            }
            if (folderId > 0) {
                builder.appendQueryParameter("mailboxId", folderId.toString())
            }
            return builder.appendQueryParameter("searchtype", searchType)
                .appendQueryParameter("reqTime", requestTag)
                .build()
        }
    }
}
