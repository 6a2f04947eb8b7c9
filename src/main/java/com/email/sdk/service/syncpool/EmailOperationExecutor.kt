/*
 * Runs email operations on a shared pool and skips an operation whose key is already pending for
 * its account. submit first calls registerOperation: a duplicate gets onResult(0) straight away
 * and never runs, while a new account operation has its key recorded. The operation is then
 * wrapped in OperationCallable and OperationFutureTask and handed to the pool. When the task
 * completes, onComplete calls finishOperation to release the key, then reports to the callback.
 * pendingOperations is the shared state, and its changes go through the synchronized register and
 * finish methods.
 */
package com.email.sdk.service.syncpool

import com.email.sdk.coroutines.Callable
import com.email.sdk.coroutines.FutureTask
import com.email.sdk.coroutines.ThreadPoolExecutor
import com.email.sdk.coroutines.ThreadPools
import com.email.sdk.utils.Logger2
import java.io.IOException

class EmailOperationExecutor private constructor() {
    private val executor: ThreadPoolExecutor = ThreadPools.getExecutor()
    /**
     * Maps an account id to the keys in flight for it. Sets are replaced by fresh copies rather
     * than changed in place, and an empty set is removed, so a present entry means at least one
     * pending key.
     */
    private var pendingOperations: MutableMap<Long, MutableSet<OperationKey>> = mutableMapOf()

    class OperationCallable(private val operation: EmailOperation) : Callable<Any> {
        @Throws(IOException::class)
        override suspend fun call(): Any {
            Logger2.log(logTag, "[${operation.opKey}] started !!!")
            operation.execute()
            // Gives 0 whatever execute returns, so a normal completion reports 0.
            return 0
        }
    }

    class OperationFutureTask(
        callable: Callable<Any>,
        private val executor: EmailOperationExecutor,
        private val opKey: OperationKey,
        private val callback: OperationCallback?,
        private val operation: EmailOperation,
        private val isAccountOp: Boolean
    ) : FutureTask(callable) {
        override fun onComplete(data: () -> Any?) {
            // A registered key is released first, even when reading the result fails.
            if (isAccountOp) {
                executor.finishOperation(opKey)
            }
            // If data() throws or is not a Number, the callback gets onError and then onResult(0).
            val result = try {
                (data()!! as Number).toInt()
            } catch (e: Exception) {
                callback?.onError(e)
                0
            }
            callback?.onResult(result)
            Logger2.log(logTag, "[${operation.opKey}] result:$result completed !!!")
        }
    }

    companion object {
        val logTag = "EmailOperationExecutor"

        /**
         * Built once on first use through a private constructor. Kotlin's default lazy
         * synchronizes that first creation.
         */
        val instance: EmailOperationExecutor by lazy { EmailOperationExecutor() }
    }

    // Returns true when the same operation is already running; otherwise registers it if isAccountOp is set.
    @Synchronized
    fun registerOperation(opKey: OperationKey, isAccountOp: Boolean): Boolean {
        val values = pendingOperations[opKey.accountId]
        return when {
            // This check also applies to operations that are not account operations. For example,
            // if key K for account 5 is pending, any second submit of K returns true.
            values != null && values.contains(opKey) -> {
                Logger2.log(logTag, "[$opKey] operation is doing")
                true
            }

            isAccountOp -> {
                // Copies the old set plus the new key into a new set and stores it under the
                // account id.
                pendingOperations.remove(opKey.accountId)
                val newValues = HashSet<OperationKey>()
                if (values != null) {
                    newValues.addAll(values)
                }
                newValues.add(opKey)
                pendingOperations[opKey.accountId] = newValues
                Logger2.log(logTag, "[$opKey] operation will be done")
                false
            }

            else -> {
                // Operations that are not account operations are never recorded, so nothing blocks
                // repeats of them.
                Logger2.log(logTag, "[$opKey] will traverse mailboxes")
                false
            }
        }
    }

    @Synchronized
    fun finishOperation(opKey: OperationKey) {
        Logger2.log(logTag, "[$opKey] doneOperation")
        // If the account has no entry, for example after a second finish, nothing changes.
        pendingOperations[opKey.accountId]?.let { values ->
            val newValues = HashSet(values)
            newValues.remove(opKey)
            pendingOperations.remove(opKey.accountId)
            if (newValues.isNotEmpty()) {
                pendingOperations[opKey.accountId] = newValues
            } else {
                Logger2.log(logTag, "[$opKey] operation completed")
            }
        }
    }

    /**
     * True while the account has at least one registered key.
     */
    fun hasOperation(key: Long): Boolean {
        return pendingOperations.containsKey(key)
    }

    fun submit(operation: EmailOperation, isAccountOp: Boolean, callback: OperationCallback?) {
        val opKey = operation.opKey
        Logger2.log(logTag, "[$opKey] submit !!!")
        if (registerOperation(opKey, isAccountOp)) {
            // Runs on the caller's thread with the same 0 that a normal completion gives.
            callback?.onResult(0)
            return
        }

        val callable = OperationCallable(operation)
        val task = OperationFutureTask(callable, this, opKey, callback, operation, isAccountOp)
        executor.execute(task)
    }

}
