package com.email.sdk.customUtil.jdk

/**
 * Subclass of IOException, so IOException handlers also catch it.
 */
class FileNotFoundException: IOException{

    /**
     * Leaves the detail message null.
     */
    constructor() : super()

    /**
     * Constructs a `FileNotFoundException` with the
     * specified detail message.  The string `detailMessage` can be
     * retrieved later by the
     * [Throwable.getMessage] method of class
     * `java.lang.Throwable`.
     *
     * @param   detailMessage   the detail message.
     */
    constructor(detailMessage: String?) : super(detailMessage) {}

    /**
     * Creates a {@code FileNotFoundException} with the specified
     * detail message and cause.
     *
     * @param  message the detail message.
     * @param  cause   the cause, which may be retrieved later by the
     *         [getCause()][Throwable.getCause] method.
     *         A null value is permitted, and indicates that the cause is
     *         nonexistent or unknown.
     */
    constructor(message: String?, cause: Throwable?) : super(message, cause) {}

}
