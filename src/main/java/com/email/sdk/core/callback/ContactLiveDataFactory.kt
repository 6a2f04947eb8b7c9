/*
 * Creates a ContactLiveData for the given query and tag URI strings, reusing the uri held by this
 * factory.
 */
package com.email.sdk.core.callback

import com.email.sdk.customUtil.sdk.Uri2

internal class ContactLiveDataFactory(private val uri: Uri2) :
    Function2<String, String, WpsLiveData> {
    override fun invoke(queryUriStr: String, tagUriStr: String): WpsLiveData =
        ContactLiveData(queryUriStr, tagUriStr, uri)
}
