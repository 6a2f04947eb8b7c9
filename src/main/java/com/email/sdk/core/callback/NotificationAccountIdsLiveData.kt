/*
 * Lists the ids of every account row in the email provider by reading the first column of an
 * id-only projection over Account2.CONTENT_URI.
 */
package com.email.sdk.core.callback

import com.email.sdk.provider.Account2
import com.email.sdk.provider.EmailContent
import com.email.sdk.provider.EmailProvider

class NotificationAccountIdsLiveData(
    private val queryUriStr: String,
    private val tagUriStr: String
) : WpsLiveData(queryUriStr, tagUriStr) {
    override suspend fun loadData(): List<Long>? {
        val provider = EmailProvider.getInstance()
        var cursor =
            provider.query(Account2.CONTENT_URI, EmailContent.EmailMessage.ID_PROJECTION, null, null, null)
                ?: return null
        val tempList = ArrayList<Long>()
        try {
            while (cursor.next()) {
                // A null id is stored as 0 rather than skipped, so the list keeps exactly one
                // entry per row.
                tempList.add(cursor.getLong(0) ?: 0L)
            }
        } finally {
            cursor.close()
        }
        return tempList
    }
}
