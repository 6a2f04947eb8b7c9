/*
 * Runs a Callable and hands its outcome to subclasses. run passes the callable's result to
 * complete or any thrown error to completeExceptionally; both reach finishCompletion, which starts
 * an async coroutine on the scope and gives onComplete a block that rethrows an error outcome or
 * returns the value.
 */
package com.email.sdk.coroutines

import com.email.sdk.service.syncpool.EmailOperationExecutor
import com.email.sdk.utils.Logger2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.Dispatchers

abstract class FutureTask(val callable:Callable<*>,private val scope: CoroutineScope? = createCoroutineScope(Dispatchers.Default)):Future<Any>,Runnable {

    private fun finishCompletion(outcome: Any?) {
        Logger2.log(EmailOperationExecutor.logTag,"===finishCompletion")
        // With a null scope nothing starts, so onComplete never runs.
        scope?.async {
            onComplete {
                if (outcome is Throwable) {
                    outcome.printStackTrace()
                    throw outcome
                }
                outcome
            }
        }
    }

    override suspend fun run() {
        var result:Any? = null
        try{
            result = callable.call()
        }catch (r:Throwable){
            completeExceptionally(r)
            return
        }
        complete(result)
    }

    abstract fun onComplete(block:()->Any?)

    protected open fun complete(o: Any?) {
        finishCompletion(o)
    }

    protected open fun completeExceptionally(t: Throwable) {
        finishCompletion(t)
    }
}
