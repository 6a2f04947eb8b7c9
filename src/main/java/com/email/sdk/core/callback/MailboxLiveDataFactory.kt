/*
 * Creates a MailboxLiveData for a query and tag URI string pair, passing along the uri held by
 * this factory.
 */
package com.email.sdk.core.callback

import com.email.sdk.customUtil.sdk.Uri2

internal class MailboxLiveDataFactory(private val uri: Uri2) :
    Function2<String, String, com.email.sdk.core.callback.WpsLiveData> {
    override fun invoke(queryUriStr: String, tagUriStr: String): WpsLiveData = MailboxLiveData(queryUriStr, tagUriStr, uri)
}
