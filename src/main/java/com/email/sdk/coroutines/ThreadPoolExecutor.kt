/*
 * Starts each submitted Runnable in its own coroutine on the given scope without waiting for it.
 */
package com.email.sdk.coroutines

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ThreadPoolExecutor(private val scope: CoroutineScope) {

    fun execute(runnable: Runnable){
        scope.launch {
            runnable.run()
        }
    }
}
