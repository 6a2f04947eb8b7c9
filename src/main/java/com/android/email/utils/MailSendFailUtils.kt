/*
 * Turns a failed outgoing send into one user notification per account and message, for Exchange,
 * HTTP and POP/IMAP sends and for the no-network case. Each handle entry point logs first. It
 * returns early if MailAppProvider already holds the key for that account and message. Otherwise
 * it asks the notification controller to show a message, picked by the matching failure-message
 * builder, and then stores the key. That stored key set is the shared state: it suppresses repeat
 * notifications until clearFailureRecord removes the key. The message builders map result codes,
 * exception types and lowercased exception text to string resources through ordered when branches.
 */
package com.android.email.utils

import android.text.TextUtils
import androidx.annotation.VisibleForTesting
import com.android.email.EmailApplication
import com.android.email.NotificationControllerCreatorHolder
import com.android.email.R
import com.android.email.providers.MailAppProvider
import com.android.emailcommon.mail.MessagingException
import com.android.emailcommon.provider.Account
import com.android.exchange.CommandStatusException
import java.io.IOException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.security.cert.CertificateException
import java.util.Locale
import kotlin.jvm.JvmStatic

object MailSendFailUtils {

    /**
     * Entry point for Exchange sends; exception may be null. The notification is shown before the
     * key is added, so if showing it throws, no key is stored and a later failure for the same
     * message will try again.
     */
    fun handleExchangeSendFailure(account: Account, messageId: Long, result: Int, exception: Exception?) {
        LogUtils.debug("MailSendFailUtils", "handleExchangeSendMailFailed : result : {$result} ; exception : {${exception?.message}}")
        // A repeat failure for the same account and message, such as a retry, returns here without
        // a second notification.
        if (isFailureRecorded(account.id, messageId)) return

        NotificationControllerCreatorHolder.getNotificationController(EmailApplication.getInstance())
            .showSendFailedNotification(account.id, messageId, getExchangeFailureMessage(account, result, exception))
        MailAppProvider.getInstance().addSendFailedKey(buildFailureKey(account.id, messageId))
    }

    @JvmStatic
    @VisibleForTesting
    fun isFailureRecorded(accountId: Long, messageId: Long): Boolean {
        // Stays true from the first recorded failure until clearFailureRecord removes the same
        // key.
        return MailAppProvider.getInstance().containsSendFailedKey(buildFailureKey(accountId, messageId))
    }

    // Key identifying a failed message of an account.
    @JvmStatic
    @VisibleForTesting
    fun buildFailureKey(accountId: Long, messageId: Long): String {
        // Account 7 and message 42 give "7-42". Recording, checking and clearing all rebuild the
        // key through this method, so they stay in step only while every caller passes the same
        // pair of ids.
        return "$accountId-$messageId"
    }

    @JvmStatic
    @VisibleForTesting
    fun getExchangeFailureMessage(account: Account, result: Int, exception: Exception?): String {
        // The first matching branch wins, so the exception is checked before any result code. For
        // example, a SocketException with result 110 yields the network text, not the
        // cannot-authenticate text. Codes matched by none of the predicates fall to the generic
        // sent-failed title.
        return when {
            isNetworkException(exception) -> ResourcesUtils.getString(R.string.outbox_alert_description_fail_network)
            isCannotAuthenticateCode(result) -> ResourcesUtils.getStringWithArgs(R.string.outbox_alert_description_cannot_authenticate, getDomainName(account))
            isIoErrorCode(result) -> ResourcesUtils.getString(R.string.outbox_alert_rw_io_error)
            isCertificateErrorCode(result) -> ResourcesUtils.getString(R.string.outbox_alert_certificate_error)
            isAuthErrorCode(result) -> ResourcesUtils.getString(R.string.outbox_alert_description_auth_error)
            isEmailSizeErrorCode(result) -> ResourcesUtils.getString(R.string.outbox_alert_description_email_size_error)
            isSendFailedCode(result) -> ResourcesUtils.getString(R.string.outbox_alert_description_sent_failed)
            isInsufficientStorageCode(result) -> ResourcesUtils.getString(R.string.outbox_alert_description_insufficient_storage_error)
            isMailboxNotFoundCode(result) -> ResourcesUtils.getString(R.string.outbox_alert_mailbox_not_found)
            else -> ResourcesUtils.getString(R.string.outbox_alert_title_sent_failed)
        }
    }

