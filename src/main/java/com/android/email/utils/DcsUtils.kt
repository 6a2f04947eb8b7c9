/*
 * Sends analytics events through NearMeStatistics. The exception, boolean and int helpers each
 * build an event map and then pass it to reportEvent. Every report method checks the enabled flag
 * first, and that flag is never reassigned here. DcsFolder separately holds two folder flags that
 * callers set and read.
 */
package com.android.email.utils

import com.android.email.login.utils.SignUtils
import com.coloros.statistics.dcs.NearMeStatistics
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DcsUtils {
    private var enabled = true

    @JvmStatic
    fun reportEvent(
        logTag: String,
        eventId: String,
        eventMap: Map<String?, String?>?
    ) {
        if (enabled) {
            // The whole map is logged at debug level before sending, so the same values also
            // appear in log output.
            LogUtils.debug(
                "Email DcsUtils",
                "logTag: $logTag, eventId: $eventId, eventMap: $eventMap"
            )
            NearMeStatistics.onCommon(ResourcesUtils.getApplicationContext(), "20026", logTag, eventId, eventMap)
        }
    }

    @JvmStatic
    fun reportException(
        logTag: String, eventId: String,
        exception: Exception, protocol: String, domain: String
    ) {
        if (enabled) {
            // A new formatter is made on each call, and it uses the device's default locale and
            // time zone.
            val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            val errCode = exception.message
            val time = formatter.format(Date())
            // LinkedHashMap keeps insertion order, so the debug log prints the keys in this order.
            val eventMap = LinkedHashMap<String?, String?>()
            eventMap["sync_exception_info_domin"] = domain
            eventMap["sync_exception_info_protocol"] = protocol
            eventMap["sync_exception_info_err_type"] = exception.javaClass.name
            eventMap["sync_exception_info_err_code"] = errCode
            eventMap["sync_exception_info_err_time"] = time
            // Stays null when the exception has no message, so SignUtils.md5Hex is never called with
            // null.
            eventMap["sync_exception_info_md5"] = errCode?.let { SignUtils.md5Hex(it) }
            reportEvent(logTag, eventId, eventMap)
        }
    }

    @JvmStatic
    fun reportBoolean(
        logTag: String, eventId: String,
        state: Boolean
    ) {
        if (enabled) {
            val eventMap = HashMap<String?, String?>()
            // The flag is sent inverted, so true becomes "0" and false becomes "1". The event id
            // also serves as the map key.
            eventMap[eventId] = if (state) "0" else "1"
            reportEvent(logTag, eventId, eventMap)
        }
    }

    @JvmStatic
    fun reportInt(logTag: String, eventId: String, state: Int) {
        if (enabled) {
            val eventMap = HashMap<String?, String?>()
            // The single entry is keyed by eventId, so state 5 gives {eventId=5}.
            eventMap[eventId] = state.toString()
            reportEvent(logTag, eventId, eventMap)
        }
    }

    /**
     * These are two unsynchronized flags, and both are false until a setter runs.
     */
    object DcsFolder {
        private var folderVisible = false
        private var folderEnabled = false

        @JvmStatic
        fun getFolderVisible(): Boolean {
            return folderVisible
        }

        @JvmStatic
        fun getFolderEnabled(): Boolean {
            return folderEnabled
        }

        @JvmStatic
        fun setFolderVisible(visible: Boolean) {
            folderVisible = visible
        }

        @JvmStatic
        fun setFolderEnabled(enabled: Boolean) {
            folderEnabled = enabled
        }
    }
}
