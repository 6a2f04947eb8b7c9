package com.email.sdk.customUtil.jdk

/**
 * Indicates some kind of error detected by an SSL subsystem.
 */
class SSLException : IOException {
    /**
     * Constructs an SSLException with a detail message.
     * A detail message is a String that describes this particular exception.
     *
     * @param reason the detail message
     */
    constructor(reason: String?) : super(reason) {}

    /**
     * Holds the serialization version identifier; keep it unchanged across builds.
     */
    companion object {
        /**
         * Class serial version.
         */
        private val serialVersionUID = 4511006460650708967L
    }
}
