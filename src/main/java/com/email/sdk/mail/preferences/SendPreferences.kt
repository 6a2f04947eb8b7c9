package com.email.sdk.mail.preferences

import android.content.Context
import android.content.SharedPreferences
import com.email.sdk.core.AppContextProvider

/**
 * When each account last sent a message (the provider records it on every send request).
 */
class SendPreferences private constructor(private val preferences: SharedPreferences) {

    fun updateLastSend(accountId: Long) {
        preferences.edit().putLong(LAST_SEND + accountId, System.currentTimeMillis()).apply()
    }

    companion object {
        private const val PREFS_NAME = "SendPreferences"
        private const val LAST_SEND = "lastSend_"

        @Volatile
        private var instance: SendPreferences? = null

        @JvmStatic
        fun getInstance(): SendPreferences = instance ?: synchronized(this) {
            instance ?: SendPreferences(
                AppContextProvider.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            ).also { instance = it }
        }
    }
}
