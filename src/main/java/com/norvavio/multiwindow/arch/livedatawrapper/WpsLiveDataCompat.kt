package com.norvavio.multiwindow.arch.livedatawrapper

import androidx.lifecycle.LiveData
import com.email.sdk.core.callback.QueryCallback
import com.email.sdk.core.callback.WpsLiveData

/**
 * The SDK's [WpsLiveData] seen as a [LiveData]: while this has active observers it observes
 * [origin] and takes each value the SDK loads. Two adapters of one origin count as one source in
 * [switchMap].
 */
class WpsLiveDataCompat<T>(val origin: WpsLiveData) : LiveData<T>() {

    private val callback = object : QueryCallback {
        @Suppress("UNCHECKED_CAST")
        override fun onChanged(value: Any?) {
            setValue(value as T?)
        }
    }

    override fun onActive() {
        origin.observeForever(callback)
    }

    override fun onInactive() {
        origin.removeObserver(callback)
    }
}
