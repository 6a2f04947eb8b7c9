package com.email.sdk.customUtil.jdk

/**
 * Open base of FileNotFoundException, SocketException, SSLException, UnknownHostException and
 * Base64DataException, so catching it covers all of them.
 */
open class IOException : Exception {
    /**
     * Constructs an `IOException` with `null`
     * as its error detail message.
     */
    constructor() : super() {}

    /**
     * Constructs an `IOException` with the specified detail message.
     *
     * @param message
     * The detail message (which is saved for later retrieval
     * by the [.getMessage] method)
     */
    constructor(message: String?) : super(message) {}

    /**
     * Constructs an {@code IOException} with the specified detail message
     * and cause.
     *
     *  <p> Note that the detail message associated with {@code cause} is
     * *not* automatically incorporated into this exception's detail
     * message.
     *
     * @param  message
     * Detail message (which is saved for later retrieval by the
     * [.getMessage] method)
     *
     * @param  cause
     * Cause (which is saved for later retrieval by the
     * [.getCause] method).  (A null value is permitted,
     * and indicates that the cause is nonexistent or unknown.)
     */
    constructor(message: String?, cause: Throwable?) : super(message, cause) {}

    /**
     * Constructs an {@code IOException} with the specified cause and a
     * detail message of {@code (cause==null ? null : cause.toString())}
     * (which typically contains the class and detail message of {@code cause}).
     *
     * @param  cause
     * Cause (which is saved for later retrieval by the
     * [.getCause] method).  (A null value is permitted,
     * and indicates that the cause is nonexistent or unknown.)
     */
    constructor(cause: Throwable?) : super(cause) {}

    /**
     * Serialization version identifier; changing it stops previously serialized instances from
     * deserializing.
     */
    companion object {
        const val serialVersionUID = 7818375828146090155L
    }
}
