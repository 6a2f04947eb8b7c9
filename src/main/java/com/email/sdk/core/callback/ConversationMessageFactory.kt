/*
 * Binds a conversation Uri2 and the isLarge flag into a function of two strings that builds a new
 * ConversationMessageLiveData on each call.
 */
package com.email.sdk.core.callback

import com.email.sdk.customUtil.sdk.Uri2

/**
 * 通过conversationUri获取会话数据
 */
internal class ConversationMessageFactory(
    private val conversationUri: Uri2, private val isLarge: Boolean
) : (String, String) -> WpsLiveData {
  override fun invoke(queryUriStr: String, tagUriStr: String): WpsLiveData {
    return ConversationMessageLiveData(queryUriStr, tagUriStr, conversationUri, isLarge)
  }
}
