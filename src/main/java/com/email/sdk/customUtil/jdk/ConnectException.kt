package com.email.sdk.customUtil.jdk

/**
 * Subclass of SocketException, so SocketException and IOException handlers catch it.
 */
actual class ConnectException : SocketException {
    actual constructor(msg: String?) : super(msg)

    actual constructor() : super()

    actual constructor(msg: String?, cause: Throwable?) : super(msg, cause)
}
