package com.email.sdk.api

/**
 * A mail account of the SDK, as the conversation list reads it.
 */
class Account2(var emailAddress: String) {
    /** Set while several accounts share one list, whose rows then show each account's type. */
    var isDisplayAccountType: Boolean = false
}
