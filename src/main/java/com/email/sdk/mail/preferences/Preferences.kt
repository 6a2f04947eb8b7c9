package com.email.sdk.mail.preferences

import android.content.Context
import android.content.SharedPreferences
import com.email.sdk.core.AppContextProvider

/**
 * The SDK's account-wide settings: the account the combined views open on (the default account).
 */
class Preferences private constructor(private val preferences: SharedPreferences) {

    /** The default account's id; -1 when none is set. */
    var defaultAccountId: Long
        get() = preferences.getLong(DEFAULT_ACCOUNT_ID, -1L)
        set(value) = preferences.edit().putLong(DEFAULT_ACCOUNT_ID, value).apply()

    companion object {
        private const val PREFS_NAME = "AndroidMail.Main"
        private const val DEFAULT_ACCOUNT_ID = "defaultAccountId"

        @Volatile
        private var instance: Preferences? = null

        @JvmStatic
        fun getInstance(): Preferences = instance ?: synchronized(this) {
            instance ?: Preferences(
                AppContextProvider.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            ).also { instance = it }
        }
    }
}
