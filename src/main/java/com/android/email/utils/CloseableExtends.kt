@file:JvmName("CloseableExtends")

package com.android.email.utils

import java.io.Closeable

/**
 * Closes the closeable and ignores any throwable.
 * Note: Maybe you shouldn't use this function, because this will catch
 * all kinds of throwable. In other words, this function will even
 * catch an OutOfMemoryError or a ThreadDeath. Please use it cautiously.
 */
fun Closeable?.closeSafely() {
    // A null receiver does nothing.
    closeIgnoringErrors(closeable = this)
}

/**
 * use two closeable objects simultaneously
 */
infix fun <T : Closeable, B : Closeable> T.doubleUse(other: B): DoubleUseScope<T, B> =
        createDoubleUseScope(this, other)

/**
 * Create a double use scope for two closeable objects
 */
fun <T : Closeable, B : Closeable> createDoubleUseScope(first: T, second: B): DoubleUseScope<T, B> =
        DoubleUseScope(first, second)

/**
 * a simple method of closing, don't throw again.
 */
private fun closeIgnoringErrors(closeable: Closeable?) {
    // Every Throwable is swallowed, including errors such as OutOfMemoryError.
    try {
        closeable?.close()
    } catch (throwable: Throwable) {
        // we ignore the throwable.
    }
}
