package com.android.email.utils.uiconfig

import androidx.lifecycle.Observer

/**
 * An Observer that filters out null values and values equal to the last delivered one.
 *
 * @param T The type of data being observed.
 */
abstract class FilterInitializerObserver<T> : Observer<T> {

    /**
     * This starts as null, so the first non-null value is always delivered.
     */
    private var lastValue: T? = null

    override fun onChanged(value: T?) {
        // Trigger only if the new value is not null and has actually changed from the last one.
        if (value != null && value != lastValue) {
            // Only the last value is remembered and nulls do not reset it. For A, null, A, only
            // the first A is delivered. For A, B, A, all three are delivered.
            lastValue = value
            onValueChanged(value)
        }
    }

    /**
     * Abstract method to be implemented by subclasses.
     * This will not be called for null or repeated values.
     *
     * @param value The new, changed value.
     */
    abstract fun onValueChanged(value: T)
}
