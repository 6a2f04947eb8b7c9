package com.email.sdk.provider

/**
 * Exception thrown when a provider is unavailable.
 */
class ProviderUnavailableException : Exception {
    /**
     * Constructs a new `ProviderUnavailableException` that includes the current
     * stack trace.
     */
    constructor() : super()

    /**
     * Constructs a new `ProviderUnavailableException` that includes the current
     * stack trace and the specified detail message.
     *
     * @param detailMessage
     * the detail message for this exception.
     */
    constructor(detailMessage: String?) : super(detailMessage)

    companion object {

        // Fixed serialization version; changing it makes instances serialized under the old value
        // incompatible.
        const val serialVersionUID = 1L
    }

}
