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
     * Runs on Main. Any Throwable from tryBlock, including cancellation, goes to errorBlock, or is
     * dropped when errorBlock is null.
     */
    protected fun launch(
        tryBlock: suspend CoroutineScope.() -> Unit,
        errorBlock: (suspend (Throwable) -> Unit)? = null
    ): Job =
        viewModelScope.launch(Dispatchers.Main) {
            runCatching {
                tryBlock()
            }.onFailure {
                errorBlock?.invoke(it)
            }
        }

}
