/*
 * Turns send results reported by the mail SDK into user feedback: toasts, sent-failure
 * notifications, statistics events and delayed resend alarms. registerListener installs one
 * listener object on the SDK agent, unregisterListener removes it, and a flag keeps repeated
 * register calls from reinstalling it. On success the listener shows a toast and records addresses
 * on a background executor. On error it picks an SMTP, authentication or EAS handler by numeric
 * code. SMTP failures are classified by matching text in the exception, EAS failures by code and
 * exception type, and most paths end in notifySendError, which either schedules a one-minute
 * resend alarm handled by ResendBroadcastReceiver or shows the failure indicator.
 */
package com.norvavio.multiwindow.compose.utils

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.text.TextUtils
import com.android.email.R
import com.email.sdk.api.callback.MailSendListener
import com.email.sdk.core.AgentFactoryHolder
import com.email.sdk.customUtil.sdk.Bundle2
import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.mail.Address
import com.android.emailcommon.mail.AuthenticationFailedException
import com.android.emailcommon.mail.MessagingException
import com.email.sdk.mail.statistics.EventId
import com.email.sdk.mail.statistics.event.MailStatusEvent
import com.email.sdk.provider.Account2
import com.email.sdk.provider.EmailContent
import com.email.sdk.provider.EmailContent.EmailMessage
import com.email.sdk.provider.Mailbox
import com.email.sdk.sync.SyncDispatcher
import com.email.sdk.utils.MailSendFailHandler
import com.email.sdk.utils.Utility
import com.velberia.email.EmailApplication
import com.velberia.email.service.CheckSendResultReceiver
import com.velberia.mail.utils.AsyncExecutors
import com.android.email.utils.NotificationUtils
import com.velberia.mail.utils.Utils
import logging.Logger2
import statistics.StatisticsTracker
import com.android.email.NotificationController
import x5.SentMailRecorder
import util.ToastUtils
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Locale

/**
 * Email 发送状态监听器 Helper
 *
 * 支持 SMTP 和 EAS 协议的发送状态处理
 */
object MailSendListenerHelper {

    /**
     * Set by registerListener and cleared by unregisterListener, so registering again after an
     * unregister installs the listener again.
     */
    private var listenerRegistered = false

    /**
     * The single callback instance handed to the agent; its error branches delegate to the outer
     * object's functions, which keep no state of their own.
     */
    private val listener = object : MailSendListener {
        override fun onSendSuccess(msg: EmailContent.EmailMessage) {
            // 0x2000000: feedback message flag
            if ((msg.flags and 0x2000000) != 0) {
                // Feedback messages only get a toast; their addresses are not recorded.
                ToastUtils.showToastRes(R.string.feedback_sent)
            } else {
                ToastUtils.showToastRes(R.string.compose_sent)
                // Address parsing and recording run on the shared executor rather than on the
                // thread that delivered the callback.
                AsyncExecutors.getExecutor().execute { logSentMessage(msg) }
            }
        }

        // Parses the from, to and cc header strings into addresses and passes all three to the
        // recorder; bcc is not included.
        private fun logSentMessage(message: EmailContent.EmailMessage) {
            val from = Address.parse(message.fromList)
            val to = Address.parse(message.toList)
            val cc = Address.parse(message.ccList)
            SentMailRecorder.recordAddresses(from, to, cc)
        }

        // Reads the account id, message, exception and HTTP code from the bundle, then picks a
        // handler by code: 6002 shows the generic failure notification, 6003 a draft-save toast,
        // 5502 the SMTP classifier, 16 the login-failed notification, and 11 to 15 plus 2001, 5001
        // and 5071 the EAS handler. Any other code is ignored. The 5502 branch asserts the
        // exception is present and the EAS branches assert the message is present.
        override fun onSendError(error: Int, bundle: Bundle2) {
            val mApplication = EmailApplication.getInstance()
            val context = mApplication.applicationContext
            val accountId = bundle.getLong("accountId")
            val message = bundle["message"] as EmailContent.EmailMessage?
            val exception = bundle["exception"] as Exception?
            val httpError = bundle.getInt("httpCode")

            // Fetched once for all branches, though only the 5502 and 16 branches use it.
            val csr = NotificationController.getInstance(context)

            if (error == 6002) {
                showSendFailedNotification(context, accountId)
            } else if (error == 6003) {
                ToastUtils.showToastRes(R.string.save_draft_failed)
            } else if (error == 5502) {
                // A missing message falls back to id -1, which is then used for the try-count and
                // restore calls.
                handleSmtpFailure(context, accountId, message?.id ?: -1L, exception!!, csr!!)
            } else if (error == 16) {
                handleAuthFailure(accountId, csr!!)
            } else if (error >= 11 && error < 16) {
                // Covers 11 through 15 only; 16 already went to the authentication branch above.
                handleEasSendError(context, accountId, message!!, exception, httpError, error)
            } else if (error == 2001 ||
                error == 5001 ||
                error == 5071
            ) {
                handleEasSendError(context, accountId, message!!, exception, httpError, error)
            }
        }
    }

