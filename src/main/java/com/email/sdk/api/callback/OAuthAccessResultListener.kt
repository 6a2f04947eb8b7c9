package com.email.sdk.api.callback

import com.email.sdk.api.OAuthToken

/**
 * The app's listener of an OAuth sign-in's token request: the tokens the provider answered, or an empty
 * [OAuthToken] (not [OAuthToken.isValid]) when the request failed.
 */
interface OAuthAccessResultListener {
    fun onResult(result: OAuthToken)
}
