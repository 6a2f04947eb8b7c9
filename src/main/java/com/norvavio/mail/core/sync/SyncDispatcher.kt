/*
 * Wraps ContentResolver.requestSync so that each sync request first writes the calling stack to
 * the debug log, then passes the account, authority and extras on unchanged.
 */
package com.norvavio.mail.core.sync

import android.accounts.Account
import android.content.ContentResolver
import android.os.Bundle

import com.velberia.log.utils.LogUtils

object SyncDispatcher {
    @JvmStatic
    fun requestSync(account: Account?, authority: String?, extras: Bundle?) {
        printStackTrace()
        ContentResolver.requestSync(account, authority, extras)
    }

    private fun printStackTrace() {
        val stackTrace = Thread.currentThread().stackTrace
        // The first three frames of the current thread's stack are skipped. The first frame left
        // is logged as a bare header, and later frames use the "at Class.method(Name:line)" form.
        val callers = stackTrace.drop(3)
        val tag = "SyncDispatcher"
        callers.forEachIndexed() { index, stackTraceElement ->
            if (index == 0) {
                LogUtils.d(tag, "${stackTraceElement.className}.${stackTraceElement.methodName}")
            } else {
                // Name is the part of the class name after its last dot, not the frame's source
                // file name.
                LogUtils.d(tag, "at ${stackTraceElement.className}.${stackTraceElement.methodName}(${stackTraceElement.className.split('.').last()}:${stackTraceElement.lineNumber})")
            }
        }
    }


}