    /**
     * Only shows the login-failed notification; it neither changes the message's try count nor
     * schedules a resend.
     */
    private fun handleAuthFailure(accountId: Long, csr: NotificationController) {
        csr.showLoginFailedNotification(accountId)
        Logger2.d(Logger2.TAG, "Got auth error from server during outbox sync")
    }

    /**
     * Classifies an SMTP failure in a fixed order where the first match wins: an authentication
     * exception, a socket timeout in the cause, empty text, mailbox-not-found text,
     * timeout/pipe/I/O text, server rejection, connect or unknown-host text, temporary
     * authentication problem, 553 authentication required, size errors, and finally an unknown
     * error. For example, text containing both "550 user not found" and "timed out" is reported as
     * mailbox not found, because that check comes first.
     */
    private fun handleSmtpFailure(
        context: Context,
        accountId: Long,
        messageId: Long,
        exception: Exception,
        csr: NotificationController
    ) {
        var errorDesc: String?
        var errorType: String? = null
        // Holds the cause; its text is preferred over the exception's own message.
        var sourceException: Throwable?
        if (exception is AuthenticationFailedException ||
            (exception.cause != null && exception.cause is AuthenticationFailedException)
        ) {
            Logger2.e(Logger2.TAG, exception, "Smtp: authentication failed")
            csr.showLoginFailedNotification(accountId)
            // Counts the attempt, but does not go through notifySendError, so no statistics event
            // or resend alarm follows from this case.
            MailSendFailHandler.incrementSendTryCount(messageId)
        } else {
            var errorValue: String? = null
            errorType = null
            sourceException = exception.cause
            // 4: outbox mailbox type
            val mailboxId = Mailbox.findMailboxOfType(accountId, 4)!!
            // With no cause, errorValue stays null and the text checks below fall back to the
            // exception's own message.
            if (sourceException != null) {
                errorValue = sourceException.localizedMessage
                errorType = errorValue
                // A timeout in the cause is caught before any text matching, so its statistics
                // label is the fixed class name rather than the cause's message.
                if (sourceException is SocketTimeoutException) {
                    errorDesc = context.getString(R.string.outbox_alert_description_fail_network)
                    Logger2.e(Logger2.TAG, exception, "Smtp: " + sourceException.localizedMessage)
                    notifySendError(
                        context,
                        accountId,
                        mailboxId,
                        errorDesc,
                        MailSendFailHandler.incrementSendTryCount(messageId),
                        false,
                        EmailMessage.restoreWithId(messageId),
                        -9999999,
                        "SocketTimeoutException"
                    )
                    return
                }
            }
            // Falls back to the top-level exception message when the cause is missing or has no
            // text.
            if (TextUtils.isEmpty(errorValue)) {
                errorValue = exception.message
                errorType = errorValue
            }
            // With no text at all, the generic title string becomes the description;
            // notifySendError only retries its two specific description strings, so this goes to
            // the indicator.
            if (TextUtils.isEmpty(errorValue)) {
                errorDesc = context.getString(R.string.outbox_alert_title_sent_failed)
                Logger2.e(Logger2.TAG, exception, "Smtp: " + errorDesc)
                notifySendError(
                    context,
                    accountId,
                    mailboxId,
                    errorDesc,
                    MailSendFailHandler.incrementSendTryCount(messageId),
                    false,
                    EmailMessage.restoreWithId(messageId),
                    -9999999,
                    null
                )
                return
            }

            // Records error type 5501 through recordSendErrorType instead of the plain increment;
            // the count it returns still decides between resend and indicator in notifySendError.
            if (errorValue!!.lowercase(Locale.getDefault()).contains("550 mailbox not found") ||
                errorValue.lowercase(Locale.getDefault()).contains("550 user not found")
            ) {
                errorDesc = context.getString(R.string.outbox_alert_mailbox_not_found)
                Logger2.e(Logger2.TAG, exception, "Smtp: " + errorDesc)
                notifySendError(
                    context,
                    accountId,
                    mailboxId,
                    errorDesc,
                    MailSendFailHandler.recordSendErrorType(messageId, 5501),
                    false,
                    EmailMessage.restoreWithId(messageId),
                    -9999999,
                    errorType
                )
                return
            }

            // These texts map to the HTTP-error description, one of the two strings
            // notifySendError treats as retryable, so a try count under 3 schedules a resend
            // instead of a notification.
            if (errorValue.lowercase(Locale.getDefault()).contains("timed out") ||
                errorValue.lowercase(Locale.getDefault()).contains("pipe") ||
                errorValue.lowercase(Locale.getDefault()).contains("i/o")
            ) {
                errorDesc = context.getString(R.string.outbox_alert_description_http_error)
                Logger2.e(Logger2.TAG, exception, "Smtp: " + errorDesc)
                notifySendError(
                    context,
                    accountId,
                    mailboxId,
                    errorDesc,
                    MailSendFailHandler.incrementSendTryCount(messageId),
                    false,
                    EmailMessage.restoreWithId(messageId),
                    -9999999,
                    errorType
                )
                return
            }

            // Loaded once for the two branches that put the account's display address into their
            // description; a missing account passes null to the format.
            val account = Account2.restoreAccountWithId(accountId)

            // The rejection description gets the display address and, when the stored message has
            // a subject, " - " plus that subject; e.g. subject Invoice gives "<description> -
            // Invoice".
            if (isRejectedByServer(errorValue)) {
                errorDesc = context.getString(R.string.outbox_alert_description_reject_by_server)
                errorDesc = String.format(
                    errorDesc!!,
                    account?.let { Utility.getDisplayAddress(it) }
                )
                val message = EmailMessage.restoreWithId(messageId)
                if (message != null && !TextUtils.isEmpty(message.subject)) {
                    errorDesc = errorDesc + " - " + message.subject
                }
                // Unlike the other branches, this one logs through logException.
                Logger2.logException(Logger2.TAG, exception, "Smtp: " + errorDesc)
                notifySendError(
                    context,
                    accountId,
                    mailboxId,
                    errorDesc,
                    MailSendFailHandler.incrementSendTryCount(messageId),
                    false,
                    EmailMessage.restoreWithId(messageId),
                    -9999999,
                    errorType
                )
                return
            }

            // Connect and unknown-host texts reuse the network description, so like the
            // socket-timeout case they can lead to an automatic resend.
            if (errorValue.lowercase(Locale.getDefault()).contains("failed to connect") ||
                errorValue.lowercase(Locale.getDefault()).contains("java.net.unknownhostexception")
            ) {
                errorDesc = context.getString(R.string.outbox_alert_description_fail_network)
                Logger2.e(Logger2.TAG, exception, "Smtp: " + errorDesc)
                notifySendError(
                    context,
                    accountId,
                    mailboxId,
                    errorDesc,
                    MailSendFailHandler.incrementSendTryCount(messageId),
                    false,
                    EmailMessage.restoreWithId(messageId),
                    -9999999,
                    errorType
                )
                return
            }

            if (errorValue.lowercase(Locale.getDefault())
                    .contains("cannot authenticate due to temporary system problem")
            ) {
                // Formatted with the account's display address in the same way as the rejection
                // case.
                errorDesc = context.getString(R.string.outbox_alert_description_cannot_authenticate)
                errorDesc = String.format(
                    errorDesc!!,
                    account?.let { Utility.getDisplayAddress(it) }
                )
                Logger2.e(Logger2.TAG, exception, "Smtp: " + errorDesc)
                notifySendError(
                    context,
                    accountId,
                    mailboxId,
                    errorDesc,
                    MailSendFailHandler.incrementSendTryCount(messageId),
                    false,
                    EmailMessage.restoreWithId(messageId),
                    -9999999,
                    errorType
                )
                return
            }

            // Only the 553 text is matched here; exceptions of the authentication type were
            // already handled at the top.
            if (errorValue.lowercase(Locale.getDefault())
                    .contains("553 authentication is required")
            ) {
                errorDesc = context.getString(R.string.outbox_alert_description_fail_authentication)
                Logger2.e(Logger2.TAG, exception, "Smtp: " + errorDesc)
                notifySendError(
                    context,
                    accountId,
                    mailboxId,
                    errorDesc,
                    MailSendFailHandler.incrementSendTryCount(messageId),
                    false,
                    EmailMessage.restoreWithId(messageId),
                    -9999999,
                    errorType
                )
                return
            }

            // The only branch that passes true for showContactBtn; the size check also matches any
            // text containing the digits 451.
            if (isMessageSizeError(errorValue)) {
                errorDesc =
                    context.getString(R.string.outbox_alert_description_email_size_error)
                Logger2.e(Logger2.TAG, exception, "Smtp: " + errorDesc)
                notifySendError(
                    context,
                    accountId,
                    mailboxId,
                    errorDesc,
                    MailSendFailHandler.incrementSendTryCount(messageId),
                    true,
                    EmailMessage.restoreWithId(messageId),
                    -9999999,
                    errorType
                )
                return
            }

            // Anything unmatched shows the raw error text itself as the description, so it never
            // triggers a resend and goes straight to the indicator.
            Logger2.e(Logger2.TAG, exception, "Smtp: unknown error")
            notifySendError(
                context,
                accountId,
                mailboxId,
                errorValue,
                MailSendFailHandler.incrementSendTryCount(messageId),
                false,
                EmailMessage.restoreWithId(messageId),
                -9999999,
                errorType
            )
        }
    }

