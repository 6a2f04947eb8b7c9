/*
 * Lifecycle observer contract that gives implementers a cleanup hook when the observed owner is
 * destroyed.
 */
package com.android.email.utils.uiconfig

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

interface BaseLifeController : LifecycleObserver {
    /**
     * Runs only once the implementer is registered through Lifecycle.addObserver.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy()
}
