/*
 * Extends AutoCloseable with a suspending close that may throw IOException.
 */
package com.email.sdk.customUtil.io

import com.email.sdk.customUtil.jdk.IOException

public interface Closeable : AutoCloseable {
    @Throws(IOException::class)
    suspend fun closeSuspend()
}