    @JvmStatic
    @VisibleForTesting
    fun getDomainName(account: Account): String {
        val emailAddress = account.emailAddress
        // An empty address yields an empty domain, which is still passed as the format argument by
        // callers.
        if (TextUtils.isEmpty(emailAddress)) return ""

        val atSymbol = emailAddress.indexOf('@')
        val firstDot = emailAddress.indexOf('.', atSymbol + 1)
        if (atSymbol == -1 || firstDot == -1 || atSymbol >= firstDot) return ""

        return emailAddress.substring(atSymbol + 1, firstDot)
    }

    @JvmStatic
    fun isMailboxNotFoundCode(result: Int): Boolean =
        result == 116 || result == 119 || result == 123 || result == 125 || result == 183

    @JvmStatic
    @VisibleForTesting
    fun isSendFailedCode(result: Int): Boolean = result == 122

    @JvmStatic
    @VisibleForTesting
    fun isEmailSizeErrorCode(result: Int): Boolean = result == 115

    @JvmStatic
    @VisibleForTesting
    fun isIoErrorCode(result: Int): Boolean = result == -100

    @JvmStatic
    @VisibleForTesting
    fun isAuthErrorCode(result: Int): Boolean = CommandStatusException.CommandStatus.isAuthError(result)

    @JvmStatic
    @VisibleForTesting
    fun isNetworkException(exception: Exception?): Boolean {
        // A null exception gives false: both type checks fail and each safe-call chain ends in
        // null, which is not equal to true. Lowercasing with Locale.ROOT keeps the substring match
        // independent of the device locale.
        return exception is SocketException || exception is UnknownHostException ||
            exception?.message?.lowercase(Locale.ROOT)?.contains("i/o error during system call") == true ||
            exception?.message?.lowercase(Locale.ROOT)?.contains("unable to resolve host") == true
    }

    @JvmStatic
    @VisibleForTesting
    fun isCertificateErrorCode(result: Int): Boolean = result == 124

    @JvmStatic
    @VisibleForTesting
    fun isCannotAuthenticateCode(result: Int): Boolean = result == 110 || result == 114 || result == 120

    @JvmStatic
    @VisibleForTesting
    fun isInsufficientStorageCode(result: Int): Boolean = result == 113 || result == 151

    /**
     * HTTP counterpart of handleExchangeSendFailure, with the same check, notify, then record
     * order; only the message builder differs.
     */
    fun handleHttpSendFailure(account: Account, messageId: Long, result: Int, exception: Exception?) {
        LogUtils.debug("MailSendFailUtils", "handleHttpSendMailFailed : result : {$result} ; exception : {${exception?.message}}")
        if (isFailureRecorded(account.id, messageId)) return

        NotificationControllerCreatorHolder.getNotificationController(EmailApplication.getInstance())
            .showSendFailedNotification(account.id, messageId, getHttpFailureMessage(account, result, exception))
        MailAppProvider.getInstance().addSendFailedKey(buildFailureKey(account.id, messageId))
    }

