package com.email.sdk.core.callback

/**
 * Hands a value on to [observer] only while its owner is active (always, with no owner). It stands
 * for the observer in the callback lists, so it equals the observer it wraps and removing the
 * observer removes the wrapper.
 */
class LifeCycleObserverWrapper(
    private val owner: WpsLifeCycleOwner?,
    private val observer: QueryCallback
) : QueryCallback {

    override fun onChanged(value: Any?) {
        if (owner == null || owner.isActive()) {
            observer.onChanged(value)
        }
    }

    override fun equals(other: Any?): Boolean = when (other) {
        is LifeCycleObserverWrapper -> other.observer == observer
        else -> other == observer
    }

    override fun hashCode(): Int = observer.hashCode()
}
