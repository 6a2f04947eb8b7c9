package com.email.sdk.socket

/**
 * The local end of a connected socket: its address and port.
 */
data class SocketInfo(
    val ip: String?,
    val localAddress: String?,
    val localPort: Int
)
