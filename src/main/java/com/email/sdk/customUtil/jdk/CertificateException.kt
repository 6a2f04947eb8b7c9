package com.email.sdk.customUtil.jdk

/**
 * Open so ClientCertificateException and the device-lock exception can extend it; catching this
 * type also catches both.
 */
open class CertificateException : Exception {


    // Constructs a CertificateException with no detail message.
    constructor() : super() {}

    // Constructs a CertificateException with the specified detail message.
    constructor(msg: String?) : super(msg) {}

    /**
     * Constructs a certificate exception with the given detail message
     * and cause.
     *
     *
     * <p> Note that the detail message associated with `cause` is
     * *not* automatically incorporated into this exception's detail
     * message.
     *
     * @param message the detail message (which is saved for later retrieval
     * by the [getMessage()][.getMessage] method).
     * @param cause the cause (which is saved for later retrieval by the
     * [getCause()][.getCause] method).  (A null value is permitted,
     * and indicates that the cause is nonexistent or unknown.)
     */
    constructor(message: String?, cause: Throwable?) : super(message, cause) {}

    /**
     * Creates a {@code CertificateException} with the specified cause
     * and a detail message of {@code (cause==null ? null : cause.toString())}
     * (which typically contains the class and detail message of {@code cause}).
     *
     * @param cause the cause (which is saved for later retrieval by the
     *        [getCause()][.getCause] method).  (A null value is permitted,
     *        and indicates that the cause is nonexistent or unknown.)
     */
    constructor(cause: Throwable?) : super(cause) {}

    /**
     * Serialization version identifier; changing it stops previously serialized instances from
     * deserializing.
     */
    companion object {
        const val serialVersionUID = 894798122053539237L
    }
}
