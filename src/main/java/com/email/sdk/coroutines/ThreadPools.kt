package com.email.sdk.coroutines

import kotlinx.coroutines.Dispatchers

/**
 * The SDK's shared executor for its sync operations: each task runs in its own coroutine on the IO threads.
 */
object ThreadPools {
    private val sharedExecutor by lazy { ThreadPoolExecutor(createCoroutineScope(Dispatchers.IO)) }

    fun getExecutor(): ThreadPoolExecutor = sharedExecutor
}