    /**
     * Shows the generic sent-failed indicator with the last flag true, the same value
     * notifySendError passes once the try count reaches 3.
     */
    fun showSendFailedNotification(context: Context, accountId: Long) {
        val errorDesc = context.getString(R.string.outbox_alert_title_sent_failed)
        NotificationUtils.displaySentFailIndicator(context, accountId, errorDesc, true)
    }

    /**
     * Always tracks a fail/send statistics event first, then either schedules a resend or shows
     * the indicator. A resend happens only when tryCount is below 3 and errorMsg equals, by
     * content, the network or HTTP-error description. Example: tryCount 2 with the network
     * description sets an alarm; tryCount 3 with the same text shows the indicator with its last
     * flag true; tryCount 1 with any other text shows it with false.
     */
    fun notifySendError(
        context: Context,
        accountId: Long,
        outboxId: Long,
        errorMsg: String,
        tryCount: Int,
        showContactBtn: Boolean,
        message: EmailMessage?,
        httpError: Int,
        excepionType: String?
    ) {
        // The event carries the exception label and the domain of the first parsed from address,
        // if the message has one.
        StatisticsTracker.getInstance().track(
            MailStatusEvent(
                EventId.empty,
                "fail",
                "send",
                excepionType,
                Utils.getDomain(Address.parse(message?.fromList).firstOrNull()?.address)
            )
        )
        if (tryCount < 3 &&
            (context.getString(R.string.outbox_alert_description_fail_network) == errorMsg ||
                    context.getString(R.string.outbox_alert_description_http_error) == errorMsg)
        ) {
            Utils.registerResendBroadcastReceiver(EmailApplication.getInstance().applicationContext)
            // The action and extra keys must match what ResendBroadcastReceiver checks in
            // onReceive.
            val mailResendAction = Intent("com.android.email.action.MAIL_RESEND")
            mailResendAction.putExtra("resend_account_id", accountId)
            mailResendAction.putExtra("resend_outbox_id", outboxId)
            // Extras are not part of PendingIntent matching, so the request code is taken from
            // the account id to keep each account's pending resend separate.
            val mailResendPendingIntent = PendingIntent.getBroadcast(
                context,
                accountId.toInt(),
                mailResendAction,
                PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
            )
            // One-minute delay. ELAPSED_REALTIME counts time spent asleep but does not wake the
            // device, so delivery can come later than sixty seconds. FLAG_ONE_SHOT lets the
            // pending intent fire once.
            val intervalTime = 60 * 1000L
            val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            am.set(
                AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + intervalTime,
                mailResendPendingIntent
            )
        } else {
            // The last argument becomes true once three or more attempts have been counted.
            NotificationUtils.displaySentFailIndicator(context, accountId, errorMsg, tryCount >= 3)
        }
    }


