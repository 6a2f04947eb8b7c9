/*
 * Sends analytics events through OplusTrack.onCommon, gated by one private enabled flag. The typed
 * helpers turn their arguments into a string map and pass it to trackEvent. trackEvent logs the
 * map at debug level and submits it with the application context, a fixed app id, and the caller's
 * tag and event id. Other reporters such as LoginDcsUtils read isEnabled first and then call
 * trackEvent directly.
 */
package com.android.email.utils.dcs

import com.android.email.login.utils.SignUtils
import com.android.email.utils.LogUtils
import com.android.email.utils.ResourcesUtils
import com.oplus.statistics.OplusTrack

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.jvm.JvmStatic

@Suppress("MemberVisibilityCanBePrivate")
object DcsUtils {
    object DcsFolder {
        @JvmStatic
        var enabled = false
        @JvmStatic
        var pending = false
    }

    private const val TAG = "Email DcsUtils"

    private const val DCS_APP_ID = "YOUR_DCS_APP_ID"

    val isEnabled: Boolean
        get() = enabled

    /**
     * Starts true, and outside code can only read it through isEnabled. Each track method checks
     * it before building a map.
     */
    private var enabled: Boolean = true

    /**
     * 提交打点数据
     *
     * @param logTag 打点标签
     * @param eventId 打点事件id
     * @param value 上报的数据
     */
    @JvmStatic
    fun trackIntEvent(logTag: String, eventId: String, value: Int) {
        if (enabled) {
            // The event id is also the only map key, so a value of 5 for event id x sends {x=5}.
            trackEvent(logTag, eventId, mapOf(eventId to value.toString()))
        }
    }

    @JvmStatic
    fun trackException(logTag: String, eventId: String, exception: Exception, protocol: String, domain: String) {
        if (enabled) {
            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            val exceptionMessage = exception.message
            val eventMap: Map<String, String?> = buildMap {
                put("sync_exception_info_domin", domain)
                put("sync_exception_info_protocol", protocol)
                put("sync_exception_info_err_type", exception::class.java.name)
                put("sync_exception_info_err_code", exceptionMessage)
                put("sync_exception_info_err_time", dateFormat.format(Date()))
                // This is null when the exception has no message, so the digest entry is then null
                // too.
                put("sync_exception_info_md5", exceptionMessage?.let { SignUtils.md5Hex(it) })
            }
            trackEvent(logTag, eventId, eventMap)
        }
    }

    @JvmStatic
    fun trackEvent(logTag: String, eventId: String, eventMap: Map<String, String?>?) {
        if (enabled) {
            LogUtils.debug(TAG, "logTag: $logTag, eventId: $eventId, eventMap: $eventMap")
            OplusTrack.onCommon(ResourcesUtils.getApplicationContext(), DCS_APP_ID, logTag, eventId, eventMap)
        }
    }

    @JvmStatic
    fun trackBooleanEvent(logTag: String, eventId: String, value: Boolean) {
        if (enabled) {
            // true is sent as "1" and false as "0".
            trackEvent(logTag, eventId, mapOf(eventId to if (value) "1" else "0"))
        }
    }
}
