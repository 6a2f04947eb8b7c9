/*
 * Runs a block with two Closeable resources and then closes both, first before second, whether the
 * block returns or throws.
 */
package com.android.email.utils

import java.io.Closeable

class DoubleUseScope<T: Closeable, B: Closeable>(
    private val first: T,
    private val second: B
) {
    fun <R> use(block: (T, B) -> R): R {
        try {
            return block(first, second)
        } finally {
            first.closeSafely()
            second.closeSafely()
        }
    }
}
