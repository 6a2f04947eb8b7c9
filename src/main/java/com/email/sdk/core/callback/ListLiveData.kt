/*
 * Turns the rows the email provider returns for a conversation query into a list of Conversation
 * objects, and closes the cursor once all rows are read.
 */
package com.email.sdk.core.callback

import com.email.sdk.api.Conversation
import com.email.sdk.customUtil.sdk.AccountCursor
import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.provider.EmailProvider
import com.email.sdk.provider.Projection

class ListLiveData(
    private val queryUriStr: String,
    private val tagUriStr: String,
    private val uri: Uri2
) : WpsLiveData(queryUriStr, tagUriStr) {
    override suspend fun loadData(): List<Conversation>? {
        val provider = EmailProvider.getInstance()
        var cursor = provider.query(uri, Projection.conversationProjection(), null, null, null)
            ?: return null
        val tempList = ArrayList<Conversation>()
        try {
            while (cursor.next()) {
                // The cast throws ClassCastException if the provider returns a cursor that is not
                // an AccountCursor; the finally block still closes it.
                tempList.add(Conversation(cursor as AccountCursor))
            }
        } finally {
            cursor.close()
        }
        return tempList
    }
}
