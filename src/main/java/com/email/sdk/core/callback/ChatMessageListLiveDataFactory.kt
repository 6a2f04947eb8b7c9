/*
 * Binds a fixed chat-message Uri2 and a selection into a function of two strings that builds a new
 * ChatMessageListLiveData on each call.
 */
package com.email.sdk.core.callback

import com.email.sdk.customUtil.sdk.Uri2

/**
 * 使用LiveData模式需要传递条件和工厂,获取需要数据
 */
internal class ChatMessageListLiveDataFactory(
    private val chatMessageUri: Uri2, private val selection: String
) : (String, String) -> WpsLiveData {
  override fun invoke(queryUriStr: String, tagUriStr: String): WpsLiveData {
    return ChatMessageListLiveData(queryUriStr, tagUriStr, chatMessageUri, selection)
  }
}
