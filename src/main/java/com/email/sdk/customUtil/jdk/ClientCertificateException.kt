package com.email.sdk.customUtil.jdk

/**
 * Only message or cause constructors exist; no empty or message-and-cause form.
 */
actual class ClientCertificateException : CertificateException {
    actual constructor(msg: String?) : super(msg)
    actual constructor(cause: Throwable?) : super(cause)
}
