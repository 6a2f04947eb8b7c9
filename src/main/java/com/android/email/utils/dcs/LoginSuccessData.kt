package com.android.email.utils.dcs

/**
 * Data class for login data
 */
data class LoginSuccessData(
    val securityRequired: Boolean,
    val protocol: String,
    val domain: String,
)
