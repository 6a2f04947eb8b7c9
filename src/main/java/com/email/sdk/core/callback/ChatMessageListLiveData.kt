/*
 * Loads the chat messages that match a selection at a fixed Uri2, reading each row from the
 * message projection into a ChatMessage.
 */
package com.email.sdk.core.callback

import com.email.sdk.api.ChatMessage
import com.email.sdk.customUtil.sdk.AccountCursor
import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.provider.EmailProvider
import com.email.sdk.provider.Projection

/**
 * 查询聊天消息列表
 */
class ChatMessageListLiveData(
    queryUri: String,
    tagUri: String,
    private val chatMessageUri: Uri2,
    private val selection: String
) : WpsLiveData(queryUri, tagUri) {

  override suspend fun loadData(): List<ChatMessage>? {
    val cursor = EmailProvider.getInstance().query(
        chatMessageUri, Projection.messageProjection(), selection, null, null
    )
    // Gives null only when no cursor is returned; no matching rows give an empty list.
    cursor ?: return null
    return mutableListOf<ChatMessage>().apply {
      try {
        while (cursor.next()) {
          // The provider cursor is cast directly to AccountCursor rather than converted through
          // CursorUtils, so any other cursor type throws ClassCastException here.
          add(ChatMessage(cursor as AccountCursor))
        }
      } finally {
        cursor.close()
      }
    }
  }
}
