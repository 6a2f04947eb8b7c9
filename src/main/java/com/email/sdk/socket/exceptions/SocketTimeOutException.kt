package com.email.sdk.socket.exceptions

import com.email.sdk.customUtil.jdk.IOException

/**
 * A connection or read of the SDK's sockets and HTTP requests that took longer than its timeout.
 */
class SocketTimeOutException(message: String?, cause: Throwable? = null) : IOException(message, cause)
