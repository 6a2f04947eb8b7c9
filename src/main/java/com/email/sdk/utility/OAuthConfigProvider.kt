package com.email.sdk.utility

/**
 * Stand-in for the client registrations of the mail providers' OAuth sign-in services (their client ids, secrets
 * and token servers are not in the tree, and the program's own sign-in refuses, see the program's
 * mail.internet.OAuthAuthenticator): no provider is registered, every configuration is empty, so the SDK's token
 * requests have no server to go to and fail.
 */
object OAuthConfigProvider {

    /** A provider's registration: empty, as none is held. */
    class ProviderConfig {
        fun getClientId(): String? = null
        fun getClientSecret(): String? = null
        fun getRedirectUri(): String? = null
        fun getScope(): String? = null
        /** The token server's urls, space-separated: none. */
        fun getTokenUrl(): String = ""
        fun getRefreshUrl(): String = ""
    }

    private val EMPTY = ProviderConfig()

    /** Whether a sign-in of the protocol type is registered: none is. */
    fun hasProviderConfig(protocolType: Int): Boolean = false

    fun getProviderConfig(protocolType: Int): ProviderConfig = EMPTY

    fun getDefaultConfig(): ProviderConfig = EMPTY
}