    @JvmStatic
    @VisibleForTesting
    fun getHttpFailureMessage(account: Account, result: Int, exception: Exception?): String {
        // Any IOException, SocketException and UnknownHostException included, takes precedence
        // over the code. Result 500 or 503 uses the cannot-authenticate text filled with the
        // account's domain. Result 401 and a CertificateException share the auth-error text.
        return when {
            isIoException(exception) -> ResourcesUtils.getString(R.string.outbox_alert_description_fail_network)
            isServerUnavailableCode(result) -> ResourcesUtils.getStringWithArgs(R.string.outbox_alert_description_cannot_authenticate, getDomainName(account))
            isAuthFailure(result, exception) -> ResourcesUtils.getString(R.string.outbox_alert_description_auth_error)
            isPayloadTooLargeCode(result) -> ResourcesUtils.getString(R.string.outbox_alert_description_email_size_error)
            isStorageFullCode(result) -> ResourcesUtils.getString(R.string.outbox_alert_description_insufficient_storage_error)
            isRejectedCode(result) -> ResourcesUtils.getStringWithArgs(R.string.outbox_alert_description_reject_by_server, getDomainName(account))
            else -> ResourcesUtils.getString(R.string.outbox_alert_title_sent_failed)
        }
    }

    @JvmStatic
    @VisibleForTesting
    fun isIoException(exception: Exception?): Boolean = exception is IOException

    @JvmStatic
    @VisibleForTesting
    fun isServerUnavailableCode(result: Int): Boolean = result == 503 || result == 500

    @JvmStatic
    @VisibleForTesting
    fun isAuthFailure(result: Int, exception: Exception?): Boolean = exception is CertificateException || result == 401

    @JvmStatic
    @VisibleForTesting
    fun isPayloadTooLargeCode(result: Int): Boolean = result == 413

    @JvmStatic
    @VisibleForTesting
    fun isStorageFullCode(result: Int): Boolean = result == 507 || result == 419

    @JvmStatic
    @VisibleForTesting
    fun isRejectedCode(result: Int): Boolean = result == 403

    @JvmStatic
    fun isMailboxNotFound(lowerCaseMessage: String?): Boolean {
        // Expects text already lowercased, as getPopImapFailureMessage provides; null gives false.
        return lowerCaseMessage?.contains("550 mailbox not found") == true || lowerCaseMessage?.contains("550 user not found") == true
    }

    @JvmStatic
    @VisibleForTesting
    fun isNetworkError(exception: MessagingException): Boolean {
        // Tests the cause's type rather than the exception's own, so a SocketTimeoutException
        // wrapped inside the MessagingException counts. The text checks ignore case through
        // Locale.ROOT lowercasing.
        return exception.cause is SocketTimeoutException ||
            exception.message?.lowercase(Locale.ROOT)?.contains("failed to connect") == true ||
            exception.message?.lowercase(Locale.ROOT)?.contains("java.net.unknownhostexception") == true
    }

    @JvmStatic
    @VisibleForTesting
    fun isServerRejected(lowerCaseMessage: String?): Boolean {
        // Matches "543 reject" anywhere, or "554" together with "spam" or "userreject". For
        // example, "554 rejected as spam" matches, while "554" alone does not.
        return lowerCaseMessage?.contains("543 reject") == true ||
            (lowerCaseMessage != null && lowerCaseMessage.contains("554") && (lowerCaseMessage.contains("spam") || lowerCaseMessage.contains("userreject")))
    }

    @JvmStatic
    @VisibleForTesting
    fun isTemporaryAuthFailure(lowerCaseMessage: String?): Boolean {
        return lowerCaseMessage?.contains("cannot authenticate due to temporary system problem") == true
    }

    /**
     * With no connection there is no code or exception to classify, so a not-yet-recorded pair
     * always gets the network text.
     */
    fun handleNoNetwork(account: Account, messageId: Long) {
        LogUtils.debug("MailSendFailUtils", "handleExchangeSendMailFailed : No network")
        if (isFailureRecorded(account.id, messageId)) return

        NotificationControllerCreatorHolder.getNotificationController(EmailApplication.getInstance())
            .showSendFailedNotification(account.id, messageId, ResourcesUtils.getString(R.string.outbox_alert_description_fail_network))
        MailAppProvider.getInstance().addSendFailedKey(buildFailureKey(account.id, messageId))
    }

