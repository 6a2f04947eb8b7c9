package com.email.sdk.core.callback

/**
 * An observer of a [WpsLiveData]: called on the main scope with each value the live data loads.
 */
interface QueryCallback {
    fun onChanged(value: Any?)
}
