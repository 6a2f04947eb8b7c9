/*
 * Singleton factory that creates a NotificationAccountIdsLiveData; it takes no uri because that
 * class always queries the account table.
 */
package com.email.sdk.core.callback

internal object NotificationAccountIdsLiveDataFactory :
    Function2<String, String, com.email.sdk.core.callback.WpsLiveData> {
    override fun invoke(queryUriStr: String, tagUriStr: String): WpsLiveData {
        return NotificationAccountIdsLiveData(queryUriStr, tagUriStr)
    }
}
