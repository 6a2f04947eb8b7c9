package com.email.sdk.exchange.service

import com.email.sdk.provider.EmailContent
import com.email.sdk.core.EventBus

/**
 * Posts the message to the [EventBus].
 */
internal suspend fun performSyncPost(message: EmailContent.EmailMessage) {
    val eventBus = EventBus.instance
    // Any value returned by post is ignored; this function returns nothing.
    eventBus.post(message)
}
