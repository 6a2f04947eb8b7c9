package com.email.sdk.utility

/**
 * The key under which a server's socket factory is cached: its host and whether it trusts every certificate.
 */
object SocketFactoryKeys {
    fun keyFor(host: String, trustAll: Boolean): String = if (trustAll) "$host+trustallcerts" else host
}
