/*
 * Creates a MailboxesByTypeLiveData for a query and tag URI string pair, handing on the uri,
 * selection and order fixed when this factory was built.
 */
package com.email.sdk.core.callback

import com.email.sdk.customUtil.sdk.Uri2

internal class MailboxesByTypeLiveDataFactory(
    private val uri: Uri2,
    private val selection: String?,
    private val order: String?
) :
    Function2<String, String, com.email.sdk.core.callback.WpsLiveData> {
    override fun invoke(queryUriStr: String, tagUriStr: String): WpsLiveData =
        MailboxesByTypeLiveData(queryUriStr, tagUriStr, uri, selection, order)
}
