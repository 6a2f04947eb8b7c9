package com.email.sdk.service

import com.email.sdk.customUtil.sdk.Intent2
import com.email.sdk.utils.Logger2
import kotlinx.coroutines.runBlocking

/**
 * The base of a proxy to one of the SDK's mail services (named by the action of its [intent]): each call
 * runs as a task to its end, so the proxy can hand on what the task stored.
 */
abstract class ServiceProxy(protected val intent: Intent2) {

    /** One call on the service. */
    interface ProxyTask {
        suspend fun run()
    }

    /** Runs the task on the caller's thread and returns once it is done. */
    protected fun runTask(task: ProxyTask, name: String) {
        runBlocking { runSuspendTask(task, name) }
    }

    protected suspend fun runSuspendTask(task: ProxyTask, name: String) {
        Logger2.debug(TAG, "${intent.getAction()}: $name")
        task.run()
    }

    /** A task whose result the caller reads from what the task stored. */
    protected suspend fun runSuspendTaskForResult(task: ProxyTask, name: String) = runSuspendTask(task, name)

    companion object {
        private const val TAG = "ServiceProxy"
    }
}
