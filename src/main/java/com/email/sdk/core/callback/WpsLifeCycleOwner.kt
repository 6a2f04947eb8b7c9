/*
 * Declares one check, isActive, that an owner implements to report its state.
 */
package com.email.sdk.core.callback

interface WpsLifeCycleOwner {
    fun isActive(): Boolean
}
