package com.email.sdk.utility

import android.content.Context
import android.security.KeyChain
import com.email.sdk.provider.HostAuth
import java.net.Socket
import java.security.KeyStore
import java.security.Principal
import java.security.PrivateKey
import java.security.cert.X509Certificate
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.KeyManager
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509KeyManager
import javax.net.ssl.X509TrustManager

/**
 * The SDK's TLS factories: a server's certificate is checked against the platform's trusted certificates, or
 * trusted whatever it is when the server's login says so; a login with a client certificate alias presents
 * that key from the key chain.
 */
object SslSocketFactoryProvider {

    /** The TLS settings of a factory: the protocol its context speaks. */
    open class SslConfig(val protocol: String = "TLS")

    /** The TLS settings for one server. */
    class SslHostConfig(val host: String) : SslConfig() {
        companion object {
            fun forHost(context: Context, host: String): SslHostConfig = SslHostConfig(host)
        }
    }

    private val trustAllManager = object : X509TrustManager {
        override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {}
        override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {}
        override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf()
    }

    private fun platformTrustManager(): X509TrustManager {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        factory.init(null as KeyStore?)
        return factory.trustManagers.filterIsInstance<X509TrustManager>().first()
    }

    fun getTrustManager(hostAuth: HostAuth): X509TrustManager =
        if (hostAuth.trustAll()) trustAllManager else platformTrustManager()

    fun getSslSocketFactory(context: Context, hostAuth: HostAuth, config: SslConfig, trustAll: Boolean): SSLSocketFactory {
        val sslContext = SSLContext.getInstance(config.protocol)
        val alias = hostAuth.clientCertAlias
        val keyManagers: Array<KeyManager>? =
            if (alias.isNullOrEmpty()) null else arrayOf(KeyChainKeyManager(context.applicationContext, alias))
        sslContext.init(keyManagers, arrayOf(if (trustAll) trustAllManager else platformTrustManager()), null)
        return sslContext.socketFactory
    }

    /** The host name check of a connection that trusts every certificate: every name passes. */
    fun getHostnameVerifier(): HostnameVerifier = HostnameVerifier { _, _ -> true }

    private class KeyChainKeyManager(private val context: Context, private val alias: String) : X509KeyManager {
        override fun chooseClientAlias(keyType: Array<out String>?, issuers: Array<out Principal>?, socket: Socket?) = alias
        override fun getCertificateChain(alias: String?): Array<X509Certificate>? = KeyChain.getCertificateChain(context, this.alias)
        override fun getPrivateKey(alias: String?): PrivateKey? = KeyChain.getPrivateKey(context, this.alias)
        override fun getClientAliases(keyType: String?, issuers: Array<out Principal>?) = arrayOf(alias)
        override fun chooseServerAlias(keyType: String?, issuers: Array<out Principal>?, socket: Socket?): String? = null
        override fun getServerAliases(keyType: String?, issuers: Array<out Principal>?): Array<String>? = null
    }
}
