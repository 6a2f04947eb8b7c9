/*
 * Creates a NotificationMessageLiveData for a query and tag URI string pair, using the account
 * query uri held here.
 */
package com.email.sdk.core.callback

import com.email.sdk.customUtil.sdk.Uri2

internal class NotificationMessageLiveDataFactory(private val queryUri: Uri2) :
    Function2<String, String, WpsLiveData> {
    override fun invoke(queryUriStr: String, tagUriStr: String): WpsLiveData =
        NotificationMessageLiveData(queryUriStr, tagUriStr, queryUri)
}
