package com.email.sdk.mail

import com.email.sdk.api.OAuthToken

/**
 * Stand-in for the Gmail token that the device's Google sign-in holds for the SDK (a sign-in service this program
 * can't have): there is none.
 */
object GmailTokenHolder {
    fun getToken(): OAuthToken? = null
}
