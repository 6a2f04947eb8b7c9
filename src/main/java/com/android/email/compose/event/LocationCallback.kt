/*
 * Passes each location unchanged to callback, which must be assigned before the first invoke.
 */
package com.android.email.compose.event

class LocationCallback : (String) -> Unit {
    override fun invoke(location: String) {
        handleLocation(location)
    }

    internal lateinit var callback: (String) -> Unit

    fun handleLocation(location: String) {
        callback(location)
    }
}
