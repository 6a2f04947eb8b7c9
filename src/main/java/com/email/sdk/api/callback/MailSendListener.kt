package com.email.sdk.api.callback

import com.email.sdk.customUtil.sdk.Bundle2
import com.email.sdk.provider.EmailContent

/**
 * The app's listener of the SDK's sending: a message that went out, or a send that failed (its
 * error type, and the account, message, exception and HTTP code in the bundle).
 */
interface MailSendListener {
    fun onSendSuccess(msg: EmailContent.EmailMessage)

    fun onSendError(error: Int, bundle: Bundle2)
}
