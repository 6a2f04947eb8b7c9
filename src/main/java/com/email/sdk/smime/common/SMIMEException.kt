/*
 * Carries an S/MIME error message plus an optional underlying exception, which the cause override
 * reports as this exception's cause.
 */
package com.email.sdk.smime.common

class SMIMEException : Exception {
    var underlyingException: Exception? = null

    constructor(exception: String?) : super(exception)

    constructor(exception: String?, underlyingException: Exception?) : super(exception) {
        this.underlyingException = underlyingException
    }

    override val cause: Throwable?
        get() = underlyingException

}
