/*
 * Binds a fixed attachment-list Uri2 and a selection into a function of two strings that builds a
 * new AttachmentsLiveData on each call.
 */
package com.email.sdk.core.callback

import com.email.sdk.customUtil.sdk.Uri2

/**
 * 使用LiveData模式需要传递条件和工厂,获取需要数据
 */
internal class AttachmentsLiveDataFromMessageUriFactory(
    private val attachmentListUri: Uri2, private val selection: String
) : (String, String) -> WpsLiveData {
  override fun invoke(queryUriStr: String, tagUriStr: String): WpsLiveData {
    return AttachmentsLiveData(queryUriStr, tagUriStr, attachmentListUri, selection)
  }
}
