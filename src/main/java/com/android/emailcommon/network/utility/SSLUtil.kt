/*
 * Builds the TLS socket factories and client key managers for mail connections, plus a few string
 * helpers. createSocketFactory picks a factory by scheme. It builds a fresh platform context, or
 * returns one cached context shared under this object's lock, or builds a MailSSLSocketFactory
 * with a CertificateTrustManager and falls back to a plain context when that fails. Client
 * certificates reach those contexts through key managers built on StubKeyManager, which leaves
 * only the client-side methods to subclasses. KeyChainKeyManager serves one stored alias, and
 * TrackingKeyManager offers none but records when a server asks for one.
 */
package com.android.emailcommon.network.utility

import android.security.KeyChain
import android.security.KeyChainException
import androidx.annotation.VisibleForTesting
import com.android.email.EmailApplication
import com.android.email.utils.LogUtils
import com.android.emailcommon.provider.HostAuth
import java.net.Socket
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.Principal
import java.security.PrivateKey
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import java.util.Arrays
import java.util.Locale
import javax.net.ssl.KeyManager
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.X509ExtendedKeyManager

object SSLUtil {
    /**
     * Cache for the "https" scheme. Both fields are read and written only inside
     * synchronized(this) in createSocketFactory, and sharedKeyManager records which key manager
     * built sharedSocketFactory.
     */
    private var sharedSocketFactory: SSLSocketFactory? = null
    private var sharedKeyManager: KeyManager? = null

    /**
     * Lowercases with the root locale, keeps ASCII letters, digits, '-' and '.', doubles '+', and
     * writes any other character as '+' followed by its decimal char code. For example, "A_b@c"
     * becomes "a+95b+64c" because '_' is 95 and '@' is 64.
     */
    fun encodeUsername(string: String): String {
        val lowerCaseUserName = string.lowercase(Locale.ROOT)
        val sb = StringBuilder()
        val nLen = lowerCaseUserName.length
        for (index in 0..<nLen) {
            val ch = lowerCaseUserName[index]
            // After the lowercasing above, the A-Z half of isAsciiLetter cannot match here.
            if (isAsciiLetter(ch) || isAsciiDigit(ch) || '-' == ch || '.' == ch) {
                sb.append(ch)
            } else if ('+' == ch) {
                sb.append("++")
            } else {
                sb.append('+').append(ch.code)
            }
        }
        return sb.toString()
    }

    @JvmStatic
    @VisibleForTesting
    @Throws(NoSuchAlgorithmException::class, KeyManagementException::class, NoSuchProviderException::class)
    fun createMailSocketFactory(keyManagers: Array<KeyManager?>?, trustManagers: Array<TrustManager?>?): MailSSLSocketFactory {
        return MailSSLSocketFactory(keyManagers, trustManagers)
    }

    fun getScheme(url: String): String {
        return url.substring(0, url.indexOf(':'))
    }

    @JvmStatic
    @VisibleForTesting
    fun isAsciiLetter(ch: Char): Boolean {
        // '{' and '[' come right after 'z' and 'Z', so the accepted ranges are a-z and A-Z, and
        // non-ASCII letters fail.
        return 'a' <= ch && ch < '{' || 'A' <= ch && ch < '['
    }

    @JvmStatic
    @VisibleForTesting
    fun isAsciiDigit(ch: Char): Boolean {
        // ':' comes right after '9', so only '0' through '9' pass.
        return '0' <= ch && ch < ':'
    }

    /**
     * Turns the three checked exceptions of createMailSocketFactory into a logged warning and a
     * null result, so the caller can build a fallback. Any other exception still propagates.
     */
    @JvmStatic
    @VisibleForTesting
    fun createMailSocketFactoryOrNull(keyManagers: Array<KeyManager?>?, trustManagers: Array<TrustManager?>?): MailSSLSocketFactory? {
        try {
            return createMailSocketFactory(keyManagers, trustManagers)
        } catch (e: NoSuchAlgorithmException) {
            LogUtils.warn(TAG, "Get NoSuchAlgorithmException during create mail ssl socket factory.")
        } catch (e: KeyManagementException) {
            LogUtils.warn(TAG, "Get KeyManagementException during create mail ssl socket factory.")
        } catch (e: NoSuchProviderException) {
            LogUtils.warn(TAG, "Get NoSuchProviderException during create mail ssl socket factory.")
        }
        return null
    }

