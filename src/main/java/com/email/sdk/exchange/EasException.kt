package com.email.sdk.exchange

/**
 * Base Exchange exception
 */
open class EasException : Exception() {
    /**
     * Fixed serialization version value for this exception type.
     */
    private val serialVersionUID = 5894556952470989968L
}
