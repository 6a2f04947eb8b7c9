package com.email.sdk.utility

import android.text.TextUtils
import com.email.sdk.core.AppContextProvider
import com.email.sdk.provider.HostAuth
import io.ktor.client.HttpClient
import io.ktor.client.engine.android.AndroidEngineConfig
import java.util.HashMap
import javax.net.SocketFactory
import javax.net.ssl.SSLSocketFactory

/**
 * Manages SSL/TLS configuration for HTTP connections.
 *
 * Maintains a cache of socket factories keyed by scheme or host
 * to avoid recreating factories for each connection. Uses
 * [SslSocketFactoryProvider] to create the SSL socket factories.
 */
class EmailClientConnectionManager private constructor(
    private val socketFactories: HashMap<String, SocketFactory>,
    private val sslConfig: SslSocketFactoryProvider.SslConfig
) {

    /**
     * Cache a socket factory for the given host auth configuration.
     * If a factory already exists for this host, it is reused.
     */
    @Synchronized
    fun cacheSocketFactory(hostAuth: HostAuth) {
        // A host auth with no address caches nothing.
        if (TextUtils.isEmpty(hostAuth.address)) return

        val host = hostAuth.address!!
        // Synchronized makes the check-then-put atomic, so two calls cannot both build a factory
        // for the same key.
        val key = SocketFactoryKeys.keyFor(host, hostAuth.trustAll())
        if (socketFactories.get(key) == null) {
            val context = AppContextProvider.getContext()
            val hostSslConfig = SslSocketFactoryProvider.SslHostConfig.forHost(context, hostAuth.address!!)
            val secure = hostAuth.trustAll()
            val factory = SslSocketFactoryProvider.getSslSocketFactory(
                context, hostAuth, hostSslConfig, secure
            )
            socketFactories.put(key, factory)
        }
    }

    /** The socket factories by scheme ("http", "https", "httpts"), beside those cached by host. */
    fun getRegistry(): Map<String, SocketFactory> = socketFactories

    /**
     * Apply SSL/TLS settings to the HttpClient.
     * Configures the HttpsURLConnection engine with the cached
     * socket factory and hostname verification.
     *
     * @param httpClient The HttpClient to configure
     * @param scheme One of "http", "https", or "httpts"
     */
    fun setSSlManager(httpClient: HttpClient, scheme: String) {
        val engineConfig = httpClient.engine
            .config as AndroidEngineConfig
        // The lambda reads the map each time it runs, not when it is installed.
        engineConfig.sslManager = { conn ->
            if ("httpts" == scheme) {
                // Only httpts gets the custom hostname verifier, and the other schemes keep the
                // connection's default.
                conn.setHostnameVerifier(SslSocketFactoryProvider.getHostnameVerifier())
            }
            conn.setSSLSocketFactory(
                synchronized(this@EmailClientConnectionManager) { socketFactories.get(scheme) } as SSLSocketFactory?
            )
        }
    }

    companion object {
        /**
         * Create a new connection manager for the given host auth.
         * Creates socket factories for http, https, and httpts protocols.
         */
        fun create(auth: HostAuth?): EmailClientConnectionManager {
            // auth must be non-null, because a null auth throws when the https factory is built.
            val context = AppContextProvider.getContext()
            val sslConfig = SslSocketFactoryProvider.SslConfig()
            val factories = HashMap<String, SocketFactory>()
            // http uses the platform's default plain factory, while https and httpts differ only
            // in the final flag (false or true).
            factories.put("http", SocketFactory.getDefault())
            factories.put(
                "https",
                SslSocketFactoryProvider.getSslSocketFactory(context, auth!!, sslConfig, false)
            )
            factories.put(
                "httpts",
                SslSocketFactoryProvider.getSslSocketFactory(context, auth, sslConfig, true)
            )
            return EmailClientConnectionManager(factories, sslConfig)
        }
    }
}
