package storage

import android.content.Context
import com.email.sdk.core.AppContextProvider
import com.email.sdk.preferences.SharedPreferences

/**
 * The SDK's named preference files: each is the application's private platform preferences of that name.
 */
object PreferenceStore {
    fun open(name: String): SharedPreferences =
        PlatformPreferences(AppContextProvider.getContext().getSharedPreferences(name, Context.MODE_PRIVATE))

    private class PlatformPreferences(private val prefs: android.content.SharedPreferences) : SharedPreferences {
        override fun getAll(): Map<*, *> = prefs.all
        override fun getString(key: String, defValue: String?): String? = prefs.getString(key, defValue)
        override fun getInt(key: String, defValue: Int): Int = prefs.getInt(key, defValue)
        override fun getLong(key: String, defValue: Long): Long = prefs.getLong(key, defValue)
        override fun getBoolean(key: String, defValue: Boolean): Boolean = prefs.getBoolean(key, defValue)
        override fun edit(): SharedPreferences.Editor = PlatformEditor(prefs.edit())
    }

    private class PlatformEditor(private val editor: android.content.SharedPreferences.Editor) : SharedPreferences.Editor {
        override fun putString(key: String, value: String?) = apply { editor.putString(key, value) }
        override fun putInt(key: String, value: Int) = apply { editor.putInt(key, value) }
        override fun putLong(key: String, value: Long) = apply { editor.putLong(key, value) }
        override fun putBoolean(key: String, value: Boolean) = apply { editor.putBoolean(key, value) }
        override fun remove(key: String) = apply { editor.remove(key) }
        override fun clear() = apply { editor.clear() }
        override fun commit(): Boolean = editor.commit()
        override fun apply() = editor.apply()
    }
}
