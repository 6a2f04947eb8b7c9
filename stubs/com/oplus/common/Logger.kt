// Stand-in for the NearX SDKs' logger (an SDK core that no registry serves): writes to the Android log.
package com.oplus.common

import android.util.Log

class Logger {
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun i(tag: String, message: String) {
        Log.i(tag, message)
    }
}
