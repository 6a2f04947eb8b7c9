/*
 * Reports login-flow analytics events under the "Login" tag. Each report method passes a data
 * object to a matching track method, and where it is given an email address it builds that object
 * from the address's domain. Every track method checks DcsUtils.isEnabled, builds a string map
 * stamped with the current time, and forwards it to DcsUtils.trackEvent. Nothing is built or sent
 * while tracking is off.
 */
package com.android.email.utils.dcs

import androidx.annotation.VisibleForTesting

import com.android.email.EmailApplication
import com.android.email.login.utils.SignUtils
import com.android.email.utils.AccountUtils
import com.android.email.utils.NetworkUtils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

object LoginDcsUtils {
    /**
     * 上报添加的账号的本地配置信息
     *
     * @param emailAddress 邮箱地址
     */
    @JvmStatic
    fun reportAddAccount(emailAddress: String, hasConfig: Boolean) {
        // Only the domain of the address is reported, as parsed by AccountUtils.parseDomain.
        val domain = AccountUtils.parseDomain(emailAddress)
        trackAddAccount("Login", "login_add_account", LoginAddAccountResData(domain, hasConfig))
    }

    /**
     * 上报用户自行登录三方鉴权结果
     *
     * @param isSucceed 是否成功
     * @param reason 失败原因
     */
    @JvmStatic
    @JvmOverloads
    fun reportAuthResult(isSucceed: Boolean, address: String?, reason: String? = null) {
        // reason defaults to null, and it is then sent as a null auth_fail_reason entry.
        val domain = AccountUtils.parseDomain(address)
        trackAuthData("Login", "login_auth_result", AuthResData(isSucceed, reason, domain))
    }

    /**
     * 上报登录失败
     *
     * @param data 上报数据
     */
    @JvmStatic
    @JvmOverloads
    fun reportLoginFailure(data: LoginFailData) {
        trackLoginFail("Login", "login_result_fail", data)
    }

    /**
     * 上报登录成功
     *
     * @param data 上报数据
     */
    @JvmStatic
    @JvmOverloads
    fun reportLoginSuccess(data: LoginSuccessData) {
        trackLoginSuccess("Login", "login_result_success", data)
    }

    @JvmStatic
    @VisibleForTesting
    fun createDateFormat(): SimpleDateFormat {
        // A new formatter on each call means no SimpleDateFormat, which is not thread-safe, is
        // shared across concurrent reports. The pattern uses the default locale.
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    }

    @JvmStatic
    fun trackAuthData(logTag: String, eventId: String, data: AuthResData) {
        if (DcsUtils.isEnabled) {
            val dateFormat = createDateFormat()
            // Booleans are sent as the strings "true" or "false". network_available reflects
            // NetworkUtils.isNetworkValidated at the moment of reporting.
            val eventMap = mapOf(
                "network_available" to NetworkUtils.isNetworkValidated(EmailApplication.getAppContext()).toString(),
                "domain" to data.domain,
                "auth_succeed" to data.isSucceed.toString(),
                "auth_fail_reason" to data.reason,
                "time" to dateFormat.format(Date()),
            )
            DcsUtils.trackEvent(logTag, eventId, eventMap)
        }
    }

    @JvmStatic
    fun trackLoginFail(logTag: String, eventId: String, data: LoginFailData) {
        if (DcsUtils.isEnabled) {
            val dateFormat = createDateFormat()
            // The message is read once so that the raw message and its md5 digest describe the
            // same text. A null message gives null for both entries.
            val exceptionMessage = data.exceptionMessage
            // reason_from_exception is converted with toString, so it always arrives as a string,
            // even when its value is null.
            val eventMap = mapOf(
                "network_available" to NetworkUtils.isNetworkValidated(EmailApplication.getAppContext()).toString(),
                "req_server_config_success" to data.serverConfigStatus,
                "domain" to data.domain,
                "protocol" to data.protocol,
                "config" to data.config,
                "exception_type" to data.exceptionType,
                "exception_message" to exceptionMessage,
                "reason_from_exception" to data.reasonFromException.toString(),
                "message_from_exception" to data.messageFromException,
                "time" to dateFormat.format(Date()),
                "md5" to exceptionMessage?.let { SignUtils.md5Hex(it) },
            )
            DcsUtils.trackEvent(logTag, eventId, eventMap)
        }
    }

    @JvmStatic
    fun trackLoginSuccess(logTag: String, eventId: String, data: LoginSuccessData) {
        if (DcsUtils.isEnabled) {
            val dateFormat = createDateFormat()
            val eventMap = mapOf(
                "security_required" to data.securityRequired.toString(),
                "domain" to data.domain,
                "protocol" to data.protocol,
                "time" to dateFormat.format(Date()),
            )
            DcsUtils.trackEvent(logTag, eventId, eventMap)
        }
    }

    fun trackAddAccount(logTag: String, eventId: String, data: LoginAddAccountResData) {
        if (DcsUtils.isEnabled) {
            val dateFormat = createDateFormat()
            val eventMap = mapOf(
                "domain" to data.domain,
                "has_config" to data.hasConfig.toString(),
                "time" to dateFormat.format(Date()),
            )
            DcsUtils.trackEvent(logTag, eventId, eventMap)
        }
    }
}
