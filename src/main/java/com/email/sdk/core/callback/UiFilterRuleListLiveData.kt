/*
 * Reads filter rules from the email provider with the filter-rule projection and wraps each row in
 * a UiFilterRule, returning null only when the query gives no cursor.
 */
package com.email.sdk.core.callback

import com.email.sdk.customUtil.sdk.AccountCursor
import com.email.sdk.customUtil.sdk.Uri2
import com.velberia.mail.providers.UiFilterRule
import com.email.sdk.provider.EmailProvider
import com.email.sdk.provider.Projection

class UiFilterRuleListLiveData(
    private val queryUriStr: String,
    private val tagUriStr: String,
    private val uri: Uri2
) : WpsLiveData(queryUriStr, tagUriStr) {
    override suspend fun loadData(): List<UiFilterRule>? {
        val provider = EmailProvider.getInstance()
        var cursor = provider.query(uri, Projection.uiFilterRuleProjection(), null, null, null)
            ?: return null
        val tempList = ArrayList<UiFilterRule>()
        try {
            while (cursor.next()) {
                // The cursor must be an AccountCursor; otherwise this cast throws, though the
                // finally block still closes the cursor.
                tempList.add(UiFilterRule(cursor as AccountCursor))
            }
        } finally {
            cursor.close()
        }
        return tempList
    }
}
