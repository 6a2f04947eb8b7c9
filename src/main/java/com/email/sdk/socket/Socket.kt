/*
 * Declares a suspending socket contract: connect by host and port or through a HostAuth with TLS,
 * perform a handshake, expose the SDK's stream types and close.
 */
package com.email.sdk.socket

import com.email.sdk.customUtil.io.InputStream
import com.email.sdk.customUtil.io.OutputStream
import com.email.sdk.provider.HostAuth
import java.io.IOException

interface Socket {
    val config: SocketInfo
    fun getInputStream(): InputStream
    fun getOutputStream(): OutputStream
    suspend fun connect(host: String, port: Int,options: ConnectOptions?=null)
    suspend fun connectTlsAuth(auth: HostAuth, options: ConnectOptions?=null)
    suspend fun handshake()
    val isClosed: Boolean
    @Throws(IOException::class)
    fun close()
}
