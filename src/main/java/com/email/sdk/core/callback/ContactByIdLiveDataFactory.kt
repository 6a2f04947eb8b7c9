/*
 * Builds a ContactByIdLiveData for a query and tag URI string pair, binding the contact uri and id
 * given at construction.
 */
package com.email.sdk.core.callback

import com.email.sdk.customUtil.sdk.Uri2

internal class ContactByIdLiveDataFactory(private val uri: Uri2, private val contactId: Long) :
    Function2<String, String, WpsLiveData> {
    override fun invoke(queryUriStr: String, tagUriStr: String): WpsLiveData =
        ContactByIdLiveData(queryUriStr, tagUriStr, uri, contactId)
}
