/*
 * Creates a SearchListLiveData for a query and tag URI string pair over the search uri held by
 * this factory.
 */
package com.email.sdk.core.callback

import com.email.sdk.customUtil.sdk.Uri2

internal class SearchListLiveDataFactory(private val uri: Uri2) :
    Function2<String, String, WpsLiveData> {
    override fun invoke(queryUriStr: String, tagUriStr: String): WpsLiveData =
        SearchListLiveData(queryUriStr, tagUriStr, uri)
}
