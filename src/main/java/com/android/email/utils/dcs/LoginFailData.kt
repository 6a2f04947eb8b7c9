package com.android.email.utils.dcs

/**
 * Data class for login data
 */
data class LoginFailData(
    val serverConfigStatus: String,
    val config: String? = null,
    val exceptionType: String? = null,
    val exceptionMessage: String? = null,
    val reasonFromException: String? = null,
    val messageFromException: String? = null,
    val protocol: String?,
    val domain: String?,
)
