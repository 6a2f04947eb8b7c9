package com.norvavio.multiwindow.arch.livedatawrapper

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

/**
 * Returns a [LiveData] mapped from the input [source] [LiveData] by applying
 * [switchMapFunction] to each value set on [source].
 *
 * The returned [LiveData] delegates to the most recent [LiveData] created by
 * calling [switchMapFunction] with the most recent value set to [source], without
 * changing the reference. In this way, [switchMapFunction] can change the 'backing'
 * [LiveData] transparently to any observer registered to the [LiveData] returned
 * by this method.
 */
fun <X, Y> switchMap(
    source: LiveData<X>,
    switchMapFunction: Function<X, LiveData<Y>>
): LiveData<Y> {
    val result = MediatorLiveData<Y>()
    result.addSource(source, object : Observer<X> {
        private var currentSource: LiveData<Y>? = null

        // Two WpsLiveDataCompat wrappers with the same origin count as the same source.
        private fun isSameSource(data: LiveData<Y>?): Boolean {
            val thisData = currentSource
            return (thisData is WpsLiveDataCompat<*> && data is WpsLiveDataCompat<*> && thisData.origin === data.origin)
                    || currentSource == data
        }

        override fun onChanged(x: X?) {
            val newLiveData: LiveData<Y>? = switchMapFunction.apply(x)
            // Same backing source, including wrappers sharing one origin: keep the existing
            // subscription rather than re-adding it.
            if (isSameSource(newLiveData)) {
                return
            }
            // Detach the previous backing source first, so its later values stop reaching result.
            currentSource?.let { result.removeSource(it) }
            currentSource = newLiveData

            // A null mapping leaves result with no backing source; it keeps its last value.
            newLiveData?.let {
                result.addSource(newLiveData) {
                    result.value = it
                }
            }
        }
    })
    return result
}