    /**
     * Same check, notify, then record order as the other handlers, with an extra log line when the
     * pair is already recorded.
     */
    fun handlePopImapSendFailure(account: Account, messageId: Long, exception: MessagingException) {
        LogUtils.debug("MailSendFailUtils", "handlePopimapSendMailFailed : messageId: {$messageId}, exception : {${exception.message}}")
        if (isFailureRecorded(account.id, messageId)) {
            LogUtils.debug("MailSendFailUtils", "handlePopimapSendMailFailed mail is saved, return")
            return
        }

        NotificationControllerCreatorHolder.getNotificationController(EmailApplication.getInstance())
            .showSendFailedNotification(account.id, messageId, getPopImapFailureMessage(account, exception))
        MailAppProvider.getInstance().addSendFailedKey(buildFailureKey(account.id, messageId))
    }

    @JvmStatic
    @VisibleForTesting
    fun getPopImapFailureMessage(account: Account, exception: MessagingException): String {
        // Lowercased once here for the string predicates, which match lowercase substrings only.
        // With a null message, only the cause check in isNetworkError can still match; otherwise
        // the generic title is used.
        val lowerCaseMessage = exception.message?.lowercase(Locale.ROOT)
        // Order decides overlapping texts: "550 mailbox not found" is tested before the broad
        // timeout and I/O check. A message containing both "i/o" and "554 ... spam" yields the
        // HTTP-error text, not the rejection text.
        return when {
            isNetworkError(exception) -> ResourcesUtils.getString(R.string.outbox_alert_description_fail_network)
            isMailboxNotFound(lowerCaseMessage) -> ResourcesUtils.getString(R.string.outbox_alert_mailbox_not_found)
            isTimeoutOrIoError(lowerCaseMessage) -> ResourcesUtils.getString(R.string.outbox_alert_description_http_error)
            isServerRejected(lowerCaseMessage) -> ResourcesUtils.getStringWithArgs(R.string.outbox_alert_description_reject_by_server, getDomainName(account))
            isTemporaryAuthFailure(lowerCaseMessage) -> ResourcesUtils.getStringWithArgs(R.string.outbox_alert_description_cannot_authenticate, getDomainName(account))
            isAuthenticationRequired(lowerCaseMessage) -> ResourcesUtils.getString(R.string.outbox_alert_description_fail_authentication)
            isTemporaryServerError(lowerCaseMessage) -> ResourcesUtils.getString(R.string.outbox_alert_description_email_size_error)
            else -> ResourcesUtils.getString(R.string.outbox_alert_title_sent_failed)
        }
    }

    @JvmStatic
    @VisibleForTesting
    fun isTimeoutOrIoError(lowerCaseMessage: String?): Boolean {
        // Plain substring tests, so any text containing "pipe", as in "broken pipe", matches.
        return lowerCaseMessage?.contains("timed out") == true || lowerCaseMessage?.contains("pipe") == true || lowerCaseMessage?.contains("i/o") == true
    }

    @JvmStatic
    @VisibleForTesting
    fun isTemporaryServerError(lowerCaseMessage: String?): Boolean {
        return lowerCaseMessage?.contains("451") == true || lowerCaseMessage?.contains("message size exceeds") == true || lowerCaseMessage?.contains("queue file write error") == true
    }

    @JvmStatic
    @VisibleForTesting
    fun isAuthenticationRequired(lowerCaseMessage: String?): Boolean {
        return lowerCaseMessage?.contains("553 authentication is required") == true
    }

    /**
     * Rebuilds the key from the same ids used when recording. The next failure for this account
     * and message then shows a notification again.
     */
    fun clearFailureRecord(accountId: Long, messageId: Long) {
        MailAppProvider.getInstance().removeSendFailedKey(buildFailureKey(accountId, messageId))
    }
}
