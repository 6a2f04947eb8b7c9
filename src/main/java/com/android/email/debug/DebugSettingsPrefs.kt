/*
 * Stores the two debug switches in a private SharedPreferences file, and both read as false when
 * unset. The file and one shared editor are opened lazily on first use, and every setter applies
 * its change through that editor.
 */
package com.android.email.debug

import android.content.Context
import android.content.SharedPreferences
import com.android.email.EmailApplication

object DebugSettingsPrefs {
    private val sharedPreferencesLazy = lazy {
        EmailApplication.getApplication().getSharedPreferences("debug_settings_prefs", Context.MODE_PRIVATE)
    }
    private val sharedPreferences by sharedPreferencesLazy

    private val editorLazy = lazy {
        sharedPreferences.edit()
    }
    /**
     * One editor serves every write, and apply() saves the pending put without blocking the
     * caller.
     */
    private val editor by editorLazy

    fun getOutputAllLog(): Boolean = sharedPreferences.getBoolean("output_all_log", false)

    fun setOutputAllLog(isChecked: Boolean) {
        editor.putBoolean("output_all_log", isChecked).apply()
    }

    fun getOutputEmailDetails(): Boolean =
            sharedPreferences.getBoolean("output_email_details", false)

    fun setOutputEmailDetails(isChecked: Boolean) {
        editor.putBoolean("output_email_details", isChecked).apply()
    }

    /**
     * SharedPreferences keeps listeners only weakly, so callers must hold their own reference for
     * callbacks to continue.
     */
    fun registerListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        sharedPreferences.registerOnSharedPreferenceChangeListener(listener)
    }

    fun unregisterListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener)
    }
}
