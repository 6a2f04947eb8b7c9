/*
 * A suspendable email task, identified by its key, that may throw IOException.
 */
package com.email.sdk.service.syncpool

import java.io.IOException

interface EmailOperation {
    @Throws(IOException::class)
    suspend fun execute(): Any

    val opKey: OperationKey
}