    /**
     * Maps an EAS error code to a description and logs a label for the code, with the HTTP status
     * for most codes. Unknown codes fall back to the generic sent-failed title. Its strings come
     * from resource ids other than the two retryable descriptions, so resend for EAS paths depends
     * on the exception type checked in handleEasSendError.
     */
    fun getSendErrorMessage(context: Context, error: Int, httpError: Int): String {
        val errorDesc: String
        when (error) {
            5071 -> {
                Logger2.d(Logger2.TAG, "Eas: Insufficient storage during outbox sync: %d", httpError)
                errorDesc = context.getString(R.string.outbox_alert_description_insufficient_storage_error)
            }
            5001 -> {
                Logger2.d(Logger2.TAG, "Eas: Send large attachment during outbox sync: %d", httpError)
                errorDesc = context.getString(R.string.outbox_alert_description_sent_failed)
            }
            2001 -> {
                Logger2.d(Logger2.TAG, "Eas: Send large mail during outbox sync: %d", httpError)
                errorDesc = context.getString(R.string.outbox_alert_description_email_size_error)
            }
            16 -> {
                Logger2.d(Logger2.TAG, "Eas: Got auth error from server during outbox sync: %d", httpError)
                errorDesc = context.getString(R.string.outbox_alert_description_auth_error)
            }
            12 -> {
                Logger2.d(Logger2.TAG, "Eas: Got other HTTP error from server during outbox sync: %d", httpError)
                errorDesc = context.getString(R.string.mail_header_network_not_available)
            }
            15 -> {
                Logger2.d(Logger2.TAG, "Eas: Send mail failed during outbox sync: %d", httpError)
                errorDesc = context.getString(R.string.outbox_alert_title_sent_failed)
            }
            14 -> {
                Logger2.d(Logger2.TAG, "Eas: Got provision error from server during outbox sync")
                errorDesc = context.getString(R.string.outbox_alert_description_provision_error)
            }
            13 -> {
                Logger2.d(Logger2.TAG, "Eas: Got certificate error from server during outbox sync")
                errorDesc = context.getString(R.string.outbox_alert_certificate_error)
            }
            11 -> {
                Logger2.d(Logger2.TAG, "Eas: Read or write file exception")
                errorDesc = context.getString(R.string.outbox_alert_rw_io_error)
            }
            else -> {
                errorDesc = context.getString(R.string.outbox_alert_title_sent_failed)
            }
        }
        return errorDesc
    }

