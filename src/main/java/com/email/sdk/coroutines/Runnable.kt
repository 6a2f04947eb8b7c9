/*
 * Suspending unit of work whose run may return a result value.
 */
package com.email.sdk.coroutines

interface Runnable {

    suspend fun run():Any?
}
