package com.android.emailcommon.network.http

import com.android.emailcommon.network.utility.SSLUtil
import com.android.emailcommon.provider.HostAuth
import java.security.cert.CertificateException
import javax.net.ssl.KeyManager
import javax.net.ssl.SSLSocketFactory

/**
 * The connections of one Exchange server (one HostAuth): the socket factory of its scheme, with
 * the client certificate when the HostAuth names one.
 */
class HttpConnectionManager(hostAuth: HostAuth) {
    private val scheme = getScheme(hostAuth)
    private var keyManager: KeyManager? = null
    private var socketFactory: SSLSocketFactory? = null

    @Synchronized
    fun getSocketFactory(hostAuth: HostAuth): SSLSocketFactory {
        return socketFactory ?: SSLUtil.createSocketFactory(hostAuth, keyManager, scheme).also {
            socketFactory = it
        }
    }

    /**
     * Loads the client certificate the HostAuth names from the key chain; the next socket factory
     * presents it.
     */
    @Synchronized
    @Throws(CertificateException::class)
    fun registerClientCert(hostAuth: HostAuth) {
        val alias = hostAuth.clientCertAlias ?: return
        keyManager = SSLUtil.KeyChainKeyManager.loadFromKeyChain(alias)
        socketFactory = null
    }

    /**
     * Whether the device clock may be trusted at this time, so that a 401 or 403 means a refused
     * login. No server time is kept here, so any time is taken as within tolerance.
     */
    fun isTimeOffsetInTolerance(now: Long): Boolean = true

    companion object {
        /** "http" without SSL, "https" with it, "httpts" with SSL that trusts all certificates. */
        @JvmStatic
        fun getScheme(hostAuth: HostAuth): String = when {
            hostAuth.flags and HostAuth.FLAG_SSL == 0 -> "http"
            hostAuth.flags and HostAuth.FLAG_TRUST_ALL != 0 -> "httpts"
            else -> "https"
        }
    }
}