    /**
     * Case-insensitive substring test that returns false for empty input; "451" matches any
     * occurrence of those digits, not only a leading status code.
     */
    fun isMessageSizeError(errorMsg: String): Boolean {
        if (TextUtils.isEmpty(errorMsg)) {
            return false
        }
        val errorMessage = errorMsg.lowercase(Locale.getDefault())
        var result = false
        if ("451" in errorMessage ||
            "message size exceeds" in errorMessage ||
            "queue file write error" in errorMessage
        ) {
            result = true
        }
        return result
    }

    /**
     * True for "543 reject", or for text that has "554" together with "userreject" or "spam"; &&
     * binds tighter than ||, so "spam" without 554 gives false.
     */
    fun isRejectedByServer(errorMsg: String): Boolean {
        if (TextUtils.isEmpty(errorMsg)) {
            return false
        }
        val errorMessage = errorMsg.lowercase(Locale.getDefault())
        var result = false
        if ("543 reject" in errorMessage ||
            "554" in errorMessage && ("userreject" in errorMessage || "spam" in errorMessage)
        ) {
            result = true
        }
        return result
    }

    /**
     * Cancels the pending send-result check for this message, picks a description, updates the try
     * count, and reports through notifySendError, using the message's own mailbox key as the
     * outbox id for any resend.
     */
    fun handleEasSendError(
        context: Context,
        accountId: Long,
        message: EmailMessage,
        exception: Exception?,
        httpError: Int,
        error: Int
    ) {
        val uri = message.baseUri?.let { Uri2.withAppendedId(it, message.id) }
        // The check id is the message URI's hash XOR 1, or 0 XOR 1 = 1 when the message has no
        // base URI.
        CheckSendResultReceiver.cancelSendResultCheck(context, (uri?.hashCode() ?: 0) xor 1)
        var errorDesc: String
        var excepionType: String? = null
        // Timeout and unknown-host exceptions use the retryable network description whatever the
        // code is, so they are the EAS failures that can lead to a resend.
        if (exception is SocketTimeoutException) {
            errorDesc = context.getString(R.string.outbox_alert_description_fail_network)
            excepionType = "SocketTimeoutException"
        } else if (exception is UnknownHostException) {
            errorDesc = context.getString(R.string.outbox_alert_description_fail_network)
            excepionType = "UnknownHostException"
        } else {
            errorDesc = getSendErrorMessage(context, error, httpError)
            // For other failures the description text itself is used as the statistics exception
            // label.
            excepionType = errorDesc
        }

        Logger2.e(Logger2.TAG, exception, "Eas showEasSendError")
        val tryCount: Int
        // These three codes are stored through recordSendErrorType as their own error type; every
        // other code goes through the plain try-count increment.
        if (2001 == error ||
            5001 == error ||
            5071 == error
        ) {
            tryCount = MailSendFailHandler.recordSendErrorType(message.id, error)
        } else {
            tryCount = MailSendFailHandler.incrementSendTryCount(message.id)
        }
        notifySendError(
            context,
            accountId,
            message.mailboxKey,
            errorDesc,
            tryCount,
            false,
            message,
            error,
            excepionType
        )
    }

