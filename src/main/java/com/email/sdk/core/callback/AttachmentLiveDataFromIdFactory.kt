/*
 * Binds a fixed Uri2 and a selection into a function of two strings that builds a new
 * AttachmentLiveData on each call.
 */
package com.email.sdk.core.callback

import com.email.sdk.customUtil.sdk.Uri2

/**
 * 使用LiveData模式需要传递条件和工厂,获取需要数据
 * 通过uri和selection条件获取附件
 */
internal class AttachmentLiveDataFromIdFactory(
    private val generatedUri: Uri2,
    private val selection: String
) : (String, String) -> WpsLiveData {
  override fun invoke(queryUriStr: String, tagUriStr: String): WpsLiveData {
    return AttachmentLiveData(queryUriStr, tagUriStr, generatedUri, selection)
  }
}
