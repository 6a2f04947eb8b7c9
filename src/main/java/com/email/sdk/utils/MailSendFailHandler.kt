package com.email.sdk.utils

import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.coroutines.CoroutineScopes
import com.email.sdk.customUtil.sdk.Bundle2
import com.email.sdk.customUtil.sdk.ContentValues2
import com.android.emailcommon.mail.AuthenticationFailedException
import com.android.emailcommon.mail.MessagingException
import com.email.sdk.provider.EmailContent
import com.email.sdk.provider.Mailbox
import com.email.sdk.socket.exceptions.SocketTimeOutException
import com.squareup.sqldelight.db.SqlCursor
import com.email.sdk.core.EventBus
import kotlinx.coroutines.launch
import java.util.Locale

internal object MailSendFailHandler {
    private val tag = "MailSendFailHandler"

    /**
     * Check eas response code whether need to retry to send again
     *
     * @param easResponseCode eas response code
     * @return true if response code is 11, 12, 16 or 5071
     */
    fun isRetryableErrorCode(easResponseCode: Int): Boolean {
        return when (easResponseCode) {
            12,
            11,
            16,
            5071,
                -> true

            else -> false
        }
    }

    /**
     * Check eas response code whether success
     *
     * @param easResponseCode eas response code
     * @return true if response code equals 0
     */
    fun isSuccessCode(easResponseCode: Int): Boolean {
        return easResponseCode == 0
    }

    /**
     * Notify that sending a message failed, together with the http code
     * @param message  the failed send email message
     * @param errorType error
     */
    fun notifyEasSendError(
        accountId: Long?,
        message: EmailContent.EmailMessage,
        errorType: Int,
        httpCode: Int,
    ) {
        // Returns at once; the bundle is built and posted later on the coroutine.
        CoroutineScopes.scope().launch {
            val bundle = Bundle2()
            // A null account id is sent as -1.
            bundle.putLong("accountId", accountId ?: -1)
            bundle.putSerializable("message", message)
            bundle.putInt("httpCode", httpCode)
            EventBus.getInstance().post(errorType, bundle)
        }
    }

    /**
     * Notify that sending a message failed, together with the exception
     * @param message  the failed send email message
     * @param errorType error
     */
    fun notifyEasSendError(
        accountId: Long?,
        message: EmailContent.EmailMessage,
        e: Exception?,
        errorType: Int,
    ) {
        CoroutineScopes.scope().launch {
            val bundle = Bundle2()
            bundle.putLong("accountId", accountId ?: -1)
            bundle.putSerializable("message", message)
            // The exception may be null and is put into the bundle as is.
            bundle.putSerializable("exception", e)
            EventBus.getInstance().post(errorType, bundle)
        }
    }

    /**
     * @param accountId account id
     */
    fun notifySendLoginError(accountId: Long) {
        CoroutineScopes.scope().launch {
            val bundle = Bundle2()
            bundle.putLong("accountId", accountId)
            // Login errors always post event 16 and only carry the account id.
            EventBus.getInstance().post(16, bundle)
            Logger2.error(tag, "Got auth error from server during outbox sync")
        }
    }

    /**
     * Check send message failed first,and notify status and exception
     * @param accountId  message mailbox account id
     * @param e the mail failed exception
     * @param message  the failed send email message
     * @return return smtp is connection failure
     */
    fun notifySmtpSendError(
        accountId: Long,
        message: EmailContent.EmailMessage,
        e: MessagingException,
    ): Boolean {
        CoroutineScopes.scope().launch {
            val bundle = Bundle2()
            bundle.putLong("accountId", accountId)
            bundle.putSerializable("message", message)
            bundle.putSerializable("exception", e)
            EventBus.getInstance().post(5502, bundle)
        }
        // The event is posted on a coroutine, so this result can be returned before the event is
        // delivered.
        return isConnectionFailure(e)
    }

    /**
     * Check the failed exception is whether connection failure
     *
     * @param exception the failed messaging exception
     * @return return true while the exception is connection failure
     */
    private fun isConnectionFailure(exception: MessagingException): Boolean {
        // Also true when the cause is an authentication failure or a socket timeout. The text
        // check uses the cause's message if the cause has one, otherwise the exception's own
        // message. It matches "timed out", "pipe" or "i/o" in any case. A null message does not
        // match.
        return (
                exception is AuthenticationFailedException
                        || (exception.cause != null && exception.cause is AuthenticationFailedException)
                        || (exception.cause != null && exception.cause is SocketTimeOutException)
                        || (exception.cause?.message ?: exception.message)
                    ?.lowercase(Locale.ROOT)
                    ?.contains("timed out") == true
                        || (exception.cause?.message ?: exception.message)
                    ?.lowercase(Locale.ROOT)
                    ?.contains(
                        "pipe",
                    ) == true
                        || (exception.cause?.message ?: exception.message)
                    ?.lowercase(Locale.ROOT)
                    ?.contains("i/o") == true
                )
    }

    /**
     * Increment send times, kept in the syncServerId column; returns 3 without
     * updating once that limit is reached
     */
    fun incrementSendTryCount(accountId: Long): Int {
        val uc =
            Uri2.withAppendedId(EmailContent.EmailMessage.CONTENT_URI, accountId)
        // Stays 0 when there is no cursor, no row, or the read throws. In those cases 0 is written
        // back and returned.
        var count = 0
        val cursor: SqlCursor? = EmailContent.getProvider().query(uc, null, null, null, null)
        if (cursor != null) {
            try {
                if (CursorUtils.moveToFirst(cursor)) {
                    count =
                        CursorUtils.getLong(cursor, "syncServerId", 0L)
                            .toInt()
                    // Once the stored value is 3 or more, this returns 3 and writes nothing. The
                    // finally block still closes the cursor. Example: a stored 1 is written back
                    // as 2 and 2 is returned.
                    if (count >= 3) {
                        return 3
                    }
                    count++
                }
            } catch (e: Exception) {
                Logger2.error(tag, "Send message failed, trytimes : 0, $e")
            } finally {
                cursor.close()
            }
        }
        val cv = ContentValues2()
        cv.putInt("syncServerId", count)
        EmailContent.getProvider().update(uc, cv, null, null)
        Logger2.info(tag, "Send message try times = $count id = $accountId")
        return count
    }

    /**
     * Record send failed error type
     *
     * @param errorType  error type
     */
    fun recordSendErrorType(accountId: Long, errorType: Int): Int {
        val uc =
            Uri2.withAppendedId(EmailContent.EmailMessage.CONTENT_URI, accountId)
        val cv = ContentValues2()
        // This writes the same column that incrementSendTryCount reads as its count. After
        // recording errorType 5, the next increment returns 3 without updating.
        cv.putInt("syncServerId", errorType)
        EmailContent.getProvider().update(uc, cv, null, null)
        Logger2.info(tag, "Send message try times(errorType) = $errorType id = $accountId")
        return errorType
    }

    fun insertMailboxError(accountId: Long, mailboxType: Int) {
        CoroutineScopes.scope().launch {
            // Mailbox type 4 maps to 6002 and type 3 to 6003. Any other type maps to 6001.
            val msg =
                if (mailboxType == Mailbox.TYPE_OUTBOX) {
                    6002
                } else if (mailboxType == Mailbox.TYPE_DRAFTS) {
                    6003
                } else {
                    6001
                }

            val bundle = Bundle2()
            bundle.putLong("accountId", accountId)
            EventBus.getInstance().post(msg, bundle)
        }
    }
}
