/*
 * Holds an account, a search request and a destination mailbox so the search can run later by
 * calling the object, which returns the Int from Search.searchMessagesInternal.
 */
package com.email.sdk.exchange.adapter

import com.email.sdk.service.SearchRequest

internal class SearchMessagesLambda(
    private val accountId: Long,
    private val searchParams: SearchRequest,
    private val destMailboxId: Long
) {
    suspend operator fun invoke(): Int {
        return Search.searchMessagesInternal(accountId, searchParams, destMailboxId)
    }
}
