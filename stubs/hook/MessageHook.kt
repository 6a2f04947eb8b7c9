package hook

import com.email.sdk.mail.Message
import com.email.sdk.provider.EmailContent

/**
 * Stand-in for the WPS SDK's message hook, which a manual header sync tells of each message it copies: the hook's
 * receiver is not part of this program, so nothing is told.
 */
object MessageHook {
    @JvmStatic
    fun notifyMessage(message: Message, localMessage: EmailContent.EmailMessage) {
    }
}
