package com.email.sdk.coroutines

import android.os.Looper
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The SDK's coroutine contexts: one application-wide scope for background work (a failed job
 * does not cancel the others), the IO and main dispatchers.
 */
object CoroutineContexts {
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    @JvmStatic
    fun appScope(): CoroutineScope = appScope

    @JvmStatic
    fun scope(): CoroutineScope = appScope

    @JvmStatic
    fun getScope(): CoroutineScope = appScope

    @JvmStatic
    fun io(): CoroutineContext = Dispatchers.IO

    @JvmStatic
    fun mainContext(): CoroutineContext = Dispatchers.Main

    @JvmStatic
    fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()
}
