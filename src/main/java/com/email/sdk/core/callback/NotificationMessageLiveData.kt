/*
 * Loads one account from the email provider for the given uri with the account projection and
 * builds an Account2 from the first row, closing the cursor afterwards.
 */
package com.email.sdk.core.callback

import com.email.sdk.api.Account2
import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.provider.EmailProvider
import com.email.sdk.provider.Projection
import com.email.sdk.utils.CursorUtils

class NotificationMessageLiveData(
    private val queryUriStr: String,
    private val tagUriStr: String,
    private val uri: Uri2
) : WpsLiveData(queryUriStr, tagUriStr) {
    override suspend fun loadData(): Account2? {
        val provider = EmailProvider.getInstance()
        val cursor = provider.query(
            uri,
            Projection.accountProjection(), null, null, null
        ) ?: return null
        try {
            // Only the first row is read, and any extra rows are ignored; a missing cursor or an
            // empty result yields null.
            return if (CursorUtils.hasFirstRow(cursor)) {
                Account2(cursor)
            } else {
                null
            }
        } finally {
            cursor.close()
        }
    }
}
