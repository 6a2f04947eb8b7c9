/*
 * Creates a ListLiveData for a query and tag URI string pair over the conversation uri given at
 * construction.
 */
package com.email.sdk.core.callback

import com.email.sdk.customUtil.sdk.Uri2

internal class ListLiveDataFactory(private val uri: Uri2) :
    Function2<String, String, WpsLiveData> {
    override fun invoke(queryUriStr: String, tagUriStr: String): WpsLiveData =
        ListLiveData(queryUriStr, tagUriStr, uri)
}
