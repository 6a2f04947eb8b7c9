/*
 * Hands out one shared coroutine Mutex per account id, created on the first request for that id.
 */
package com.email.sdk.service

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.concurrent.ConcurrentHashMap

private val mutexes: MutableMap<Long, Mutex> = ConcurrentHashMap()

private val mapLock = Mutex()

suspend fun obtainAccountLock(accountId: Long): Mutex {
    val mutex = mutexes[accountId]
    if (mutex != null) return mutex
    // Only a miss takes mapLock, so callers racing on a new id all receive the same Mutex.
    mapLock.withLock {
        // 二次检查
        return mutexes[accountId] ?: Mutex().also {
            mutexes[accountId] = it
        }
    }
}