    /**
     * 注册 Email 发送监听器
     */
    fun registerListener() {
        // Repeated calls do nothing until unregisterListener clears the flag.
        if (!listenerRegistered) {
            listenerRegistered = true
            AgentFactoryHolder.agent.setMailSendListener(listener)
        }
    }

    /**
     * 注销 Email 发送监听器
     */
    fun unregisterListener() {
        // Clears the agent's listener without checking the flag, so it also runs when nothing was
        // registered.
        AgentFactoryHolder.agent.setMailSendListener(null)
        listenerRegistered = false
    }

    /**
     * Receives the delayed resend alarm. It checks the action and ids, confirms the account still
     * exists, then requests a forced, expedited sync of the outbox with do_not_retry set.
     */
    class ResendBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if ("com.android.email.action.MAIL_RESEND" != action) {
                return
            }
            val accountId = intent.getLongExtra("resend_account_id", 0)
            val outboxId = intent.getLongExtra("resend_outbox_id", 0)
            // Missing extras read as 0 and are rejected, as are negative ids, so no sync is
            // requested for them.
            if (accountId <= 0 || outboxId <= 0) {
                return
            }
            val account = Account2.restoreAccountWithId(accountId)
            if (account == null) {
                return
            }
            // The sync covers only the mailbox id carried by the alarm, which is the message's
            // mailbox key on the EAS path and the outbox found by type on the SMTP path.
            val bundle = Mailbox.createSyncBundle(outboxId)
            bundle.putBoolean("force", true)
            bundle.putBoolean("do_not_retry", true)
            bundle.putBoolean("expedited", true)
            SyncDispatcher.requestSync(accountId, bundle)
            Logger2.info(Logger2.TAG, "Resend broadcast receive resend action request sync %s", bundle.toString())
        }

        companion object {
            /**
             * These hold the same values as the literals used when the alarm is scheduled in
             * notifySendError and when it is checked in onReceive.
             */
            const val MAIL_RESEND_ACTION = "com.android.email.action.MAIL_RESEND"
            const val MAIL_RESEND_ACCOUNT_ID = "resend_account_id"
            const val MAIL_RESEND_OUTBOX_ID = "resend_outbox_id"
            const val MAIL_RESEND_DELAY_TIME = 60 * 1000L
        }
    }
}
