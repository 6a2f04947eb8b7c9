package com.email.sdk.api

import com.email.sdk.customUtil.sdk.AccountCursor
import com.email.sdk.mail.providers.Message

/**
 * A message of a chat (the messages of one chat key, newest first), read from the provider's chat
 * message rows, which carry the conversation view's message columns (Projection.messageProjection).
 */
class ChatMessage(cursor: AccountCursor) {
    val message: Message = Message(cursor, false)
}
