/*
 * Holds a sender's display name and email address for an avatar.
 */
package com.android.email.browse

import android.text.TextUtils

class SenderAvatarModel {
    private var emailAddress: String? = null
    private var displayName: String? = null

    val isEmailAddressEmpty: Boolean
        get() = TextUtils.isEmpty(emailAddress)

    fun setSenderInfo(displayName: String?, emailAddress: String?) {
        // Throws IllegalArgumentException on a null or empty address before assigning anything, so
        // the earlier values stay.
        require(!TextUtils.isEmpty(emailAddress)) { "email address may not be null or empty" }
        this.displayName = displayName
        this.emailAddress = emailAddress
    }
}
