/*
 * Each log method stores the tag on the shared LogPrinter and then forwards the throwable, format
 * and arguments at one fixed level. The tag must be set first, on the calling thread, because the
 * printer keeps it per thread and clears it once the entry is logged. A null tag sets nothing, so
 * the printer uses any tag still pending on that thread, or else its default.
 */
package com.android.email.debug

class LogFactory(private val printer: LogPrinter) {
    fun logDebug(tag: String?, throwable: Throwable?, format: String, vararg args: Any) {
        printer.setTag(tag)
        printer.debug(throwable, format, args = args)
    }

    fun stop() {
        // quitSafely lets messages already queued be written, but lines posted after this are not
        // handled, so later log calls write nothing.
        printer.stopThread()
    }

    fun logError(tag: String?, throwable: Throwable?, format: String, vararg args: Any) {
        printer.setTag(tag)
        printer.error(throwable, format, args = args)
    }

    fun logInfo(tag: String?, throwable: Throwable?, format: String, vararg args: Any) {
        printer.setTag(tag)
        printer.info(throwable, format, args = args)
    }

    fun logVerbose(tag: String?, throwable: Throwable?, format: String, vararg args: Any) {
        printer.setTag(tag)
        printer.verbose(throwable, format, args = args)
    }

    fun logWarn(tag: String?, throwable: Throwable?, format: String, vararg args: Any) {
        printer.setTag(tag)
        printer.warn(throwable, format, args = args)
    }

    fun logAssert(tag: String?, throwable: Throwable?, format: String, vararg args: Any) {
        printer.setTag(tag)
        printer.logAssert(throwable, format, args = args)
    }
}
