/*
 * Loads every contact row the email provider returns for the given uri, with no selection or sort
 * order, into a list of ContactContent, and closes the cursor after reading.
 */
package com.email.sdk.core.callback

import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.provider.ContactContent
import com.email.sdk.provider.EmailProvider
import com.email.sdk.provider.Projection

class ContactLiveData(
    private val queryUriStr: String,
    private val tagUriStr: String,
    private val uri: Uri2
) : WpsLiveData(queryUriStr, tagUriStr) {
    override suspend fun loadData(): List<ContactContent>? {
        val provider = EmailProvider.getInstance()
        var cursor = provider.query(uri, Projection.contactProjection(), null, null, null)
            ?: return null
        val tempList = ArrayList<ContactContent>()
        try {
            // Each row becomes one ContactContent, so an empty cursor gives an empty list, while a
            // null cursor gives null.
            while (cursor.next()) {
                tempList.add(ContactContent(cursor))
            }
        } finally {
            cursor.close()
        }
        return tempList
    }
}
