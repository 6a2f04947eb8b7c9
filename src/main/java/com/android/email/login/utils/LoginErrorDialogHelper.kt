/*
 * Turns a MessagingException from account login into what the error dialog shows and into the
 * callback that reports it. buildErrorMessage builds the dialog text directly, while toErrorCode
 * reduces the exception to an internal code that getErrorTitleRes, getHelpText and getButtonText
 * each map to a title, help text and button label, and notifyLoginError forwards to the
 * ILoginViewCallback. For authentication failures both paths branch on the address provider via
 * AccountMatcher, on the protocol "imap", "pop3" or "eas", and on fixed phrases in the server
 * message. Nothing is stored between calls.
 */
package com.android.email.login.utils

import android.content.Context
import android.text.TextUtils
import com.android.email.EmailApplication
import com.android.email.R
import com.android.email.login.callback.ILoginViewCallback
import com.android.email.utils.LogUtils
import com.android.email.utils.StringUtils
import com.android.emailcommon.mail.MessagingException

/**
 * The private constructor leaves the companion functions as the only entry points.
 */
class LoginErrorDialogHelper private constructor() {

    companion object {
        /**
         * Returns the dialog text, or "" when the exception type maps to no message; email and
         * protocol matter only for types 5 and 22.
         */
        fun buildErrorMessage(
            context: Context?,
            ex: MessagingException,
            email: String?,
            protocol: String?
        ): String? {
            // A null message becomes "" and any other is trimmed; this text is the format argument
            // for most messages below.
            var errMsg = if (ex.message == null) "" else ex.message!!.trim()
            // Without a Context no resource can be resolved, so the trimmed message is returned as
            // is.
            if (context == null) {
                return errMsg
            }
            val errMsgId: Int
            when (ex.exceptionType) {
                // These types map to no resource, which makes the method return "".
                1, 3, 11, 13, 14 -> errMsgId = -1
                MessagingException.TLS_REQUIRED -> errMsgId = R.string.account_setup_failed_tls_required
                MessagingException.GENERAL_SECURITY -> errMsgId = R.string.account_setup_failed_security
                // Delegates to the provider-specific lookup, which may also return -1.
                5, 22 -> errMsgId =
                    resolveErrorMessageId(
                        ex.exceptionType, errMsg, email.orEmpty(),
                        protocol.orEmpty()
                    )
                MessagingException.CERTIFICATE_VALIDATION_ERROR -> errMsgId =
                    R.string.account_setup_failed_dlg_certificate_message
                MessagingException.CLIENT_CERTIFICATE_REQUIRED -> errMsgId =
                    R.string.account_setup_failed_certificate_required
                MessagingException.CLIENT_CERTIFICATE_ERROR -> errMsgId =
                    R.string.account_setup_failed_certificate_inaccessible
                MessagingException.PROTOCOL_VERSION_UNSUPPORTED -> errMsgId =
                    R.string.account_setup_failed_protocol_unsupported
                MessagingException.SECURITY_POLICIES_UNSUPPORTED -> {
                    errMsgId = R.string.account_setup_failed_security_policies_unsupported
                    // The unsupported policies, given as an ArrayList or an array, replace the
                    // server message as the format argument, e.g. ["a", "b"] becomes "a, b"; with
                    // no data the message is kept and a warning logged.
                    val policies = ex.exceptionData
                    if (policies != null) {
                        val sbuf = StringBuilder()
                        val policyArray = if (policies is ArrayList<*>) policies.toTypedArray() else policies as Array<*>
                        var first = true
                        for (policy in policyArray) {
                            if (first) {
                                first = false
                            } else {
                                sbuf.append(", ")
                            }
                            sbuf.append(policy)
                        }
                        errMsg = sbuf.toString()
                    } else LogUtils.warn(
                        "LoginAddAccountActivity",
                        "No data for unsupported policies?"
                    )
                }
                18 -> errMsgId =
                    R.string.ser_resp_err_map_ssl
                20 -> errMsgId =
                    R.string.ser_resp_err_map_max_connections
                else -> errMsgId = R.string.account_setup_failed_dlg_server_message
            }
            val msg: String
            // This string is formatted with the literal "pop3", ignoring errMsg; only
            // resolveErrorMessageId's pop3 branches choose it.
            if (R.string.ser_resp_err_map_serclosed2 == errMsgId) {
                msg = context.getString(errMsgId, "pop3")
            } else if (-1 != errMsgId) {
                msg =
                    if (TextUtils.isEmpty(errMsg)) {
                        context.getString(errMsgId)
                    } else {
                        context.getString(errMsgId, errMsg)
                    }
            } else {
                // -1 means no dialog text.
                msg = ""
            }

            return msg
        }

        /**
         * 解析错误码
         */
        private fun resolveErrorCode(
            errorCode: Int,
            errorMessage: String,
            sName: String?,
            protocol: String?
        ): Int {
            // A null sName is matched as the empty string.
            val isQQ = AccountMatcher.isQqAddress(sName.orEmpty())
            val isSina = AccountMatcher.isSinaAddress(sName.orEmpty())
            val is126 = AccountMatcher.is126Address(sName.orEmpty())
            val is163 = AccountMatcher.is163Address(sName.orEmpty())
            val isYeah = AccountMatcher.isYeahAddress(sName.orEmpty())

            // Branches are tested in order and the first match wins: the device-lock phrase
            // outranks the protocol checks for a QQ address, and a QQ pop3 or imap login without
            // one of the listed phrases falls through to the generic checks; e.g. a QQ imap
            // message containing "Please using authorized code to login" yields 21.
            var code = 1
            if (isQQ && errorMessage.contains("Blocked By Device Lock")) {
                code = 12
            } else if (isQQ && "eas" == protocol) {
                code = 19
            } else if (isQQ && "pop3" == protocol
                && errorMessage.contains("Please using authorized code to login")
            ) {
                code = 22
            } else if (isQQ && "imap" == protocol
                && (errorMessage.contains("Password is incorrect or service is not open")
                        || errorMessage.contains("Account is abnormal, service is not open"))
            ) {
                code = 20
            } else if (isQQ && "imap" == protocol
                && errorMessage.contains("Please using authorized code to login")
            ) {
                code = 21
            } else if (is126 && "imap" == protocol) {
                code = 23
            } else if (is163 && "imap" == protocol) {
                code = 24
            } else if (isYeah && "imap" == protocol) {
                code = 25
            } else if (is126 && "pop3" == protocol) {
                code = 26
            } else if (is163 && "pop3" == protocol) {
                code = 27
            } else if (isYeah && "pop3" == protocol) {
                code = 28
            } else if (isSina && ("imap" == protocol || "pop3" == protocol)) {
                code = 29
            } else if ("eas" == protocol) {
                // Any eas login not caught by the QQ branch gets 13 whatever the message.
                code = 13
            } else if (errorMessage.contains("{Application-specific password required}")) {
                code = 16
            } else if (errorCode == 0 && errorMessage.contains("password")) {
                // When errorCode is 0 the message decides: containing "password" gives 14,
                // anything else 15; a nonzero code ends at 1.
                code = 14
            } else if (errorCode == 0) {
                code = 15
            } else {
                code = 1
            }

            return code
        }

        /**
         * Picks the message resource for types 5 and 22 in buildErrorMessage with the same ordered
         * checks as resolveErrorCode, but one isNetEaseAddress match replaces the separate 126,
         * 163 and yeah checks; -1 means no dialog text.
         */
        private fun resolveErrorMessageId(
            errorCode: Int,
            errorMessage: String,
            sName: String?,
            protocol: String?
        ): Int {
            val isQQ = AccountMatcher.isQqAddress(sName.orEmpty())
            val is163 = AccountMatcher.isNetEaseAddress(sName.orEmpty())
            val isSina = AccountMatcher.isSinaAddress(sName.orEmpty())

            var messageId = -1
            if (isQQ && errorMessage.contains("Blocked By Device Lock")) {
                messageId = R.string.account_setup_failed_dlg_device_locked
            } else if (isQQ && "eas" == protocol) {
                messageId = R.string.qq_login_failed_msg
            } else if ((isQQ && "pop3" == protocol &&
                        errorMessage.contains("Please using authorized code to login")) ||
                (isQQ && "imap" == protocol &&
                        errorMessage.contains("Please using authorized code to login")) ||
                (isQQ && "imap" == protocol
                        && (errorMessage.contains("Password is incorrect or service is not open") ||
                        errorMessage.contains("Account is abnormal, service is not open")))
            ) {
                // The three QQ pop3 and imap phrase cases share one message, whereas
                // resolveErrorCode gives them distinct codes 20 to 22.
                messageId = R.string.qq_login_error_msg
            } else if (is163 && "imap" == protocol) {
                messageId = R.string._163_login_failed_notice_msg
            } else if (is163 && "pop3" == protocol) {
                // Both this and the Sina pop3 branch return the string buildErrorMessage formats
                // with "pop3".
                messageId = R.string.ser_resp_err_map_serclosed2
            } else if (isSina && "imap" == protocol) {
                // 新浪邮箱 IMAP 登录失败
                messageId = R.string._sina_login_failed_notice_msg
            } else if (isSina && "pop3" == protocol) {
                messageId = R.string.ser_resp_err_map_serclosed2
            } else if ("eas" == protocol) {
                messageId = -1
            } else if (errorMessage.contains("{Application-specific password required}")) {
                messageId = R.string.account_setup_need_password_verification
            } else if (errorCode == 0 && errorMessage.contains("password")
            ) {
                messageId = -1
            } else if (errorCode == 0) {
                messageId = R.string.account_setup_failed_dlg_unknown_auth_message
            } else {
                messageId = -1
            }
            return messageId
        }

        /**
         * 错误标题因错误码而异
         *
         * @param errCode 错误码
         * @return 标题的字符串id
         */
        fun getErrorTitleRes(errCode: Int): Int {
            // The initial -1 is always overwritten; codes not listed, such as 0, 12, 15, 16 and 18
            // to 31, get the generic failure title.
            var titleId = -1
            when (errCode) {
                1, 11, 13, 14 -> titleId =
                    R.string.account_setup_autodiscover_dlg_authfail_message
                2, 3, 4, 5, 6, 7, 8, 9, 10 -> titleId =
                    R.string.account_setup_failed_dlg_server_message
                17 -> titleId = R.string.account_security_title
                else -> titleId = R.string.account_setup_failed_dlg_title
            }
            return titleId
        }

        /**
         * 帮助文本因错误码而异
         *
         * @param err_code 错误码
         * @return 帮助文本，无帮助时为空字符串
         */
        fun getHelpText(err_code: Int): String {
            // Only codes 15, 18 and 20 to 29 have help text; the -1 marker skips the resource
            // lookup for the rest, which get "".
            var textId = -1
            when (err_code) {
                15 -> textId = R.string.help_and_feedback
                18 -> textId = R.string.duplicate_account_cancel
                20, 21, 22, 23, 24, 25, 26, 27, 28, 29 -> textId = R.string.get_helper
            }
            var helpText = ""
            if (textId != -1) {
                helpText = EmailApplication.getApplication().resources.getString(textId)
            }
            return helpText
        }

        /**
         * 底部按钮文本因错误码而异
         *
         * @param err_code 错误码
         * @return 按钮文本
         */
        fun getButtonText(err_code: Int): String {
            // Every branch assigns a resource, so a string is always loaded; codes outside the
            // lists, 0 included, get the plain cancel label.
            var textId = -1
            when (err_code) {
                1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 30, 31 -> textId =
                    R.string.duplicate_account_cancel
                18 -> textId = R.string.manual_configuration_title
                19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29 -> textId = R.string.qq_login_failed_reinput
                else -> textId = R.string.cancel
            }
            var btnText = ""
            if (textId != -1) {
                btnText = EmailApplication.getApplication().resources.getString(textId)
            }
            return btnText
        }

        /**
         * 错误码映射
         *
         * @param messagingException
         */
        fun toErrorCode(messagingException: MessagingException, sName: String?, protocol: String?): Int {
            // Unlisted exception types give 0.
            var errCode = 0
            val errorCode = messagingException.exceptionType
            val errorString = if (messagingException.message == null) "" else messagingException.message!!.trim()
            when (errorCode) {
                1, 3 ->
                    errCode = 3
                // Only authentication failures depend on address and protocol; null values become
                // empty strings, which match none of the protocol comparisons.
                MessagingException.AUTHENTICATION_FAILED -> errCode =
                    resolveErrorCode(errorCode, errorString, sName.orEmpty(), protocol.orEmpty())

                MessagingException.PROTOCOL_VERSION_UNSUPPORTED -> errCode = 8
                MessagingException.SECURITY_POLICIES_UNSUPPORTED -> errCode = 17
                MessagingException.AUTODISCOVER_AUTHENTICATION_FAILED, MessagingException.AUTHENTICATION_FAILED_OR_SERVER_ERROR, MessagingException.ACCESS_DENIED -> errCode = 11
                MessagingException.TLS_REQUIRED -> errCode = 4
                MessagingException.GENERAL_SECURITY -> errCode = 5
                MessagingException.CLIENT_CERTIFICATE_ERROR -> errCode = 7
                MessagingException.CLIENT_CERTIFICATE_REQUIRED -> errCode = 2
                MessagingException.CERTIFICATE_VALIDATION_ERROR -> errCode = 9
                // Raw types 20, 18 and 22 map to 10, 6 and 31; 22 is the only source of 31 here.
                20 -> errCode = 10
                18 -> errCode = 6
                22 -> errCode = 31
                else -> errCode = 0
            }

            return errCode
        }

        fun notifyLoginError(errorCode: Int, errorMessage: String?, loginCallback: ILoginViewCallback) {
            // Only code 2, which toErrorCode gives for CLIENT_CERTIFICATE_REQUIRED, is reported
            // through onLoginError; every other code, 0 included, goes to onServerError.
            if (errorCode == 2) {
                loginCallback.onLoginError(errorCode, errorMessage)
            } else {
                loginCallback.onServerError(errorCode, errorMessage)
            }
        }
    }
}
