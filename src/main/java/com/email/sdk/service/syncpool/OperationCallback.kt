/*
 * Receives an operation's integer result or the exception raised while reading it.
 */
package com.email.sdk.service.syncpool

interface OperationCallback {
    fun onResult(result: Int)

    fun onError(e: Exception)
}
