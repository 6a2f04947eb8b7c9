/*
 * Loads one message of a conversation by querying its Uri2 with the message projection and
 * building a Message2 from the first row.
 */
package com.email.sdk.core.callback

import com.email.sdk.mail.providers.Message as Message2
import com.email.sdk.customUtil.sdk.AccountCursor
import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.provider.EmailProvider
import com.email.sdk.provider.Projection
import com.email.sdk.utils.CursorUtils

/**
 * 通过conversationUri获取会话数据
 */
class ConversationMessageLiveData(
    queryUri: String,
    tagUri: String,
    private val conversationUri: Uri2,
    private val isLarge: Boolean
) : WpsLiveData(queryUri, tagUri) {

  override suspend fun loadData(): Message2? {
    val cursor = EmailProvider.getInstance().query(conversationUri, Projection.messageProjection(), null, null, null)
    // Gives null when there is no cursor or when moving to the first row fails.
    cursor ?: return null
    return try {
      if (CursorUtils.moveToFirst(cursor)) {
        // isLarge is passed through unchanged; the cursor is cast, not converted, to
        // AccountCursor, so any other cursor type throws.
        Message2(cursor as AccountCursor, isLarge)
      } else null
    } finally {
      cursor.close()
    }
  }
}
