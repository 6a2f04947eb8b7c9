package com.email.sdk.provider

import com.email.sdk.customUtil.sdk.ContentValues2
import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.utils.CursorUtils
import com.squareup.sqldelight.db.SqlCursor

/**
 * The SDK's row of the HostAuth table: one server of an account (its receiving or sending side), with the
 * protocol, address, port, security flags and login.
 */
class HostAuth : EmailContent {
    var protocol: String? = null
    var address: String? = null
    var port: Int = 0
    var flags: Int = 0
    var login: String? = null
    var password: String? = null
    var domain: String? = null
    var clientCertAlias: String? = null
    var credentialKey: Long = -1L

    /** The address the server named when it redirected the login (not stored). */
    var redirectAddress: String? = null

    /** The login mode a setup try uses for this server (not stored). */
    var attemptMode: Int = 0

    /** The id of the provider preset the setup's check built this server from, -1 for none (not stored). */
    var providerId: Int = -1

    /** Where that preset came from: the WPS provider's `from` (database, network or typed; not stored). */
    var providerFrom: Int = 0

    private var credential: Credential? = null

    constructor() : super() {
        baseUri = CONTENT_URI
    }

    constructor(cursor: SqlCursor) : this() {
        restore(cursor)
    }

    override fun restore(cursor: SqlCursor) {
        baseUri = CONTENT_URI
        id = CursorUtils.getLong(cursor, 0, -1)
        protocol = cursor.getString(1)
        address = cursor.getString(2)
        port = CursorUtils.getInt(cursor, 3)
        flags = CursorUtils.getInt(cursor, 4)
        login = cursor.getString(5)
        password = cursor.getString(6)
        domain = cursor.getString(7)
        clientCertAlias = cursor.getString(8)
        credentialKey = CursorUtils.getLong(cursor, 9, -1)
    }

    override fun toContentValues(): ContentValues2 {
        val values = ContentValues2()
        values.put(PROTOCOL, protocol)
        values.put(ADDRESS, address)
        values.put(PORT, port)
        values.put(FLAGS, flags)
        values.put(LOGIN, login)
        values.put(PASSWORD, password)
        values.put(DOMAIN, domain)
        values.put(CLIENT_CERT_ALIAS, clientCertAlias)
        values.put(CREDENTIAL_KEY, credentialKey)
        return values
    }

    /** Sets the login and password; an empty or missing login clears the authentication flag. */
    fun setCredentials(login: String?, password: String?) {
        this.login = login
        this.password = password
        flags = if (login.isNullOrEmpty()) flags and FLAG_AUTHENTICATE.inv() else flags or FLAG_AUTHENTICATE
    }

    /** The OAuth tokens of this server's login, read from the row credentialKey names the first time; null for none. */
    fun getCredential(): Credential? {
        if (credential == null && credentialKey >= 0) {
            credential = Credential.restoreCredentialWithId(credentialKey)
        }
        return credential
    }

    /** Sets the OAuth tokens of this server's login (null for a password login), and the OAuth flag with them. */
    fun setCredential(credential: Credential?) {
        this.credential = credential
        if (credential == null) {
            credentialKey = -1L
            flags = flags and FLAG_OAUTH.inv()
        } else {
            credentialKey = credential.id
            flags = flags or FLAG_OAUTH
        }
    }

    /** The OAuth tokens of this server's login, a new empty set (and the OAuth flag) when it has none. */
    fun getOrCreateCredential(): Credential = getCredential() ?: Credential().also { setCredential(it) }

    fun setUsername(login: String?) {
        this.login = login
    }

    /** Sets the protocol, address, port and the security flags (SSL, TLS, trust all), keeping the other flags. */
    fun setConnection(protocol: String?, address: String?, port: Int, flags: Int) {
        this.protocol = protocol
        this.address = address
        this.port = port
        this.flags = (this.flags and USER_CONFIG_MASK.inv()) or (flags and USER_CONFIG_MASK)
    }

    fun setServer(protocol: String?, address: String?, port: Int, flags: Int) = setConnection(protocol, address, port, flags)

    /** Sets the connection security: 0 none, 1 SSL, 2 TLS. */
    fun setSecurityType(type: Int) {
        flags = flags and (FLAG_SSL or FLAG_TLS).inv()
        when (type) {
            1 -> flags = flags or FLAG_SSL
            2 -> flags = flags or FLAG_TLS
        }
    }

    fun isSsl(): Boolean = flags and FLAG_SSL != 0

