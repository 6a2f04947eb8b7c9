/*
 * Loads one contact from the email provider by id and wraps the first matching row in a
 * ContactContent; the finally block closes the cursor whether or not a row is found.
 */
package com.email.sdk.core.callback

import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.provider.ContactContent
import com.email.sdk.provider.EmailProvider
import com.email.sdk.provider.Projection
import com.email.sdk.utils.CursorUtils

class ContactByIdLiveData(
    private val queryUriStr: String,
    private val tagUriStr: String,
    private val uri: Uri2,
    private val contactId: Long
) : WpsLiveData(queryUriStr, tagUriStr) {
    override suspend fun loadData(): ContactContent? {
        val provider = EmailProvider.getInstance()
        val cursor =
            provider.query(uri, Projection.contactProjection(), "_id=$contactId", null, null)
                ?: return null
        try {
            // Returns null both when the query yields no cursor and when the cursor has no first
            // row; any further rows are ignored.
            return if (CursorUtils.hasFirstRow(cursor)) {
                ContactContent(cursor)
            } else {
                null
            }
        } finally {
            cursor.close()
        }
    }
}
