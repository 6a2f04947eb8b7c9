package com.email.sdk.service

import com.soywiz.klock.Date

/**
 * A search of an account's messages as the provider hands it to the account's service: the mailbox it looks
 * in, its text, the search mailbox that gets the results, the date window, the kind of search and when it was
 * asked for; and the paging of the running search (the offset of the next page, the most results wanted, the
 * count found so far, and whether the server was asked).
 */
class SearchRequest(
    val mailboxId: Long,
    val filter: String,
    val searchMailboxId: Long,
    var endDate: Date?,
    var startDate: Date?,
    val searchType: String?,
    var requestTime: String?,
    val searchField: String?
) {
    var offset: Int = 0

    /** How many results the search asks for at most; -1 for no bound. */
    var limit: Int = DEFAULT_LIMIT

    var totalCount: Int = 0

    var searchOnServer: Boolean = false

    companion object {
        const val DEFAULT_LIMIT = 10
    }
}
