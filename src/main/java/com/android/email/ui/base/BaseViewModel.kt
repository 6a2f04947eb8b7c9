package com.android.email.ui.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

open class BaseViewModel() : ViewModel() {

    /**
     * Runs block on IO in viewModelScope, so it is cancelled when the ViewModel is cleared.
     * Failures surface on await.
     */
    protected fun <T> async(
        block: suspend CoroutineScope.() -> T
    ): Deferred<T> {
        return viewModelScope.async(Dispatchers.IO) { block() }
    }

    /**
     * Runs on Main. Any Throwable from block, including cancellation, goes to onError, or is
     * dropped when onError is null.
     */
    protected fun launch(
        block: suspend CoroutineScope.() -> Unit,
        onError: (suspend (Throwable) -> Unit)? = null
    ): Job =
        viewModelScope.launch(Dispatchers.Main) {
            runCatching {
                block()
            }.onFailure {
                onError?.invoke(it)
            }
        }

}
