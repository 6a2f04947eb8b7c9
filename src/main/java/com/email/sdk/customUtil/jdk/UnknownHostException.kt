package com.email.sdk.customUtil.jdk

/**
 * Thrown to indicate that the IP address of a host could not be determined.
 */
class UnknownHostException : IOException {
    /**
     * Constructs a new {@code UnknownHostException} with the
     * specified detail message.
     *
     * @param   msg   the detail message.
     */
    constructor(msg: String?) : super(msg) {}

    /**
     * Constructs a {@code UnknownHostException} with no detail message.
     */
    constructor() : super() {}

    /**
     * Constructs a new {@code UnknownHostException} with the
     * specified detail message and cause.
     *
     * @param  message the detail message.
     * @param  cause   the cause, which may be retrieved later by the
     *         [getCause()][.getCause] method.
     *         A null value is permitted, and indicates that the cause is
     *         nonexistent or unknown.
     */
    constructor(message: String?, cause: Throwable?) : super(message, cause) {}

    /**
     * Holds the serialization version identifier; keep it unchanged across builds.
     */
    companion object {
        /*serialVersionUID*/
        private val serialVersionUID = -4639126076052875403L
    }
}