    fun isTls(): Boolean = flags and FLAG_TLS != 0

    fun trustAll(): Boolean = flags and FLAG_TRUST_ALL != 0

    fun shouldUseOAuth(): Boolean = flags and FLAG_OAUTH != 0

    /** The server's address, and the one it redirected to when it did. */
    fun getAddresses(): List<String>? {
        val first = address ?: return null
        val redirect = redirectAddress
        return if (redirect.isNullOrEmpty() || redirect == first) listOf(first) else listOf(first, redirect)
    }

    /** This server as a uri: scheme from protocol and security, login in its user part. */
    fun getUri(): Uri2 = Uri2.parse(
        getSchemeString(protocol ?: "", flags) + "://" + (login?.let { "$it@" } ?: "") + (address ?: "") +
            (if (port > 0) ":$port" else "")
    )

    override fun toString(): String = "[protocol $protocol]"

    companion object {
        const val TABLE_NAME = "HostAuth"
        @JvmField
        val CONTENT_URI: Uri2 = Uri2.parse(EmailContent.CONTENT_URI + "/hostauth")

        const val SCHEME_IMAP = "imap"
        const val SCHEME_POP3 = "pop3"
        const val SCHEME_EAS = "eas"
        const val SCHEME_SMTP = "smtp"
        const val SCHEME_TRUST_CERTIFICATES = "+trustallcerts"

        const val FLAG_NONE = 0
        const val FLAG_SSL = 1
        const val FLAG_TLS = 2
        const val FLAG_AUTHENTICATE = 4
        const val FLAG_TRUST_ALL = 8
        const val FLAG_OAUTH = 16
        /** The flags a user sets for a server: SSL, TLS and trust all. */
        const val USER_CONFIG_MASK = 0x0b

        const val PROTOCOL = "protocol"
        const val ADDRESS = "address"
        const val PORT = "port"
        const val FLAGS = "flags"
        const val LOGIN = "login"
        const val PASSWORD = "password"
        const val DOMAIN = "domain"
        const val CLIENT_CERT_ALIAS = "certAlias"
        const val CREDENTIAL_KEY = "credentialKey"

        @JvmField
        val CONTENT_PROJECTION = arrayOf(
            "_id", PROTOCOL, ADDRESS, PORT, FLAGS, LOGIN, PASSWORD, DOMAIN, CLIENT_CERT_ALIAS, CREDENTIAL_KEY
        )

        @JvmStatic
        fun restoreHostAuthWithId(id: Long): HostAuth? =
            restoreContentWithId(CONTENT_URI, CONTENT_PROJECTION, id) { HostAuth() }

        /** The uri scheme of a protocol with its security flags, e.g. "imap+ssl+" or "smtp+tls+trustallcerts". */
        @JvmStatic
        fun getSchemeString(protocol: String, flags: Int): String {
            val security = when (flags and (FLAG_SSL or FLAG_TLS)) {
                FLAG_SSL -> "+ssl+"
                FLAG_TLS -> "+tls+"
                else -> ""
            }
            val trust = if (flags and FLAG_TRUST_ALL != 0 && security.isNotEmpty()) "trustallcerts" else ""
            return protocol + security + trust
        }

        /** The security flags a uri scheme names (the reverse of [getSchemeString]). */
        @JvmStatic
        fun getSchemeFlags(scheme: String): Int {
            val parts = scheme.split("+")
            var flags = FLAG_NONE
            if (parts.size >= 2) {
                when (parts[1].lowercase()) {
                    "ssl" -> flags = flags or FLAG_SSL
                    "tls" -> flags = flags or FLAG_TLS
                }
                if (parts.size >= 3 && parts[2].lowercase() == "trustallcerts") {
                    flags = flags or FLAG_TRUST_ALL
                }
            }
            return flags
        }

        /** Fills [auth] from a server uri such as "imap+ssl+://user:password@host:port". */
        @JvmStatic
        fun setHostAuthFromUri(auth: HostAuth, uriString: String) {
            val uri = java.net.URI(uriString)
            val userInfo = uri.userInfo
            if (userInfo != null) {
                val colon = userInfo.indexOf(':')
                if (colon < 0) auth.setCredentials(userInfo, null)
                else auth.setCredentials(userInfo.substring(0, colon), userInfo.substring(colon + 1))
            }
            val scheme = uri.scheme ?: ""
            val protocol = scheme.split("+")[0]
            auth.setConnection(protocol, uri.host, uri.port, getSchemeFlags(scheme))
        }
    }
}