    /**
     * The scheme match is exact, so any other value, including "HTTPS", throws
     * IllegalArgumentException.
     */
    @VisibleForTesting
    fun createSocketFactory(auth: HostAuth?, keyManager: KeyManager?, scheme: String): SSLSocketFactory {
        when (scheme) {
            "http" -> {
                // Each "http" call builds a new TLSv1.3 context from the AndroidOpenSSL provider
                // with default key and trust managers, and nothing is cached.
                val sslContent = SSLContext.getInstance("TLSv1.3", "AndroidOpenSSL")
                sslContent.init(null, null, null)
                return sslContent.socketFactory
            }
            "https" -> {
                // Cached and reused while the same keyManager is passed; a different keyManager
                // builds a new factory that replaces the cached one.
                synchronized(this) {
                    // The key manager is compared by identity, so a distinct but equal instance
                    // rebuilds the factory, and null matches only a cached null. With one slot,
                    // alternating managers A, B, A rebuilds on every call.
                    if (null == sharedSocketFactory || sharedKeyManager !== keyManager) {
                        val keyManagers = if (null == keyManager) null else arrayOf<KeyManager?>(keyManager)
                        val sslContent = SSLContext.getInstance("TLSv1.3", "AndroidOpenSSL")
                        sslContent.init(keyManagers, null, null)
                        sharedSocketFactory = sslContent.socketFactory
                        sharedKeyManager = keyManager
                    }
                    return sharedSocketFactory!!
                }
            }
            "httpts" -> {
                // Without a HostAuth the trust managers stay null and the platform default trust
                // applies. The key manager array is built the same way as for "https".
                val trustManagers = if (null != auth) arrayOf<TrustManager?>(CertificateTrustManager(auth)) else null
                val keyManagers = if (null == keyManager) null else arrayOf<KeyManager?>(keyManager)
                val mailSSLSocketFactory = createMailSocketFactoryOrNull(keyManagers, trustManagers)
                return if (null != mailSSLSocketFactory) {
                    mailSSLSocketFactory
                } else {
                    // Used when MailSSLSocketFactory could not be built: a plain TLSv1.3 context
                    // with the same key and trust managers, created anew on every call.
                    val sslContent = SSLContext.getInstance("TLSv1.3", "AndroidOpenSSL")
                    sslContent.init(keyManagers, trustManagers, null)
                    sslContent.socketFactory
                }
            }
            else -> throw IllegalArgumentException("Unsupported Scheme $scheme")
        }
    }

    /**
     * The socket factory of the sync threads' mail connections: the platform's trust, or every
     * certificate (CertificateTrustManager) when the account trusts all of its server's.
     */
    @JvmStatic
    fun getSSLSocketFactory(context: android.content.Context, auth: HostAuth, trustAll: Boolean): SSLSocketFactory {
        // A new context on each call, unlike the cached "https" factory. It uses the default "TLS"
        // protocol and provider and installs no client key manager.
        val sslContext = SSLContext.getInstance("TLS")
        sslContext.init(null, if (trustAll) arrayOf<TrustManager>(CertificateTrustManager(auth)) else null, null)
        return sslContext.socketFactory
    }

    private const val TAG = "SSLUtil"

