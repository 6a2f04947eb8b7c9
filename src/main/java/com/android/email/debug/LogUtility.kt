/*
 * Stateless helpers for the logging code: they give the log directory path, level names,
 * stack-trace text and a free-space check, and they delete stale exported logs.
 */
package com.android.email.debug

import android.content.Context
import com.android.email.EmailApplication
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.net.UnknownHostException

object LogUtility {

    fun cleanOldLogs(context: Context) {
        // Only files named exactly email.log in the external "email" directory are checked. A
        // missing directory or an unreadable listing returns without doing anything.
        val logDir: File = context.getExternalFilesDir("email") ?: return
        val logFiles = logDir.listFiles()?.filter { file ->
            file.name == "email.log"
        } ?: return
        logFiles.forEach { logFile ->
            // Older than three days
            if (System.currentTimeMillis() - logFile.lastModified() >= 259200000L) {
                logFile.delete()
            }
        }
    }

    fun getLogDirPath(context: Context): String {
        // The directory is created when missing, but the result of mkdirs is not checked, so the
        // path is returned either way.
        return File(context.filesDir, "email").apply {
            if (!exists()) {
                mkdirs()
            }
        }.path ?: ""
    }

    fun levelName(level: Int): String {
        return when (level) {
            android.util.Log.VERBOSE -> "VERBOSE"
            android.util.Log.DEBUG -> "DEBUG"
            android.util.Log.INFO -> "INFO"
            android.util.Log.WARN -> "WARN"
            android.util.Log.ERROR -> "ERROR"
            else -> "UNKNOWN"
        }
    }

    fun stackTraceToString(tr: Throwable?): String = when {
        tr == null -> ""
        // Throwables caused by UnknownHostException produce no trace, which keeps lookup failures
        // short in the log.
        tr.cause is UnknownHostException -> ""
        else -> StringWriter().apply {
            val pw = PrintWriter(this)
            tr.printStackTrace(pw)
            pw.flush()
        }.toString()
    }

    /**
     * This is true when any byte is free on the partition that holds the internal files directory.
     */
    fun hasFreeSpace(): Boolean {
        return EmailApplication.getApplication().getFilesDir().freeSpace > 0
    }

}
