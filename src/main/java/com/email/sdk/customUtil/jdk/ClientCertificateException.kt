/*
 * A CertificateException subtype that is built from either a message or a cause.
 */
package com.email.sdk.customUtil.jdk

class ClientCertificateException : CertificateException {
    constructor(msg: String?) : super(msg)
    constructor(cause: Throwable?) : super(cause)
}