    /**
     * Wrapper for the KeyChain API that supplies the client certificate chain
     * and private key stored under one alias.
     */
    class KeyChainKeyManager private constructor(
        private val alias: String,
        private val certificateChain: Array<X509Certificate>,
        private val privateKey: PrivateKey
    ) : StubKeyManager() {
        /**
         * Ignores the requested key types and issuers and always offers the one loaded alias.
         */
        override fun chooseClientAlias(keyTypes: Array<String>, issuers: Array<Principal>?, socket: Socket?): String {
            val typesStr = Arrays.toString(keyTypes)
            LogUtils.debug(TAG, "Requesting a client cert alias for $typesStr.")
            return alias
        }

        /**
         * Returns the stored chain for whatever alias is asked; the parameter appears only in the
         * log.
         */
        override fun getCertificateChain(alias: String): Array<X509Certificate> {
            LogUtils.info(TAG, "Requesting a client certificate chain for alias [$alias]")
            return certificateChain
        }

        /**
         * The stored key is likewise returned for any alias.
         */
        override fun getPrivateKey(alias: String): PrivateKey {
            LogUtils.debug(TAG, "Requesting a client private key for alias [$alias]")
            return privateKey
        }

        companion object {
            /**
             * It must be called in the worker thread.
             */
            @Throws(CertificateException::class)
            fun loadFromKeyChain(alias: String): KeyChainKeyManager {
                // Both lookups go to KeyChain with the application context. KeyChainException and
                // InterruptedException are each logged and rethrown as CertificateException, so
                // callers handle a single exception type.
                val certificateChain: Array<X509Certificate>? = try {
                    KeyChain.getCertificateChain(EmailApplication.get(), alias)
                } catch (e: KeyChainException) {
                    LogUtils.error(TAG, "KeyChainException while get certificateChain : " + e.message + ".")
                    throw CertificateException(e)
                } catch (e: InterruptedException) {
                    LogUtils.error(TAG, "InterruptedException while get certificateChain : " + e.message + ".")
                    throw CertificateException(e)
                }
                val privateKey = try {
                    KeyChain.getPrivateKey(EmailApplication.get(), alias)
                } catch (e: KeyChainException) {
                    LogUtils.error(TAG, "KeyChainException while get privateKey : " + e.message + ".")
                    throw CertificateException(e)
                } catch (e: InterruptedException) {
                    LogUtils.error(TAG, "InterruptedException while get privateKey : " + e.message + ".")
                    throw CertificateException(e)
                }
                // Either lookup can return null, for instance for an unknown alias. Both values
                // are required because the manager hands them out later without further checks.
                if (certificateChain == null || privateKey == null) {
                    throw CertificateException("Can't access certificate from keystore")
                }
                return KeyChainKeyManager(alias, certificateChain, privateKey)
            }
        }
    }

    /**
     * Key manager that remembers if it's been asked to choose a client certificate
     * alias.  Assumes that a configuration with no client certificate is okay.
     */
    class TrackingKeyManager : StubKeyManager() {
        /**
         * Milliseconds since the epoch of the latest alias request, or 0 if none has happened. It
         * is volatile because the handshake thread writes it while other threads may read it.
         */
        @Volatile var lastRequestTime: Long = 0
            private set

        /**
         * Returning null lets the handshake continue without a client certificate, so the
         * timestamp is the only trace that the server asked for one. Reading canonicalHostName for
         * the log may do a reverse DNS lookup.
         */
        override fun chooseClientAlias(keyTypes: Array<String>, issuers: Array<Principal>, socket: Socket): String? {
            LogUtils.debug(
                TAG, "TrackingKeyManager: requesting a client cert alias for " +
                        socket.inetAddress.canonicalHostName + "."
            )
            lastRequestTime = System.currentTimeMillis()
            // Don't return a client cert alias since we might not have one
            return null
        }

        override fun getCertificateChain(alias: String): Array<X509Certificate>? {
            LogUtils.debug(TAG, "TrackingKeyManager: returning a null cert chain")
            // Don't return a certificate chain if there isn't a client certificate
            return null
        }

        override fun getPrivateKey(alias: String): PrivateKey? {
            LogUtils.debug(TAG, "TrackingKeyManager: returning a null private key")
            // Don't return a private key if there isn't a client certificate
            return null
        }
    }

    /**
     * Most applications implementing X509ExtendedKeyManager only override three methods:
     * chooseClientAlias, getCertificateChain, and getPrivateKey. Every other method must
     * be overridden just to satisfy the compiler despite just returning a null or throwing
     * an UnsupportedOperationException.  This class serves as a base for implementors
     * so they only need to extend this class, and implement the three methods above to
     * conform to the X509ExtendedKeyManager interface.
     */
    abstract class StubKeyManager : X509ExtendedKeyManager() {
        override fun getClientAliases(keyType: String, issuers: Array<Principal>): Array<String> {
            throw UnsupportedOperationException()
        }

        /**
         * The server-side methods throw, so subclasses serve only the client side of a handshake.
         */
        override fun chooseServerAlias(keyType: String, issuers: Array<Principal>, socket: Socket): String {
            throw UnsupportedOperationException()
        }

        override fun getServerAliases(keyType: String, issuers: Array<Principal>): Array<String> {
            throw UnsupportedOperationException()
        }
    }
}
