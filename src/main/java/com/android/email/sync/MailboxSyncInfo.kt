package com.android.email.sync

import android.net.Uri

/**
 * @param mailboxId The synchronized mailbox ID
 * @param protocol Account protocol type
 * @param domain Account domain
 * @param syncStatus Current status of cold start sync
 * @param numberOfTimes The number of refreshes performed
 * @param syncInterval sync interval
 */
data class MailboxSyncInfo(
    private val mailboxId: Long,
    val refreshUri: Uri,
    val protocol: String,
    val domain: String,
    val syncInterval: Int,
    var syncStatus: Int = 0,
    var numberOfTimes: Int = 0
) {
    /**
     * refreshUri is left out of the text. equals and hashCode still cover every field, including
     * the mutable syncStatus and numberOfTimes.
     */
    override fun toString(): String =
        "MailboxSyncInfo(mailboxId=$mailboxId, protocol=$protocol, domain=$domain, syncStatus=$syncStatus" +
            ", numberOfTimes=$numberOfTimes, syncInterval=$syncInterval)"

    companion object
}
