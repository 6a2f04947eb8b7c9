package com.email.sdk.mail.preferences

import android.content.Context
import android.content.SharedPreferences
import com.email.sdk.core.AppContextProvider

/**
 * The mail settings the provider reads while it builds lists: the app's common preferences
 * ("UnifiedEmail"), where the app's settings keep the conversation switch ("topic_merge", on by default).
 */
class MailPreferences private constructor(private val preferences: SharedPreferences) {

    /** Whether the lists group messages into conversations. */
    fun isThreadEnabled(): Boolean = preferences.getBoolean(TOPIC_MERGE, true)

    /** Whether the lists show a preview of each message's text. */
    fun isPreviewEnabled(): Boolean = preferences.getBoolean(SHOW_PREVIEW, true)

    /** How recipients are suggested: 1 suggests from the contacts only. */
    fun getRecipientMode(): Int = preferences.getInt(RECIPIENT_MODE, 0)

    /** The folder attachments are saved to on the device's shared storage: its downloads folder. */
    val dir: String
        get() = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS).path

    /** Drops the settings kept for the account with this address (their keys name it). */
    fun clearAccount(emailAddress: String) {
        val editor = preferences.edit()
        preferences.all.keys.filter { it.contains(emailAddress) }.forEach { editor.remove(it) }
        editor.apply()
    }

    companion object {
        private const val PREFS_NAME = "UnifiedEmail"
        private const val TOPIC_MERGE = "topic_merge"
        private const val SHOW_PREVIEW = "show_preview"
        private const val RECIPIENT_MODE = "recipient_mode"

        @Volatile
        private var instance: MailPreferences? = null

        @JvmStatic
        fun getInstance(): MailPreferences = instance ?: synchronized(this) {
            instance ?: MailPreferences(
                AppContextProvider.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            ).also { instance = it }
        }
    }
}
