package com.email.sdk.core

import com.email.sdk.api.callback.MailSendListener
import com.email.sdk.customUtil.sdk.Bundle2
import com.email.sdk.provider.EmailContent

/**
 * The SDK's news of sending for the app: each failed send (its error type and details) and each
 * message that went out is handed to the app's [MailSendListener], when one is set.
 */
class EventBus private constructor() {
    @Volatile
    private var listener: MailSendListener? = null

    fun setMailSendListener(listener: MailSendListener?) {
        this.listener = listener
    }

    fun post(errorType: Int, bundle: Bundle2) {
        listener?.onSendError(errorType, bundle)
    }

    fun post(message: EmailContent.EmailMessage) {
        listener?.onSendSuccess(message)
    }

    companion object {
        @JvmField
        val instance = EventBus()

        @JvmStatic
        fun getInstance(): EventBus = instance
    }
}
