package com.email.sdk.coroutines

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob

/**
 * The SDK's coroutine scopes: the main-thread scope its results are delivered on, the
 * application-wide background scope, and new scopes on a given context.
 */
object CoroutineScopes {
    private val mainScope = MainScope()

    @JvmStatic
    fun mainScope(): CoroutineScope = mainScope

    @JvmStatic
    fun scope(): CoroutineScope = CoroutineContexts.appScope()

    @OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
    @JvmStatic
    fun globalScope(): CoroutineScope = GlobalScope

    @JvmStatic
    fun createScope(context: CoroutineContext): CoroutineScope = createCoroutineScope(context)
}

/** A new scope on [context] whose jobs fail one by one (a failed job does not cancel the others). */
fun createCoroutineScope(context: CoroutineContext = Dispatchers.Default): CoroutineScope =
    CoroutineScope(SupervisorJob() + context)
