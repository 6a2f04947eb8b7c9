package com.email.sdk.mail.preferences

import android.content.Context
import android.content.SharedPreferences
import com.email.sdk.core.AppContextProvider

/**
 * The SDK's settings of one account, kept by the account's address; cleared when the account logs out.
 */
class AccountPreferences(emailAddress: String) {

    private val preferences: SharedPreferences =
        AppContextProvider.getContext().getSharedPreferences(PREFS_PREFIX + emailAddress, Context.MODE_PRIVATE)

    fun clear() {
        preferences.edit().clear().apply()
    }

    private companion object {
        const val PREFS_PREFIX = "AndroidMail.Account."
    }
}
