/*
 * Collects search results from the email provider into Message3 objects, one per row of the search
 * projection, and closes the cursor afterwards.
 */
package com.email.sdk.core.callback

import com.email.sdk.api.Message3
import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.provider.EmailProvider
import com.email.sdk.provider.Projection

class SearchListLiveData(
    private val queryUriStr: String,
    private val tagUriStr: String,
    private val uri: Uri2
) : WpsLiveData(queryUriStr, tagUriStr) {
    override suspend fun loadData(): List<Message3>? {
        val provider = EmailProvider.getInstance()
        // With no selection or order, the rows and their order depend on uri alone; a null cursor
        // returns null and an empty one returns an empty list.
        var cursor = provider.query(uri, Projection.searchProjection(), null, null, null)
            ?: return null
        val tempList = ArrayList<Message3>()
        try {
            while (cursor.next()) {
                tempList.add(Message3(cursor))
            }
        } finally {
            cursor.close()
        }
        return tempList
    }
}
