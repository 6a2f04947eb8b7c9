/*
 * A SocketException subtype with empty, message, and message-plus-cause constructors.
 */
package com.email.sdk.customUtil.jdk

class ConnectException : SocketException {
    constructor(msg: String?) : super(msg)

    constructor() : super()

    constructor(msg: String?, cause: Throwable?) : super(msg, cause)
}
