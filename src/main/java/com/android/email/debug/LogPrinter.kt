/*
 * Turns log calls into timestamped text lines and posts them to a background HandlerThread, which
 * appends them to rotating files. Logger owns that thread, its looper, the helper and the
 * timestamp format, and createPrinter builds printers that share them. A call runs setTag, then
 * log, which consumes the tag and formats the message. printLog joins the message with any stack
 * trace, and writeLog adds the time, level name and tag before posting. The tag is kept per thread
 * and is used once.
 */
package com.android.email.debug

import android.os.HandlerThread
import android.os.Looper
import com.android.email.EmailApplication
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

open class LogPrinter(private val logger: Logger) {

    /**
     * The tag is per thread, so concurrent callers cannot take each other's tags; consumeTag
     * clears it after every entry.
     */
    private val tag = ThreadLocal<String>()

    /**
     * String.format runs only when arguments are given, so a plain message such as "100%" is
     * passed through unchanged instead of throwing on the bad pattern.
     */
    private fun formatMessage(string: String, vararg args: Any): String {
        return if (args.isNotEmpty()) {
            java.lang.String.format(string, *args)
        } else {
            string
        }
    }

    private fun writeLog(level: Int, tag: String, msg: String) {
        val timeString = logger.dateFormat.format(Date())
        val levelString = LogUtility.levelName(level)
        // The level is used as the message's what. The leading newline starts each entry on its
        // own line in the file, as "time LEVEL tag: msg".
        logger.helper.postMessage(level, "\n$timeString $levelString $tag: $msg")
    }

    private fun printLog(level: Int, tag: String, msg: String?, tr: Throwable?) {
        // This is empty for a null throwable or for one caused by UnknownHostException, so those
        // entries carry only the message.
        val stackTraceString = LogUtility.stackTraceToString(tr)
        var result = ""
        when {
            msg == null -> {
                result = stackTraceString
            }
            // When there is a trace, it is joined to the message with " : "; otherwise the message
            // is written alone.
            stackTraceString.isNotEmpty() -> {
                result = "$msg : $stackTraceString"
            }
            else -> {
                result = msg
            }
        }
        writeLog(level, tag, result)
    }

    fun debug(throwable: Throwable?, format: String, vararg args: Any) =
            log(android.util.Log.DEBUG, throwable, format, args = args)

    fun stopThread() {
        logger.looper.quitSafely()
    }

    fun error(throwable: Throwable?, format: String, vararg args: Any) =
            log(android.util.Log.ERROR, throwable, format, args = args)

    /**
     * Reading the tag also clears it, so a tag applies to one entry only; "Email" is used when
     * none is pending.
     */
    fun consumeTag(): String {
        val tag = this.tag.get()
        this.tag.remove()
        return tag ?: "Email"
    }

    fun info(throwable: Throwable?, format: String, vararg args: Any) =
            log(android.util.Log.INFO, throwable, format, args = args)

    /**
     * Locking the printer means threads sharing it format and post one at a time, so messages are
     * queued in the order the calls got the lock.
     */
    @Synchronized
    fun log(level: Int, throwable: Throwable?, format: String, vararg args: Any) {
        printLog(level, consumeTag(), formatMessage(format, args = args), throwable)
    }

    /**
     * Null is ignored rather than clearing the slot, so a tag set earlier and not yet consumed
     * still applies.
     */
    fun setTag(string: String?) {
        if (string != null) {
            this.tag.set(string)
        }
    }

    fun verbose(throwable: Throwable?, format: String, vararg args: Any) =
            log(android.util.Log.VERBOSE, throwable, format, args = args)

    fun warn(throwable: Throwable?, format: String, vararg args: Any) =
            log(android.util.Log.WARN, throwable, format, args = args)

    /**
     * Level 8 is none of the cases in levelName, so these entries are labelled "UNKNOWN".
     */
    fun logAssert(throwable: Throwable?, format: String, vararg args: Any) =
            log(8, throwable, format, args = args)

    class Logger {

        val dateFormat = SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS", Locale.CHINA)

        val looper: Looper

        val helper: LogPrintHelper

        // Each Logger starts its own thread. Entries go to the "log" subdirectory of the internal
        // email directory, and LogPrintHandler opens a new file when every existing one is past
        // the length limit passed here.
        init {
            val filesDir = LogUtility.getLogDirPath(EmailApplication.getApplication())
            val handlerThread = HandlerThread("LogPrinter")
            handlerThread.start()
            looper = handlerThread.looper
            helper = LogPrintHelper(LogPrintHelper.LogPrintHandler(looper, filesDir, "log", 10485760))
        }

        fun createPrinter() = LogPrinter(this)
    }
}
