package com.email.sdk.customUtil.jdk

/**
 * Signals that there is an error creating or accessing a Socket.
 */
open class SocketException : IOException {
    /**
     * Constructs a new {@code SocketException} with the specified detail
     * message as to why there is a problem creating or accessing
     * a socket.
     *
     * @param msg the detail message
     */
    constructor(msg: String?) : super(msg) {}

    /**
     * Constructs a new SocketException with no detailed message.
     */
    constructor() : super() {}

    /**
     * Creates a {@code SocketException} with the specified
     * detail message and cause.
     *
     * @param  message the detail message.
     * @param  cause   the cause, which may be retrieved later by
     *         [getCause()][Throwable.getCause] method.
     *         A null value is permitted, and indicates that the cause is
     *         nonexistent or unknown.
     */
    constructor(message: String?, cause: Throwable?) : super(message, cause) {}
}
