/*
 * Wraps SharedPreferences reads and writes so that each call opens the named preferences file in
 * private mode and runs inside runBlocking under a 300 ms withTimeout. Any thrown error is logged
 * rather than passed to the caller. The typed getters all go through the private generic get,
 * which picks the SharedPreferences getter from the runtime type of the default value. put and
 * putAll send each value through putValue, which picks the editor setter from the value's runtime
 * type and then saves with apply.
 */
package com.oplus.questionnaire.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import com.android.email.utils.LogUtils
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

object PreferencesUtils {

    const val SHARED_PREFS_NAME = "questionnaire_preferences"
    const val PERMISSION_NOTIFICATION_KEY:String = "permission"
    const val IGNORE_PERMISSION_NOTIFICATION_KEY:String = "ignore_permission"

    private const val TAG = "PreferencesUtils"

    /**
     * This is a time budget in milliseconds, which is the unit withTimeout takes, and it is shared
     * by every read and write.
     */
    private const val PREFERENCES_TIME_OUT = 300L

    @JvmStatic
    fun getBoolean(
        context: Context, preferencesName: String = SHARED_PREFS_NAME, key: String, defaultValue: Boolean = false
    ): Boolean {
        // A Boolean default is never null, so it selects getBoolean inside get, and the elvis only
        // narrows the nullable result.
        return get(context, preferencesName, key, defaultValue) ?: defaultValue
    }

    @JvmStatic
    fun getFloat(
        context: Context, preferencesName: String = SHARED_PREFS_NAME, key: String, defaultValue: Float = 0F
    ): Float {
        return get(context, preferencesName, key, defaultValue) ?: defaultValue
    }

    @JvmStatic
    fun getInt(
        context: Context, preferencesName: String = SHARED_PREFS_NAME, key: String, defaultValue: Int = 0
    ): Int {
        return get(context, preferencesName, key, defaultValue) ?: defaultValue
    }

    @JvmStatic
    fun getLong(
        context: Context, preferencesName: String = SHARED_PREFS_NAME, key: String, defaultValue: Long = 0L
    ): Long {
        return get(context, preferencesName, key, defaultValue) ?: defaultValue
    }

    @JvmStatic
    fun getString(
        context: Context, preferencesName: String = SHARED_PREFS_NAME, key: String, defaultValue: String? = null
    ): String? {
        // A null default falls to the else branch in get, where getString receives null as its
        // fallback.
        return get(context, preferencesName, key, defaultValue)
    }

    @JvmStatic
    fun getStringSet(
        context: Context, preferencesName: String = SHARED_PREFS_NAME, key: String, defaultValue: Set<String>? = null
    ): Set<String>? {
        // Passing true lets a null default still reach getStringSet; without it, a null default
        // would be read with getString.
        return get(context, preferencesName, key, defaultValue, true) ?: defaultValue
    }

    // Reads the value with a timeout; the type of the default value selects the getter.
    @JvmStatic
    private fun <T> get(
        context: Context, preferencesName: String, key: String, defaultValue: T?, isSet: Boolean = false
    ): T? {
        // The value starts as the default, so the type check below sees the default's type, and a
        // missing preferences object leaves the default as the result.
        var value: T? = defaultValue
        runCatching {
            runBlocking {
                withTimeout(PREFERENCES_TIME_OUT) {
                    getPreferences(context, preferencesName)?.let {
                        value = when (value) {
                            is Int -> it.getInt(key, value as Int) as T
                            is Float -> it.getFloat(key, value as Float) as T
                            is Boolean -> it.getBoolean(key, value as Boolean) as T
                            is Long -> it.getLong(key, value as Long) as T
                            else -> {
                                // Even with isSet true, a non-null default that is not a Set, such
                                // as a String, is read with getString instead.
                                if (isSet && (value == null || value is Set<*>)) {
                                    it.getStringSet(key, value as? Set<String>) as T
                                } else {
                                    it.getString(key, value?.toString()) as T
                                }
                            }
                        }
                    }
                }
            }
        }.onFailure {
            LogUtils.warn(TAG, "get failed: $preferencesName: [$key, $defaultValue], ${it.message}")
            // Resetting to the default means that a failed read, such as a ClassCastException when
            // the stored type differs from the default's type, or a timeout, returns the default.
            value = defaultValue
        }
        LogUtils.debug(TAG, "get: $preferencesName: [$key, $value, $defaultValue]")

        return value
    }

    @JvmStatic
    fun <T> put(
        context: Context, preferencesName: String = SHARED_PREFS_NAME, key: String, value: T?
    ) {
        LogUtils.debug(TAG, "put: $preferencesName: [$key, $value]")

        runCatching {
            runBlocking {
                withTimeout(PREFERENCES_TIME_OUT) {
                    getPreferences(context, preferencesName)?.let {
                        // All writes share one editor, and apply updates the in-memory values at
                        // once and writes to disk in the background.
                        it.edit()?.apply {
                            putValue(this, key, value)
                            apply()
                        }
                    }
                }
            }
        }.onFailure {
            LogUtils.warn(TAG, "put failed: $preferencesName: [$key, $value], ${it.message}")
        }
    }

    @JvmStatic
    fun <T> putAll(context: Context, preferencesName: String = SHARED_PREFS_NAME, map: Map<String, Any>) {
        // Only the entry count is logged here, not the values.
        LogUtils.debug(TAG, "putAll: $preferencesName, ${map.size}")

        runCatching {
            runBlocking {
                withTimeout(PREFERENCES_TIME_OUT) {
                    getPreferences(context, preferencesName)?.let {
                        it.edit()?.apply {
                            // Every entry goes into the same editor, so the whole map is committed
                            // by one apply call.
                            map.forEach { entry ->
                                putValue(this, entry.key, entry.value)
                            }
                            apply()
                        }
                    }
                }
            }
        }.onFailure {
            LogUtils.warn(TAG, "putAll failed: $preferencesName, ${it.message}")
        }
    }

    @SuppressLint("CommitPrefEdits")
    @JvmStatic
    private fun getPreferences(context: Context, preferencesName: String): SharedPreferences? {
        return context.getSharedPreferences(
            preferencesName, Context.MODE_PRIVATE
        )
    }

    @JvmStatic
    private fun <T> putValue(editor: SharedPreferences.Editor, key: String, value: T?) {
        // Types not matched below fall to putString via toString, so a Double 1.5 is stored as
        // "1.5", and a null value passes null to putString, which removes the key.
        when (value) {
            is Int -> editor.putInt(key, value)
            is Float -> editor.putFloat(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Long -> editor.putLong(key, value)
            is Set<*> -> editor.putStringSet(key, value as Set<String>)
            else -> editor.putString(key, value?.toString())
        }
    }
}
