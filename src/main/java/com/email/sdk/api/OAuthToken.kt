package com.email.sdk.api

/**
 * The tokens an OAuth sign-in answers: the access token, the refresh token, how many seconds the access
 * token lasts from the time it was issued, and the user it was issued for.
 */
open class OAuthToken() {
    var accessToken: String? = null
    var refreshToken: String? = null
    var tokenType: String? = null
    /** Seconds the access token lasts from [issuedAt]. */
    var expiresIn: Int = 0
    var userId: String? = null
    /** When the token was issued (ms). */
    var issuedAt: Long = 0

    constructor(accessToken: String?, refreshToken: String?, expiresIn: Int, userId: String?, issuedAt: Long) : this() {
        this.accessToken = accessToken
        this.refreshToken = refreshToken
        this.expiresIn = expiresIn
        this.userId = userId
        this.issuedAt = issuedAt
    }

    /** Whether the sign-in answered an access token. */
    fun isValid(): Boolean = !accessToken.isNullOrEmpty()

    /** The address the token was issued for: the user of the id token, or the address the sign-in was asked with. */
    fun getEmail(): String? = userId

    fun setEmail(email: String?) {
        userId = email
    }

    override fun toString(): String = "OAuthToken(userId=$userId, expiresIn=$expiresIn)"
}
