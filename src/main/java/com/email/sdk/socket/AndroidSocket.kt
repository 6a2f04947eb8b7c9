/*
 * Implements the SDK Socket on ktor coroutine TCP sockets, with TLS set up either at connect time
 * or later by a handshake on a plain connection. connect or connectTlsAuth must run first; they
 * store the ktor socket that the stream getters, handshake, config and isClosed read, and the
 * getters and handshake throw IllegalStateException while it is null. The read and write channels
 * opened for the streams are kept in fields, so handshake can wrap those same channels in TLS and
 * replace the stored socket. Each connect creates its own SelectorManager, which close shuts down
 * along with the socket.
 */
@file:OptIn(io.ktor.util.InternalAPI::class)

package com.email.sdk.socket

import com.email.sdk.customUtil.io.BufferedInputStream
import com.email.sdk.customUtil.io.InputStream
import com.email.sdk.customUtil.io.OutputStream
import com.email.sdk.provider.HostAuth
import com.email.sdk.utility.SslSocketFactoryProvider
import com.email.sdk.utils.Logger2
import io.ktor.network.selector.SelectorManager
import io.ktor.network.sockets.Connection
import io.ktor.network.sockets.TcpSocketBuilder
import io.ktor.network.sockets.aSocket
import io.ktor.network.sockets.isClosed
import io.ktor.network.sockets.openReadChannel
import io.ktor.network.sockets.openWriteChannel
import io.ktor.network.tls.tls
import io.ktor.util.network.hostname
import io.ktor.util.network.port
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.ByteWriteChannel
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers

internal class AndroidSocket : Socket {
    private var socket: io.ktor.network.sockets.Socket? = null
    private var selectorManager: SelectorManager? = null
    private var readChannel: ByteReadChannel? = null
    private var writeChannel: ByteWriteChannel? = null
    private var info: SocketInfo? = null

    /**
     * Passed into the TLS coroutine context so uncaught failures in its background coroutines are
     * logged.
     */
    val exceptionHandler : CoroutineExceptionHandler = AndroidSocketExceptionHandler()

    private class AndroidSocketExceptionHandler : AbstractCoroutineContextElement(
        key = CoroutineExceptionHandler
    ), CoroutineExceptionHandler{
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Logger2.log("AndroidSocket", "AndroidSocketExceptionHandler=======" + exception.stackTraceToString())
        }
    }

    private fun newSocketBuilder(): TcpSocketBuilder {
        // Kept in a field so close can shut it down.
        selectorManager = SelectorManager()
        return aSocket(selectorManager!!).tcp()
    }

    override fun close() {
        selectorManager?.close()
        // With socket null afterwards, isClosed returns false and the stream getters throw
        // IllegalStateException.
        socket?.close()
        socket = null
    }

    override val config: SocketInfo get() {
        // Built once and cached: if read before connect, ip and localAddress stay null and
        // localPort stays 0 for good.
        if (info == null) {
            val address = socket?.localAddress
            info = SocketInfo(
                ip = address?.hostname,
                localAddress = address?.hostname,
                localPort = address?.port ?: 0
            )
        }
        return info!!
    }

    override fun getOutputStream(): OutputStream {
        val socket = socket ?: throw IllegalStateException("verify socket has connected")
        // autoFlush is off, so written bytes reach the network only when the channel is flushed.
        writeChannel = socket.openWriteChannel(false)
        return SocketOutputStream(writeChannel!!)
    }

    override fun getInputStream(): InputStream {
        val socket = socket ?: throw IllegalStateException("verify socket has connected")
        readChannel = socket.openReadChannel()
        return BufferedInputStream(SocketInputStream(readChannel!!))
    }

    // Upgrades the already connected socket to TLS over its existing channels.
    override suspend fun handshake() {
        if (socket == null) throw IllegalStateException("verify socket has connected")
        tryWrapKtorIOException {
            // Reuses channels already opened by the stream getters, opening them here only if
            // those getters were never called.
            if (readChannel == null) {
                readChannel = socket!!.openReadChannel()
            }
            if (writeChannel == null) {
                writeChannel = socket!!.openWriteChannel(autoFlush = false)
            }
            val rawSocket = Connection(socket!!, readChannel!!, writeChannel!!)
            // readChannel and writeChannel still hold the raw channels, so the stream getters must
            // be called again to open channels on the TLS socket.
            socket = rawSocket.tls(
                coroutineContext = Dispatchers.IO + exceptionHandler
            )
        }
    }

    override suspend fun connect(hostName: String, port: Int, options: ConnectOptions?) {
        this@AndroidSocket.socket = tryWrapKtorIOException {
            newSocketBuilder().connect(hostName, port) {
                // 60000 ms gives a 60-second socket timeout.
                this.socketTimeout = 60000L
            }
        }
    }

    override suspend fun connectTlsAuth(hostAuth: HostAuth, options: ConnectOptions?) {
        this@AndroidSocket.socket = tryWrapKtorIOException {
            val plain = newSocketBuilder().connect(hostAuth.address!!, hostAuth.port) {
                this.socketTimeout = 60000L
            }
            plain.tls(
                coroutineContext = Dispatchers.IO + exceptionHandler
            ) {
                // The trust manager used to check the server certificate comes from the provider,
                // based on this HostAuth.
                trustManager = SslSocketFactoryProvider.getTrustManager(hostAuth)
            }
        }
    }

    override val isClosed: Boolean get() {
        // Before any connect, this returns false.
        return socket?.isClosed ?: false
    }
}
