/*
 * Wrappers that run a suspend block, catch any Exception, log it under the tag "GlobalScope" and
 * pass it to the optional onError. The two suspend functions switch to the IO or Main dispatcher
 * and suspend the caller until the block finishes. The other two launch on GlobalScope and return
 * at once, so no caller scope can cancel them.
 */
package com.android.email.utility

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

suspend fun withIOScopeLaunch(block: suspend () -> Unit,onError: ((e: Exception) -> Unit)? = null){
    withContext(Dispatchers.IO){
        try {
            block.invoke()
        }catch (e: Exception){
            Log.w("GlobalScope", e)
            onError?.invoke(e)
        }
    }
}

suspend fun withContextGlobalLaunch(block: suspend () -> Unit,onError: ((e: Exception) -> Unit)? = null){
    withContext(Dispatchers.Main){
        try {
            block.invoke()
        }catch (e: Exception){
            Log.w("GlobalScope", e)
            onError?.invoke(e)
        }
    }
}

fun withGlobalScopeLaunch(block: suspend () -> Unit,onError: ((e: Exception) -> Unit)? = null){
    // With no dispatcher given, this runs on Dispatchers.Default.
    GlobalScope.launch {
        try {
            block.invoke()
        }catch (e: Exception){
            Log.w("GlobalScope", e)
            onError?.invoke(e)
        }
    }
}

fun <T> withMainScopeLaunch(
    cont: T,
    onError: ((e: Exception) -> Unit)? = null,
    block: suspend () -> Unit
) {
    // Both the block and onError run on the main thread.
    GlobalScope.launch(Dispatchers.Main) {
        try {
           block.invoke()
        } catch(e: Exception) {
            Log.w("GlobalScope", e)
            onError?.invoke(e)
        }
    }
}
