package com.email.sdk.utils

import android.util.Log

/**
 * The SDK's log: each call takes a tag and a message and writes them to the platform log at the
 * level its name gives (the short names d/i/w/e as Log's, log and info at info level). An app that
 * hands in its own log (`MailDataSource.setLogger`) gets the lines instead, warnings at info level.
 */
object Logger2 {

    @JvmStatic
    @Volatile
    var delegate: LogPrintDelegate? = null

    @JvmStatic
    val instance: Logger2
        get() = this

    @JvmStatic
    fun debug(tag: String?, msg: String?) = write(Log.DEBUG, tag, msg)

    @JvmStatic
    fun d(tag: String?, msg: String?) = write(Log.DEBUG, tag, msg)

    @JvmStatic
    fun info(tag: String?, msg: String?) = write(Log.INFO, tag, msg)

    @JvmStatic
    fun i(tag: String?, msg: String?) = write(Log.INFO, tag, msg)

    @JvmStatic
    fun log(tag: String?, msg: String?) = write(Log.INFO, tag, msg)

    @JvmStatic
    fun warn(tag: String?, msg: String?) = write(Log.WARN, tag, msg)

    @JvmStatic
    fun w(tag: String?, msg: String?) = write(Log.WARN, tag, msg)

    @JvmStatic
    fun error(tag: String?, msg: String?) = write(Log.ERROR, tag, msg)

    @JvmStatic
    fun e(tag: String?, msg: String?) = write(Log.ERROR, tag, msg)

    @JvmStatic
    fun logError(tag: String?, msg: String?) = write(Log.ERROR, tag, msg)

    private fun write(level: Int, tag: String?, msg: String?) {
        val logTag = if (tag.isNullOrEmpty()) "EmailSDK" else tag
        val text = msg ?: "null"
        val logger = delegate
        when {
            logger == null -> Log.println(level, logTag, text)
            level == Log.DEBUG -> logger.debug(logTag, text)
            level == Log.ERROR -> logger.error(logTag, text)
            else -> logger.info(logTag, text)
        }
    }
}
