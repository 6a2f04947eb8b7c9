/*
 * Declares a Closeable channel that is closed through the suspending closeSuspend.
 */
package com.email.sdk.customUtil.io

public interface Channel : Closeable {
    override suspend fun closeSuspend()
}
