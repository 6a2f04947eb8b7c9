/*
 * Each helper calls the throwable-taking LogUtils method when a throwable is given and the plain
 * one when it is null.
 */
package com.android.email.utils

fun logDebug(tag: String, message: String?, throwable: Throwable? = null) {
    throwable?.let {
        LogUtils.debugThrowable(tag, it, message)
    }?: LogUtils.debug(tag, message)
}

fun logError(tag: String, message: String?, throwable: Throwable? = null) {
    throwable?.let {
        LogUtils.errorThrowable(tag, it, message)
    }?: LogUtils.error(tag, message)
}

fun logWarn(tag: String, message: String?, throwable: Throwable? = null) {
    throwable?.let {
        LogUtils.warnThrowable(tag, it, message)
    }?: LogUtils.warn(tag, message)
}
