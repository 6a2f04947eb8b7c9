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

    /** How the account's message bodies are fetched; [defaultMode] while the account has no such setting. */
    fun getBodyLoadMode(defaultMode: Int): Int = preferences.getInt(BODY_LOAD_MODE, defaultMode)

    /** Whether a downloaded attachment whose name is taken gets another name; off until set. */
    fun shouldRenameAttachment(): Boolean = preferences.getBoolean(RENAME_ATTACHMENT, false)

    /** Whether the account waits for its server's security settings to be accepted. */
    fun setSecurityPending(pending: Boolean) {
        preferences.edit().putBoolean(SECURITY_PENDING, pending).apply()
    }

    /** How the account keeps its server connection: 1 for a POP3 account, 2 for the others (set at its setup). */
    fun setSessionMode(mode: Int) {
        preferences.edit().putInt(SESSION_MODE, mode).apply()
    }

    companion object {
        private const val PREFS_PREFIX = "AndroidMail.Account."
        private const val BODY_LOAD_MODE = "bodyLoadMode"
        private const val RENAME_ATTACHMENT = "renameAttachment"
        private const val SECURITY_PENDING = "securityPending"
        private const val SESSION_MODE = "sessionMode"

        /** The settings of the account with this address. */
        @JvmStatic
        fun getInstance(emailAddress: String): AccountPreferences = AccountPreferences(emailAddress)
    }
}
