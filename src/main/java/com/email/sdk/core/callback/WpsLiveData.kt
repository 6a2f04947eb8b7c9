/*
 * Holds the latest result of an abstract load and pushes it to callbacks kept in WpsQueryHandler
 * under tagUri. execute loads the data, then on the main scope stores the value and notifies every
 * callback in that list. observe adds a wrapped observer and gives it a first load of its own on
 * the IO context. Observer adds and removals are launched on the main scope, and latestValue is
 * atomic so value can be read from any thread.
 */
package com.email.sdk.core.callback

import com.email.sdk.coroutines.CoroutineContexts
import com.email.sdk.coroutines.CoroutineScopes
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.launch

abstract class WpsLiveData(queryUriStr: String, tagUriStr: String) {

    private val queryUri: String = queryUriStr

    val tagUri: String = tagUriStr

    private var latestValue = AtomicReference<Any?>(null)

    val value: Any?
        get() = latestValue.get()

    abstract suspend fun loadData(): Any?

    suspend fun execute() {
        // Runs on the caller's context; only the store and the notify step move to the main scope.
        val value = loadData()
        CoroutineScopes.mainScope().launch {
            latestValue.set(value)
            WpsQueryHandler.getCallbackList(tagUri)?.forEach { it.onChanged(value) }
        }
    }

    fun observe(lifeCycleOwner: WpsLifeCycleOwner?, wpsLiveDataObserver: QueryCallback) {
        CoroutineScopes.mainScope().launch {
            val wrapper = LifeCycleObserverWrapper(lifeCycleOwner, wpsLiveDataObserver)
            WpsQueryHandler.insertObserver(tagUri, wrapper)
            // The wrapper is inserted first, so a later execute also reaches it, while its first
            // value comes from this separate load.
            executeOnce(wrapper)
        }
    }

    fun observeForever(wpsLiveDataObserver: QueryCallback) = observe(null, wpsLiveDataObserver)

    fun register() {
        // Passes both URIs to WpsQueryHandler; the value held here is left unchanged.
        WpsQueryHandler.clearAllCallBack(tagUri, queryUri)
    }

    fun removeAllObservers() {
        CoroutineScopes.mainScope().launch { WpsQueryHandler.getCallbackList(tagUri)?.clear() }
        // Set at once rather than inside the launch, so value can read null before the queued list
        // clear runs.
        latestValue.set(null)
    }

    // The list holds the observer wrapped (see observe), and the wrapper equals the observer.
    fun removeObserver(wpsLiveDataObserver: QueryCallback) {
        CoroutineScopes.mainScope().launch { WpsQueryHandler.getCallbackList(tagUri)?.removeAll { it == wpsLiveDataObserver } }
    }

    // Loads the data on the IO context and delivers it only to the given observer.
    private suspend fun executeOnce(wpsLiveDataObserver: QueryCallback) {
        CoroutineScopes.mainScope().launch(CoroutineContexts.io()) {
            val result = loadData()
            CoroutineScopes.mainScope().launch {
                latestValue.set(result)
                wpsLiveDataObserver.onChanged(result)
            }
        }
    }
}
