/*
 * Creates a UiFilterRuleListLiveData for a query and tag URI string pair, querying the filter uri
 * given at construction.
 */
package com.email.sdk.core.callback

import com.email.sdk.customUtil.sdk.Uri2

internal class UiFilterRuleListLiveDataFactory(private val filterUri: Uri2) :
    Function2<String, String, WpsLiveData> {
    override fun invoke(queryUriStr: String, tagUriStr: String): WpsLiveData =
        UiFilterRuleListLiveData(queryUriStr, tagUriStr, filterUri)
}
