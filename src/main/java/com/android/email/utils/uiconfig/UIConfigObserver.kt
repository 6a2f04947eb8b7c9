package com.android.email.utils.uiconfig

import androidx.lifecycle.Observer

/**
 * A custom Observer for UI configuration that ignores the first value emitted.
 */
abstract class UIConfigObserver<T> : Observer<T> {
    // Tracks whether the next value is the first one.
    private var isInitialEvent = true
    
    /**
     * This is final, so subclasses cannot bypass the first-event skip.
     */
    final override fun onChanged(value: T?) {
        // The first call only clears the flag.
        if (isInitialEvent) {
            // The first call is dropped whatever its value, including a non-null one.
            isInitialEvent = false
            return
        }
        
        // Later values are passed on unless null.
        if (value != null) {
            onValueChanged(value)
        }
    }
    
    // Called for every non-null value after the first emission.
    abstract fun onValueChanged(value: T)
}
