// Stand-in for the NearX cloud-config SDK's log helper (an SDK core that no registry serves): writes to the Android
// log.
package com.oplus.nearx.cloudconfig.util

import android.util.Log

object LogUtils {
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun error(tag: String, message: String, throwable: Throwable?) {
        Log.e(tag, message, throwable)
    }
}
