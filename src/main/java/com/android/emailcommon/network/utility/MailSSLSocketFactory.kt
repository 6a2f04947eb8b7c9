/*
 * Provides an SSLSocketFactory backed by a TLSv1.3 SSLContext from the AndroidOpenSSL provider,
 * built from the given key and trust managers. Every createSocket overload delegates to that
 * context's factory and passes the new socket through enableExtraCipherSuites before returning it.
 * That step appends each listed cipher suite the socket supports but has not enabled. The
 * cipher-suite queries delegate unchanged, so they do not show those additions.
 */
package com.android.emailcommon.network.utility

import androidx.annotation.VisibleForTesting
import java.net.InetAddress
import java.net.Socket
import javax.net.ssl.KeyManager
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager

/**
 * This class is used for creating socket instance based on given [KeyManager] and [TrustManager]
 */
class MailSSLSocketFactory(
    keyManagers: Array<KeyManager?>?, trustManagers: Array<TrustManager?>?
) : SSLSocketFactory() {

    /**
     * Built at construction, so a missing protocol or provider makes the constructor throw; null
     * managers fall back to the installed defaults and a null random source to the default one.
     */
    private val sslContext: SSLContext =
        SSLContext.getInstance("TLSv1.3", "AndroidOpenSSL")
            .apply {
                init(keyManagers, trustManagers, null)
            }

    override fun createSocket(): Socket {
        return sslContext.socketFactory.createSocket().also {
            enableExtraCipherSuites(it as SSLSocket)
        }
    }

    override fun getDefaultCipherSuites(): Array<String>? {
        return sslContext.socketFactory.defaultCipherSuites
    }

    override fun getSupportedCipherSuites(): Array<String>? {
        return sslContext.socketFactory.supportedCipherSuites
    }

    /**
     * Layers TLS over an already connected socket; autoClose decides whether closing the TLS
     * socket also closes the underlying one.
     */
    override fun createSocket(socket: Socket?, host: String?, port: Int, autoClose: Boolean): Socket {
        return sslContext.socketFactory.createSocket(socket, host, port, autoClose).also {
            enableExtraCipherSuites(it as SSLSocket)
        }
    }

    override fun createSocket(host: String?, port: Int): Socket {
        return sslContext.socketFactory.createSocket(host, port).also {
            enableExtraCipherSuites(it as SSLSocket)
        }
    }

    override fun createSocket(host: String?, port: Int, localHost: InetAddress?, localPort: Int): Socket {
        return sslContext.socketFactory.createSocket(host, port, localHost, localPort).also {
            enableExtraCipherSuites(it as SSLSocket)
        }
    }

    override fun createSocket(host: InetAddress?, port: Int): Socket {
        return sslContext.socketFactory.createSocket(host, port).also {
            enableExtraCipherSuites(it as SSLSocket)
        }
    }

    override fun createSocket(address: InetAddress?, port: Int, localAddress: InetAddress?, localPort: Int): Socket {
        return sslContext.socketFactory.createSocket(address, port, localAddress, localPort).also {
            enableExtraCipherSuites(it as SSLSocket)
        }
    }

    /**
     * This is a method to enable extra cipher suites.
     * If the given SSLSocket supports a cipher suite that's not currently enabled,
     * this method calls setEnabledCipherSuites to add the cipher suite to the connection.
     * @param sslSocket the socket whose enabled cipher suites are extended
     */
    @VisibleForTesting
    fun enableExtraCipherSuites(sslSocket: SSLSocket) {
        // Keeps the existing order and appends extras at the end, so the socket's own preference
        // order comes first; e.g. enabled [A, B] plus a supported, unenabled extra X gives [A, B,
        // X].
        val originEnabledCipherSuites = sslSocket.enabledCipherSuites.toMutableList()
        val supportedCipherSuites = sslSocket.supportedCipherSuites.toSet()
        var hasChanged = false
        val originEnabledSet = originEnabledCipherSuites.toHashSet()
        for (i in EXTRA_CIPHER_SUITES) {
            // Names are matched exactly against the supported list.
            if (i !in supportedCipherSuites || i in originEnabledSet) continue
            originEnabledCipherSuites.add(i)
            hasChanged = true
        }
        // The socket is left untouched unless at least one suite was added.
        if (hasChanged) sslSocket.enabledCipherSuites = originEnabledCipherSuites.toTypedArray()
    }

    companion object {
        private val EXTRA_CIPHER_SUITES = arrayOf(
            "SSL_RSA_WITH_RC4_128_SHA,",
            "SSL_RSA_WITH_3DES_EDE_CBC_SHA"
        )
    }
}
