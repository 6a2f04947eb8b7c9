package com.email.sdk.exchange.adapter

import com.android.emailcommon.service.SearchParams
import com.email.sdk.core.AppContextProvider
import com.email.sdk.service.SearchRequest

/**
 * The SDK Exchange engine's server search: the account's messages that match the request are fetched
 * into the search mailbox by the program's Exchange search (com.huawei.exchange.adapter.Search, the
 * program's EasSearch page by page), for the program's rows of the same ids.
 */
object Search {
    /** Runs the search; the number of results the server found. */
    suspend fun searchMessagesInternal(accountId: Long, searchParams: SearchRequest, destMailboxId: Long): Int {
        val params = SearchParams(searchParams.mailboxId, searchParams.filter, searchParams.searchType?.toIntOrNull() ?: 0)
        params.mOffset = searchParams.offset
        if (searchParams.limit > 0) {
            params.mLimit = searchParams.limit
        }
        params.mSearchMailboxId = destMailboxId
        return com.huawei.exchange.adapter.Search.searchMessages(
            AppContextProvider.getContext(), accountId, params, destMailboxId)
    }
}
